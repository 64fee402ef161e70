package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SceneFx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Leaf geometry and drawing for the chronicle book.
 */
final class ChronicleLeaf {

	/** Points per resampled outline. */
	static final int N = 180;

	/** Screen x of the spine. */
	static final float FOLD = 630;

	/** Leaf extents, shared by the open spine, the turn and the opening. */
	static final float TOP = 48, BOTTOM = 676, REACH = 552;

	/** Vertical centre of the projection. */
	static final float MID = 362, PI = (float) Math.PI;

	/** Width of the cover outline. */
	static final float COVER_REACH = 572;

	/** Centre of the cover seal. */
	static final float SEAL_X = 916, SEAL_Y = 318;

	/** How far the head and foot bow in, and how far the spine corner drops. */
	private static final float CREST = 5, DIP = 9;

	/** Depth factor of the perspective through the turn. */
	private static final float LIFT = 0.32f;

	/** Focal depth of the page projection. */
	private static final float EYE = 2600;

	/** Strips of the textured page layer. */
	private static final int STRIPS = 40;

	private ChronicleLeaf() {}

	static final float[][][] PAGE = new float[5][][];
	static final float[][] COVER;
	static final float[][] TOOLED;

	static float clamp(float v) {
		return Math.clamp(v, 0f, 1f);
	}

	static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	static float smooth(float v, float f0, float f1) {
		float t = clamp((v - f0) / (f1 - f0));
		return t * t * (3 - 2 * t);
	}

	static float outCubic(float t) {
		float c = clamp(t);
		return 1 - (1 - c) * (1 - c) * (1 - c);
	}

	static float inOutCubic(float t) {
		float c = clamp(t);
		return c < 0.5f ? 4 * c * c * c : 1 - (float) Math.pow(-2 * c + 2, 3) / 2;
	}

	/** Leaf polyline builder: sampled beziers plus straight runs. */
	private static final class Run {
		final List<float[]> p = new ArrayList<>();
		float cx, cy;

		Run move(float x, float y) {
			cx = x;
			cy = y;
			p.add(new float[]{cx, cy});
			return this;
		}

		Run line(float x, float y) {
			// At least 2 steps, then about one point every 6 units, so long straight runs still
			// get enough vertices for the mesh.
			int steps = Math.max(2, (int) Math.ceil(Math.hypot(x - cx, y - cy) / 6.0));
			for (int i = 1; i <= steps; i++) {
				p.add(new float[]{cx + (x - cx) * i / steps, cy + (y - cy) * i / steps});
			}
			cx = x;
			cy = y;
			return this;
		}

		/** Quadratic, flattened to 12 segments so the mesh hugs the curve. */
		Run quad(float c1x, float c1y, float x, float y) {
			for (int i = 1; i <= 12; i++) {
				float t = i / 12f, u = 1 - t;
				p.add(new float[]{
						u * u * cx + 2 * u * t * c1x + t * t * x,
						u * u * cy + 2 * u * t * c1y + t * t * y
				});
			}
			cx = x;
			cy = y;
			return this;
		}

		Run cubic(float c1x, float c1y, float c2x, float c2y, float x, float y) {
			for (int i = 1; i <= 20; i++) {
				float t = i / 20f, u = 1 - t;
				p.add(new float[]{
						u * u * u * cx + 3 * u * u * t * c1x + 3 * u * t * t * c2x + t * t * t * x,
						u * u * u * cy + 3 * u * u * t * c1y + 3 * u * t * t * c2y + t * t * t * y
				});
			}
			cx = x;
			cy = y;
			return this;
		}

		float[][] points() {
			return p.toArray(new float[0][]);
		}
	}

	private interface Tone {
		int at(float px, float py);
	}

	/** Open-page outline; the head and foot bow in by CREST near the spine. */
	private static float[][] page(int page) {
		// Each deeper page sits 2.3 lower and 1.9 wider, so page 4 ends at 685.2 and reaches 559.6
		// and the stacked edges show below and beside the top page.
		float top = TOP, bot = BOTTOM + page * 2.3f, reach = REACH + page * 1.9f;
		float r = 7; // corner radius
		return new Run()
				.move(0, top + DIP)
				.cubic(16, top - CREST + 4, 40, top - CREST, 64, top - CREST)
				.cubic(140, top - CREST, 250, top, 340, top)
				.line(reach - r, top)
				.quad(reach, top, reach, top + r)
				.line(reach, bot - r)
				.quad(reach, bot, reach - r, bot)
				.line(340, bot)
				.cubic(250, bot, 140, bot - CREST, 64, bot - CREST)
				.cubic(40, bot - CREST, 16, bot - 1, 0, BOTTOM + 9 + page * 0.9f)
				.points();
	}

