/*
 * Static draw and measure helpers for the rebirth screens. They cover pixel widths, ellipsizing
 * and wrapping, overlay-aware text, fitted and letter-spaced headings, rarity pips, alignment
 * marks, buttons, chips, sprites and outline or dash geometry. Methods ending in Geom only queue
 * rectangles through GuiShapes, so the caller must call Draw.endGeom before drawing text meant to
 * sit above them. Most text and widget methods take an Overlays and return early when it reports
 * the target box hidden. The only shared state is the MARK_LETTERS table, built once from
 * AlignmentInfo. Tracked objects carry per-glyph sequences and TextCache slots between frames when
 * the caller passes them back through Tracked.of.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextCache;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.AstralSkin;
import com.chad.tensuragui.client.ui.widget.Keycap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Rebirth draw/measure primitives. */
public final class RebirthDraw {

	/**
	 * One string per AlignmentInfo constant, indexed by ordinal, so alignMarkLetter looks the
	 * letter up instead of converting the char on every call.
	 */
	private static final String[] MARK_LETTERS;
	static {
		AlignmentInfo[] v = AlignmentInfo.values();
		MARK_LETTERS = new String[v.length];
		// Filled in values() order, so slot i holds the letter of the constant whose ordinal is i.
		for (int i = 0; i < v.length; i++) MARK_LETTERS[i] = String.valueOf(v[i].letter);
	}

	private RebirthDraw() {}

	public static Font font() { return TextStyles.font(); }

	/**
	 * One less than the font's advance width, clamped at zero, so an empty string measures 0
	 * rather than -1.
	 */
	public static int ink(String s) { return Math.max(0, font().width(s) - 1); }
	public static int ink(Component c) { return Math.max(0, font().width(c) - 1); }

	/**
	 * Same rule as ink, applied to the mini text width.
	 */
	public static int miniInk(String s) { return Math.max(0, TextStyles.miniWidth(s) - 1); }

	/** Text baseline for a text block of pixel `size` whose box top is `y`. */
	public static float baselineOf(float y, int size) { return y + 0.8f * size; }

	// pips — rarity pips
	public static void pips(GuiGraphics g, float x, float y, int rarity, int colorArgb) {
		// Full-alpha variant that flushes its own geometry.
		pipsGeom(g, x, y, rarity, colorArgb, 1f);
		Draw.endGeom(g);
	}

	/** Rarity pips geometry at {@code alpha}; caller flushes. */
	public static void pipsGeom(GuiGraphics g, float x, float y, int rarity, int colorArgb, float alpha) {
		// All four slots are always drawn: the first rarity slots get colorArgb and the rest a
		// fixed dark fill, so rarity 0 or less shows four dim squares and 4 or more shows four lit
		// ones. Each square is 3 px on a 4.5 px pitch, so at x=10 the squares start at 10, 14.5,
		// 19 and 23.5.
		for (int i = 0; i < 4; i++) {
			float px = x + i * 4.5f;
			GuiShapes.rect(g, px, y, px + 3, y + 3, Palette.alpha(i < rarity ? colorArgb : 0xFF2A3266, alpha));
		}
	}

	// align marks
	public static void alignMark(GuiGraphics g, AlignmentInfo a, float x, float y) {
		alignMark(g, a, x, y, 1f);
	}

	public static void alignMark(GuiGraphics g, AlignmentInfo a, float x, float y, float alpha) {
		// Nothing is drawn for a null alignment or one without a mark. The plate is flushed before
		// the letter is drawn.
		if (a == null || !a.hasMark()) return;
		alignMarkGeom(g, a, x, y, alpha);
		Draw.endGeom(g);
		alignMarkLetter(g, a, x, y, alpha);
	}

