package com.chad.tensuragui.client.rebirth.art;

import java.util.Locale;

/** Race-family ids, keyed on a cell ordinal. The {@link #id} is the lower-case family key.
 * DICE is the last cell: the randomize marker. */
public enum RebirthFamily {
    /**
     * Order is load-bearing: cell() is the ordinal, and VoxelPortraits treats every ordinal below
     * DICE as a family cell, so reordering or inserting shifts art.
     */
    SLIME, GOBLIN, OGRE, LIZARDMAN, ORC, HUMAN, ELF, DWARF, VAMPIRE, DEMON,
    DRAGONOID, SPIRIT, BEAST, ANGEL, UNDEAD, INSECT, CREST,
    GIANT, CONSTRUCT, CRYSTAL, FIN, FOX, APE, HARPY, DJINN,
    EYE, WORM, CHIMERA, SPIDER, GHOST, STAR, GODDESS, TOME,
    KOBOLD, WYRM, BLOOD,
    /**
     * Must remain last; cells past it (37 onward) are reserved for non-family portraits.
     */
    DICE;  // randomize marker, not a real family

    public final String id = name().toLowerCase(Locale.ROOT);

    /** The art cell for this family (the enum order). */
    public int cell() {
        return ordinal();
    }

    /** The family with this id, defaulting to CREST. */
    public static RebirthFamily byId(String id) {
        // A null or unknown id, including "dice" being absent from data, resolves to CREST except
        // that "dice" itself matches DICE.
        if (id != null) {
            for (RebirthFamily f : values()) {
                if (f.id.equals(id)) {
                    return f;
                }
            }
        }
        return RebirthFamily.CREST;
    }
}
