package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.RoadCounters;
import com.chad.tensuragui.client.rebirth.data.RoadTotals;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.view.DisplayList;
import com.chad.tensuragui.client.rebirth.view.LangStrings;
import com.chad.tensuragui.client.rebirth.view.RebirthDraw;
import com.chad.tensuragui.client.rebirth.view.RichText;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Builds the {@link DisplayList} for the inspector column. The middle section depends on the
 * target's relation to the current form: the paths out from here, the road to the target, a target
 * left behind, or one out of reach.
 */
public final class TreePanel {

	/** Progress arc of a requirement ring, collected during the build and drawn afterwards. */
	record Arc(float cx, float cy, float r0, float r1, float frac) {}

	/** A built panel with its measured height. */
	static final class Built {
		final DisplayList dl = new DisplayList();
		final List<Arc> arcs = new ArrayList<>();
		float height;
		float emblemY = Float.NaN; // top of the current form's portrait
	}

	/** Hot-region tag for rows that lead to a tree node. */
	static final int TRACE = 20;

	private TreePanel() {}

	private static final Pattern RE_EP = Pattern.compile("^Reach ([\\d,]+) EP$");
	private static final Pattern RE_CONSUME = Pattern.compile("^Consume (\\d+) (.+)$");
	private static final Pattern RE_COUNT = Pattern.compile("^(Defeat|Kill) (\\d+) (.+)$");

	/**
	 * @param compact a narrow build — smaller portrait and name, no lineage label or EP line, and
	 *     requirement text cut to one line.
	 */
	static Built build(TreeModel m, int bodyW, boolean compact) {
		Built b = new Built();
		DisplayList dl = b.dl;
		final int w = bodyW - 12;
		final float x0 = 6, y0 = 4;
		// With no current form only a short notice is drawn, and the height stays small so the
		// column still lays out.
		if (m.cur == null) {
			dl.text(x0, y0, RebirthDraw.fit(tr("no_race"), w), 0xFF9CA4CB, true);
			b.height = y0 + 12;
			dl.height = b.height;
			return b;
		}

		float y = header(m, b, x0, y0, w, compact);

		float end;
		RaceGraph g = m.graph;
		String t = m.target;
		// The target sections apply only when a graph exists and the target differs from the
		// current form; otherwise the paths out from here are shown. Any state other than NEXT,
		// AHEAD or BEHIND counts as out of reach.
		end = g != null && t != null && !t.equals(m.cur) ? switch (m.targetState) {
			case NEXT, AHEAD -> roadTo(m, b, x0, y, w, compact);
			case BEHIND -> behind(m, dl, x0, y, w);
			default -> outOfReach(m, dl, x0, y, w);
		} : nextFromHere(m, b, x0, y, w, compact);

		// boxed description of the target form, or of the current one when none is picked
		end = description(m, dl, x0, end, w, t == null ? m.cur : t);
		b.height = end;
		dl.height = b.height;
		return b;
	}

	private static String tr(String key, Object... a) {
		return I18n.get("tensura_gui.tree." + key, a);
	}

	// ── shared ────────────────────────────────────────────────────────────────────────────────

