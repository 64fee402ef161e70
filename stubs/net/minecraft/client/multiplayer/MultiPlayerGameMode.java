package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's
 * game mode (set by the launcher with setLocalMode) and the inventory
 * clicks, applied to the player's open menu as the game predicts them client-side.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Sets the local game mode (and the client player's, when there is one). */
    public void setLocalMode(GameType type) {
        this.localPlayerMode = type;
        if (minecraft.player != null) minecraft.player.setGameMode(type);
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public boolean hasInfiniteItems() {
        return localPlayerMode.isCreative();
    }

    public boolean isAlwaysFlying() {
        return localPlayerMode == GameType.SPECTATOR;
    }

    public boolean canHurtPlayer() {
        return localPlayerMode.isSurvival();
    }

    public boolean isServerControlledInventory() {
        return false;
    }

    /** A click on a slot of the open menu: the menu applies it (pick up, place, quick move...). */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType,
            Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) return;
        // Applies the click to the client's menu only, unlike the game, which also sends it to the
        // server.
        menu.clicked(slotId, mouseButton, clickType, player);
    }

    /** A click on a menu button (e.g. an enchanting option). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (minecraft.player == null) return;
        // The game sends the click to the server, whose copy of the menu handles it; the client's copy is not touched.
        net.minecraft.server.MinecraftServer server = minecraft.getSingleplayerServer();
        Player target = server == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (target == null) target = minecraft.player;
        AbstractContainerMenu menu = target.containerMenu;
        if (menu.containerId == containerId) menu.clickMenuButton(target, buttonId);
    }

    /** Creative: puts a stack into an inventory-menu slot. */
    public void handleCreativeModeItemAdd(ItemStack stack, int slotId) {
        if (minecraft.player == null || !hasInfiniteItems()) return;
        minecraft.player.inventoryMenu.getSlot(slotId).set(stack);
        minecraft.player.inventoryMenu.broadcastChanges();
    }

    /** Creative: drops a stack from the cursor. */
    public void handleCreativeModeItemDrop(ItemStack stack) {
        if (minecraft.player != null && hasInfiniteItems() && !stack.isEmpty()) {
            minecraft.player.drop(stack, true);
        }
    }
}
