/*
 * Draws the decorative frames and connector lines behind each inventory style: the whole workspace
 * frame, the page backdrop, slot groups, metric boxes and the portrait. A caller passes an
 * InventoryWorkspaceLayout that holds the rects, slot coordinates (sx/sy) and style, and each
 * public method picks its shapes by switching on that style. Most shaped panels come from surface,
 * which builds a four-layer vector mask sprite keyed by family and size and tints each layer. beam
 * and conduit add the thin glowing rails and plain lines that link panels.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.invui.layout.AstralUi;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.VectorMask;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Structural workspace frames and physical overlays for the inventory styles. */
public final class InventoryWorkspaceFrames {
    private InventoryWorkspaceFrames() {}

    /**
     * Returns false without drawing when the layout is not a distinct family, so the caller knows
     * no structural frame was painted. Otherwise it paints one style's backdrop and returns true,
     * even for styles that fall to the empty default branch.
     */
    public static boolean draw(GuiGraphics g, InventoryWorkspaceLayout w, InventoryPage page) {
        if (!w.distinctFamily()) return false;
        Rect f = w.frame;
        Rect left = w.content;
        switch (w.style) {
            case BUILDERS_DOCK -> {
                surface(g, new Rect(left.x() - 12, left.y() - 8, left.w() + 24, left.h() + 20), 2, MINT, .96f);
                beam(g, f.x() + 6, f.bottom() - 3, f.w() - 12, MINT);
                // Twelve ticks are spaced evenly over (f.w() - 40) in eleven gaps: i = 0 lands at
                // f.x() + 20 and i = 11 at f.x() + f.w() - 20.
                for (int i = 0; i < 12; i++)
                    Draw.vline(g, f.x() + 20 + i * (f.w() - 40) / 11.0f, f.bottom() + 2, 4, .6f, Palette.alpha(0xff1c6e8c, .6f));
                if (!w.familyCompact)
                    conduit(g, w.hero.right() + 3, w.hero.y() + 31, left.x() - 12, w.hero.y() + 31, MINT, .65f);
            }
            case ARMORY -> {
                surface(g, f, 3, 0xffa9b7cc, .94f);
                Rect rail = w.service;
                if (rail.w() > 0 && page == InventoryPage.CHARACTER) {
                    Draw.vline(g, rail.x() + rail.w() / 2.0f, rail.y() + 8, rail.h() - 22, .8f, Palette.alpha(0xff1c6e8c, .6f));
                    for (int i = 0; i < 5; i++) {
                        // The five slots used are indices 5, 6, 7, 8 and then 45 for i = 4; each
                        // gets a line from 20 px right of its slot x to 8 px inside the hero rect.
                        int slot = i == 4 ? 45 : 5 + i;
                        float y = w.sy[slot] + 8;
                        conduit(g, w.sx[slot] + 20, y, w.hero.x() + 8, y, 0xffa9b7cc, .45f);
                    }
                }
                beam(g, left.x() - 5, left.y() - 10, left.w() + 10, 0xffa9b7cc);
                for (int i = 0; i < 3; i++)
                    Draw.vline(g, f.right() - 38 - i * 12, f.y() + 20, 12 - i * 3, .8f, Palette.alpha(0xff63d8ff, .7f));
            }
            case TREASURY_SHELVES -> {
                conduit(g, f.x() + 22, f.y() + 80, f.right() - 22, f.y() + 80, MINT, .65f);
                if (!w.familyCompact && page == InventoryPage.CHARACTER) {
                    Draw.vline(g, left.x() - 10, left.y() + 74, left.h() - 90, .7f, Palette.alpha(0xff1c6e8c, .65f));
                    for (int i = 0; i < 3; i++) {
                        // Indices 9, 18 and 27 start rows that are nine slots apart; each row's
                        // line runs from the left rail to 9 px before that slot.
                        float y = w.sy[9 + i * 9] + 8;
                        conduit(g, left.x() - 10, y, w.sx[9 + i * 9] - 9, y, MINT, .65f);
                    }
                }
                beam(g, left.x() - 10, left.bottom() + 9, left.w() + 20, MINT);
            }
            case ASTRAL_MAP -> {
                AstralUi.sky(g, w.w, w.h);
                // The difference between the TABS and MAIN part offsets moves tab hit centres into
                // the coordinates this pass draws in; it is added to every tab point below.
                int ox = w.parts.ox(LayoutParts.Part.TABS) - w.parts.ox(LayoutParts.Part.MAIN);
                int oy = w.parts.oy(LayoutParts.Part.TABS) - w.parts.oy(LayoutParts.Part.MAIN);
                Hit prev = null;
                for (Hit h : w.hits) {
                    if (h.kind() != Hit.Kind.TAB) continue;
                    // The settings tab is linked from the orbit edge at 45 degrees (0.7071 is cos
                    // 45°), down and to the right of the orbit centre. Every other tab links to
                    // the tab before it, and prev is updated for settings too, so the tab after it
                    // chains from the settings tab.
                    if (h.index() == InventoryPage.SETTINGS.ordinal()) {
                        float r = w.orbit.w() / 2.0f;
                        AstralUi.link(g, w.orbit.centerX() + r * 0.7071f, w.orbit.centerY() + r * 0.7071f, h.cx() + ox, h.cy() + oy);
                    } else if (prev != null) {
                        AstralUi.link(g, prev.cx() + ox, prev.cy() + oy, h.cx() + ox, h.cy() + oy);
                    }
                    prev = h;
                }
                // The orbit disc is drawn here only off the character page; compartment draws it
                // for index 9 in the astral style.
                if (page != InventoryPage.CHARACTER)
                    AstralUi.disc(g, w.orbit.centerX(), w.orbit.centerY(), w.orbit.w() / 2.0f, .92f);
            }
            case CATALOGUE -> {
                surface(g, f, 5, 0xffa9b7cc, .96f);
                Draw.vline(g, left.x() - 14, f.y() + 72, f.h() - 95, .6f, Palette.alpha(0xff1c6e8c, .7f));
                Draw.vline(g, left.x() + 116, left.y(), left.h() - 12, .6f, Palette.alpha(0xff1c6e8c, .45f));
            }
            default -> {}
        }
        return true;
    }

