/*
 * Draws a circular destination sigil by building a vector path once per icon and pixel size at the
 * supersampling scale from MaskTextures.scale(). The path is rasterised into two cached mask
 * layers, a soft glow and a sharp stroke. Both layers are drawn tinted and centred on the
 * requested point at 1/scale size.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.VectorMask;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Pre-rendered destination icons.
 */
public final class SigilArt {
    public static void sigil(GuiGraphics graphics, float cx, float cy, float radius,
                             int icon, float alpha) {
        // The guard margin of 3 × scale keeps the stroke and glow inside the texture; for example
        // radius 10 at scale 2 gives innerRadius 20, guard 6, side 52 and centre 26.
        int ssaa = MaskTextures.scale();
        int guard = 3 * ssaa;
        int innerRadius = Math.max(3, Math.round(radius * ssaa));
        int side = 2 * (innerRadius + guard);
        int center = side / 2;
        // The cache key includes the icon and side, so each icon and size gets its own texture,
        // and the builder lambda runs only when the texture is created.
        var sprite = MaskTextures.get("destination-sigil-" + icon + "-" + side, side, side, () -> {
            VectorMask.Path path = new VectorMask.Path();
            circle(path, center, center, innerRadius);
            circle(path, center, center, innerRadius * 0.73F);
            // Six points lie at 60° steps on a circle of 0.54 × innerRadius; even icons join each
            // point to the one 120° ahead, and odd icons join it to the opposite point.
            for (int spoke = 0; spoke < 6; spoke++) {
                double a = spoke * Math.PI / 3;
                double b = a + (icon % 2 == 0 ? Math.PI * 2 / 3 : Math.PI);
                path.moveTo(center + (float) Math.cos(a) * innerRadius * 0.54F,
                        center + (float) Math.sin(a) * innerRadius * 0.54F)
                        .lineTo(center + (float) Math.cos(b) * innerRadius * 0.54F,
                                center + (float) Math.sin(b) * innerRadius * 0.54F);
            }
            // Icons where icon % 3 == 1 also get a vertical bar through the centre.
            if (icon % 3 == 1) path.moveTo(center, center - innerRadius * 0.53F)
                    .lineTo(center, center + innerRadius * 0.53F);
            var body = new VectorMask(side, side);
            var haze = new VectorMask(side, side);
            body.stroke(path, Math.max(1F, 0.55F * ssaa), 1F);
            haze.glow(path, 1.5F * ssaa, 0.25F);
            // Layer 0 is the glow and layer 1 the stroke, matching the draw order below so the
            // glow sits under the crisp lines.
            return new float[][]{ haze.alpha(), body.alpha() };
        });
        // Dividing by the scale converts texture pixels back to GUI units, so the sprite is
        // centred on (cx, cy).
        float drawX = cx - side / (2F * ssaa), drawY = cy - side / (2F * ssaa);
        MaskTextures.draw(graphics, sprite, 0, drawX, drawY, 0xFF168BFF, alpha);
        MaskTextures.draw(graphics, sprite, 1, drawX, drawY, 0xFF8FF3FF, alpha);
    }

    private static void circle(VectorMask.Path path, float cx, float cy, float radius) {
        // Steps 0 through 72 give 73 points, and the last lands on the first, which closes the
        // ring.
        for (int step = 0; step <= 72; step++) {
            float angle = step * (float) Math.PI * 2 / 72;
            float x = cx + (float) Math.cos(angle) * radius;
            float y = cy + (float) Math.sin(angle) * radius;
            if (step == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
    }
}
