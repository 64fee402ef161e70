package net.neoforged.neoforge.client;

/** Stand-in for net.neoforged.neoforge.client.ClientHooks: skeleton, to be filled from the callers. */
public class ClientHooks {
}