	/** Mark plate + border at {@code alpha}; caller flushes, then draws {@link #alignMarkLetter}. */
	public static void alignMarkGeom(GuiGraphics g, AlignmentInfo a, float x, float y, float alpha) {
		if (a == null || !a.hasMark()) return;
		// A dark 7x7 square, then the plate inset by half a pixel, which leaves a 0.5 px dark
		// border.
		GuiShapes.rect(g, x, y, x + 7, y + 7, Palette.alpha(0xFF05040C, alpha));
		GuiShapes.rect(g, x + 0.5f, y + 0.5f, x + 6.5f, y + 6.5f, Palette.alpha(markPlate(a), alpha));
	}

	/** Plate color: the alignment color at 0.92 alpha. */
	public static int markPlate(AlignmentInfo a) {
		return Palette.withAlpha(a.color, 0.92f);
	}

	public static void alignMarkLetter(GuiGraphics g, AlignmentInfo a, float x, float y, float alpha) {
		alignMarkLetter(g, a, x, y, alpha, null);
	}

	/** Letter only; drawn after the plate geometry has been flushed. */
	public static void alignMarkLetter(GuiGraphics g, AlignmentInfo a, float x, float y, float alpha,
			@Nullable TextCache.Slot slot) {
		if (a == null || !a.hasMark()) return;
		// The letter sits 2 px right and 1 px down inside the 7 px plate, in the same dark ink as
		// the border, faded by alpha.
		TextStyles.mini(g, MARK_LETTERS[a.ordinal()], x + 2, y + 1, Palette.alpha(0xFF05040C, alpha), slot);
	}

	// key caps — delegated to Keycap
	public static int keycap(GuiGraphics g, String key, int x, int y) { return Keycap.paint(g, key, x, y); }
	public static int keycapWidth(String key) { return Keycap.width(key); }

	// mode pill
	public static void modePill(GuiGraphics g, MenuMode mode, int rightX, int y) {
		// Uppercased with Locale.ROOT so the result does not change with the user's locale.
		String label = RebirthText.str(mode.pillKey).toUpperCase(Locale.ROOT);
		int inner = miniInk(label);
		// Padding is 4 px on each side and the pill is right-aligned, so a 20 px label at rightX
		// 100 gives a 28 px pill starting at x 72.
		int pillW = inner + 8;
		int x = rightX - pillW;
		GuiShapes.rect(g, x, y, x + pillW, y + 8, mode.pillColor);
		outlineGeom(g, x, y, pillW, 8, 0.6f, Palette.alpha(0xFF05040C, 0.9f));
		// The fill and outline are flushed before the label so the text follows them.
		Draw.endGeom(g);
		TextStyles.mini(g, label, x + 4, y + 1, 0xFFFFFFFF);
	}

	public static int modePillWidth(MenuMode mode) {
		// Repeats modePill's width rule so layout can be done before drawing; both must change
		// together.
		return miniInk(RebirthText.str(mode.pillKey).toUpperCase(Locale.ROOT)) + 8;
	}

	//  shared frame + panels
	public static void overlayFrame(GuiGraphics g, int x, int y, int w, int h) {
		// A translucent shadow offset 1 px down and right, plus an inset dark fill. Both are
		// flushed before the tooltip sprite is drawn over them, and the gold corner ticks come
		// last.
		GuiShapes.rect(g, x + 1, y + 1, x + 1 + w, y + 1 + h, 0x73000000);
		GuiShapes.rect(g, x + 1, y + 1, x + w - 1, y + h - 1, 0xFF0B0F2F);
		Draw.endGeom(g);
		Draw.sprite(g, Sprites.Menu.TOOLTIP, x, y, w, h);
		cornerTicks(g, x, y, w, h, 0xFFE5BE5E);
	}

	public static void cornerTicks(GuiGraphics g, float x, float y, float w, float h, int color) {
		// Each corner gets an L made of a 4 px arm and a 1.5 px thick arm. The method flushes its
		// own geometry.
		float s = 4, t = 1.5f;
		GuiShapes.rect(g, x, y, x + s, y + t, color);         GuiShapes.rect(g, x, y, x + t, y + s, color);
		GuiShapes.rect(g, x + w - s, y, x + w, y + t, color); GuiShapes.rect(g, x + w - t, y, x + w, y + s, color);
		GuiShapes.rect(g, x, y + h - t, x + s, y + h, color); GuiShapes.rect(g, x, y + h - s, x + t, y + h, color);
		GuiShapes.rect(g, x + w - s, y + h - t, x + w, y + h, color);
		GuiShapes.rect(g, x + w - t, y + h - s, x + w, y + h, color);
		Draw.endGeom(g);
	}

