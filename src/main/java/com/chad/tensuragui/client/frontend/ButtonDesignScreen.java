/*
 * Lets the player choose a button design. One Preview card per ButtonDesign value is created in
 * addContents, and repositionElements shows only the current page's six cards in a two- or
 * three-column grid, hiding and disabling the rest. The arrow buttons call page, which clamps the
 * page index, reruns the layout and moves focus. Clicking a card persists its design, and every
 * card compares itself with the configured design each frame to draw its highlight.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.layout.Rect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picker between the themed button designs ({@link ButtonDesign}). Each card is one COMPLETE preview panel
 * (name, wide button, Back/Delete pair) in its own style; clicking it selects that design. All cards are created up front
 * and paged into view six at a time so the widget tree is stable (no add/remove mid-walk).
 */
public final class ButtonDesignScreen extends UserInterfaceScreen {
    private static final int PAGE_SIZE = 6;

    private final List<Preview> previews = new ArrayList<>();
    private Button previous;
    private Button next;
    private StringWidget counter;
    /**
     * Opens on the page holding the selected design, e.g. ordinal 12 / 6 = page 2.
     */
    private int page = ButtonDesign.current().ordinal() / PAGE_SIZE;

    public ButtonDesignScreen(Screen parent, Options options) {
        super(parent, options, Component.translatable("tensura_gui.frontend.buttons.title"));
    }

    @Override
    protected void addContents() {
        list = null;
        // Clearing first keeps exactly one card per design if contents are built again.
        previews.clear();
        for (ButtonDesign design : ButtonDesign.values()) previews.add(addRenderableWidget(new Preview(design)));
        previous = addRenderableWidget(Button.builder(Component.translatable("tensura_gui.frontend.buttons.previous"), button -> page(-1)).build());
        next = addRenderableWidget(Button.builder(Component.translatable("tensura_gui.frontend.buttons.next"), button -> page(1)).build());
        counter = addRenderableWidget(new StringWidget(40, 12, Component.empty(), font));
    }

    private int pages() {
        // Ceiling division: 13 designs give (13 + 5) / 6 = 3 pages.
        return (previews.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private void page(int direction) {
        page = Math.clamp(page + direction, 0, pages() - 1);
        repositionElements();
        // After paging forward, previous is certainly enabled while next may now be disabled, and
        // vice versa, so focus goes to the arrow that still works.
        setFocused(direction > 0 ? previous : next);
    }

    public int pageIndex() {
        return page;
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // Layout can run before addContents has created the widgets, so it stops until they exist.
        if (previews.isEmpty() || previous == null) return;

        page = Math.clamp(page, 0, pages() - 1);
        int columns = width >= 660 ? 3 : 2;
        // Ceiling of six cards over the columns: 3 columns give 2 rows, 2 columns give 3 rows.
        int rows = (PAGE_SIZE + columns - 1) / columns;
        // Cards shrink to fit but never exceed 230 by 92, e.g. width 800 with 3 columns gives (800
        // - 44 - 24) / 3 = 244, capped to 230.
        int cardWidth = Math.min(230, (width - 44 - (columns - 1) * 12) / columns);
        int cardHeight = Math.min(92, (height - 92 - (rows - 1) * 12) / rows);
        int contentWidth = columns * cardWidth + (columns - 1) * 12;
        int startX = (width - contentWidth) / 2;
        int contentHeight = rows * cardHeight + (rows - 1) * 12;
        // Centres the grid vertically below a 46-pixel header, never moving it above that line.
        int startY = 46 + Math.max(0, (height - 88 - contentHeight) / 2);

        for (int index = 0; index < previews.size(); ++index) {
            Preview preview = previews.get(index);
            int slot = index - page * PAGE_SIZE;
            // Off-page cards are both hidden and inactive, so they neither draw nor take clicks.
            preview.visible = slot >= 0 && slot < PAGE_SIZE;
            preview.active = preview.visible;
            if (!preview.visible) continue;
            preview.setRectangle(cardWidth, cardHeight, startX + (slot % columns) * (cardWidth + 12),
                    startY + (slot / columns) * (cardHeight + 12));
        }

        // Arrows sit 10 pixels outside a centred 200-pixel gap; width 400 gives (400 - 232) / 2 =
        // 84.
        int arrowWidth = Math.clamp((width - 232) / 2, 38, 100);
        previous.setRectangle(arrowWidth, 20, width / 2 - 100 - 10 - arrowWidth, height - 26);
        next.setRectangle(arrowWidth, 20, width / 2 + 100 + 10, height - 26);
        previous.active = page > 0;
        next.active = page < pages() - 1;
        counter.setRectangle(40, 12, width - 54, 12);
        counter.setMessage(Component.literal((page + 1) + " / " + pages()));
    }

    /** One complete miniature menu on one design card. */
    private static final class Preview extends AbstractButton {
        private final ButtonDesign design;

        Preview(ButtonDesign design) {
            // Placeholder bounds; repositionElements sets the real size and position.
            super(0, 0, 200, 92, design.label());
            this.design = design;
            setTooltip(Tooltip.create(design.description()));
        }

        @Override
        public void onPress() {
            design.select();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // A card looks pressed only while it is hovered and the left mouse button is held.
            ButtonDesignArt.preview(graphics, new Rect(getX(), getY(), getWidth(), getHeight()), design,
                ButtonDesign.current() == design, isHoveredOrFocused(), isHovered() && Minecraft.getInstance().mouseHandler.isLeftPressed());
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
