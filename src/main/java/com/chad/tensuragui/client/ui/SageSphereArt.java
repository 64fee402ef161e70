/*
 * Builds one frame of the sphere as flat screen geometry. Points on or near a unit sphere are
 * rotated with CompanionWorld's helpers, perspective-projected by `project`, and stored either as
 * line strokes that carry their depth or as crystal triangles packed into float arrays. Latitude
 * rings, orbit rings and ticks are sorted back to front. The wave runs are added after that sort,
 * so they always come last in the stroke list. Crystals go into a separate face list, each
 * crystal's triangles depth-sorted on their own. Both lists are returned as unmodifiable copies.
 */
package com.chad.tensuragui.client.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Procedural wireframe sphere: rotating latitude rings, tilted orbit rings,
 * tick marks with small glyphs, orbiting crystals, vertical wave runs and a
 * central crystal. Strokes keep their depth for front-hemisphere highlighting.
 */
public final class SageSphereArt {

    private SageSphereArt() {}

    /**
     * Endpoints are in screen pixels. Depth is the mean rotated z of the two ends, used for
     * sorting and for front-side glow.
     */
    public record Stroke(float x, float y, float xx, float yy, float width, int color, float alpha,
                         float depth) {}

    /**
     * Each face holds nine floats: three vertices, with the third repeated as a fourth so the
     * triangle fills a quad slot, then the ARGB colour bits read as a float.
     */
    public record Mesh(List<Stroke> strokes, List<float[]> faces) {}

    private static float[] project(CompanionWorld.V point, float cx, float cy, float radius) {
        // The viewer sits at z=3.8, so z=1 scales by about 1.357 and z=−1 by about 0.792. y is
        // negated because screen y grows downward, and z is kept as the third element for depth.
        float scale = 3.8F / (3.8F - point.z());
        return new float[]{cx + point.x() * radius * scale, cy - point.y() * radius * scale,
                point.z()};
    }

    private static void line(List<Stroke> out, float[] a, float[] b, float width, int color,
                             float alpha) {
        out.add(new Stroke(a[0], a[1], b[0], b[1], width, color, alpha, (a[2] + b[2]) / 2.0F));
    }

