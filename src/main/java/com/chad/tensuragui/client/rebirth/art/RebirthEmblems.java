package com.chad.tensuragui.client.rebirth.art;

import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Sheets;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Rebirth race emblems: family emblems come from the race icon pipeline, the dice from the voxel
 * portraits.
 */
public final class RebirthEmblems {
    private RebirthEmblems() {}

    /** The race sheet for an emblem size. */
    public static Sheets.SpriteSheet sheetFor(int px) {
        // Picks the smallest sheet at least as large as common sizes: 56 and up uses RACE_56, 28
        // to 55 uses RACE_28, anything smaller uses RACE_16.
        return px >= 56 ? Sheets.RACE_56 : px >= 28 ? Sheets.RACE_28 : Sheets.RACE_16;
    }

    /** Draw family {@code id} emblem in a {@code px}x{@code px} box at ({@code x},{@code y}). */
    public static void draw(GuiGraphics g, RebirthFamily id, float x, float y, int px, float a) {
        // The dice has no family icon; it is drawn through the portrait cells instead.
        if (id == RebirthFamily.DICE) {
            VoxelPortraits.draw(g, RebirthFamily.DICE.cell(), x, y, px, a);
            return;
        }
        // A null family falls back to CREST.
        RaceIcons.drawFamily(g, (id == null ? RebirthFamily.CREST : id).id, x, y, px, a);
    }

    /** Same as {@link #draw(GuiGraphics, RebirthFamily, float, float, int, float)}. */
    public static void drawHued(GuiGraphics g, RebirthFamily id, float x, float y, int px, float a) {
        draw(g, id, x, y, px, a);
    }

    /**
     * Integer-position overload drawn fully opaque.
     */
    public static void draw(GuiGraphics g, RebirthFamily id, int x, int y, int px) {
        draw(g, id, x, y, px, 1f);
    }
}
