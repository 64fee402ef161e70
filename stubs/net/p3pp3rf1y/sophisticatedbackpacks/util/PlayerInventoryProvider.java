package net.p3pp3rf1y.sophisticatedbackpacks.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

/**
 * Stand-in for Sophisticated Backpacks' PlayerInventoryProvider: walks the backpacks in a player's inventory. The
 * stand-in knows the {@value #MAIN_INVENTORY} handler: the player's 36 main inventory slots.
 */
public final class PlayerInventoryProvider {
    public static final String MAIN_INVENTORY = "main";
    private static final PlayerInventoryProvider INSTANCE = new PlayerInventoryProvider();

    /** Told about each backpack; returning true stops the walk. */
    @FunctionalInterface
    public interface BackpackInventorySlotConsumer {
        boolean accept(ItemStack backpack, String inventoryHandlerName, String identifier, int slot);
    }

    private PlayerInventoryProvider() {
    }

    public static PlayerInventoryProvider get() {
        return INSTANCE;
    }

    /** Calls the consumer for each backpack in the player's inventory, in slot order, until it returns true. */
    public void runOnBackpacks(Player player, BackpackInventorySlotConsumer consumer) {
        var inventory = player.getInventory();
        int size = inventory.items.size();
        for (int slot = 0; slot < size; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && stack.getItem() instanceof BackpackItem
                    && consumer.accept(stack, MAIN_INVENTORY, "", slot)) {
                return;
            }
        }
    }

    /** The backpack in a slot of a handler, or the empty stack. */
    public ItemStack getBackpack(Player player, String inventoryHandlerName, int slot) {
        if (!MAIN_INVENTORY.equals(inventoryHandlerName)) return ItemStack.EMPTY;
        var inventory = player.getInventory();
        if (slot < 0 || slot >= inventory.items.size()) return ItemStack.EMPTY;
        ItemStack stack = inventory.getItem(slot);
        return stack.getItem() instanceof BackpackItem ? stack : ItemStack.EMPTY;
    }
}