	/** Cover outline with rounded free corners; the inset shrinks it for the tooled border. */
	private static float[][] cover(float inset, float rr) {
		// The inset pulls in the right, top and bottom sides but never the spine side at x = 0.
		float r = COVER_REACH - inset, top = TOP - 18 + inset, bot = BOTTOM + 24 - inset;
		return new Run()
				.move(0, top)
				.line(r - rr, top).quad(r, top, r, top + rr)
				.line(r, bot - rr).quad(r, bot, r - rr, bot)
				.line(0, bot)
				.points();
	}

	/** Resamples a polyline to n points spaced evenly by arc length. */
	private static float[][] resample(float[][] src, int n) {
		float[] len = new float[src.length];
		for (int i = 1; i < src.length; i++) {
			len[i] = len[i - 1] + (float) Math.hypot(src[i][0] - src[i - 1][0], src[i][1] - src[i - 1][1]);
		}
		float[][] out = new float[n][];
		int seg = 1;
		for (int i = 0; i < n; i++) {
			// Evenly spaced targets along the total length; the first and last output points land
			// on the first and last source points, so n must be at least 2.
			float target = len[src.length - 1] * i / (n - 1);
			while (seg < src.length - 1 && len[seg] < target) {
				seg++;
			}
			// The 1e-6 floor keeps zero-length segments (repeated points at curve joins) from
			// dividing by zero.
			float t = (target - len[seg - 1]) / Math.max(1e-6f, len[seg] - len[seg - 1]);
			out[i] = new float[]{
					lerp(src[seg - 1][0], src[seg][0], t),
					lerp(src[seg - 1][1], src[seg][1], t)
			};
		}
		return out;
	}

	/** Index range of the vertices near the free edge. */
	private static int[] freeSpan(float[][] pts, float reach) {
		int lo = -1, hi = -1;
		for (int i = 0; i < pts.length; i++) {
			// The span covers every vertex within 12 of the reach, so it takes in both rounded
			// corners and the straight free edge; if none qualify, both ends stay -1.
			if (pts[i][0] > reach - 12) {
				if (lo < 0) {
					lo = i;
				}
				hi = i;
			}
		}
		return new int[]{lo, hi};
	}

	// --- projection: yaw a about the FOLD axis, through EYE ---

	static float scale(float rx, float a) {
		// The sine term pushes points toward or away from the eye as the leaf turns; at a = 0 or
		// PI it is 0 and the scale is exactly 1. LIFT keeps rx*LIFT (at most about 183) far below
		// EYE, so the denominator stays positive.
		return EYE / (EYE - rx * (float) Math.sin(a) * LIFT);
	}

	static float x(float rx, float a) {
		return FOLD + rx * (float) Math.cos(a) * scale(rx, a);
	}

	/** Projects a flat outline at bearing a. */
	static float[][] project(float[][] src, float a) {
		float[][] out = new float[src.length][];
		for (int i = 0; i < src.length; i++) {
			float rx = src[i][0];
			float s = scale(rx, a);
			// Heights scale about MID, so the head and foot stay symmetric about the projection
			// centre at any bearing.
			out[i] = new float[]{x(rx, a), MID + (src[i][1] - MID) * s};
		}
		return out;
	}

