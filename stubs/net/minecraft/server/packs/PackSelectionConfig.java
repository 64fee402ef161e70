package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** Stand-in for Minecraft's net.minecraft.server.packs.PackSelectionConfig: whether a pack is required and where it sits. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
