package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server side of a player. It has the same
 * UUID as the client's player; system messages sent to it are kept in {@link #messages()}.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final java.util.List<Component> messages = new java.util.ArrayList<>();
    /**
     * Fixed at 4 unless set; the game asks the server for the profile's level.
     */
    private int permissionLevel = 4;
    private int containerCounter;

    /** Stand-in-internal: a player of the server, in its overworld (not yet in the player list). */
    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        this(server, server.overworld(), uuid, name);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean setGameMode(GameType gameMode) {
        return super.setGameMode(gameMode);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // overlay is ignored; the game shows such messages above the hotbar, not in chat.
        sendSystemMessage(message);
    }

    /** Stand-in-internal: every system message the server sent this player. */
    public java.util.List<Component> messages() {
        return java.util.Collections.unmodifiableList(messages);
    }

    /** Stand-in-internal: the player's operator level (4 in singleplayer with cheats). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public boolean canUseGameMasterBlocks() {
        return hasInfiniteMaterials() && hasPermissions(2);
    }

    /**
     * Opens the provider's menu as the player's, then hands the open-screen and the contents to the client's player of
     * the same UUID in this JVM.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        LocalPlayer client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(getUUID())) {
            client.connection.handleOpenScreen(menu.containerId, menu.getType(), provider.getDisplayName());
            client.connection.handleContainerContent(menu.containerId, menu.getItems());
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, permissionLevel);
    }
}