	// skill icon (MC-native backing box)
	public static void skillIcon(GuiGraphics g, SkillRef s, int x, int y, int icon, int box) {
		skillIcon(g, s, x, y, icon, box, 1f);
	}

	/** Float-position variant; {@code box > 0} draws a backing box and centers the icon in it. */
	public static void skillIcon(GuiGraphics g, @Nullable SkillRef s,
			float fx, float fy, int icon, int box, float alpha) {
		// When box > 0, the icon is centered in the box, so box 20 with icon 16 shifts it by 2 px
		// on each axis.
		float x = fx, y = fy;
		if (box > 0) {
			GuiShapes.rect(g, x, y, x + box, y + box, Palette.alpha(0xFF05040C, alpha));
			outlineGeom(g, x, y, box, box, 0.5f, Palette.alpha(0xFF6E5A34, alpha));
			Draw.endGeom(g);
			x += (box - icon) / 2f;
			y += (box - icon) / 2f;
		}
		// The backing box is still drawn when there is no skill or no icon.
		if (s == null || s.icon() == null) return;
		// Queued batch sprites are flushed before the immediate texture draw so they land before
		// the icon.
		SpriteBatch.flushForImmediate(g);
		// The tint is only set when alpha is visibly below 1. The finally block pops the pose and
		// restores white even if the draw throws.
		if (alpha < 0.999f) g.setColor(1f, 1f, 1f, alpha);
		try {
			g.pose().pushPose();
			g.pose().translate(x, y, 0);
			// The icon texture is addressed as a 32x32 sheet and scaled to icon px square.
			Draw.texture(g, s.icon(), 0, 0, icon, icon, 32, 32);
		} finally {
			g.pose().popPose();
			if (alpha < 0.999f) g.setColor(1f, 1f, 1f, 1f);
		}
	}

	// text — skipped where an overlay hides it
	public static int text(GuiGraphics g, Overlays ov, Component c, float x, float y, int argb, boolean shadow) {
		int w = font().width(c);
		// A hidden label is tested as its full width by a 9 px line and returns x unchanged
		// instead of an end position.
		if (ov != null && ov.hides(x, y, w, 9)) return (int) x;
		return TextStyles.draw(g, c, x, y, argb, shadow);
	}

	public static int text(GuiGraphics g, Overlays ov, FormattedCharSequence s,
			float x, float y, int argb, boolean shadow) {
		return text(g, ov, s, x, y, argb, shadow, null, -1);
	}

	/**
	 * {@code w >= 0} is a precomputed width for {@code s}; a negative value measures the sequence.
	 */
	public static int text(GuiGraphics g, Overlays ov, FormattedCharSequence s,
			float x, float y, int argb, boolean shadow,
			@Nullable TextCache.Slot slot, int w) {
		int ink = w >= 0 ? w : font().width(s);
		if (ov != null && ov.hides(x, y, ink, 9)) return (int) x;
		// Position is snapped with Ui.snap and the colour passes through opaqueEnough before the
		// cached draw.
		return TextCache.draw(g, font(), s, Ui.snap(x), Ui.snap(y), TextStyles.opaqueEnough(argb), shadow, slot);
	}

	public static int mini(GuiGraphics g, Overlays ov, String s, float x, float y, int argb) {
		return mini(g, ov, s, x, y, argb, null);
	}

