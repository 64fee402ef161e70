/*
 * Lays out a Curios menu inside an inventory panel: active curio slots fill a scrolling grid of 64
 * px cells, a footer row holds page or scroll arrows and a cosmetics toggle, and the player's pack
 * and hotbar sit at the bottom. All geometry is recomputed from the panel rect on each call. place
 * must run after every offset, page or cosmetics change so slot positions match what is drawn, and
 * render also calls it every frame. Slots that are not shown are parked at -2000, and render
 * relies on that value to tell which slots are visible.
 */
package com.chad.tensuragui.client.compat.curios;

import com.chad.tensuragui.client.invui.InventoryContent;
import com.chad.tensuragui.client.invui.InventoryWorkspaceSkin;
import com.chad.tensuragui.client.invui.RefinedKit;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.SlotPositions;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.common.inventory.CurioSlot;
import top.theillusivec4.curios.common.inventory.container.CuriosContainer;
import top.theillusivec4.curios.common.network.client.CPacketPage;
import top.theillusivec4.curios.common.network.client.CPacketToggleCosmetics;

/** Curios equipment slots and the player's pack, laid out inside an inventory panel. */
public final class InventoryAccessories implements InventoryContent {
    private final CuriosContainer menu;
    private final SlotPositions positions;
    /**
     * equipmentOffset is the first visible curio row and packOffset the first visible of the three
     * pack rows; place clamps both.
     */
    private int equipmentOffset, packOffset;

    /**
     * One cell per 64 px, at least one, and the pitch spreads the leftover width: w=200 gives 3
     * cells at 66 px.
     */
    private int cells(Rect rect) { return Math.max(1, rect.w() / 64); }
    private int equipmentPitch(Rect rect) { return rect.w() / cells(rect); }
    private static final int EQUIPMENT_ROW = 42;
    /**
     * Panels shorter than 250 px show one pack row that pages through the three; packHeight adds
     * 48 px for the title and hotbar.
     */
    private int packRows(Rect rect) { return rect.h() < 250 ? 1 : 3; }
    private int packHeight(Rect rect) { return packRows(rect) * 24 + 48; }
    private int packTitleY(Rect rect) { return rect.bottom() - packHeight(rect); }
    private int footerY(Rect rect) { return packTitleY(rect) - 32; }
    /**
     * Rows that fit between the 24 px header and the footer; y=0 with footerY=150 gives
     * (150-24)/42 = 3.
     */
    private int equipmentRows(Rect rect) { return Math.max(1, (footerY(rect) - rect.y() - 24) / EQUIPMENT_ROW); }
    private Rect previous(Rect rect) { return new Rect(rect.x(), footerY(rect), 24, 20); }
    private Rect next(Rect rect) { return new Rect(rect.x() + 60, footerY(rect), 24, 20); }
    private Rect cosmetics(Rect rect) {
        // The first 96 px of the footer hold the arrows and counter, so the toggle shrinks to fit
        // and can reach width 0.
        int width = Math.max(0, Math.min(110, rect.w() - 96));
        return new Rect(rect.right() - width, footerY(rect), width, 20);
    }
    private Rect packPrevious(Rect rect) { return new Rect(rect.right() - 82, packTitleY(rect) - 2, 20, 18); }
    private Rect packNext(Rect rect) { return new Rect(rect.right() - 20, packTitleY(rect) - 2, 20, 18); }

    /**
     * Counts only active curio slots and rounds up: 7 slots in 3 cells make 3 rows.
     */
    private int totalEquipmentRows(Rect rect) {
        int slots = 0;
        for (Slot slot : menu.slots) if (slot instanceof CurioSlot && slot.isActive()) slots++;
        return Math.max(1, (slots + cells(rect) - 1) / cells(rect));
    }

    public InventoryAccessories(AbstractContainerMenu source, SlotPositions positions) {
        // The cast requires a CuriosContainer, which menu(Screen) returns, or null for any other
        // screen.
        this.menu = (CuriosContainer) source;
        this.positions = positions;
    }

    public static AbstractContainerMenu menu(Screen screen) {
        return screen instanceof AbstractContainerScreen<?> gui && gui.getMenu() instanceof CuriosContainer
                ? gui.getMenu() : null;
    }

