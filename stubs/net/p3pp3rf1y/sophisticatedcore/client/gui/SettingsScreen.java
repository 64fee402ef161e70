package net.p3pp3rf1y.sophisticatedcore.client.gui;

/** Stand-in for net.p3pp3rf1y.sophisticatedcore.client.gui.SettingsScreen: skeleton, to be filled from the callers. */
public class SettingsScreen {
}
