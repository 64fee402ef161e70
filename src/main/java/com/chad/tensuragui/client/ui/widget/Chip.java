/*
 * Draws and handles a compact clickable label with an optional count and an optional colored
 * square. Its width comes from the label plus the count's current value, so the button resizes
 * itself as the count changes. renderWidget reads the count and selected suppliers each frame and
 * hands the results to the static paint method. Callers can also use paint alone to draw the same
 * body without creating a widget. A press only runs the supplied action.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A single compact control in the codex style &mdash; a name and an optional
 * right-aligned count, optionally led by a signet square.
 */
public class Chip extends AbstractButton {
    private final int color;
    private final Runnable action;
    private BooleanSupplier selected = () -> false;
    @Nullable private IntSupplier count;

    public Chip(int x, int y, int h, Component label, int color,
                @Nullable IntSupplier count, Runnable action) {
        // The width is set from the count's value at construction time; renderWidget corrects it
        // later if the count grows or shrinks.
        super(x, y, width(label, count == null ? null : count.getAsInt()), h, label);
        this.color = color;
        this.count = count;
        this.action = action;
    }

    /** Dynamic selected state. Default: off. */
    public Chip selected(BooleanSupplier supplier) {
        selected = supplier;
        return this;
    }

    public static int width(Component label, @Nullable Integer count) {
        // The 12 is fixed padding, and a count adds its mini-text width plus a 3px gap. For
        // example, a label 40px wide with count 7 (mini width 5) gives 40 + 12 + 5 + 3 = 60.
        return TextStyles.width(label) + 12
                + (count != null ? TextStyles.miniWidth(String.valueOf(count)) + 3 : 0);
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The count supplier is read once per frame, so the measured width and the drawn number
        // always agree.
        Integer c = count == null ? null : count.getAsInt();
        int width = width(getMessage(), c);
        // Resizing keeps the hit area matched to the painted body when the number of digits
        // changes, for example from 9 to 10.
        if (width != this.width) {
            setWidth(width);
        }
        paint(g, getX(), getY(), height, getMessage(), color, c,
                isHoveredOrFocused(), selected.getAsBoolean());
    }

    /**
     * The chip body, drawn without becoming a widget. Returns the width it
     * painted.
     */
    public static int paint(GuiGraphics g, int x, int y, int h, Component label, int color,
                            @Nullable Integer count, boolean hovered, boolean selected) {
        int width = width(label, count);
        // The codex page art supplies chip ink too.
        if (CodexPageArt.active()) {
            CodexPageArt.button(g, new Rect(x, y, width, h), false,
                    selected ? SpriteFamilies.State.SELECTED
                            : hovered ? SpriteFamilies.State.HOVER
                            : SpriteFamilies.State.NORMAL);
        } else {
            Draw.sprite(g, SpriteFamilies.chip(hovered, selected), x, y, width, h);
        }

        // iy is the top of a 14px content band centered in the chip. With h = 20, iy = y + 3.
        float iy = y + (h - 14) / 2f;
        int textX = x + 5;
        // A color of 0 means no square is drawn. Otherwise the label moves 4px right to clear the
        // square, which spans x+3 to x+7.
        if (color != 0) {
            // Signet square with a 1px highlight along its top edge.
            Draw.fill(g, x + 3, iy + 5, x + 7, iy + 9, color);
            Draw.fill(g, x + 3, iy + 5, x + 7, iy + 6, 0x66FFFFFF);
            textX += 4;
        }
        boolean codex = ChronicleSkin.active();
        TextStyles.draw(g, label, textX + (codex ? 2 : 0),
                codex ? TextStyles.centerY(y, h) : iy + 3.5f,
                // Selected chips read in cream, the rest in muted ink.
                selected ? 0xFFEFE6CF : Palette.muted(), true);
        if (count != null) {
            // The count's right edge sits 3px inside the chip, which matches the 3px allowance in
            // width().
            TextStyles.miniRight(g, String.valueOf(count), x + width - 3, iy + 5,
                    selected ? 0xFFE5BE5E : 0xFF5D6386);
        }
        // This is the same value width() gives for these arguments.
        return width;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
