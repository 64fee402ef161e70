package net.minecraft.world.effect;

/** Stand-in for net.minecraft.world.effect.MobEffectCategory: skeleton, to be filled from the callers. */
public class MobEffectCategory {
}
