package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

/**
 * Stand-in for SophisticatedCore's StorageScreenBase: a storage's container screen with its upgrade-slots column
 * left of the gui and its upgrade settings tabs right of it (screen coordinates). Draws nothing itself; a left click
 * on a settings tab opens or closes it.
 */
public class StorageScreenBase<S extends StorageContainerMenuBase> extends AbstractContainerScreen<S> {
    public static final int UPGRADE_INVENTORY_OFFSET = 26;
    private final UpgradeSettingsControl settingsControl;

    public StorageScreenBase(S menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.settingsControl = new UpgradeSettingsControl(this, menu.getUpgradeSettingsTabs());
    }

    /** The upgrade-slots column, absent when the storage has no upgrade slots. */
    public Optional<Rect2i> getUpgradeSlotsRectangle() {
        int slots = getMenu().getNumberOfUpgradeSlots();
        if (slots <= 0) return Optional.empty();
        return Optional.of(new Rect2i(getGuiLeft() - UPGRADE_INVENTORY_OFFSET, getGuiTop(), UPGRADE_INVENTORY_OFFSET,
                14 + slots * 18));
    }

    public UpgradeSettingsControl getUpgradeSettingsControl() {
        return settingsControl;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && settingsControl.click(mouseX, mouseY)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
