package io.github.manasmods.manascore.skill.api;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.ManasSkillInstance: one learned
 * skill of one player, holding its mastery (negative while still being learned), toggle, the
 * cooldown of each mode in seconds, the ticks left for a temporary skill and its extra data tag.
 */
public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private boolean toggled;
    private int removeTime = -1;
    private final List<Integer> cooldowns = new ArrayList<>();
    @Nullable private CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    @Nullable
    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return skill.getName();
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(Player player) {
        return mastery >= getMaxMastery();
    }

    public int getModes() {
        return skill.getModes(this);
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean canBeToggled(Player player) {
        return skill.canBeToggled(this, player);
    }

    public boolean canInteractSkill(Player player) {
        return skill.canInteractSkill(this, player);
    }

    /** Seconds of cooldown left in {@code mode}. */
    public int getCoolDown(int mode) {
        return mode >= 0 && mode < cooldowns.size() ? cooldowns.get(mode) : 0;
    }

    public void setCoolDown(int mode, int seconds) {
        if (mode < 0) return;
        while (cooldowns.size() <= mode) cooldowns.add(0);
        cooldowns.set(mode, seconds);
    }

    public List<Integer> getCooldownList() {
        List<Integer> out = new ArrayList<>(cooldowns);
        while (out.size() < getModes()) out.add(0);
        return out;
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    public boolean canIgnoreCoolDown(Player player, int mode) {
        return false;
    }

    /** Ticks until a temporary skill is removed; -1 for a permanent one. */
    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
    }

    public boolean isTemporarySkill() {
        return removeTime >= 0;
    }

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    public boolean is(TagKey<ManasSkill> tag) {
        return SkillAPI.getSkillRegistry().isIn(skill, tag);
    }
}
