/*
 * Holds a world's side, dimension, game rules, times and a player list changed only by addPlayer
 * and removePlayer.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's net.minecraft.world.level.Level: a world, client or server side, keeping its game rules,
 * time and the players in it.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final TickRateManager tickRateManager = new TickRateManager();
    private final List<Player> players = new ArrayList<>();
    private GameRules gameRules = new GameRules();
    private long gameTime;
    private long dayTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    protected Level(boolean isClientSide) {
        this(isClientSide, OVERWORLD);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        // Gives the fixed RegistryAccess.BUILTIN in this stub, unlike Minecraft, whose Level
        // returns the registry access it was built with.
        return RegistryAccess.BUILTIN;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** Stand-in-internal: shares a rule set (e.g. the integrated server's with the client level). */
    public void setGameRules(GameRules gameRules) {
        this.gameRules = gameRules;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public List<? extends Player> players() {
        return players;
    }

    /** Stand-in-internal: puts a player into this level's player list (Player's constructor does not). */
    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }

    /** Stand-in-internal: takes a player out of this level's player list. */
    public void removePlayer(Player player) {
        players.remove(player);
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

}
