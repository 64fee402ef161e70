package net.minecraft.world.entity.npc;

/** Stand-in for net.minecraft.world.entity.npc.VillagerTrades: skeleton, to be filled from the callers. */
public class VillagerTrades {
}