    public static Mesh build(float cx, float cy, float radius, float time) {
        ArrayList<Stroke> strokes = new ArrayList<>();
        ArrayList<float[]> faces = new ArrayList<>();
        for (int latitude = 0; latitude < 9; latitude++) {
            // Nine latitudes from −1.12 to +1.12 rad in steps of 0.28; latitude 4 is the equator
            // and is drawn thicker.
            float lat = -1.12F + latitude * 0.28F;
            float ring = CompanionWorld.cos(lat);
            float y = CompanionWorld.sin(lat);
            float turn = time * 0.24F + latitude * 0.31F;
            for (int segment = 0; segment < 64; segment++) {
                // Skips 3 of every 19 segments, with the gap pattern shifted per ring so gaps
                // don't line up. Latitude 0, for example, drops segments 16–18, 35–37 and 54–56.
                if ((segment + latitude * 3) % 19 > 15) continue;
                float a0 = turn + segment * 6.2831855F / 64.0F;
                float a1 = turn + (segment + 1) * 6.2831855F / 64.0F;
                // Both endpoints get the same time-dependent rotation, so the whole ring tumbles.
                // Front segments (z>0.35) take the bright colour, and alpha runs from 0.09 at the
                // back up to 0.47 at z=1.
                CompanionWorld.V from = CompanionWorld.rotate(CompanionWorld.v(
                        CompanionWorld.cos(a0) * ring, y, CompanionWorld.sin(a0) * ring),
                        CompanionWorld.v(0.28 + time * 0.13, 0.30, -0.18));
                CompanionWorld.V to = CompanionWorld.rotate(CompanionWorld.v(
                        CompanionWorld.cos(a1) * ring, y, CompanionWorld.sin(a1) * ring),
                        CompanionWorld.v(0.28 + time * 0.13, 0.30, -0.18));
                line(strokes, project(from, cx, cy, radius), project(to, cx, cy, radius),
                        latitude == 4 ? 0.9F : 0.40F, from.z() > 0.35F ? 0x8ff3ff : 0x168bff,
                        0.09F + Math.max(0.0F, from.z()) * 0.38F);
            }
        }
        for (int ring = 0; ring < 3; ring++) {
            for (int step = 0; step < 92; step++) {
                // 92 segments per ring, and 0.06829549 is 2π/92, so each segment ends where the
                // next begins. Odd rings turn the other way.
                float angle = step * 6.2831855F / 92.0F
                        + time * (ring % 2 == 1 ? -0.18F : 0.15F) + ring * 0.8F;
                // Where sin(3·angle+ring) exceeds 0.82 the segment is dropped, cutting three gaps
                // into each ring.
                float halo = CompanionWorld.sin(angle * 3.0F + ring);
                if (halo > 0.82F) continue;
                // Each ring gets its own rotation basis, so the three rings tilt differently;
                // their radius of 1.025 sits just outside the sphere.
                CompanionWorld.V basis = CompanionWorld.v(0.4 + ring * 1.03,
                        0.48 + ring * 0.73, -0.28 + ring * 0.42);
                CompanionWorld.V from = CompanionWorld.rotate(CompanionWorld.v(
                        CompanionWorld.cos(angle) * 1.025, CompanionWorld.sin(angle) * 1.025,
                        0.0), basis);
                CompanionWorld.V to = CompanionWorld.rotate(CompanionWorld.v(
                        CompanionWorld.cos(angle + 0.06829549F) * 1.025,
                        CompanionWorld.sin(angle + 0.06829549F) * 1.025, 0.0), basis);
                line(strokes, project(from, cx, cy, radius), project(to, cx, cy, radius),
                        0.45F + (CompanionWorld.sin(angle * 2.2 + ring) + 1.0F) / 2.0F * 0.65F,
                        from.z() > 0.35F ? 0x8ff3ff : 0x168bff,
                        0.18F + Math.max(0.0F, from.z()) * 0.55F);
            }
        }
        // 24 radial ticks from radius 0.96 to 1.025 that rotate against time. Every third tick, 8
        // in all, also gets a small three-stroke glyph sized 1.8% of the radius at the tick's
        // depth.
        for (int i = 0; i < 24; i++) {
            float angle = i * 6.2831855F / 24.0F - time * 0.16F;
            CompanionWorld.V basis = CompanionWorld.v(0.22, 0.38, -0.18);
            CompanionWorld.V core = CompanionWorld.rotate(CompanionWorld.v(CompanionWorld.cos(angle) * 0.96,
                    CompanionWorld.sin(angle) * 0.96, 0.12), basis);
            float[] a = project(core, cx, cy, radius);
            float[] b = project(CompanionWorld.rotate(CompanionWorld.v(CompanionWorld.cos(angle) * 1.025,
                    CompanionWorld.sin(angle) * 1.025, 0.12), basis), cx, cy, radius);
            line(strokes, a, b, 0.55F, 0x63d8ff, a[2] > 0.10F ? 0.62F : 0.20F);
            if (i % 3 == 0) {
                float size = radius * 0.018F;
                float[][] node = {{a[0] - size, a[1] - size, a[2]}, {a[0], a[1] + size, a[2]},
                        {a[0] + size, a[1] - size, a[2]}, {a[0] - size, a[1], a[2]}};
                for (int k = 1; k < node.length; k++) {
                    line(strokes, node[k - 1], node[k], 0.65F, 0x8ff3ff, a[2] > 0.10F ? 0.65F : 0.18F);
                }
            }
        }
        // Sorting by ascending depth puts back strokes first for painter's-order drawing. Strokes
        // added below are not part of this sort.
        strokes.sort(Comparator.comparing(Stroke::depth));

        for (int eye = 0; eye < 5; eye++) {
            float angle = eye * 6.2831855F / 5.0F + time * 0.19F;
            CompanionWorld.V orbit = CompanionWorld.rotate(CompanionWorld.v(
                    CompanionWorld.cos(angle) * 1.11, CompanionWorld.sin(angle) * 1.11, 0.0),
                    CompanionWorld.v(0.6, 0.5, 0.14));
            float[] p = project(orbit, cx, cy, radius);
            // Size and alpha grow with depth: at z=+1 the crystal is 0.042·radius with alpha 0.74,
            // and at z=−1 it is 0.028·radius with alpha 0.32.
            crystal(faces, p[0], p[1], radius * (0.028F + 0.007F * (p[2] + 1.0F)),
                    time + eye, 0.32F + (p[2] + 1.0F) * 0.21F);
        }

        // Three vertical waves spanning 1.36·radius about cy. The sin(πu) envelope pins both ends
        // to cx, and their fixed depth of 1.0 puts them above the glow threshold the skin uses.
        float axis = radius * 1.36F;
        for (int run = 0; run < 3; run++) {
            float[] previous = null;
            for (int step = 0; step <= 40; step++) {
                float u = step / 40.0F;
                float offset = (u - 0.5F) * axis;
                float arch = CompanionWorld.sin(u * 5.2 + time * 0.9 + run * 2)
                        * radius * 0.13F * CompanionWorld.sin(u * 3.141592653589793);
                float[] point = {cx + arch, cy + offset, 1.0F};
                if (previous != null) {
                    line(strokes, previous, point, 0.80F, run == 1 ? 0x8ff3ff : 0x168bff,
                            0.28F + run * 0.12F);
                }
                previous = point;
            }
        }
        // The central crystal is added to the faces last.
        crystal(faces, cx, cy, radius * 0.14F, time, 0.94F);
        return new Mesh(List.copyOf(strokes), List.copyOf(faces));
    }

