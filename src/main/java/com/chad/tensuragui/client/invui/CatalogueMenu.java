package com.chad.tensuragui.client.invui;

import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The catalogue's menu: {@link #capacity()} cells followed by the player's hotbar, all parked off-screen.
 * Slot updates and the carried stack are relayed to the player's inventory menu.
 */
public class CatalogueMenu extends AbstractContainerMenu {
    /** A catalogue cell; only the first {@code visible} cells are active. */
    private final class Cell extends Slot {
        /**
         * Cells sit at the shared off-screen coordinate, so the screen draws them itself from the
         * layout positions rather than from the slot position.
         */
        Cell(int index) { super(cells, index, CreativeLayout.PARKED, CreativeLayout.PARKED); }
        /**
         * A cell whose container index is at or past the visible count is inactive, so a capacity
         * of 480 with visible 30 leaves cells 30 to 479 ignored.
         */
        @Override public boolean isActive() { return getContainerSlot() < visible; }
    }

    private final int capacity;
    private final AbstractContainerMenu inventoryMenu; // relays the real inventory and carried stack
    public final SimpleContainer cells;
    private int visible;

    public CatalogueMenu(Player player, int capacity) {
        // A null menu type and id 0 are passed, so this menu is never opened through the registry
        // and is only driven from the client screen.
        super(null, 0);
        this.capacity = capacity;
        this.inventoryMenu = player.inventoryMenu;
        this.cells = new SimpleContainer(capacity);
        // Cells take slot indices 0 to capacity-1, and the nine hotbar slots follow them, which is
        // why hotbar and quickMoveStack offset by capacity.
        for (int i = 0; i < capacity; i++) addSlot(new Cell(i));
        // hotbar slots, parked off-screen
        for (int i = 0; i < 9; i++) addSlot(new Slot(player.getInventory(), i, CreativeLayout.PARKED, CreativeLayout.PARKED));
    }

    public int capacity() { return capacity; }

    /** Sets how many cells are active, clamped to the capacity. */
    public void setVisible(int count) {
        // Negative counts become 0 and counts above the capacity become the capacity, so a count
        // of 600 against a capacity of 480 gives 480.
        visible = Math.max(0, Math.min(capacity, count));
    }

    /** Whether the slot is one of the catalogue cells. */
    public boolean isCell(Slot slot) { return slot != null && slot.container == cells; }

    /** The hotbar slot at the given hotbar index. */
    public Slot hotbar(int column) { return slots.get(capacity + column); }

    @Override
    public boolean stillValid(Player player) { return true; }

    /** Shift-clicking a hotbar slot clears it; cells never move anything. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Only hotbar slots at index capacity and beyond are cleared, and out-of-range indices
        // fall through. Returning EMPTY stops the vanilla shift-click loop from repeating.
        if (index >= capacity && index < slots.size()) {
            Slot source = slots.get(index);
            if (source.hasItem()) {
                source.setByPlayer(ItemStack.EMPTY);
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return slot.container != cells; }

    @Override
    public boolean canDragTo(Slot slot) { return slot.container != cells; }

    /** Forwards slot updates to the player's inventory menu when the slot exists there. */
    @Override
    public void setItem(int slotIndex, int stateId, ItemStack stack) {
        // Indices are passed through unchanged into the inventory menu, so an index addresses that
        // menu's own slot list rather than this menu's cells and hotbar.
        if (slotIndex >= 0 && slotIndex < inventoryMenu.slots.size()) inventoryMenu.setItem(slotIndex, stateId, stack);
    }

    @Override
    public void initializeContents(int stateId, List<ItemStack> stacks, ItemStack carried) {
        // The whole sync goes to the inventory menu, and this menu's own slots are not filled from
        // it.
        inventoryMenu.initializeContents(stateId, stacks, carried);
    }

    /** This menu has no data slots. */
    @Override
    public void setData(int index, int value) { }

    // the carried stack lives in the player's inventory menu
    @Override
    public ItemStack getCarried() { return inventoryMenu.getCarried(); }

    /**
     * The carried stack is written to the inventory menu so that a stack picked up here is still
     * held after switching back to the player's inventory screen.
     */
    @Override
    public void setCarried(ItemStack carried) { inventoryMenu.setCarried(carried); }
}
