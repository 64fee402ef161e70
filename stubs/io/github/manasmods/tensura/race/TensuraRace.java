package io.github.manasmods.tensura.race;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.race.TensuraRace: a race with an alignment,
 * starting aura and magicule ranges, the weighted requirements to evolve into it, an awakening form
 * and the skills its holders can learn.
 */
public class TensuraRace extends ManasRace {
    public static final RaceConfig BASE_CONFIG = ConfigRegistry.getConfig(RaceConfig.class);

    private final Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
    private final List<ResourceLocation> intrinsicLearnable = new ArrayList<>();
    private Alignment alignment = Alignment.MORTAL;
    private double auraMin;
    private double auraMax;
    private double magiculeMin;
    private double magiculeMax;
    @Nullable private ResourceLocation awakening;
    private boolean startingRace;

    /** The requirements to evolve into this race, each with its weight in percent. */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance from, Player player) {
        return new LinkedHashMap<>(requirements);
    }

    @Override
    protected float getEvolutionProgressInto(ManasRaceInstance from, Player player) {
        if (requirements.isEmpty()) return 100f;
        float total = 0f;
        for (Map.Entry<EvolutionRequirement, Float> entry : requirements.entrySet()) {
            float progress = entry.getKey().getProgress(from, player);
            if (Float.isNaN(progress)) progress = 0f;
            total += entry.getValue() * Math.max(0f, Math.min(1f, progress));
        }
        return Math.min(100f, total);
    }

    /** The race a holder of {@code instance} becomes on awakening, or null. */
    @Nullable
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, Player player) {
        return RaceAPI.getRaceRegistry().get(awakening);
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public Pair<Double, Double> getBaseAuraRange() {
        return Pair.of(auraMin, auraMax);
    }

    public Pair<Double, Double> getBaseMagiculeRange() {
        return Pair.of(magiculeMin, magiculeMax);
    }

    public List<ManasSkill> getIntrinsicLearnable(ManasRaceInstance instance, Player player) {
        List<ManasSkill> out = new ArrayList<>();
        for (ResourceLocation id : intrinsicLearnable) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill != null) out.add(skill);
        }
        return out;
    }

    /** Whether the race is offered at reincarnation. */
    public boolean isStartingRace() {
        return startingRace;
    }

    // ---- stand-in internal setup ----

    public TensuraRace setStartingRace(boolean startingRace) {
        this.startingRace = startingRace;
        return this;
    }

    public TensuraRace addRequirement(EvolutionRequirement requirement, float weight) {
        requirements.put(requirement, weight);
        return this;
    }

    public TensuraRace setAlignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TensuraRace setAuraRange(double min, double max) {
        this.auraMin = min;
        this.auraMax = max;
        return this;
    }

    public TensuraRace setMagiculeRange(double min, double max) {
        this.magiculeMin = min;
        this.magiculeMax = max;
        return this;
    }

    public TensuraRace setAwakening(@Nullable ResourceLocation raceId) {
        this.awakening = raceId;
        return this;
    }

    public TensuraRace addIntrinsicLearnable(ResourceLocation skillId) {
        if (!intrinsicLearnable.contains(skillId)) intrinsicLearnable.add(skillId);
        return this;
    }
}
