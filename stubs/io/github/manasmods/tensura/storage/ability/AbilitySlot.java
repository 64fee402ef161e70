package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import javax.annotation.Nullable;

/** Stand-in for Tensura's io.github.manasmods.tensura.storage.ability.AbilitySlot: a skill bound in a mode; no skill for an empty slot. */
public class AbilitySlot {
    public static final AbilitySlot EMPTY = new AbilitySlot(null, 0);

    @Nullable private final ManasSkill skill;
    private final int mode;

    public AbilitySlot(@Nullable ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = mode;
    }

    @Nullable
    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEmpty() {
        return skill == null;
    }
}
