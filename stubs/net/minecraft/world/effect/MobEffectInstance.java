package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an active effect with duration and level. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        if ((duration > 32147 || other.duration > 32147) || (ambient && other.ambient)) {
            return Boolean.compare(ambient, other.ambient) != 0 ? Boolean.compare(ambient, other.ambient)
                    : Integer.compare(effect.value().getColor(), other.effect.value().getColor());
        }
        // Minecraft sorts infinite effects after finite ones before comparing durations; here -1
        // is compared as a number, so it sorts first.
        int c = Boolean.compare(ambient, other.ambient);
        if (c != 0) return c;
        c = Integer.compare(duration, other.duration);
        return c != 0 ? c : Integer.compare(effect.value().getColor(), other.effect.value().getColor());
    }

    @Override
    public String toString() {
        return getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration;
    }
}