    private static void crystal(List<float[]> faces, float cx, float cy, float radius,
                                float phase, float alpha) {
        // Double pyramid: apexes at ±1.5 on y and four equator vertices.
        CompanionWorld.V[] diamond = {CompanionWorld.v(0, 1.5, 0), CompanionWorld.v(0.55, 0, 0.45),
                CompanionWorld.v(-0.55, 0, 0.45), CompanionWorld.v(-0.55, 0, -0.45),
                CompanionWorld.v(0.55, 0, -0.45), CompanionWorld.v(0, -1.5, 0)};
        float[][] p = new float[diamond.length][];
        for (int i = 0; i < diamond.length; i++) {
            CompanionWorld.V value = CompanionWorld.rotate(diamond[i],
                    CompanionWorld.v(phase * 0.7, 0.16, 0.06));
            p[i] = project(value, cx, cy, radius);
        }
        int[][] tris = {{0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 1},
                {5, 2, 1}, {5, 3, 2}, {5, 4, 3}, {5, 1, 4}};
        int[] colors = {0x168bff, 0x102c48, 0x63d8ff, 0xd8f6ff,
                0x102c48, 0x168bff, 0x63d8ff, 0x8ff3ff};
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < tris.length; i++) order.add(i);
        // Triangles are ordered by the summed z of their vertices, lowest first, so far faces are
        // emitted before near ones.
        order.sort(Comparator.comparingDouble(
                index -> p[tris[index][0]][2] + p[tris[index][1]][2] + p[tris[index][2]][2]));
        for (int index : order) {
            int[] tri = tris[index];
            // The alpha byte is round(alpha·0.85·255), for example 0.94 → 200, placed above the
            // 24-bit colour, and the bits are reinterpreted as a float.
            faces.add(new float[]{p[tri[0]][0], p[tri[0]][1], p[tri[1]][0], p[tri[1]][1],
                    p[tri[2]][0], p[tri[2]][1], p[tri[2]][0], p[tri[2]][1],
                    Float.intBitsToFloat((Math.round(alpha * 0.85F * 255.0F) << 24)
                            | colors[index])});
        }
    }
}
