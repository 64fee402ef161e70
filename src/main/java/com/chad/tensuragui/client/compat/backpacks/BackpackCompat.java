package com.chad.tensuragui.client.compat.backpacks;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedbackpacks.network.BackpackOpenPayload;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

/**
 * Access to Sophisticated Backpacks for the GUI. Resolving
 * {@code PlayerInventoryProvider} can throw; callers treat a {@code null}
 * result as "no backpack".
 */
public final class BackpackCompat {

    /**
     * Where a backpack lives: the inventory-handler name and identifier the
     * open-backpack payload needs, and its slot.
     */
    public record Found(String handler, String identifier, int slot) {}

    private BackpackCompat() {}

    /**
     * Looks up the first backpack the inventory provider reports for the player.
     *
     * @return the first backpack found, {@code null} if none or if the lookup throws
     */
    public static Found find(Player player) {
        // A one-element array lets the callback store a result, since a lambda can only capture
        // effectively final locals.
        Found[] found = new Found[1];
        try {
            PlayerInventoryProvider.get().runOnBackpacks(
                    player,
                    (stack, handler, identifier, slot) -> {
                        // A null identifier is stored as "" so the open payload always gets a
                        // string.
                        found[0] = new Found(handler, identifier == null ? "" : identifier, slot);
                        // Returning true stops the walk at the first backpack. BackpackInfo.all
                        // returns false to visit every one.
                        return true;
                    });
        } catch (RuntimeException e) {
            // Any runtime failure in the provider is reported as "no backpack" rather than
            // reaching the GUI.
            return null;
        }
        return found[0];
    }

    /** Whether the player has a backpack at all. */
    public static boolean hasBackpack(Player player) {
        return find(player) != null;
    }

    /**
     * Asks the server to open the player's backpack GUI.
     *
     * @return whether a backpack was found and its open payload sent
     */
    public static boolean open(Player player) {
        // The backpack is looked up again at send time, so the payload uses the current slot and
        // identifier.
        Found backpack = find(player);
        if (backpack == null) {
            return false;
        }
        PacketDistributor.sendToServer(
                new BackpackOpenPayload(backpack.slot(), backpack.identifier(), backpack.handler()));
        return true;
    }
}
