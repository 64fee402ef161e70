package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a byte buffer that knows the registries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryFriendlyByteBuf() {
        this(RegistryAccess.BUILTIN);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
