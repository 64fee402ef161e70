package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.world.item.Item;

/** Stand-in for Sophisticated Backpacks' BackpackItem: a backpack tier with its storage and upgrade slot counts. */
public class BackpackItem extends Item {
    private final int numberOfSlots;
    private final int numberOfUpgradeSlots;

    public BackpackItem(int numberOfSlots, int numberOfUpgradeSlots) {
        super(new Item.Properties().stacksTo(1));
        this.numberOfSlots = numberOfSlots;
        this.numberOfUpgradeSlots = numberOfUpgradeSlots;
    }

    public int getNumberOfSlots() {
        return numberOfSlots;
    }

    public int getNumberOfUpgradeSlots() {
        return numberOfUpgradeSlots;
    }
}
