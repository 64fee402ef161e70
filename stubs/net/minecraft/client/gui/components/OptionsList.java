package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.components.OptionsList: the rows of option
 * buttons of an options screen (one 310-wide button, or two 150-wide ones, per 25-pixel row),
 * passing clicks, drags and keys to the row widgets.
 */
public class OptionsList extends AbstractWidget {
    private static final int BIG_WIDTH = 310;
    private static final int SMALL_WIDTH = 150;
    private static final int ROW_HEIGHT = 25;

    private final Minecraft minecraft;
    private final List<List<AbstractWidget>> rows = new ArrayList<>();
    @Nullable
    private AbstractWidget focusedChild;

    public OptionsList(Minecraft minecraft, int width, OptionsSubScreen screen) {
        super(0, screen.layout.getHeaderHeight(), width, screen.layout.getContentHeight(), Component.empty());
        this.minecraft = minecraft;
    }

    public void addBig(OptionInstance<?> option) {
        rows.add(List.of(option.createButton(minecraft.options, 0, 0, BIG_WIDTH)));
        layoutRows();
    }

    public void addSmall(OptionInstance<?>... options) {
        for (int i = 0; i < options.length; i += 2) {
            AbstractWidget left = options[i].createButton(minecraft.options, 0, 0, SMALL_WIDTH);
            AbstractWidget right = i + 1 < options.length
                    ? options[i + 1].createButton(minecraft.options, 0, 0, SMALL_WIDTH) : null;
            addSmall(left, right);
        }
    }

    public void addSmall(AbstractWidget left, @Nullable AbstractWidget right) {
        left.setWidth(SMALL_WIDTH);
        if (right != null) right.setWidth(SMALL_WIDTH);
        rows.add(right == null ? List.of(left) : List.of(left, right));
        layoutRows();
    }

    public void addSmall(List<AbstractWidget> widgets) {
        for (int i = 0; i < widgets.size(); i += 2) {
            addSmall(widgets.get(i), i + 1 < widgets.size() ? widgets.get(i + 1) : null);
        }
    }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        setRectangle(width, layout.getContentHeight(), 0, layout.getHeaderHeight());
        layoutRows();
    }

    /**
     * This does nothing here, while Minecraft's OptionsList writes the pending values of its
     * slider buttons into their options.
     */
    public void applyUnsavedChanges() {
    }

    /**
     * Rows are stacked from the top, 25 pixels apart, with no scroll offset, and mouseScrolled
     * keeps the interface default of false. Minecraft's OptionsList is a scrolling list that clips
     * its rows to its area. Here, rows past the content height are still placed and drawn below
     * it.
     */
    private void layoutRows() {
        int y = getY() + 4;
        int centre = getX() + getWidth() / 2;
        for (List<AbstractWidget> row : rows) {
            if (row.size() == 1 && row.get(0).getWidth() > SMALL_WIDTH) {
                row.get(0).setPosition(centre - BIG_WIDTH / 2, y);
            } else {
                int x = centre - (SMALL_WIDTH * 2 + 10) / 2;
                for (AbstractWidget w : row) {
                    w.setPosition(x, y);
                    x += SMALL_WIDTH + 10;
                }
            }
            y += ROW_HEIGHT;
        }
    }

    private List<AbstractWidget> widgets() {
        List<AbstractWidget> all = new ArrayList<>();
        for (List<AbstractWidget> row : rows) all.addAll(row);
        return all;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets()) w.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : widgets()) {
            if (w.mouseClicked(mouseX, mouseY, button)) {
                if (focusedChild != null && focusedChild != w) focusedChild.setFocused(false);
                focusedChild = w;
                w.setFocused(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return focusedChild != null && focusedChild.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focusedChild != null && focusedChild.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return focusedChild != null && focusedChild.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focusedChild != null && focusedChild.charTyped(codePoint, modifiers);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
