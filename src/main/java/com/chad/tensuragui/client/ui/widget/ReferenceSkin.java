/*
 * Draws the Skill Chronicle reference screen from vector primitives: the framed panel and header
 * chrome, the search field, entry rows, the scrolled document flow, the scrollbar, key caps and
 * the small control kinds. Each text call goes through text(), which tries the scene renderer
 * first and falls back to a Minecraft font component, while width() repeats the same fallback so
 * measuring matches drawing. Rim and lens outlines are rasterized into masks sized by density(),
 * and the cache keys include those pixel sizes, so a new scale builds a new mask. Geometry is
 * closed with Draw.endGeom before textures or text are drawn over it.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.SceneType;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.VectorMask;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/** Vector ledger and local controls for the Skill Chronicle reference view. */
public final class ReferenceSkin {
    /**
     * Static helpers only; never instantiated.
     */
    private ReferenceSkin() {}
    /** Translates a key under the Skill Chronicle namespace. */
    public static String tr(String key, Object... args) { return Component.translatable("tensura_gui.skill_chronicle." + key, args).getString(); }

    /** Cap height used for each kind of document run. */
    public static float cap(ReferenceDocument.Kind kind) {
        // Any kind not listed, such as CALLOUT or CHECK, gets the largest cap, 7.4.
        return switch (kind) { case HEADING -> 6.8f; case STATUS -> 6.3f; case NOTE -> 6.7f; default -> 7.4f; };
    }

    /** Headings and status lines use the label face; everything else uses the body face. */
    public static SceneType.Face face(ReferenceDocument.Kind kind) {
        return kind == ReferenceDocument.Kind.HEADING || kind == ReferenceDocument.Kind.STATUS ? SceneType.Face.LABEL : SceneType.Face.BODY;
    }
    /** Measures text with the scene renderer, falling back to the Minecraft font. */
    public static float width(String text, ReferenceDocument.Kind kind) { return width(text, face(kind), cap(kind)); }
    public static float width(String text, SceneType.Face face, float capHeight) {
        // A negative advance means the scene renderer cannot measure this text, so the Minecraft
        // font is used instead.
        float scene = SceneType.advance(text, face, capHeight, tracking(face, capHeight));
        if (scene >= 0) return scene;
        // Measures the same styled component that text() draws in its fallback, so layout and
        // fallback drawing agree.
        return Minecraft.getInstance().font.width(styled(text, face, capHeight));
    }

    /** Letter spacing for label faces; large labels are tracked wider. */
    private static float tracking(SceneType.Face face, float capHeight) {
        // For example, the 14.6 title gets 1.2 and the 6.1 index hint gets 0.2, while body and
        // title faces get no tracking.
        return face == SceneType.Face.LABEL ? capHeight >= 12.0f ? 1.2f : .2f : 0;
    }

    /** Converts a vector cap-height request into the closest scalable Minecraft font size. */
    private static Component styled(String text, SceneType.Face face, float capHeight) {
        // TITLE maps to GARAMOND, BODY to BASKERVILLE, and any other face to DISPLAY.
        UiFonts.Family family = switch (face) { case TITLE -> UiFonts.Family.GARAMOND; case BODY -> UiFonts.Family.BASKERVILLE; default -> UiFonts.Family.DISPLAY; };
        // The requested size is cap/7*10, so cap 7 asks for size 10 and cap 14.6 for about 20.9;
        // the pixel choice ignores face and size and uses the default font.
        return Component.literal(text).withStyle(Style.EMPTY.withFont(UiFonts.choice() == UiFonts.Choice.PIXEL
                ? Style.DEFAULT_FONT : family.nearest(capHeight / 7f * 10f)));
    }

