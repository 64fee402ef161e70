package com.chad.tensuragui.client.compat.backpacks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.network.BackpackOpenPayload;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

/**
 * Every backpack the player has, each as its own item stack plus its slot
 * count. Like {@link BackpackCompat}, a failing lookup yields an empty result.
 */
public final class BackpackInfo {

    /**
     * One backpack, with the identity the open payload needs.
     *
     * @param stack      a copy of the backpack item stack
     * @param handler    the inventory-handler name, sent in the open payload
     * @param identifier the identifier reported by the provider, empty if none
     * @param slot       the slot index reported by the provider
     * @param slots      the backpack item's number of slots, 0 if not a {@link BackpackItem}
     */
    public record Pack(ItemStack stack, String handler, String identifier, int slot, int slots) {
        /** The stack's name, custom name included. */
        public Component name() {
            return stack.getHoverName();
        }
    }

    private BackpackInfo() {}

    /**
     * Every backpack the inventory provider reports for the player; an empty
     * list if the lookup throws.
     */
    public static List<Pack> all(Player player) {
        List<Pack> packs = new ArrayList<>();
        try {
            PlayerInventoryProvider.get().runOnBackpacks(player, (stack, handler, identifier, slot) -> {
                // Stacks that are not a BackpackItem report 0 slots rather than being dropped.
                int slots = stack.getItem() instanceof BackpackItem bp ? bp.getNumberOfSlots() : 0;
                // The stack is copied so the record stays as it was even if the live inventory
                // stack changes. A null identifier becomes "".
                packs.add(new Pack(stack.copy(), handler, identifier == null ? "" : identifier, slot, slots));
                // Returning false keeps the walk going, so every backpack is collected.
                return false;
            });
            // If the walk throws partway through, the partial list is discarded and an empty one
            // is returned.
            return packs;
        } catch (RuntimeException | LinkageError e) {
            // LinkageError is caught too, so missing or mismatched backpack classes also give an
            // empty list.
            return List.of();
        }
    }

    /** Asks the server to open the given backpack's GUI. */
    public static void open(Pack pack) {
        // Sends the slot, identifier and handler captured when all() ran, with no new lookup.
        PacketDistributor.sendToServer(new BackpackOpenPayload(
                pack.slot(), pack.identifier(), pack.handler()));
    }
}
