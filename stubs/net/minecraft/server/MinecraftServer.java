package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server, in the same JVM. It keeps
 * the player list, the game rules, one level (the overworld) and the world folder; tasks run at once.
 */
public class MinecraftServer {
    private static final Logger LOG = LoggerFactory.getLogger("MinecraftServer");
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private final Path worldFolder;
    private int tickCount;
    private boolean running = true;

    /** Stand-in-internal: a server whose world lives in {@code worldFolder}. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(this);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return java.util.List.of(overworld);
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public Path getServerDirectory() {
        return Path.of(".");
    }

    public boolean isSingleplayer() {
        return true;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Stand-in-internal: stops the server (it keeps its state), then ServerStoppedEvent. */
    public void halt(boolean wait) {
        if (!running) return;
        // wait is ignored; the game joins the server thread when it is set.
        running = false;
        LOG.info("Stopping server");
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Stand-in-internal: one server tick (counts ticks and advances the level time). */
    public void tickServer() {
        tickCount++;
        overworld.setGameTime(overworld.getGameTime() + 1);
        overworld.setDayTime(overworld.getDayTime() + 1);
    }

    public void execute(Runnable task) {
        // Runs at once on any thread; the game queues tasks sent from other threads.
        task.run();
    }

    public boolean isSameThread() {
        return true;
    }
}
