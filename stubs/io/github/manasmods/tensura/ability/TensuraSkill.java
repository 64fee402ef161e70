package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.ability.TensuraSkill: a Tensura ability with
 * named modes, a colored name, a slot rule and a magicule price to acquire it.
 */
public class TensuraSkill extends ManasSkill {
    private final List<String> modeNames = new ArrayList<>();
    private boolean slottable = true;
    private double acquiringMagiculeCost;

    /** The color of the ability's name. */
    protected ChatFormatting nameColor() {
        return ChatFormatting.WHITE;
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(nameColor());
    }

    public MutableComponent getModeName(ManasSkillInstance instance, int mode) {
        return mode >= 0 && mode < modeNames.size() ? Component.literal(modeNames.get(mode)) : Component.empty();
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return Math.max(super.getModes(instance), modeNames.size());
    }

    public boolean shouldShowCoolDown(ManasSkillInstance instance, Player player, int mode) {
        return instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(player, mode);
    }

    /** The mode after {@code mode} (or before it), wrapping around; -1 when there is only one. */
    public int nextMode(Player player, ManasSkillInstance instance, int mode, boolean forward) {
        int modes = instance.getModes();
        if (modes <= 1) return -1;
        return Math.floorMod(mode + (forward ? 1 : -1), modes);
    }

    public boolean canBeSlotted(ManasSkillInstance instance, Player player, int mode) {
        return slottable && instance.getMastery() >= 0;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return acquiringMagiculeCost;
    }

    @Override
    public TensuraSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    // ---- stand-in internal setup ----

    /** Names the modes, one each; their count becomes the skill's mode count. */
    public TensuraSkill setModeNames(String... names) {
        modeNames.clear();
        modeNames.addAll(List.of(names));
        return this;
    }

    public TensuraSkill setSlottable(boolean slottable) {
        this.slottable = slottable;
        return this;
    }

    public TensuraSkill setAcquiringMagiculeCost(double cost) {
        this.acquiringMagiculeCost = cost;
        return this;
    }
}
