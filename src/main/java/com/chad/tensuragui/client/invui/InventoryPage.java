/*
 * Lists the inventory menu's pages, each pairing a key for its title's translation with a tab
 * icon.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;

import net.minecraft.network.chat.Component;

/**
 * The pages of the inventory menu with their translation keys and icons.
 */
public enum InventoryPage {
    CHARACTER("character", Sprites.Icon.HELM),
    ACCESSORIES("accessories", Sprites.Icon.AMULET),
    MAP("map", Sprites.Icon.MAP),
    RECIPES("recipes", Sprites.Icon.BOOK),
    SETTINGS("settings", Sprites.Icon.SCROLL);

    public final String key;
    public final Sprite icon;

    InventoryPage(String key, Sprite icon) {
        this.key = key;
        this.icon = icon;
    }

    public Component title() {
        // MAP, for example, gives "tensura_gui.inventory.page.map".
        return Component.translatable("tensura_gui.inventory.page." + key);
    }
}
