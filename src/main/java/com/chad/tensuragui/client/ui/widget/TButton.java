/*
 * Draws a button whose enabled, selected, ready, label and tooltip values come from suppliers that
 * are polled each frame, so callers pass live conditions instead of updating fields. renderWidget
 * copies the enabled supplier into active and moves a hover tween toward 1 while the button is
 * enabled and either hovered, focused or selected. It then hands the resolved state and the eased
 * amount to the static paint method. paint takes one of two paths: page art when the obsidian skin
 * is off and codex page art is on, or otherwise an obsidian or menu-controls frame. On either path
 * the chronicle skin can take over drawing the content. The static overloads let other code draw
 * the same look without a widget instance.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.frontend.ButtonDesign;
import com.chad.tensuragui.client.frontend.IllustratedButtonFrames;
import com.chad.tensuragui.client.frontend.MenuControls;
import com.chad.tensuragui.client.frontend.ObsidianButtonSkin;
import com.chad.tensuragui.client.invui.StyleContentArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.FittedText;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Themed button. Hover cross-fades, press offsets the content by a pixel, a selected button stays
 * lit. Visuals come from the active skin (codex page art, the obsidian skin or the
 * {@link com.chad.tensuragui.client.frontend.MenuControls} primitives). {@link #icon} draws a sprite
 * ahead of the label; {@link #tooltip} routes through {@link ThemedTooltip}.
 */
public class TButton extends AbstractButton {

    /**
     * PRIMARY selects the emphasized frame, the dark-ink label on the page-art path, the shimmer
     * when ready and the lock glyph when disabled.
     */
    public enum Style { NORMAL, PRIMARY }

    /**
     * Duration handed to the hover tween, which starts at 0 (dim).
     */
    private static final long HOVER_MS = 120;

    /**
     * Runs from onPress only while the enabled supplier returns true.
     */
    private final Runnable action;
    private final Motion.Tween hoverTween = new Motion.Tween(0f, HOVER_MS);
    private Style style = Style.NORMAL;
    @Nullable private Sprite icon;
    /**
     * Defaults give a plain button that is never selected, always enabled and never ready.
     */
    private BooleanSupplier selected = () -> false;
    private BooleanSupplier enabled = () -> true;
    private BooleanSupplier ready = () -> false;
    /**
     * When set, this overrides the constructor label in getMessage.
     */
    @Nullable private Supplier<Component> dynamicLabel;
    @Nullable private Supplier<List<Component>> tooltip;

    public TButton(Rect rect, Component label, Runnable action) {
        super(rect.x(), rect.y(), rect.w(), rect.h(), label);
        this.action = action;
    }

    public TButton style(Style style) { this.style = style; return this; }

    public TButton primary() { return style(Style.PRIMARY); }

    public TButton icon(@Nullable Sprite icon) { this.icon = icon; return this; }

    public TButton selected(BooleanSupplier selected) { this.selected = selected; return this; }

    public TButton enabled(BooleanSupplier enabled) { this.enabled = enabled; return this; }

    public TButton ready(BooleanSupplier ready) { this.ready = ready; return this; }

    public TButton label(Supplier<Component> label) { this.dynamicLabel = label; return this; }

    public TButton tooltip(Supplier<List<Component>> tooltip) { this.tooltip = tooltip; return this; }

    @Override
    public Component getMessage() {
        if (dynamicLabel != null) {
            Component c = dynamicLabel.get();
            // A null from the supplier becomes an empty component, so paint and narration never
            // receive null.
            return c == null ? Component.empty() : c;
        }
        return super.getMessage();
    }

    @Override
    public void onPress() {
        // The supplier is checked here as well because active is refreshed only during
        // renderWidget, so it can be one frame stale.
        if (enabled.getAsBoolean()) {
            action.run();
        }
    }

    public SpriteFamilies.State state() {
        // Pressed needs both hover and the left button held right now, so dragging off the button
        // drops the pressed look.
        boolean pressed = isHovered() && Minecraft.getInstance().mouseHandler.isLeftPressed();
        return SpriteFamilies.State.of(enabled.getAsBoolean(), isHoveredOrFocused(),
                pressed, selected.getAsBoolean());
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Reassigned every frame so the standard click handling follows the enabled supplier.
        this.active = enabled.getAsBoolean();
        // A disabled but selected button is not lit, so it fades back to dim.
        boolean lit = active && (isHoveredOrFocused() || selected.getAsBoolean());
        hoverTween.to(lit ? 1f : 0f);
        // The tweened value, not the raw lit flag, is what reaches paint, so the frame eases over
        // HOVER_MS.
        paint(g, getX(), getY(), width, height, style, state(), hoverTween.value(), getMessage(), icon, ready.getAsBoolean());
        // Only hovering shows a tooltip, not keyboard focus; a null or empty list shows nothing.
        if (isHovered() && tooltip != null) {
            List<Component> lines = tooltip.get();
            if (lines != null && !lines.isEmpty()) {
                ThemedTooltip.defer(lines, mouseX, mouseY);
            }
        }
    }

