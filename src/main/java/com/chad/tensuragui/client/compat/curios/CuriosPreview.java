package com.chad.tensuragui.client.compat.curios;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/** The player's equipped curios, for the character page's accessory sockets. */
public final class CuriosPreview {
    private CuriosPreview() {}

    /** Every non-empty equipped curio in Curios' slot order; empty without a player or inventory. */
    public static List<ItemStack> equipped(LocalPlayer player) {
        List<ItemStack> stacks = new ArrayList<>();
        if (player == null) return stacks;
        // Without a Curios inventory the lambda never runs and the list stays empty.
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            var equipped = inventory.getEquippedCurios();
            // Slots are read by index, so the list keeps the handler's slot order with the empty
            // gaps closed up.
            for (int i = 0; i < equipped.getSlots(); i++) {
                ItemStack stack = equipped.getStackInSlot(i);
                if (!stack.isEmpty()) stacks.add(stack);
            }
        });
        return stacks;
    }
}
