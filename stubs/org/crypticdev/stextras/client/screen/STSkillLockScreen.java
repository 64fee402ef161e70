/*
 * Draws a title and then one line per locked skill, 10 pixels apart from y 22, tagging
 * admin-locked skills; no background or widgets are drawn.
 */
package org.crypticdev.stextras.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.crypticdev.stextras.storage.STExtarsStorage;

/** Stand-in for SlimeThroneExtras' STSkillLockScreen: lists the client player's locked skills. */
public class STSkillLockScreen extends Screen {
    public STSkillLockScreen() {
        super(Component.literal("Skill Lock"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, "Skill Lock", 8, 8, 0xFFFFFFFF);
        int y = 22;
        try {
            for (ResourceLocation skill : STExtarsStorage.Player.getLockedSkills()) {
                boolean admin = STExtarsStorage.Player.getAdminLockedSkills().contains(skill);
                graphics.drawString(font, skill + (admin ? " (admin)" : ""), 8, y, 0xFFFFFFFF);
                y += 10;
            }
        } catch (IllegalStateException noPlayer) {
            // no client player: nothing to list
        }
    }
}