	private static float header(TreeModel m, Built b, float x, float y, int w, boolean compact) {
		DisplayList dl = b.dl;
		boolean state = dl.beginGroup();

		// the lineage label is shortened or dropped rather than collide with the heading label
		String lineage = null;
		if (!compact && m.res != null) {
			boolean named = m.res.kind() == FamilyResolver.Kind.ROOT || m.res.kind() == FamilyResolver.Kind.FAMILY
					|| m.res.kind() == FamilyResolver.Kind.GRAFT;
			lineage = named ? tr("family", m.name(m.res.root())).toUpperCase(Locale.ROOT)
					: tr("outside").toUpperCase(Locale.ROOT);
			// Room left for the lineage label after the heading text, its 9 px lead and a 12 px
			// gap.
			int avail = w - (9 + RebirthDraw.ink(tr("here").toUpperCase(Locale.ROOT)) + 12);
			// First the full family label is tried, then just the root's name, then nothing; a
			// non-family label has no short form and is dropped.
			if (RebirthDraw.miniInk(lineage) > avail) {
				lineage = named ? m.name(m.res.root()).toUpperCase(Locale.ROOT) : null;
			}
			if (lineage != null && RebirthDraw.miniInk(lineage) > avail) lineage = null;
		}
		dl.hsec(x, y, tr("here"), w, lineage);
		y += 13;

		FormFacts f = m.form(m.cur);
		RebirthFamily fam = f != null ? f.family() : RebirthFamily.CREST;
		// Recorded so the caller can place things against the current form's portrait.
		b.emblemY = y;
		dl.racePortrait(m.cur, fam, x, y, compact ? 16 : 28, 1f);
		float tx = x + (compact ? 20 : 34);
		final int tw = (int) (w - (tx - x));

		String name = m.name(m.cur);
		int nameCol = m.trueDemonLord ? 0xFFC266FF : m.trueHero ? 0xFFFFD700 : 0xFFF0CC6E;
		String big = name.toUpperCase(Locale.ROOT);
		float afterName;
		// Tracked heading text that is wider than the room falls back to the first wrapped line in
		// plain text, so the name never spills past the column.
		if (compact || RebirthDraw.trackedWidth(big, 12, 0.5f) > tw) {
			List<String> wrapped = RebirthDraw.wrap(name, tw);
			dl.text(tx, y + 1, wrapped.isEmpty() ? name : wrapped.get(0), nameCol, true);
			afterName = y + (compact ? 9 : 11);
		} else {
			dl.heading(tx, y + 2f, big, 12, nameCol, 0.5f);
			afterName = y + 17;
		}

		String nature = f != null ? RebirthText.str("nature." + f.alignment().id) : "";
		String mod = f != null ? f.modName().getString() : "";
		String sub = nature + (!mod.isEmpty() && !nature.isEmpty() ? " · " + mod : mod);
		dl.text(tx, afterName, RebirthDraw.fit(sub, tw), 0xFF9CA4CB, true);
		afterName += 9;
		if (!compact) {
			dl.text(tx, afterName, RebirthDraw.fit(tr("ep", NumFmt.shortNum(m.baseEp)), tw),
				0xFFFB9D22, true);
			afterName += 9;
		}

		// The block below never starts above the portrait's bottom, even when the name and sub
		// lines are short, for example 28 px plus 2 in the full build.
		y = Math.max(afterName, y + (compact ? 18 : 30)) + 3;

		// explain why a form outside the family is listed under it
		if (m.res != null && m.res.kind() != FamilyResolver.Kind.ROOT && m.res.kind() != FamilyResolver.Kind.FAMILY) {
			String banner = switch (m.res.kind()) {
				case GRAFT, SUB_GRAFT ->
					tr("outside.from", m.name(m.res.chain().isEmpty() ? m.res.root() : m.res.chain().get(0)));
				case SUB_ROOT -> tr("outside.root", m.name(m.res.root()));
				default -> tr("outside.own");
			};
			for (String line : RebirthDraw.wrap(banner, w)) {
				dl.text(x, y, line, 0xFFB9C2E8, true);
				y += 9;
			}
			y += 2;
		}
		dl.endGroup(state);
		return y + 2;
	}

	// ── middle section ────────────────────────────────────────────────────────────────────────

