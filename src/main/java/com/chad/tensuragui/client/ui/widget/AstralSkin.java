/*
 * Draws chamfered-octagon widget chrome by pushing raw coloured vertices into the buffer from
 * GuiShapes.buffer under the current pose. line turns a segment into a thick quad, and rim strokes
 * the eight octagon edges with it. face fills the same outline with rectangles and corner
 * triangles, and glow adds fading outer bands through feather. The public widgets layer these,
 * mostly back to front as glow, face, sheen or gradient, rim, then accents, and call Draw.endGeom
 * once after queuing their shapes; line, rim, face and glow do not call it themselves. A heat
 * value between 0 and 1 blends colours and stroke widths toward hot variants.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.HoverFx;
import com.chad.tensuragui.client.ui.Palette;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * Astral widget skin: octagonal plates built from a translucent face, a stroked rim,
 * corner accents and an optional feathered glow, all drawn as raw geometry.
 */
public final class AstralSkin {

    private AstralSkin() {
    }

    public static final int CYAN = 0xFF54DBF4;
    public static final int BORDER = 0xFF24617D;
    public static final int GOLD = 0xFFFFDF76;
    /** The translucent dark face fill. */
    public static final int FACE = 0xF203101E;

    /**
     * Offsets both endpoints by half the width along the unit normal (-dy, dx) / length, so a
     * segment from (0,0) to (10,0) with width 2 becomes the quad (0,-1), (0,1), (10,1), (10,-1).
     * Segments shorter than 0.001 are dropped, which also keeps the division by length finite.
     */
    public static void line(GuiGraphics graphics, float x1, float y1, float x2, float y2, float width, int color) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < 0.001f) {
            return;
        }
        float nx = -dy / length * width / 2f;
        float ny = dx / length * width / 2f;
        Matrix4f pose = graphics.pose().last().pose();
        VertexConsumer consumer = GuiShapes.buffer(graphics);
        consumer.addVertex(pose, x1 - nx, y1 - ny, 0F).setColor(color);
        consumer.addVertex(pose, x1 + nx, y1 + ny, 0F).setColor(color);
        consumer.addVertex(pose, x2 + nx, y2 + ny, 0F).setColor(color);
        consumer.addVertex(pose, x2 - nx, y2 - ny, 0F).setColor(color);
    }

    /**
     * Strokes the octagon clockwise from the top edge, cutting each corner by radius on both axes
     * so the diagonals run at 45 degrees. With radius above half of w or h, the straight edges run
     * backwards and cross.
     */
    public static void rim(GuiGraphics graphics, float x, float y, float w, float h, float radius, float thickness, int color) {
        line(graphics, x + radius, y, x + w - radius, y, thickness, color);
        line(graphics, x + w - radius, y, x + w, y + radius, thickness, color);
        line(graphics, x + w, y + radius, x + w, y + h - radius, thickness, color);
        line(graphics, x + w, y + h - radius, x + w - radius, y + h, thickness, color);
        line(graphics, x + w - radius, y + h, x + radius, y + h, thickness, color);
        line(graphics, x + radius, y + h, x, y + h - radius, thickness, color);
        line(graphics, x, y + h - radius, x, y + radius, thickness, color);
        line(graphics, x, y + radius, x + radius, y, thickness, color);
    }

    /**
     * The two rectangles form a plus shape covering the octagon except its corners, and the four
     * triangles fill the chamfered corners, matching the outline rim strokes for the same
     * arguments.
     */
    public static void face(GuiGraphics graphics, float x, float y, float w, float h, float radius, int color) {
        GuiShapes.rect(graphics, x + radius, y, x + w - radius, y + h, color);
        GuiShapes.rect(graphics, x, y + radius, x + w, y + h - radius, color);
        triangle(graphics, x + radius, y, x, y + radius, x + radius, y + radius, color);
        triangle(graphics, x + w - radius, y, x + w - radius, y + radius, x + w, y + radius, color);
        triangle(graphics, x, y + h - radius, x + radius, y + h, x + radius, y + h - radius, color);
        triangle(graphics, x + w - radius, y + h - radius, x + w - radius, y + h, x + w, y + h - radius, color);
    }

    /**
     * Repeats the third vertex so the triangle goes out as a four-vertex shape with a collapsed
     * edge, matching the four-vertex groups the other shapes here emit.
     */
    private static void triangle(GuiGraphics graphics, float ax, float ay, float bx, float by, float cx, float cy, int color) {
        Matrix4f pose = graphics.pose().last().pose();
        VertexConsumer consumer = GuiShapes.buffer(graphics);
        consumer.addVertex(pose, ax, ay, 0F).setColor(color);
        consumer.addVertex(pose, bx, by, 0F).setColor(color);
        consumer.addVertex(pose, cx, cy, 0F).setColor(color);
        consumer.addVertex(pose, cx, cy, 0F).setColor(color);
    }

    // Scratch buffers for the octagon corners (G) and their outward offsets (N).
    private static final float[] GX = new float[8];
    /**
     * Every feather call overwrites all eight slots before reading them, so their contents mean
     * something only during that call.
     */
    private static final float[] GY = new float[8];
    private static final float[] NX = new float[8];
    private static final float[] NY = new float[8];

    /**
     * Feathered glow around the octagonal plate outline: two bands fading outward to
     * transparent, a wide faint one and a narrow stronger one.
     */
    public static void glow(GuiGraphics g, float x, float y, float w, float h, float r,
                            float px, int rgb) {
        // The narrow band is 0.4 of px, so with px 5 the bands reach 5 and 2 pixels out, and the
        // narrow one is drawn over the wide one.
        if ((rgb >>> 24) == 0 || px <= 0F) return;
        feather(g, x, y, w, h, r, px, Palette.alpha(rgb, 0.55F));
        feather(g, x, y, w, h, r, px * 0.4F, Palette.alpha(rgb, 0.7F));
    }

    /** One feathered band: a quad per octagon edge plus a wedge at each corner. */
    private static void feather(GuiGraphics g, float x, float y, float w, float h, float r,
                                float px, int rgb) {
        // a0 keeps the RGB with alpha zero, so each band blends from rgb on the outline to fully
        // transparent at its outer edge.
        int a0 = rgb & 0x00FFFFFF;
        // 0.70710677 is 1 over the square root of 2, so the diagonal offsets (d, d) also have
        // length px; with px 5, d is about 3.54.
        float d = px * 0.70710677f;
        // Indices 0 to 7 walk the corners clockwise from the left end of the top edge. N[i] is the
        // outward normal of the edge from corner i to corner i+1; for example, N[1] = (d, -d)
        // points up and right off the top-right diagonal.
        GX[0] = x + r;     GY[0] = y;         NX[0] = 0f;  NY[0] = -px;
        GX[1] = x + w - r; GY[1] = y;         NX[1] = d;   NY[1] = -d;
        GX[2] = x + w;     GY[2] = y + r;     NX[2] = px;  NY[2] = 0f;
        GX[3] = x + w;     GY[3] = y + h - r; NX[3] = d;   NY[3] = d;
        GX[4] = x + w - r; GY[4] = y + h;     NX[4] = 0f;  NY[4] = px;
        GX[5] = x + r;     GY[5] = y + h;     NX[5] = -d;  NY[5] = d;
        GX[6] = x;         GY[6] = y + h - r; NX[6] = -px; NY[6] = 0f;
        GX[7] = x;         GY[7] = y + r;     NX[7] = -d;  NY[7] = -d;
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer consumer = GuiShapes.buffer(g);
        for (int i = 0; i < 8; i++) {
            // n and p are the next and previous corners, with & 7 wrapping 7+1 to 0 and 0-1 to 7.
            int n = (i + 1) & 7; int p = (i + 7) & 7;
            // ring quad (i -> i+1)
            consumer.addVertex(pose, GX[i] + NX[i], GY[i] + NY[i], 0F).setColor(a0);
            consumer.addVertex(pose, GX[i],         GY[i],         0F).setColor(rgb);
            consumer.addVertex(pose, GX[n],         GY[n],         0F).setColor(rgb);
            consumer.addVertex(pose, GX[n] + NX[i], GY[n] + NY[i], 0F).setColor(a0);
            // miter wedges keep the joints closed
            consumer.addVertex(pose, GX[i] + NX[p], GY[i] + NY[p], 0F).setColor(a0);
            consumer.addVertex(pose, GX[i],         GY[i],         0F).setColor(rgb);
            consumer.addVertex(pose, GX[i] + NX[i], GY[i] + NY[i], 0F).setColor(a0);
            consumer.addVertex(pose, GX[i] + NX[i], GY[i] + NY[i], 0F).setColor(a0);
        }
    }

    /**
     * Hot targets that heat blends toward for the face and rim in frame and plate; PLATE_RIM is
     * plate's cold rim colour.
     */
    private static final int FACE_HOT = 0xF2082236;
    private static final int RIM_HOT = 0xFF6FD9EE;
    private static final int PLATE_RIM = 0xFF2F7F9E;

    /** Boolean form: active maps to full heat, inactive to none. */
    public static void frame(GuiGraphics graphics, float x, float y, float w, float h, boolean active, boolean glows) {
        frame(graphics, x, y, w, h, active ? 1f : 0f, glows);
    }

    /**
     * Hover-heat frame. {@code heat} 0-1 fades in the glow and shifts the face and rim
     * toward their hot colours; at full heat fixed lit colours are used instead.
     */
    public static void frame(GuiGraphics graphics, float x, float y, float w, float h, float heat, boolean glows) {
        // A zero or negative size returns before any geometry, so Draw.endGeom is not reached
        // either.
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = glows ? 7f : 3f;
        float t = Math.max(0f, Math.min(1f, heat));
        // From 0.999 heat the mixes are replaced by fixed face and rim colours that differ from
        // the FACE_HOT and RIM_HOT targets.
        boolean lit = t >= 0.999f;
        face(graphics, x, y, w, h, r, lit ? 0xF20A2D44 : Palette.mix(FACE, FACE_HOT, t));
        if (t > 0.01f) {
            glow(graphics, x, y, w, h, r, 5f, Palette.alpha(0x555AEAFF, t));
        }
        // Rim thickness grows from 0.6 at heat 0 to 1.2 at full heat; the cold colour is CYAN for
        // glowing frames and BORDER otherwise.
        rim(graphics, x, y, w, h, r, 0.6f + 0.6f * t,
                lit ? 0xFF9BF5FF : Palette.mix(glows ? CYAN : BORDER, RIM_HOT, t));
        if (glows) {
            // The inner rim is inset 4 pixels on each side with a 5-pixel chamfer, and the
            // brackets are short diagonals across the top-left and bottom-right corners.
            rim(graphics, x + 4, y + 4, w - 8, h - 8, 5f, 0.45f, 0xA0237287);
            // cyan corner brackets
            line(graphics, x + 2, y + 12, x + 12, y + 2, 0.8f, CYAN);
            line(graphics, x + w - 12, y + h - 2, x + w - 2, y + h - 12, 0.8f, CYAN);
        }
        Draw.endGeom(graphics);
    }

    public static void badge(GuiGraphics graphics, float x, float y, float w, float h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        face(graphics, x, y, w, h, 3f, FACE);
        rim(graphics, x, y, w, h, 3f, 1f, Palette.alpha(color, 0.9f));
        Draw.endGeom(graphics);
    }

    public static void chevron(GuiGraphics graphics, float x, float y, boolean up) {
        // With up, the ends sit 4 pixels below the apex at (x + 3.5, y), so the 7-pixel-wide V
        // points up; otherwise the apex is at y + 4 and it points down.
        float top = up ? y + 4 : y;
        float bottom = up ? y : y + 4;
        line(graphics, x, top, x + 3.5f, bottom, 1.1f, 0xFFBDDEF3);
        line(graphics, x + 3.5f, bottom, x + 7f, top, 1.1f, 0xFFBDDEF3);
        Draw.endGeom(graphics);
    }

    /** Plate with face, top sheen, rim and two corner accents, scaled by {@code strength}. */
    public static void plate(GuiGraphics graphics, float x, float y, float w, float h, float heat, float strength) {
        if (w <= 0.0F || h <= 0.0F || strength <= 0.01F) return;
        // The chamfer is 22 percent of the shorter side, capped at 4. A 40 by 12 plate gets 2.64,
        // and any plate whose shorter side is about 18.2 or more gets 4.
        float radius = Math.min(4.0F, Math.min(w, h) * 0.22F);
        float t = Math.max(0.0F, Math.min(1.0F, heat));
        if (t > 0.01F) {
            glow(graphics, x, y, w, h, radius, 5.0F, Palette.alpha(0x555AEAFF, t * strength));
        }
        face(graphics, x, y, w, h, radius, Palette.alpha(Palette.mix(FACE, FACE_HOT, t), strength));
        sheen(graphics, x, y, w, h, radius, Palette.alpha(0x309FE8FF, (0.6F + 0.4F * t) * strength));
        rim(graphics, x, y, w, h, radius, 0.8f + 0.4f * t,
                Palette.alpha(Palette.mix(PLATE_RIM, RIM_HOT, t), strength));
        // Accents trace the top-left and bottom-right chamfers, shifting from dull gold toward
        // GOLD's value as heat rises.
        int corner = Palette.alpha(Palette.mix(0xFFC9A24E, 0xFFFFDF76, t), strength);
        line(graphics, x, y + radius, x + radius, y, 1.1f, corner);
        line(graphics, x + w - radius, y + h, x + w, y + h - radius, 1.1f, corner);
        Draw.endGeom(graphics);
    }

    private static void sheen(GuiGraphics graphics, float x, float y, float w, float h, float radius, int color) {
        // The sheen fades from color at y + 1 to transparent at half height. In the inset case the
        // centre band spans between the insets, and each side quad runs from (x, y + radius) up to
        // (x + inset, top), a point on the chamfer diagonal, so the sheen stays inside the cut
        // corner.
        float top = y + 1.0F;
        float bottom = y + h * 0.5F;
        float inset = radius - 1.0F;
        if (bottom <= top) return;
        // Uses one full-width gradient instead when the chamfer is at most 1 pixel or reaches half
        // height.
        if (inset <= 0.0F || y + radius >= bottom) {
            GuiShapes.vGradient(graphics, x, top, x + w, bottom, color, color & 0x00FFFFFF);
            return;
        }
        int clear = color & 0x00FFFFFF;
        // margin approximates the gradient's alpha at y + radius. With y 0, h 20 and radius 4, top
        // is 1 and bottom is 10, so the fraction is (10 - 4) / 9, about 0.67, matching the centre
        // band at that height.
        int margin = Palette.alpha(color, (bottom - y - radius) / (bottom - top));
        GuiShapes.vGradient(graphics, x + inset, top, x + w - inset, bottom, color, clear);
        Matrix4f pose = graphics.pose().last().pose();
        VertexConsumer consumer = GuiShapes.buffer(graphics);
        consumer.addVertex(pose, x, y + radius, 0F).setColor(margin);
        consumer.addVertex(pose, x, bottom, 0F).setColor(clear);
        consumer.addVertex(pose, x + inset, bottom, 0F).setColor(clear);
        consumer.addVertex(pose, x + inset, top, 0F).setColor(color);
        consumer.addVertex(pose, x + w - inset, top, 0F).setColor(color);
        consumer.addVertex(pose, x + w - inset, bottom, 0F).setColor(clear);
        consumer.addVertex(pose, x + w, bottom, 0F).setColor(clear);
        consumer.addVertex(pose, x + w, y + radius, 0F).setColor(margin);
    }

    /**
     * Hover-heat plate for an icon button; a disabled button is drawn at reduced
     * strength. Returns the heat so the caller can tint its glyph.
     */
    public static float iconButton(GuiGraphics graphics, float x, float y, float w, float h,
                                   boolean hit, boolean warm, float strength) {
        // Hover heat only builds when the button is both hit and warm. A cold button is drawn at
        // 0.55 of strength, so 1.0 becomes 0.55.
        float heat = HoverFx.of(x, y, w, h, hit && warm);
        plate(graphics, x, y, w, h, heat, warm ? strength : strength * 0.55f);
        return heat;
    }

    /**
     * Pair of stroke chevrons pointing along {@code dir} (+1 or -1). {@code heat} 0..1
     * pushes the pair outward and warms the colour; {@code opacity} scales both strokes,
     * the second drawn fainter than the first.
     */
    public static void chevrons(GuiGraphics graphics, float cx, float cy, float size, int dir, float heat, float opacity) {
        // Sizes scale from a 16-pixel base. With size 16 and heat 0, the first tip lands at cx +
        // 3.4 dir and the second at cx - 0.2 dir, so the pair spans cx - 3.4 to cx + 3.4 along
        // dir. Heat shifts both tips by heat * s; heat is not clamped here. Stroke width never
        // drops below 1.
        float s = size / 16F;
        float arm = 3.2F * s;
        float gap = 3.6F * s;
        float width = Math.max(1.0F, 1.35F * s);
        int stroke = Palette.mix(0xFFE5BE5E, 0xFFFFF1BF, heat);
        for (int step = 0; step < 2; step++) {
            float to = cx + dir * ((arm + gap) / 2.0F - step * gap + heat * s);
            float from = to - dir * arm;
            int color = Palette.alpha(stroke, (step == 0 ? 1.0F : 0.6F) * opacity);
            // Each chevron is two strokes meeting at the tip (to, cy), with arms reaching back to
            // from at arm above and below cy.
            GuiShapes.lineAA(graphics, from, cy - arm, to, cy, width, color);
            GuiShapes.lineAA(graphics, to, cy, from, cy + arm, width, color);
        }
        Draw.endGeom(graphics);
    }

    /**
     * Action control. A lit, enabled control draws a gold body with glow, gradient and
     * double rim; otherwise it falls back to a {@link #plate}.
     */
    public static void control(GuiGraphics graphics, float x, float y, float w, float h, boolean lit, boolean hit, boolean warm) {
        float heat = HoverFx.of(x, y, w, h, hit && warm);
        if (lit && warm) {
            // The gold body adds an 8-pixel glow, a face with a 5-pixel chamfer, a gradient inset
            // 4 at the sides and 2 at top and bottom, a highlight line at y + 2.5, a dark inner
            // rim inset 3, and the outer rim.
            if (heat > 0.01f) {
                glow(graphics, x, y, w, h, 5f, 8f, Palette.alpha(0x66FFD86E, heat));
            }
            face(graphics, x, y, w, h, 5f, Palette.mix(0xFFCFA046, 0xFFE9BE5C, heat));
            GuiShapes.vGradient(graphics, x + 4, y + 2, x + w - 4, y + h - 2,
                    Palette.mix(0xFFF3D27A, 0xFFFFE6A2, heat), Palette.mix(0xFFB07D2C, 0xFFC99236, heat));
            line(graphics, x + 6, y + 2.5f, x + w - 6, y + 2.5f, 0.8f, Palette.alpha(0xFFFFF4D2, 0.55f + 0.3f * heat));
            rim(graphics, x + 3, y + 3, w - 6, h - 6, 3f, 0.8f, 0x996B4714);
            rim(graphics, x, y, w, h, 5f, 1.2f, Palette.mix(0xFFFFE9A0, 0xFFFFF6D6, heat));
            Draw.endGeom(graphics);
            // Returning here keeps the fallback plate from being drawn over the gold body.
            return;
        }
        // A cold control passes heat 0 whatever HoverFx returned, while an unlit but warm one
        // still heats on hover.
        plate(graphics, x, y, w, h, warm ? heat : 0f, 1.0f);
    }
}
