package net.neoforged.neoforge.client.extensions.common;

/** Stand-in for net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions: skeleton, to be filled from the callers. */
public class IClientMobEffectExtensions {
}
