/*
 * Static drawing routines for a companion screen laid out on a fixed logical canvas about 960 by
 * 540 units. Most widgets start from the private surface routine, which fetches a layered mask
 * sprite sized to the current device pixels and tints each layer separately. Public methods then
 * add icons and text on top of that sprite. The toggle's switch art and the surfaces share one
 * scheme: mask textures are cached under keys that include their pixel size, so a change of GUI
 * scale builds new ones.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.GuiGraphics;

public final class CompanionDepthSkin {
    private CompanionDepthSkin() {}

    private static int alpha(int color, float alpha) {
        return Palette.alpha(color, alpha);
    }

    /**
     * Draws a magnifier glyph: a ring shifted one unit up and left of the centre, and a handle
     * running diagonally from 2.5 to 6 units below and to the right.
     */
    public static void search(GuiGraphics graphics, float cx, float cy, float alpha) {
        Draw.ring(graphics, cx - 1F, cy - 1F, 4.3F, 4.9F, alpha(-5654580, alpha * .78F));
        Draw.line(graphics, cx + 2.5F, cy + 2.5F, cx + 6F, cy + 6F, .6F, alpha(-5654580, alpha * .78F));
    }

    /**
     * Skips work when the surface is nearly invisible or smaller than 5 units on either side. The
     * mask is built at device resolution: logical size times GUI scale times the pose's horizontal
     * scale, with at least 8 pixels per side. For example, a 100 by 40 rect at GUI scale 2 under
     * an identity pose gets a 200 by 80 mask.
     */
    private static void surface(GuiGraphics graphics, Rect r, float mix, float alpha, boolean nav, boolean active) {
        if (alpha < .003F || r.w() < 5 || r.h() < 5) return;
        float intensity = Math.clamp(mix, 0F, 1F);
        // The .25 floor keeps the pixel size positive when the pose scale is tiny or zero, and abs
        // keeps a mirrored pose positive.
        float guiScale = Math.max(.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        int w = Math.max(8, Math.round(r.w() * guiScale)), h = Math.max(8, Math.round(r.h() * guiScale));
        // The key holds both pixel and logical sizes plus the nav flag, so each distinct
        // combination gets its own cached mask.
        var mask = MaskTextures.get("companion-surface-v2-" + w + "-" + h + "-" + r.w() + "-" + r.h() + "-"
                + nav, w, h, () -> CompanionSurfaceArt.masks(w, h, r.w(), r.h(), nav));
        // An active surface uses fixed colours whatever the intensity; otherwise fill moves up to
        // 82% of the way between its two colours as intensity goes from 0 to 1.
        int fill = active ? -950135 : Palette.mix(-11311751, -10233601, intensity * .82F);
        int glow = active ? -14150366 : Palette.mix(-15717304, -15299585, intensity * .14F);
        // One colour and opacity per mask layer of the surface sprite.
        int[] colors = {-16643560, glow, fill, active ? -950135 : -5654580,
                active ? -6472363 : -15299585, -10233601};
        // The last layer is only visible on navigation surfaces and scales with intensity. The
        // loop below skips any layer at or under .001 opacity, so that layer costs nothing
        // elsewhere.
        float[] alphas = {nav ? .82F + intensity * .13F : .95F, .62F + intensity * .25F,
                (active ? .62F : nav ? .60F : .50F) + intensity * .25F, .28F + intensity * .22F,
                .28F + intensity * .25F, nav ? intensity * .86F : 0F};
        for (int i = 0; i < colors.length; i++)
            if (alphas[i] > .001F)
                MaskTextures.draw(graphics, mask, i, r.x(), r.y(),
                        r.w(), r.h(), colors[i], alpha * alphas[i]);
    }

    /**
     * A raised panel is drawn at full intensity, a flat one at zero.
     */
    public static void panel(GuiGraphics graphics, Rect r, boolean raised, float alpha) {
        surface(graphics, r, raised ? 1F : 0F, alpha, false, false);
    }

    /**
     * Draws four corner brackets at (13,14), (947,14), (13,526) and (947,526). Each has a 25-unit
     * horizontal stroke and a 24-unit vertical stroke, both pointing toward the canvas centre. For
     * the right corners, min(947, 947-25) starts the stroke at 922 so it ends on the corner.
     */
    public static void frame(GuiGraphics graphics, float alpha) {
        for (int sx : new int[]{-1, 1}) for (int sy : new int[]{-1, 1}) {
            float ox = sx < 0 ? 13 : 947, oy = sy < 0 ? 14 : 526, seg = 25, thick = 24;
            Draw.hline(graphics, Math.min(ox, ox - sx * seg), oy, seg, .6F, alpha(-10233601, alpha * .35F));
            Draw.fill(graphics, ox, Math.min(oy, oy - sy * thick), ox + .6F,
                    Math.max(oy, oy - sy * thick), alpha(-10233601, alpha * .35F));
        }
    }

    public static void navigation(GuiGraphics graphics, Rect r, String label, RunicIcons.Symbol icon, boolean selected,
                                  boolean hovered, float alpha) {
        // The surface is widened 3 units to the left and trimmed 4 units top and bottom. Its
        // intensity is 1 when selected, .55 when hovered and 0 otherwise.
        surface(graphics, new Rect(r.x() - 3, r.y() + 4, r.w() + 3, r.h() - 8),
                selected ? 1F : hovered ? .55F : 0F, alpha, true, false);
        // Any symbol other than the three listed maps to the "team" glyph.
        String glyph = icon == RunicIcons.Symbol.COMPANIONS ? "party" : icon == RunicIcons.Symbol.SWORDS ? "duels"
                : icon == RunicIcons.Symbol.MAIL ? "invites" : "team";
        CompanionNavArt.draw(graphics, glyph, r.x() + 25, r.centerY(),
                alpha * (selected ? 1F : hovered ? .92F : .7F));
        AbyssType.label(graphics, label.toUpperCase(java.util.Locale.ROOT), r.x() + 53, r.y() + 20, r.w() - 59,
                8.8F, .05F, alpha(selected ? -724504 : hovered ? -10233601 : -5654580, alpha));
        if (selected || hovered)
            Draw.hline(graphics, r.x() + 54, r.y() + 39, 38F, .55F, alpha(-10233601, alpha * (selected ? .65F : .3F)));
    }

    public static void action(GuiGraphics graphics, Rect r, String text, boolean primary, boolean enabled,
                              float hover, float lift, float alpha) {
        action(graphics, r, text, primary, enabled, hover, lift, alpha, 0);
    }

    /**
     * The pose push is paired with a pop in finally, so the lift translation (80% of lift) cannot
     * leak into later drawing if a draw call throws. contentTrim shifts the text centre left by
     * half the trim and narrows its width; the width never falls below 1. Disabled buttons draw at
     * 45% opacity.
     */
    public static void action(GuiGraphics graphics, Rect r, String text, boolean primary, boolean enabled,
                              float hover, float lift, float alpha, int contentTrim) {
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(0F, lift * .8F, 0F);
            surface(graphics, r, hover, alpha * (enabled ? 1F : .45F), false, primary);
            AbyssType.centered(graphics, text.toUpperCase(java.util.Locale.ROOT),
                    r.centerX() - contentTrim / 2F, r.centerY() - 4.4F, Math.max(1, r.w() - 20 - contentTrim),
                    8.8F, .02F,
                    alpha(primary ? -950135 : -724504, alpha * (enabled ? 1F : .45F)));
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * The alpha argument works as a hover amount: a 35% share of it sets the surface intensity and
     * it is passed as hover to the switch art. labelAlpha is the actual opacity, and it is cut to
     * 58% when disabled.
     */
    public static void toggle(GuiGraphics graphics, Rect r, String label, float state, boolean enabled,
                              float alpha, float labelAlpha) {
        float moved = Math.clamp(state, 0F, 1F);
        if (!enabled) labelAlpha *= .58F;
        surface(graphics, r, enabled ? alpha * .35F : 0F, labelAlpha, false, false);
        AstralSkin.body(graphics, label, r.x() + 10, r.y() + 6, r.w() - 66, 10,
                alpha(Palette.mix(-5654580, -724504, moved * .4F), labelAlpha));
        // Scale uses the length of the pose's transformed x axis (hypot of m00 and m10), so a
        // rotated pose still yields the right pixel size. The knob slides from assetX to assetX+23
        // as state goes from 0 to 1.
        float assetX = r.right() - 49, assetY = r.centerY() - 7, guiScale =
                Math.max(.25F, (float) (Ui.guiScale() * Math.hypot(
                        graphics.pose().last().pose().m00(), graphics.pose().last().pose().m10())));
        switchArt(graphics, assetX - 2F, assetY - 2F, false, guiScale, moved, alpha, labelAlpha);
        switchArt(graphics, assetX + 23F * moved, assetY, true, guiScale, moved, alpha, labelAlpha);
    }

    /**
     * Layer 3 is drawn first so it sits beneath fill, rim and edge. On the knob, layers 4 and 5
     * cross-fade: at moved 0 only layer 4 shows (at 80%), and at moved 1 only layer 5 does. The
     * edge colour follows whichever is larger, moved or 65% of hover.
     */
    private static void switchArt(GuiGraphics graphics, float x, float y, boolean knob, float scale,
                                  float moved, float hover, float alpha) {
        float assetW = knob ? 15 : 42, assetH = knob ? 14 : 18;
        int w = Math.max(8, Math.round(assetW * scale)), h = Math.max(8, Math.round(assetH * scale));
        var mask = MaskTextures.get("companion-switch-v1-" + knob + "-" + w + "-" + h, w, h,
                () -> CompanionToggleArt.masks(w, h, knob));
        int fill = knob ? Palette.mix(-15717304, -15299585, moved * .6F)
                : Palette.mix(-16643560, -15717304, moved);
        int rim = knob ? Palette.mix(-5654580, -2558209, moved)
                : Palette.mix(-15717304, -15299585, moved * .8F);
        int edge = Palette.mix(-11311751, knob ? -2558209 : -10233601,
                Math.max(moved, hover * .65F));
        MaskTextures.draw(graphics, mask, 3, x, y, assetW, assetH, -15299585,
                alpha * ((knob ? .20F + moved * .50F : moved * .30F + hover * .15F)));
        MaskTextures.draw(graphics, mask, 0, x, y, assetW, assetH, fill, alpha);
        MaskTextures.draw(graphics, mask, 1, x, y, assetW, assetH, rim, alpha * (knob ? 1F : .75F));
        MaskTextures.draw(graphics, mask, 2, x, y, assetW, assetH, edge, alpha * (knob ? .9F : .55F + moved * .30F));
        if (knob) {
            MaskTextures.draw(graphics, mask, 4, x, y, assetW, assetH, -2558209, alpha * (1F - moved) * .8F);
            MaskTextures.draw(graphics, mask, 5, x, y, assetW, assetH, -16643560, alpha * moved);
        }
    }

    /**
     * Draws in a fixed right-hand column starting near x 614; the caption row is left out when the
     * caption is empty.
     */
    public static void heading(GuiGraphics graphics, String eyebrow, String title, String caption, float alpha) {
        AbyssType.label(graphics, eyebrow, 614, 70, 315, 6, .1F, alpha(-8879208, alpha));
        AstralSkin.title(graphics, title, 613, 89, 315, 35, alpha(-724504, alpha));
        Draw.hline(graphics, 614, 135, 314, .5F, alpha(-11311751, alpha * .35F));
        if (!caption.isEmpty())
            AstralSkin.body(graphics, caption, 614, 148, 310, 9, alpha(-5654580, alpha));
    }

    /**
     * Each array must hold at least four entries. The rows sit 56 units apart from y 184. Row
     * index 2 has no meter, and only the first three rows get a separator below. alpha goes only
     * to the meter; every other part uses assets.
     */
    public static void resources(GuiGraphics graphics, String[] values, double[] filled,
                                 double[] capacity, float alpha, float assets) {
        panel(graphics, new Rect(613, 174, 315, 237), false, assets);
        String[] labels = {"HEALTH", "MAGICULES", "EXISTENCE POINTS", "AURA"};
        String[] icons = {"health", "magicules", "existence", "aura"};
        for (int i = 0; i < 4; i++) {
            int y = 184 + i * 56;
            CompanionIconArt.draw(graphics, icons[i], 635, y + 15, 25, assets);
            AbyssType.label(graphics, labels[i], 655, y, 254, 6, .02F, alpha(-5654580, assets));
            AstralSkin.body(graphics, values[i], 655, y + 14, 254, 15, alpha(-724504, assets));
            if (i != 2) AbyssSkin.meter(graphics, 655, y + 37, 254, 3F, filled[i], capacity[i], alpha, assets);
            if (i < 3)
                Draw.hline(graphics, 626, y + 47, 289, .4F, alpha(-11311751, assets * .2F));
        }
    }

    /**
     * Darkens three bands with gradients: the left edge fading out by x 192, the right side from x
     * 557, and the bottom from y 411.
     */
    public static void atmosphere(GuiGraphics graphics, float alpha) {
        Draw.hGradient(graphics, 0, 0, 192, 540, alpha(-16643560, alpha * .72F), alpha(-16643560, 0F));
        Draw.hGradient(graphics, 557, 0, 960, 540, alpha(-16643560, 0F), alpha(-16643560, alpha * .86F));
        Draw.vGradient(graphics, 0, 411, 960, 540, alpha(-16643560, 0F), alpha(-16643560, alpha * .88F));
    }
}
