package com.foxablazeaqzl.wiki.client;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Fox's Wiki's screen: lists the wiki's entries by id. */
public class FoxWikiScreen extends Screen {
    public FoxWikiScreen() {
        super(Component.literal("Fox's Wiki"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, "Fox's Wiki", 8, 8, 0xFFFFFFFF);
        int y = 22;
        for (Map.Entry<String, String> entry : sorted().entrySet()) {
            graphics.drawString(font, entry.getKey(), 8, y, 0xFFFFFFFF);
            y += 10;
        }
    }

    private static Map<String, String> sorted() {
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<ResourceLocation, String> entry : FoxWikiData.entries().entrySet()) {
            out.put(entry.getKey().toString(), entry.getValue());
        }
        return out;
    }
}
