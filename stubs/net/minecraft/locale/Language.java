package net.minecraft.locale;

/** Stand-in for net.minecraft.locale.Language: skeleton, to be filled from the callers. */
public class Language {
}
