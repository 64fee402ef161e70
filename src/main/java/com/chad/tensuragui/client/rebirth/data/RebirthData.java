package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The curated data; {@link #EMPTY} means "no curation".
 *
 * @param families exact race id → a {@link RebirthFamily} id
 * @param keywords ordered [token, family] pairs; first match wins
 * @param exits    {@code from>to} exits
 * @param edges    special edges grouped by {@code from}
 * @param rolls    roll specs by race id
 */
record RebirthData(Map<String, String> families,
                   List<String[]> keywords,
                   Map<String, List<SpecialEdge>> edges,
                   Set<String> exits,
                   Map<String, AwakeningRow> awakenings,
                   Map<String, String> names,
                   Map<String, RollSpec> rolls,
                   Map<String, JsonObject> tips,
                   int tipFiles) {
    static final RebirthData EMPTY = new RebirthData(Map.of(), List.of(), Map.of(), Set.of(), Map.of(), Map.of(), Map.of(), Map.of(), 0);

    record AwakeningRow(String from, @Nullable String to, @Nullable String stock) {
    }

    /**
     * One condition as the player reads it: a translation {@code key} with
     * its {@code args} and {@code en} fallback, an optional short form, the
     * live arguments and the part tag it {@code covers}.
     */
    record ReqSpec(String key, List<Object> args, String en,
                   @Nullable String shortKey, @Nullable String shortEn,
                   List<String> liveArgs, @Nullable String covers) {
    }

    /**
     * One authored edge of any kind, with its requirements, optional rule and
     * minimum {@code ep}, and the {@code secret}/{@code sets}/{@code conditional}
     * flags.
     */
    record SpecialEdge(String from, String to, EdgeKind kind, List<ReqSpec> reqs,
                       @Nullable String rule, @Nullable Double ep,
                       boolean secret, @Nullable AwakeningPaths.Soul sets, boolean conditional) {
    }

    /** A roll group: {@code k} picks from {@code pool}, with an optional note. */
    record GroupSpec(int k, List<String> pool,
                     @Nullable String chimeraConfig, boolean upTo,
                     @Nullable String noteKey, List<Object> noteArgs,
                     @Nullable String noteEn) {
    }

    /** Fixed skills plus the roll groups. */
    record RollSpec(List<String> fixed, List<GroupSpec> groups) {
    }

    /**
     * The family for a race id: the exact-id mapping, else the first keyword
     * matching a token of the id's path, else {@code fallback}.
     */
    RebirthFamily family(String raceId, RebirthFamily fallback) {
        if (raceId == null) {
            return fallback;
        }
        String family = families.get(raceId);
        if (family != null) {
            // An exact id mapping wins over keywords even when byId cannot resolve the family id
            // it names.
            return RebirthFamily.byId(family);
        }
        int colon = raceId.indexOf(':');
        // Example: "tensura:greater_demon/lord" gives the tokens greater, demon and lord. Keyword
        // order decides the winner, not token order.
        String[] tokens = (colon < 0 ? raceId : raceId.substring(colon + 1))
                .toLowerCase(Locale.ROOT).split("[_/]");
        for (String[] keyword : keywords) {
            for (String token : tokens) {
                if (token.equals(keyword[0])) {
                    return RebirthFamily.byId(keyword[1]);
                }
            }
        }
        return fallback;
    }

    /**
     * Does the pack record an exit {@code from} → {@code to}?
     */
    boolean isExit(String from, String to) {
        // Exits are stored as the joined string "from>to"; an id that itself contains '>' could
        // match a different pair.
        return exits.contains(from + ">" + to);
    }

    /**
     * An exit, or the awakenings row's stock destination when it differs from
     * the row's {@code to}.
     */
    boolean isAwakeningExit(String from, String to) {
        if (isExit(from, to)) {
            return true;
        }
        AwakeningRow row = awakenings.get(from);
        if (row == null) {
            return false;
        }
        // An exit only when the stock target differs from the row's target; a null row target
        // counts as differing.
        return row.stock() != null && row.stock().equals(to) && !to.equals(row.to());
    }

    List<SpecialEdge> edgesFrom(String from) {
        List<SpecialEdge> mine = edges.get(from);
        return mine == null ? List.of() : mine;
    }
}