	/** The paths out of the current form. */
	private static float nextFromHere(TreeModel m, Built b, float x, float y, int w, boolean compact) {
		DisplayList dl = b.dl;
		List<EvoModel.Path> paths = m.snap.paths();
		RaceGraph g = m.graph;
		List<GEdge> other = g == null ? List.of() : m.otherNext();
		// The count adds live paths and graph-only edges, so a form with neither is shown as
		// final.
		int n = paths.size() + other.size();

		boolean st = dl.beginGroup();
		dl.hsec(x, y, tr("next"), w, n == 0 ? null : String.valueOf(n));
		y += 13;
		dl.endGroup(st);

		if (n == 0) {
			dl.text(x + 2, y, RebirthDraw.fit(tr("final"), w - 2), 0xFF9CA4CB, true);
			return y + 14;
		}

		for (EvoModel.Path p : paths) {
			boolean seg = dl.beginGroup();
			String id = p.id().toString();
			boolean drawn = g != null && g.node(id) != null;
			float top = y;
			// A path is stuck only when it cannot be met and is not already ready; ready wins over
			// impossible.
			boolean stuck = p.impossible() && !p.ready();
			boolean opaque = m.unreadable(p);
			// Marker colour priority is tracked, then ready, then stuck, then normal.
			int dotCol = p.tracked() ? 0xFFE5BE5E : p.ready() ? 0xFFFFF1BF : stuck ? 0xFF5D6386 : 0xFFEFE6CF;
			dl.sprite(RebirthArt.NODE_DIAMOND, x, y, 9, 9, dotCol);

			// Unreadable requirements show "?" rather than a percentage that could look like no
			// progress.
			String pct = opaque ? "?" : Fmt.percent(p.progress(), p.ready());
			int pctW = RebirthDraw.ink(pct);
			dl.text(x + 12, y, RebirthDraw.fit(m.name(id), w - 16 - pctW),
				stuck ? 0xFF5D6386 : 0xFFEFE6CF, true);
			dl.textRight(x + w, y, Component.literal(pct),
				p.ready() ? 0xFFE5BE5E : !stuck && p.progress() > 0 ? Ramp.EVO.base : 0xFF5D6386,
				true);

			// progress meter and state line under each row
			float ly = y + 10;
			dl.fill(x + 12, ly, w - 12, 2, 0xFF05060F);
			// Progress is a percentage clamped to 0–1 for the bar: 150 fills it, a negative value
			// draws nothing.
			float frac = Math.max(0, Math.min(1, p.progress() / 100f));
			if (frac > 0) {
				dl.fill(x + 12, ly, (w - 12) * frac, 2,
					p.ready() ? Ramp.GOLD.base : stuck ? 0xFF5D6386 : Ramp.EVO.base);
			}
			ly += 4;
			if (p.tracked()) {
				pill(dl, SpriteFamilies.PillKind.TRACKED, "TRACKED", x + 12, ly);
			} else if (p.ready()) {
				pill(dl, SpriteFamilies.PillKind.READY, "READY", x + 12, ly);
			} else if (stuck) {
				dl.sprite(Sprites.Hud.GLYPH_LOCK, x + 11, ly - 1, 7, 8, 0xFFFFFFFF);
				dl.mini(x + 21, ly + 1, p.met() + " / " + p.reqs().size() + " MET", 0xFF5D6386);
			} else if (opaque) {
				dl.mini(x + 12, ly + 1, tr("unknown.mini").toUpperCase(Locale.ROOT), Palette.muted());
			} else {
				dl.mini(x + 12, ly + 1, p.met() + " / " + p.reqs().size() + " MET", Palette.muted());
			}
			ly += 10;

			// Only rows whose node is drawn in the tree carry an id to trace; the others still
			// hover with a different tip.
			dl.hot(x - 2, top - 2, w + 4, ly - top + 1, TRACE, drawn ? id : null,
					Component.literal(drawn ? tr("row.tip", m.name(id)) : tr("row.undrawn", m.name(id))), p.id());
			dl.endGroup(seg);
			y = ly + 2;
		}
		for (GEdge c : other) {
			boolean seg = dl.beginGroup();
			float top = y;
			y = otherRow(m, dl, c, x, y, w);
			dl.hot(x - 2, top - 2, w + 4, y - top + 1, TRACE, c.v,
					Component.literal(tr("row.tip.road", m.name(c.v))), null);
			dl.endGroup(seg);
			y += 3;
		}
		return y + 2;
	}

	private static float otherRow(TreeModel m, DisplayList dl, GEdge c, float x, float y, int w) {
		boolean evo = c.kind == EdgeKind.EVOLVE;
		int col = evo ? 0xFF5D6386 : TreeCard.kindColour(c.kind);
		if (c.kind == EdgeKind.AWAKEN) dl.sprite(RebirthArt.NODE_HOLLOW, x, y, 9, 9, col);
		else dl.sprite(RebirthArt.NODE_DIAMOND, x, y, 9, 9, col);
		dl.text(x + 12, y, RebirthDraw.fit(m.name(c.v), w - 14),
			c.kind == EdgeKind.AWAKEN ? 0xFFD9B8FF : evo ? 0xFF5D6386 : 0xFFEFE6CF, true);
		y += 10;

		List<String> lines = new ArrayList<>();
		if (c.kind == EdgeKind.AWAKEN) {
			lines.add(c.reqs.isEmpty() ? tr("on_awakening") : c.reqs.get(0).text());
		} else {
			lines.add(tr("next." + TreeCard.nextWay(c.kind)));
			// plain evolutions show only the way, other kinds up to three conditions
			if (!evo) {
				// At most three conditions are listed, so an edge with many conditions does not
				// push the rest down the column.
				for (int i = 0; i < Math.min(3, c.reqs.size()); i++) lines.add(c.reqs.get(i).text());
			}
		}
		for (int i = 0; i < lines.size(); i++) {
			// Only the first line of a non-evolution edge takes the kind colour; its conditions
			// stay muted.
			int c0 = i == 0 && !evo ? col : 0xFF9CA4CB;
			for (String line : RebirthDraw.wrap(lines.get(i), w - 14)) {
				dl.text(x + 12, y, line, c0, true);
				y += 9;
			}
		}
		return y;
	}

