/*
 * Builds the paired rows for a two-column race comparison, with the primary race on the left and
 * an optional selected race on the right. rows picks one of three category tabs (0 for skills and
 * birth roll, 1 for starting body stats, any other value for evolution forms). It pairs the two
 * sides' entries by key through ComparisonRows.align and marks each row as same or different. When
 * differences-only is on and a right race exists, matching rows are dropped, and an empty outcome
 * becomes a single NOTE row. All members are static and share no state.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RaceStats;
import com.chad.tensuragui.client.rebirth.data.Range;
import com.chad.tensuragui.client.rebirth.data.RollGroup;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.data.StatKey;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Fmt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Pure paired content for category-first race comparison. */
public final class RaceComparisonModel {
    /**
     * HEADING rows carry only a label and null cells and are always marked same, so the
     * differences filter keeps them only when a differing row follows.
     */
    public enum Kind { HEADING, VALUE, SKILL, FORM, NOTE }

    /**
     * Plain value cells leave icon, skill and provenance null; skill cells carry the SkillRef with
     * its provenance, and form cells carry an icon only.
     */
    public record Cell(Component title, Component detail, ResourceLocation icon, SkillRef skill, Provenance provenance) {}
    /**
     * right is null when no race is selected; same is what the differences filter tests.
     */
    public record Row(Kind kind, Component label, Cell left, Cell right, boolean same) {}

    private RaceComparisonModel() {}
    public static Component tr(final String key, final Object... args) {
        return Component.translatable("tensura_gui.compare." + key, args);
    }
    private static Cell value(final Component title, final Component detail) {
        return new Cell(title, detail, null, null, null);
    }
    private static Component text(final String literal) {
        return Component.literal(literal);
    }
    /**
     * Gives "?" when the range is null or either bound is not finite; a single-valued range prints
     * one number, otherwise lo and hi joined by an en dash, e.g. 10 and 40 give "10–40".
     */
    private static String range(final Range value) {
        return value == null || !Double.isFinite(value.lo()) || !Double.isFinite(value.hi())
                ? "?" : Fmt.exact(value.lo()) + (value.single() ? "" : "–" + Fmt.exact(value.hi()));
    }
    private static void heading(final List<Row> rows, final Component title) {
        rows.add(new Row(Kind.HEADING, title, null, null, true));
    }
    /**
     * same compares the raw strings, so a missing right race (null) makes the row differ from any
     * non-null left text.
     */
    private static void value(final List<Row> rows, final Component label, final String left, final String right) {
        rows.add(new Row(Kind.VALUE, label, value(label, text(left)),
                right == null ? null : value(label, text(right)), Objects.equals(left, right)));
    }