    /**
     * Paints the backdrop behind the content rect for page p. Treasury and catalogue take the page
     * accent colour, the astral map paints nothing, and any other style gets a plain gradient
     * padded 5 px on each side.
     */
    public static void page(GuiGraphics g, InventoryWorkspaceLayout w, InventoryPage p) {
        Rect r = w.content;
        int accent = InventoryChrome.accent(p);
        switch (w.style) {
            case ASTRAL_MAP -> {}
            case TREASURY_SHELVES -> {
                surface(g, new Rect(r.x() - 8, r.y() - 5, r.w() + 16, r.h() + 10), 4, accent, .96f);
                beam(g, r.x() - 12, r.bottom() + 8, r.w() + 24, accent);
            }
            case CATALOGUE -> {
                Draw.vGradient(g, r.x() - 6, r.y() - 5, r.right() + 6, r.bottom() + 5,
                        Palette.alpha(0xff0b141d, .98f), Palette.alpha(0xff020a18, .98f));
                Draw.vline(g, r.x() - 9, r.y(), r.h(), .7f, Palette.alpha(accent, .7f));
            }
            default -> Draw.vGradient(g, r.x() - 5, r.y() - 5, r.right() + 5, r.bottom() + 5,
                    Palette.alpha(0xff0b141d, .94f), Palette.alpha(0xff020a18, .94f));
        }
    }

