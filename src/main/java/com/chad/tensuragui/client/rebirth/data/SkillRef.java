package com.chad.tensuragui.client.rebirth.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One skill as shown by the evolution screen: its registry id, the resolved skill
 * instance, display text, category, and icon.
 */
public record SkillRef(ResourceLocation id, ManasSkill skill, Component coloredName,
                       String plainName, SkillCategory category, ResourceLocation icon,
                       /** True when the skill blacklist disables this skill. */
                       boolean retired,
                       /** Source mod id and its display name. */
                       String modId,
                       Component modName) {
}
