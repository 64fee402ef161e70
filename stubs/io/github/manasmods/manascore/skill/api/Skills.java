package io.github.manasmods.manascore.skill.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for ManasCore's per-entity skill storage ({@code SkillAPI.getSkillsFrom}): the skill
 * instances one player has learned, by skill id.
 */
public class Skills {
    private final Map<ResourceLocation, ManasSkillInstance> learned = new LinkedHashMap<>();

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(learned.values());
    }

    public Optional<ManasSkillInstance> getSkill(@Nullable ManasSkill skill) {
        if (skill == null) return Optional.empty();
        ManasSkillInstance instance = learned.get(skill.getRegistryName());
        return instance != null && instance.getSkill() == skill ? Optional.of(instance) : Optional.empty();
    }

    public Optional<ManasSkillInstance> getSkill(@Nullable ResourceLocation skillId) {
        return skillId == null ? Optional.empty() : Optional.ofNullable(learned.get(skillId));
    }

    /** Learns the instance, replacing an earlier instance of the same skill. */
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (id == null) return false;
        learned.put(id, instance);
        return true;
    }

    public ManasSkillInstance learnSkill(ManasSkill skill) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        learnSkill(instance);
        return instance;
    }

    public boolean forgetSkill(@Nullable ResourceLocation skillId) {
        return skillId != null && learned.remove(skillId) != null;
    }

    public void clear() {
        learned.clear();
    }
}
