package net.neoforged.neoforge.client.settings;

/** Stand-in for NeoForge's net.neoforged.neoforge.client.settings.KeyModifier: the modifier key a key mapping needs. */
public enum KeyModifier {
    CONTROL,
    SHIFT,
    ALT,
    NONE
}
