/*
 * Draws a tilted card. Face corners are projected through AbyssPerspective.card into colour-tagged
 * float arrays, which are handed together to SceneFx.faces. Layered glow lines then trace the
 * outline and the flap creases, and a hexagon, a sigil and, on the front card only, a seal are
 * stacked at a projected core point. The front flag flips the viewing angles and strengthens the
 * glows. Both pose pushes are popped in finally blocks, so the caller's pose stack is left as it
 * was.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.math.Axis;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws an inclined envelope card in perspective: a tiled face with flaps, glowing
 * edges and a hexagonal core sigil.
 */
public final class AbyssEnvelope {
	private AbyssEnvelope() {
	}

	private static AbyssPerspective.Point p(float x, float y, float z, float focal,
			float yaw, float pitch) {
		return AbyssPerspective.card(x, y, z, focal, yaw, pitch);
	}

	/**
	 * Packs the four projected corners as x,y pairs in slots 0-7 and the ARGB colour's raw bits in
	 * slot 8 (via Float.intBitsToFloat), so one array carries both geometry and colour; world
	 * needs at least four rows of x,y,z.
	 */
	private static float[] face(float[][] world, float focal, float yaw, float pitch, int color) {
		float[] out = new float[9];
		for (int i = 0; i < 4; i++) {
			AbyssPerspective.Point point = p(world[i][0], world[i][1], world[i][2], focal, yaw, pitch);
			out[i * 2] = point.x();
			out[i * 2 + 1] = point.y();
		}
		out[8] = Float.intBitsToFloat(color);
		return out;
	}

	/**
	 * Three passes run from a wide faint halo to a thin bright core; front raises only the halo,
	 * from 0.05 to 0.16 of alpha.
	 */
	private static void edge(GuiGraphics gfx, AbyssPerspective.Point a, AbyssPerspective.Point b,
			float alpha, boolean front) {
		Draw.smoothLineGeom(gfx, a.x(), a.y(), b.x(), b.y(), 5.0F, Palette.alpha(0xFF168BFF, alpha * (front ? 0.16F : 0.05F)));
		Draw.smoothLineGeom(gfx, a.x(), a.y(), b.x(), b.y(), 1.7F, Palette.alpha(0xFF63D8FF, alpha * 0.38F));
		Draw.smoothLineGeom(gfx, a.x(), a.y(), b.x(), b.y(), 0.55F, Palette.alpha(0xFFD8F6FF, alpha * 0.90F));
	}

