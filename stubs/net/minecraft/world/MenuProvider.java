package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Stand-in for Minecraft's net.minecraft.world.MenuProvider: what a used block offers: a menu and its title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