	/**
	 * The overlay check trusts the slot's cached width only when the slot matches {@code s}.
	 */
	public static int mini(GuiGraphics g, Overlays ov, String s, float x, float y, int argb,
			@Nullable TextCache.Slot slot) {
		// With no overlays at all, the check is skipped. Otherwise the hide box starts 1 px above
		// y and is 7 px tall. A cached slot width is used only when it is positive and the slot
		// key matches s; any other case measures s again.
		if (ov != null && ov.any() && ov.hides(x, y - 1, slot != null && slot.aux > 0 && slot.matchesKey(s)
				? slot.aux
				: TextStyles.miniWidth(s), 7)) return (int) x;
		// Returns the end x: the start plus the width reported by TextStyles.mini.
		return (int) (x + TextStyles.mini(g, s, x, y, argb, slot));
	}

	//  pure layout utils
	/** Ellipsizes {@code s} to at most {@code maxW} px. */
	public static String fit(String s, int maxW) {
		// A null string becomes an empty string, and a string that already fits is returned
		// unchanged.
		if (s == null) return "";
		if (ink(s) <= maxW) return s;
		// Characters are dropped from the end until the text plus an ellipsis fits. If even the
		// bare ellipsis is wider than maxW, the loop empties s and returns the ellipsis alone,
		// which still overflows.
		while (!s.isEmpty() && ink(s + "…") > maxW) {
			s = s.substring(0, s.length() - 1);
			if (!s.isEmpty() && Character.isLowSurrogate(s.charAt(s.length() - 1))) s = s.substring(0, s.length() - 1);
		}
		// Trailing spaces are removed so the ellipsis does not follow a gap.
		return s.stripTrailing() + "…";
	}

	/** {@link #fit} with a candidate fallback fragment matching the source component's style. */
	@Nullable
	public static Component fitName(Component source, @Nullable String candidate, int maxW) {
		// A source that already fits is returned unchanged, styling included.
		if (font().width(source) <= maxW) return source;
		// Returns null when there is no usable fallback: a null candidate, an empty one, or one
		// containing '<'.
		if (candidate == null || candidate.isEmpty() || candidate.indexOf('<') >= 0) return null;
		// The candidate is ellipsized one pixel narrower, measured unstyled, then given the
		// source's style.
		return Component.literal(fit(candidate, maxW - 1)).withStyle(source.getStyle());
	}

	/** Split on {@code \n}, then on spaces. */
	public static List<String> wrap(String s, int maxW) {
		List<String> lines = new ArrayList<>();
		// Null input gives an empty list.
		if (s == null) return lines;
		// The -1 limit keeps trailing empty pieces, so "a\n" gives the lines "a" and "", and
		// repeated spaces survive as empty words.
		for (String paragraph : s.split("\n", -1)) {
			String cur = "";
			for (String word : paragraph.split(" ", -1)) {
				String cand = cur.isEmpty() ? word : cur + " " + word;
				// Greedy packing: a word joins the current line while the joined text still fits.
				if (ink(cand) <= maxW) { cur = cand; continue; }
				if (!cur.isEmpty()) lines.add(cur);
				cur = word;
				// A single word wider than maxW is hard-broken at the longest prefix that fits.
				// The prefix is never shorter than one char, so the loop always makes progress.
				// The remainder stays in cur to be joined with the next word.
				while (ink(cur) > maxW && cur.length() > 1) {
					int cut = cur.length();
					while (cut > 1 && ink(cur.substring(0, cut)) > maxW) cut--;
					lines.add(cur.substring(0, cut));
					cur = cur.substring(cut);
				}
			}
			// Each paragraph always adds its last line, so an empty paragraph yields one empty
			// line.
			lines.add(cur);
		}
		return lines;
	}

	/** Overlay-aware clipped text. */
	public static void clipped(GuiGraphics g, Overlays ov, Component c, float x, float y, int maxW, int argb, boolean shadow) {
		// Nothing is drawn for null text or a non-positive width, and the hide test uses the
		// clipped width.
		if (c == null || maxW <= 0) return;
		if (ov != null && ov.hides(x, y, Math.min(font().width(c), maxW), 9)) return;
		TextStyles.clipped(g, c, x, y, maxW, argb, shadow);
	}

