package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component itself shows (before siblings). */
public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return Optional.empty();
    }

    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }
}
