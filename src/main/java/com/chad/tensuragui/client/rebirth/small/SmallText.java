/*
 * Builds the short strings and tooltips that the small rebirth views draw: sort-mode labels,
 * compact numbers and ranges, race tags, nature names, search-match reasons and the hover text for
 * registry rows. Every method is static and keeps no state. Translated text comes from
 * RebirthText, and number formatting beyond the thousands case is handed to NumFmt.
 */
package com.chad.tensuragui.client.rebirth.small;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.GraphStore;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.Range;
import com.chad.tensuragui.client.rebirth.data.SearchIndex;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.state.RebirthState;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class SmallText {

    /**
     * Private, so the class is only ever used through its static helpers.
     */
    private SmallText() {
    }

    static String sortName(RebirthState.SortMode m) {
        // A switch expression over the enum with no default must cover every SortMode, so a new
        // mode will not compile until it gets a key here.
        return RebirthText.str(switch (m) {
            case DIFFICULTY -> "sort.difficulty";
            case AZ -> "sort.az";
            case EP -> "sort.ep";
            case FAMILY -> "sort.family";
        });
    }

    static String sortCycle(RebirthState.SortMode next) {
        // Upper-cases the mode name with Locale.ROOT so the result does not depend on the player's
        // system locale.
        return RebirthText.str("sort.cycle", sortName(next).toUpperCase(Locale.ROOT));
    }

    /** 1234 -> "1.2K"; millions and up go through NumFmt.shortNum. */
    static String k(double v) {
        // NaN gets its own marker before any comparison, because every numeric test below is false
        // for NaN.
        if (Double.isNaN(v)) {
            return "?";
        }
        if (Math.abs(v) >= 1_000_000) {
            return NumFmt.shortNum(v);
        }
        if (Math.abs(v) < 1000) {
            return String.valueOf(Math.round(v));
        }
        // Rounds to one decimal of thousands: 2000 gives 20/10 = 2.0, which equals its rint, so it
        // prints "2K" and not "2.0K".
        double k = Math.round(v / 100.0) / 10.0;
        return (k == Math.rint(k) ? String.valueOf((long) k) : String.valueOf(k)) + "K";
    }

    static String kRange(Range r) {
        if (r == null) {
            return "-";
        }
        // A single-valued range prints once, so 1500..1500 shows "1.5K" and not "1.5K-1.5K".
        return r.single() ? k(r.lo()) : k(r.lo()) + "-" + k(r.hi());
    }

    static String range(Range r) {
        return r == null ? "-" : NumFmt.range(r.lo(), r.hi());
    }

    /** the race's name qualifier, trimmed; null when absent or blank. */
    @Nullable
    static String tag(RaceFacts facts) {
        if (facts.tag() == null) {
            return null;
        }
        // getString flattens the component to plain text before trimming, so a tag of only spaces
        // counts as absent.
        String s = facts.tag().getString().trim();
        return s.isEmpty() ? null : s;
    }

    /** translated nature name. */
    static MutableComponent alignmentName(AlignmentInfo a) {
        return RebirthText.tr("nature." + a.id);
    }

    @Nullable
    static String reason(@Nullable SearchIndex.Match match) {
        if (match == null) {
            return null;
        }
        // The FORM case adds "why.more" only when more is positive, so zero extra matches leaves
        // the base sentence alone.
        return switch (match.reason()) {
            case NONE -> null;
            case SKILL -> RebirthText.str("why.skill", String.join(", ", match.names()));
            case ROLL -> RebirthText.str("why.rolls", String.join(", ", match.names()));
            case FORM -> {
                // steps is used twice: once as the count that picks the plural form, and again as
                // a format argument next to the form name.
                String s = RebirthText.pluralStr("why.form", match.steps(),
                    match.formName() == null ? "?" : match.formName(), match.steps());
                yield match.more() > 0 ? s + " " + RebirthText.str("why.more", match.more()) : s;
            }
        };
    }

    /** what a hovered registry row shows: name/difficulty/nature, EP, best payoff, owner. */
    static Component rowTooltip(RaceFacts facts, GraphStore store) {
        MutableComponent body = Component.empty();
        body.append(Component.literal(facts.name()));
        String tag = tag(facts);
        if (tag != null) {
            body.append(" (" + tag + ")");
        }
        body.append(" · ").append(facts.difficulty().label()).append(" · ").append(alignmentName(facts.alignment()));
        body.append("\n").append(RebirthText.tr("row.tip.ep",
            NumFmt.fmt(facts.epBirth().lo()), NumFmt.fmt(facts.epBirth().hi())));
        try {
            // Looks up the default-options graph for this race. A null graph adds no payoff line
            // at all, which differs from the "none" line shown when a graph has no headline.
            RaceGraph graph = store.graph(facts.id(), store.defaultOptions(facts.id(), false));
            if (graph != null) {
                GNode head = graph.headline == null ? null : graph.node(graph.headline);
                if (head == null) {
                    body.append("\n").append(RebirthText.tr("row.tip.none"));
                } else {
                    body.append("\n").append(RebirthText.tr("row.tip.best", head.name));
                    // Counts the finals besides the headline one: three finals show the best one
                    // plus "2 more", and one final shows no suffix.
                    int more = graph.finals.size() - 1;
                    if (more > 0) {
                        body.append(" ").append(RebirthText.tr("row.tip.more", more));
                    }
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            // A hover must never throw.
        }
        // The owner line comes after the try, so it still appears when the graph lookup fails.
        body.append("\n").append(RebirthText.tr("row.tip.from", facts.modName()));
        return body;
    }

    /** the locked row's tooltip: name, then the locked explanation. */
    static Component lockedTooltip(RaceFacts facts) {
        return Component.literal(facts.name()).append("\n").append(RebirthText.tr("locked.tip"));
    }
}
