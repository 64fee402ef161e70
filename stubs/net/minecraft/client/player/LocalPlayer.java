package net.minecraft.client.player;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;

/**
 * Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player, with
 * its connection; closing a container also closes the open screen, as in the game.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    private final StatsCounter stats = new StatsCounter();
    @Nullable
    private Component overlayMessage;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public void closeContainer() {
        // Sends no close packet, unlike the game, which tells the server the container closed
        // before closing it client-side.
        clientSideCloseContainer();
    }

    /** The player's statistics (kept client-side; the launcher or server side fills them). */
    public StatsCounter getStats() {
        return stats;
    }

    /** A message for the player: the action bar (kept as the overlay message) or the chat. */
    public void displayClientMessage(Component chatComponent, boolean actionBar) {
        if (actionBar) overlayMessage = chatComponent;
        else minecraft.gui.getChat().addMessage(chatComponent);
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Stand-in internal: the last action-bar message, or null. */
    @Nullable
    public Component overlayMessage() {
        return overlayMessage;
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
