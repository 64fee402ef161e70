/*
 * Paints a fixed 200×50 companion card: a head portrait inside a ringed disc, a name shortened to
 * fit, a health label and a speaker icon. Below these it draws either the unavailable message or a
 * health meter with magicule and aura sub-meters. All text goes through lettering, which tries
 * SceneType's outlined renderer first and otherwise falls back to the vanilla font, scaled and
 * given a dark halo. The class holds no state beyond its size constants, so callers pass values
 * and progress fractions on every frame.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.PlayerSkinPreview;
import com.chad.tensuragui.client.ui.SceneType;
import com.chad.tensuragui.client.ui.SpeakerIconArt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Compact portrait frame with a companion's health, magicule and aura readouts. */
public final class CompanionVitalFrame {
	public static final int WIDTH = 200;
	public static final int HEIGHT = 50;

	/**
	 * A non-empty unavailable message marks the companion unknown, and known() is what switches
	 * paint between the meter layout and the message layout.
	 */
	public record Values(
		String id,
		String name,
		String healthLabel,
		String unavailable,
		float health,
		float magicules,
		float aura,
		String magiculeLabel,
		String auraLabel
	) {
		public Values(String id, String name, String healthLabel, String unavailable,
					  float health, float magicules, float aura) {
			// The short form fills both resource labels with an em dash, so those readouts show a
			// dash rather than a number.
			this(id, name, healthLabel, unavailable, health, magicules, aura, "—", "—");
		}

		public boolean known() { return unavailable.isEmpty(); }
	}

	private CompanionVitalFrame() {}

	/**
	 * Same as the full overload with speaker progress 0.
	 */
	public static void paint(GuiGraphics g, int x, int y, Values values, float healthProgress) {
		paint(g, x, y, values, healthProgress, 0F);
	}

	public static void paint(GuiGraphics g, int x, int y, Values values, float healthProgress,
							 float speakerProgress) {
		Draw.disc(g, x + 18F, y + 17F, 15F, 0xFF020A18);
		Draw.ring(g, x + 18F, y + 17F, 14.4F, 15F,
			Palette.alpha(0xFF63D8FF, values.known() ? 0.65F : 0.30F));
		PlayerSkinPreview.head(g, values.id(), x + 9, y + 8, 18);

		lettering(g, fitName(g, values.name()), SceneType.Face.BODY,
			x + 38, y + 4, 96F, 7.1F, 0F, -1, -1);
		lettering(g, values.known() ? values.healthLabel() : "—", SceneType.Face.BODY,
			x + 192, y + 4, 54F, 7.6F, 0F, -1, 1);
		SpeakerIconArt.paint(g, x + 179, y + 16, 18F, speakerProgress);

		// Unknown companions get the message over a faint rule where the meter would sit, then
		// return early, so no meters and no critical marker are drawn.
		if (!values.known()) {
			lettering(g, values.unavailable(), SceneType.Face.BODY,
				x + 38, y + 19, 138F, 7F, 0F, 0xFFA9B7CC, -1);
			Draw.hline(g, x + 38, y + 29, 138F, 0.5F, Palette.alpha(0xFF536579, 0.5F));
			return;
		}

		// The threshold reads values.health(), not healthProgress, so an animating bar can already
		// turn red; for example, health 0.2 with progress 0.5 draws a half-full red bar and the
		// left marker.
		boolean critical = values.health() <= 0.25F;
		meter(g, x + 38, y + 17, 138F, 6F, healthProgress,
			critical ? 0xFFFF6F61 : 0xFF91E3A5);
		resource(g, x + 38, y + 27, "MAGICULE", values.magiculeLabel(), values.magicules(),
			0xFF168BFF);
		resource(g, x + 110, y + 27, "AURA", values.auraLabel(), values.aura(),
			0xFFFFC24D);
		if (critical) Draw.vline(g, x + 35, y + 17, 6F, 0.8F, 0xFFFF6F61);
	}

