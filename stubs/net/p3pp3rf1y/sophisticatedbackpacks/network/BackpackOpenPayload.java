package net.p3pp3rf1y.sophisticatedbackpacks.network;

/** Stand-in for net.p3pp3rf1y.sophisticatedbackpacks.network.BackpackOpenPayload: skeleton, to be filled from the callers. */
public class BackpackOpenPayload {
}
