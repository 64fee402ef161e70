package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.registry.attribute.TensuraAttributes: the Tensura
 * attributes, with their defaults. Their values live on the players' attribute maps.
 */
public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = create("max_magicule", 0.0);
    public static final Holder<Attribute> MAX_AURA = create("max_aura", 0.0);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = create("max_spiritual_health", 60.0);
    public static final Holder<Attribute> ANALYSIS_LEVEL = create("analysis_level", 0.0);
    public static final Holder<Attribute> ANALYSIS_DISTANCE = create("analysis_distance", 0.0);
    public static final Holder<Attribute> MULTILAYER_BARRIER = create("multilayer_barrier", 0.0);

    private TensuraAttributes() {}

    private static Holder<Attribute> create(String path, double defaultValue) {
        // Direct holders are not entries of the attribute registry, unlike the mod's registered
        // attributes, so they have no registry key.
        return Holder.direct(new TensuraAttribute("attribute.name.tensura." + path, defaultValue));
    }

    private static final class TensuraAttribute extends Attribute {
        TensuraAttribute(String descriptionId, double defaultValue) {
            super(descriptionId, defaultValue);
        }
    }
}