    /** Moves every slot into place; slots that are not shown are parked offscreen. */
    public void place(Rect rect) {
        int cells = cells(rect);
        int index = 0;
        int rows = equipmentRows(rect);
        // Clamped each call because the panel size and slot count can change; with 7 rows and 3
        // visible, the Integer.MAX_VALUE set by the back arrow becomes 4.
        equipmentOffset = Math.max(0, Math.min(equipmentOffset, totalEquipmentRows(rect) - rows));
        // Allows offsets 0-2 with one visible row and only 0 with three.
        packOffset = Math.max(0, Math.min(packOffset, 3 - packRows(rect)));
        int headerSpace = 24;
        int startY = rect.y() + headerSpace;
        int pitch = equipmentPitch(rect);
        for (Slot slot : menu.slots) {
            // Parking every slot first keeps hidden, inactive and non-player slots offscreen; only
            // pack and hotbar slots are moved back later.
            positions.move(slot, -2000, -2000);
            if (!(slot instanceof CurioSlot) || !slot.isActive()) continue;
            int row = index / cells;
            index++;
            if (row < equipmentOffset || row >= equipmentOffset + rows) continue;
            // For example, with 3 cells the fifth slot (index now 5) is in row 1, column 1.
            int cell = (row - equipmentOffset) * cells + (index - 1) % cells;
            positions.move(slot, rect.x() + cell % cells * pitch + (pitch - 16) / 2,
                    startY + (row - equipmentOffset) * EQUIPMENT_ROW);
        }
        // The pack pitch stays between 20 and 24 px; w=200 gives 22, and the 9-slot span of
        // 8*22+16=192 px starts at x+4.
        int pack = Math.max(20, Math.min(24, (rect.w() - 20) / 8));
        int packX = rect.x() + (rect.w() - (pack * 8 + 16)) / 2;
        for (Slot slot : menu.slots) if (slot.container == menu.player.getInventory()) {
            // Player inventory slots 9-35 form pack rows 0-2 and 0-8 form the hotbar; any other
            // player slot stays parked.
            int inventory = slot.getContainerSlot(), row = (inventory - 9) / 9;
            if (inventory >= 9 && inventory < 36 && row >= packOffset && row < packOffset + packRows(rect))
                positions.move(slot, packX + (inventory - 9) % 9 * pack, packTitleY(rect) + 24 + (row - packOffset) * 24);
            else if (inventory >= 0 && inventory < 9)
                positions.move(slot, packX + inventory * pack, rect.bottom() - 20);
        }
    }

    @Override public void tick() { menu.checkQuickMove(); }

    @Override public void render(GuiGraphics gfx, Rect rect, int mouseX, int mouseY, float partialTick) {
        place(rect);
        InventoryWorkspaceSkin.section(gfx, Component.translatable("tensura_gui.inventory.equipment"), rect.x(),
                rect.y(), rect.w());
        boolean active = false;
        // Visibility is read from the parking position set by place.
        for (Slot slot : menu.slots) if (slot.x > -2000 && slot instanceof CurioSlot curio) {
            active = true;
            // Slot type label drawn below each visible curio slot.
            String identifier = Component.translatable("curios.identifier." + curio.getIdentifier())
                    .getString().toUpperCase(Locale.ROOT);
            RefinedKit.fitted(gfx, identifier, slot.x + 8, slot.y + 27,
                    RefinedKit.Face.DISPLAY, 8.5f, 0.25f, -724504, 0,
                    equipmentPitch(rect) - 8);
        }
        // Shown when no curio slot is visible on the current page or scroll.
        if (!active) InventoryWorkspaceSkin.message(gfx, new Rect(rect.x(), rect.y() + 28,
                rect.w(), Math.max(20, rect.h() - 158)), "tensura_gui.inventory.no_accessories");
        int footer = footerY(rect);
        InventoryWorkspaceSkin.control(gfx, previous(rect), Component.literal("<"),
                false, previous(rect).contains(mouseX, mouseY), null);
        // Curios pages when there are several, otherwise the local row scroll.
        RefinedKit.fitted(gfx, menu.totalPages > 1 ? menu.currentPage + 1 + " / " + menu.totalPages
                : equipmentOffset + 1 + " / " + Math.max(1, totalEquipmentRows(rect) - equipmentRows(rect) + 1),
                rect.x() + 42, footer + 12, RefinedKit.Face.UI, 9.5f, 0f,
                -724504, 0, 30f);
        InventoryWorkspaceSkin.control(gfx, next(rect), Component.literal(">"),
                false, next(rect).contains(mouseX, mouseY), null);
        if (menu.hasCosmetics) InventoryWorkspaceSkin.control(gfx, cosmetics(rect),
                Component.translatable("tensura_gui.inventory.cosmetics"), menu.isViewingCosmetics,
                cosmetics(rect).contains(mouseX, mouseY), null);
        // With one pack row, the title is shortened by 92 px to leave room for the pager drawn at
        // the right edge.
        InventoryWorkspaceSkin.section(gfx, Component.translatable("tensura_gui.inv.pack"), rect.x(),
                packTitleY(rect), rect.w() - (packRows(rect) == 1 ? 92 : 0));
        if (packRows(rect) == 1) {
            InventoryWorkspaceSkin.control(gfx, packPrevious(rect), Component.literal("<"), false, packPrevious(rect).contains(mouseX, mouseY), null);
            RefinedKit.fitted(gfx, (packOffset + 1) + " / 3", rect.right() - 41, packTitleY(rect) + 10, RefinedKit.Face.UI, 9.5f, 0f, -724504, 0, 32f);
            InventoryWorkspaceSkin.control(gfx, packNext(rect), Component.literal(">"), false, packNext(rect).contains(mouseX, mouseY), null);
        }
    }

