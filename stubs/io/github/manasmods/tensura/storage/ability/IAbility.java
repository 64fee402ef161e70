package io.github.manasmods.tensura.storage.ability;

import java.util.List;

/** Stand-in for Tensura's io.github.manasmods.tensura.storage.ability.IAbility: the player's ability presets and which one is active. */
public interface IAbility {
    List<AbilityPreset> getPresets();

    int getActivePreset();

    void setActivePreset(int preset);

    String getPresetName(int preset);

    void setPresetName(int preset, String name);

    /** The live slot list of a preset; empty for a preset that does not exist. */
    List<AbilitySlot> getAbilitySlots(int preset);

    /** The slots of the active preset. */
    default List<AbilitySlot> getAbilitySlots() {
        return getAbilitySlots(getActivePreset());
    }

    /** A slot of the active preset. */
    default AbilitySlot getAbilitySlot(int slot) {
        return getAbilitySlots().get(slot);
    }
}
