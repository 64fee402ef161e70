package net.p3pp3rf1y.sophisticatedcore.client.gui;

/** Stand-in for net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase: skeleton, to be filled from the callers. */
public class StorageScreenBase {
}
