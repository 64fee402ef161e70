/*
 * Maps the library's Alignment onto four constants, each holding a display letter, a packed colour
 * int, six trait flags and a lowercase id. of() is the way in: it sends null and any alignment not
 * listed to MORTAL.
 */
package com.chad.tensuragui.client.rebirth.data;

import io.github.manasmods.tensura.storage.Alignment;

/**
 * Display data and traits for the four alignments. {@link #letter} is the
 * marking drawn for an alignment; a space means no marking.
 */
public enum AlignmentInfo {

    /**
     * Arguments run letter, colour, needsAir, needsFood, holyHurts, demonLord, hero, magiculeX2,
     * id. So MAJIN is the only row where holyHurts is set.
     */
    MAJIN ('M', 0xFFE26BFF,  false, false, true,  true,  false, true,  "majin"),
    HOLY  ('H', 0xFFFFD700,  false, false, false, false, true,  true,  "holy"),
    CHAOS ('C', 0xFFFF5555,  false, false, false, true,  true,  true,  "chaos"),
    MORTAL(' ', 0xFF9CA4CB,  true,  true,  false, false, true,  false, "mortal");

    public final char letter;
    public final int color;
    public final boolean needsAir;
    public final boolean needsFood;
    public final boolean holyHurts;
    public final boolean demonLord;
    public final boolean hero;
    public final boolean magiculeX2;
    public final String id;

    AlignmentInfo(char letter, int color, boolean needsAir, boolean needsFood,
                  boolean holyHurts, boolean demonLord, boolean hero, boolean magiculeX2, String id) {
        this.letter = letter; this.color = color;
        this.needsAir = needsAir; this.needsFood = needsFood; this.holyHurts = holyHurts;
        this.demonLord = demonLord; this.hero = hero; this.magiculeX2 = magiculeX2; this.id = id;
    }

    /** MORTAL is the only alignment without a letter. */
    public boolean hasMark() { return letter != ' '; }

    public static AlignmentInfo of(Alignment alignment) {
        // Checked before the switch, since switching on a null enum throws NullPointerException.
        if (alignment == null) return MORTAL;
        return switch (alignment) {
            case MAJIN -> MAJIN;
            case HOLY -> HOLY;
            case CHAOS -> CHAOS;
            // Any other Alignment constant also falls back to MORTAL.
            default -> MORTAL;
        };
    }
}
