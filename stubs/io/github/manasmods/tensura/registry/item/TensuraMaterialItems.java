package io.github.manasmods.tensura.registry.item;

import io.github.manasmods.tensura.item.misc.ResetScrollItem;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** Stand-in for Tensura's io.github.manasmods.tensura.registry.item.TensuraMaterialItems: the material items the mod names. */
public final class TensuraMaterialItems {
    private static Item characterResetScroll;

    public static final Supplier<Item> CHARACTER_RESET_SCROLL = () -> {
        // Built on first use, never registered, unlike the mod's item.
        if (characterResetScroll == null) characterResetScroll = new ResetScrollItem(new Item.Properties());
        return characterResetScroll;
    };

    private TensuraMaterialItems() {}
}