	/**
	 * Fits {@code c} to the largest font size within {@code maxW}, draws it centered on
	 * {@code cx} as a shadowed heading, and returns the chosen size.
	 */
	public static int headingFit(GuiGraphics g, @Nullable Overlays ov, Component c,
			float cx, float baseline, int maxW, int maxFit, int argb) {
		// The size comes from RebirthFonts.fitSize and the text is centered on cx, so a width of
		// 80 at cx 100 starts at x 60.
		int sz = RebirthFonts.fitSize(c, maxW, maxFit);
		int w = RebirthFonts.width(c, sz);
		float x = cx - w / 2f;
		// The hide box spans from baseline minus size down 3 px past the baseline. The size is
		// still returned so layout stays the same whether or not the heading shows.
		if (ov != null && ov.hides(x, baseline - sz, w, sz + 3)) return sz;
		heading(g, RebirthFonts.text(c, sz), x, baseline, argb, true);
		return sz;
	}

	// variable-font heading
	public static void heading(GuiGraphics g, Component c, float x, float y, int argb, boolean shadow) {
		heading(g, c, x, y, argb, shadow, null, null);
	}

	/**
	 * Heading with optional cached slots for the shadow and main passes.
	 */
	public static void heading(GuiGraphics g, Component c, float x, float y, int argb, boolean shadow,
			@Nullable TextCache.Slot shadowSlot,
			@Nullable TextCache.Slot mainSlot) {
		FormattedCharSequence seq = c.getVisualOrderText();
		Font f0 = font();
		// y is treated as a baseline, and the glyphs are drawn 7 px above it.
		float dx = Ui.snap(x), dy = Ui.snap(y - 7);
		int main = TextStyles.opaqueEnough(argb);
		if (shadow) {
			// The shadow is a dark brown at 0.9 alpha, scaled again by the text's own alpha, so a
			// half-transparent heading gets a shadow of about 0.45 alpha.
			int sh = Palette.alpha(Palette.alpha(0xFF150D02, 0.9f), (argb >>> 24 & 0xFF) / 255f);
			// The shadow pass is offset half a pixel right and 1 px down, and runs before the main
			// pass inside one managed batch.
			SpriteBatch.managed(g, () -> {
				TextCache.draw(g, f0, seq, Ui.snap(dx + 0.5f), dy + 1, TextStyles.opaqueEnough(sh), false, shadowSlot);
				TextCache.draw(g, f0, seq, dx, dy, main, false, mainSlot);
			});
		} else {
			TextCache.draw(g, f0, seq, dx, dy, main, false, mainSlot);
		}
	}

	// Per-character tracked heading: one Tracked per (text, font), each codepoint with a cached
	// sequence and a shadow/main slot pair.
	public static final class Tracked {
		/**
		 * Text and fontId form the reuse key checked by of.
		 */
		final String text;
		final ResourceLocation fontId;
		final FormattedCharSequence[] seqs;
		final int[] adv; // per-glyph advance width
		/**
		 * Two slots per glyph: the even index holds the shadow pass and the odd index holds the
		 * main pass.
		 */
		final TextCache.Slot[] slots;

		Tracked(String text, ResourceLocation fontId) {
			this.text = text; this.fontId = fontId;
			Font f = font();
			Style matching = Style.EMPTY.withFont(fontId).withBold(false);
			// Split by code point so a surrogate pair becomes one glyph.
			int[] cps = text.codePoints().toArray();
			seqs = new FormattedCharSequence[cps.length];
			adv = new int[cps.length];
			slots = new TextCache.Slot[cps.length * 2];
			for (int i = 0; i < cps.length; i++) {
				var ch = Component.literal(new String(Character.toChars(cps[i]))).withStyle(matching);
				seqs[i] = ch.getVisualOrderText();
				adv[i] = f.width(ch);
				slots[2 * i] = new TextCache.Slot(); slots[2 * i + 1] = new TextCache.Slot();
			}
		}

