package io.github.manasmods.tensura.storage.ability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Tensura's io.github.manasmods.tensura.storage.ability.AbilityPreset: a named row of ability slots. */
public class AbilityPreset {
    private String name;
    private final List<AbilitySlot> abilities;

    public AbilityPreset(String name, int slots) {
        this.name = name;
        this.abilities = new ArrayList<>(Collections.nCopies(slots, AbilitySlot.EMPTY));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The slots; the list is the live one, fixed in size. */
    public List<AbilitySlot> getAbilities() {
        return abilities;
    }
}
