/*
 * Builds a backpack menu from the contents, upgrade slots and upgrade list that BackpacksStandIn
 * keeps under the player's UUID, handler name and slot, sized by the item's counts.
 */
package net.p3pp3rf1y.sophisticatedbackpacks.common.gui;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedbackpacks.BackpacksStandIn;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

/** Stand-in for Sophisticated Backpacks' BackpackContainer: the menu of one backpack in the player's inventory. */
public class BackpackContainer extends StorageContainerMenuBase {
    private final String handlerName;
    private final int backpackSlot;

    public BackpackContainer(int containerId, Player player, String handlerName, int backpackSlot, BackpackItem item) {
        super(containerId, player,
                BackpacksStandIn.contents(player.getUUID(), handlerName, backpackSlot, item.getNumberOfSlots()),
                item.getNumberOfSlots(),
                BackpacksStandIn.upgradeSlots(player.getUUID(), handlerName, backpackSlot, item.getNumberOfUpgradeSlots()),
                item.getNumberOfUpgradeSlots(),
                BackpacksStandIn.upgrades(player.getUUID(), handlerName, backpackSlot));
        this.handlerName = handlerName;
        this.backpackSlot = backpackSlot;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public int getBackpackSlot() {
        return backpackSlot;
    }
}
