package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's net.minecraft.util.FormattedCharSink: receives styled code points one by one. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int positionInCurrentSequence, Style style, int codePoint);
}