		/** Reuses {@code prev} when its text and font still match. */
		public static Tracked of(@Nullable Tracked prev, String text, int size) {
			var fontId = RebirthFonts.font(size);
			// Reuse keeps the cached sequences and slots; any change in text or font size builds a
			// fresh instance.
			if (prev != null && prev.text.equals(text) && prev.fontId.equals(fontId)) return prev;
			return new Tracked(text, fontId);
		}
	}

	public static void headingTracked(GuiGraphics g, Tracked rt, float x, float y, float tr, int argb) {
		Font f = font();
		float dy = Ui.snap(y - 7);
		int main = TextStyles.opaqueEnough(argb);
		int sh = TextStyles.opaqueEnough(Palette.alpha(Palette.alpha(0xFF150D02, 0.9f),
				(argb >>> 24 & 0xFF) / 255f));
		SpriteBatch.managed(g, () -> {
			float cx = x;
			for (int i = 0; i < rt.seqs.length; i++) {
				TextCache.draw(g, f, rt.seqs[i], Ui.snap(cx + 0.5f), dy + 1, sh, false, rt.slots[2 * i]);
				TextCache.draw(g, f, rt.seqs[i], Ui.snap(cx), dy, main, false, rt.slots[2 * i + 1]);
				// Spacing tr is added after every glyph, including the last one; the total width
				// is not returned.
				cx += rt.adv[i] + tr;
			}
		});
	}

	/**
	 * Tracked width - same advance rule as {@link #headingTracked}, without a trailing {@code tr}
	 * (used by {@link #fitTracked}).
	 */
	public static float trackedWidth(String text, int size, float tr) {
		// Zero spacing falls back to the whole-string width. Otherwise the glyph widths are summed
		// with tr between glyphs only, so widths 5, 6, 5 with tr 1 give 18.
		if (tr == 0) return RebirthFonts.width(Component.literal(text), size);
		Font f = font();
		var base = Style.EMPTY.withFont(RebirthFonts.font(size)).withBold(false);
		float w = 0;
		int[] cps = text.codePoints().toArray();
		for (int i = 0; i < cps.length; i++)
			w += f.width(Component.literal(new String(Character.toChars(cps[i]))).withStyle(base))
					+ (i < cps.length - 1 ? tr : 0f);
		return w;
	}

	/** First ladder size not above {@code maxSz} whose tracked width fits; otherwise the last one tried. */
	public static int fitTracked(String text, int maxW, int maxSz, float tr) {
		// The result starts as the last ladder entry. Sizes above maxSz are skipped, the first
		// allowed size that fits wins, and if none fits the last allowed size tried is kept.
		int chosen = RebirthFonts.LADDER[RebirthFonts.LADDER.length - 1];
		for (int sz : RebirthFonts.LADDER) {
			if (sz > maxSz) continue;
			chosen = sz;
			if (trackedWidth(text, sz, tr) <= maxW) break;
		}
		return chosen;
	}

	public static void headingTracked(GuiGraphics g, String text, float x, float y, int size, float tr, int argb) {
		// Zero spacing uses the ordinary heading path with the fitted font.
		if (tr == 0) { heading(g, RebirthFonts.text(Component.literal(text), size), x, y, argb, true); return; }
		Font f = font();
		Style base =
				Style.EMPTY.withFont(RebirthFonts.font(size)).withBold(false);
		float dy = Ui.snap(y - 7);
		int main = TextStyles.opaqueEnough(argb);
		int sh = TextStyles.opaqueEnough(Palette.alpha(Palette.alpha(0xFF150D02, 0.9f), (argb >>> 24 & 0xFF) / 255f));
		int[] cps = text.codePoints().toArray();
		// Uncached: each glyph is built on every call.
		SpriteBatch.managed(g, () -> {
			float cx = x;
			for (int cp : cps) {
				var ch = Component.literal(new String(Character.toChars(cp))).withStyle(base);
				FormattedCharSequence seq = ch.getVisualOrderText();
				// Draws directly with drawString, without TextCache slots.
				g.drawString(f, seq, Ui.snap(cx + 0.5f), dy + 1, sh, false);
				g.drawString(f, seq, Ui.snap(cx), dy, main, false);
				cx += f.width(ch) + tr;
			}
		});
	}

