package net.neoforged.neoforge.client;

import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;

/** Stand-in for NeoForge's net.neoforged.neoforge.client.ClientHooks: client helper hooks the mod calls. */
public final class ClientHooks {
    private ClientHooks() {
    }

    /** Whether an effect shows in the inventory: asks its client extension (visible by default). */
    public static boolean shouldRenderEffect(MobEffectInstance effectInstance) {
        return IClientMobEffectExtensions.of(effectInstance).isVisibleInInventory(effectInstance);
    }
}