	/** A coloured label pill sized to its mini text. */
	private static void pill(DisplayList dl, SpriteFamilies.PillKind kind, String label, float x, float y) {
		int bw = TextStyles.miniWidth(label) + 5;
		dl.sprite(SpriteFamilies.pill(kind), x, y, bw, 7, 0xFFFFFFFF);
		dl.mini(x + 3, y + 1, label, kind == SpriteFamilies.PillKind.READY ? 0xFFFFF6D0 : 0xFFFFFFFF);
	}

	/** The road from here to a target that is still ahead, step by step. */
	private static float roadTo(TreeModel m, Built b, float x, float y, int w, boolean compact) {
		DisplayList dl = b.dl;
		RaceGraph g = m.graph;
		List<GEdge> steps = m.steps;

		boolean st = dl.beginGroup();
		// The title is fitted 40 px short of the width so it does not run into the step count on
		// the right.
		dl.hsec(x, y, RebirthDraw.fit(tr(compact ? "road.short" : "road", m.name(m.target)), w - 40),
			w, RebirthText.pluralStr("road.steps", steps.size(), steps.size()).toUpperCase(Locale.ROOT));
		y += 13;
		dl.endGroup(st);

		// a next target reachable by a non-evolution edge: say up front that it can be had at once
		GEdge pinOut = m.targetState != TreeModel.State.NEXT || m.target == null ? null : m.nextEdge(m.target);
		if (pinOut != null && pinOut.kind != EdgeKind.EVOLVE && steps.size() > 1) {
			st = dl.beginGroup();
			int col = TreeCard.kindColour(pinOut.kind);
			dl.sprite(pinOut.kind == EdgeKind.AWAKEN ? RebirthArt.NODE_HOLLOW : RebirthArt.NODE_DIAMOND, x, y, 9, 9,
				col);
			String how = pinOut.kind == EdgeKind.AWAKEN
					? (pinOut.reqs.isEmpty() ? tr("on_awakening") : pinOut.reqs.get(0).text())
					: tr("next." + TreeCard.nextWay(pinOut.kind));
			for (String line : RebirthDraw.wrap(tr("road.at_once", how), w - 14)) {
				dl.text(x + 12, y, line, col, true);
				y += 9;
			}
			dl.text(x + 12, y + 2, RebirthDraw.fit(tr("road.or_evolving"), w - 14), 0xFF8FF3FF, true);
			y += 13;
			dl.endGroup(st);
		}

		float t0 = y;
		boolean anyOpaque = false;
		for (int i = 0; i < steps.size(); i++) {
			GEdge c = steps.get(i);
			GNode gn = m.node0(c.v);
			st = dl.beginGroup();
			boolean pin = c.kind == EdgeKind.AWAKEN;
			if (gn != null && gn.isFinal) {
				dl.sprite(RebirthArt.NODE_STAR, x - 1, y - 1, 11, 11, 0xFFFFFFFF);
			} else if (pin) {
				dl.sprite(RebirthArt.NODE_HOLLOW, x, y, 9, 9, 0xFFC266FF);
			} else if (c.kind.special()) {
				dl.sprite(RebirthArt.NODE_DIAMOND, x, y, 9, 9, 0xFF55FFFF);
			} else {
				dl.sprite(RebirthArt.NODE_DIAMOND, x, y, 9, 9, i == 0 ? 0xFFFFF1BF : 0xFFEFE6CF);
			}
			// unreadable requirements: hide the percentage rather than show an empty step as done
			TreeReqs.Step st2 = m.liveStep(c);
			// A step with no requirements counts as unreadable only when the pair is marked
			// unreadable; otherwise it honestly reads as no requirements.
			boolean opaque = st2 != null && st2.reqs().isEmpty() && m.unreadable(c.u, c.v);
			anyOpaque |= opaque;
			String pct = st2 == null || opaque ? "" : Fmt.percent(st2.progress(), st2.ready());
			String nm = m.name(c.v);
			// The 4 px gap keeps the name apart from the right-aligned percentage; with no
			// percentage the name gets the whole width.
			int pctW = pct.isEmpty() ? 0 : RebirthDraw.ink(pct) + 4;
			dl.text(x + 12, y,
				RebirthDraw.fit(gn == null ? nm : gn.name, w - 14 - pctW),
				gn != null && gn.isFinal ? 0xFFF0CC6E : 0xFFEFE6CF, true);
			if (st2 != null && !opaque) {
				dl.textRight(x + w, y, Component.literal(pct),
					st2.ready() ? 0xFFE5BE5E : st2.progress() > 0 ? Ramp.EVO.base : 0xFF5D6386, true);
			}
			y += 10;
			// the first step shows whether it is tracked or ready
			if (i == 0 && st2 != null) {
				Optional<EvoModel.Path> sp = m.path(c.v);
				if (sp.isPresent() && sp.get().tracked()) {
					pill(dl, SpriteFamilies.PillKind.TRACKED, "TRACKED", x + 12, y);
					y += 9;
				} else if (st2.ready()) {
					pill(dl, SpriteFamilies.PillKind.READY, "READY", x + 12, y);
					y += 9;
				}
			}
			if (pin) {
				// awakening steps show their trigger and the player's awakening status
				String pre =
						c.reqs.isEmpty() ? tr("on_awakening") : c.reqs.get(0).text();
				for (String line : RebirthDraw.wrap(pre, w - 14)) {
					dl.text(x + 12, y, line, 0xFFC266FF, true);
					y += 9;
				}
				dl.text(x + 12, y, RebirthDraw.fit(awakenStatus(m), w - 14), 0xFF9CA4CB, true);
				y += 9;
			} else if (st2 != null) {
				// the rule line is left out when the rule has no text
				NeedRule rule =
						c.rule == null ? NeedRule.NONE
								: c.rule;
				String rl = LangStrings.INSTANCE.needText(rule);
				if (rl != null) {
					dl.text(x + 12, y, rl + ":", 0xFF8FF3FF, true);
					y += 9;
				}
				for (EvoModel.Req r : st2.reqs()) y = reqRow(b, r, x + 12, y, w - 12, compact);
				if (opaque) {
					for (String line : RebirthDraw.wrap(tr("unknown"), w - 14)) {
						dl.text(x + 12, y, line, 0xFF9CA4CB, true);
						y += 9;
					}
				} else if (st2.reqs().isEmpty()) {
					dl.text(x + 12, y, RebirthDraw.fit(tr("no_reqs"), w - 14), 0xFF9CA4CB, true);
					y += 9;
				}
			} else {
				// no live step: special and fate edges name their way, then the graph's conditions follow
				if (c.kind.special() || c.kind == EdgeKind.FATE) {
					dl.text(x + 12, y, RebirthDraw.fit(tr(c.kind == EdgeKind.FATE ? "via.fate" : "via.other"), w - 14),
						0xFF55FFFF, true);
					y += 9;
				}
				for (ReqLine r : c.reqs) {
					for (String line : RebirthDraw.wrap(r.text(), w - 14)) {
						dl.text(x + 12, y, line, 0xFF9CA4CB, true);
						y += 9;
					}
				}
			}
			dl.endGroup(st);
			y += 4;
		}
		// the spine linking the step markers
		dl.fill(x + 4, t0 + 10, 0.5f, Math.max(0, y - t0 - 16), 0xFF6E5A34);

		// combined requirements of the whole road
		List<String> together = sumReqs(steps);
		// Unreadable steps add a note that the combined list may be incomplete.
		if (anyOpaque) together.add(tr("unknown.together"));
		// The combined box is shown only for roads of more than one step, where it says more than
		// the single step already does.
		if (steps.size() > 1 && !together.isEmpty()) {
			float ty = y + 1;
			st = dl.beginGroup();
			dl.hsec(x, ty, RebirthText.str("road.together"), w, null);
			float ty2 = ty + 12;
			for (String line : together) {
				for (String ln : RebirthDraw.wrap(line, w - 8)) {
					dl.text(x + 6, ty2, ln, 0xFFEFE6CF, true);
					ty2 += 9;
				}
			}
			dl.endGroup(st);
			y = ty2 + 3;
		}
		return y + 2;
	}

