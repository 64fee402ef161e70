package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's
 * connection to the (integrated) server. It keeps the tab list; commands, chat and vanilla packets
 * go to handlers the launcher sets (mod payloads go through PacketDistributor instead).
 */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final List<String> sentChat = new ArrayList<>();
    private FeatureFlagSet enabledFeatures;
    private Consumer<String> commandHandler = command -> { };
    private Consumer<Object> packetHandler = packet -> { };
    private Predicate<CustomPacketPayload.Type<?>> channels = type -> true;

    /** A connection with no feature flags enabled. */
    public ClientPacketListener() {
        this(FeatureFlagSet.of());
    }

    public ClientPacketListener(FeatureFlagSet enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    @Nullable
    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.getName().equals(name)) return info;
        }
        return null;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    public Collection<UUID> getOnlinePlayerIds() {
        return playerInfoMap.keySet();
    }

    /** Whether the server side listens on a payload channel (same mod on both sides: yes unless set otherwise). */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.test(type);
    }

    /** Sends a command line (without the leading slash) to the server. */
    public void sendCommand(String command) {
        commandHandler.accept(command);
    }

    /** Sends a chat message. */
    public void sendChat(String message) {
        // Only recorded in sentChat, unlike the game, which sends the message to the server.
        sentChat.add(message);
    }

    /** Sends a vanilla packet to the server. */
    public void send(Object packet) {
        packetHandler.accept(packet);
    }

    /** The server opened a menu: the client's copy and its screen, through MenuScreens. */
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title) {
        MenuScreens.create(type, Minecraft.getInstance(), containerId, title);
    }

    /**
     * The server's stacks of the open menu. The player's own inventory slots stay the client's: the stand-in server
     * does not follow the client's clicks.
     */
    public void handleContainerContent(int containerId, List<ItemStack> items) {
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        if (menu.containerId != containerId) return;
        for (int i = 0; i < items.size() && i < menu.slots.size(); i++) {
            if (!(menu.getSlot(i).container instanceof Inventory)) menu.getSlot(i).set(items.get(i).copy());
        }
    }

    /** Stand-in internal: adds (or replaces) a tab-list entry. */
    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getId(), info);
    }

    /** Stand-in internal: removes a tab-list entry. */
    public void removePlayerInfo(UUID id) {
        playerInfoMap.remove(id);
    }

    /** Stand-in internal. */
    public void setEnabledFeatures(FeatureFlagSet enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    /** Stand-in internal: who runs the command lines the client sends (e.g. the server's dispatcher). */
    public void setCommandHandler(Consumer<String> handler) {
        this.commandHandler = handler;
    }

    /** Stand-in internal: who receives the vanilla packets the client sends. */
    public void setPacketHandler(Consumer<Object> handler) {
        this.packetHandler = handler;
    }

    /** Stand-in internal: which payload channels the server side has. */
    public void setChannels(Predicate<CustomPacketPayload.Type<?>> channels) {
        this.channels = channels;
    }

    /** Stand-in internal: chat messages sent, oldest first. */
    public List<String> sentChat() {
        return sentChat;
    }
}