    @Override public boolean click(Rect rect, double mouseX, double mouseY, int button) {
        // While an item is carried, clicks are left to slot handling.
        if (button != 0 || !menu.getCarried().isEmpty()) return false;
        boolean previous = previous(rect).contains(mouseX, mouseY);
        boolean next = next(rect).contains(mouseX, mouseY);
        int max = Math.max(0, totalEquipmentRows(rect) - equipmentRows(rect));
        // Row scrolling is tried first; the arrows change the Curios page only at the first or
        // last row.
        if (previous && equipmentOffset > 0 || next && equipmentOffset < max) {
            equipmentOffset += next ? 1 : -1;
            place(rect); return true;
        }
        if (previous && menu.currentPage > 0 || next && menu.currentPage + 1 < menu.totalPages) {
            // Going back jumps to the last row of the previous page (place clamps the offset), and
            // going forward starts at its first row.
            equipmentOffset = next ? 0 : Integer.MAX_VALUE;
            if (next) menu.nextPage(); else menu.prevPage();
            // The page is changed locally first and then sent, so the server menu follows the
            // client.
            PacketDistributor.sendToServer(new CPacketPage(menu.containerId, next));
            place(rect); return true;
        }
        if (menu.hasCosmetics && cosmetics(rect).contains(mouseX, mouseY)) {
            equipmentOffset = 0;
            menu.toggleCosmetics();
            PacketDistributor.sendToServer(new CPacketToggleCosmetics(menu.containerId));
            place(rect); return true;
        }
        if (packRows(rect) == 1) {
            boolean left = packPrevious(rect).contains(mouseX, mouseY);
            boolean right = packNext(rect).contains(mouseX, mouseY);
            if (left || right) { packOffset = Math.max(0, Math.min(2, packOffset + (right ? 1 : -1))); place(rect); return true; }
        }
        // A click on an arrow that cannot move further is still consumed.
        return previous || next;
    }

    @Override public boolean scroll(Rect rect, double mouseX, double mouseY, double delta) {
        if (!rect.contains(mouseX, mouseY) || !menu.getCarried().isEmpty()) return false;
        // Negative delta, i.e. wheel down, advances by one row; a sideways scroll moves nothing.
        int amount = -(int) Math.signum(delta);
        // With one pack row, scrolling over the pack area pages it; anywhere else scrolls the
        // equipment rows. Any scroll inside the panel is consumed, even one that moves nothing.
        if (packRows(rect) == 1 && mouseY >= rect.bottom() - packHeight(rect)) packOffset = Math.max(0, Math.min(2, packOffset + amount));
        else {
            equipmentOffset = Math.max(0, Math.min(Math.max(0, totalEquipmentRows(rect) - equipmentRows(rect)),
                    equipmentOffset + amount));
        }
        place(rect); return true;
    }
}
