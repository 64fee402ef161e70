package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.graph.LayoutStrings;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/**
 * {@link LayoutStrings} backed by the mod's own lang keys. Each accessor falls back to the built-in
 * {@link LayoutStrings#ENGLISH English set} whenever the key is missing or the lang template's
 * arguments don't fit its format specifiers (a translator can't break the screen; at worst a line
 * reads untranslated). {@link #selfCheck()} lists where the keys differ from
 * {@link LayoutStrings#ENGLISH}.
 */
public final class LangStrings implements LayoutStrings {
    public static final LayoutStrings INSTANCE = new LangStrings();

    private LangStrings() {}

    /** The lang key's template for the args, or the fallback when it's absent/malformed for those args. */
    static String get(String key, String fallback, Object... args) {
        // Lang keys are namespaced through RebirthText before lookup, so the names given here are
        // short suffixes.
        String full = RebirthText.key(key);
        if (!I18n.exists(full)) return fallback;
        try {
            String out = I18n.get(full, args);
            // A template whose arguments don't match can come back as a string starting with
            // "Format error" instead of throwing, so both that result and a thrown exception fall
            // back.
            return out == null || out.startsWith("Format error") ? fallback : out;
        } catch (IllegalFormatException | NullPointerException e) {
            return fallback;
        }
    }

    @Override public String onAwakening() { return get("cond.awaken", ENGLISH.onAwakening()); }
    @Override public String worldPicks(int n) { return get("cond.fate", ENGLISH.worldPicks(n), n); }
    @Override public String noRequirement() { return get("cond.none", ENGLISH.noRequirement()); }
    @Override public String ep(String s) { return get("cond.ep", ENGLISH.ep(s), s); }
    @Override public String epRange(String a, String b) { return get("paths.ep.range", ENGLISH.epRange(a, b), a, b); }
    @Override public String epUpTo(String s) { return get("paths.ep.upto", ENGLISH.epUpTo(s), s); }
    @Override public String start() { return get("paths.start", ENGLISH.start()); }
    @Override public String rank(int r) { return get("paths.rank", ENGLISH.rank(r), r); }

    @Override public String anyRule(NeedRule rule) {
        // The MIX wording takes no arguments, while the ANY wording gets k and n.
        return rule.kind() == NeedRule.Kind.MIX
                ? get("cond.mix", ENGLISH.anyRule(rule))
                : get("cond.any", ENGLISH.anyRule(rule), rule.k(), rule.n());
    }

    @Override public String needText(NeedRule rule) {
        return switch (rule.kind()) {
            // NONE yields null rather than a fallback, matching a rule that has no need text.
            case NONE -> null;
            // An all-of-two rule gets its own "both" wording with no count argument.
            case ALL -> rule.n() == 2 ? get("need.both", ENGLISH.needText(rule))
                    : get("need.all", ENGLISH.needText(rule), rule.n());
            case ANY -> get("need.any", ENGLISH.needText(rule), rule.k(), rule.n());
            case MIX -> get("need.mix", ENGLISH.needText(rule));
        };
    }

    /**
     * Order must match ENGLISH.legend(), since entries are paired by index with the fallback
     * array.
     */
    private static final String[] LEGEND_KEYS = {
            "legend.evolve", "legend.awaken", "legend.fate", "legend.special",
            "legend.final", "legend.awonly", "legend.exit"
    };

    @Override public String[] legend() {
        String[] fallback = ENGLISH.legend();
        String[] out = new String[fallback.length];
        // The output length follows the English array, so if ENGLISH.legend() ever gets longer
        // than LEGEND_KEYS, this loop indexes past the end of LEGEND_KEYS.
        for (int i = 0; i < out.length; i++) out[i] = get(LEGEND_KEYS[i], fallback[i]);
        return out;
    }

    /** Diffs the lang-backed strings against {@link LayoutStrings#ENGLISH} over representative arguments. */
    public static List<String> selfCheck() {
        List<String> diffs = new ArrayList<>();
        LayoutStrings us = INSTANCE, en = LayoutStrings.ENGLISH;
        // The sample rules cover each branch of anyRule and needText, including the special
        // two-of-two "both" case.
        NeedRule both = new NeedRule(NeedRule.Kind.ALL, 2, 2);
        NeedRule allN = new NeedRule(NeedRule.Kind.ALL, 3, 3);
        NeedRule any = new NeedRule(NeedRule.Kind.ANY, 2, 3);
        NeedRule mix = new NeedRule(NeedRule.Kind.MIX, 0, 3);
        compare(diffs, "onAwakening", us.onAwakening(), en.onAwakening());
        compare(diffs, "worldPicks", us.worldPicks(6), en.worldPicks(6));
        compare(diffs, "noRequirement", us.noRequirement(), en.noRequirement());
        compare(diffs, "ep", us.ep("160K"), en.ep("160K"));
        compare(diffs, "epRange", us.epRange("14K", "160K"), en.epRange("14K", "160K"));
        compare(diffs, "epUpTo", us.epUpTo("160K"), en.epUpTo("160K"));
        compare(diffs, "start", us.start(), en.start());
        compare(diffs, "rank", us.rank(3), en.rank(3));
        compare(diffs, "anyRule any", us.anyRule(any), en.anyRule(any));
        compare(diffs, "anyRule mix", us.anyRule(mix), en.anyRule(mix));
        compare(diffs, "needText both", us.needText(both), en.needText(both));
        compare(diffs, "needText all", us.needText(allN), en.needText(allN));
        compare(diffs, "needText any", us.needText(any), en.needText(any));
        compare(diffs, "needText mix", us.needText(mix), en.needText(mix));
        String[] lu = us.legend(), le = en.legend();
        for (int i = 0; i < le.length; i++) compare(diffs, "legend " + i, lu[i], le[i]);
        return diffs;
    }

    private static void compare(List<String> diffs, String what, String us, String en) {
        // Objects.equals lets a null on both sides, as from a NONE rule, count as a match.
        if (!Objects.equals(us, en)) diffs.add(what + ": \"" + us + "\" | \"" + en + "\"");
    }

    private static boolean checked;

    /**
     * Once per client session, diff the loaded lang against {@link LayoutStrings#ENGLISH} and warn on
     * any difference. Only runs when the selected language is en_us: under another locale the
     * strings are translations and legitimately differ from the English engine strings.
     */
    public static void checkOnce() {
        if (checked) return;
        // Set before the work starts, so a failed or skipped check is never retried in the
        // session.
        checked = true;
        try {
            if (!"en_us".equals(Minecraft.getInstance().getLanguageManager().getSelected())) return;
            var diffs = selfCheck();
            if (!diffs.isEmpty()) {
                TensuraInterface.LOG.warn("Tempest Rebirth: en_us LangStrings differ from the layout engine's "
                        + "ENGLISH (label fitting may differ from the measured sweep): {}", diffs);
            }
        } catch (RuntimeException e) {
            // The check is diagnostic only: skip it on any runtime failure.
        }
    }
}
