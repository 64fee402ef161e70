/*
 * Turns the session's selected race into card lines. build produces the full list in a fixed
 * order: appraisal, skills, body values, evolution forms. page splits that list into three tabs by
 * finding the body and evolution headings. Each Line's kind tells the renderer how to draw it, and
 * skill rows also carry their skill and provenance. With no selection, both methods yield a single
 * random-description line.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.Range;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.data.StatKey;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Fmt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The selected race as one grouped list of card lines. */
public final class RaceCardModel {
    public enum Kind {
        HEADING, TEXT, SKILL, VALUE, FORM
    }

    public record Line(Kind kind, Component label, Component detail, ResourceLocation icon,
            SkillRef skill, Provenance provenance) {
        public Line(Kind kind, Component label, Component detail, ResourceLocation icon) {
            this(kind, label, detail, icon, null, null);
        }
    }

    private RaceCardModel() {
    }

    /**
     * One page of the card: 0 is skills (with the appraisal moved to its end), 1 is body, 2 is evolution.
     */
    public static List<Line> page(RebirthSession session, int page) {
        // The whole card is rebuilt on every call. Paging relies on build putting the appraisal
        // first and the headings in skills, body, evolution order.
        var all = build(session);
        if (session.selected() == null)
            return all;
        var result = new ArrayList<Line>();
        var section = 0;
        Line appraisal = null;
        for (int i = 0; i < all.size(); i++) {
            var line = all.get(i);
            // Only index 0 is taken as the appraisal, which build writes as a TEXT line whenever a
            // race is selected.
            if (i == 0 && line.kind() == Kind.TEXT) {
                appraisal = line;
                continue;
            }
            if (line.kind() == Kind.HEADING) {
                var title = line.label().getString();
                // Only the body and evolution headings change the section; the skills and
                // learns-later headings leave it at 0. Headings are matched by their translated
                // text, so they must come from the same keys that build uses.
                if (title.equals(RunicSkin.tr("body").getString()))
                    section = 1;
                if (title.equals(RunicSkin.tr("evolution").getString()))
                    section = 2;
            }
            // A page number outside 0..2 matches no section and gives an empty list.
            if (section == page)
                result.add(line);
        }
        // The appraisal is moved to the end of page 0, under its own heading.
        if (page == 0 && appraisal != null) {
            result.add(new Line(Kind.HEADING, RunicSkin.tr("appraisal"), Component.empty(), null));
            result.add(appraisal);
        }
        return List.copyOf(result);
    }

    private static String range(Range value) {
        // A single-valued range prints only its low end; otherwise the low and high ends are
        // joined by an en dash.
        return Fmt.exact(value.lo()) + (value.single() ? "" : "\u2013" + Fmt.exact(value.hi()));
    }

    public static List<Line> build(RebirthSession session) {
        var selected = session.selected();
        var lines = new ArrayList<Line>();
        if (selected == null) {
            lines.add(new Line(Kind.TEXT, RunicSkin.tr("random_description"), Component.empty(), null));
            return lines;
        }
        lines.add(new Line(Kind.TEXT, selected.appraisal(), Component.empty(), null));

        // The skills heading receives the intrinsic skill count as a translation argument.
        lines.add(new Line(Kind.HEADING, RunicSkin.tr("skills", selected.intrinsic().size()),
                Component.empty(), null));
        for (var skill : selected.intrinsic())
            lines.add(new Line(Kind.SKILL, Component.literal(skill.plainName()),
                    RebirthText.tr(skill.category().key), skill.icon(), skill, Provenance.INTRINSIC));
        // When a birth roll exists, only a note line is added; the rolled skills themselves are
        // not listed.
        if (selected.birthRoll() != null)
            lines.add(new Line(Kind.TEXT, RunicSkin.tr("rolled_skills"), Component.empty(), null));
        if (!selected.learnable().isEmpty()) {
            lines.add(new Line(Kind.HEADING, RunicSkin.tr("learns_later"), Component.empty(), null));
            for (var skill : selected.learnable())
                lines.add(new Line(Kind.SKILL, Component.literal(skill.plainName()),
                        Component.empty(), skill.icon(), skill, Provenance.LEARN));
        }

        lines.add(new Line(Kind.HEADING, RunicSkin.tr("body"), Component.empty(), null));
        for (var stat : StatKey.values()) {
            lines.add(new Line(Kind.VALUE, RebirthText.tr(stat.key),
                    Component.literal(selected.statText(stat)), null));
        }
        lines.add(new Line(Kind.VALUE, RunicSkin.tr("food"),
                RunicSkin.tr(selected.needsFood() ? "required" : "not_required"), null));
        lines.add(new Line(Kind.VALUE, RunicSkin.tr("air"),
                RunicSkin.tr(selected.needsAir() ? "required" : "not_required"), null));
        lines.add(new Line(Kind.VALUE, RunicSkin.tr("aura"),
                Component.literal(range(selected.aura())), null));
        lines.add(new Line(Kind.VALUE, RunicSkin.tr("magicule"),
                Component.literal(range(selected.magicule())), null));
        lines.add(new Line(Kind.VALUE, RunicSkin.tr("ep"),
                Component.literal(range(selected.epBirth())), null));
        for (var extra : selected.bodyExtras())
            lines.add(new Line(Kind.VALUE, extra.label(), Component.literal(extra.value()), null));

        lines.add(new Line(Kind.HEADING, RunicSkin.tr("evolution"), Component.empty(), null));
        // Forms shown: the root, then each node on the road to the focused final form.
        var graph = session.defaultGraphOf(selected);
        // A null graph shows a loading note in place of the forms.
        if (graph == null) {
            lines.add(new Line(Kind.TEXT, RunicSkin.tr("paths_loading"), Component.empty(), null));
        } else {
            var display = new ArrayList<GNode>();
            display.add(graph.rootNode());
            var route = Roads.roadTo(graph, session.focusedFinal(selected));
            // With no road to the focused final form, only the root is shown. Edge targets that
            // are missing from the graph are skipped.
            if (route != null)
                for (var edge : route)
                    if (graph.node(edge.v) != null)
                        display.add(graph.node(edge.v));
            // The first entry is labelled current, final nodes ultimate and all others evolved.
            // tryParse gives a null icon for an id that is not a valid resource location.
            for (int i = 0; i < display.size(); i++) {
                var node = display.get(i);
                lines.add(new Line(Kind.FORM, Component.literal(node.name),
                        RunicSkin.tr(i == 0 ? "current" : node.isFinal ? "ultimate" : "evolved"),
                        ResourceLocation.tryParse(node.id)));
            }
            // The note reports the graph's total node count, which can be larger than the number
            // of forms shown.
            lines.add(new Line(Kind.TEXT,
                    RunicSkin.tr("all_paths_note", graph.nodes.size()),
                    Component.empty(), null));
        }
        return List.copyOf(lines);
    }
}
