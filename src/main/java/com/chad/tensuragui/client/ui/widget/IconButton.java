package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Square toolbar button carrying a single glyph or a content texture.
 * Tooltips are deferred through {@link ThemedTooltip}.
 */
public class IconButton extends AbstractButton {

    @Nullable private final Sprite glyph;
    @Nullable private final ResourceLocation texture;
    private final Runnable action;
    private boolean chevron;

    /** Whether the action currently fires. */
    private BooleanSupplier enabled = () -> true;
    @Nullable private Supplier<List<Component>> tooltip;

    public IconButton(Rect rect, Sprite glyph, Component label, Runnable action) {
        super(rect.x(), rect.y(), rect.w(), rect.h(), label);
        this.glyph = glyph;
        this.texture = null;
        this.action = action;
    }

    /** A button carrying a content texture instead of a chrome glyph. */
    public IconButton(Rect rect, ResourceLocation texture, Component label, Runnable action) {
        super(rect.x(), rect.y(), rect.w(), rect.h(), label);
        this.glyph = null;
        this.texture = texture;
        this.action = action;
    }

    /** Draws the archives chevron into the button's corner. */
    public IconButton chevron(boolean shown) {
        this.chevron = shown;
        return this;
    }

    public IconButton enabled(BooleanSupplier supplier) {
        this.enabled = supplier;
        return this;
    }

    public IconButton tooltip(Supplier<List<Component>> supplier) {
        this.tooltip = supplier;
        return this;
    }

    @Override
    public void onPress() {
        // The press is ignored while disabled, even if the active flag was stale this frame.
        if (enabled.getAsBoolean()) {
            action.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The active flag is refreshed from the supplier every frame, so hover visuals and
        // pressability follow it.
        active = enabled.getAsBoolean();
        paint(g, getX(), getY(), width, isHoveredOrFocused() && active, active, glyph, texture, chevron);
        if (isHovered() && tooltip != null) {
            List<Component> lines = tooltip.get();
            // A null or empty list from the supplier means no tooltip is shown.
            if (lines != null && !lines.isEmpty()) {
                ThemedTooltip.defer(lines, mouseX, mouseY);
            }
        }
    }

    /**
     * Paints the icon-button chrome - the skinned chip (chronicle skin) or the
     * 9-slice - behind {@code glyph} or a content texture, plus the chevron.
     */
    public static void paint(GuiGraphics g, int x, int y, int size, boolean hover, boolean enabled,
                             @Nullable Sprite glyph, @Nullable ResourceLocation texture, boolean showChevron) {
        if (ChronicleSkin.active()) {
            Rect area = new Rect(x, y, size, size);
            // Disabled takes priority over hover when choosing the chip state.
            ChronicleSkin.chip(g, area, !enabled ? SpriteFamilies.State.DISABLED
                    : hover ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL);
            if (glyph != null) {
                ChronicleSkin.icon(g, glyph, area.x() + size / 2f, area.y() + size / 2f,
                        Math.min(16, size - 8), hover, enabled ? 1f : 0.4f);
            }
            // The skinned path draws neither content textures nor the chevron.
            return;
        }
        // The 9-slice scales to any square footprint; the glyph stays 16px at
        // the default size and shrinks to fit smaller bars.
        Draw.sprite(g, SpriteFamilies.iconButton(hover, size), x, y, size, size);
        // Example: a 14px button fits a 12px glyph, centred with a 1px inset.
        int fit = size >= 18 ? 16 : size - 2;
        int inX = x + (size - fit) / 2;
        int inY = y + (size - fit) / 2;
        float alpha = enabled ? 1f : 0.4f;
        if (glyph != null) {
            Draw.sprite(g, glyph, inX, inY, fit, fit, alpha);
        } else if (texture != null) {
            // Translucent when disabled.
            Draw.texture(g, texture, inX, inY, fit, fit, 16, 16, enabled ? 0xFFFFFFFF : 0x66FFFFFF);
        }
        if (showChevron) {
            // Anchored to the bottom-right corner, so it follows the button size.
            Draw.sprite(g, Sprites.Menu.ARCHIVES_CHEVRON, x + size - 6, y + size - 5);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
