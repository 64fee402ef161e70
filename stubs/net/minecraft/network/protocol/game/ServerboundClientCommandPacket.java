package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundClientCommandPacket: respawn or stats request. */
public class ServerboundClientCommandPacket implements Packet<PacketListener> {
    private final Action action;

    /**
     * Handling this packet does nothing here; Minecraft passes it to the listener's
     * handleClientCommand.
     */
    public ServerboundClientCommandPacket(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {
        PERFORM_RESPAWN,
        REQUEST_STATS
    }
}
