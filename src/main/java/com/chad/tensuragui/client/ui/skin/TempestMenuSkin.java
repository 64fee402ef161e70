/*
 * Implements MenuSkin as one stateless shared instance that turns each menu region, widget and
 * text role into drawing calls on Panels, Draw, Sprites, SpriteFamilies and the ListRow, Scrollbar
 * and TButton painters. Each method paints only inside the Rect or point it is given and keeps no
 * state between calls, so call order decides only layering. Several methods draw nothing for empty
 * or too-small boxes. Bar fills pick their sprite through nearestRamp, which matches any RGB color
 * to the closest Ramp. Text colors are fixed ARGB constants except the dim color, which comes from
 * Palette.
 */
package com.chad.tensuragui.client.ui.skin;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.view.MenuSkin;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.TButton;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The Tempest look for a menu: molded-relief panels, menu strips, slot
 * wells and tabs, painted from {@link Panels}, {@link Sprites} and
 * {@link SpriteFamilies}.
 */
public final class TempestMenuSkin implements MenuSkin {

    /**
     * The private constructor leaves this as the instance callers share.
     */
    public static final TempestMenuSkin INSTANCE = new TempestMenuSkin();

    private TempestMenuSkin() {
    }

    // --- chrome ------------------------------------------------------------

    @Override
    public void panel(GuiGraphics g, Rect box) {
        Panels.window(g, box.x(), box.y(), box.w(), box.h());
    }

    @Override
    public void header(GuiGraphics g, Rect box) {
        // A box exactly as tall as the header band sprite gets the sprite. Any other height is
        // built from parts: shade over all but the bottom 2.5 px, a 2 px molded ridge, then a 0.5
        // px dark line. For h = 20 the shade covers 17.5 px, the ridge runs from bottom-2.5 to
        // bottom-0.5, and the line fills the last half pixel.
        if (box.h() == Sprites.Menu.HEADER_BAND.h()) {
            Draw.sprite(g, Sprites.Menu.HEADER_BAND, box);
            return;
        }
        Draw.lacHi(g, box.x(), box.y(), box.w(), box.h() - 2.5f, 0.55f);
        Draw.molded(g, box.x(), box.bottom() - 2.5f, box.w(), 2.0f, false);
        Draw.hline(g, box.x(), box.bottom() - 0.5f, box.w(), 0.5f, 0xFF05040C);
    }

    /** Hanging menu rail / group strip. */
    @Override
    public void rail(GuiGraphics g, Rect box) {
        strip(g, box);
    }

    /** Right side column: same material as the rail. */
    @Override
    public void sideColumn(GuiGraphics g, Rect box) {
        strip(g, box);
    }

    /**
     * Shared body of rail and sideColumn, so both always look the same. It layers a translucent
     * navy fill, a 0.35 shade and a 0.5 px gold-brown outline, and draws nothing for an empty box.
     */
    private static void strip(GuiGraphics g, Rect box) {
        if (box.isEmpty()) {
            return;
        }
        Draw.fill(g, box, Palette.alpha(0xFF0A0F26, 0.88f));
        // Flat strip with one faint inset shade and a thin edge.
        Draw.lacHi(g, box.x(), box.y(), box.w(), box.h(), 0.35f);
        Draw.outline(g, box.x(), box.y(), box.w(), box.h(), 0.5f, Palette.alpha(0xFF6E5A34, 0.85f));
    }

    @Override
    public void contentArea(GuiGraphics g, Rect box) {
        // contentArea and inventoryBlock paint the same well, and both skip empty boxes.
        if (!box.isEmpty()) {
            Panels.well(g, box);
        }
    }

    @Override
    public void inventoryBlock(GuiGraphics g, Rect box) {
        if (!box.isEmpty()) {
            Panels.well(g, box);
        }
    }

    // --- widgets -----------------------------------------------------------

    @Override
    public void slotWell(GuiGraphics g, int x, int y) {
        Draw.sprite(g, Sprites.Menu.SLOT, x, y);
    }

