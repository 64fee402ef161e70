package com.chad.tensuragui.client.compat.sbcore;

import com.chad.tensuragui.client.layout.Rect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.p3pp3rf1y.sophisticatedcore.client.gui.SettingsScreen;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;

/**
 * SophisticatedCore container-screen specifics: exposes the upgrade column's offset and the side-panel rectangles of
 * a storage screen so layout code can use real geometry rather than heuristics.
 */
public final class SbContainerCompat {

    private SbContainerCompat() {}

    /** Whether {@code cls} is a SophisticatedCore storage screen. */
    public static boolean isStorageScreen(Class<?> cls) {
        // isAssignableFrom also matches subclasses, so every derived storage screen counts.
        return StorageScreenBase.class.isAssignableFrom(cls);
    }

    /** Whether {@code cls} is a SophisticatedCore settings screen. */
    public static boolean isSettingsScreen(Class<?> cls) {
        return SettingsScreen.class.isAssignableFrom(cls);
    }

    /**
     * X (relative to the screen's gui left) of a storage screen's upgrade-slots column, or {@code 0} when the
     * screen/column is absent.
     */
    public static int upgradeColumnLeft(Screen screen) {
        if (screen instanceof StorageScreenBase<?> base) {
            // The upgrade rectangle is in screen coordinates, so gui left is subtracted to make it
            // relative; an absent column maps to 0, the same as a non-storage screen.
            return base.getUpgradeSlotsRectangle().map(r -> r.getX() - base.getGuiLeft()).orElse(0);
        }
        return 0;
    }

    /**
     * Every side panel with its rectangle. For a storage screen this includes the upgrade-slots column and,
     * separately, every settings tab.
     */
    public static List<Rect> sideRects(Screen screen) {
        List<Rect> rects = new ArrayList<>();
        if (screen instanceof StorageScreenBase<?> base) {
            // Rectangles stay in absolute screen coordinates, unlike upgradeColumnLeft; the
            // upgrade column comes first, then the tabs in the control's order.
            base.getUpgradeSlotsRectangle()
                    .ifPresent(r -> rects.add(new Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight())));
            // The settings control can be null, so it is checked before its tabs are read; without
            // it only the upgrade column is returned.
            if (base.getUpgradeSettingsControl() != null) {
                for (Rect2i tab : base.getUpgradeSettingsControl().getTabRectangles()) {
                    rects.add(new Rect(tab.getX(), tab.getY(), tab.getWidth(), tab.getHeight()));
                }
            }
        }
        return rects;
    }

    /** Whether a settings tab is currently open on a storage screen. */
    public static boolean settingsTabOpen(Screen screen) {
        // Short-circuits so the control is never dereferenced when null or when the screen is not
        // a storage screen.
        return screen instanceof StorageScreenBase<?> base && base.getUpgradeSettingsControl() != null
                && base.getUpgradeSettingsControl().getOpenTab().isPresent();
    }
}