	public static void hsec(GuiGraphics g, @Nullable Overlays ov,
			float x, float y, String title, float w, @Nullable String meta) {
		Draw.sprite(g, Sprites.Menu.FLEURON, x, y);
		String t = title.toUpperCase(Locale.ROOT);
		text(g, ov, Component.literal(t), x + 9, y, 0xFFF0CC6E, true);
		// The rule runs from 4 px after the title to the right edge, stopping 4 px short of meta
		// when there is meta. It is drawn only when longer than 4 px.
		float rule0 = x + 9 + ink(t) + 4;
		float rule1 = x + w - ((meta == null || meta.isEmpty()) ? 0 : miniInk(meta) + 4);
		if (rule1 - rule0 > 4) Draw.fill(g, rule0, y + 4, rule1, y + 5, Palette.alpha(0xFF6E5A34, 0.7f));
		if (meta != null && !meta.isEmpty())
			mini(g, ov, meta, x + w - miniInk(meta), y + 2, Palette.muted());
	}

	//  buttons + focus ring
	/** AstralSkin control with a horizontally centered label. */
	public static void button(GuiGraphics g, int x, int y, int w, int h, Component label,
			boolean hovered, boolean pressed, boolean disabled, boolean focused) {
		button(g, null, x, y, w, h, label, hovered, pressed, disabled, focused);
	}

	/** Skipped entirely when an overlay hides it. */
	public static void button(GuiGraphics g, @Nullable Overlays ov,
			int x, int y, int w, int h, Component label, boolean hovered, boolean pressed, boolean disabled, boolean focused) {
		// The whole control, label included, is skipped when hidden.
		if (ov != null && ov.hides(x, y, w, h)) return;
		AstralSkin.control(g, x, y, w, h, hovered, pressed, !disabled);
		// Disabled text is grey, hovered text is dark on the lit skin, and normal text is pale.
		int color = disabled ? 0xFF5D6386 : (hovered ? 0xFF2A1A04 : 0xFFEFE6CF);
		ResourceLocation font = null;
		Component drawn = label;
		// Tall hovered buttons step down the choose font sizes until the label fits.
		if (h >= 30 && hovered) {
			// Adds to the step-down: if even 16 does not fit within w - 30, the 16 px version is
			// drawn anyway.
			for (int sz : new int[]{24, 20, 16}) {
				font = ResourceLocation.fromNamespaceAndPath("tensura_gui", "choose_" + sz);
				final var fid = font;
				drawn = label.copy().withStyle(s -> s.withFont(fid).withBold(false));
				if (ink(drawn) <= w - 30) break;
			}
		} else if (h >= 30) {
			// Tall buttons that are not hovered use 12 px sans; short buttons keep the label and
			// the default font.
			font = ResourceLocation.fromNamespaceAndPath("tensura_gui", "sans_12");
			drawn = RebirthFonts.sans(label, 12);
		}
		int tx = x + Math.round((w - ink(drawn)) / 2f);
		// Vertical centering uses the chosen font's metrics when a font was set. The shadow is
		// drawn only when the button is neither hovered nor disabled.
		TextStyles.draw(g, drawn, tx,
				font != null ? TextStyles.centerY(font, y, h) : TextStyles.centerY(y, h),
				color, !hovered && !disabled);
		if (focused) focusRing(g, x, y, w, h);
	}

	/** 1px accent outline one pixel outside the box. */
	public static void focusRing(GuiGraphics g, float x, float y, float w, float h) {
		Draw.outline(g, x - 1, y - 1, w + 2, h + 2, 1, 0xFFFFF1BF);
	}

