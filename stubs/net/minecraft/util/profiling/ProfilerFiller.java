package net.minecraft.util.profiling;

import java.util.function.Supplier;

/** Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: profiler sections (recorded nowhere). */
public interface ProfilerFiller {
    /**
     * No-op default here, while in the game each of these is abstract.
     */
    default void startTick() {
    }

    default void endTick() {
    }

    default void push(String name) {
    }

    default void push(Supplier<String> name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
    }

    default void popPush(Supplier<String> name) {
    }

    default void incrementCounter(String name) {
    }
}
