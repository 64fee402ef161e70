package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;

/** Stand-in for Minecraft's net.minecraft.world.effect.MobEffectUtil: effect display helpers. */
public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    public static Component formatDuration(MobEffectInstance effect, float multiplier, float ticksPerSecond) {
        if (effect.isInfiniteDuration()) return Component.translatable("effect.duration.infinite");
        int ticks = (int) Math.floor(effect.getDuration() * multiplier);
        return Component.literal(StringUtil.formatTickDuration(ticks, ticksPerSecond));
    }
}
