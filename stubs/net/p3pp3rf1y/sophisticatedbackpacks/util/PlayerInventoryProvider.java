package net.p3pp3rf1y.sophisticatedbackpacks.util;

/** Stand-in for net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider: skeleton, to be filled from the callers. */
public class PlayerInventoryProvider {
}