	private static void resource(GuiGraphics g, float x, float y, String label, String value,
								 float progress, int color) {
		lettering(g, label, SceneType.Face.LABEL, x, y, 66F, 5.3F, 0.35F,
			Palette.mix(color, 0xFFD8F6FF, 0.25F), -1);
		lettering(g, value, SceneType.Face.BODY, x, y + 8F, 66F, 7.6F, 0F, -1, -1);
		meter(g, x, y + 18F, 66F, 3F, progress, color);
	}

	public static void caption(GuiGraphics g, String text, float x, float y, float width, float height,
							   int color, int align) {
		lettering(g, text, SceneType.Face.LABEL, x, y, width, height, 0.15F, color, align);
	}

	/**
	 * The fallback scale is min(height / 7, width / text width), with the width floored at 1 to
	 * avoid division by zero; e.g. 140 px of text in a 96×7.1 box gives min(1.01, 0.686) = 0.686.
	 * align -1 starts at x, 0 centres on x and 1 ends at x.
	 */
	private static void lettering(GuiGraphics g, String text, SceneType.Face face, float x, float y,
								  float width, float height, float tracking, int color, int align) {
		if (SceneType.outlined(g, text, face, x, y, width, height, tracking, color,
			0xED000000, 0.4F, align)) return;
		Font font = Minecraft.getInstance().font;
		float base = font.width(text);
		float fit = Math.min(height / 7F, width / Math.max(1, base));
		float left = x - base * fit * (align < 0 ? 0F : align == 0 ? 0.5F : 1F);
		g.pose().pushPose();
		try {
			g.pose().translate(left, y, 0F);
			g.pose().scale(fit, fit, 1F);
			for (int oy = -1; oy <= 1; oy++) {
				for (int ox = -1; ox <= 1; ox++) {
					if (ox == 0 && oy == 0) continue;
					// Dividing the offsets by fit keeps the eight halo copies 0.4 GUI units away
					// after scaling.
					g.drawString(font, text, ox * 0.4F / fit, oy * 0.4F / fit, 0xED000000, false);
				}
			}
			g.drawString(font, text, 0, 0, color, false);
		} finally {
			// Popping in finally keeps the pose stack balanced even if a draw call throws.
			g.pose().popPose();
		}
	}

	/**
	 * Steps back one code point at a time so surrogate pairs are never split, and trims trailing
	 * spaces before the ellipsis. The 4096 width only measures text, never constrains it. When no
	 * prefix fits, just the ellipsis is returned.
	 */
	private static String fitName(GuiGraphics g, String name) {
		if (SceneType.width(g, name, SceneType.Face.BODY, 4096F, 7.1F, 0) <= 96F) {
			return name;
		}
		for (int end = name.length(); end > 0;) {
			end = name.offsetByCodePoints(end, -1);
			String candidate = name.substring(0, end).stripTrailing() + "…";
			if (SceneType.width(g, candidate, SceneType.Face.BODY, 4096F, 7.1F, 0) <= 96F) {
				return candidate;
			}
		}
		return "…";
	}

	public static void meter(GuiGraphics g, float x, float y, float width, float height,
							 float progress, int color) {
		Draw.fill(g, x, y, x + width, y + height, 0xFF020A18);
		Draw.outline(g, x - 0.5F, y - 0.5F, width + 1F, height + 1F, 0.5F,
			Palette.alpha(0xFF536579, 0.55F));
		// NaN or infinite progress counts as 0, and clamping keeps the fill inside the track.
		float raw = Float.isFinite(progress) ? progress : 0F;
		float filled = width * Math.clamp(raw, 0F, 1F);
		// With no fill, only the dark track and its outline remain.
		if (filled <= 0F) return;
		Draw.vGradient(g, x, y, x + filled, y + height,
			Palette.mix(color, 0xFFD8F6FF, 0.32F), Palette.alpha(color, 0.72F));
		Draw.hline(g, x, y + 0.5F, filled, 0.5F, Palette.alpha(0xFFD8F6FF, 0.55F));
	}
}
