package net.p3pp3rf1y.sophisticatedcore.common.gui;

import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for SophisticatedCore's StorageContainerMenuBase: a storage's slots, then its upgrade slots, then the
 * player's 36 inventory slots; the installed upgrades that have settings each get a settings tab on the screen.
 */
public abstract class StorageContainerMenuBase extends AbstractContainerMenu {
    public final Player player;
    protected final SimpleContainer storage;
    protected final SimpleContainer upgrades;
    private final int storageSlots;
    private final int upgradeSlots;
    private final List<String> settingsTabs;

    protected StorageContainerMenuBase(int containerId, Player player, SimpleContainer storage, int storageSlots,
            SimpleContainer upgrades, int upgradeSlots, List<String> settingsTabs) {
        // No menu type is passed, so the vanilla getType() throws on this menu;
        // SophisticatedCore's menus pass a registered type.
        super(null, containerId);
        this.player = player;
        this.storage = storage;
        this.upgrades = upgrades;
        this.storageSlots = storageSlots;
        this.upgradeSlots = upgradeSlots;
        this.settingsTabs = List.copyOf(settingsTabs);
        for (int i = 0; i < storageSlots; i++) addSlot(new Slot(storage, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < upgradeSlots; i++) addSlot(new Slot(upgrades, i, -19, 8 + i * 18));
        int inventoryTop = 32 + (storageSlots + 8) / 9 * 18;
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(player.getInventory(), i, 8 + i % 9 * 18,
                    i < 9 ? inventoryTop + 58 : inventoryTop + (i / 9 - 1) * 18));
        }
    }

    public int getNumberOfStorageInventorySlots() {
        return storageSlots;
    }

    public int getNumberOfUpgradeSlots() {
        return upgradeSlots;
    }

    /** The installed upgrades that have a settings tab, in slot order. */
    public List<String> getUpgradeSettingsTabs() {
        return settingsTabs;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click moves nothing in the stand-in. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