	/** One requirement row: check, lock or progress ring, the wrapped text with its readout on the
	 * first line, and a sub line when it adds something. */
	private static float reqRow(Built b, EvoModel.Req r, float x, float y, int w, boolean compact) {
		DisplayList dl = b.dl;
		float start = y;
		float cx = x + 3.5f, cy = y + 3.5f;

		if (r.met()) {
			dl.sprite(RebirthArt.GLYPH_CHECK, x, y, 7, 8, 0xFF6EF0A0);
		} else if (r.impossible()) {
			dl.sprite(Sprites.Hud.GLYPH_LOCK, x, y - 1, 7, 8, 0xFFFFFFFF);
		} else {
			dl.ring(cx, cy, 2.6f, 3.7f, 0xFF1A2A22);
			// Arcs are only collected here; the caller draws them after the display list.
			if (r.progress() > 0) b.arcs.add(new Arc(cx, cy, 2.6f, 3.7f, r.progress()));
		}

		// Requirement progress is a 0–1 fraction, scaled to a percentage here.
		String pct = Fmt.percent(r.progress() * 100f, r.met());
		int pctW = RebirthDraw.ink(pct) + 4;
		List<String> lines = RebirthDraw.wrap(r.text().getString(), w - 10 - pctW);
		// At most one line in the compact build and two in the full one. The last shown line gets
		// an ellipsis when more text was cut.
		for (int i = 0; i < Math.min(compact ? 1 : 2, lines.size()); i++) {
			String line = lines.get(i);
			if (i == (compact ? 0 : 1) && lines.size() > i + 1) {
				line = RebirthDraw.fit(line + "…", w - 10 - pctW);
			}
			dl.text(x + 10, y, line, r.met() ? 0xFF9CA4CB : 0xFFEFE6CF, true);
			if (i == 0) {
				dl.textRight(x + w, y, Component.literal(pct),
					r.met() ? 0xFF6EF0A0 : r.impossible() ? 0xFF5D6386 : Ramp.EVO.base, true);
			}
			y += 9;
		}

		String sub = r.sub().getString();
		// The sub line is dropped when it only repeats the percentage.
		if (!sub.isBlank() && !sub.equals(pct)) {
			dl.text(x + 10, y, RebirthDraw.fit(sub, w - 10), r.met() ? 0xFF5D6386 : 0xFF9CA4CB,
				true);
			y += 9;
		}
		// the whole row is the hover target for the full breakdown
		dl.hot(x - 2, start - 1, w + 2, y - start + 1, 1, r.full(), null, null);
		return y + 1;
	}

