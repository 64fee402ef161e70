package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server. */
public class PlayerList {
    private static final Logger LOG = LoggerFactory.getLogger("PlayerList");
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Stand-in-internal form of the game's placeNewPlayer: the player joins the server and its level. */
    public void placeNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.serverLevel().addPlayer(player);
    }

    /** The player leaves: PlayerEvent.PlayerLoggedOutEvent, then out of the list and its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        LOG.info("{} left the game", player.getScoreboardName());
        players.remove(player);
        player.serverLevel().removePlayer(player);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        // This is fixed at 8 here, while Minecraft returns the limit set from the server settings.
        return 8;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(ServerPlayer::getScoreboardName).toArray(String[]::new);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // The overlay flag is ignored here, while Minecraft passes it on to each player.
        for (ServerPlayer p : players) p.sendSystemMessage(message);
    }
}
