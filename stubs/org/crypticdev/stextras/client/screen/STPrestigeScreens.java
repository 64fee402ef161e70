package org.crypticdev.stextras.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.crypticdev.stextras.storage.STExtarsStorage;

/** Stand-in for SlimeThroneExtras' STPrestigeScreens: the prestige screen, showing the client player's soul grade and essence. */
public class STPrestigeScreens extends Screen {
    public STPrestigeScreens() {
        super(Component.literal("Prestige"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, "Prestige", 8, 8, 0xFFFFFFFF);
        try {
            graphics.drawString(font, "Soul grade " + STExtarsStorage.Player.getSoulGrade(), 8, 22, 0xFFFFFFFF);
            graphics.drawString(font, "Essence " + STExtarsStorage.Player.getReincarnationEssence(), 8, 32, 0xFFFFFFFF);
        } catch (IllegalStateException noPlayer) {
            // no client player: nothing to show
        }
    }
}
