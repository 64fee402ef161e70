package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.race.api.ManasRace: a registered race. Its
 * id comes from {@link RaceAPI#register}; name, description, difficulty, attribute templates, next
 * forms and intrinsic skills are what the registration set.
 */
public class ManasRace {
    @Nullable ResourceLocation registryName;
    @Nullable private String name;
    @Nullable private String description;
    @Nullable private Difficulty difficulty;
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new LinkedHashMap<>();
    private final List<ResourceLocation> nextEvolutions = new ArrayList<>();
    private final List<ResourceLocation> intrinsicSkills = new ArrayList<>();

    public enum Difficulty {
        EASY,
        INTERMEDIATE,
        HARD,
        EXTREME
    }

    /** One attribute change the race applies to its holder. */
    public record AttributeTemplate(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public String getDescriptionId() {
        ResourceLocation id = registryName;
        return id == null ? "manascore.race.unregistered" : id.getNamespace() + ".race." + id.getPath();
    }

    public MutableComponent getName() {
        return name != null ? Component.literal(name) : Component.translatable(getDescriptionId());
    }

    public MutableComponent getRaceDescription() {
        return description != null ? Component.literal(description)
                : Component.translatable(getDescriptionId() + ".description");
    }

    @Nullable
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public Map<Holder<Attribute>, AttributeTemplate> getAttributeModifiers() {
        return attributeModifiers;
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    /** The registered races this race evolves into. */
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, Player player) {
        List<ManasRace> out = new ArrayList<>();
        for (ResourceLocation id : nextEvolutions) {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race != null) out.add(race);
        }
        return out;
    }

    /** The registered races that name this race among their next forms. */
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, Player player) {
        List<ManasRace> out = new ArrayList<>();
        if (registryName == null) return out;
        for (ManasRace race : RaceAPI.getRaceRegistry()) {
            if (race.nextEvolutions.contains(registryName)) out.add(race);
        }
        return out;
    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, Player player) {
        List<ManasSkill> out = new ArrayList<>();
        for (ResourceLocation id : intrinsicSkills) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill != null) out.add(skill);
        }
        return out;
    }

    /**
     * Progress, 0 to 100, of a holder of {@code from} towards this race. A race without
     * requirements is reached at once.
     */
    protected float getEvolutionProgressInto(ManasRaceInstance from, Player player) {
        return 100f;
    }

    // ---- stand-in internal setup ----

    public ManasRace setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public ManasRace setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public ManasRace setDifficulty(@Nullable Difficulty difficulty) {
        this.difficulty = difficulty;
        return this;
    }

    public ManasRace addNextEvolution(ResourceLocation raceId) {
        if (!nextEvolutions.contains(raceId)) nextEvolutions.add(raceId);
        return this;
    }

    public ManasRace addIntrinsicSkill(ResourceLocation skillId) {
        if (!intrinsicSkills.contains(skillId)) intrinsicSkills.add(skillId);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + registryName + "]";
    }
}
