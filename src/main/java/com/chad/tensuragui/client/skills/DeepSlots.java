/*
 * Decides which mod, if any, supplies the three deep ability slots. A NightmareUtils weapon wins
 * over TRNightmare astral storage when both qualify. Builds a slot view for each local slot by
 * offsetting it into the Tensura ability slot list. The first key-label request scans the game
 * options once, finds the mod key mappings by name and keeps them for later label lookups.
 */
package com.chad.tensuragui.client.skills;

import com.chad.tensuragui.SlotLayout;
import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.compat.nightmareutils.NuClientCompat;
import com.chad.tensuragui.client.compat.trnightmare.TrnClientCompat;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Deep ability slots provided by NightmareUtils (weapon) or TRNightmare (astral
 * storage): their slot views, key mappings and key labels.
 */
public final class DeepSlots {
    /**
     * The number of rows in KEY_NAMES and the size of KEYS.
     */
    public static final int COUNT = 3;

    public enum Source {
        NONE,
        WEAPON,
        ASTRAL
    }

    /**
     * Each row gives the NightmareUtils and the TRNightmare name for one slot; whichever is found
     * first is used.
     */
    private static final String[][] KEY_NAMES = {
            {
                    "nightmareutils.keybinding.ability.deep_slot_a",
                    "trnightmare.keybinding.ability.deep_slot_a"
            },
            {
                    "nightmareutils.keybinding.ability.deep_slot_b",
                    "trnightmare.keybinding.ability.deep_slot_b"
            },
            {
                    "nightmareutils.keybinding.ability.deep_slot_c",
                    "trnightmare.keybinding.ability.deep_slot_c"
            },
    };
    private static final KeyMapping[] KEYS = new KeyMapping[COUNT];
    /**
     * Set after the first full scan, even if some slots found no mapping, so mappings registered
     * later are not picked up.
     */
    private static boolean keysResolved;

    private DeepSlots() {}

    public static boolean isActive(@Nullable Player player) {
        return source(player) != Source.NONE;
    }

    public static Source source(@Nullable Player player) {
        if (player == null) return Source.NONE;
        // LinkageError is caught as well, so a compat class that fails to link gives NONE instead
        // of an exception.
        try {
            if (Mods.nightmareutils() && NuClientCompat.weaponDeepSlotsActive(player)) {
                return Source.WEAPON;
            }
            if (Mods.trnightmare() && TrnClientCompat.hasDeepStorage(player)) {
                return Source.ASTRAL;
            }
        } catch (RuntimeException | LinkageError exception) {
            TensuraInterface.LOG.debug("deep-slot probe failed", exception);
        }
        return Source.NONE;
    }

    public static SlotView get(@Nullable Player player, int localSlot) {
        // Deep slots start at ability slot index 3.
        int tensuraSlot = SlotLayout.RESERVED_FIRST + localSlot;
        String key = keyLabel(localSlot);
        int preset = SkillBar.activePreset(player);
        IAbility ability = SkillBar.ability(player);
        // Any bad index or missing ability data gives an empty view that still carries the slot
        // index, preset and key label.
        if (ability == null
                || localSlot < 0
                || localSlot >= COUNT
                || tensuraSlot >= ability.getAbilitySlots().size()) {
            return SlotView.empty(-1, tensuraSlot, preset, key, false);
        }

        AbilitySlot data;
        try {
            data = ability.getAbilitySlot(tensuraSlot);
        } catch (RuntimeException exception) {
            return SlotView.empty(-1, tensuraSlot, preset, key, false);
        }
        if (data == null) {
            return SlotView.empty(-1, tensuraSlot, preset, key, false);
        }

        return SkillBar.view(player, -1, tensuraSlot, preset, data.getSkill(), data.getMode(), key);
    }

    /**
     * Out-of-range slots return "" before keyMapping is called, so KEYS is never indexed outside
     * its bounds.
     */
    public static String keyLabel(int localSlot) {
        return localSlot < 0 || localSlot >= COUNT
                ? ""
                : KeyLabels.of(keyMapping(localSlot));
    }

    public static @Nullable KeyMapping keyMapping(int localSlot) {
        if (!keysResolved) {
            Minecraft client = Minecraft.getInstance();
            // Returning early without setting keysResolved means a later call retries once the
            // options exist.
            if (client.options == null) return null;
            for (KeyMapping candidate : client.options.keyMappings) {
                for (int slot = 0; slot < COUNT; slot++) {
                    // The null check keeps the first match for each slot.
                    if (KEYS[slot] == null && (candidate.getName().equals(KEY_NAMES[slot][0])
                            || candidate.getName().equals(KEY_NAMES[slot][1]))) {
                        KEYS[slot] = candidate;
                    }
                }
            }
            keysResolved = true;
        }
        return KEYS[localSlot];
    }
}