    @Override
    public void previewWell(GuiGraphics g, Rect box) {
        if (box.isEmpty()) {
            return;
        }
        Panels.well(g, box);
        // The backdrop is inset 1 px on every side, leaving a 1 px ring of the well visible around
        // it.
        Draw.sprite(g, Sprites.Menu.STAGE_BACKDROP, box.x() + 1, box.y() + 1, box.w() - 2, box.h() - 2);
    }

    @Override
    public void craftArrow(GuiGraphics g, Rect box, boolean armed) {
        Sprite arrow = SpriteFamilies.craftArrow(SpriteFamilies.Layout.REGULAR, armed);
        // Centers the arrow at its own size with integer division: a 24 px box and a 22 px arrow
        // give a 1 px offset. A larger arrow gets a negative offset and overhangs the box.
        Draw.sprite(g, arrow, box.x() + (box.w() - arrow.w()) / 2,
                box.y() + (box.h() - arrow.h()) / 2);
    }

    @Override
    public void tab(GuiGraphics g, Rect box, boolean active, boolean hovered) {
        // Active wins over hovered, so a hovered selected tab still shows SELECTED.
        SpriteFamilies.State state = active ? SpriteFamilies.State.SELECTED
                : hovered ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL;
        // Wide boxes are top tabs; narrow ones are rail entries drawn as a centered plate.
        if (box.w() >= 60) {
            // The selected top tab rises 6 px above the strip.
            Sprite tallTab = SpriteFamilies.tab(state);
            // The top tab is stretched to the box width but keeps the sprite's own height,
            // whatever the box height.
            Draw.sprite(g, tallTab, box.x(), active ? box.y() - 6 : box.y(), box.w(), tallTab.h());
            return;
        }
        // The compact plate is used when either side is under 20 px. The plate is centered at its
        // own size, not stretched.
        Sprite plate = SpriteFamilies.railTab(state, box.w() < 20 || box.h() < 20);
        Draw.sprite(g, plate, box.x() + (box.w() - plate.w()) / 2,
                box.y() + (box.h() - plate.h()) / 2);
    }

    @Override
    public void button(GuiGraphics g, Rect box, boolean hovered, boolean armed, boolean primary) {
        // Every menu button uses the NORMAL style. Only the hover, armed and primary flags change
        // its state.
        TButton.paint(g, box.x(), box.y(), box.w(), box.h(), TButton.Style.NORMAL,
                SpriteFamilies.State.of(hovered, armed, false, primary), null, null, false);
    }

    @Override
    public void textField(GuiGraphics g, Rect box, boolean focused) {
        // The sprite is drawn into the box inset by -1, not into the box itself.
        Rect clip = box.inset(-1);
        Draw.sprite(g, SpriteFamilies.textField(focused), clip);
    }

    @Override
    public void row(GuiGraphics g, Rect box, boolean hovered, boolean armed) {
        // Idle rows paint nothing. An armed row shows SELECTED even while hovered.
        if (armed || hovered) {
            ListRow.paint(g, box, armed ? ListRow.State.SELECTED : ListRow.State.HOVER, false);
        }
    }

    @Override
    public void sectionHeader(GuiGraphics g, Rect box) {
        // Shade, then two half-pixel rules at the bottom: gold-brown at bottom-1 and half-black at
        // bottom-0.5.
        Draw.lacHi(g, box.x(), box.y(), box.w(), box.h(), 0.55f);
        Draw.hline(g, box.x(), box.bottom() - 1, box.w(), 0.5f, 0xFF6E5A34);
        Draw.hline(g, box.x(), box.bottom() - 0.5f, box.w(), 0.5f, Palette.alpha(0xFF000000, 0.5f));
    }

