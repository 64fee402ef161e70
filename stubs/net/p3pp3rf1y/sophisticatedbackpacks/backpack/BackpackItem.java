package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

/** Stand-in for net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem: skeleton, to be filled from the callers. */
public class BackpackItem {
}
