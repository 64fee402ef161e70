/*
 * Renders a player skin as a small flat-shaded 3D figure for GUI screens, along with a head icon
 * and a mirrored reflection. A string id is resolved to a skin through the client's connection.
 * draw then builds the textured faces of every body-part and overlay cube through cube, sorts them
 * by depth and passes them to SceneFx with a shared alpha and a gray shade per face. reflected
 * calls draw once per clipped band under an inverted pose matrix. Every pose change is pushed and
 * popped in a finally block, so the caller's matrix stack is left as it was.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/** Paper-doll renderer for a player skin. */
public final class PlayerSkinPreview {
    private PlayerSkinPreview() {}

    /** Preview lean; CHALLENGER and RIVAL tilt the figure in opposite directions. */
    public enum Pose { STANDING, CHALLENGER, RIVAL }

    /**
     * One projected quad: four screen-space x,y pairs, the matching u,v pairs, the mean projected
     * depth of its corners, and a gray level applied to all three color channels.
     */
    private record Face(float[] points, float[] uv, float depth, int shade) {}

    /**
     * Returns the online player's skin when the connection lists that UUID; otherwise, or with no
     * connection at all, it returns the default skin chosen from the UUID.
     */
    public static PlayerSkin skin(String uuidText) {
        UUID uuid;
        try {
            uuid = UUID.fromString(uuidText);
        } catch (IllegalArgumentException ignored) {
            // Text that is not a UUID is hashed into a name-based UUID, so the same text always
            // yields the same default skin.
            uuid = UUID.nameUUIDFromBytes(uuidText.getBytes(StandardCharsets.UTF_8));
        }
        Minecraft mc = Minecraft.getInstance();
        PlayerInfo info = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(uuid);
        return info == null ? DefaultPlayerSkin.get(uuid) : info.getSkin();
    }

    public static void head(GuiGraphics graphics, String id, int x, int y, int size) {
        PlayerFaceRenderer.draw(graphics, skin(id).texture(), x, y, size);
    }

    public static void draw(GuiGraphics graphics, String id, float x, float footY,
                            float scale, float yaw, float attack, float time, float alpha) {
        draw(graphics, id, x, footY, scale, yaw, attack, time, alpha, Pose.STANDING);
    }

    /** Draws a rippled, fading reflection below the figure in horizontal bands. */
    public static void reflected(GuiGraphics graphics, String id, float x, float footY,
                                 float scale, float yaw, float attack, float time, float alpha, Pose pose) {
        // Reduced motion freezes the ripple phase, but each band keeps a fixed offset of sin(band
        // * 2.9) scaled by distance, so the reflection stays staggered rather than straight.
        if (Ui.reducedMotion()) time = 0;
        int bands = 6;
        // The six bands share 0.40 of the figure scale, the same ratio by which the flip below
        // compresses the figure; with scale 60, each band is 4 pixels tall.
        float bandH = scale * 0.40f / bands;
        for (int band = 0; band < bands; band++) {
            float distance = band / (float) bands;
            // The horizontal wobble grows deeper into the reflection, from 1x the sine at the top
            // band to 3.5x at the last band (distance 5/6).
            float ripple = (float) Math.sin(time * 0.7 + band * 2.9) * (1 + distance * 3);
            // Each pass is clipped to its own strip, trimmed by half a pixel at the bottom, so
            // only this band's slice of the mirrored figure shows.
            Draw.clip(graphics, x - scale * 0.6f, footY + band * bandH,
                    x + scale * 0.6f, footY + (band + 1) * bandH - 0.5f);
            graphics.pose().pushPose();
            try {
                // Translating and then scaling maps a y of v to footY*1.4 - 0.4v. This leaves the
                // foot line in place and mirrors a point k pixels above it to 0.4k below; with
                // footY 100, a head top at 40 lands at 124.
                graphics.pose().translate(ripple, footY * 1.4f, 0);
                graphics.pose().scale(1, -0.4f, 1);
                // Opacity falls off quadratically: band 0 gets 0.31 of alpha and band 3 about
                // 0.078, and very faint bands drop out through draw's alpha cutoff.
                draw(graphics, id, x, footY, scale, yaw, attack, time,
                        alpha * 0.31f * (1 - distance) * (1 - distance), pose);
            } finally {
                graphics.pose().popPose();
                Draw.unclip(graphics);
            }
        }
    }