    public static List<Row> rows(final RebirthSession session, final RaceFacts left, final RaceFacts right,
                                 final int category, final boolean differencesOnly) {
        // Without a primary race there is nothing to show, so this returns an empty list rather
        // than a NOTE row.
        if (left == null) {
            return List.of();
        }
        List<Row> result = new ArrayList<>();
        // The category index is the comparison tab index; any value other than 0 or 1 falls
        // through to evolutions.
        if (category == 0) {
            skills(result, left.intrinsic(), right == null ? List.of() : right.intrinsic(), Provenance.INTRINSIC, tr("intrinsic"));
            skills(result, left.learnable(), right == null ? List.of() : right.learnable(), Provenance.LEARN, tr("learnable"));
            if (left.birthRoll() != null || (right != null && right.birthRoll() != null)) {
                heading(result, tr("birth_roll"));
                RollGroup leftRoll = left.birthRoll(), rightRoll = right == null ? null : right.birthRoll();
                value(result, tr("roll_slots"), rollCount(leftRoll), right == null ? null : rollCount(rightRoll));
                // Each side's birth-roll provenance is built from its own k and pool size, falling
                // back to INTRINSIC when that side has no roll.
                for (ComparisonRows.Pair<SkillRef> pair : ComparisonRows.align(
                        leftRoll == null ? List.of() : leftRoll.pool(),
                        rightRoll == null ? List.of() : rightRoll.pool(),
                        ref -> ref.id().toString())) {
                    result.add(new Row(Kind.SKILL, Component.empty(),
                            skill(pair.left(), leftRoll == null ? Provenance.INTRINSIC : Provenance.birthRoll(leftRoll.k(), leftRoll.pool().size())),
                            skill(pair.right(), rightRoll == null ? Provenance.INTRINSIC : Provenance.birthRoll(rightRoll.k(), rightRoll.pool().size())),
                            pair.shared()));
                }
            }
        } else if (category == 1) {
            heading(result, tr("starting_body"));
            value(result, tr("difficulty"), left.difficulty() == null ? "?" : left.difficulty().label().getString(),
                    right == null ? null : right.difficulty() == null ? "?" : right.difficulty().label().getString());
            for (StatKey key : StatKey.values()) {
                value(result, RebirthText.tr(key.key), left.statText(key), right == null ? null : right.statText(key));
            }
            value(result, tr("swim"), left.swimText(), right == null ? null : right.swimText());
            value(result, tr("knockback"), left.kbText(), right == null ? null : right.kbText());
            value(result, RunicSkin.tr("food"), RunicSkin.tr(left.needsFood() ? "required" : "not_required").getString(),
                    right == null ? null : RunicSkin.tr(right.needsFood() ? "required" : "not_required").getString());
            value(result, RunicSkin.tr("air"), RunicSkin.tr(left.needsAir() ? "required" : "not_required").getString(),
                    right == null ? null : RunicSkin.tr(right.needsAir() ? "required" : "not_required").getString());
            value(result, RunicSkin.tr("aura"), range(left.aura()), right == null ? null : range(right.aura()));
            value(result, RunicSkin.tr("magicule"), range(left.magicule()), right == null ? null : range(right.magicule()));
            value(result, RunicSkin.tr("ep"), range(left.epBirth()), right == null ? null : range(right.epBirth()));
            for (ComparisonRows.Pair<RaceStats.Extra> pair : ComparisonRows.align(left.bodyExtras(),
                    right == null ? List.of() : right.bodyExtras(), extra -> extra.label().getString())) {
                value(result, text(pair.key()), pair.left() == null ? "—" : pair.left().value(),
                        right == null ? null : pair.right() == null ? "—" : pair.right().value());
            }
        } else {
            heading(result, tr("evolutions"));
            // Either graph is null when the session or race is missing or the lookup throws.
            RaceGraph leftGraph = graph(session, left), rightGraph = graph(session, right);
            value(result, tr("reachable_forms"), leftGraph == null ? "?" : Integer.toString(leftGraph.allForms),
                    right == null ? null : rightGraph == null ? "?" : Integer.toString(rightGraph.allForms));
            // Root nodes are left out and forms are ordered by rank, so each column lists
            // evolutions step by step.
            for (ComparisonRows.Pair<GNode> pair : ComparisonRows.align(
                    leftGraph == null ? List.of() : leftGraph.nodes.values().stream().filter(node -> !node.root)
                            .sorted(Comparator.comparingInt(node -> node.rank)).toList(),
                    rightGraph == null ? List.of() : rightGraph.nodes.values().stream().filter(node -> !node.root)
                            .sorted(Comparator.comparingInt(node -> node.rank)).toList(),
                    node -> node.id)) {
                // A form pair counts as the same only when it is shared and both its rank and base
                // EP match.
                result.add(new Row(Kind.FORM, Component.empty(), form(pair.left()), form(pair.right()),
                        pair.shared() && pair.left().rank == pair.right().rank
                                && pair.left().info.baseEp() == pair.right().info.baseEp()));
            }
            // Flags missing paths when the primary graph failed, or when a selected race exists
            // but its graph failed.
            if (leftGraph == null || right != null && rightGraph == null) {
                result.add(new Row(Kind.NOTE, tr("paths_unavailable"), value(tr("paths_unavailable"), Component.empty()), null, false));
            }
        }
        // Without a right race there is nothing to diff against, so the full list is kept.
        if (differencesOnly && right != null) {
            List<Row> filtered = new ArrayList<>();
            // A heading is held back until a differing row follows it; a later heading replaces
            // it, so a section with no differences disappears, e.g. [H1, same, H2, diff] becomes
            // [H2, diff].
            Row pendingHeading = null;
            for (Row row : result) {
                if (row.kind() == Kind.HEADING) {
                    pendingHeading = row;
                } else if (row.same()) {
                    continue;
                } else {
                    if (pendingHeading != null) {
                        filtered.add(pendingHeading);
                        pendingHeading = null;
                    }
                    filtered.add(row);
                }
            }
            result = filtered;
        }
        // If only headings (or nothing) remain, one NOTE row replaces them, worded as "no
        // differences" only when the filter was actually applied.
        if (result.stream().noneMatch(row -> row.kind() != Kind.HEADING)) {
            result = List.of(new Row(Kind.NOTE, tr(differencesOnly && right != null ? "no_differences" : "no_entries"),
                    value(tr(differencesOnly && right != null ? "no_differences" : "no_entries"), Component.empty()), null, true));
        }
        // The caller receives an unmodifiable list.
        return List.copyOf(result);
    }