    @Override
    public void scrollbar(GuiGraphics g, Rect track, int scroll, int visible, int total) {
        // Nothing is drawn when all content fits or the track has no height. With total > visible,
        // maxScroll is at least 1, so the division is safe. Example: total 100, visible 40, scroll
        // 30 gives 30 / 60 = 0.5. Scroll is capped at maxScroll but not raised above 0.
        if (total <= visible || track.h() <= 0) {
            return;
        }
        int maxScroll = Math.max(1, total - visible);
        float fraction = (float) Math.min(scroll, maxScroll) / maxScroll;
        if (track.w() >= 5) {
            // Grip length follows how much of the content is visible.
            int intrinsic = track.h() * visible / total;
            Scrollbar.paint(g, track, fraction, intrinsic, false, false);
        } else {
            // Too narrow for the plate's grip cap: keep the plain thumb.
            Draw.fill(g, track, 0xFF060918);
            // The plain thumb is at least 6 px long and travels over h - grip. With h 120, grip 48
            // and fraction 0.5, thumbY = y + 36.
            int grip = Math.max(6, track.h() * visible / total);
            int thumbY = track.y() + Math.round((track.h() - grip) * fraction);
            Draw.molded(g, track.x(), thumbY, track.w(), grip, true);
        }
    }

    // --- sprite-atlas path overrides ----------------------------------------

