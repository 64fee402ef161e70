package io.github.manasmods.tensura.ability.magic;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.magic.Element: the spirit elements. */
public enum Element {
    UNIDENTIFIED(ElementType.NONE),
    EARTH(ElementType.COMMON),
    FIRE(ElementType.COMMON),
    SPACE(ElementType.COMMON),
    WATER(ElementType.COMMON),
    WIND(ElementType.COMMON),
    LIGHT(ElementType.SPECIAL),
    DARKNESS(ElementType.SPECIAL);

    public enum ElementType {
        NONE,
        COMMON,
        SPECIAL
    }

    private final ElementType elementType;

    Element(ElementType elementType) {
        this.elementType = elementType;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public MutableComponent getName() {
        return Component.translatable("tensura.element." + name().toLowerCase(Locale.ROOT));
    }
}
