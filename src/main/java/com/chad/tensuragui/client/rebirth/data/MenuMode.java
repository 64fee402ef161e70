package com.chad.tensuragui.client.rebirth.data;

import io.github.manasmods.tensura.menu.ReincarnationMenu;

/**
 * The mode the reincarnation menu is shown in, with its toolbar pill.
 */
public enum MenuMode {
    /** First life — choose a starting race. */
    FIRST_LIFE("mode.first", -14715680),
    /** Race reset — only the race is changed, the skills are kept. */
    RACE_RESET("mode.reset", -8761400),
    /** Race change with a kept AP or MP budget; the skills are kept. */
    MAGIC("mode.magic", -15824246),
    /** The flat catalog of races. */
    BROWSE("mode.browse", -7707616);

    /** Lang key of the toolbar pill. */
    public final String pillKey;
    /**
     * An ARGB colour stored as a signed int; a negative value means the alpha byte is set.
     */
    public final int pillColor;

    MenuMode(String pillKey, int pillColor) {
        this.pillKey = pillKey;
        this.pillColor = pillColor;
    }

    /** True for the modes that keep the skills. */
    public boolean keepsSkills() { return this == RACE_RESET || this == MAGIC; }

    /** True for the browse-only mode. */
    public boolean readOnly() { return this == BROWSE; }

    /**
     * First life unless the menu only changes the race; a custom max AP or MP above zero
     * makes it the magic mode, otherwise a plain reset.
     */
    public static MenuMode of(ReincarnationMenu m) {
        // Any menu that does more than change the race is treated as a first life, whatever budget
        // it holds.
        if (!m.isChangeRaceOnly()) return FIRST_LIFE;
        // Only a budget above zero counts, so a zero or a negative value gives a plain reset.
        boolean keptMagicule = m.getCustomMaxAP() > 0f || m.getCustomMaxMP() > 0f;
        return keptMagicule ? MAGIC : RACE_RESET;
    }
}
