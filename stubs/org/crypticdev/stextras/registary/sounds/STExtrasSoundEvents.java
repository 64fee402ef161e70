package org.crypticdev.stextras.registary.sounds;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** Stand-in for SlimeThroneExtras' sound events: the skill lock sounds, as registered holders. */
public final class STExtrasSoundEvents {
    public static final Supplier<SoundEvent> SKILLLOCK_LOCK = sound("skilllock_lock");
    public static final Supplier<SoundEvent> SKILLLOCK_UNLOCK = sound("skilllock_unlock");

    private STExtrasSoundEvents() {
    }

    /**
     * Each supplier returns one event made here, not one looked up from a registry.
     */
    private static Supplier<SoundEvent> sound(String name) {
        SoundEvent event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("stextras", name));
        return () -> event;
    }
}
