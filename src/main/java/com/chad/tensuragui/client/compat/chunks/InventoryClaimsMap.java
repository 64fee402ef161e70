/*
 * Draws a territory panel whose map area is painted by a static method of the Chunks client, found
 * by name through reflection, and puts two buttons along the panel's bottom edge. A click on
 * either button leaves the current menu and then calls a no-argument static method of that client,
 * "open" or "openWorldMap". Render and click derive the same button rectangles from the panel
 * width, so they must change together. Any reflection failure is rethrown as an
 * IllegalStateException.
 */
package com.chad.tensuragui.client.compat.chunks;

import com.chad.tensuragui.client.invui.InventoryContent;
import com.chad.tensuragui.client.invui.InventoryWorkspaceSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.action.MenuActions;

import java.lang.reflect.Method;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Native-map entry that reaches the Chunks client only through reflection. */
public final class InventoryClaimsMap implements InventoryContent {
    /**
     * Cached after the first successful lookup in render; it stays null if that lookup throws, so
     * the next frame tries again.
     */
    private static Method preview;

    private void invoke(String name) {
        MenuActions.leaveMenuThen(() -> {
            try {
                // Looked up again on every click, unlike the cached preview, and invoked with a
                // null receiver because the method is static.
                Class.forName("com.chad.tensurachunks.client.ChunksClient").getMethod(name).invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot open native map", e);
            }
        });
    }

    @Override public void render(GuiGraphics gfx, Rect rect, int mouseX, int mouseY, float partialTick) {
        InventoryWorkspaceSkin.section(gfx, Component.literal("TERRITORY · TENSURA"), rect.x(), rect.y(), rect.w());
        try {
            if (preview == null) preview = Class.forName("com.chad.tensurachunks.client.ChunksClient")
                    .getMethod("renderAtlasPreview", GuiGraphics.class, int.class, int.class,
                            int.class, int.class, int.class, int.class);
            // The preview starts 24 px below the section title and leaves 51 px at the bottom for
            // the buttons; its height never drops below 1, so a 40 px panel still gets a 1 px
            // preview.
            preview.invoke(null, gfx, rect.x(), rect.y() + 24, rect.w(),
                    Math.max(1, rect.h() - 51), mouseX, mouseY);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot render native claim preview", e);
        }
        // Each button gets half the width minus a 4 px gap, but at least 60 px, so panels narrower
        // than 124 px overflow on the right; for w=200, half is 98 and the second button starts at
        // x+102.
        int half = Math.max(60, (rect.w() - 4) / 2);
        InventoryWorkspaceSkin.control(gfx, new Rect(rect.x(), rect.bottom() - 21, half, 20),
                Component.literal("Claim atlas"), false, false, null);
        InventoryWorkspaceSkin.control(gfx, new Rect(rect.x() + half + 4, rect.bottom() - 21, half, 20),
                Component.literal("World map"), false, false, null);
    }

    @Override public boolean click(Rect rect, double mouseX, double mouseY, int button) {
        // Only left clicks inside the 21 px strip above the bottom edge reach the rectangle tests.
        if (button != 0 || mouseY < rect.bottom() - 21 || mouseY > rect.bottom()) return false;
        int half = Math.max(60, (rect.w() - 4) / 2);
        if (new Rect(rect.x(), rect.bottom() - 21, half, 20).contains(mouseX, mouseY)) { invoke("open"); return true; }
        if (new Rect(rect.x() + half + 4, rect.bottom() - 21, half, 20).contains(mouseX, mouseY)) {
            invoke("openWorldMap"); return true;
        }
        return false;
    }
}