    /** Draws text with a dark offset shadow through the scene renderer; if that declines,
     * falls back to a Minecraft font component scaled down to fit the width. */
    public static void text(GuiGraphics g, String s, float x, float y, float maxWidth, float cap, SceneType.Face face, int color) {
        // The unsigned shift reads the alpha byte; text that is blank, has no room, or has alpha
        // below 4 is skipped as invisible.
        if (s.isBlank() || maxWidth <= 0 || (color >>> 24) < 4) return;
        int alpha = color >>> 24;
        // The shadow goes first, offset 0.3 down and right, and its alpha follows the text alpha
        // so fading text fades its shadow too.
        SceneType.draw(g, s, face, x + .3f, y + .3f, maxWidth, cap, tracking(face, cap), Palette.alpha(0xFF020A18, alpha / 255f), false);
        // A true result means the scene renderer drew the text, so the font fallback below is
        // skipped.
        if (SceneType.draw(g, s, face, x, y, maxWidth, cap, tracking(face, cap), color, false)) return;
        Component component = styled(s, face, cap);
        Font font = Minecraft.getInstance().font;
        // Only shrinks, never enlarges: a 200-wide component in 150 units scales to 0.75; the
        // max(1, …) avoids dividing by zero for zero-width text.
        float scale = Math.min(1f, maxWidth / Math.max(1, font.width(component)));
        // The component is drawn at -band[0], shifting it up by the first value of the font's cap
        // band.
        float[] band = TextStyles.capBand(font, component.getStyle().getFont());
        g.pose().pushPose();
        try {
            // The origin is snapped before scaling, so the scaled text starts on a snapped
            // position.
            g.pose().translate(Ui.snap(x), Ui.snap(y), 0);
            g.pose().scale(scale, scale, 1f);
            TextStyles.readable(g, component, 0, -band[0], color);
        } finally {
            // Inside finally, the flush and popPose still run if drawing throws, keeping pushPose
            // and popPose paired.
            g.flush();
            g.pose().popPose();
        }
    }

