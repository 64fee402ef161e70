package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu: two inputs and a result slot followed by the
 * player's inventory. It repairs and renames nothing: the result stays empty.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final Container inputSlots;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(2));
    }

    public AnvilMenu(int containerId, Inventory playerInventory, Container inputs) {
        super(MenuType.ANVIL, containerId);
        this.inputSlots = inputs;
        addSlot(new Slot(inputs, 0, 27, 47));
        addSlot(new Slot(inputs, 1, 76, 47));
        addSlot(new Slot(new SimpleContainer(1), 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 27; i++) addSlot(new Slot(playerInventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory, i, 8 + i * 18, 142));
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity comes from the input container here, while Minecraft's anvil checks that the
        // anvil block is still there and that the player is within reach.
        return inputSlots.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(index, 3, 2);
    }
}
