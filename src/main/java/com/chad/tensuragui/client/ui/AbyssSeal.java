/*
 * Builds a circular seal as vector paths, rasterises it into four alpha masks and paints them as
 * cached textures. masks fills three paths, bold rings (line), fine detail (weave) and diamonds
 * (marks), picking one of two patterns by strike; a positive decay re-projects every path through
 * AbyssPerspective.floor. The paths become the lake, core, pass and ink masks in that order, and
 * paint draws them with matching colours.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Vector seal marks rendered into glow and stroke masks. */
public final class AbyssSeal {
	private static final float TAU = (float) (Math.PI * 2.0D);

	private AbyssSeal() {
	}

	/**
	 * Places about one vertex per 3 units of arc length, with at least 8; a full circle of radius
	 * 30 gives round(6.283 × 30 / 3) = 63 steps. The first point starts a new subpath, so separate
	 * arcs are never joined.
	 */
	private static void arc(VectorMask.Path path, float cx, float cy, float rx, float ry, float a0, float a1) {
		int samples = Math.max(8, Math.round((a1 - a0) * Math.max(rx, ry) / 3.0F));
		for (int i = 0; i <= samples; i++) {
			float angle = a0 + (a1 - a0) * i / samples;
			float x = cx + (float) Math.cos(angle) * rx;
			float y = cy + (float) Math.sin(angle) * ry;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
	}

	/**
	 * Draws a line from the inner fraction of the radii at innerAngle to the outer fraction at
	 * outerAngle: equal angles give a radial tick, equal fractions give a chord.
	 */
	private static void segment(VectorMask.Path path, float cx, float cy, float rx, float ry, float inner, float innerAngle, float outer, float outerAngle) {
		path.moveTo(cx + (float) Math.cos(innerAngle) * rx * inner, cy + (float) Math.sin(innerAngle) * ry * inner)
				.lineTo(cx + (float) Math.cos(outerAngle) * rx * outer, cy + (float) Math.sin(outerAngle) * ry * outer);
	}

	public static float[][] masks(int w, int h, float scale, boolean dense) {
		return masks(w, h, scale, dense, 0.0F, false);
	}

	/** A positive decay shrinks the seal and projects it onto a tilted floor. */
	public static float[][] masks(int w, int h, float scale, boolean dense, float decay, boolean strike) {
		// Radii shrink by 1 - decay, and paint enlarges the texture by 1/(1 - decay) to match, so
		// the drawn radii stay width by height in GUI units.
		float inset = 7.0F * scale, cx = w / 2.0F, cy = h / 2.0F;
		float edge = 1.0F - decay;
		float radiusX = (cx - inset) * edge;
		float radiusY = (cy - inset) * edge;
		VectorMask.Path line = new VectorMask.Path();
		VectorMask.Path weave = new VectorMask.Path();
		VectorMask.Path marks = new VectorMask.Path();

		if (strike) {
			for (float factor : new float[]{1.00F, 0.985F, 0.940F, 0.910F, 0.770F, 0.745F, 0.420F}) {
				// Only the outermost ring and the 0.745 ring go to the bold line path; the others
				// are fine weave rings.
				arc(factor == 1.0F || factor == 0.745F ? line : weave, cx, cy, radiusX * factor, radiusY * factor, 0.0F, TAU);
			}
			for (int i = 0; i < 120; i++) {
				float angle = TAU * i / 120.0F;
				// Draws 120 ticks, with every tenth reaching further inward (0.890 instead of
				// 0.925 of the radius).
				segment(weave, cx, cy, radiusX, radiusY, i % 10 == 0 ? 0.890F : 0.925F, angle, 0.940F, angle);
			}
			for (int i = 0; i < 6; i++) {
				float crown = TAU * i / 6.0F + 0.12F;
				// Six 40° arcs (0.698 rad) at 0.63 of the radius, each offset by 0.12 rad, each
				// with a spoke and a small circle 30° further round.
				arc(line, cx, cy, radiusX * 0.630F, radiusY * 0.630F, crown, crown + 0.69813174F);
				segment(weave, cx, cy, radiusX, radiusY, 0.430F, crown, 0.720F, crown);
				float recoil = crown + 0.5235988F;
				arc(weave, cx + (float) Math.cos(recoil) * radiusX * 0.590F, cy + (float) Math.sin(recoil) * radiusY * 0.590F, radiusX * 0.055F, radiusY * 0.055F, 0.0F, TAU);
			}
			for (int i = 0; i < 8; i++) {
				float angle = TAU * i / 8.0F;
				segment(weave, cx, cy, radiusX, radiusY, 0.055F, angle, 0.290F, angle);
				marks.diamond(cx + (float) Math.cos(angle) * radiusX, cy + (float) Math.sin(angle) * radiusY, 2.0F * scale);
			}
		} else {
			for (float factor : new float[]{1.00F, 0.958F, 0.918F, 0.765F, 0.320F}) {
				arc(factor == 1.0F || factor == 0.765F ? line : weave, cx, cy, radiusX * factor, radiusY * factor, 0.0F, TAU);
			}
			for (int i = 0; i < 72; i++) {
				float angle = TAU * i / 72.0F;
				segment(weave, cx, cy, radiusX, radiusY, i % 6 == 0 ? 0.894F : 0.935F, angle, 0.958F, angle);
			}
			// Inner orbit of alternating spikes and ticks.
			for (int i = 0; i < 36; i++) {
				float angle = (i + 0.5F) * TAU / 36.0F;
				float normalX = (float) Math.cos(angle), normalY = (float) Math.sin(angle);
				float baseX = cx + normalX * radiusX * 0.842F;
				float baseY = cy + normalY * radiusY * 0.842F;
				// Tangent and spike vectors scale by radiusX and radiusY separately, so an
				// elliptical seal stretches these glyphs along with its rings.
				float tangentX = -normalY * radiusX * 0.014F;
				float tangentY = normalX * radiusY * 0.014F;
				float spikeX = normalX * radiusX * 0.027F;
				float spikeY = normalY * radiusY * 0.027F;
				weave.moveTo(baseX - spikeX, baseY - spikeY).lineTo(baseX + spikeX, baseY + spikeY);
				float side = i % 2 == 0 ? 1.0F : -1.0F;
				weave.moveTo(baseX + spikeX * 0.8F, baseY + spikeY * 0.8F)
						.lineTo(baseX + tangentX * side, baseY + tangentY * side)
						.lineTo(baseX - spikeX * 0.4F, baseY - spikeY * 0.4F);
				if (i % 3 == 0) {
					weave.moveTo(baseX - tangentX, baseY - tangentY).lineTo(baseX + tangentX, baseY + tangentY);
				}
			}
			for (int i = 0; i < 12; i++) {
				float segment = TAU * i / 12.0F;
				// Twelve 30° arcs at 0.73 leave small gaps (0.025 rad before, 0.055 after), with a
				// diamond marking each gap.
				arc(line, cx, cy, radiusX * 0.730F, radiusY * 0.730F, segment + 0.025F, segment + 0.5235988F - 0.055F);
				segment(weave, cx, cy, radiusX, radiusY, 0.390F, segment, 0.700F, segment);
				segment(weave, cx, cy, radiusX, radiusY, 0.630F, segment - 0.035F, 0.700F, segment);
				marks.diamond(cx + (float) Math.cos(segment) * radiusX * 0.730F, cy + (float) Math.sin(segment) * radiusY * 0.730F, (dense ? 1.7F : 1.25F) * scale);
			}
			for (int i = 0; i < 6; i++) {
				float spoke = TAU * i / 6.0F;
				// Equal fractions make chords: six 120° chords at 0.67 form two interlaced
				// triangles, and six 60° chords at 0.51 form a hexagon.
				segment(weave, cx, cy, radiusX, radiusY, 0.670F, spoke, 0.670F, spoke + 2.0943952F);
				segment(weave, cx, cy, radiusX, radiusY, 0.510F, spoke, 0.510F, spoke + 1.0471976F);
				arc(weave, cx + (float) Math.cos(spoke) * radiusX * 0.540F, cy + (float) Math.sin(spoke) * radiusY * 0.540F, radiusX * 0.047F, radiusY * 0.047F, 0.0F, TAU);
			}
			for (int i = 0; i < 4; i++) {
				float angle = TAU * i / 4.0F;
				segment(line, cx, cy, radiusX, radiusY, 0.270F, angle, 0.400F, angle);
				marks.diamond(cx + (float) Math.cos(angle) * radiusX, cy + (float) Math.sin(angle) * radiusY, 2.5F * scale);
			}
		}

		// Decay also remaps every path through rubble, tilting the seal like a floor.
		if (decay > 0.0F) {
			line = rubble(line, cx, cy, radiusX, radiusY, decay);
			weave = rubble(weave, cx, cy, radiusX, radiusY, decay);
			marks = rubble(marks, cx, cy, radiusX, radiusY, decay);
		}

		VectorMask lake = new VectorMask(w, h), core = new VectorMask(w, h);
		VectorMask pass = new VectorMask(w, h), ink = new VectorMask(w, h);
		// Widths scale with scale: lake is a wide soft glow of the rings and diamonds, core a
		// tight glow, pass crisp strokes and ink the thin weave.
		lake.glow(line, 3.4F * scale, 0.18F);
		lake.glow(marks, 4.0F * scale, 0.27F);
		core.glow(line, 1.2F * scale, 0.44F);
		core.glow(weave, 0.8F * scale, 0.18F);
		pass.stroke(line, (dense ? 0.90F : 0.68F) * scale, 1.0F);
		pass.stroke(marks, 0.70F * scale, 1.0F);
		ink.stroke(weave, 0.43F * scale, 0.75F);
		return new float[][]{lake.alpha(), core.alpha(), pass.alpha(), ink.alpha()};
	}

	/**
	 * Rebuilds the path as separate two-point segments, projecting each endpoint with floor after
	 * normalising it by the radii; floor clamps strength to at most 0.4.
	 */
	private static VectorMask.Path rubble(VectorMask.Path path, float cx, float cy, float radiusX, float radiusY, float strength) {
		VectorMask.Path distorted = new VectorMask.Path();
		path.segments((x1, y1, x2, y2) -> {
			AbyssPerspective.Point a = AbyssPerspective.floor(cx, cy, radiusX, radiusY, (x1 - cx) / radiusX, (y1 - cy) / radiusY, strength);
			AbyssPerspective.Point b = AbyssPerspective.floor(cx, cy, radiusX, radiusY, (x2 - cx) / radiusX, (y2 - cy) / radiusY, strength);
			distorted.moveTo(a.x(), a.y()).lineTo(b.x(), b.y());
		});
		return distorted;
	}

	public static void paint(GuiGraphics gfx, float cx, float cy, float width, float height, float alpha, boolean dense) {
		paint(gfx, cx, cy, width, height, alpha, dense, 0.0F, false);
	}

	public static void paint(GuiGraphics gfx, float cx, float cy, float width, float height, float alpha, boolean dense, float decay, boolean strike) {
		// Zero-size or near-invisible seals draw nothing and build no texture.
		if (alpha < 0.003F || width <= 0 || height <= 0) {
			return;
		}
		// Texture resolution follows the current pose scale.
		float supersample = Math.max(0.25F, (float) Ui.guiScale() * Math.abs(gfx.pose().last().pose().m00()));
		int texWidth = Math.max(16, Math.round((width * 2.0F / (1.0F - decay) + 14.0F) * supersample));
		int texHeight = Math.max(16, Math.round((height * 2.0F / (1.0F - decay) + 14.0F) * supersample));
		// The key encodes the texture size, dense, decay and strike, so each combination gets its
		// own texture.
		MaskTextures.Sprite lake = MaskTextures.get("abyss-array-v3-" + texWidth + "-" + texHeight + "-" + dense + "-" + decay + "-" + strike, texWidth, texHeight,
				() -> masks(texWidth, texHeight, supersample, dense, decay, strike));
		// The colours follow the mask order returned by masks: lake, core, pass, ink.
		int[] colour = {0xFF168BFF, 0xFF168BFF, 0xFFD8F6FF, 0xFF63D8FF};
		for (int i = 0; i < 4; i++) {
			MaskTextures.draw(gfx, lake, i, cx - texWidth / supersample / 2.0F, cy - texHeight / supersample / 2.0F,
					texWidth / supersample, texHeight / supersample, colour[i], alpha);
		}
	}
}
