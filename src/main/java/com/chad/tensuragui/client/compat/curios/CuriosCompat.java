package com.chad.tensuragui.client.compat.curios;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.common.network.client.CPacketOpenCurios;

/** Curios integration. */
public final class CuriosCompat {
    private CuriosCompat() {}

    /**
     * Opens Curios' own inventory screen, handing the carried stack over with the request
     * and clearing it from the current menu.
     */
    public static void open(Player player) {
        // Taken from the menu before the request so the server receives the stack; clearing it
        // locally keeps the client from still showing it on the cursor.
        ItemStack carried = player.containerMenu.getCarried();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        PacketDistributor.sendToServer(new CPacketOpenCurios(carried));
    }

}
