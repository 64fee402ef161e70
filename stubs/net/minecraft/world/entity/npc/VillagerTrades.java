package net.minecraft.world.entity.npc;

/** Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerTrades: villager trade listings (kinds only). */
public class VillagerTrades {
    /** One trade listing. */
    public interface ItemListing {
    }
}
