package com.chad.tensuragui.client.rebirth.art;

import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Portrait cells. Family cells come from the race icon pipeline keyed by family id; the remaining
 * cells use their pixel bounds on the portrait sheet scaled to the requested square. */
public final class VoxelPortraits {
    private VoxelPortraits() {}

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("tensura_gui", "textures/gui/rebirth/voxel_portraits.png");

    // Cell indices past the families. Awakening tiers draw race icons.
    public static final int ENLIGHTENED = 37;
    public static final int SAINT = 38;
    public static final int DIVINE = 39;

    public static final int AURA = 40;
    public static final int MAGICULE = 41;
    public static final int HEART = 42;
    public static final int SWORD = 43;

    // src x,y,w,h per cell (1354x1161 sheet).
    private static final int[][] BOUNDS = {
            {32, 39, 149, 151}, {199, 41, 182, 143}, {381, 25, 169, 165}, {573, 41, 160, 150},
            {758, 43, 168, 151}, {954, 37, 175, 159}, {1150, 39, 182, 157}, {20, 227, 158, 147},
            {193, 221, 156, 164}, {355, 210, 177, 175}, {537, 207, 157, 182}, {705, 232, 155, 153},
            {868, 226, 162, 162}, {1026, 218, 157, 180}, {1191, 227, 144, 160}, {21, 401, 158, 186},
            {190, 396, 156, 183}, {359, 412, 169, 175}, {537, 419, 159, 168}, {711, 424, 149, 161},
            {873, 405, 157, 186}, {1033, 419, 150, 166}, {1190, 427, 151, 153}, {28, 611, 157, 162},
            {199, 576, 170, 210}, {378, 615, 169, 154}, {549, 621, 182, 153}, {743, 599, 170, 175},
            {926, 612, 230, 165}, {1167, 615, 149, 144}, {28, 792, 152, 159}, {204, 789, 171, 176},
            {389, 797, 170, 169}, {566, 803, 172, 160}, {750, 773, 192, 196}, {954, 802, 190, 160},
            {1162, 802, 147, 156}, {25, 971, 156, 169}, {201, 973, 173, 169}, {392, 975, 159, 168},
            {591, 996, 128, 141}, {774, 972, 128, 165}, {962, 995, 151, 138}, {1163, 970, 160, 170},
    };

    /** Draw a portrait cell in a square box at (x,y). Cells below DICE are {@link RebirthFamily}
     * families. */
    public static void draw(GuiGraphics g, int idx, float x, float y, int px, float a) {
        // DICE draws a runic glyph, not its sheet cell.
        if (idx == RebirthFamily.DICE.cell()) {
            RunicSkin.glyph(g, idx, x, y, px, a, 0f);
            return;
        }
        // Every ordinal below DICE is a family and draws via the race icon pipeline by id.
        if (idx >= 0 && idx < RebirthFamily.DICE.cell()) {
            RaceIcons.drawFamily(g, RebirthFamily.values()[idx].id, x, y, px, a);
            return;
        }
        // Awakening tier cells draw the matching race icon.
        if (idx >= ENLIGHTENED && idx <= DIVINE) {
            String race = switch (idx) {
                case ENLIGHTENED -> "tensura:enlightened_human";
                case SAINT -> "tensura:human_saint";
                default -> "tensura:divine_human";
            };
            RaceIcons.draw(g, race, x, y, px, a);
            return;
        }
        // Negatives clamp to cell 0 and anything past SWORD to 43, so no index throws.
        int[] b = BOUNDS[Math.max(0, Math.min(VoxelPortraits.SWORD, idx))];
        int TEX = 1354;
        int TEX_H = 1161;
        // Fits the longer side to px, e.g. SWORD (160x170) at px 34 gives k=0.2, drawn 32x34.
        float k = px / (float) Math.max(b[2], b[3]);
        int w = Math.max(1, Math.round(b[2] * k));
        int h = Math.max(1, Math.round(b[3] * k));
        // Pending batched sprites are flushed so this immediate blit keeps its order.
        SpriteBatch.flushForImmediate(g);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, a);
        g.blit(TEXTURE, Math.round(x + (px - w) / 2f), Math.round(y + (px - h) / 2f), w, h,
                b[0], b[1], b[2], b[3], TEX, TEX_H);
        // Resets the tint so the alpha does not carry into later draws.
        g.setColor(1f, 1f, 1f, 1f);
    }
}