	/** The player's awakening status, localised. */
	private static String awakenStatus(TreeModel m) {
		EvoModel.Snapshot s = m.snap;
		return I18n.get(s.trueDemonLord() ? "tensura_gui.evolution.tdl"
				: s.trueHero() ? "tensura_gui.evolution.th"
						: s.demonLordSeed() ? "tensura_gui.evolution.seed_held"
								: s.heroEgg() ? "tensura_gui.evolution.egg_held" : "tensura_gui.evolution.no_seed");
	}

	/** The target lies behind the current form; the road from the root is shown below. */
	private static float behind(TreeModel m, DisplayList dl, float x, float y, int w) {
		boolean st = dl.beginGroup();
		dl.hsec(x, y, tr("behind"), w, null);
		y += 13;
		boolean walked = false;
		for (GEdge e : m.walked) {
			// The target counts as walked if any walked edge starts or ends at it.
			walked |= e.u.equals(m.target) || e.v.equals(m.target);
		}
		for (String line : RebirthDraw.wrap(
				walked ? tr("behind.walked", m.name(m.target))
						: tr("behind.other", m.name(m.target), m.name(m.cur)),
			w)) {
			dl.text(x, y, line, 0xFFEFE6CF, true);
			y += 9;
		}
		y += 2;
		for (String line : RebirthDraw.wrap(tr("behind.likely"), w)) {
			dl.text(x, y, line, 0xFF9CA4CB, true);
			y += 9;
		}
		dl.endGroup(st);
		y += 4;

		return rootRoad(m, dl, x, y, w);
	}

