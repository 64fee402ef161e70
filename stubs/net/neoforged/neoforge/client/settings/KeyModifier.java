package net.neoforged.neoforge.client.settings;

/** Stand-in for net.neoforged.neoforge.client.settings.KeyModifier: skeleton, to be filled from the callers. */
public class KeyModifier {
}