	/**
	 * Strip-mesh fill of one leaf: quads join opposite ends of the projected
	 * outline, tones are sampled at the matching flat points.
	 */
	private static void fill(GuiGraphics g, float[][] pts, float[][] flat, Tone tone) {
		List<float[]> q = new ArrayList<>(N / 2);
		// Pairs vertex i with N-1-i so each quad spans the outline from one end to the other; with
		// N = 180 this gives 89 quads, stopping once the two ends meet in the middle.
		for (int i = 0; i + 1 <= N - 2 - i; i++) {
			q.add(new float[]{pts[i][0], pts[i][1], pts[i + 1][0], pts[i + 1][1],
					pts[N - 2 - i][0], pts[N - 2 - i][1], pts[N - 1 - i][0], pts[N - 1 - i][1],
					Float.intBitsToFloat(tone.at(flat[i][0], flat[i][1])),
					Float.intBitsToFloat(tone.at(flat[i + 1][0], flat[i + 1][1])),
					Float.intBitsToFloat(tone.at(flat[N - 2 - i][0], flat[N - 2 - i][1])),
					Float.intBitsToFloat(tone.at(flat[N - 1 - i][0], flat[N - 1 - i][1]))});
		}
		SceneFx.shaded(g, q);
	}

	private static void stroke(GuiGraphics g, float[][] pts, float w, int argb) {
		// Colours with alpha below 2 out of 255 are skipped, which avoids emitting many invisible
		// segments.
		if (argb >>> 24 < 2) {
			return;
		}
		for (int i = 1; i < pts.length; i++) {
			Draw.smoothLineGeom(g, pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1], w, argb);
		}
	}

	/** Outline colours of the cover and of the pages. */
	private static final int HAIR = 0x7D9AB8, PAPER_LINE = 0xA3C0DC;
	private static final int[] PAGE_FREE, COVER_FREE;

	/** The sheet's own shade; darker at the fold and toward the free edge. */
	private static int paper(float nx, float a) {
		float t = clamp(nx);
		// lit climbs from 0.22 at the fold to 1 by 8.5% of the width, giving the fold shadow; the
		// Gaussian adds a slight highlight near 10.5%, and the last term darkens the outer half by
		// up to 0.16.
		float lit = 0.22f + 0.78f * smooth(t / 0.085f, 0, 1); // fold shadow
		float tone = lit * (0.76f + 0.14f * (float) Math.exp(-Math.pow((t - 0.105f) / 0.055f, 2))
				- 0.16f * smooth((t - 0.45f) / 0.55f, 0, 1));
		return Palette.withAlpha(Palette.mix(0xFF050A13, 0xFF122338, tone), a);
	}

	/**
	 * One leaf at bearing a. {@code tex} maps the page layer onto the leaf
	 * in strips; 0 keeps the pure paper tone.
	 */
	static void leaf(GuiGraphics g, ChronicleLayout F, int sw, int sh, int tex,
			float a, boolean ledger, float shade, float alpha) {
		if (alpha <= 0.003f) {
			return;
		}
		float[][] def = ledger ? COVER : PAGE[0];
		float[][] P = project(def, a);
		float half = ledger ? COVER_REACH : REACH;
		if (!ledger) {
			fill(g, P, def, (px, py) -> paper(px / REACH, alpha));
		}
		if (tex != 0) {
			// The texture is read from the same side of the fold the leaf is facing, so a leaf
			// past vertical samples the left page.
			int side = Math.cos(a) >= 0 ? 1 : -1; // drawn side at this bearing
			// v is flipped because texture rows run bottom up; 727 is the layout height in book
			// units.
			float v0 = 1 - F.y() / sh, v1 = 1 - (F.y() + 727 * F.scale()) / sh;
			List<float[]> q = new ArrayList<>(STRIPS);
			for (int i = 0; i < STRIPS; i++) {
				float rx0 = half * i / STRIPS, rx1 = half * (i + 1) / STRIPS;
				float px0 = x(rx0, a), px1 = x(rx1, a);
				float s = (scale(rx0, a) + scale(rx1, a)) / 2;
				// Strips thinner than 0.02 pixels at this bearing are dropped instead of drawn as
				// slivers.
				if (Math.abs(px1 - px0) < 0.02f) {
					continue; // skip edge-on strips
				}
				// The textured quad runs from y = 0 down to 51 below BOTTOM in flat space, scaled
				// about MID like the outline.
				float y0 = MID - MID * s, y1 = MID + (BOTTOM - MID + 51) * s;
				// Maps the flat strip back to where that column of the page appears on screen, as
				// a fraction of the screen width.
				float u0 = (F.x() + (FOLD + side * rx0) * F.scale()) / sw;
				float u1 = (F.x() + (FOLD + side * rx1) * F.scale()) / sw;
				q.add(new float[]{px0, y0, u0, v0, px0, y1, u0, v1, px1, y1, u1, v1, px1, y0, u1, v0});
			}
			SceneFx.mapped(g, tex, q, alpha);
		}
		// Darken the leaf as it turns toward edge-on.
		float fresnel = 0.62f * (float) Math.pow(Math.abs(Math.sin(a)), 1.4) * shade * alpha;
		if (fresnel > 0.003f) {
			fill(g, P, def, (px, py) -> Palette.withAlpha(0xFF020A18, fresnel));
		}
		stroke(g, P, 0.7f, Palette.withAlpha(ledger ? HAIR : PAPER_LINE, (ledger ? 0.55f : 0.3f) * alpha));
		int[] span = ledger ? COVER_FREE : PAGE_FREE;
		// The free-edge glow follows sin(a): it vanishes when the leaf lies flat and is brightest
		// standing upright.
		Draw.glowPolylineGeom(g, P, span[0], span[1], 0.8f, 0xFF63D8FF, 0.55f * (float) Math.sin(a) * alpha);
		Draw.endGeom(g);
	}

	static {
		// These must be built before freeSpan reads PAGE[0] and COVER below.
		for (int i = 0; i < PAGE.length; i++) {
			PAGE[i] = resample(page(i), N);
		}
		COVER = resample(cover(0, 15), N);
		TOOLED = resample(cover(6.5f, 10), N);
		PAGE_FREE = freeSpan(PAGE[0], REACH);
		COVER_FREE = freeSpan(COVER, COVER_REACH);
	}

	/** Shadow band cast past the free edge of a turning leaf. */
	static void shadow(GuiGraphics g, float a, float strength) {
		// No shadow is drawn when the leaf is flat or below the spine plane, since sin(a) is then
		// zero or negative.
		float depth = (float) Math.sin(a) * strength;
		if (depth < 0.01f) {
			return;
		}
		int side = Math.cos(a) >= 0 ? 1 : -1;
		float edge = x(REACH, a), band = 70 * depth;
		int dark = Palette.withAlpha(0xFF020A18, 0.42f * depth), clear = Palette.withAlpha(0xFF020A18, 0);
		// Clipped to the half of the spread being covered so the band never spills across the fold
		// or below the page stack.
		Draw.clip(g, side > 0 ? FOLD : FOLD - REACH, TOP, side > 0 ? FOLD + REACH : FOLD, BOTTOM + 10);
		// The try/finally always undoes the clip, even if drawing throws.
		try {
			if (side > 0) {
				Draw.hGradient(g, edge, TOP, edge + band, BOTTOM + 10, dark, clear);
			} else {
				Draw.hGradient(g, edge - band, TOP, edge, BOTTOM + 10, clear, dark);
			}
		} finally {
			Draw.unclip(g);
		}
	}

	/** Inside of the cover at bearing a: fill and outline. */
	static void inside(GuiGraphics g, float a, float alpha) {
		float[][] P = project(COVER, a);
		fill(g, P, COVER, (px, py) -> Palette.withAlpha(
				Palette.mix(0xFF08111F, 0xFF03070E, (py - (TOP - 18)) / 670), alpha));
		stroke(g, P, 1, Palette.withAlpha(HAIR, 0.55f * alpha));
		Draw.endGeom(g);
	}

	/** Glowing spine line and corner lights of the locked book. */
	static void lock(GuiGraphics g, float k) {
		if (k <= 0.003f) {
			return;
		}
		Draw.glowLineGeom(g, FOLD, 61, FOLD, 681, 1.2f, 0xFF63D8FF, 0.8f * k);
		Draw.endGeom(g);
		for (float[] h : new float[][]{
				{67.5f, 39.5f}, {67.5f, 690.5f},
				{1192.5f, 39.5f}, {1192.5f, 690.5f}}) {
			SceneFx.light(g, h[0], h[1], 16, 16, 0xFFD8F6FF, 0.8f * k);
		}
	}

	/** Closed cover with the seal and the title. */
	static void cover(GuiGraphics g) {
		float[][] P = project(COVER, 0), base = COVER;
		fill(g, P, base, (px, py) -> Palette.mix(
				Palette.mix(0xFF0A1526, 0xFF07101E, clamp((py - (TOP - 18)) / 370)),
				0xFF040A14, clamp((py - (TOP - 18 + 370)) / 300)));
		stroke(g, P, 1.3f, Palette.withAlpha(HAIR, 0.6f));
		stroke(g, project(TOOLED, 0), 1, Palette.withAlpha(HAIR, 0.22f));
		Draw.endGeom(g);

		float cx = SEAL_X, cy = SEAL_Y;
		SceneFx.light(g, cx, cy, 150, 150, 0x2A6BC8, 0.16f);
		GuiShapes.arcAA(g, cx, cy, 103.4f, 104.6f, 0, Math.PI * 2, 0, Palette.withAlpha(0xFFA9B7CC, 0.32f));
		GuiShapes.arcAA(g, cx, cy, 93.5f, 94.5f, 0, Math.PI * 2, 0, Palette.withAlpha(0xFFA9B7CC, 0.2f));
		GuiShapes.arcAA(g, cx, cy, 35.5f, 36.5f, 0, Math.PI * 2, 0, Palette.withAlpha(0xFF63D8FF, 0.35f));
		for (int i = 0; i < 60; i++) { // tick ring
			double ang = i * Math.PI * 2 / 60;
			boolean maj = i % 5 == 0;
			float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang), r1 = maj ? 103 : 100;
			Draw.smoothLineGeom(g, cx + ca * 95.5f, cy + sa * 95.5f, cx + ca * r1, cy + sa * r1, 1,
					Palette.withAlpha(maj ? 0xFF63D8FF : 0xFFA9B7CC, maj ? 0.5f : 0.25f));
		}
		// Offsets of -PI/2 and +PI/2 give one triangle pointing up and one pointing down.
		for (float off : new float[]{-PI / 2, PI / 2}) {
			for (int i = 0; i < 3; i++) { // two interlaced triangles
				double a0 = off + i * Math.PI * 2 / 3, a1 = off + (i + 1) * Math.PI * 2 / 3;
				Draw.smoothLineGeom(g, cx + (float) Math.cos(a0) * 72, cy + (float) Math.sin(a0) * 72,
						cx + (float) Math.cos(a1) * 72, cy + (float) Math.sin(a1) * 72, 1,
						Palette.withAlpha(0xFF63D8FF, 0.3f));
			}
		}
		Draw.glowPolylineGeom(g, new float[][]{
				{cx, cy - 11}, {cx + 6.8f, cy}, {cx, cy + 11}, {cx - 6.8f, cy}, {cx, cy - 11}
		}, 0, 4, 1, 0xFF63D8FF, 0.7f);
		Draw.smoothLineGeom(g, cx - 60, REACH, cx + 60, REACH, 1, Palette.withAlpha(HAIR, 0.3f));
		Draw.endGeom(g);
		List<float[]> faces = new ArrayList<>();
		for (int i = 0; i < 4; i++) { // studs at the four compass points
			// Starts at -PI/2 so the first stud is at the top.
			double a = i * Math.PI / 2 - Math.PI / 2;
			faces.add(diamond(cx + (float) Math.cos(a) * 104, cy + (float) Math.sin(a) * 104, 5, Palette.withAlpha(0xFF63D8FF, 0.75f)));
		}
		faces.add(diamond(cx, cy, 4, Palette.withAlpha(0xFFD8F6FF, 0.9f)));
		faces.add(diamond(cx, REACH, 3, Palette.withAlpha(0xFFA9B7CC, 0.8f)));
		SceneFx.faces(g, faces);
		ChronicleSkin.centered(g, Component.literal("TENSURA"), Math.round(cx), 482, 440, "serif_28", 0xFFE4EDF7);
		ChronicleSkin.centered(g, Component.literal(Component.translatable("tensura_gui.chronicle.title")
						.getString().toUpperCase(Locale.ROOT)),
				Math.round(cx), 522, 440, "bold_12", 0xFF99AFC7);
	}

	private static float[] diamond(float cx, float cy, float r, int argb) {
		// Four corners; the width is 0.62 of the height, followed by the colour as raw ARGB bits.
		return new float[]{cx, cy - r, cx + r * 0.62f, cy, cx, cy + r, cx - r * 0.62f, cy, Float.intBitsToFloat(argb)};
	}
}