	public static void paint(GuiGraphics gfx, float cx, float cy, float dim, float yaw,
			float entry, float alpha, boolean front) {
		// Near-invisible cards return before any pose is pushed, so there is nothing to undo.
		if (alpha < 0.003F) return;
		float pitch = front ? -0.28F : 0.32F;
		float tilt = front ? 0.17F : -0.12F;
		float height = dim * 0.62F;
		float depth = dim * 0.055F;
		gfx.pose().pushPose();
		try {
			gfx.pose().translate(cx, cy, 0.0F);
			gfx.pose().mulPose(Axis.ZP.rotation(yaw));

			java.util.List<float[]> faces = new ArrayList<>();
			// Thickness strip on the top edge (y = -height/2) when tilt is positive and on the
			// bottom edge otherwise, spanning z from 0 to depth.
			float[][] top = {{-dim / 2, tilt > 0 ? -height / 2 : height / 2, 0}, {dim / 2, tilt > 0 ? -height / 2 : height / 2, 0}, {dim / 2, tilt > 0 ? -height / 2 : height / 2, depth}, {-dim / 2, tilt > 0 ? -height / 2 : height / 2, depth}};
			// pitch and tilt fill card's yaw and pitch slots, and dim serves as the focal length.
			faces.add(face(top, dim, pitch, tilt, Palette.alpha(0xFF102C48, alpha)));
			float side = pitch < 0 ? -dim / 2 : dim / 2;
			faces.add(face(new float[][]{{side, -height / 2, 0}, {side, -height / 2, depth}, {side, height / 2, depth}, {side, height / 2, 0}}, dim, pitch, tilt, Palette.alpha(0xFF102C48, alpha)));
			for (int gy = 0; gy < 8; gy++) {
				for (int gx = 0; gx < 14; gx++) {
					float x0 = -dim / 2 + gx * dim / 14f;
					float y0 = -height / 2 + gy * height / 8f;
					// Per-tile shade from an integer hash: floorMod(..., 19) gives 0-18, so t runs
					// from 0.18 to about 0.457; gx = 1, gy = 1 gives 71 mod 19 = 14, so t ≈ 0.395.
					float t = 0.18F + (Math.floorMod(gx * 37 + gy * 23 + gx * gy * 11, 19) / 65f);
					faces.add(face(new float[][]{{x0, y0, 0}, {x0 + dim / 14f, y0, 0}, {x0 + dim / 14f, y0 + height / 8f, 0}, {x0, y0 + height / 8f, 0}}, dim, pitch, tilt, Palette.alpha(Palette.mix(0xFF020A18, 0xFF102C48, t), alpha)));
				}
			}
			float cut = -0.10F;
			// Each flap repeats its last corner, so its four-corner array describes a triangle;
			// the flaps sit slightly off the z = 0 tile plane.
			faces.add(face(new float[][]{{-dim / 2, -height / 2, cut}, {0, 2.0F, cut}, {-dim / 2, height / 2, cut}, {-dim / 2, height / 2, cut}}, dim, pitch, tilt, Palette.alpha(0xFF102C48, alpha * 0.37F)));
			faces.add(face(new float[][]{{dim / 2, -height / 2, cut}, {dim / 2, height / 2, cut}, {0, 2.0F, cut}, {0, 2.0F, cut}}, dim, pitch, tilt, Palette.alpha(0xFF020A18, alpha * 0.48F)));
			faces.add(face(new float[][]{{-dim / 2, height / 2, -0.2F}, {0, -height * 0.05F, -0.2F}, {dim / 2, height / 2, -0.2F}, {dim / 2, height / 2, -0.2F}}, dim, pitch, tilt, Palette.alpha(0xFF102C48, alpha * 0.28F)));
			faces.add(face(new float[][]{{-dim / 2 + 2, -height / 2 + 3, 0}, {dim / 2 - 2, -height / 2 + 3, 0}, {3, height * 0.17F + 3, 0}, {3, height * 0.17F + 3, 0}}, dim, pitch, tilt, Palette.alpha(0xFF020A18, alpha * 0.72F)));
			faces.add(face(new float[][]{{-dim / 2, -height / 2, -1}, {dim / 2, -height / 2, -1}, {0, height * 0.12F, -dim * 0.05F}, {0, height * 0.12F, -dim * 0.05F}}, dim, pitch, tilt, Palette.alpha(Palette.mix(0xFF102C48, 0xFFA9B7CC, 0.055F), alpha * 0.83F)));
			Draw.endGeom(gfx);
			SceneFx.faces(gfx, faces);
			// a and b are the top corners at z = -1 and e is the tip of the last flap, so the a-e
			// and b-e lines follow that flap's edges; f is the top-left corner at the strip's
			// depth.
			AbyssPerspective.Point a = p(-dim / 2, -height / 2, -1, dim, pitch, tilt);
			AbyssPerspective.Point b = p(dim / 2, -height / 2, -1, dim, pitch, tilt);
			AbyssPerspective.Point c = p(-dim / 2, height / 2, 0, dim, pitch, tilt);
			AbyssPerspective.Point d = p(dim / 2, height / 2, 0, dim, pitch, tilt);
			AbyssPerspective.Point e = p(0, height * 0.12F, -dim * 0.05F, dim, pitch, tilt);
			AbyssPerspective.Point f = p(-dim / 2, -height / 2, depth, dim, pitch, tilt);
			edge(gfx, f, p(dim / 2, -height / 2, depth, dim, pitch, tilt), alpha * 0.50F, front);
			edge(gfx, f, a, alpha * 0.60F, front);
			edge(gfx, a, b, alpha, front); edge(gfx, b, d, alpha, front); edge(gfx, d, c, alpha, front); edge(gfx, c, a, alpha, front);
			edge(gfx, a, e, alpha * 0.55F, false); edge(gfx, b, e, alpha * 0.55F, false); edge(gfx, c, e, alpha * 0.40F, false); edge(gfx, d, e, alpha * 0.40F, false);
			Draw.endGeom(gfx);
			AbyssPerspective.Point core = p(0, height * 0.08F, -5, dim, pitch, tilt);
			float coreRadius = dim * (front ? 0.145F : 0.12F);
			SceneFx.light(gfx, core.x(), core.y(), coreRadius * 2.2F, coreRadius * 2.2F, 0xFF168BFF, alpha * (front ? 0.50F : 0.16F));
			gfx.pose().pushPose();
			try {
				gfx.pose().translate(core.x(), core.y(), 0.0F);
				gfx.pose().scale(0.94F, 1.0F, 1.0F);
				// Hexagon vertices are built directly in the translated, x-squeezed frame,
				// bypassing the card projection, so the hexagon stays flat on screen.
				for (int i = 0; i < 6; i++) {
					float a0 = i * (float) Math.PI / 3.0F, a1 = (i + 1) * (float) Math.PI / 3.0F;
					edge(gfx, new AbyssPerspective.Point((float) Math.cos(a0) * coreRadius, (float) Math.sin(a0) * coreRadius, 0), new AbyssPerspective.Point((float) Math.cos(a1) * coreRadius, (float) Math.sin(a1) * coreRadius, 0), alpha, front);
				}
				Draw.endGeom(gfx);
				AbyssSkin.sigil(gfx, 0, 0, coreRadius * 0.84F, alpha);
				if (front) AbyssSeal.paint(gfx, 0, 0, coreRadius * 0.66F, coreRadius * 0.66F, alpha * 0.65F, false, 0.0F, true);
			} finally {
				gfx.pose().popPose();
			}
		} finally {
			gfx.pose().popPose();
		}
	}
}