    private static void skills(final List<Row> rows, final List<SkillRef> left, final List<SkillRef> right,
                               final Provenance provenance, final Component heading) {
        // No heading is added when neither race has skills in this group.
        if (left.isEmpty() && right.isEmpty()) {
            return;
        }
        heading(rows, heading);
        // The aligned pairs are copied into a mutable list so they can be sorted here.
        List<ComparisonRows.Pair<SkillRef>> pairs = new ArrayList<>(ComparisonRows.align(left, right, ref -> ref.id().toString()));
        // Shared skills first, then alphabetical.
        pairs.sort(Comparator.<ComparisonRows.Pair<SkillRef>>comparingInt(pair -> pair.shared() ? 0 : 1)
                .thenComparing(pair -> (pair.left() == null ? pair.right() : pair.left()).plainName(), String.CASE_INSENSITIVE_ORDER));
        // Shared skills come first, then the rest by the present side's plain name, ignoring case.
        for (ComparisonRows.Pair<SkillRef> pair : pairs) {
            rows.add(new Row(Kind.SKILL, Component.empty(), skill(pair.left(), provenance),
                    skill(pair.right(), provenance), pair.shared()));
        }
    }

    /**
     * A null ref yields a null cell, leaving that column blank for skills only one race has.
     */
    private static Cell skill(final SkillRef ref, final Provenance provenance) {
        return ref == null ? null : new Cell(text(ref.plainName()), RebirthText.tr(ref.category().key),
                ref.icon(), ref, provenance);
    }

    /**
     * Gives "none" without a roll group; otherwise picks the up-to or exact wording with k and
     * pool size as arguments, e.g. 2 of 5.
     */
    private static String rollCount(final RollGroup group) {
        return group == null ? tr("none").getString()
                : tr(group.upTo() ? "roll_up_to" : "roll_count", group.k(), group.pool().size()).getString();
    }

    /**
     * EP shows "?" unless base EP is positive, steps are the rank clamped at 0, and the icon is
     * parsed from the node id, which tryParse turns into null when the id is invalid.
     */
    private static Cell form(final GNode node) {
        return node == null ? null : new Cell(text(node.name), tr("form_ep", node.info.baseEp() > 0
                        ? Fmt.exact(node.info.baseEp()) : "?").copy().append(" · ")
                .append(tr("form_steps", Math.max(0, node.rank))), ResourceLocation.tryParse(node.id), null, null);
    }

    /**
     * Lookup failures, including linkage errors, become null, which later produces the
     * paths-unavailable note instead of failing the whole comparison.
     */
    private static RaceGraph graph(final RebirthSession session, final RaceFacts facts) {
        if (facts == null || session == null) {
            return null;
        }
        try {
            return session.catalog().graphs().graph(facts.id(), GraphOptions.DEFAULT);
        } catch (final RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
