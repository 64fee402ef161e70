package com.chad.tensuragui.client.skills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * An immutable view of one skill bar slot, resolved when it is constructed.
 * {@code stale} marks a slot whose bound skill the player no longer has.
 */
public record SlotView(
        int ui,
        int storageIndex,
        int preset,
        String keyLabel,
        @Nullable ManasSkillInstance instance,
        @Nullable ManasSkill skill,
        int mode,
        int modeCount,
        Component name,
        Component modeName,
        @Nullable ResourceLocation icon,
        int cooldownSeconds,
        boolean onCooldown,
        double cooldownFraction,
        boolean toggled,
        boolean canBeToggled,
        double mastery,
        int maxMastery,
        double masteryFraction,
        boolean stale) {

    /**
     * Empty views carry no skill, icon or name, and all numbers are zero; only position, key label
     * and staleness are kept.
     */
    public static SlotView empty(int ui, int storageIndex, int preset, String keyLabel, boolean stale) {
        return new SlotView(ui, storageIndex, preset, keyLabel, null, null, 0, 0,
                Component.empty(), Component.empty(), null, 0, false, 0,
                false, false, 0, 0, 0, stale);
    }

    public boolean isEmpty() {
        // Emptiness depends only on the instance; a stale slot is empty too.
        return instance == null;
    }

    @Nullable
    public ResourceLocation skillId() {
        return instance == null ? null : instance.getSkillId();
    }

    /** A negative mastery means the skill is still being learned. */
    public boolean isLearning() {
        return instance != null && mastery < 0;
    }

    public boolean hasModes() {
        return modeCount > 1;
    }

    public boolean isDeep() {
        // A negative UI slot marks a deep slot.
        return ui < 0;
    }

    /** 1-based slot number. */
    public int slotNumber() {
        return ui + 1;
    }
}
