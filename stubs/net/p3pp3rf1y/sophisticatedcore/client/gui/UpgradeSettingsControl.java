package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.Rect2i;

/**
 * Stand-in for SophisticatedCore's UpgradeSettingsControl: one settings tab per upgrade with settings, stacked down
 * the right edge of the storage screen; at most one is open.
 */
public class UpgradeSettingsControl {
    public static final int TAB_SIZE = 24;
    public static final int TAB_PITCH = 26;

    /** One settings tab: its position in the column and the upgrade it belongs to. */
    public record Tab(int index, String upgrade) {
    }

    private final StorageScreenBase<?> screen;
    private final List<String> upgrades;
    private int open = -1;

    public UpgradeSettingsControl(StorageScreenBase<?> screen, List<String> upgrades) {
        this.screen = screen;
        this.upgrades = List.copyOf(upgrades);
    }

    /** The tabs' rectangles in screen coordinates, in column order. */
    public List<Rect2i> getTabRectangles() {
        List<Rect2i> rects = new ArrayList<>();
        int x = screen.getGuiLeft() + screen.getXSize();
        for (int i = 0; i < upgrades.size(); i++) {
            rects.add(new Rect2i(x, screen.getGuiTop() + 4 + i * TAB_PITCH, TAB_SIZE, TAB_SIZE));
        }
        return rects;
    }

    public Optional<Tab> getOpenTab() {
        return open < 0 ? Optional.empty() : Optional.of(new Tab(open, upgrades.get(open)));
    }

    public void openTab(int index) {
        open = index >= 0 && index < upgrades.size() ? index : -1;
    }

    public void closeTab() {
        open = -1;
    }

    /** A click on a tab opens it, or closes it when it is the open one; returns whether a tab was hit. */
    public boolean click(double mouseX, double mouseY) {
        List<Rect2i> rects = getTabRectangles();
        for (int i = 0; i < rects.size(); i++) {
            Rect2i r = rects.get(i);
            if (mouseX >= r.getX() && mouseY >= r.getY() && mouseX < r.getX() + r.getWidth()
                    && mouseY < r.getY() + r.getHeight()) {
                open = open == i ? -1 : i;
                return true;
            }
        }
        return false;
    }
}