	/** The target cannot be reached from the current form; the road from the root is shown below. */
	private static float outOfReach(TreeModel m, DisplayList dl, float x, float y, int w) {
		boolean st = dl.beginGroup();
		dl.hsec(x, y, tr("out"), w, null);
		y += 13;
		GNode tn = m.graph == null || m.target == null ? null : m.graph.node(m.target);
		// exit nodes get their own explanation; otherwise name the predecessor when there is one
		String why;
		if (tn != null && tn.exit) {
			why = tr("out.exit", m.name(m.target));
		} else {
			// With no predecessor the target is explained as a root of its own.
			String from = m.target == null ? null : m.primaryPredecessor(m.target);
			why = from == null
					? tr("out.root", m.name(m.target), m.name(m.cur))
					: tr("out.why", m.name(m.target), m.name(from), m.name(m.cur));
		}
		for (String line : RebirthDraw.wrap(why, w)) {
			dl.text(x, y, line, 0xFFEFE6CF, true);
			y += 9;
		}
		y += 2;
		for (String line : RebirthDraw.wrap(tr("out.reset"), w)) {
			dl.text(x, y, line, 0xFF9CA4CB, true);
			y += 9;
		}
		dl.endGroup(st);
		y += 4;

		return rootRoad(m, dl, x, y, w);
	}

	/** Root → target along the drawn tree. Nothing is drawn if there is no such road. */
	private static float rootRoad(TreeModel m, DisplayList dl, float x, float y, int w) {
		RaceGraph g = m.graph;
		// The road is unfolded before drawing; an empty or missing road draws nothing and leaves y
		// unchanged.
		List<GEdge> path = g == null || m.target == null ? null : m.unfolded(Roads.roadTo(g, m.target));
		if (path == null || path.isEmpty()) return y;
		boolean st = dl.beginGroup();
		dl.mini(x, y, tr("from_root").toUpperCase(Locale.ROOT), Palette.muted());
		float fx = y + 9;
		float rx0 = fx;
		GNode root = g.rootNode();
		dl.ring(x + 4.5f, fx + 4.5f, 2.7f, 3.7f, 0xFF6E5A34);
		// The root's own id is used when it has no drawn node.
		dl.text(x + 12, fx, RebirthDraw.fit(root == null ? g.root : root.name, w - 14), 0xFF9CA4CB, true);
		fx += 10;
		for (GEdge c : path) {
			GNode t = m.node0(c.v);
			if (c.kind == EdgeKind.AWAKEN) dl.sprite(RebirthArt.NODE_HOLLOW, x, fx, 9, 9, 0xFF5D6386);
			else dl.sprite(RebirthArt.NODE_DIAMOND, x, fx, 9, 9, 0xFF5D6386);
			dl.text(x + 12, fx, RebirthDraw.fit(t == null ? m.name(c.v) : t.name, w - 14),
				0xFF9CA4CB, true);
			fx += 10;
		}
		// The spine runs from the root ring to the last marker and is clamped at zero.
		dl.fill(x + 4, rx0 + 8, 0.5f, Math.max(0, fx - rx0 - 14), 0xFF4A3D22);
		dl.endGroup(st);
		y = fx + 3;
		return y;
	}

