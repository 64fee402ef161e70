package io.github.manasmods.tensura.entity.merchant.profession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.world.entity.npc.VillagerTrades;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.entity.merchant.profession.DwarfProfession: the
 * Dwarf Magic Trainer's trade pools by merchant level, holding what was added to them.
 */
public final class DwarfProfession {
    private static final Map<Integer, List<VillagerTrades.ItemListing>> MAGIC_TRAINER = new TreeMap<>();

    private DwarfProfession() {}

    /** One level's pool, shaped like fastutil's Int2ObjectMap entry. */
    public record Pool(int level, VillagerTrades.ItemListing[] listings) {
        public int getIntKey() {
            return level;
        }

        public VillagerTrades.ItemListing[] getValue() {
            return listings;
        }
    }

    /** The trainer's pools by level. */
    public record Pools(List<Pool> pools) {
        public Set<Pool> int2ObjectEntrySet() {
            return new java.util.LinkedHashSet<>(pools);
        }
    }

    /** The Magic Trainer's pools; {@code priceMultiplier} scales prices, which the pools don't carry. */
    public static Pools getMagicTrainerTrades(double priceMultiplier) {
        List<Pool> pools = new ArrayList<>();
        for (Map.Entry<Integer, List<VillagerTrades.ItemListing>> e : MAGIC_TRAINER.entrySet()) {
            pools.add(new Pool(e.getKey(), e.getValue().toArray(new VillagerTrades.ItemListing[0])));
        }
        return new Pools(pools);
    }

    /** Stand-in internal: adds a listing to the trainer's pool of {@code level}. */
    public static void addMagicTrainerTrade(int level, VillagerTrades.ItemListing listing) {
        MAGIC_TRAINER.computeIfAbsent(level, k -> new ArrayList<>()).add(listing);
    }
}