    /**
     * Paints a button for the given state; HOVER and SELECTED start fully lit.
     */
    public static void paint(GuiGraphics g, int x, int y, int w, int h,
                             Style style, SpriteFamilies.State state, @Nullable Component label,
                             @Nullable Sprite icon, boolean ready) {
        // For callers without a tween, HOVER and SELECTED map to 1 and every other state maps to
        // 0.
        boolean lit = state == SpriteFamilies.State.HOVER || state == SpriteFamilies.State.SELECTED;
        paint(g, x, y, w, h, style, state, lit ? 1f : 0f, label, icon, ready);
    }

    /** Eased-hover overload: hoverAmount blends the frame between dim and lit. */
    public static void paint(GuiGraphics g, int x, int y, int w, int h,
                             Style style, SpriteFamilies.State state, float hoverAmount, @Nullable Component label,
                             @Nullable Sprite icon, boolean ready) {
        boolean primary = style == Style.PRIMARY;
        boolean obsidian = ObsidianButtonSkin.active();
        // The obsidian skin wins over the page art: the page-art path runs only when obsidian is
        // off.
        boolean stamped = !obsidian && CodexPageArt.active();
        if (stamped) {
            CodexPageArt.button(g, new Rect(x, y, w, h), primary, state);
            // Here the chronicle skin draws the label and icon itself, so the shimmer and lock
            // steps below are skipped.
            if (ChronicleSkin.active()) {
                ChronicleSkin.buttonContent(g, new Rect(x, y, w, h), label, icon, primary, state);
                return;
            }
            // The shimmer runs only on primary, ready, non-disabled buttons; a negative sweep
            // skips it for that frame.
            if (primary && ready && state != SpriteFamilies.State.DISABLED) {
                float sweep = Motion.sweep(1500, 1500, 0);
                if (sweep >= 0f) {
                    Sprite swipe = Sprites.Menu.BUTTON_SHIMMER;
                    // The sweep carries the sprite from fully left of the button to its right
                    // edge. For x=100, w=80 and a swipe width of 20, a sweep of 0.5 gives sx = 80
                    // + 100 * 0.5 = 130.
                    float sx = x - swipe.w() + (w + swipe.w()) * sweep;
                    Draw.clip(g, x + 1, y + 1, x + w - 1, y + h - 1);
                    // The push/pop keeps the translate confined to the shimmer sprite.
                    g.pose().pushPose();
                    g.pose().translate(sx, y, 0);
                    Draw.sprite(g, swipe, 0, 0, swipe.w(), h);
                    g.pose().popPose();
                    Draw.unclip(g);
                }
            }
            // Label and optional leading icon share one centered row; the row is measured so the
            // icon sits ahead of the text.
            int press = state == SpriteFamilies.State.PRESSED ? 1 : 0;
            int textW = label == null ? 0 : TextStyles.width(label);
            // For example, an icon plus 40 px of text gives rowW = 19 + 40 = 59; with w=100, tx =
            // x + 20.5.
            int rowW = (icon != null ? 16 + 3 : 0) + textW;
            float tx = x + (w - rowW) / 2f;
            boolean gated = primary && state == SpriteFamilies.State.DISABLED;
            if (gated) {
                // The lock shrinks on short buttons (h=12 gives 8), and tx is pushed past it so
                // the row never overlaps the lock.
                int lockSize = Math.min(13, h - 4);
                Draw.sprite(g, Sprites.Icon.LOCK, x + 2, y + (h - lockSize) / 2, lockSize, lockSize);
                tx = Math.max(tx, x + 3 + lockSize);
            }
            if (icon != null) {
                Draw.sprite(g, icon, Math.round(tx), y + (h - 16) / 2 + press, 16, 16);
                tx += 16 + 3;
            }
            // A label that measures zero width is skipped entirely.
            if (label != null && textW > 0) {
                int color;
                boolean shade = !primary;
                if (primary) {
                    // Primary labels are dark ink without shadow; over tinted content art or the
                    // chronicle skin they switch to a light shadowed label.
                    color = gated ? Palette.mix(0xFF2A1A04, 0xFF1A1408, 0.55f) : 0xFF2A1A04;
                    if (StyleContentArt.active() || ChronicleSkin.active()) {
                        color = gated ? 0xFF5D6386 : 0xFFEFE6CF;
                        shade = true;
                    }
                } else {
                    color = switch (state) {
                        case PRESSED -> Palette.muted();
                        case DISABLED -> 0xFF5D6386;
                        default -> 0xFFEFE6CF;
                    };
                }
                // The label is centered against a 7-unit text height, and press drops it by one
                // pixel.
                float ty = y + (h - 7) / 2f + press;
                // The clip stays one pixel inside the left and right edges, so long labels are cut
                // at the frame.
                Draw.clip(g, x + 1, y, x + w - 1, y + h);
                TextStyles.draw(g, label, tx, ty, color, shade);
                Draw.unclip(g);
            }
            return;
        }
        boolean enabled = state != SpriteFamilies.State.DISABLED;
        boolean pressed = state == SpriteFamilies.State.PRESSED;
        // Lit also holds while the tween is above 0.01, so the label color stays lit during a
        // fade-out.
        boolean lit = state == SpriteFamilies.State.HOVER || state == SpriteFamilies.State.SELECTED
                || hoverAmount > 0.01f;
        // SELECTED forces the frame lightness to at least 1, whatever the tween says.
        float lightness = state == SpriteFamilies.State.SELECTED ? Math.max(hoverAmount, 1f) : hoverAmount;
        if (obsidian) {
            // The obsidian skin gets the raw hover amount plus a selected flag, while MenuControls
            // gets the selected-boosted lightness.
            ObsidianButtonSkin.paint(g, new Rect(x, y, w, h), enabled, hoverAmount,
                    pressed, primary, state == SpriteFamilies.State.SELECTED, 1f);
        } else {
            MenuControls.frame(g, x, y, w, h, enabled, lightness, pressed, primary, 1f);
        }
        if (ChronicleSkin.active()) {
            ChronicleSkin.buttonContent(g, new Rect(x, y, w, h), label, icon, primary, state, 10);
            return;
        }
        // Ready primary buttons get a shimmer sweep across the plate, clipped inside the frame.
        if (primary && ready && enabled && !obsidian) {
            float sweep = Motion.sweep(1500, 1500, 0);
            if (sweep >= 0f) {
                Sprite swipe = Sprites.Menu.BUTTON_SHIMMER;
                float sx = x - swipe.w() + (w + swipe.w()) * sweep;
                Draw.clip(g, x + 1, y + 1, x + w - 1, y + h - 1);
                g.pose().pushPose();
                g.pose().translate(sx, y, 0);
                Draw.sprite(g, swipe, 0, 0, swipe.w(), h);
                g.pose().popPose();
                Draw.unclip(g);
            }
        }
        // Label color comes from the theme by enabled, lit and primary state.
        int color = MenuControls.textColor(enabled, lit, primary);
        Rect box = new Rect(x, y, w, h);
        boolean gated = primary && !enabled;
        // Enabled buttons use the shared icon-label or plain-label helpers, and the plain label is
        // drawn only when its text is non-empty. The final branch runs only for a gated (disabled
        // primary) button.
        if (icon != null && !gated) {
            MenuControls.iconLabel(g, box, label, icon, color, enabled, lit, pressed);
        } else if (icon == null && !gated) {
            if (label != null && !label.getString().isEmpty()) {
                MenuControls.label(g, box, label, color);
            }
        } else {
            // Centered text(+icon) row in the label-safe plate area.
            Rect plate = IllustratedButtonFrames.textArea(ButtonDesign.current(), box);
            float textW = label == null ? 0 : TextStyles.width(label);
            // For example, a gated button with 40 px of text and no icon gives rowW = 16 + 40 =
            // 56, so tx = centerX - 28.
            float rowW = (icon != null ? 16 + 3 : 0) + (gated ? 16 : 0) + textW;
            float tx = plate.centerX() - rowW / 2f;
            int press = pressed ? 1 : 0;
            if (gated) {
                int lockSize = Math.min(13, h - 4);
                // Unlike the page-art path, the lock here sits inside the centered row and moves
                // with press.
                Draw.sprite(g, Sprites.Icon.LOCK, Math.round(tx), y + (h - lockSize) / 2 + press, lockSize, lockSize);
                tx += lockSize + 3;
            }
            if (icon != null) {
                Draw.sprite(g, icon, Math.round(tx), y + (h - 16) / 2 + press, 16, 16);
                tx += 16 + 3;
            }
            if (label != null && textW > 0) {
                // The text is centered on tx + textW / 2, with the span from tx to the plate's
                // right edge as its width limit. It is centered vertically against 9 units of
                // height inside the plate.
                FittedText.fittedCentered(g, label, tx + textW / 2f, plate.y() + (plate.h() - 9) / 2f + press,
                        (int) (plate.right() - tx), color, true);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        // Narration uses the standard button text built from the message, so a dynamic label is
        // included.
        defaultButtonNarrationText(out);
    }
}
