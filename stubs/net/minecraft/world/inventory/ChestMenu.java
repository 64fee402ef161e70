package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a chest's rows followed by the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        // Minecraft's constructor first checks that the container holds at least rows times 9
        // slots and throws if it does not; this stub makes no such check.
        container.startOpen(playerInventory.player);
        int offset = (rows - 4) * 18;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 9; j++) addSlot(new Slot(container, j + i * 9, 8 + j * 18, 18 + i * 18));
        }
        for (int l = 0; l < 3; l++) {
            for (int j = 0; j < 9; j++) addSlot(new Slot(playerInventory, j + l * 9 + 9, 8 + j * 18, 103 + l * 18 + offset));
        }
        for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory, i, 8 + i * 18, 161 + offset));
    }

    public static ChestMenu oneRow(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x1, id, inventory, new SimpleContainer(9), 1);
    }

    public static ChestMenu twoRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x2, id, inventory, new SimpleContainer(18), 2);
    }

    public static ChestMenu threeRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, id, inventory, new SimpleContainer(27), 3);
    }

    public static ChestMenu fourRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x4, id, inventory, new SimpleContainer(36), 4);
    }

    public static ChestMenu fiveRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x5, id, inventory, new SimpleContainer(45), 5);
    }

    public static ChestMenu sixRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x6, id, inventory, new SimpleContainer(54), 6);
    }

    public static ChestMenu threeRows(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, id, inventory, container, 3);
    }

    public static ChestMenu sixRows(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x6, id, inventory, container, 6);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(index, containerRows * 9, containerRows * 9);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    public Container getContainer() {
        return container;
    }

    public int getRowCount() {
        return containerRows;
    }
}
