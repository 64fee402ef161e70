/*
 * Registers swim_speed into the attribute registry on class load, not through NeoForge's deferred
 * registration.
 */
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForgeMod: the attributes NeoForge adds. */
public final class NeoForgeMod {
    /** Swimming speed multiplier ({@code neoforge:swim_speed}), 1 by default. */
    public static final Holder<Attribute> SWIM_SPEED = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("neoforge", "swim_speed"),
            new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D));

    private NeoForgeMod() {
    }
}
