package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.client.gui.components.PlayerFaceRenderer: draws a skin's face (the stand-in draws no textures). */
public class PlayerFaceRenderer {
    private PlayerFaceRenderer() {
    }

    public static void draw(GuiGraphics guiGraphics, PlayerSkin skin, int x, int y, int size) {
        draw(guiGraphics, skin.texture(), x, y, size);
    }

    public static void draw(GuiGraphics guiGraphics, ResourceLocation skinTexture, int x, int y, int size) {
        draw(guiGraphics, skinTexture, x, y, size, true, false);
    }

    /**
     * The body is empty, so nothing is drawn, while Minecraft's version blits the face and, with
     * drawHat, the hat layer.
     */
    public static void draw(GuiGraphics guiGraphics, ResourceLocation skinTexture, int x, int y, int size,
            boolean drawHat, boolean upsideDown) {
    }
}
