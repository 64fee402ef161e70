package com.chad.tensuragui.client.rebirth.data;

import java.util.Set;

/* Ascension undead race ids and their sunlight traits. */
public final class UndeadRaceInfo {

    /**
     * Ids are compared as full namespaced strings; an unlisted id or null is not undead.
     */
    private static final Set<String> FORMS = Set.of(
            "ascension:zombie", "ascension:undead_skeleton", "ascension:skeleton_warrior",
            "ascension:mage_skeleton", "ascension:death_knight",
            "ascension:elder_lich", "ascension:dullahan", "ascension:lich",
            "ascension:dark_lord_dullahan", "ascension:lich_king");

    private UndeadRaceInfo() {}

    public static boolean applies(String race) {
        return FORMS.contains(race);
    }

    /* only the forms with extra sun burn count as sunlight-vulnerable */
    public static boolean sunlightVulnerable(String race) {
        return extraSunBurn(race);
    }

    /**
     * A null race gives false, since the comparisons are made on the constant strings.
     */
    public static boolean extraSunBurn(String race) {
        return "ascension:zombie".equals(race) || "ascension:undead_skeleton".equals(race);
    }
}
