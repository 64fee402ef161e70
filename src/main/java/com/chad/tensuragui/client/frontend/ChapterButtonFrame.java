package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The frame of a chapter-menu button, drawn from cached vector masks built by {@link ChapterFrameArt} (never a nine-slice).
 * Masks are rasterised at the GUI scale and keyed by their pixel size; state only changes the tints and alphas they are
 * drawn with, so hover and focus never rebuild a mask.
 */
final class ChapterButtonFrame {
    /** Transparent margin, in GUI pixels, around the frame masks so the rim and glow can paint outside the button bounds. */
    private static final int PAD = 2;

    /** Idle rim colour of non-accent frames and tiles. */
    private static final int QUIET = Palette.mix(0xFF536579, 0xFF63D8FF, 0.5f);

    private ChapterButtonFrame() { }

    /** Paints a chapter button frame. */
    static void paint(GuiGraphics graphics, Rect bounds, boolean active, float lift, boolean raised, boolean accent, float alpha) {
        frame(graphics, bounds, true, active, lift, raised, accent, alpha);
    }

    private static void frame(GuiGraphics graphics, Rect bounds, boolean leading, boolean active, float lift, boolean raised, boolean accent, float alpha) {
        // Masks are built in device pixels, so every size is multiplied by the GUI scale before
        // keying the cache.
        int raster = MaskTextures.scale();
        int w = bounds.w() * raster;
        int h = bounds.h() * raster;
        int pad = PAD * raster;
        // slider frames carry no bottom crest, so their masks get their own key
        MaskTextures.Sprite frame = MaskTextures.get("chapter_frame/" + w + "x" + h + (leading ? "" : "/slider"), w + pad * 2, h + pad * 2, () -> {
            ChapterFrameArt.Layers layers = ChapterFrameArt.build(w, h, pad, leading);
            return new float[][]{layers.fill(), layers.lines(), layers.glow()};
        });

        // Raised frames keep the darkest fill; otherwise lift blends from 30% toward 85% of the
        // lighter blue.
        int fill = raised ? 0xFF020A18 : Palette.mix(0xFF020A18, 0xFF102C48, 0.3f + 0.55f * lift);
        int border = !active ? 0xFF788398
            : Palette.mix(accent ? 0xFF63D8FF : QUIET, 0xFFD8F6FF, raised ? 0.25f : lift * (accent ? 0.8f : 0.7f));
        // Non-accent frames gain extra cyan on hover so they still brighten toward the accent
        // colour.
        if (active && !accent) border = Palette.mix(border, 0xFF63D8FF, lift * 0.6f);
        // Accent frames keep a faint 0.22 glow at rest; inactive frames never glow.
        float glow = !active ? 0f : (accent ? 0.22f : 0f) + (raised ? 0.3f : 0.6f * lift);
        float left = bounds.x() - PAD;
        float top = bounds.y() - PAD;
        // layers: 0 = fill, 1 = lines, 2 = glow
        MaskTextures.draw(graphics, frame, 0, left, top, fill, alpha * (active ? 0.88f + 0.08f * lift : 0.6f));
        MaskTextures.draw(graphics, frame, 2, left, top, 0xFF168BFF, alpha * glow);
        MaskTextures.draw(graphics, frame, 1, left, top, border, alpha * (active ? 1f : 0.65f));
    }

