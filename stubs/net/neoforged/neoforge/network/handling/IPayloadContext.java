package net.neoforged.neoforge.network.handling;

/** Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext: skeleton, to be filled from the callers. */
public class IPayloadContext {
}