    /**
     * Frames one slot group whose rect is r and whose first slot index is i. It does nothing when
     * component frames are off, unless the style is ASTRAL_MAP; non-distinct layouts get a plain
     * plate.
     */
    public static void compartment(GuiGraphics g, InventoryWorkspaceLayout w, Rect r, int i) {
        if (!InventoryPresentation.componentFrames() && w.style != InvUiStyle.ASTRAL_MAP) return;
        if (!w.distinctFamily()) {
            InventoryChrome.plate(g, r, .82f, true);
            return;
        }
        switch (w.style) {
            case BUILDERS_DOCK -> {
                if (i == 9 && !w.familyCompact) {
                    for (int c = 0; c < 3; c++) {
                        // For the group starting at 9, three columns are framed: left edges from
                        // slots 9, 12 and 15 and right edges from 11, 14 and 17 plus 23. The
                        // middle column (c == 1) gets the blue tint.
                        int cx = w.sx[9 + c * 3] - 7;
                        int cr = w.sx[9 + c * 3 + 2] + 23;
                        surface(g, new Rect(cx, r.y() + 14, cr - cx, r.h() - 10), 2, c == 1 ? 0xff63d8ff : MINT, .93f);
                        beam(g, cx, r.bottom() + 4, cr - cx, MINT);
                    }
                } else {
                    surface(g, r, 2, MINT, .9f);
                    Draw.hline(g, r.x() + 8, r.bottom() - 2, r.w() - 16, .6f, Palette.alpha(MINT, .6f));
                }
            }
            case ARMORY -> {
                if (i == 5 && !w.familyCompact)
                    for (int s = 0; s < 5; s++)
                        surface(g, new Rect(w.sx[s == 4 ? 45 : 5 + s] - 6, w.sy[s == 4 ? 45 : 5 + s] - 5, 28, 26), 3, 0xffa9b7cc, .8f);
                else {
                    Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), Palette.alpha(0xff102c48, .26f), Palette.alpha(0xff020a18, .7f));
                    beam(g, r.x(), r.bottom() + 2, r.w(), 0xffa9b7cc);
                }
            }
            case TREASURY_SHELVES -> {
                if (i == 9 && !w.familyCompact) {
                    for (int row = 0; row < 3; row++) {
                        int s = 9 + row * 9;
                        // Each shelf spans from slot s (9, 18 or 27) to slot s + 8 (17, 26 or 35),
                        // so a row of nine slots; the middle row is tinted blue.
                        int x = w.sx[s] - 12, y = w.sy[s] - 8, x2 = w.sx[s + 8] + 24;
                        surface(g, new Rect(x, y, x2 - x, 32), 4, row == 1 ? 0xff63d8ff : MINT, .95f);
                        beam(g, x - 2, y + 33, x2 - x + 4, MINT);
                        // Labels the shelves "01", "02" and "03" under their left end.
                        InvUiArt.fitted(g, InventoryWorkspaceSkin.display(Component.literal("0" + (row + 1)), 7), x + 2, y + 27, 18, 0xffa9b7cc, false);
                    }
                } else surface(g, r, 4, MINT, .9f);
            }
            case ASTRAL_MAP -> {
                if (i == 9) {
                    AstralUi.disc(g, w.orbit.centerX(), w.orbit.centerY(), w.orbit.w() / 2.0f, .92f);
                } else if (i == 0) {
                    for (int k = 0; k < 4; k++)
                        AstralUi.link(g, w.sx[1 + k] + 8, w.sy[1 + k] + 8, w.sx[0] + 8, w.sy[0] + 8);
                } else if (i == 36) {
                    InventoryChrome.plate(g, r, .88f, true, 0xff63d8ff);
                }
            }
            case CATALOGUE -> {
                if (i == 9) for (int row = 0; row < 9; row++) {
                    // Nine rows start at slots 9, 12, ... 33, three apart; even rows use .35 top
                    // alpha and odd rows .18 for striping, and labels run "01" to "09".
                    int y = w.sy[9 + row * 3];
                    Draw.vGradient(g, r.x() - 12, y - 4, r.right() + 9, y + 20, Palette.alpha(0xff102c48, row % 2 == 0 ? .35f : .18f), Palette.alpha(0xff020a18, .55f));
                    Draw.hline(g, r.x() - 12, y + 21, r.w() + 21, .5f, Palette.alpha(0xff1c6e8c, .35f));
                    InvUiArt.fitted(g, InventoryWorkspaceSkin.display(Component.literal(String.format(Locale.ROOT, "%02d", row + 1)), 7), w.content.x() - 2, y + 4, 18, 0xffa9b7cc, false);
                }
                else {
                    Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), Palette.alpha(0xff102c48, .23f), Palette.alpha(0xff020a18, .6f));
                    Draw.vline(g, r.x() - 3, r.y() + 6, r.h() - 10, .6f, Palette.alpha(0xffa9b7cc, .65f));
                }
            }
            default -> {}
        }
    }

    /**
     * Frames one metric box r in accent colour c, only when component frames are on. The astral
     * map adds an underline ending in a diamond, treasury and catalogue get a bottom rule with a
     * left accent bar, and other styles get a top accent line with a right divider.
     */
    public static void metric(GuiGraphics g, InventoryWorkspaceLayout w, Rect r, int c) {
        if (!InventoryPresentation.componentFrames()) return;
        Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), Palette.alpha(0xff102c48, .35f), Palette.alpha(0xff020a18, .8f));
        if (w.style == InvUiStyle.ASTRAL_MAP) {
            conduit(g, r.x(), r.bottom(), r.right() - 3, r.bottom(), c, .6f);
            InventoryWorkspaceSkin.diamond(g, r.right() - 3, r.bottom(), 2, c);
        } else if (w.style != InvUiStyle.TREASURY_SHELVES && w.style != InvUiStyle.CATALOGUE) {
            Draw.hline(g, r.x() + 4, r.y(), r.w() - 8, .6f, Palette.alpha(c, .6f));
            Draw.vline(g, r.right(), r.y() + 6, r.h() - 12, .5f, Palette.alpha(0xff1c6e8c, .35f));
        } else {
            Draw.hline(g, r.x(), r.bottom(), r.w(), .5f, Palette.alpha(0xff1c6e8c, .6f));
            Draw.vline(g, r.x(), r.y() + 7, r.h() - 14, .8f, Palette.alpha(c, .7f));
        }
    }

    /**
     * Frames the character portrait centred at (cx, cy) with radius r. The astral map draws only a
     * disc 12 px wider than r and returns. Other styles get a square surface 2r + 14 on a side (74
     * for r = 30), then extra marks for armory and catalogue.
     */
    public static void portrait(GuiGraphics g, InventoryWorkspaceLayout w, float cx, float cy, float r) {
        Rect hero = w.hero;
        int c = w.style == InvUiStyle.ASTRAL_MAP ? 0xffc9a8ff : w.style == InvUiStyle.ARMORY ? 0xffa9b7cc : MINT;
        if (w.style == InvUiStyle.ASTRAL_MAP) {
            AstralUi.disc(g, cx, cy, r + 12, .88f);
            return;
        }
        // Family 5 has no case of its own in surface, so catalogue portraits use its default
        // shape.
        int family = w.style == InvUiStyle.ARMORY ? 3 : w.style == InvUiStyle.CATALOGUE ? 5 : w.style == InvUiStyle.ASTRAL_MAP ? 0 : 2;
        if (InventoryPresentation.componentFrames())
            surface(g, new Rect(Math.round(cx - r - 7), Math.round(cy - r - 7), Math.round(r * 2 + 14), Math.round(r * 2 + 14)), family, c, .9f);
        if (w.style == InvUiStyle.ARMORY)
            for (int i = 0; i < 3; i++) {
                // Armory draws three pairs of short diagonal lines at cy - 32, cy and cy + 32,
                // mirrored from the hero's left and right edges.
                float y = cy - 32 + i * 32;
                conduit(g, hero.x() + 4, y, hero.x() + 15, y + 6, 0xffa9b7cc, .6f);
                conduit(g, hero.right() - 4, y, hero.right() - 15, y + 6, 0xffa9b7cc, .6f);
            }
        if (w.style == InvUiStyle.CATALOGUE)
            for (int i = 0; i < 7; i++)
                Draw.hline(g, hero.right() - 12, cy - 36 + i * 12, i % 3 == 0 ? 8 : 4, .6f, Palette.alpha(c, .7f));
    }

    /**
     * Draws a horizontal rail of width w from (x, y): a bright line, a tinted line inset 4 px and
     * 2 px lower, a fading glow band under it, and a diamond at each end. A width of zero or less
     * draws nothing.
     */
    private static void beam(GuiGraphics g, float x, float y, float w, int c) {
        if (w <= 0) return;
        Draw.hline(g, x, y, w, .9f, Palette.alpha(0xff63d8ff, .7f));
        Draw.hline(g, x + 4, y + 2, w - 8, .6f, Palette.alpha(c, .6f));
        Draw.hGradient(g, x + 4, y + 3, x + w - 4, y + 7, Palette.alpha(0xff168bff, .12f), 0);
        InventoryWorkspaceSkin.diamond(g, x, y, 1.8f, c);
        InventoryWorkspaceSkin.diamond(g, x + w, y, 1.8f, c);
    }

    private static void conduit(GuiGraphics g, float x1, float y1, float x2, float y2, int c, float a) {
        Draw.line(g, x1, y1, x2, y2, .7f, Palette.alpha(c, a));
    }

    /**
     * Default accent for the dock and treasury styles and the fallback portrait tint.
     */
    private static final int MINT = 0xff78e2d4;

    /**
     * Draws a shaped panel in rect r using one of the outline families. Rects under 8 px in either
     * side are skipped. The mask is 12 px larger than r in each axis, times the MaskTextures
     * scale, so the stroke and glow can spill 6 px past the edges; that is why the layers are
     * drawn at r.x() - 6, r.y() - 6.
     */
    private static void surface(GuiGraphics g, Rect r, int family, int color, float a) {
        if (r.w() < 8 || r.h() < 8) return;
        int s = MaskTextures.scale();
        int tw = (r.w() + 12) * s, th = (r.h() + 12) * s;
        MaskTextures.Sprite sprite = MaskTextures.get("inventory/family_surface/" + family + "/" + tw + "x" + th, tw, th, () -> {
            // cut is a fifth of the shorter side, capped at 22 px scaled; with s = 1 and a 100x40
            // rect, cut = min(22, 8) = 8.
            float x = 6 * s, y = 6 * s, w = r.w() * s, h = r.h() * s, cut = Math.min(22 * s, Math.min(w, h) / 5f);
            VectorMask.Path p = new VectorMask.Path();
            switch (family) {
                // Family 0 is an octagon with double-size cuts at top right and bottom left.
                // Family 2 has fixed 12 px top corners and a raised tab in the middle of the
                // bottom edge. Family 3 cuts all four corners by cut. Family 4 cuts 5 px at top
                // left and bottom right and 10 px at the other two. Any other family cuts only the
                // top-right (16 px) and bottom-left (10 px) corners.
                case 0 -> p.moveTo(x + cut, y).lineTo(x + w - cut * 2, y).lineTo(x + w, y + cut * 2)
                        .lineTo(x + w, y + h - cut).lineTo(x + w - cut, y + h).lineTo(x + cut * 2, y + h)
                        .lineTo(x, y + h - cut * 2).lineTo(x, y + cut).close();
                case 2 -> p.moveTo(x + 12 * s, y).lineTo(x + w - 12 * s, y).lineTo(x + w, y + 12 * s)
                        .lineTo(x + w, y + h - 7 * s).lineTo(x + w - 18 * s, y + h - 7 * s).lineTo(x + w - 24 * s, y + h)
                        .lineTo(x + 24 * s, y + h).lineTo(x + 18 * s, y + h - 7 * s).lineTo(x, y + h - 7 * s)
                        .lineTo(x, y + 12 * s).close();
                case 3 -> p.moveTo(x + cut, y).lineTo(x + w - cut, y).lineTo(x + w, y + cut)
                        .lineTo(x + w, y + h - cut).lineTo(x + w - cut, y + h).lineTo(x + cut, y + h)
                        .lineTo(x, y + h - cut).lineTo(x, y + cut).close();
                case 4 -> p.moveTo(x + 5 * s, y).lineTo(x + w - 10 * s, y).lineTo(x + w, y + 10 * s)
                        .lineTo(x + w, y + h - 5 * s).lineTo(x + w - 5 * s, y + h).lineTo(x + 10 * s, y + h)
                        .lineTo(x, y + h - 10 * s).lineTo(x, y + 5 * s).close();
                default -> p.moveTo(x, y).lineTo(x + w - 16 * s, y).lineTo(x + w, y + 16 * s)
                        .lineTo(x + w, y + h).lineTo(x + 10 * s, y + h).lineTo(x, y + h - 10 * s).close();
            }
            VectorMask fill = new VectorMask(tw, th), stroke = new VectorMask(tw, th), glow = new VectorMask(tw, th);
            fill.fill(p, 1); stroke.stroke(p, .75f * s, .85f); glow.glow(p, 1.7f * s, .24f);
            // Fill copy that fades out towards the bottom, used as the shading layer.
            float[] shade = fill.alpha().clone();
            // Each row of the shading layer is scaled by .52 * (1 - py / th): .52 at the top row,
            // falling to near 0 at the bottom.
            for (int py = 0; py < th; py++) for (int px = 0; px < tw; px++) shade[py * tw + px] *= .52f * (1 - (float) py / th);
            // Layer order is 0 fill, 1 shade, 2 stroke and 3 glow; the draws below index them by
            // these positions.
            return new float[][]{fill.alpha(), shade, stroke.alpha(), glow.alpha()};
        });
        // The dark fill and the shade layer use the caller's alpha. The glow is drawn before the
        // stroke so the outline stays on top, and the outline mixes the fixed teal with 40 % of
        // the caller's colour.
        MaskTextures.draw(g, sprite, 0, r.x() - 6, r.y() - 6, 0xff020a18, a);
        MaskTextures.draw(g, sprite, 1, r.x() - 6, r.y() - 6, 0xff102c48, a);
        MaskTextures.draw(g, sprite, 3, r.x() - 6, r.y() - 6, 0xff168bff, .65f);
        MaskTextures.draw(g, sprite, 2, r.x() - 6, r.y() - 6, Palette.mix(0xff1c6e8c, color, .4f), .8f);
    }
}
