/*
 * Reads and flips the client setting for the inventory's component frames, and builds the option's
 * on/off label.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.config.InterfaceClientConfig;

import net.minecraft.network.chat.Component;

/**
 * The inventory's component-frames option: read, toggle and its label.
 */
public final class InventoryPresentation {
    private InventoryPresentation() {}

    public static boolean componentFrames() {
        return InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES);
    }

    public static void toggleFrames() {
        // Inverts the value currently stored, then saves it so the change outlasts the session.
        InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES.set(!componentFrames());
        InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES.save();
    }

    public static Component framesLabel() {
        // The vanilla on or off text is passed as the argument of the frames label.
        return Component.translatable("tensura_gui.frontend.inv.frames",
                Component.translatable(componentFrames() ? "options.on" : "options.off"));
    }
}
