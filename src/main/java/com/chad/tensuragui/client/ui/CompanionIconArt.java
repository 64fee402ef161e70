/*
 * Renders stat icons from vector path strings stored in a bundled JSON resource, using Java2D, and
 * hands the pixels to the mask-texture cache for drawing. The marks method loads the JSON once,
 * path turns an absolute SVG-style command string into a Path2D, and rasterize layers those paths
 * into an ARGB pixel array. draw asks MaskTextures.picture for a picture keyed by kind and pixel
 * size, so rasterize runs only when that key is not yet cached.
 */
package com.chad.tensuragui.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;

public final class CompanionIconArt {
    /**
     * Null until the first call to marks() parses the resource, after which it holds the parsed
     * root object.
     */
    private static JsonObject marks;

    private CompanionIconArt() {}

    /**
     * A missing resource is turned into an IOException so that it, like any read failure, surfaces
     * as an IllegalStateException.
     */
    private static JsonObject marks() {
        if (marks == null) try (InputStream stream = CompanionIconArt.class.getResourceAsStream(
                "/assets/tensura_gui/companions/stats.json")) {
            if (stream == null) throw new IOException("Missing resource marks");
            marks = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return marks;
    }

    private static int token(String name) {
        return switch (name) {
            case "blue" -> -15299585;
            case "hot" -> -2558209;
            case "ice" -> -10233601;
            case "silver" -> -5654580;
            default -> -15717304;
        };
    }

    /**
     * Only the RGB bytes of packed are used; the opacity comes from the float, rounded and
     * clamped. For example, .5 gives round(127.5) = 128.
     */
    private static Color color(int packed, float alpha) {
        return new Color(packed >> 16 & 255, packed >> 8 & 255, packed & 255,
                Math.clamp(Math.round(alpha * 255F), 0, 255));
    }

    /**
     * The regex yields single letters or signed decimal numbers with optional exponent, so commas
     * and spaces act only as separators. Only uppercase commands plus z are accepted, and any
     * other letter throws. Numbers after a command reuse it, and extra pairs after M become L. For
     * example, "M0 0 10 0Z" gives moveTo(0,0), lineTo(10,0) and then closes. x and y track the
     * current point, which H, V and A need.
     */
    private static Path2D path(String source) {
        List<String> parts = new ArrayList<>();
        var matcher = Pattern
                .compile("[A-Za-z]|[-+]?(?:\\d*\\.)?\\d+(?:[eE][-+]?\\d+)?")
                .matcher(source);
        while (matcher.find()) parts.add(matcher.group());
        Path2D.Float path = new Path2D.Float();
        char command = 'M';
        float x = 0F, y = 0F;
        for (int i = 0; i < parts.size(); ) {
            String item = parts.get(i);
            if (Character.isLetter(item.charAt(0))) {
                command = item.charAt(0);
                i++;
                if (command == 'Z' || command == 'z') {
                    path.closePath();
                    continue;
                }
            }
            int count = switch (command) {
                case 'M', 'L' -> 2;
                case 'H', 'V' -> 1;
                case 'C' -> 6;
                case 'Q' -> 4;
                case 'A' -> 7;
                default -> throw new IllegalArgumentException("Vector command " + command);
            };
            float[] values = new float[count];
            // Too few numbers after a command makes parts.get throw an index exception.
            for (int value = 0; value < count; value++) values[value] = Float.parseFloat(parts.get(i++));
            switch (command) {
                case 'M' -> {
                    x = values[0];
                    y = values[1];
                    path.moveTo(x, y);
                    command = 'L';
                }
                case 'L' -> {
                    x = values[0];
                    y = values[1];
                    path.lineTo(x, y);
                }
                case 'H' -> {
                    x = values[0];
                    path.lineTo(x, y);
                }
                case 'V' -> {
                    y = values[0];
                    path.lineTo(x, y);
                }
                case 'C' -> {
                    path.curveTo(values[0], values[1], values[2], values[3], values[4], values[5]);
                    x = values[4];
                    y = values[5];
                }
                case 'Q' -> {
                    path.quadTo(values[0], values[1], values[2], values[3]);
                    x = values[2];
                    y = values[3];
                }
                case 'A' -> {
                    // Arcs are approximated by a single quadratic curve to the end point.
                    float nextX = values[5], nextY = values[6];
                    // Radii, rotation and flags (values 0 to 4) are ignored. The control point is
                    // the chord midpoint offset by a quarter of the chord turned sideways: from
                    // (0,0) to (10,0) it is (5,-2.5).
                    path.quadTo((x + nextX) / 2F + (nextY - y) * .25F,
                            (y + nextY) / 2F - (nextX - x) * .25F, nextX, nextY);
                    x = nextX;
                    y = nextY;
                }
            }
        }
        return path;
    }

    private static void stroke(Graphics2D graphics, Shape shape, int colour, float width, float alpha) {
        graphics.setPaint(color(colour, alpha));
        graphics.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        graphics.draw(shape);
    }

    /**
     * The origin is moved to the image centre and scaled so 40 artwork units span the image; at
     * size 40 that is one pixel per unit. Painting runs back to front: optional arcs, an offset
     * shadow, a gradient shell, clipped faces, seams and a highlight, then outline strokes and the
     * core.
     */
    public static int[] rasterize(String kind, int size) {
        JsonObject artwork = marks().getAsJsonObject(kind);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.translate(size / 2D, size / 2D);
            g.scale(size / 40D, size / 40D);
            Path2D shell = path(artwork.get("shell").getAsString());
            Path2D seams = path(artwork.get("seams").getAsString());
            Path2D rim = path(artwork.get("rim").getAsString());
            Path2D core = path(artwork.get("core").getAsString());
            if (artwork.has("arcs") && !artwork.get("arcs").isJsonNull())
                stroke(g, path(artwork.get("arcs").getAsString()), -10233601, .45F, .43F);

            // The transform is saved so that the .7/1.3 shadow offset applies only to the shadow
            // fill and stroke.
            var transform = g.getTransform();
            g.translate(.7D, 1.3D);
            g.setPaint(color(-16643560, .9F));
            g.fill(shell);
            stroke(g, shell, -15299585, 1.4F, .32F);
            g.setTransform(transform);

            g.setPaint(new LinearGradientPaint(-11F, -14F, 10F, 15F,
                    new float[]{0F, .48F, 1F},
                    new Color[]{color(Palette.mix(-15717304, -10233601, .45F), 1F),
                            color(-15717304, 1F),
                            color(Palette.mix(-16643560, -15299585, .23F), 1F)}));
            g.fill(shell);

            // Faces, seams and the highlight square are clipped to the shell; the old clip is
            // restored before the outer strokes.
            Shape oldClip = g.getClip();
            g.clip(shell);
            // Each face is an array of path string, colour token name and mix amount toward that
            // token.
            for (JsonElement faceData : artwork.getAsJsonArray("faces")) {
                var face = faceData.getAsJsonArray();
                g.setPaint(color(Palette.mix(-15717304, token(face.get(1).getAsString()),
                        face.get(2).getAsFloat()), 1F));
                g.fill(path(face.get(0).getAsString()));
            }
            stroke(g, seams, -16643560, 1.1F, .44F);
            stroke(g, seams, -10233601, .38F, .34F);
            g.setPaint(new LinearGradientPaint(-8F, -13F, 4F, 9F, new float[]{0F, .55F, 1F},
                    new Color[]{color(-2558209, .23F), color(-2558209, 0F), color(-2558209, 0F)}));
            g.fill(new Rectangle2D.Float(-16F, -16F, 32F, 32F));
            g.setClip(oldClip);

            stroke(g, shell, -15299585, 2.1F, .12F);
            stroke(g, shell, -10233601, .7F, .84F);
            stroke(g, rim, -2558209, .65F, .78F);
            stroke(g, core, -15299585, 2.5F, .17F);
            // Only the health icon leaves its core unfilled, showing just the core's strokes.
            if (!kind.equals("health")) {
                g.setPaint(color(-10233601, .63F));
                g.fill(core);
            }
            stroke(g, core, -2558209, .6F, .85F);
        } finally {
            g.dispose();
        }
        // Returns size × size ARGB ints in row-major order.
        return image.getRGB(0, 0, size, size, null, 0, size);
    }

    public static void draw(GuiGraphics graphics, String kind, float centreX, float centreY, float size, float alpha) {
        if (alpha < .003F) return;
        // The icon is drawn 25% larger than requested and centred on the given point. Its pixel
        // count is logical size × GUI scale × pose x scale, at least 12. For example, size 25 at
        // GUI scale 2 gives 31.25 logical units and round(62.5) = 63 pixels.
        float logicalSize = size * 1.25F;
        float guiScale = (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00());
        int pixels = Math.max(12, Math.round(logicalSize * guiScale));
        MaskTextures.draw(graphics, MaskTextures.picture("companion-stat-" + kind + "-" + pixels,
                        pixels, pixels, () -> rasterize(kind, pixels)), 0, centreX - logicalSize / 2F,
                centreY - logicalSize / 2F, logicalSize, logicalSize, 0xFFFFFFFF, alpha);
    }
}