	//  chip — 12px tall sprite from SpriteFamilies.chip plus label; returns the given width.
	public static int chip(GuiGraphics g, @Nullable Overlays ov,
			int x, int y, int w, Component label, int color, boolean active, boolean named) {
		// Returns w even when hidden so the caller's layout advance does not change.
		if (ov != null && ov.hides(x, y, w, 12)) return w;
		Draw.sprite(g, SpriteFamilies.chip(named, active), x, y, w, 12);
		text(g, ov, label, x + 5, y + 2, active ? 0xFFFFF1BF : color, true);
		return w;
	}

	/**
	 * Adds 5 px on each side, matching the x + 5 label offset in chip.
	 */
	public static int chipWidth(Component label) { return ink(label) + 10; }

	//  tree canvas primitives
	public static void diamond(GuiGraphics g, float cx, float cy, float size, int color) {
		spriteAt(g, RebirthArt.NODE_DIAMOND, cx, cy, size, size, color);
	}

	public static void spriteAt(GuiGraphics g, Sprite s,
			float x, float y, float w, float h, int color) {
		// A zero or negative size draws nothing.
		if (w <= 0 || h <= 0) return;
		// STRETCH sprites scale to the target box;
		// fixed-pixel sprites snap to integer blits for crisp art.
		if (s.kind() == Sprite.Kind.STRETCH) {
			g.pose().pushPose();
			try {
				g.pose().translate(x, y, 0);
				// Scales the sprite's native size to the box, so a 16x16 sprite in a 24x24 box
				// scales by 1.5.
				g.pose().scale(w / s.w(), h / s.h(), 1f);
				Draw.spriteTinted(g, s, 0, 0, s.w(), s.h(), color);
			} finally {
				g.pose().popPose();
			}
		} else {
			int ix = Math.round(x), iy = Math.round(y);
			// Rounded to whole pixels, with width and height of at least 1.
			int iw = Math.max(1, Math.round(w)), ih = Math.max(1, Math.round(h));
			// An opaque white tint uses the untinted draw.
			if (color == 0xFFFFFFFF) Draw.sprite(g, s, ix, iy, iw, ih);
			else Draw.spriteTinted(g, s, ix, iy, iw, ih, color);
		}
	}

	//  geometry
	public static void outlineGeom(GuiGraphics g, float x, float y, float w, float h, float t, int color) {
		// The top and bottom runs take the full width; the sides fill only between them, so
		// corners are not covered twice. The caller flushes.
		GuiShapes.rect(g, x, y, x + w, y + t, color);
		GuiShapes.rect(g, x, y + h - t, x + w, y + h, color);
		GuiShapes.rect(g, x, y + t, x + t, y + h - t, color);
		GuiShapes.rect(g, x + w - t, y + t, x + w, y + h - t, color);
	}

	/** The four dashed edge runs; caller flushes. */
	public static void dashedRectGeom(GuiGraphics g, float x, float y, float w, float h,
			float t, float dash, float gap, int color) {
		dashLineGeom(g, x, y, x + w, y, t, dash, gap, color, true);
		dashLineGeom(g, x, y + h - t, x + w, y + h - t, t, dash, gap, color, true);
		dashLineGeom(g, x, y, x, y + h, t, dash, gap, color, false);
		dashLineGeom(g, x + w - t, y, x + w - t, y + h, t, dash, gap, color, false);
	}

	private static void dashLineGeom(GuiGraphics g, float x0, float y0, float x1, float y1,
			float t, float dash, float gap, int color, boolean horizontal) {
		// Each dash starts dash + gap after the previous one, and the last is clipped to the line
		// length, so length 10 with dash 3 and gap 2 gives runs 0–3 and 5–8. A length of zero or
		// less draws nothing.
		float len = horizontal ? (x1 - x0) : (y1 - y0);
		for (float o = 0; o < len; o += dash + gap) {
			float end = Math.min(len, o + dash);
			if (horizontal) GuiShapes.rect(g, x0 + o, y0, x0 + end, y0 + t, color);
			else GuiShapes.rect(g, x0, y0 + o, x0 + t, y0 + end, color);
		}
	}

}
