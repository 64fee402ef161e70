/*
 * Renders UI lettering from bundled TrueType faces with Java2D and draws the result as alpha-mask
 * sprites through MaskTextures. Each public entry point either paints, measures, or tells its
 * caller to fall back to the game font. A call loads the face lazily into FONTS, then builds or
 * reuses a Run from the RUNS cache: a TextLayout sized to a cap height in device pixels, plus its
 * padded raster box. The Run is rasterized once per cache key into a mask. Any load or layout
 * exception sets the shared failed flag, which makes every later call fall back until reload
 * clears the caches and bumps generation.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * Java2D-rendered lettering for the UI. Layout, kerning, ligatures and
 * tracking are handled by Java2D; the rasterized alpha masks are drawn through
 * {@link MaskTextures}.
 */
public final class SceneType {
    /**
     * Selects one of five bundled TrueType files in font(); the constant's name is part of every
     * run and mask key.
     */
    public enum Face {DISPLAY, TITLE, BODY, LABEL, UI}

    /**
     * Identity transform with antialiasing and fractional metrics on; every measurement and layout
     * here uses it, so cached advances match what the masks rasterize.
     */
    private static final FontRenderContext METRICS =
            new FontRenderContext(null, true, true);
    /**
     * Loaded base fonts per face, filled lazily by font() and emptied by reload(); sized fonts are
     * derived from these on each layout.
     */
    private static final Map<Face, Font> FONTS = new EnumMap<>(Face.class);
    /** Prepared Java2D layouts keyed by text/face/size/scale; least recently used beyond 256 are evicted. */
    private static final Map<String, Run> RUNS =
            new LinkedHashMap<>(128, 0.75F, true) {
        // The true access-order argument makes iteration order least recently used first, so
        // returning true once a put pushes the size past 256 drops the entry untouched for
        // longest.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Run> eldest) {
            return size() > 256;
        }
    };
    /**
     * Wrapped line lists for paragraph(), keyed by width, cap height and text, evicted least
     * recently used first once more than 128 are held.
     */
    private static final Map<String, List<String>> PARAGRAPHS =
            new LinkedHashMap<>(64, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
            return size() > 128;
        }
    };
    /**
     * Leads every run and mask key; reload() increments it so keys built after a reload differ
     * from those built before, and old masks are not looked up again.
     */
    private static int generation;
    /**
     * Set by any caught failure in a public method; while it is true each of them returns its
     * fallback result without touching fonts, until reload() clears it.
     */
    private static boolean failed;

    private SceneType() {
    }

    /**
     * Empties all three caches before bumping generation, so the next call on any face reloads its
     * font file and rebuilds its layouts.
     */
    public static void reload() {
        FONTS.clear();
        RUNS.clear();
        PARAGRAPHS.clear();
        ++generation;
        failed = false;
    }

    /**
     * Returns the cached base font for a face or reads its file from the mod's font resources; an
     * I/O or font-format exception propagates to the public caller, which sets failed.
     */
    private static Font font(Face face) throws Exception {
        Font cached = FONTS.get(face);
        if (cached != null)
            return cached;
        String file = switch (face) {
            case DISPLAY -> "cinzel_bold.ttf";
            case TITLE -> "cormorant_garamond_semibold.ttf";
            case BODY -> "libre_baskerville.ttf";
            case LABEL -> "cinzel_medium.ttf";
            case UI -> "roboto_condensed.ttf";
        };
        // The stream is closed once createFont has read it, and only a successful load reaches the
        // cache, so a failed face is retried after reload().
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .open(TensuraInterface.id("font/" + file))) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, in);
            FONTS.put(face, font);
            return font;
        }
    }

    /**
     * A prepared layout in device pixels: width and height are the padded mask size, left and top
     * the mask corner's offset from the baseline origin (both at most -2), advance the tracked pen
     * advance, and cap the cap height left after any shrink to fit.
     */
    private record Run(TextLayout layout, int width, int height, float advance,
                       int left, int top, float cap) {
    }

    /**
     * Kerning and ligatures are switched on here; TextAttribute.TRACKING is a fraction of the em,
     * so pixel tracking is divided by size, e.g. 2 px at size 20 becomes 0.1.
     */
    private static TextLayout layout(String text, Font font, float size, float tracking) {
        Font sized = font.deriveFont(Map.of(
                TextAttribute.SIZE, size,
                TextAttribute.KERNING, TextAttribute.KERNING_ON,
                TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON,
                TextAttribute.TRACKING, tracking / size));
        return new TextLayout(text, sized, METRICS);
    }

    /**
     * Sizes text so a capital H is targetCap pixels tall: the H height at 100 points gives the
     * cap-to-size ratio, e.g. 70 units gives 0.7, so a 14 px cap needs size 20. If the inked
     * extent exceeds maxWidth, size, cap and tracking are all scaled by maxWidth / inked and the
     * layout is rebuilt; e.g. 250 against 200 scales size 20 to 16 and cap 14 to 11.2.
     */
    private static Run prepare(String text, Font font, float targetCap,
                               float tracking, int maxWidth) {
        float base = (float) font.deriveFont(100F).createGlyphVector(METRICS, "H")
                .getVisualBounds().getHeight() / 100F;
        // The 0.1 floor keeps a face whose H measures zero from dividing by zero.
        float size = targetCap / Math.max(0.1F, base);
        TextLayout layout = layout(text, font, size, tracking);
        Rectangle2D bounds = layout.getBounds();
        // Ink runs from the origin or the leftmost ink, whichever is further left, to the further
        // of the advance and the rightmost ink.
        float inked = Math.max(layout.getAdvance(), (float) bounds.getMaxX())
                - Math.min(0F, (float) bounds.getMinX());
        if (inked > maxWidth) {
            size *= maxWidth / inked;
            targetCap *= maxWidth / inked;
            tracking *= maxWidth / inked;
            layout = layout(text, font, size, tracking);
            bounds = layout.getBounds();
        }
        // The box always contains the origin and the full cap height above the baseline, plus 2 px
        // of padding each side; e.g. minX -1.3, maxX 49 and advance 50.2 give left -4 and width 51
        // + 4 + 2 = 57.
        int left = (int) Math.floor(Math.min(0, bounds.getMinX())) - 2;
        int top = (int) Math.floor(Math.min(-targetCap, bounds.getMinY())) - 2;
        int width = Math.max(1, (int) Math.ceil(Math.max(layout.getAdvance(),
                bounds.getMaxX())) - left + 2);
        int height = Math.max(1, (int) Math.ceil(Math.max(0, bounds.getMaxY())) - top + 2);
        return new Run(layout, width, height, layout.getAdvance(), left, top, targetCap);
    }

    /**
     * Paints the layout in white with text antialiasing, shifted by -left and -top so the box
     * corner is the image origin, and returns one row-major plane of alpha from 0 to 1.
     */
    private static float[][] raster(Run run) {
        BufferedImage image = new BufferedImage(run.width, run.height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            graphics.setColor(Color.WHITE);
            run.layout.draw(graphics, -run.left, -run.top);
        } finally {
            graphics.dispose();
        }

        int[] argb = image.getRGB(0, 0, run.width, run.height, null, 0, run.width);
        float[] alpha = new float[argb.length];
        for (int i = 0; i < alpha.length; i++)
            alpha[i] = (argb[i] >>> 24) / 255F;
        return new float[][]{alpha};
    }

    /**
     * Rasterizes two coverage planes, each averaged from four-by-four
     * supersampling: plane 0 holds the glyphs stroked with the outline width
     * and filled, plane 1 the filled glyphs alone.
     */
    private static float[][] outlinedRaster(Run run, float displayStroke) {
        // Each mask pixel averages the alpha of a 4 by 4 block of subsamples.
        final int supersample = 4;
        float[][] planes = new float[2][run.width * run.height];
        // getOutline(null) gives glyph shapes in layout coordinates, so the same shift used in
        // raster() places them in the box.
        Shape outline = run.layout.getOutline(null);
        for (int plane = 0; plane < 2; plane++) {
            BufferedImage image = new BufferedImage(run.width * supersample,
                    run.height * supersample, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            try {
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                // Scaling before translating keeps left and top in mask pixels while the shapes
                // are painted at four times the resolution.
                graphics.scale(supersample, supersample);
                graphics.translate(-run.left, -run.top);
                graphics.setColor(Color.WHITE);
                if (plane == 0) {
                    // Java2D centres a stroke on the outline, so a width of twice displayStroke
                    // reaches displayStroke pixels beyond the glyph edge.
                    graphics.setStroke(new BasicStroke(displayStroke * 2F,
                            BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    graphics.draw(outline);
                }
                // Filling after stroking keeps plane 0 solid inside the glyphs, so when plane 1 is
                // drawn over it only a ring of outline colour stays visible.
                graphics.fill(outline);
            } finally {
                graphics.dispose();
            }
            int sw = run.width * supersample;
            int[] argb = image.getRGB(0, 0, sw, run.height * supersample, null, 0, sw);
            for (int y = 0; y < run.height; y++) {
                for (int x = 0; x < run.width; x++) {
                    int total = 0;
                    for (int sy = 0; sy < supersample; sy++) {
                        for (int sx = 0; sx < supersample; sx++)
                            total += argb[(y * supersample + sy) * sw
                                    + x * supersample + sx] >>> 24;
                    }
                    // Dividing by 255 times 16 maps a fully covered block to 1.0.
                    planes[plane][y * run.width + x] =
                            total / (255F * supersample * supersample);
                }
            }
        }
        return planes;
    }

    /**
     * Draws outlined lettering snapped to device pixels. Returns {@code false}
     * when the caller should fall back to the game font: pixel font chosen, an
     * earlier failure, missing glyphs, or a rotated or skewed pose.
     */
    public static boolean outlined(GuiGraphics graphics, String text, Face face,
                                   float originX, float baseY, float maxWidth,
                                   float capHeight, float tracking, int color,
                                   int outlineColor, float displayStroke, int align) {
        // The pixel-font choice and an earlier failure both hand drawing back to the caller before
        // any font work.
        if (UiFonts.choice() == UiFonts.Choice.PIXEL || failed)
            return false;
        // Blank text, no room, no height or an alpha byte below 4 counts as painted, so callers
        // draw no fallback text either.
        if (text.isBlank() || maxWidth <= 0F || capHeight <= 0F
                || (color >>> 24) < 4)
            return true;
        try {
            Font font = font(face);
            // canDisplayUpTo returns -1 only when every character has a glyph; a single missing
            // one sends the whole string to the game font.
            if (font.canDisplayUpTo(text) != -1)
                return false;
            Matrix4f pose = graphics.pose().last().pose();
            float guiScale = (float) Ui.guiScale();
            // Device pixels per GUI unit are the GUI scale times the length of the pose's x axis;
            // the test below then requires near-zero off-diagonal terms, since snapping assumes an
            // axis-aligned pose.
            float devicePx = guiScale * (float) Math.hypot(pose.m00(), pose.m01());
            if (devicePx < 0.01F || Math.abs(pose.m01()) > 0.001F
                    || Math.abs(pose.m10()) > 0.001F)
                return false;

            Run run = cachedRun(text, face, font, devicePx, maxWidth, capHeight, tracking);
            // The outline is kept between 0.65 and 1.15 device pixels and rounded to sixteenths,
            // which bounds the number of distinct edge masks; e.g. displayStroke 0.5 at devicePx 3
            // gives 1.5, clamped to 1.15, stored as 1.125.
            float outlineStroke = Math.round(
                    Math.clamp(displayStroke * devicePx, 0.65F, 1.15F) * 16F) / 16F;
            // The scene-edge prefix and the stroke suffix keep these two-plane masks apart from
            // draw()'s single-plane masks for the same run.
            MaskTextures.Sprite sprite = MaskTextures.get("scene-edge:"
                    + runKey(text, face, devicePx, maxWidth, capHeight, tracking)
                    + ":" + outlineStroke, run.width, run.height,
                    () -> outlinedRaster(run, outlineStroke));
            float guiAdvance = run.advance / devicePx;
            // align below zero makes originX the left edge, zero centres the advance on it, and
            // anything above zero puts the right edge there.
            float aligned = originX - guiAdvance * (align < 0 ? 0F
                    : align == 0 ? 0.5F : 1F);
            // The aligned x is mapped through the pose into device pixels, rounded and mapped
            // back, so mask texels land on device pixel boundaries; y is snapped the same way.
            float deviceOriginX = Math.round((pose.m00() * aligned + pose.m30()) * guiScale);
            float logicalX = (deviceOriginX / guiScale - pose.m30()) / pose.m00();
            // top + cap is the mask top measured from the cap line, so baseY is where the top of
            // the capitals lands and the baseline falls cap / devicePx below it.
            float deviceBaseY = baseY + (run.top + run.cap) / devicePx;
            float deviceOriginY = Math.round((pose.m11() * deviceBaseY + pose.m31())
                    * guiScale);
            float logicalY = (deviceOriginY / guiScale - pose.m31()) / pose.m11();
            float x = logicalX + run.left / devicePx;
            float y = logicalY;
            float drawWidth = run.width / devicePx;
            float drawHeight = run.height / devicePx;

            // Plane 0, stroke plus fill, goes first in the outline colour; plane 1 then paints the
            // fill in the text colour, each with alpha from its colour's top byte.
            MaskTextures.draw(graphics, sprite, 0, x, y, drawWidth, drawHeight,
                    outlineColor, (outlineColor >>> 24) / 255F);
            MaskTextures.draw(graphics, sprite, 1, x, y, drawWidth, drawHeight,
                    color, (color >>> 24) / 255F);
            return true;
        } catch (Exception | LinkageError exception) {
            failed = true;
            TensuraInterface.LOG.warn("Outlined HUD lettering unavailable", exception);
            return false;
        }
    }

    /**
     * Quantizes a request the way cachedRun does so requests that rasterize alike share one run
     * and mask: cap to whole device pixels with a floor of 5, tracking to sixteenths, width to
     * whole pixels; e.g. cap 7 at devicePx 2.5 gives 18.
     */
    private static String runKey(String text, Face face, float devicePx,
                                 float maxWidth, float capHeight, float tracking) {
        float px = Math.max(5, Math.round(capHeight * devicePx));
        float trackPx = Math.round(tracking * devicePx * 16F) / 16F;
        int width = Math.max(1, Math.round(maxWidth * devicePx));
        return generation + ":" + face + ":" + px + ":" + trackPx + ":" + width
                + ":" + text;
    }

    private static Run cachedRun(String text, Face face, Font font, float devicePx,
                                 float maxWidth, float capHeight, float tracking) {
        // The values passed to prepare repeat runKey's rounding; if the two drift apart, a cached
        // run would no longer match its key.
        return RUNS.computeIfAbsent(runKey(text, face, devicePx, maxWidth,
                        capHeight, tracking),
                k -> prepare(text, font,
                        Math.max(5, Math.round(capHeight * devicePx)),
                        Math.round(tracking * devicePx * 16F) / 16F,
                        Math.max(1, Math.round(maxWidth * devicePx))));
    }

    /**
     * Size and tracking are rounded to 1/64 device pixel with a size floor of 1, and the tracked
     * prefix keeps these keys apart from runKey's, which begin with the generation number.
     */
    private static String trackedKey(String text, Face face, float devicePx,
                                     float point, float tracking) {
        float px = Math.max(1F, Math.round(point * devicePx * 64F) / 64F);
        float trackPx = Math.round(tracking * devicePx * 64F) / 64F;
        return "tracked:" + generation + ":" + face + ":" + px + ":" + trackPx + ":" + text;
    }

    private static Run trackedRun(String text, Face face, Font font, float devicePx,
                                  float point, float tracking) {
        // point times devicePx becomes prepare's target cap height, and the width limit is too
        // large for the shrink step to apply, so tracked lettering is not fitted to a width.
        return RUNS.computeIfAbsent(trackedKey(text, face, devicePx, point, tracking),
                k -> prepare(text, font,
                        Math.max(1F, Math.round(point * devicePx * 64F) / 64F),
                        Math.round(tracking * devicePx * 64F) / 64F,
                        Integer.MAX_VALUE / 2));
    }

    /**
     * Returns tracked Java2D advance in ordinary GUI pixels, or a negative value
     * when a caller must use the game font instead.
     */
    public static float advance(String text, Face face, float point, float tracking) {
        if (UiFonts.choice() == UiFonts.Choice.PIXEL || failed) return -1F;
        if (text.isEmpty()) return 0F;
        try {
            Font font = font(face);
            if (font.canDisplayUpTo(text) != -1) return -1F;
            // devicePx 1 makes the run's advance already a GUI measure; this run is cached
            // separately from the one tracked() builds at the real density.
            return trackedRun(text, face, font, 1F, point, tracking).advance;
        } catch (Exception | LinkageError exception) {
            failed = true;
            TensuraInterface.LOG.warn("Outline text measurement unavailable", exception);
            return -1F;
        }
    }

    /**
     * Draws tracked lettering under any pose scale, aligned left, centred or
     * right by {@code align} and with its cap height centred on
     * {@code centerY}. Returns {@code false} when the caller should use the
     * game font.
     */
    public static boolean tracked(GuiGraphics graphics, String text, Face face,
                                  float originX, float centerY, float point,
                                  float tracking, int color, int align) {
        if (UiFonts.choice() == UiFonts.Choice.PIXEL || failed)
            return false;
        if (text.isBlank() || (color >>> 24) < 4) return true;
        try {
            Font font = font(face);
            if (font.canDisplayUpTo(text) != -1) return false;
            Matrix4f pose = graphics.pose().last().pose();
            // Unlike draw(), a rotated pose is accepted: the larger axis length sets the raster
            // density, and the mask is placed without device-pixel snapping.
            float devicePx = (float) Ui.guiScale() * (float) Math.max(
                    Math.hypot(pose.m00(), pose.m01()), Math.hypot(pose.m10(), pose.m11()));
            if (devicePx < 0.01F) return false;
            Run run = trackedRun(text, face, font, devicePx, point, tracking);
            MaskTextures.Sprite sprite = MaskTextures.get("scene-type:"
                    + trackedKey(text, face, devicePx, point, tracking), run.width,
                    run.height, () -> raster(run));
            float guiAdvance = run.advance / devicePx;
            float x = originX - guiAdvance * (align < 0 ? 0F : align == 0 ? 0.5F : 1F);
            // The baseline sits half a cap height below centerY, e.g. a 12 px cap at devicePx 2
            // puts it 3 GUI units down, which centres the capitals on centerY.
            float y = centerY + (run.top + run.cap * 0.5F) / devicePx;
            MaskTextures.draw(graphics, sprite, 0, x + run.left / devicePx, y,
                    run.width / devicePx, run.height / devicePx, color,
                    (color >>> 24) / 255F);
            return true;
        } catch (Exception | LinkageError exception) {
            failed = true;
            TensuraInterface.LOG.warn("Outline inventory lettering unavailable; using the game font renderer", exception);
            return false;
        }
    }

    /** Returns the Java2D-measured GUI-space width, or {@code -1} for fallback. */
    public static float width(GuiGraphics graphics, String text, Face face,
                              float maxWidth, float capHeight, float tracking) {
        if (UiFonts.choice() == UiFonts.Choice.PIXEL || failed)
            return -1F;
        if (text.isBlank() || maxWidth <= 0F || capHeight <= 0F)
            return 0F;
        try {
            Font font = font(face);
            if (font.canDisplayUpTo(text) != -1)
                return -1F;
            Matrix4f pose = graphics.pose().last().pose();
            float devicePx = (float) Ui.guiScale() * (float) Math.hypot(pose.m00(), pose.m01());
            if (devicePx < 0.01F || Math.abs(pose.m01()) > 0.001F || Math.abs(pose.m10()) > 0.001F)
                return -1F;
            // Shares draw()'s run cache key, so this is the advance draw() will paint, including
            // any shrink to maxWidth.
            return cachedRun(text, face, font, devicePx, maxWidth, capHeight, tracking).advance / devicePx;
        } catch (Exception | LinkageError exception) {
            failed = true;
            TensuraInterface.LOG.warn("Scene font measurement unavailable", exception);
            return -1F;
        }
    }

    /**
     * Draws word-wrapped prose in the body face. Manual line breaks are
     * respected; each paragraph is then word-wrapped to {@code maxWidth}, and
     * at most {@code maxLines} lines are drawn.
     *
     * @return height of the drawn lines in GUI pixels, or -1 to fall back
     */
    public static int paragraph(GuiGraphics graphics, String text, float originX,
                                float firstBaselineY, int maxWidth,
                                int nominalPx, int color, int maxLines) {
        if (UiFonts.choice() == UiFonts.Choice.PIXEL || failed)
            return -1;
        if (text.isBlank() || maxWidth <= 0 || maxLines <= 0)
            return 0;
        try {
            Font font = font(Face.BODY);
            if (font.canDisplayUpTo(text) != -1)
                return -1;
            // Cap height is 70 percent of the nominal size but at least 7, and lines are 4 units
            // taller; e.g. nominalPx 12 gives cap 8.4 and line height 12.4.
            float capHeight = Math.max(7.0F, nominalPx * 0.7F);
            float lineHeight = capHeight + 4.0F;
            String key = maxWidth + ":" + capHeight + ":" + text;
            List<String> lines = PARAGRAPHS.get(key);
            if (lines == null) {
                // Wrapping is measured in GUI units: the H cap ratio turns the cap height into a
                // point size, with zero tracking as in the draw calls below.
                float base = (float) font.deriveFont(100F).createGlyphVector(METRICS, "H")
                                .getVisualBounds().getHeight() / 100F;
                float point = capHeight / base;
                List<String> wrapped = new ArrayList<>();
                // The -1 limit keeps empty segments between breaks, but a blank paragraph adds no
                // line, so repeated breaks leave no gap.
                for (String paragraph : text.split("\n", -1)) {
                    String line = "";
                    for (String word : paragraph.strip().split("\\s+")) {
                        if (word.isEmpty()) continue;
                        String candidate = line.isEmpty() ? word : line + " " + word;
                        // Greedy fill: a word starts a new line only when the line already holds
                        // one, so a word wider than maxWidth still gets its own line and draw()
                        // later shrinks it.
                        if (!line.isEmpty() && layout(candidate, font, point, 0F)
                                .getAdvance() > maxWidth) {
                            wrapped.add(line);
                            line = word;
                        } else {
                            line = candidate;
                        }
                    }
                    if (!line.isEmpty()) wrapped.add(line);
                }
                lines = List.copyOf(wrapped);
                PARAGRAPHS.put(key, lines);
            }

            // Lines past maxLines are dropped and the returned height counts only drawn lines,
            // e.g. 3 lines at 12.4 give 37.
            int drawn = Math.min(maxLines, lines.size());
            for (int i = 0; i < drawn; i++) {
                // Lines are drawn left-aligned, each one line height lower, and draw() places its
                // cap top at the y it is given.
                draw(graphics, lines.get(i), Face.BODY, originX,
                        firstBaselineY + i * lineHeight, maxWidth, capHeight,
                        0F, color, false);
            }
            return Math.round(drawn * lineHeight);
        } catch (Exception | LinkageError exception) {
            failed = true;
            TensuraInterface.LOG.warn("Scene paragraph font unavailable", exception);
            return -1;
        }
    }

    /**
     * Returns {@code true} when the Java2D path painted the text, or for blank
     * text or a nearly transparent colour. A {@code false} result means the
     * caller must use the ordinary game font (pixel font chosen, glyphs
     * missing, rotated or skewed pose, or the font failed to load).
     */
    public static boolean draw(GuiGraphics graphics, String text, Face face,
                               float originX, float baselineY, float maxWidth,
                               float capHeight, float tracking, int color, boolean centered) {
        if (UiFonts.choice() == UiFonts.Choice.PIXEL || failed)
            return false;
        if (text.isBlank() || maxWidth <= 0F || capHeight <= 0F
                || (color >>> 24) < 4)
            return true;
        try {
            Font font = font(face);
            if (font.canDisplayUpTo(text) != -1)
                return false;
            Matrix4f pose = graphics.pose().last().pose();
            float guiScale = (float) Ui.guiScale();
            float devicePx = guiScale * (float) Math.hypot(pose.m00(), pose.m01());
            // Device-pixel snapping needs an axis-aligned pose; rotated or
            // skewed lettering falls back to the game font.
            if (devicePx < 0.01F || Math.abs(pose.m01()) > 0.001F || Math.abs(pose.m10()) > 0.001F)
                return false;

            // prepare shrinks the run when its ink exceeds maxWidth at this density, so the
            // painted ink fits the requested width.
            Run run = cachedRun(text, face, font, devicePx, maxWidth, capHeight, tracking);
            MaskTextures.Sprite sprite = MaskTextures.get("scene-type:"
                            + runKey(text, face, devicePx, maxWidth, capHeight, tracking),
                    run.width, run.height, () -> raster(run));
            float guiAdvance = run.advance / devicePx;
            // centered moves the origin left by half the advance; otherwise originX is the left
            // edge.
            float requestedOrigin = originX - (centered ? guiAdvance * 0.5F : 0F);
            float deviceOriginX = Math.round((pose.m00() * requestedOrigin + pose.m30()) * guiScale);
            float x = (deviceOriginX / guiScale - pose.m30()) / pose.m00();
            // As in outlined(), baselineY is where the cap top lands, and both x and y are snapped
            // to whole device pixels through the pose.
            float baseline = baselineY + (run.top + run.cap) / devicePx;
            float deviceOriginY = Math.round((pose.m11() * baseline + pose.m31()) * guiScale);
            float y = (deviceOriginY / guiScale - pose.m31()) / pose.m11();
            MaskTextures.draw(graphics, sprite, 0, x + run.left / devicePx, y,
                    run.width / devicePx, run.height / devicePx, color,
                    (color >>> 24) / 255F);
            return true;
        } catch (Exception | LinkageError exception) {
            failed = true;
            TensuraInterface.LOG.warn("Scene outline lettering unavailable; using the game font renderer", exception);
            return false;
        }
    }
}
