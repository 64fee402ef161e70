package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.mojang.blaze3d.platform.Window;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The Settings page of the inventory: the style, cycled through the styles that fit the window
 * (Classic gives back the vanilla inventory), the layout editor and the component-frames switch.
 */
public final class InventorySettings implements InventoryContent {
    private static final String STYLE = "tensura_gui.frontend.inv.style";
    private static final int ROW = 22;

    private final Consumer<InvUiStyle> onStyle;
    private final Runnable onEdit;

    /**
     * @param onStyle reopens the inventory in the chosen style, already saved as the choice.
     * @param onEdit opens the layout editor.
     */
    public InventorySettings(Consumer<InvUiStyle> onStyle, Runnable onEdit) {
        this.onStyle = onStyle;
        this.onEdit = onEdit;
    }

    /** The style of the open inventory; the config's fitting choice when none is open. */
    private static InvUiStyle style() {
        return Minecraft.getInstance().screen instanceof SurvivalUiScreen screen
                ? screen.inventoryStyle() : InvUi.current();
    }

    // -- the page's pieces, all from the viewport --

    private static Rect previous(Rect v) { return new Rect(v.x(), v.y() + 18, ROW, ROW); }
    /**
     * The row sits between the arrows with 4 pixels either side; at 320 wide it starts 26 in and
     * is 268 wide, so it ends 4 pixels before the next arrow at 298.
     */
    private static Rect styleRow(Rect v) { return new Rect(v.x() + ROW + 4, v.y() + 18, width(v) - 2 * (ROW + 4), ROW); }
    private static Rect next(Rect v) { return new Rect(v.x() + width(v) - ROW, v.y() + 18, ROW, ROW); }
    /**
     * Two buttons share the row with a 6 pixel gap, each capped at 140; at 320 wide (320 - 6) / 2
     * = 157, so each takes 140.
     */
    private static Rect edit(Rect v) { return new Rect(v.x(), v.y() + 92, Math.min(140, (width(v) - 6) / 2), ROW); }
    private static Rect frames(Rect v) {
        Rect edit = edit(v);
        // The frames switch takes the edit button's width, 6 pixels to its right.
        return new Rect(edit.right() + 6, edit.y(), edit.w(), ROW);
    }

    /** The controls keep to 320 wide, so a wide page does not stretch them. */
    private static int width(Rect v) {
        return Math.min(320, v.w());
    }

    @Override
    public void render(GuiGraphics graphics, Rect viewport, int mouseX, int mouseY, float partialTick) {
        InvUiStyle style = style();
        InventoryWorkspaceSkin.section(graphics, Component.translatable(STYLE), viewport.x(), viewport.y(), width(viewport));
        Rect previous = previous(viewport), row = styleRow(viewport), next = next(viewport);
        InventoryWorkspaceSkin.control(graphics, previous, Component.literal("<"), false, previous.contains(mouseX, mouseY), null);
        InventoryWorkspaceSkin.setting(graphics, row, Component.translatable(STYLE),
                Component.translatable(STYLE + "." + style.key), row.contains(mouseX, mouseY));
        InventoryWorkspaceSkin.control(graphics, next, Component.literal(">"), false, next.contains(mouseX, mouseY), null);
        InvUiArt.fitted(graphics, Component.translatable(STYLE + "." + style.key + ".tip"),
                viewport.x(), viewport.y() + 46, width(viewport), InventoryWorkspaceSkin.MUTED, false);

        InventoryWorkspaceSkin.section(graphics, Component.translatable("tensura_gui.frontend.inv.edit"),
                viewport.x(), viewport.y() + 74, width(viewport));
        Rect edit = edit(viewport), frames = frames(viewport);
        InventoryWorkspaceSkin.control(graphics, edit, Component.translatable("tensura_gui.frontend.inv.edit"),
                false, edit.contains(mouseX, mouseY), null);
        InventoryWorkspaceSkin.control(graphics, frames, InventoryPresentation.framesLabel(),
                InventoryPresentation.componentFrames(), frames.contains(mouseX, mouseY), null);
    }

    @Override
    public void tooltip(GuiGraphics graphics, Rect viewport, int mouseX, int mouseY) {
        if (frames(viewport).contains(mouseX, mouseY)) {
            graphics.renderTooltip(Minecraft.getInstance().font,
                    Component.translatable("tensura_gui.frontend.inv.frames.tip"), mouseX, mouseY);
        }
    }

    @Override
    public boolean click(Rect viewport, double mouseX, double mouseY, int button) {
        // The arrows step one way each; the style row steps forward on a left click and back on a
        // right click.
        if (button == 0 && previous(viewport).contains(mouseX, mouseY)) return cycle(-1);
        if (button == 0 && next(viewport).contains(mouseX, mouseY)) return cycle(1);
        // This check runs after both arrows, so a left click on an arrow steps only once; a right
        // click on an arrow misses the row and ends at the left-click check below.
        if (styleRow(viewport).contains(mouseX, mouseY) && (button == 0 || button == 1))
            return cycle(button == 0 ? 1 : -1);
        // Past this point only left clicks act.
        if (button != 0) return false;
        if (edit(viewport).contains(mouseX, mouseY)) {
            onEdit.run();
            return true;
        }
        if (frames(viewport).contains(mouseX, mouseY)) {
            InventoryPresentation.toggleFrames();
            return true;
        }
        return false;
    }

    /**
     * Saves the next style that fits the window as the choice, then hands it to the screen. The
     * config is written first, so the Classic check the screen runs sees the new choice.
     */
    private boolean cycle(int direction) {
        InvUiStyle current = style();
        Window window = Minecraft.getInstance().getWindow();
        // Fit is judged on the GUI-scaled width and the content height, so the cycle skips styles
        // that do not fit the current window.
        InvUiStyle chosen = current.nextUsable(direction, window.getGuiScaledWidth(),
                InventoryEffects.contentHeight(window.getGuiScaledHeight()));
        // With nothing else that fits, the click is still consumed, but nothing is saved and the
        // screen is not reopened.
        if (chosen == current) return true;
        InterfaceClientConfig.MENU_INVENTORY_UI.set(chosen);
        InterfaceClientConfig.MENU_INVENTORY_UI.save();
        // This runs after the save and before the callback; the screen's Classic check reads what
        // is published here.
        InterfaceClientConfig.publishClassic();
        onStyle.accept(chosen);
        return true;
    }
}