    /**
     * Strokes a 0.6-wide line and ends the geometry at once, so each line is finished before
     * whatever is drawn next.
     */
    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1, int color) {
        Draw.smoothLineGeom(g, x0, y0, x1, y1, .6f, color);
        Draw.endGeom(g);
    }

    /** Vector units converted to estimated physical pixels by the pose transform + GUI scale. */
    private static float density(GuiGraphics g) {
        // The length of the pose's first column (m00, m01) gives its scale even when rotated;
        // multiplied by GUI scale, an identity pose at GUI scale 2 gives 2. The 0.1 floor keeps
        // mask sizes positive.
        return Math.max(0.1f, (float) Ui.guiScale() * (float) Math.hypot(g.pose().last().pose().m00(), g.pose().last().pose().m01()));
    }

    public static void panel(GuiGraphics g, Rect r, float opacity) {
        // Chamfered fill with 10-unit corners, then a vertical gradient inset 10 units on each
        // side so it stays off the cut corners.
        AstralSkin.face(g, r.x(), r.y(), r.w(), r.h(), 10, Palette.alpha(0xFF0B141D, .98f * opacity));
        Draw.endGeom(g);
        Draw.vGradient(g, r.x() + 10, r.y() + 1, r.right() - 10, r.bottom() - 1, Palette.alpha(0xFF102C48, .28f * opacity), Palette.alpha(0xFF020A18, .68f * opacity));
        // The mask covers the panel plus one unit on each side, in physical pixels: a 300×200
        // panel at density 2 gives a 604×404 mask, with 2 as the minimum.
        float scale = density(g); int width = Math.max(2, Math.round((r.w() + 2) * scale)), height = Math.max(2, Math.round((r.h() + 2) * scale));
        // The cache key carries the pixel size, so each panel size and scale gets its own
        // rasterized rim, tinted slate at 70% of the opacity.
        MaskTextures.draw(g, MaskTextures.get("reference/rim/" + width + "x" + height, width, height, () -> frameMask(width, height, r.w(), r.h())),
                0, r.x() - 1, r.y() - 1, r.w() + 2, r.h() + 2, 0xFF536579, .7f * opacity);
    }

    /** Chamfered outline of the panel in mask pixels, with a 1 px margin around the panel. */
    public static float[][] frameMask(int w, int h, int panelW, int panelH) {
        // Mask pixels per panel unit, counting the 2-unit margin; path coordinates run from 1 to
        // panel+1, so the stroke lies on the real panel edge.
        float sx = (float) w / (panelW + 2), sy = (float) h / (panelH + 2);
        VectorMask mask = new VectorMask(w, h);
        // Eight points cut each corner by 10 units, matching the 10-unit chamfer of the face fill;
        // the stroke is 0.6 units, scaled by the smaller axis.
        mask.stroke(new VectorMask.Path().moveTo(11 * sx, sy).lineTo((panelW - 9) * sx, sy)
                .lineTo((panelW + 1) * sx, 11 * sy).lineTo((panelW + 1) * sx, (panelH - 9) * sy)
                .lineTo((panelW - 9) * sx, (panelH + 1) * sy).lineTo(11 * sx, (panelH + 1) * sy).lineTo(sx, (panelH - 9) * sy)
                .lineTo(sx, 11 * sy).close(), .6f * Math.min(sx, sy), 1f);
        // The single alpha channel is returned as a one-element array of layers.
        return new float[][] {mask.alpha()};
    }

    /**
     * Darkens the whole screen behind the panel with a translucent navy fill.
     */
    public static void veil(GuiGraphics g, int w, int h) { Draw.fill(g, 0, 0, w, h, 0xDF020A18); }

    /**
     * opening is the open-animation progress; the header is the top 80 units, and the body is the
     * region left of bodyRight and above bodyBottom.
     */
    public static void chrome(GuiGraphics g, Rect bounds, int bodyRight, int bodyBottom, float opening) {
        panel(g, bounds, 1);
        line(g, bounds.x(), bounds.y() + 80, bounds.right(), bounds.y() + 80, 0x55536579);
        Draw.fill(g, bounds.x() + 1, bounds.y() + 81, bodyRight, bodyBottom, 0x26020A18);
        line(g, bodyRight, bounds.y() + 80, bodyRight, bodyBottom, 0x66536579);
        line(g, bounds.x() + 24, bodyBottom, bounds.right() - 24, bodyBottom, 0x80536579);
        // The top accent line grows over the first 0.45 of opening, so opening 0.225 draws
        // Motion.out(0.5) of it; reduced motion draws it in full.
        float draw = Motion.reduced() ? 1 : Motion.out(opening / .45f);
        line(g, bounds.x() + 18, bounds.y(), bounds.x() + 18 + (bounds.w() - 36) * draw, bounds.y(), 0x7063D8FF);
        // A Gaussian pulse that peaks at 1 when opening is 0.96 and falls to exp(-4), about 0.018,
        // at 1.05; values under 0.002 are not drawn.
        float flash = Motion.reduced() ? 0 : (float) Math.exp(-Math.pow((opening - .96) / .045, 2));
        if (flash > .002f) line(g, bounds.centerX() - 65, bounds.y(), bounds.centerX() + 65, bounds.y(), Palette.alpha(0xFFD8F6FF, flash));
        // The lens ring and book glyph share one centre, so the glyph sits inside the ring.
        lens(g, bounds.x() + 44, bounds.y() + 39, 19); RunicIcons.book(g, bounds.x() + 44, bounds.y() + 39, 19, false, .8f);
        text(g, tr("title").toUpperCase(Locale.ROOT), bounds.x() + 80, bounds.y() + 21, 650, 14.6f, SceneType.Face.LABEL, 0xFFD8F6FF);
        text(g, tr("subtitle"), bounds.x() + 80, bounds.y() + 49, 650, 6.8f, SceneType.Face.BODY, 0xFFA9B7CC);
        // The key cap and its hint are placed from the right edge, so they move with the panel
        // width.
        key(g, "K", bounds.right() - 250, bounds.y() + 32);
        text(g, tr("index_hint"), bounds.right() - 222, bounds.y() + 37, 160, 6.1f, SceneType.Face.LABEL, 0xFFA9B7CC);
    }

    /**
     * The underline turns cyan while focused and stays a dim slate otherwise.
     */
    public static void search(GuiGraphics g, Rect bounds, boolean focused) {
        Draw.fill(g, bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), 0xBD020A18);
        line(g, bounds.x(), bounds.bottom(), bounds.right(), bounds.bottom(), focused ? 0xFF63D8FF : 0xB0536579);
    }

    public static void searchGlyph(GuiGraphics g, Rect bounds, boolean clear, boolean active) {
        // The glyph is centred 12 units left of the right edge; clear draws an X, otherwise a
        // magnifier ring with a handle.
        float x = bounds.right() - 12, y = bounds.centerY(); int color = active ? 0xFF63D8FF : 0xFFA9B7CC;
        if (clear) { line(g, x - 3, y - 3, x + 3, y + 3, color); line(g, x + 3, y - 3, x - 3, y + 3, color); }
        else { Draw.ring(g, x - 1, y - 1, 2.8f, 3.5f, color); line(g, x + 1.5f, y + 1.5f, x + 4, y + 4, color); }
    }

    /** Ringed lens with tick marks, rasterized into a cached mask at the current pixel density. */
    public static void lens(GuiGraphics g, float cx, float cy, int radius) {
        // Mask side in physical pixels with a floor of 12: radius 19 at density 2 gives (19+4)*2*2
        // = 92.
        int side = Math.max(12, Math.round((radius + 4) * 2 * density(g)));
        MaskTextures.draw(g, MaskTextures.get("reference/lens/" + radius + "/" + side, side, side, () -> lensMask(side, radius)), 0, cx - radius - 4, cy - radius - 4, (radius + 4) * 2, (radius + 4) * 2, 0xFF63D8FF, .65f);
    }

    /** Two concentric rings plus 24 ticks, every sixth one longer. */
    public static float[][] lensMask(int side, int radiusValue) {
        VectorMask mask = new VectorMask(side, side);
        // Mask pixels per vector unit; the 4-unit margin around the radius leaves room for ticks
        // that reach radius+3.
        float unit = (float) side / ((radiusValue + 4) * 2);
        float center = side / 2f;
        // An outer ring at the radius and an inner one 5 units in.
        for (float radius : new float[] {radiusValue, radiusValue - 5}) {
            VectorMask.Path path = new VectorMask.Path();
            // 81 points at steps of π/40; the last point repeats the first, which closes the
            // circle.
            for (int i = 0; i <= 80; i++) {
                double a = i * Math.PI / 40;
                float x = center + (float) Math.cos(a) * radius * unit;
                float y = center + (float) Math.sin(a) * radius * unit;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            mask.stroke(path, .5f * unit, .7f);
        }
        // 24 ticks 15° apart; i of 0, 6, 12 and 18 (the four axis directions) are 4 units long and
        // the rest 1.5.
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI / 12;
            float outer = radiusValue + 3;
            float inner = outer - (i % 6 == 0 ? 4 : 1.5f);
            mask.stroke(new VectorMask.Path()
                    .moveTo(center + (float) Math.cos(a) * inner * unit, center + (float) Math.sin(a) * inner * unit)
                    .lineTo(center + (float) Math.cos(a) * outer * unit, center + (float) Math.sin(a) * outer * unit), .5f * unit, .65f);
        }
        return new float[][] {mask.alpha()};
    }

    /** Draws a 32×32 icon texture into the bounds; a null icon draws nothing. */
    public static void icon(GuiGraphics g, ResourceLocation icon, Rect bounds) {
        if (icon != null) Draw.texture(g, icon, bounds.x(), bounds.y(), bounds.w(), bounds.h(), 32, 32);
    }

    /**
     * The lens of radius 28 frames a 34-unit icon at its centre, and the name, status and metadata
     * lines stack at offsets 4, 34 and 49 to its right.
     */
    public static void identity(GuiGraphics g, Rect bounds, String real, String status, String metadata, ResourceLocation icon) {
        lens(g, bounds.x() + 28, bounds.y() + 28, 28); icon(g, icon, new Rect(bounds.x() + 11, bounds.y() + 11, 34, 34));
        text(g, real, bounds.x() + 75, bounds.y() + 4, bounds.w() - 80, 22, SceneType.Face.TITLE, 0xFFF4F1E8);
        text(g, status, bounds.x() + 75, bounds.y() + 34, bounds.w() - 80, 6, SceneType.Face.LABEL, 0xFFA9B7CC);
        text(g, metadata, bounds.x() + 75, bounds.y() + 49, bounds.w() - 80, 6, SceneType.Face.BODY, 0xFFA9B7CC);
    }

    public static void row(GuiGraphics g, Rect bounds, String name, String status, ResourceLocation icon, boolean active, boolean hot) {
        // Active rows get a stronger gradient than hot ones; rows that are neither get no
        // background.
        if (active || hot) Draw.hGradient(g, bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), active ? 0xD9143654 : 0x80102C48, 0x20102C48);
        if (active) Draw.fill(g, bounds.x(), bounds.y(), bounds.x() + 1.4f, bounds.bottom(), 0xFF63D8FF);
        // A 27-unit framed tile holds the icon inset by 3.
        Rect artwork = new Rect(bounds.x() + 8, bounds.y() + 8, 27, 27);
        AstralSkin.face(g, artwork.x(), artwork.y(), artwork.w(), artwork.h(), 1, 0xFF020A18);
        AstralSkin.rim(g, artwork.x(), artwork.y(), artwork.w(), artwork.h(), 1, .6f, active ? 0xFF63D8FF : 0xA0536579);
        // The tile geometry is ended before the icon so the icon is drawn over the frame.
        Draw.endGeom(g);
        icon(g, icon, artwork.inset(3));
        text(g, name, bounds.x() + 45, bounds.y() + 6, bounds.w() - 51, 11.5f, SceneType.Face.TITLE, 0xFFF4F1E8);
        text(g, status, bounds.x() + 45, bounds.y() + 29, bounds.w() - 51, 5, SceneType.Face.LABEL, 0xFFA9B7CC);
        line(g, bounds.x(), bounds.bottom(), bounds.right(), bounds.bottom(), 0x40536579);
    }

    public static void document(GuiGraphics g, ReferenceDocument.Flow flow, Rect bounds, int scroll) {
        for (ReferenceDocument.Run run : flow.runs()) {
            // Runs are placed in content coordinates shifted by scroll; the 20-unit allowance
            // keeps runs that start just above the top visible, and runs below the bottom are
            // skipped.
            float y = bounds.y() + run.y() - scroll;
            if (y + 20 < bounds.y() || y > bounds.bottom()) continue;
            // Callouts get a fading band from 7 above to 12 below the run, with a bar on the left
            // edge.
            if (run.kind() == ReferenceDocument.Kind.CALLOUT) { Draw.hGradient(g, bounds.x(), y - 7, bounds.right() - 5, y + 12, 0x70102C48, 0x00102C48); line(g, bounds.x(), y - 7, bounds.x(), y + 12, 0xB38FF3FF); }
            // State -2 means no mark; 1 draws a check, 0 a diamond, and any other value a question
            // mark, placed 12 units left of the run.
            if (run.kind() == ReferenceDocument.Kind.CHECK && run.state() != -2) {
                float mark = bounds.x() + run.x() - 12;
                text(g, run.state() == 1 ? "✓" : run.state() == 0 ? "◇" : "?", mark, y, 12, 7, SceneType.Face.BODY, run.state() == 1 ? 0xFF78E2D4 : 0xFFA9B7CC);
            }
            // The text may use the width right of the run's indent, less 4 units.
            text(g, run.text(), bounds.x() + run.x(), y, bounds.w() - run.x() - 4, cap(run.kind()), face(run.kind()), run.color());
        }
    }

    public static void scrollbar(GuiGraphics g, Rect bounds, int scroll, int content) {
        // Nothing is drawn when the content fits.
        if (content <= bounds.h()) return;
        // Thumb height is proportional with a floor of 12: height 200 with content 800 gives 50,
        // and scroll 300 places it (150*300)/600 = 75 down; max(1, …) guards the divisor.
        float thumb = Math.max(12, bounds.h() * bounds.h() / (float) content), y = bounds.y() + (bounds.h() - thumb) * scroll / Math.max(1, content - bounds.h());
        // A 1-unit track sits 4 units right of the bounds, with the thumb drawn over it.
        Draw.fill(g, bounds.right() + 4, bounds.y(), bounds.right() + 5, bounds.bottom(), 0x30536579); Draw.fill(g, bounds.right() + 4, y, bounds.right() + 5, y + thumb, 0xB363D8FF);
    }

    public static void key(GuiGraphics g, String label, int x, int y) {
        // The cap is the label width plus 8, at least 20 wide, and 19 tall.
        Rect rect = new Rect(x, y, Math.max(20, (int) width(label, SceneType.Face.LABEL, 6 ) + 8), 19);
        AstralSkin.face(g, rect.x(), rect.y(), rect.w(), rect.h(), 2, 0xFF020A18); AstralSkin.rim(g, rect.x(), rect.y(), rect.w(), rect.h(), 2, .6f, 0xA0536579); Draw.endGeom(g);
        text(g, label, x + 5, y + 6, rect.w() - 8, 6, SceneType.Face.LABEL, 0xFFF4F1E8);
    }

    public static void control(GuiGraphics g, Rect b, String label, String caption, ReferenceControl.Kind kind, boolean active, boolean hot, boolean enabled) {
        // Disabled controls are grey whatever their state; enabled ones are cyan when active,
        // otherwise ivory.
        int textColor = enabled ? active ? 0xFF8FF3FF : 0xFFF4F1E8 : 0xFF788398;
        // Close draws only an X inset by 7, turning cyan while hot.
        if (kind == ReferenceControl.Kind.CLOSE) { line(g, b.x() + 7, b.y() + 7, b.right() - 7, b.bottom() - 7, hot ? 0xFF63D8FF : 0xFFA9B7CC); line(g, b.right() - 7, b.y() + 7, b.x() + 7, b.bottom() - 7, hot ? 0xFF63D8FF : 0xFFA9B7CC); return; }
        // Tabs have no frame: an uppercase label, with a cyan underline and dot when active or a
        // faint underline when only hot.
        if (kind == ReferenceControl.Kind.TAB) {
            text(g, label.toUpperCase(Locale.ROOT), b.x() + 3, b.y() + 4, b.w() - 6, 7, SceneType.Face.LABEL, active ? 0xFF8FF3FF : hot ? 0xFFF4F1E8 : 0xFFA9B7CC);
            if (active) { line(g, b.x(), b.bottom(), b.right(), b.bottom(), 0xFF63D8FF); Draw.disc(g, b.centerX(), b.bottom(), 1.5f, 0xFFD8F6FF); }
            else if (hot) line(g, b.x(), b.bottom(), b.right(), b.bottom(), 0x80536579);
            return;
        }
        // Links are bare text that brightens while hot.
        if (kind == ReferenceControl.Kind.LINK) { text(g, label, b.x(), b.y()+8, b.w(), 6.2f, SceneType.Face.BODY, hot?0xFF8FF3FF:0xFFA9B7CC); return; }
        // The remaining kinds get a filled, rimmed face; filters use a corner of 4 and the rest 3,
        // and hot or active brightens both.
        AstralSkin.face(g, b.x(), b.y(), b.w(), b.h(), kind == ReferenceControl.Kind.FILTER ? 4 : 3, hot || active ? 0xFF102C48 : 0xFF0D2135); AstralSkin.rim(g, b.x(), b.y(), b.w(), b.h(), kind == ReferenceControl.Kind.FILTER ? 4 : 3, .6f, hot || active ? 0xFF63D8FF : 0xA0536579); Draw.endGeom(g);
        // Filters stack a small uppercase caption over the label; other kinds centre the label
        // using its measured width, capped at the face width less 16, with MODE in the body face
        // at 6.5 and the rest in the label face at 6.8.
        if (kind == ReferenceControl.Kind.FILTER) { text(g, caption.toUpperCase(Locale.ROOT), b.x() + 6, b.y() + 7, b.w() - 12, 5.1f, SceneType.Face.LABEL, 0xFFA9B7CC); text(g, label, b.x() + 6, b.y() + 23, b.w() - 12, 6.5f, SceneType.Face.BODY, textColor); }
        else { float y = kind == ReferenceControl.Kind.MODE ? 6.5f : 6.8f; float wide = Math.min(b.w() - 16, width(label, kind == ReferenceControl.Kind.MODE ? SceneType.Face.BODY : SceneType.Face.LABEL, y)); text(g, label, b.centerX() - wide * .5f, b.centerY() - y * .5f, b.w() - 12,  y, kind == ReferenceControl.Kind.MODE ? SceneType.Face.BODY : SceneType.Face.LABEL, textColor); }
    }
}