    public static void draw(GuiGraphics graphics, String id, float x, float footY,
                            float scale, float yaw, float attack, float time, float alpha, Pose pose) {
        // Missing ids and near-invisible alpha draw nothing, which also ends the faintest
        // reflection bands early.
        if (id == null || id.isEmpty() || alpha < 0.003f) return;
        if (Ui.reducedMotion()) time = 0;
        // ceremonial is 0 for STANDING, 1 for CHALLENGER and -1 for RIVAL; it sets the tilt sign,
        // and its absolute value drives the leg spread and arm raise.
        float ceremonial = pose == Pose.STANDING ? 0 : pose == Pose.CHALLENGER ? 1 : -1;
        // At time 0, a STANDING figure gets arm angles of -0.035 and 0.035 radians, CHALLENGER
        // gives right 0.34 and left -0.27, and RIVAL gives right 0.27 and left -0.34. The sine
        // adds a sway of ±0.018 to each arm in opposite phase.
        float rightArm = -0.035f + (float) Math.sin(time * 0.95) * 0.018f
                + Math.abs(ceremonial) * 0.34f + ceremonial * 0.035f;
        float leftArm = 0.035f - (float) Math.sin(time * 0.95) * 0.018f
                - Math.abs(ceremonial) * 0.34f + ceremonial * 0.035f;

        graphics.pose().pushPose();
        try {
            // Tilt the whole figure around its foot point.
            if (ceremonial != 0) {
                graphics.pose().translate(x, footY, 0);
                graphics.pose().mulPose(Axis.ZP.rotation(ceremonial * 0.15f));
                graphics.pose().translate(-x, -footY, 0);
            }
            PlayerSkin skin = skin(id);
            // Slim models have 3-pixel arms and classic models 4; the arm cubes are shifted by
            // half that width so they sit flush against the 8-wide body.
            float arm = skin.model() == PlayerSkin.Model.SLIM ? 3 : 4;
            List<Face> faces = new ArrayList<>();
            // Model coordinates follow the skin's pixel grid, 32 pixels from head top to feet with
            // y growing downward, so one unit is scale/32 screen pixels.
            float unit = scale / 32f;
            // cy and sy rotate every vertex about the vertical axis, and the sign of sy also picks
            // which side face of each cube is built.
            float cy = (float) Math.cos(yaw), sy = (float) Math.sin(yaw);

            // Legs hang from a hip pivot at y 20 and spread by ±0.30 radians in either ceremonial
            // pose; each uv row gives the front, side and top rectangles in that order.
            cube(faces, -2, 20, 4, 12, 4, new int[][]{{4, 20, 4, 12}, {0, 20, 4, 12}, {4, 16, 4, 4}},
                    x, footY, unit, cy, sy, Math.abs(ceremonial) * 0.30f, false, 20);
            cube(faces, 2, 20, 4, 12, 4, new int[][]{{20, 52, 4, 12}, {16, 52, 4, 12}, {20, 48, 4, 4}},
                    x, footY, unit, cy, sy, -Math.abs(ceremonial) * 0.30f, false, 20);
            // Arms pivot at the shoulder, y 8, by the angles computed above; the side strip stays
            // 4 wide because it spans the arm's depth, not its width.
            cube(faces, -4 - arm / 2, 8, arm, 12, 4, new int[][]{{44, 20, (int) arm, 12}, {40, 20, 4, 12}, {44, 16, (int) arm, 4}},
                    x, footY, unit, cy, sy, rightArm, false, 8);
            cube(faces, 4 + arm / 2, 8, arm, 12, 4, new int[][]{{36, 52, (int) arm, 12}, {32, 52, 4, 12}, {36, 48, (int) arm, 4}},
                    x, footY, unit, cy, sy, leftArm, false, 8);
            // The body passes pivot 0, so cube applies no swing to it.
            cube(faces, 0, 8, 8, 12, 4, new int[][]{{20, 20, 8, 12}, {16, 20, 4, 12}, {20, 16, 8, 4}},
                    x, footY, unit, cy, sy, 0, false, 0);
            // The second-layer cubes repeat each limb and the body, reaching 0.125 further out on
            // every side, and share that part's swing so the overlay moves with it.
            cube(faces, -2, 19.875f, 4.25f, 12.25f, 4.25f, new int[][]{{4, 36, 4, 12}, {0, 36, 4, 12}, {4, 32, 4, 4}},
                    x, footY, unit, cy, sy, Math.abs(ceremonial) * 0.30f, false, 20);
            cube(faces, 2, 19.875f, 4.25f, 12.25f, 4.25f, new int[][]{{4, 52, 4, 12}, {0, 52, 4, 12}, {4, 48, 4, 4}},
                    x, footY, unit, cy, sy, -Math.abs(ceremonial) * 0.30f, false, 20);
            cube(faces, 0, 7.875f, 8.25f, 12.25f, 4.25f, new int[][]{{20, 36, 8, 12}, {16, 36, 4, 12}, {20, 32, 8, 4}},
                    x, footY, unit, cy, sy, 0, false, 0);
            cube(faces, -4 - arm / 2, 7.875f, arm + 0.25f, 12.25f, 4.25f, new int[][]{{44, 36, (int) arm, 12}, {40, 36, 4, 12}, {44, 32, (int) arm, 4}},
                    x, footY, unit, cy, sy, rightArm, false, 8);
            cube(faces, 4 + arm / 2, 7.875f, arm + 0.25f, 12.25f, 4.25f, new int[][]{{52, 52, (int) arm, 12}, {48, 52, 4, 12}, {52, 48, (int) arm, 4}},
                    x, footY, unit, cy, sy, leftArm, false, 8);
            // The head and hat turn about the vertical axis by attack * 0.15 radians instead of
            // pivoting in the figure plane.
            cube(faces, 0, 0, 8, 8, 8, new int[][]{{8, 8, 8, 8}, {0, 8, 8, 8}, {8, 0, 8, 8}},
                    x, footY, unit, cy, sy, attack * 0.15f, true, 0);
            cube(faces, 0, -0.25f, 8.5f, 8.5f, 8.5f, new int[][]{{40, 8, 8, 8}, {32, 8, 8, 8}, {40, 0, 8, 8}},
                    x, footY, unit, cy, sy, attack * 0.15f, true, 0);

            // Faces are drawn in descending depth, so those with the largest mean depth go down
            // first and the rest paint over them.
            faces.sort(Comparator.comparingDouble(face -> -face.depth));
            List<SceneFx.MaterialFace> material = new ArrayList<>(faces.size());
            for (Face face : faces) {
                int channel = face.shade;
                // Alpha becomes the top byte and the shade fills red, green and blue; alpha 0.5
                // with shade 191 gives 0x80BFBFBF.
                int fade = Math.round(alpha * 255) << 24;
                material.add(new SceneFx.MaterialFace(face.points, face.uv, fade | channel << 16 | channel << 8 | channel));
            }
            SceneFx.materials(graphics, skin.texture(), material);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Builds three faces of a box centred on cx and on z 0, spanning y to y+h downward: the front
     * at z0, the side picked by the sign of sy, and the top. Each vertex is swung, yawed, shifted
     * so the feet sit at 0, projected, and placed relative to anchorX and footY.
     */
    private static void cube(List<Face> out, float cx, float y, float w, float h, float d,
                             int[][] uv, float anchorX, float footY, float unit, float cy, float sy,
                             float swing, boolean fixedHead, float pivotY) {
        float x0 = cx - w / 2, x1 = cx + w / 2, z0 = -d / 2, z1 = d / 2;
        float[][][] faces = {
                {{x0, y, z0}, {x1, y, z0}, {x1, y + h, z0}, {x0, y + h, z0}},
                sy >= 0
                        ? new float[][]{{x1, y, z0}, {x1, y, z1}, {x1, y + h, z1}, {x1, y + h, z0}}
                        : new float[][]{{x0, y, z1}, {x0, y, z0}, {x0, y + h, z0}, {x0, y + h, z1}},
                {{x0, y, z1}, {x1, y, z1}, {x1, y, z0}, {x0, y, z0}}
        };
        // Gray levels for the front, side and top faces, which makes the side the darkest.
        int[] shades = {251, 191, 240};
        for (int face = 0; face < 3; face++) {
            float[] screen = new float[8];
            float depth = 0;
            for (int vertex = 0; vertex < 4; vertex++) {
                float vx = faces[face][vertex][0], vy = faces[face][vertex][1], vz = faces[face][vertex][2];
                float c = (float) Math.cos(swing), s = (float) Math.sin(swing);
                // Head mode rotates in the x-z plane about the model origin, turning the head
                // sideways.
                if (fixedHead) {
                    float rx = vx * c + vz * s;
                    vz = -vx * s + vz * c;
                    vx = rx;
                } else if (pivotY != 0) {
                    float px = vx - cx, py = vy - pivotY;
                    vx = cx + px * c - py * s;
                    vy = pivotY + px * s + py * c;
                }
                // Yaw is applied after the swing, and subtracting 32 puts the feet at y 0, so the
                // projected point is relative to footY.
                AbyssPerspective.Point projected = AbyssPerspective.actor(vx * cy + vz * sy, vy - 32, -vx * sy + vz * cy);
                screen[vertex * 2] = anchorX + projected.x() * unit;
                screen[vertex * 2 + 1] = footY + projected.y() * unit;
                // depth sums the four corners and is averaged when the face is stored.
                depth += projected.depth();
            }
            int[] image = uv[face];
            // Pixel positions are divided by 64, the skin sheet size; the front rectangle
            // {8,8,8,8} becomes u 0.125 to 0.25.
            float u0 = image[0] / 64f, v0 = image[1] / 64f;
            float u1 = (image[0] + image[2]) / 64f;
            float v1 = (image[1] + image[3]) / 64f;
            // The uv corners follow the vertex order, so the first vertex takes (u0, v0) and the
            // third takes (u1, v1).
            out.add(new Face(screen, new float[]{u0, v0, u1, v0, u1, v1, u0, v1}, depth / 4, shades[face]));
        }
    }
}
