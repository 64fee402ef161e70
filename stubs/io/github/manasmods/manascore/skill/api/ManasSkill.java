package io.github.manasmods.manascore.skill.api;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.ManasSkill: a registered skill.
 * Its id comes from {@link SkillAPI#register}; name, description, mode count, maximum mastery and
 * whether it toggles are what the registration set.
 */
public class ManasSkill {
    @Nullable ResourceLocation registryName;
    @Nullable private String name;
    @Nullable private String description;
    private int maxMastery = 100;
    private int modes = 1;
    private boolean toggleable;

    @Nullable
    public ResourceLocation getRegistryName() {
        return registryName;
    }

    /** The translation key base, {@code <namespace>.skill.<path>}. */
    public String getDescriptionId() {
        ResourceLocation id = registryName;
        return id == null ? "manascore.skill.unregistered" : id.getNamespace() + ".skill." + id.getPath();
    }

    public MutableComponent getName() {
        return name != null ? Component.literal(name) : Component.translatable(getDescriptionId());
    }

    public MutableComponent getChatDisplayName(boolean withBrackets) {
        MutableComponent name = getName();
        return withBrackets ? Component.literal("[").append(name).append("]") : name;
    }

    public MutableComponent getSkillDescription() {
        return description != null ? Component.literal(description)
                : Component.translatable(getDescriptionId() + ".description");
    }

    @Nullable
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = registryName;
        return id == null ? null
                : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    public int getMaxMastery() {
        return maxMastery;
    }

    public int getModes(ManasSkillInstance instance) {
        return modes;
    }

    public boolean canBeToggled(ManasSkillInstance instance, Player player) {
        return toggleable;
    }

    public boolean canInteractSkill(ManasSkillInstance instance, Player player) {
        return instance.getMastery() >= 0;
    }

    // ---- stand-in internal setup ----

    public ManasSkill setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public ManasSkill setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public ManasSkill setMaxMastery(int maxMastery) {
        this.maxMastery = maxMastery;
        return this;
    }

    public ManasSkill setModes(int modes) {
        this.modes = modes;
        return this;
    }

    public ManasSkill setToggleable(boolean toggleable) {
        this.toggleable = toggleable;
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + registryName + "]";
    }
}
