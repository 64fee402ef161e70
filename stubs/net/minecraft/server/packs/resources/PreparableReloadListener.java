package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: work run on a resource reload. */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resourceManager,
                                   ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler,
                                   Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    /** Splits the reload into preparation and apply stages. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
