package net.minecraft.client.gui.screens.inventory;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import com.chad.tensuragui.mixin.client.ContainerScreenAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen:
 * a screen over a container menu, centred as an image of imageWidth x imageHeight. It renders the
 * background (renderBg), the slots and labels with the ContainerScreenEvent Background/Foreground
 * events, tracks the hovered slot, and turns a click on a slot into the menu click the game makes
 * (pick up / place / quick move with Shift / drop outside, number keys swap with the hotbar),
 * through {@code minecraft.gameMode.handleInventoryMouseClick}. It implements the mod's
 * ContainerScreenAccessor as the applied mixin would.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
        implements MenuAccess<T>, ContainerScreenAccessor {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    @Nullable
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    protected final Set<Slot> quickCraftSlots = new HashSet<>();
    protected boolean isQuickCrafting;
    private int slotColor = 0x80FFFFFF;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    // ------------------------------------------------------------------ rendering

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = this.leftPos;
        int top = this.topPos;
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Background(this, guiGraphics, mouseX, mouseY));
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) left, (float) top, 0.0F);
        this.hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlot(guiGraphics, slot);
            }
            if (isHovering(slot, mouseX, mouseY) && slot.isActive()) {
                this.hoveredSlot = slot;
                renderSlotHighlight(guiGraphics, slot, mouseX, mouseY, partialTick);
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, guiGraphics, mouseX, mouseY));
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            guiGraphics.renderItem(carried, mouseX - left - 8, mouseY - top - 8);
        }
        guiGraphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0x404040, false);
    }

    /** The hovered slot's item tooltip (when nothing is carried). */
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            guiGraphics.renderTooltip(this.font, hoveredSlot.getItem(), x, y);
        }
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return;
        String count = stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        renderSlotContents(guiGraphics, stack, slot, count);
    }

    protected void renderSlotContents(GuiGraphics guiGraphics, ItemStack stack, Slot slot, @Nullable String countString) {
        // This stub draws only the item and its count. Minecraft also draws item decorations such
        // as the durability bar, an empty slot's background icon and quick-craft previews.
        guiGraphics.renderItem(stack, slot.x, slot.y);
        if (countString != null) {
            guiGraphics.drawString(this.font, countString, slot.x + 19 - 2 - this.font.width(countString), slot.y + 6 + 3,
                    0xFFFFFF, true);
        }
    }

    protected void renderSlotHighlight(GuiGraphics guiGraphics, Slot slot, int mouseX, int mouseY, float partialTick) {
        renderSlotHighlight(guiGraphics, slot.x, slot.y, 0, getSlotColor(slot.index));
    }

    public static void renderSlotHighlight(GuiGraphics guiGraphics, int x, int y, int blitOffset, int slotColor) {
        // This stub ignores blitOffset and uses a flat fill. Minecraft draws the highlight as a
        // gradient at that depth over the item.
        guiGraphics.fill(x, y, x + 16, y + 16, slotColor);
    }

    public int getSlotColor(int index) {
        return slotColor;
    }

    // ------------------------------------------------------------------ slots

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - this.leftPos;
        double my = mouseY - this.topPos;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    @Nullable
    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + this.imageWidth
                || mouseY >= guiTop + this.imageHeight;
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) slotId = slot.index;
        if (minecraft != null && minecraft.gameMode != null && minecraft.player != null) {
            minecraft.gameMode.handleInventoryMouseClick(this.menu.containerId, slotId, mouseButton, type,
                    minecraft.player);
        }
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = hasClickedOutside(mouseX, mouseY, this.leftPos, this.topPos, button);
        int slotId = slot == null ? -1 : slot.index;
        if (outside) slotId = -999;
        // Only left and right clicks reach the menu in this stub. Minecraft also handles
        // middle-click cloning, double-click collecting and drag-splitting across slots.
        if (slotId != -1 && (button == 0 || button == 1)) {
            if (slotId == -999) {
                slotClicked(null, -999, button, ClickType.PICKUP);
            } else if (hasShiftDown()) {
                slotClicked(slot, slotId, button, ClickType.QUICK_MOVE);
            } else {
                slotClicked(slot, slotId, button, ClickType.PICKUP);
            }
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return checkHotbarKeyPressed(keyCode, scanCode);
    }

    protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) {
        // This stub uses fixed keys 1 to 9, giving swap buttons 0 to 8. Minecraft reads the
        // player's hotbar key bindings and also swaps with the offhand as button 40.
        if (menu.getCarried().isEmpty() && hoveredSlot != null && keyCode >= InputConstants.KEY_1
                && keyCode <= InputConstants.KEY_9) {
            slotClicked(hoveredSlot, hoveredSlot.index, keyCode - InputConstants.KEY_1, ClickType.SWAP);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void tick() {
        super.tick();
        // This stub always runs containerTick. Minecraft runs it only while the player is alive
        // and not removed, and closes the container otherwise.
        containerTick();
    }

    protected void containerTick() {
    }

    /**
     * This stub leaves the body empty. Minecraft calls the menu's removed with the player here
     * when the screen goes away.
     */
    @Override
    public void removed() {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    // ------------------------------------------------------------------ accessors

    @Override
    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    public int getXSize() {
        return imageWidth;
    }

    public int getYSize() {
        return imageHeight;
    }

    @Override
    public int tensuraInterface$getSlotColor() {
        return slotColor;
    }

    @Override
    public void tensuraInterface$setSlotColor(int slotColor) {
        this.slotColor = slotColor;
    }
}