    /**
     * The slider row: the same vector frame shell with a filled value track along the rail and a diamond handle at the value.
     */
    static void slider(GuiGraphics graphics, Rect bounds, double value, boolean active, float lift, float alpha) {
        frame(graphics, bounds, false, active, lift, false, false, alpha);
        int raster = MaskTextures.scale();
        float px = 1f / raster;
        ChapterFrameArt.Rail layout = ChapterFrameArt.rail(bounds.h() * raster);
        // The handle crest is 1.6 times the rail crest but never under 3.5 GUI pixels, keeping it
        // visible on short rows.
        int crest = Math.max(Math.round(layout.crest() * 1.6f), Math.round(3.5f * raster));
        // The handle's travel stops one crest short of each rail end so the diamond never overruns
        // the frame.
        float min = bounds.x() + layout.inset() * px + crest * px;
        float max = bounds.right() - layout.inset() * px - crest * px;
        // Values outside 0..1 pin the handle to the ends, and the position is snapped to the pixel
        // grid.
        float x = Ui.snap(min + (max - min) * (float) Math.clamp(value, 0, 1));
        float top = bounds.y() + (layout.y() - layout.thickness() / 2f) * px;
        float bottom = top + layout.thickness() * px;
        float border = bounds.x() + layout.inset() * px;
        int gilt = active ? Palette.mix(0xFF63D8FF, 0xFFD8F6FF, 0.25f + 0.5f * lift) : 0xFF788398;
        // the fill carries its own faint halo
        int halo = 0x168BFF;
        Draw.fill(graphics, border, top - px, x, bottom + px, Palette.withAlpha(halo, alpha * (active ? 0.45f : 0f)));
        Draw.fill(graphics, border, top, x, bottom, Palette.withAlpha(gilt & 0xFFFFFF, alpha));

        // value handle: glow, body and core layers of one diamond sprite
        int size = (crest + Math.max(3, crest)) * 2;
        MaskTextures.Sprite handle = MaskTextures.get("chapter_handle/" + size + "/" + crest, size, size,
            () -> ChapterFrameArt.handle(size, crest));
        float diamond = size * px;
        float centerX = x - diamond / 2;
        float centerY = bounds.y() + layout.y() * px - diamond / 2;
        MaskTextures.draw(graphics, handle, 0, centerX, centerY, 0xFF168BFF, alpha * (active ? 0.55f + 0.35f * lift : 0f));
        MaskTextures.draw(graphics, handle, 1, centerX, centerY, active ? 0xFF63D8FF : 0xFF788398, alpha);
        MaskTextures.draw(graphics, handle, 2, centerX, centerY, active ? 0xFFD8F6FF : 0xFFA9B7CC, alpha);
    }

    /** A dark card with clipped corners and a rim, over a soft offset shadow. */
    static void card(GuiGraphics graphics, int x, int y, int w, int h, float alpha) {
        int raster = MaskTextures.scale();
        // Corners are clipped by 5 GUI pixels.
        int mark = 5 * raster;
        MaskTextures.Sprite chrome = MaskTextures.get("chapter_card/" + w * raster + "x" + h * raster, w * raster, h * raster,
            () -> ChapterFrameArt.card(w * raster, h * raster, mark));
        // shadow, body, rim
        MaskTextures.draw(graphics, chrome, 0, x + 2, y + 3, 0x02040A, alpha * 0.45f);
        MaskTextures.draw(graphics, chrome, 0, x, y, 0xFF0B141D, alpha * 0.9f);
        MaskTextures.draw(graphics, chrome, 1, x, y, 0xFF536579, alpha * 0.75f);
    }

    /** A tile-button face: a clipped-corner card whose fill and rim follow the button state colours. */
    static void tile(GuiGraphics graphics, Rect bounds, boolean active, float lift, boolean raised, float alpha) {
        int raster = MaskTextures.scale();
        int tileW = bounds.w() * raster;
        int tileH = bounds.h() * raster;
        // The corner clip is 3 GUI pixels but never over a quarter of the shorter side, so small
        // tiles keep straight edges.
        float mark = Math.min(3f * raster, Math.min(tileW, tileH) / 4f);
        String key = "chapter_tile/" + tileW + "x" + tileH;
        MaskTextures.Sprite chrome = MaskTextures.get(key, tileW, tileH,
            () -> ChapterFrameArt.card(tileW, tileH, mark));
        int fill = raised ? 0xFF020A18 : Palette.mix(0xFF020A18, 0xFF102C48, 0.3f + 0.55f * lift);
        int border = !active ? 0xFF788398 : Palette.mix(QUIET, 0xFF63D8FF, raised ? 0.4f : lift);
        MaskTextures.draw(graphics, chrome, 0, bounds.x(), bounds.y(), fill, alpha * (active ? 0.9f : 0.6f));
        MaskTextures.draw(graphics, chrome, 1, bounds.x(), bounds.y(), border, alpha * (active ? 1f : 0.65f));
    }

    /** A crisp DIAMOND marker - a raster diamond, never rotated text. */
    static void diamond(GuiGraphics graphics, float x, float y, float half, int color, float alpha) {
        int raster = MaskTextures.scale();
        float h = half * raster;
        // The box is an even size two pixels wider than the diamond, so it sits centred on the
        // snapped point.
        int box = (int) Math.ceil(h) * 2 + 2;
        // The size only separates cache entries whose half differs within the same box.
        int size = Math.round(h * 4f);
        MaskTextures.Sprite mark = MaskTextures.get("chapter_diamond/" + box + "/" + size, box, box,
            () -> new float[][]{ChapterFrameArt.handle(box, h)[1]});
        MaskTextures.draw(graphics, mark, 0, Ui.snap(x) - box / 2f / raster, Ui.snap(y) - box / 2f / raster, color, alpha);
    }
}
