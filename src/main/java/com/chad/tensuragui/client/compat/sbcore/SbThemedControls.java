package com.chad.tensuragui.client.compat.sbcore;

import com.chad.tensuragui.client.container.ContainerTheme;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.TextBox;

/**
 * Themes SophisticatedCore in-container controls with the dark look: the search box's sprite-based background and
 * the container/label text color. Gated on the dark container theme and the field being a {@link TextBox}; a no-op
 * otherwise.
 */
public final class SbThemedControls {
    /** SB's own default unfocused search-box text color. */
    public static final int SB_UNFOCUSED = 0xBBBBBB;
    /** Vanilla's default container label color. */
    public static final int SB_LABEL = 0x404040;

    private static final String NO_RESULTS_KEY = "label.no_search_results";

    private SbThemedControls() {}

    /** True when the dark container theme covers the current screen. */
    private static boolean themed() {
        return ContainerTheme.themed(Minecraft.getInstance().screen);
    }

    /**
     * Color a search box's text. Recolors SB's default unfocused gray and white to dark-theme text colors, keeping
     * any other color.
     */
    public static int searchTextColor(int vanillaColor) {
        // Unthemed screens get the incoming color unchanged, including colors that would otherwise
        // be remapped.
        if (!themed()) return vanillaColor;
        if (vanillaColor == SB_UNFOCUSED) return 0xFF9CA4CB; // unfocused box text → muted
        // Only fully opaque white matches; white with any other alpha passes through as a custom
        // color.
        if (vanillaColor == 0xFFFFFFFF) return 0xFFEFE6CF;   // focused/active → light
        return vanillaColor;                                 // custom colors stay
    }

    /** The search field's hint text; suppressed in the dark theme. */
    public static String searchHint(String vanillaHint) {
        return themed() ? "" : vanillaHint;
    }

    /**
     * Paint SB's sprite-based search box in the dark theme: the framed dark field plus a magnifier icon while the box
     * is empty and unfocused. Returns {@code true} when it painted, {@code false} to leave the original rendering.
     */
    public static boolean drawSearchBox(GuiGraphics gr, Object box, int x1, int y1, int x2, int y2) {
        // Degenerate or inverted bounds return false so the original rendering runs instead.
        if (!themed() || !(box instanceof TextBox tb) || x2 <= x1 || y2 <= y1) return false;

        // Always the framed field, the same width empty or typing.
        boolean focused = tb.isFocused();
        Draw.sprite(gr, SpriteFamilies.textField(focused), x1, y1, x2 - x1, y2 - y1);
        // Magnifier only while nothing's typed and unfocused, placed near the right edge and vertically centered.
        if (!focused && tb.getValue().isEmpty()) {
            // The icon is at most 8 and leaves a 2 px margin against the box's smaller side; for
            // example, a 100x12 box gives min(8, 10) = 8.
            int icon = Math.min(8, Math.min(x2 - x1, y2 - y1) - 2);
            // Below 4 px the magnifier is not drawn at all, but the field is still painted and
            // true is still returned.
            if (icon >= 4) {
                // Centers the icon 5 px left of the right edge; for example, with x2 = 100 and an
                // 8 px icon, gx = 100 - 5 - 4 = 91.
                int gx = x2 - 5 - icon / 2;
                int gy = y1 + (y2 - y1 - icon) / 2;
                Draw.sprite(gr, Sprites.Icon.SEARCH, gx, gy, icon, icon);
            }
        }
        return true;
    }

    /**
     * Recolor a container label in the dark theme. Only vanilla's default label color ({@code 0x404040}) is
     * recolored; any other color is left alone.
     */
    public static int labelColor(Component msg, int vanillaColor) {
        // Only vanilla's default label color is recolored; any other color passes through untouched.
        if ((vanillaColor & 0x00FFFFFF) != SB_LABEL || !themed()) return vanillaColor;
        // The "no results" row is muted like the result rows rather than colored as a header.
        if (msg != null && msg.getContents() instanceof TranslatableContents tc && tc.getKey().endsWith(NO_RESULTS_KEY)) {
            return 0xFF9CA4CB;
        }
        return ContainerTheme.labelColor(Minecraft.getInstance().screen, vanillaColor);
    }
}