    @Override
    public void skillSlot(GuiGraphics g, Rect box, boolean hovered, boolean active,
                          boolean selected, boolean ready) {
        // A slot that is not ready is always LOCKED, whatever its other flags. Otherwise active
        // beats hovered, which beats idle.
        SpriteFamilies.SkillFrame frame = !ready ? SpriteFamilies.SkillFrame.LOCKED
                : active ? SpriteFamilies.SkillFrame.ACTIVE
                : hovered ? SpriteFamilies.SkillFrame.HOVER : SpriteFamilies.SkillFrame.IDLE;
        // Compact when either side is under 22 px. This picks both the frame sprite and the inset
        // below.
        boolean compact = box.w() < 22 || box.h() < 22;
        // Active skill: glow behind the frame.
        if (active) {
            // The glow is a fixed 34 px square centered on the box at 0.75 alpha. It is drawn
            // first so it sits behind the frame.
            Draw.sprite(g, Sprites.Hud.SKILL_GLOW_AWAITING,
                    box.centerX() - 17, box.centerY() - 17, 34, 34, 0.75f);
        }
        Draw.sprite(g, SpriteFamilies.skillSlot(frame, compact), box);
        // Compact cells use a smaller inset for the inner well and selection ring.
        int inset = compact ? 2 : 3;
        // The inner well loses the inset on every side: a 24 px box with inset 3 gets an 18 px
        // well.
        Draw.sprite(g, Sprites.Hud.SKILL_WELL, box.x() + inset, box.y() + inset,
                box.w() - 2 * inset, box.h() - 2 * inset);
        if (selected) {
            // The selection ring sits 1 px outside the well. Its dash phase comes from
            // Motion.march, so the dashes move over time.
            Draw.dashedRect(g, box.x() + inset - 1, box.y() + inset - 1,
                    box.w() - 2 * inset + 2, box.h() - 2 * inset + 2,
                    1.0f, 2.0f, 1.5f, Motion.march(400L), 0xFF8FF3FF);
        }
        if (!ready) {
            // Locked slots darken only the well area, then put the lock glyph near the box center.
            Draw.fill(g, box.x() + inset, box.y() + inset, box.right() - inset, box.bottom() - inset, 0x73000000);
            Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, box.centerX() - 3, box.centerY() - 4);
        }
    }

    @Override
    public void iconFrame(GuiGraphics g, Rect box) {
        // Icons 28 px wide or more get the full molded frame; smaller ones get a thin outline.
        if (box.w() >= 28) {
            // Large icon: molded frame around the well.
            Rect frame = box.inset(-5);
            Draw.fill(g, frame, 0xFF05040C);
            // Top and bottom bars are 2.5 px thick, 1 px in from the frame edge. The side bars
            // fill the 3.5 px gaps between them, so the four bars do not overlap.
            Draw.molded(g, frame.x() + 1, frame.y() + 1, frame.w() - 2, 2.5f, false);
            Draw.molded(g, frame.x() + 1, frame.bottom() - 3.5f, frame.w() - 2, 2.5f, false);
            Draw.molded(g, frame.x() + 1, frame.y() + 3.5f, 2.5f, frame.h() - 7, true);
            Draw.molded(g, frame.right() - 3.5f, frame.y() + 3.5f, 2.5f, frame.h() - 7, true);
            // The well is drawn 1 px larger than the icon box on every side.
            Draw.sprite(g, Sprites.Hud.SKILL_WELL, box.x() - 1, box.y() - 1, box.w() + 2, box.h() + 2);
        } else {
            Rect frame = box.inset(-1);
            Draw.fill(g, frame, 0xFF05040C);
            Draw.sprite(g, Sprites.Hud.SKILL_WELL, box);
            Draw.outline(g, frame.x(), frame.y(), frame.w(), frame.h(), 0.5f, 0xFF6E5A34);
        }
    }

    @Override
    public void bar(GuiGraphics g, Rect box, double value, int color) {
        // The frame takes 1 px per side, so boxes under 3 px are skipped.
        if (box.w() < 3 || box.h() < 3) {
            return;
        }
        Draw.sprite(g, Sprites.Menu.BAR_FRAME, box);
        // NaN counts as empty, and other values are clamped to 0..1. For a 52 px box, innerW is 50
        // and v = 0.33 gives round(16.5) = 17 px of fill.
        double v = Double.isNaN(value) ? 0.0d : Math.max(0.0d, Math.min(1.0d, value));
        int innerW = box.w() - 2;
        int innerH = box.h() - 2;
        int fill = (int) Math.round(innerW * v);
        if (fill > 0) {
            // Use the nearest ramp's fill sprite; with no ramp in range, a flat
            // fill with a faint lit wash on top.
            Ramp ramp = nearestRamp(color);
            if (ramp != null) {
                Draw.sprite(g, ramp.fill, box.x() + 1, box.y() + 1, fill, innerH);
            } else {
                // OR-ing in 0xFF000000 makes the flat fill opaque whatever alpha the color
                // carried. The wash covers the top 30% of the inner height, at least 0.5 px.
                Draw.fill(g, box.x() + 1, box.y() + 1, box.x() + 1 + fill, box.bottom() - 1, 0xFF000000 | color);
                Draw.fill(g, box.x() + 1, box.y() + 1, box.x() + 1 + fill, box.y() + 1 + Math.max(0.5f, innerH * 0.3f),
                        0x38FFFFFF);
            }
            // Light edge on the fill/frame seam.
            if (fill < innerW) {
                Draw.fill(g, box.x() + 1 + fill - 0.5f, box.y() + 1, box.x() + 1 + fill,
                        box.bottom() - 1, 0x73FFFFFF);
            }
        }
    }

    /** The ramp whose base or top color is nearest the fill color in RGB, or null if none is near. */
    static Ramp nearestRamp(int color) {
        Ramp best = null;
        double bestDist = 110.0; // max RGB euclid ≈ 441; ~25%
        // Both the base and the top shade of every ramp are tried, and only a strictly smaller
        // distance replaces the best, so on a tie the earlier ramp wins. Example: 0xFF0000 against
        // 0xCC0000 is 51, under the 110 limit.
        for (Ramp ramp : Ramp.values()) {
            for (int shade : new int[] {ramp.base, ramp.top}) {
                double d = dist(color, shade);
                if (d < bestDist) {
                    bestDist = d;
                    best = ramp;
                }
            }
        }
        return best;
    }

    /**
     * Only the RGB channels are compared; alpha is ignored. Each difference lies in -255..255, so
     * the squared sum (at most 195075) fits in an int.
     */
    private static double dist(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    // --- text colors ---------------------------------------------------------

    @Override
    public int text() {
        // Text roles return fixed opaque ARGB colors. Only textDim defers to Palette.
        return 0xFFEFE6CF;
    }

    @Override
    public int textDim() {
        return Palette.muted();
    }

    @Override
    public int textAccent() {
        return 0xFFF0CC6E;
    }

    @Override
    public int textWarn() {
        return 0xFFFFC24D;
    }

    @Override
    public int textGood() {
        return 0xFF6EF0A0;
    }

    @Override
    public int textLearning() {
        return 0xFF858585;
    }
}
