package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Spells out the choices of an optional edge (one with an optional {@link NeedRule}) that has
 * several requirements. The requirement texts start with an imperative verb ("Acquire X"); inside
 * the sentence the verb is lower-cased — a known-verb heuristic, and a missed verb only keeps the
 * source's capitalization.
 */
public final class RoadTotals {

    private static final Set<String> VERBS = Set.of("be", "reach", "master", "acquire", "kill", "consume",
            "carry", "evolve", "use", "hold", "have", "beat", "defeat", "possess", "only", "fully");

    private RoadTotals() {}

    /** The sentence, or null when the edge isn't optional or has fewer than two requirements. */
    @Nullable
    public static String options(@Nullable GEdge e) {
        // Awaken edges are excluded whatever their rule is.
        if (e == null || e.kind == EdgeKind.AWAKEN || e.rule == null || !e.rule.optional() || e.reqs.size() < 2) return null;
        List<String> texts = new ArrayList<>(e.reqs.size());
        for (ReqLine l : e.reqs) texts.add(lowerFirst(l.text()));
        String joined = String.join("; ", texts);
        return e.rule.kind() == NeedRule.Kind.ANY
                ? L.str("road.any", "Any %1$s of: %2$s", e.rule.k(), joined)
                : L.str("road.mix", "Any mix worth 100%% of: %s", joined);
    }

    private static String lowerFirst(String s) {
        if (s == null || s.isEmpty()) return "";
        int sp = s.indexOf(' ');
        String first = (sp > 0 ? s.substring(0, sp) : s).toLowerCase(Locale.ROOT);
        // Only the first character is lower-cased, and only when the whole first word is a known
        // verb. For example, "Acquire X" becomes "acquire X", while "Reach" inside "Reach's" is
        // not matched.
        return VERBS.contains(first) ? Character.toLowerCase(s.charAt(0)) + s.substring(1) : s;
    }
}
