package net.minecraft.client.resources.language;

/** Stand-in for net.minecraft.client.resources.language.I18n: skeleton, to be filled from the callers. */
public class I18n {
}
