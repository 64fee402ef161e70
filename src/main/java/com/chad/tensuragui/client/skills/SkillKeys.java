package com.chad.tensuragui.client.skills;

import com.chad.tensuragui.SlotLayout;

import io.github.manasmods.tensura.client.TensuraKeybinds;

import net.minecraft.client.KeyMapping;

/**
 * Key mappings for the bar's slots: slots 0 to 2 use Tensura's own keybinds,
 * all others are looked up in the HUD mod's {@code SkillKeys} when present.
 */
public final class SkillKeys {

    public static KeyMapping mapping(int uiSlot) {
        if (uiSlot == 0) return TensuraKeybinds.ACTIVATE_SLOT_1;
        if (uiSlot == 1) return TensuraKeybinds.ACTIVATE_SLOT_2;
        if (uiSlot == 2) return TensuraKeybinds.ACTIVATE_SLOT_3;
        // The HUD mod is optional; if it cannot be reached there is no mapping.
        try {
            // Looked up by reflection on every call, so no hard dependency exists on the HUD mod's
            // class.
            return (KeyMapping) Class.forName("com.chad.tensurahud.client.skills.SkillKeys")
                    .getMethod("mapping", int.class).invoke(null, uiSlot);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /** Pressed state, not a press edge: a held key still reads as down. */
    public static boolean isDown(int uiSlot) {
        KeyMapping key = mapping(uiSlot);
        return key != null && key.isDown();
    }

    /**
     * True when a bound key of slot 3 or higher uses the same key and modifier
     * as the next or previous ability mode key.
     */
    public static boolean conflictsWithModeKey(int uiSlot) {
        KeyMapping key = mapping(uiSlot);
        // Slots 0 to 2 use Tensura's own keybinds and are never reported as conflicting; unbound
        // keys never conflict either.
        if (uiSlot < SlotLayout.TENSURA_SLOTS || key == null || key.isUnbound()) return false;
        return same(key, TensuraKeybinds.NEXT_ABILITY_MODE)
                || same(key, TensuraKeybinds.PREVIOUS_ABILITY_MODE);
    }

    private static boolean same(KeyMapping a, KeyMapping b) {
        return b != null && !b.isUnbound()
                && a.getKey().equals(b.getKey())
                && a.getKeyModifier() == b.getKeyModifier();
    }
}
