package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/** Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo: a tab-list entry (id, name, skin). */
public class PlayerInfo {
    private final UUID id;
    private final String name;
    private PlayerSkin skin;

    public PlayerInfo(UUID id, String name) {
        this(id, name, DefaultPlayerSkin.get(id));
    }

    public PlayerInfo(UUID id, String name, PlayerSkin skin) {
        this.id = id;
        this.name = name;
        this.skin = skin;
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    /** Stand-in internal. */
    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }

    /** Stand-in internal: the player's id (the game keeps it on the GameProfile). */
    public UUID getId() {
        return id;
    }

    /** Stand-in internal: the player's name (the game keeps it on the GameProfile). */
    public String getName() {
        return name;
    }
}
