package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.data.TensuraSkillTags: skill tags. A skill is in
 * a tag when the skill registry was told so ({@code SkillAPI.getSkillRegistry().tag(tag, skillId)}).
 */
public final class TensuraSkillTags {
    /** The elemental manipulation skills. */
    public static final TagKey<ManasSkill> ELEMENTAL_MANIPULATION = create("elemental_manipulation");

    private TensuraSkillTags() {}

    @SuppressWarnings("unchecked")
    private static TagKey<ManasSkill> create(String path) {
        return TagKey.create(SkillAPI.getSkillRegistry().key(), ResourceLocation.fromNamespaceAndPath("tensura", path));
    }
}
