package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.HoverFx;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Popup option selector anchored to a rect and drawn above the panel content.
 * It opens below the anchor, or above it when it would clip, is clamped to the
 * screen and closes on any click or Escape. Keyboard focus
 * ({@link #keyPressed}) shares the row highlight with the pointer.
 */
public final class Dropdown {
    /**
     * Returned by the input handlers when the popup was not open, so callers can tell an ignored
     * event from one that closed the popup.
     */
    public static final int NOT_OPEN = -2;

    /**
     * Returned when the event was consumed and nothing was chosen.
     */
    public static final int CLOSED = -1;

    /** Height of one option row. */
    public static final int ROW_H = 18;

    public static final int PAD = 4;

    private static final int ICON = 14;

    public record Option(Component label, @Nullable Component hint) {}

    /** Per-row icon painter. */
    public interface Icons {
        void draw(GuiGraphics graphics, int option, float x, float y, int size);
    }

    private List<Option> options = List.of();
    @Nullable private Icons icons;
    private boolean open;
    private int x, y;
    private int cols = 1;
    private int colW;
    private int selected = -1;
    /** Keyboard cursor, -1 until a key moves it; pointer hover takes
     *  precedence in the row highlight. */
    private int keyIndex = -1;

    /**
     * Lays out a popup of up to {@code maxCols} columns anchored under (or
     * above, if it would clip) {@code anchor}.
     */
    public void open(
            Rect anchor,
            List<Option> options,
            @Nullable Icons icons,
            int selected,
            int maxCols,
            int minW,
            boolean rightAlign,
            int screenW,
            int screenH) {
        this.options = List.copyOf(options);
        this.icons = icons;
        this.selected = selected;
        this.keyIndex = -1;
        // Never more columns than options, and always at least one, even with no options, which
        // keeps the divisions in rows() and optionAt away from zero.
        this.cols = Math.max(1, Math.min(maxCols, Math.max(1, this.options.size())));
        int maxW = 0;
        for (Option o : this.options) {
            int hw = o.hint() == null ? 0 : TextStyles.width(o.hint()) + PAD * 2;
            maxW =
                    Math.max(
                            maxW,
                            (icons != null ? PAD + ICON + PAD : 6)
                                    + TextStyles.width(o.label())
                                    + hw
                                    + 6);
        }
        // The column width covers the widest row, or an equal share of minW once the outer padding
        // is removed, whichever is larger; rounding up here keeps width() at least minW.
        this.colW = Math.max(maxW, (Math.max(0, minW - PAD * 2) + cols - 1) / cols);
        int w = width();
        int h = height();
        // Clamped to a 2-pixel screen margin; the left clamp is applied last, so a popup wider
        // than the screen sticks to the left edge.
        this.x = Math.max(2, Math.min(rightAlign ? anchor.right() - w : anchor.x(), screenW - w - 2));
        int below = anchor.bottom() + 2;
        // Flips above the anchor only if it would clip below and also fits above; otherwise it
        // stays below, pushed up as far as the margin allows.
        this.y =
                below + h > screenH - 2 && anchor.y() - 2 - h >= 2
                        ? anchor.y() - 2 - h
                        : Math.max(2, Math.min(below, screenH - h - 2));
        this.open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public int width() {
        return PAD * 2 + cols * colW;
    }

    public int height() {
        return PAD * 2 + rows() * ROW_H;
    }

    public Rect bounds() {
        return open ? new Rect(x, y, width(), height()) : Rect.EMPTY;
    }

    private int rows() {
        return (options.size() + cols - 1) / cols;
    }

    private int optionAt(double mx, double my) {
        if (!open
                || mx < x + PAD
                || my < y + PAD
                || mx >= x + PAD + cols * colW
                || my >= y + PAD + rows() * ROW_H) {
            return -1;
        }
        // Options fill row by row, so the index is row * cols + column; cells past the last option
        // in the final row return -1.
        int i = (int) ((my - y - PAD) / ROW_H) * cols + (int) ((mx - x - PAD) / colW);
        return i < options.size() ? i : -1;
    }

    /** Renders the popup above the panel content. */
    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (!open) return;
        int w = width(), h = height();
        g.pose().pushPose();
        try {
            // Raising z by 300 draws the popup over the panel content; the finally block pops the
            // pose even if drawing throws.
            g.pose().translate(0, 0, 300);
            AstralSkin.glow(g, x, y, w, h, 3, 6, 0x90000000);
            AstralSkin.face(g, x, y, w, h, 3, 0xFF03101E);
            AstralSkin.rim(g, x, y, w, h, 3, 1, 0xFF54DBF4);
            int hovered = optionAt(mouseX, mouseY);
            for (int i = 0; i < options.size(); i++) {
                int rx = x + PAD + (i % cols) * colW, ry = y + PAD + (i / cols) * ROW_H;
                // The pointer wins the highlight; the keyboard cursor shows only while the pointer
                // is over no option.
                float t = HoverFx.of(rx, ry, colW, ROW_H, i == hovered || hovered < 0 && i == keyIndex);
                if (t > 0.01f) {
                    GuiShapes.rect(g, rx, ry, rx + colW, ry + ROW_H, Palette.alpha(0x386FD9EE, t));
                }
                // Selected accent: a thin bar inset 3px from the row's top and bottom.
                if (i == selected) {
                    GuiShapes.rect(g, rx, ry + 3, rx + 1.5f, ry + ROW_H - 3, 0xFFFFDF76);
                }
            }
            // Flushes the pending shape geometry so the text and icons drawn next land on top of
            // the row highlights.
            Draw.endGeom(g);
            for (int i = 0; i < options.size(); i++) {
                Option o = options.get(i);
                int rx = x + PAD + (i % cols) * colW, ry = y + PAD + (i / cols) * ROW_H;
                float ty = TextStyles.centerY(ry, ROW_H);
                if (icons != null) {
                    icons.draw(
                            g,
                            i,
                            rx + PAD,
                            ry + (ROW_H - ICON) / 2f,
                            ICON);
                }
                TextStyles.draw(
                        g,
                        o.label(),
                        rx + (icons != null ? PAD + ICON + PAD : 6),
                        ty,
                        i == selected ? 0xFF72F2FF : 0xFFEFE6CF,
                        false);
                if (o.hint() != null) {
                    TextStyles.right(g, o.hint(), rx + colW - 6, ty, 0xFF9CA4CB, false);
                }
            }
        } finally {
            g.pose().popPose();
        }
    }

    /** Any click closes; a left click returns the option under the pointer,
     *  or {@link #CLOSED}. */
    public int mouseClicked(double mx, double my, int button) {
        if (!open) return NOT_OPEN;
        // Any click closes the popup, even one outside it; a left click outside returns -1, the
        // same value as CLOSED.
        open = false;
        return button == 0 ? optionAt(mx, my) : CLOSED;
    }

    /**
     * Keyboard navigation: arrows move the focus cell, Enter commits the
     * focused option (returns its index) and Escape closes.
     */
    public int keyPressed(int key) {
        if (!open) return NOT_OPEN;
        int n = options.size();
        // Navigation starts from the selected option until a key has moved the cursor.
        int cur = keyIndex >= 0 ? keyIndex : selected;
        switch (key) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> open = false;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER,
                    org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER -> {
                // Enter does nothing until an arrow key has moved the cursor, so the preselected
                // option is never committed by Enter alone.
                if (keyIndex >= 0 && keyIndex < n) {
                    open = false;
                    return keyIndex;
                }
            }
            // Down moves one row; from the last row it clamps to the final option rather than
            // wrapping.
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> keyIndex = cur < 0 ? 0 : Math.min(n - 1, cur + cols);
            // Up stays put on the first row.
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> keyIndex = cur < 0 ? 0 : cur - cols >= 0 ? cur - cols : cur;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT ->
                    keyIndex = cur < 0 ? 0 : Math.min(n - 1, cur + 1);
            // From an unset cursor with nothing selected, cur is -1, so Left lands on option 0.
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> keyIndex = Math.max(0, cur - 1);
        }
        // Returned for every key that neither commits nor finds the popup closed, including
        // Escape.
        return CLOSED;
    }
}
