package com.chad.tensuragui.client.menu.data;

import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The three ability families of the Skills tab, in sub-tab order: skills, magic and battlewill.
 * Skills and magic split into their Tensura type categories; battlewill has none.
 */
public enum SkillKind {
    SKILL,
    MAGIC,
    BATTLEWILL;

    /** The sub-tab heading, {@code tensura_gui.abilities.kind.<kind>}. */
    public Component title() {
        return Component.translatable("tensura_gui.abilities.kind." + name().toLowerCase(Locale.ROOT));
    }

    /**
     * The categories shown as chips for this kind, in the type's own declaration order; empty for
     * battlewill.
     */
    public List<Enum<?>> categories() {
        return switch (this) {
            // The explicit type argument makes the list a List<Enum<?>>; without it List.of would
            // infer the list of the constant type itself.
            case SKILL -> List.<Enum<?>>of(Skill.SkillType.values());
            case MAGIC -> List.<Enum<?>>of(Magic.MagicType.values());
            case BATTLEWILL -> List.of();
        };
    }

    /**
     * The display name of a category, {@code tensura_gui.abilities.category.<name>}; without a
     * translation the constant's name in title case, so {@code UNIQUE} reads "Unique".
     */
    public static Component categoryName(Enum<?> category) {
        String name = category.name().toLowerCase(Locale.ROOT);
        // Only the first letter is raised and underscores become spaces, so a constant such as
        // TWO_WORDS reads "Two words".
        String fallback = Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
        return Component.translatableWithFallback("tensura_gui.abilities.category." + name, fallback);
    }
}
