package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: what a payload
 * handler knows about the payload it got. In the stand-in the sides share one JVM and thread, so
 * enqueued work runs at once.
 */
public interface IPayloadContext {
    /** The player: on the server the sender, on the client the local player. */
    Player player();

    /** Sends a payload back to the other side. */
    void reply(CustomPacketPayload payload);

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // A throwing task throws to the caller here; in NeoForge the returned future fails
        // instead.
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        return CompletableFuture.completedFuture(task.get());
    }
}
