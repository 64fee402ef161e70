/*
 * An immutable flattened view of one learned skill, built by SkillCatalog, with derived values for
 * the menu: a 0–1 progress fraction, a greyed state, a cooldown check, mode names and description
 * text. skill() and modeName() read from the live instance on each call instead of from copied
 * fields.
 */
package com.chad.tensuragui.client.menu.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** One learned skill/magic/battlewill, flattened for the menu. */
public record SkillEntry(
        ManasSkillInstance instance,
        ResourceLocation id,
        SkillKind kind,
        Enum<?> category,
        Component name,
        ResourceLocation icon,
        double mastery,
        int maxMastery,
        boolean learning,
        double learnPoints,
        double learnNeeded,
        boolean mastered,
        boolean toggled,
        boolean canBeToggled,
        boolean canInteract,
        int modes,
        int[] cooldowns,
        boolean temporary,
        int removeTime,
        boolean superseded,
        boolean slottable,
        boolean locked) {

    public ManasSkill skill() { return instance.getSkill(); }

    /**
     * While learning, progress is learnPoints over learnNeeded; for example, 60 of 100 gives 0.6.
     * Otherwise it is mastery over maxMastery. Both are clamped to 0–1, and a zero or negative
     * denominator gives 0.
     */
    public double progress() {
        if (learning) return learnNeeded > 0 ? Math.max(0, Math.min(1, learnPoints / learnNeeded)) : 0;
        return maxMastery > 0 ? Math.max(0, Math.min(1, mastery / maxMastery)) : 0;
    }

    public boolean greyed() { return learning || superseded; }

    /**
     * True if any mode still has a positive cooldown.
     */
    public boolean anyCooldown() {
        for (int cd : cooldowns) if (cd > 0) return true;
        return false;
    }

    /**
     * Falls back to "#" plus the mode number, for example "#2", when the skill is not a
     * TensuraSkill or the lookup throws.
     */
    public Component modeName(int mode) {
        if (skill() instanceof TensuraSkill tsk) {
            try { return tsk.getModeName(instance, mode); }
            catch (RuntimeException e) { return Component.literal("#" + mode); }
        }
        return Component.literal("#" + mode);
    }

    /** The description paragraphs from {@link AbilityDescriptions}, joined with
     *  blank lines. */
    public Component description() {
        MutableComponent text = Component.empty();
        // Uses the client's own player with index 0, and inserts a blank line only once text has
        // been appended.
        var paragraphs = AbilityDescriptions.paragraphs(Minecraft.getInstance().player, this, 0);
        for (var paragraph : paragraphs) {
            if (!text.getString().isEmpty()) text.append("\n\n");
            text.append(paragraph);
        }
        return text;
    }
}
