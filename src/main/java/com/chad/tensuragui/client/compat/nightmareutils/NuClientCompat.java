package com.chad.tensuragui.client.compat.nightmareutils;

import dev.shadowako.nightmareutils.api.weapon.WeaponBarBindings;

import net.minecraft.world.entity.player.Player;

/**
 * Client-side query for Nightmare Utils' weapon bar bindings.
 */
public final class NuClientCompat {
    private NuClientCompat() {}

    /**
     * Whether any Nightmare Utils weapon bar binding resolves for the given player.
     */
    public static boolean weaponDeepSlotsActive(Player viewed) {
        // Any binding that resolves counts, whichever slot it is for.
        return WeaponBarBindings.resolve(viewed).any();
    }
}
