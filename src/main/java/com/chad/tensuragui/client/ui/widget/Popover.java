package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A themed context popover listing icon + label rows, anchored next to whatever opened it.
 * Purely a body-painter + hit-tester, so the same instance can sit on any host screen.
 *
 * <p>The host calls {@link #render} from its own render and forwards
 * {@link #mouseClicked}/{@link #keyPressed} while {@link #isOpen} — while open it swallows
 * all clicks and keys.
 */
public final class Popover {
    /** Vertical inset of the first/last row from the panel edges. */
    public static final int PAD = 4;

    /**
     * One row: square icon slot + label. A disabled row is greyed and its click is ignored.
     * {@code tooltip}, when set, is shown while the row is highlighted.
     * {@code texture} is drawn in the icon slot when {@code icon} is null.
     */
    public record Entry(@Nullable Sprite icon, Component label, BooleanSupplier enabled, Runnable action,
                        @Nullable List<Component> tooltip, @Nullable ResourceLocation texture) {
        public Entry(@Nullable Sprite icon, Component label, BooleanSupplier enabled, Runnable action,
                     @Nullable List<Component> tooltip) {
            this(icon, label, enabled, action, tooltip, null);
        }

        public static Entry of(@Nullable Sprite icon, Component label, Runnable action) {
            return new Entry(icon, label, () -> true, action, null);
        }

        boolean hasIcon() {
            return icon != null || (texture != null);
        }
    }

    private final List<Entry> entries;
    private final int rowH;
    private final int width;

    private boolean open;
    private int x;
    private int y;
    /** Keyboard-selected row; {@code -1} until the arrows are used. */
    private int keyIndex = -1;

    public Popover(List<Entry> entries, int rowH, int minWidth) {
        this.entries = List.copyOf(entries);
        // the chronicle skin needs rows at least 24 tall
        this.rowH = book() ? Math.max(rowH, 24) : rowH;
        int w = minWidth;
        // without a given width, fit the longest row
        if (w <= 0) {
            for (Entry entry : this.entries) {
                // Each row needs its label width plus the icon slot (24, or 8 without an icon)
                // plus an 8-pixel right margin. For example, a 60-pixel label with an icon gives
                // 92.
                w = Math.max(w, TextStyles.width(entry.label()) + (entry.hasIcon() ? 24 : 8) + 8);
            }
        }
        this.width = w;
    }

    /** Whether the chronicle skin is active. */
    private static boolean book() {
        return ChronicleSkin.active();
    }

    public int height() {
        // Rows are packed with PAD above the first and below the last. For example, 3 rows of 24
        // give 80.
        return 2 * PAD + rowH * entries.size();
    }

    public int width() {
        return width;
    }

    /** Opens with the panel's top-left at ({@code anchorX}, {@code anchorY}), clamped in {@code w}×{@code h}. */
    public void open(int anchorX, int anchorY, int w, int h) {
        // Keeps a 2-pixel margin inside w by h. When the popover is larger than the area, the max
        // wins and it sticks to 2, overflowing right or bottom.
        this.x = Math.max(2, Math.min(anchorX, w - width - 2));
        this.y = Math.max(2, Math.min(anchorY, h - height() - 2));
        this.open = true;
        this.keyIndex = -1;
    }

    /** Opens under {@code anchor}, optionally right-aligned to it, clamped to the screen. */
    public void openBelow(Rect anchor, boolean rightAligned, int w, int h) {
        // The gap of 2 pixels separates the popover from its anchor; open then clamps the
        // position.
        open(rightAligned ? anchor.right() - width : anchor.x(), anchor.bottom() + 2, w, h);
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Rect bounds() {
        return open ? new Rect(x, y, width, height()) : Rect.EMPTY;
    }

    private int rowAt(double mx, double my) {
        if (!open || mx < x || mx >= x + width) {
            return -1;
        }
        // Pads are subtracted before dividing, so clicks in the PAD strips give an index of -1 or
        // entries.size() and are rejected.
        int index = (int) Math.floor((my - y - PAD) / rowH);
        return index >= 0 && index < entries.size() ? index : -1;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (!open) {
            return;
        }
        // lift above the host's widgets
        g.pose().pushPose();
        g.pose().translate(0, 0, 300);
        boolean book = book();

        // chronicle panel or the themed panel sprite
        if (book) {
            ChronicleSkin.panel(g, new Rect(x, y, width, height()));
        } else {
            // drop shadow, then the panel sprite over the box rect
            Draw.fill(g, x + 1, y + 2, x + width + 1, y + height() + 2, 0x50000000);
            Draw.sprite(g, Sprites.Menu.POPOVER, x, y, width, height());
        }

        int hover = rowAt(mouseX, mouseY);
        // Mouse hover takes priority over the keyboard selection, but keyIndex is kept, so the
        // keyboard highlight comes back once the pointer leaves.
        int highlighted = hover >= 0 ? hover : keyIndex;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            int ry = y + PAD + i * rowH;
            boolean enabled = entry.enabled().getAsBoolean();

            // highlight band for the hovered or key-selected row
            if (i == highlighted && enabled) {
                if (book) {
                    Draw.hGradient(g, x + 2, ry, x + width - 2, ry + rowH, 0x991E5C96, 0x1F12365C);
                } else {
                    Draw.vGradient(g, x + 2, ry, x + width - 2, ry + rowH, 0xFF3A4E9E, 0xFF1A2458);
                }
            }

            int labelX = x + 6;
            if (entry.icon() != null) {
                if (book) {
                    ChronicleSkin.icon(g, entry.icon(), (x + 12), (ry + rowH / 2f), 14f,
                            i == highlighted, enabled ? 1f : 0.4f);
                } else {
                    // Centers the 16-pixel icon vertically in the row; labels then start at x + 24
                    // to clear the icon slot.
                    Draw.sprite(g, entry.icon(), x + 4, ry + (rowH - 16) / 2, 16, 16,
                            enabled ? 1f : 0.4f);
                }
                labelX = x + 24;
            } else if (entry.texture() != null) {
                // texture in the icon slot, whole-rect sampled
                Draw.texture(g, entry.texture(), x + 4, ry + (rowH - 16) / 2, 16, 16, 16, 16, enabled ? 0xFFFFFFFF : 0x66FFFFFF);
                labelX = x + 24;
            }
            // disabled rows draw greyed
            int color = enabled ? 0xFFEFE6CF : 0xFF5D6386;
            // The label is clipped to the popover width minus a 4-pixel right margin, measured
            // from wherever the label starts.
            TextStyles.clipped(g, entry.label(), labelX,
                    book ? TextStyles.centerY(ry, rowH) : ry + (rowH - 7) / 2f,
                    x + width - 4 - labelX, color, enabled);

            // tooltip for the highlighted row, if it has one
            if (i == highlighted && entry.tooltip() != null) {
                ThemedTooltip.defer(entry.tooltip(), mouseX, mouseY);
            }
        }
        g.pose().popPose();
    }

    /** Returns true — an open popover swallows every click. A hit closes it first, then acts. */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!open) {
            return false;
        }
        int hit = rowAt(mx, my);
        if (hit >= 0) {
            Entry entry = entries.get(hit);
            // A click on a disabled row does nothing but is still swallowed, and the popover stays
            // open.
            if (entry.enabled().getAsBoolean()) {
                open = false;
                entry.action().run();
            }
            return true;
        }
        // clicks outside the rows dismiss it
        open = false;
        return true;
    }

    /** Returns true — an open popover swallows every key. Arrows select, Enter fires, Esc closes. */
    public boolean keyPressed(int keyCode) {
        if (!open) {
            return false;
        }
        switch (keyCode) {
            case InputConstants.KEY_ESCAPE -> open = false;
            // Up from no selection (-1) or from the first row wraps to the last row.
            case InputConstants.KEY_UP -> keyIndex = keyIndex <= 0 ? entries.size() - 1 : keyIndex - 1;
            // Down from -1 selects row 0. With no entries this divides by zero.
            case InputConstants.KEY_DOWN -> keyIndex = (keyIndex + 1) % entries.size();
            case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> {
                // Enter does nothing until an arrow key has picked a row; hovering alone does not
                // select one.
                if (keyIndex >= 0) {
                    Entry entry = entries.get(keyIndex);
                    if (entry.enabled().getAsBoolean()) {
                        open = false;
                        entry.action().run();
                    }
                }
            }
            default -> {
            }
        }
        return true;
    }
}
