/*
 * Paints one preset button: the sprite chosen by state, the number centered over it, and a crown
 * pip above it only when the state is ACTIVE.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Preset button: a square whose sprite and number carry the preset state, with a crown pip above the active one. */
public final class PresetButton {
    private PresetButton() {
    }

    public static void paint(GuiGraphics g, int x, int y, int label, SpriteFamilies.PresetState state) {
        Draw.sprite(g, SpriteFamilies.presetButton(state), x, y);
        // Text color follows state: dark on ACTIVE, light on EDITING, and Palette.muted() for any
        // other state; the final flag is true for every state except ACTIVE.
        TextStyles.centered(g, Component.literal(String.valueOf(label)), x + 6.5f, y + 2.5f,
                state == SpriteFamilies.PresetState.ACTIVE ? 0xFF2A1A04
                        : state == SpriteFamilies.PresetState.EDITING ? 0xFFEFE6CF : Palette.muted(),
                state != SpriteFamilies.PresetState.ACTIVE);
        if (state == SpriteFamilies.PresetState.ACTIVE) {
            Draw.sprite(g, Sprites.Menu.CROWN_PIP, x + 4, y - 3);
        }
    }
}
