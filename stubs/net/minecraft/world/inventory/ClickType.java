package net.minecraft.world.inventory;

/** Stand-in for Minecraft's net.minecraft.world.inventory.ClickType: the kinds of slot clicks. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
