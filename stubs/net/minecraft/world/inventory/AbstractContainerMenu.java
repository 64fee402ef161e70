package net.minecraft.world.inventory;

/** Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: skeleton, to be filled from the callers. */
public class AbstractContainerMenu {
}