	/** The form's description, drawn into a small local box for emphasis. */
	private static float description(TreeModel m, DisplayList dl, float x, float y, int w, String t) {
		FormFacts f = m.form(t);
		Component desc = f == null ? null : f.description();
		// A missing or blank description falls back to the no-description text, so the box is
		// never empty.
		String raw = (desc == null || desc.getString().isBlank())
				? RebirthText.str("road.nodesc") : desc.getString();
		// "answer" prefix in its own colour ahead of the description text
		List<RichText.Run> runs = new ArrayList<>();
		runs.add(new RichText.Run(RebirthText.str("answer") + " ", 0xFF8FF3FF));
		runs.addAll(RichText.parse(raw, 0xFFEFE6CF));
		List<List<RichText.Run>> lines = RichText.wrap(RebirthDraw.font(), runs, w - 12);
		// The box height follows the wrapped lines: three lines give 8 + 30 = 38 px.
		float boxH = 8 + lines.size() * 10;
		boolean st = dl.beginGroup();
		dl.sprite(Sprites.Menu.SAGE_BOX, x, y + 4, w, boxH, 0xFFFFFFFF);
		for (int i = 0; i < lines.size(); i++) dl.rich(x + 7, y + 9 + i * 10, lines.get(i), true);
		dl.endGroup(st);
		// The returned y leaves the 4 px top offset plus 4 px below the box.
		return y + boxH + 8;
	}

	/** Combined requirements of a road: the highest EP, summed consume counts, the largest count per
	 * defeat/kill target, then the remaining lines once each. */
	public static List<String> sumReqs(List<GEdge> steps) {
		double ep = 0;
		// Insertion-ordered maps keep items and targets in the order their steps first mention
		// them, so the combined list follows the road.
		Map<String, Integer> eat = new LinkedHashMap<>();
		Map<String, Integer> kills = new LinkedHashMap<>();
		List<String> rest = new ArrayList<>();
		RoadCounters rc = new RoadCounters(rest);
		for (GEdge c : steps) {
			// a step with alternative options is listed once as its options line
			String fork = RoadTotals.options(c);
			if (fork != null) {
				if (!rest.contains(fork)) rest.add(fork);
				continue;
			}
			// Only the highest EP along the road is kept: steps needing 5,000 and 20,000 give one
			// line of 20,000.
			if (c.ep != null) ep = Math.max(ep, c.ep.doubleValue());
			if (c.kind == EdgeKind.AWAKEN) {
				// shorten the automatic awakening wording
				String s = c.reqs.isEmpty() ? "" : c.reqs.get(0).text()
						.replace("Automatic the moment you awaken as ", "Awaken as ");
				if (!s.isEmpty() && !rest.contains(s)) rest.add(s);
				continue;
			}
			for (ReqLine r : c.reqs) {
				if (r.ep() != null) {
					ep = Math.max(ep, r.ep().doubleValue());
					continue;
				}
				String s = r.text();
				if (RE_EP.matcher(s).matches()) {
					// Text EP lines are skipped even when no typed amount went with them, so such
					// a line adds nothing to the EP total.
					continue; // EP lines are covered by the typed amounts
				}
				// consume counts add up per item
				Matcher me = RE_CONSUME.matcher(s);
				if (me.matches()) {
					// Counts add across steps: "Consume 3 X" then "Consume 2 X" gives "Consume 5
					// X". A count too long for an int makes parseInt throw.
					eat.merge(me.group(2), Integer.parseInt(me.group(1)), Integer::sum);
					continue;
				}
				// defeat/kill counts keep the largest per target
				Matcher mc = RE_COUNT.matcher(s);
				if (mc.matches()) {
					// The key joins verb and target with a space, so "Defeat 5 Y" and "Defeat 8 Y"
					// keep 8, while "Kill 5 Y" stays a separate entry.
					kills.merge(mc.group(1) + " " + mc.group(3), Integer.parseInt(mc.group(2)), Math::max);
					continue;
				}
				// counters claim their lines first; the rest are listed once
				if (rc.offer(s)) continue;
				if (!rest.contains(s)) rest.add(s);
			}
		}
		List<String> out = new ArrayList<>();
		// With no EP anywhere the EP line is left out, since ep starts at zero.
		if (ep > 0) out.add(RebirthText.str("req.ep", NumFmt.fmt(ep)));
		for (Map.Entry<String, Integer> e : eat.entrySet()) {
			out.add("Consume " + e.getValue() + " " + e.getKey());
		}
		for (Map.Entry<String, Integer> e : kills.entrySet()) {
			String key = e.getKey();
			// The verb never holds a space, so the first space splits the key back into verb and
			// target even when the target has spaces.
			int sp = key.indexOf(' ');
			out.add(key.substring(0, sp) + " " + e.getValue() + " " + key.substring(sp + 1));
		}
		// The remaining lines come last, in the order they were first seen. Option lines and
		// counter output share this list.
		out.addAll(rest);
		return out;
	}
}
