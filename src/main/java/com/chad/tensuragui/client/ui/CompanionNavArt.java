/*
 * Renders companion navigation emblems. Each emblem is a list of 3D polygons and polylines read
 * from a bundled JSON resource. rasterize projects them through a fixed camera, shades and
 * depth-sorts them, and paints them with Java2D into an ARGB pixel array. draw works out the
 * on-screen pixel size and hands MaskTextures a key and a supplier that calls rasterize. The
 * parsed JSON is read once and kept in a static field.
 */
package com.chad.tensuragui.client.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.client.gui.GuiGraphics;

public final class CompanionNavArt {
    /**
     * One projected element, where depth is the mean camera-space distance of its points and is
     * used for painter's ordering.
     */
    private record Mark(
        Path2D path,
        float depth,
        int color,
        boolean line,
        float width,
        float alpha
    ) {
    }

    private static JsonObject art;

    private CompanionNavArt() {
    }

    /**
     * A missing resource or read failure is turned into IllegalStateException, so callers never
     * see a checked IOException.
     */
    private static JsonObject art() {
        if (art == null) {
            try (InputStream in = CompanionNavArt.class.getResourceAsStream(
                "/assets/tensura_gui/companions/navigation.json"
            )) {
                if (in == null) throw new IOException("Missing companion emblems");
                art = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)
                ).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return art;
    }

    private static Color color(int rgb, float alpha) {
        return new Color(Palette.alpha(rgb, alpha), true);
    }

    private static void stroke(Graphics2D g, Shape shape, int rgb, float width, float alpha) {
        g.setColor(color(rgb, alpha));
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(shape);
    }

    public static int[] rasterize(String emblem, int size) {
        // camera yaw in radians (about -17 degrees)
        float a = -0.296706F;
        // The camera sits at radius 14 around the origin, 2.9 up, and faces the origin; right is
        // forward crossed with world up, which gives an orthonormal basis.
        var eye = CompanionWorld.v(CompanionWorld.sin(a) * 14F, 2.9, CompanionWorld.cos(a) * 14F);
        var forward = eye.mul(-1F).unit();
        var right = forward.cross(CompanionWorld.v(0.0, 1.0, 0.0)).unit();
        var up = right.cross(forward);
        var sun = CompanionWorld.v(-0.68, 0.9, 0.62).unit();
        var marks = new ArrayList<Mark>();
        var silhouette = new Area();

        for (var entry : art().getAsJsonArray(emblem)) {
            var node = entry.getAsJsonObject();
            var points = CompanionWorld.points(node.getAsJsonArray("points"));
            boolean line = node.has("line")
                && !node.get("line").isJsonNull()
                && node.get("line").getAsBoolean();
            // Faces take brightness 0.62 plus 0.38 times the clamped cosine between the sun and
            // the normal built from the first three points, so facing away gives 0.62 and facing
            // the sun gives 1; lines are never shaded.
            float lit = line ? 1F : 0.62F + 0.38F * Math.max(0F, points[1].sub(points[0])
                .cross(points[2].sub(points[0])).unit().dot(sun));
            var tint = node.getAsJsonArray("color");
            int color = 0xFF000000;
            // The shift is 16 - channel*8, so channels 0, 1 and 2 land in bits 16, 8 and 0 of an
            // opaque ARGB value; for example, tint 200,100,50 at lit 0.5 gives 0xFF643219.
            for (int channel = 0; channel < 3; channel++) {
                int v = Math.clamp(Math.round(tint.get(channel).getAsFloat() * lit), 0, 255);
                color |= v << 16 - channel * 8;
            }

            float depth = 0F;
            var shape = new Path2D.Float();
            for (int index = 0; index < points.length; index++) {
                var local = points[index].sub(eye);
                float z = local.dot(forward);
                depth += z;
                // Perspective projection with focal length 139, centred on the 42-unit canvas at
                // 21,21, with y flipped because screen y grows downward; a point 1 unit right at z
                // 14 lands at x≈30.9.
                float x = 21F + local.dot(right) * 139F / z;
                float y = 21F - local.dot(up) * 139F / z;
                if (index == 0) shape.moveTo(x, y);
                else shape.lineTo(x, y);
            }

            // Width defaults to 0.6 and alpha to 1 when the key is missing or null.
            float width = node.has("width") && !node.get("width").isJsonNull()
                ? node.get("width").getAsFloat() : 0.6F;
            float alpha = node.has("alpha") && !node.get("alpha").isJsonNull()
                ? node.get("alpha").getAsFloat() : 1F;
            // Only filled faces are closed and merged into the silhouette used for the outline
            // glow.
            if (!line) {
                shape.closePath();
                silhouette.add(new Area(shape));
            }
            marks.add(new Mark(shape, depth / points.length, color, line, width, alpha));
        }
        // Farthest marks come first, so nearer faces paint over them.
        marks.sort(Comparator.comparingDouble(m -> -m.depth));

        var image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        var g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY
            );
            g.setRenderingHint(
                RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE
            );
            // Geometry is in 42-unit space and is scaled to the requested pixel size.
            g.scale(size / 42D, size / 42D);
            // Two wide, faint strokes drawn before the faces leave a soft glow around the shape.
            stroke(g, silhouette, 0xFF168BFF, 3.4F, 0.12F);
            stroke(g, silhouette, 0xFF63D8FF, 1.9F, 0.16F);

            for (var mark : marks) {
                if (mark.line) continue;
                g.setColor(color(mark.color, mark.alpha));
                g.fill(mark.path);
                stroke(g, mark.path, 0xFF63D8FF, 0.35F, 0.16F);
            }
            // A crisp outline goes over the faces but under the lines.
            stroke(g, silhouette, 0xFF63D8FF, 0.7F, 0.86F);
            for (var mark : marks) {
                if (!mark.line) continue;
                // A wide faint halo is drawn first, then the line itself, lightened 32% toward
                // pale, at least 0.65 wide, with alpha raised by 0.18 and capped at 1.
                stroke(g, mark.path, 0xFF168BFF, mark.width + 1.4F, mark.alpha * 0.14F);
                stroke(
                    g,
                    mark.path,
                    Palette.mix(mark.color, 0xFFD8F6FF, 0.32F),
                    Math.max(0.65F, mark.width),
                    Math.min(1F, mark.alpha + 0.18F)
                );
            }
        } finally {
            g.dispose();
        }
        return image.getRGB(0, 0, size, size, null, 0, size);
    }

    public static void draw(GuiGraphics g, String emblem, float cx, float cy, float alpha) {
        // Nearly invisible emblems are skipped.
        if (alpha < 0.003F) return;
        float size = 42F;
        // The hypot of m00 and m10 is the length of the pose's x axis; times GUI scale it gives
        // device pixels, with a floor of 16, so GUI scale 2 at unit pose gives 84.
        int pixels = Math.max(16, Math.round(
            size * (float) (Ui.guiScale() * Math.hypot(
                g.pose().last().pose().m00(),
                g.pose().last().pose().m10()
            ))
        ));
        // The key includes the pixel size, so each scale gets its own texture.
        var texture = MaskTextures.picture(
            "companion-nav-v2-" + emblem + "-" + pixels,
            pixels,
            pixels,
            () -> rasterize(emblem, pixels)
        );
        MaskTextures.draw(
            g,
            texture,
            0,
            cx - size / 2F,
            cy - size / 2F,
            size,
            size,
            0xFFFFFFFF,
            alpha
        );
    }
}
