package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.event.OnDatapackSyncEvent: data packs are synced to
 * one joining player, or to everyone after a reload (player null) (game bus).
 */
public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The joining player, or null for a reload synced to everyone. */
    public ServerPlayer getPlayer() {
        return player;
    }
}
