/*
 * Draws the opening layers from a SageOpeningMotion. `veil` darkens the screen, `pane` fills the
 * morphing window outline, and `frame` strokes it and adds a header bar once the shape settles.
 * `summon` draws the sphere, the sliding title, connector branches, the lock flash and a typed
 * notice line. Each method reads its own ramps and skips work while its layer is invisible. Each
 * run of `smoothLineGeom` calls is closed with `endGeom`.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.ui.widget.SageLine;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Opening-sequence presentation for the COMPANIONS pane. */
public final class SageWindowSkin {

    private SageWindowSkin() {}

    private static int color(int rgb, float alpha) {
        // Clamps alpha into the top byte and masks away any alpha already in rgb. For example,
        // 0xff020a18 at 0.5 becomes 0x80020a18.
        return (Math.round(Math.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24) | (rgb & 0xffffff);
    }

    public static void veil(GuiGraphics g, int sw, int sh, SageOpeningMotion motion) {
        Draw.fill(g, 0, 0, sw, sh, color(0xff020a18, motion.veil()));
    }

    public static void pane(GuiGraphics g, SageOpeningMotion motion) {
        float fade = motion.opacity();
        if (fade <= 0.0F) return;
        float[][] points = motion.window().outline();
        ArrayList<float[]> faces = new ArrayList<>();
        float centerX = motion.window().x() + motion.window().w() / 2.0F;
        float centerY = motion.window().y() + motion.window().h() / 2.0F;
        // Fans triangles from the window centre to each pair of consecutive outline points, which
        // covers the rounded or chamfered shape. The fill alpha is 96% of the pane opacity.
        for (int i = 1; i < points.length; i++) {
            faces.add(new float[]{centerX, centerY, points[i - 1][0], points[i - 1][1],
                    points[i][0], points[i][1], points[i][0], points[i][1],
                    Float.intBitsToFloat(color(0xff020a18, fade * 0.96F))});
        }
        SceneFx.faces(g, faces);
    }

    public static void frame(GuiGraphics g, SageOpeningMotion motion) {
        // The outline appears slightly after the fill: opacity multiplied by a 0.95–1.61 ramp.
        float visible = motion.opacity() * motion.fade(0.950F, 1.610F);
        if (visible <= 0.0F) return;
        float[][] points = motion.window().outline();
        for (int i = 1; i < points.length; i++) {
            Draw.smoothLineGeom(g, points[i - 1][0], points[i - 1][1],
                    points[i][0], points[i][1], 0.65F, color(0xff63d8ff, visible * 0.45F));
        }
        Draw.endGeom(g);

        float headerVisible = visible * motion.fade(1.720F, 1.990F);
        if (headerVisible < 0.003F) return;
        SageOpeningMotion.Window frame = motion.window();
        // The inset keeps the header gradient inside the corner curves; once the radius reaches 7,
        // the inset is 7.
        float inset = Math.max(7.0F, frame.radius());
        Draw.vGradient(g, frame.x() + inset, frame.y() + 1.0F,
                frame.x() + frame.w() - inset, frame.y() + 24.0F,
                color(0xff102c48, headerVisible * 0.78F),
                color(0xff0b141d, headerVisible * 0.94F));
        Draw.smoothLineGeom(g, frame.x() + inset, frame.y() + 24.0F,
                frame.x() + frame.w() - inset, frame.y() + 24.0F, 0.5F,
                color(0xff536579, headerVisible * 0.42F));
        Draw.endGeom(g);
        AbyssType.label(g, "COMPANIONS", frame.x() + 14.0F, frame.y() + 8.0F,
                300.0F, 6.5F, 0.11F, color(0xffa9b7cc, headerVisible));
    }

    public static void summon(GuiGraphics g, SageOpeningMotion motion) {
        float visible = motion.sphere();
        float time = motion.time();
        float cx = motion.sphereX();
        float cy = motion.sphereY();
        float radius = motion.sphereRadius();
        if (visible > 0.002F) {
            Glow.AZURE.draw(g, cx, cy, radius * 1.37F, visible * 0.18F);
            SageSphereArt.Mesh mesh = SageSphereArt.build(cx, cy, radius, time);
            for (SageSphereArt.Stroke stroke : mesh.strokes()) {
                // Strokes with depth above 0.25 get two wider translucent passes under the core
                // line: 6× width at 8% alpha and 2.6× width at 20%. Because strokes arrive back to
                // front, these glows overlap the back strokes already drawn.
                if (stroke.depth() > 0.25F) {
                    Draw.smoothLineGeom(g, stroke.x(), stroke.y(), stroke.xx(), stroke.yy(),
                            stroke.width() * 6.0F,
                            color(stroke.color(), stroke.alpha() * visible * 0.08F));
                    Draw.smoothLineGeom(g, stroke.x(), stroke.y(), stroke.xx(), stroke.yy(),
                            stroke.width() * 2.6F,
                            color(stroke.color(), stroke.alpha() * visible * 0.20F));
                }
                Draw.smoothLineGeom(g, stroke.x(), stroke.y(), stroke.xx(), stroke.yy(),
                        stroke.width(), color(stroke.color(), stroke.alpha() * visible * 0.85F));
            }
            Draw.endGeom(g);
            ArrayList<float[]> faces = new ArrayList<>();
            for (float[] face : mesh.faces()) {
                // Works on a copy so the mesh's own arrays stay untouched. The stored alpha byte
                // is decoded, scaled by `visible` and re-encoded; a byte of 200 at visible 0.5
                // becomes 100.
                float[] copy = face.clone();
                int encoded = Float.floatToRawIntBits(copy[8]);
                copy[8] = Float.intBitsToFloat(color(encoded,
                        ((encoded >>> 24) / 255.0F) * visible));
                faces.add(copy);
            }
            SceneFx.faces(g, faces);
            Glow.CYAN.draw(g, cx - radius * 0.12F, cy - radius * 0.17F,
                    radius * 0.30F, visible * 0.12F);
        }

        // The title slides from (151,88) to (31,64) over 1.20–2.22 while its alpha rises over
        // 0.43–0.73 and falls over 1.32–1.76.
        float title = motion.fade(1.200F, 2.220F);
        AstralSkin.title(g, "COMPANIONS", 151.0F - 120.0F * title,
                88.0F - 24.0F * title, 300.0F, 18.0F,
                color(0xfff4f1e8, motion.fade(0.430F, 0.730F)
                        * (1.0F - motion.fade(1.320F, 1.760F))));

        for (int row = 0; row < 4; row++) {
            // Four branches fade in 0.07 s apart and all fade out by 1.62. Their end point follows
            // the sphere's left side at cx − 0.87·radius.
            float edge = motion.fade(0.690F + row * 0.070F, 1.0F + row * 0.070F)
                    * (1.0F - motion.fade(1.300F, 1.620F));
            float y = 151 + row * 54;
            float[][] branch = {
                    {310.0F, y}, {343 + row * 8, y},
                    {386 + row * 4, 246.0F + (row - 1.5F) * 34.0F},
                    {cx - radius * 0.87F, 246.0F + (row - 1.5F) * 24.0F}
            };
            for (int i = 1; i < branch.length; i++) {
                Draw.smoothLineGeom(g, branch[i - 1][0], branch[i - 1][1],
                        branch[i][0], branch[i][1], 0.5F, color(0xff63d8ff, edge * 0.28F));
            }
        }
        Draw.endGeom(g);

        if (motion.lock() > 0.0F) {
            Glow.CYAN.draw(g, cx, cy, 72.0F, motion.lock() * 0.22F);
            Draw.smoothLineGeom(g, cx - 86.0F, cy, cx + 86.0F, cy, 0.8F,
                    color(0xffd8f6ff, motion.lock()));
            Draw.endGeom(g);
        }

        float voice = motion.voice();
        if (voice > 0.001F) {
            String quote = Component.translatable(
                    "tensura_gui.companions.opening.established").getString();
            // Types 42 characters per second starting at 1.19 s; at time 1.5, 13 characters show.
            // A bar glyph trails the text until the quote is complete.
            int shown = Math.clamp((int) ((time - 1.190F) * 42.0F), 0, quote.length());
            AstralSkin.body(g, SageLine.Prefix.NOTICE.text().getString(), 155, 451,
                    45, 10, color(0xff8ff3ff, voice));
            AstralSkin.body(g, quote.substring(0, shown)
                    + (shown < quote.length() ? "│" : ""), 198, 451,
                    650, 10, color(0xffa9b7cc, voice));
        }
    }
}
