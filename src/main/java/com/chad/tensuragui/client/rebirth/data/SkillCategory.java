package com.chad.tensuragui.client.rebirth.data;

/** Skill categories with their palette color and language key. */
public enum SkillCategory {
    /**
     * Declaration order is ranked low to high; only the color and key are read from each constant
     * here.
     */
    RESISTANCE(0xFF00AAAA, "cat.resistance"),
    INTRINSIC(0xFF55FFFF, "cat.intrinsic"),
    COMMON(0xFF55FF55, "cat.common"),
    EXTRA(0xFFFFFF55, "cat.extra"),
    UNIQUE(0xFFFFAA00, "cat.unique"),
    ULTIMATE(0xFFFF5555, "cat.ultimate"),
    OTHER(0xFFEFE6CF, "cat.other");

    /** ARGB color of the category. */
    public final int color;
    /** Language key for the category name. */
    public final String key;

    SkillCategory(int color, String key) {
        this.color = color;
        this.key = key;
    }
}
