package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.SkillUtils: questions on a player's skill storage. */
public final class SkillUtils {
    private SkillUtils() {}

    public static boolean hasSkill(Player player, @Nullable ManasSkill skill) {
        return skill != null && SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent();
    }

    public static boolean isSkillMastered(Player player, @Nullable ManasSkill skill) {
        return skill != null && SkillAPI.getSkillsFrom(player).getSkill(skill)
                .map(instance -> instance.isMastered(player)).orElse(false);
    }
}
