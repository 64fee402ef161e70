package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.PassiveStatChanges;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.data.UndeadRaceInfo;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * The trait sidecar's drawing pieces: rebirth passive changes, drawbacks and
 * skill unlocks. Each paints onto a live cursor, wraps its own copy, and returns
 * the advanced y - the view just threads the cursor through.
 */
public final class RaceTraitsView {

    private RaceTraitsView() {
    }

    // ---------------- passive changes -------------------------------------

    /**
     * Passive changes: the stat differences between the current form and the
     * target form.
     */
    public static float passiveChanges(DisplayList out, @Nullable FormFacts current, @Nullable FormFacts target,
                                                       float x, float y, int width) {
        // A missing form on either side, or the same id on both sides, means no change to show, so
        // nothing is drawn and y comes back untouched.
        if (current == null || target == null || current.id().equals(target.id()))
            return y; // same form: nothing changes
        var changes = PassiveStatChanges.between(current.stats(), target.stats());
        // When the stats are the same, the whole block is skipped, heading included.
        if (changes.isEmpty()) return y;
        // Every line from here to endGroup goes into one group, so the heading, the changes and
        // the footnote stay together.
        var member = out.beginGroup();
        for (String l : RebirthDraw.wrap("Passive changes from " + current.name(), width)) {
            out.text(x, y, l, -7343105, true);
            y += 10;
        }
        for (String change : changes) {
            for (String l : RebirthDraw.wrap(change, width)) {
                out.text(x, y, l, -1055025, true);
                y += 10;
            }
        }
        // The footnote steps 9 per line against 10 for the lines above it, and the block adds 3
        // after it on return.
        for (String l : RebirthDraw.wrap(
                "Race base values; skills and gear excluded. pp = percentage points.", width)) {
            out.text(x, y, l, -6511413, true);
            y += 9;
        }
        out.endGroup(member);
        return y + 3;
    }

    // ---------------- drawbacks -------------------------------------------

    /** Final forms that cost something, stated plainly. */
    public static float drawbacks(DisplayList out, String raceId, float x, float y, int width) {
                    // Drawbacks: the sunlight warning for races that burn in the sun.
                    if (!UndeadRaceInfo.sunlightVulnerable(raceId)) return y;
                    var m = out.beginGroup();
                    // dy keeps the starting y so the hover area can span every wrapped warning
                    // line, with 1 px of padding above and below.
                    float dy = y;
                    for (String l : RebirthDraw.wrap(RebirthText.str("undead.sun.warning"), width)) {
                        out.text(x, y, l, -30086, true);
                        y += 10;
                    }
                    // The tooltip picks its wording from extraSunBurn; the warning text above is
                    // the same either way.
                    out.hot(x, dy - 1, width, y - dy + 2, 1,
                            RebirthText.tr(UndeadRaceInfo.extraSunBurn(raceId) ? "undead.sun.tip.early" : "undead.sun.tip.later"), null, null);
                    out.endGroup(m);
                    return y + 3;
    }

    // ---------------- skill unlocks ---------------------------------------

    /**
     * The skills the target form can learn, as an icon grid with a note below.
     */
    public static float unlocks(DisplayList out, @Nullable FormFacts target, @Nullable RaceFacts pane,
                                                float x, float y, int width, boolean interactive) {
                    // With no target, or a target with no learnable skills, the unlock section is
                    // left out entirely.
                    if (target == null || target.learnableSkills().isEmpty()) return y;

                    // Skill unlocks: an icon grid of what this branch teaches.
                    var m = out.beginGroup();
                    out.hsec(x, y, RebirthText.str("road.skill_unlocks"), width,
                            String.valueOf(target.learnableSkills().size()));
                    y += 12;
                    // Each cell steps 19 px, an 18 px hot box plus 1 px gap; the +2 lets the last
                    // cell go without its trailing gap. A width of 55 gives 57/19 = 3 per row.
                    // Narrower widths still get at least 1 column.
                    int perRow = Math.max(1, (width + 2) / 19);
                    for (int i = 0; i < target.learnableSkills().size(); i++) {
                        var skillRef = target.learnableSkills().get(i);
                        float cx = x + (i % perRow) * 19;
                        float cy = y + (i / perRow) * 19;
                        out.icon(skillRef.icon(), cx + 1, cy + 1, 16, 1f);
                        // Each icon gets its own hover with the skill; a non-interactive grid only
                        // paints.
                        if (interactive) out.hot(cx, cy, 18, 18, 2, skillRef,
                                Provenance.LEARN, pane);
                    }
                    // The rows are rounded up, so 7 skills at 3 per row take 3 rows, or 57 px.
                    y += ((target.learnableSkills().size() + perRow - 1) / perRow) * 19;
                    float ny = y;
                    for (String l : RebirthDraw.wrap(
                            RebirthText.str("road.skill_unlocks.note"), width)) {
                        out.text(x, y, l, -6511413, true); y += 9;
                    }
                    // Hovering the note lists every skill by plain name, so the tooltip covers
                    // skills the grid shows only as icons.
                    if (interactive) out.hot(x, ny, width, y - ny, 1,
                            Component.literal(String.join(", ", target.learnableSkills().stream()
                                    .map(SkillRef::plainName).toList())), null, null);
                    out.endGroup(m);
                    return y + 3;
    }

}
