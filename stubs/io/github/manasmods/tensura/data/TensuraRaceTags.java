package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.data.TensuraRaceTags: race tags. A race is in a
 * tag when the race registry was told so ({@code RaceAPI.getRaceRegistry().tag(tag, raceId)}).
 */
public final class TensuraRaceTags {
    /** Races whose body is spiritual. */
    public static final TagKey<ManasRace> SPIRITUAL = create("spiritual");
    /** Races that spawn in spirit form. */
    public static final TagKey<ManasRace> SPAWN_AS_SPIRITUAL = create("spawn_as_spiritual");

    private TensuraRaceTags() {}

    @SuppressWarnings("unchecked")
    private static TagKey<ManasRace> create(String path) {
        return TagKey.create(RaceAPI.getRaceRegistry().key(), ResourceLocation.fromNamespaceAndPath("tensura", path));
    }
}
