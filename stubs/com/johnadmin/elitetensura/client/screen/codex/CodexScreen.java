package com.johnadmin.elitetensura.client.screen.codex;

import com.johnadmin.elitetensura.network.packet.s2c.SyncTitleDataPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Elite Tensura's CodexScreen (obfuscated names kept): the Codex opened on a tab. The titles tab lists
 * the synced titles.
 */
public class CodexScreen extends Screen {
    /** The Codex tabs; {@code a} is the first (the titles). */
    public enum Tab {
        a
    }

    private final Tab tab;

    public CodexScreen(Tab tab) {
        super(Component.literal("Codex"));
        this.tab = tab;
    }

    /** Opens the Codex on a tab. */
    public static void a(Tab tab) {
        Minecraft.getInstance().setScreen(new CodexScreen(tab));
    }

    public Tab tab() {
        return tab;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, "Codex", 8, 8, 0xFFFFFFFF);
        var titles = TitlesTab.State.a;
        if (tab != Tab.a || titles == null) return;
        int y = 22;
        for (SyncTitleDataPacket.TitleEntry entry : titles) {
            if (!entry.e()) continue;
            graphics.drawString(font, entry.b() + (entry.f() ? " (active)" : ""), 8, y, 0xFFFFFFFF);
            y += 10;
        }
    }
}
