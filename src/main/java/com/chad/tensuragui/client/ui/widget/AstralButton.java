/*
 * A Minecraft AbstractButton whose whole appearance is chosen by its Kind at render time. It
 * dispatches to CompanionDepthSkin, CompanionSkin, AbyssSkin, or an inline member card built with
 * AstralSkin. After construction it is set up through chained setters that return this. Each
 * frame, renderWidget reads the opacity supplier and skips nearly invisible buttons. It then
 * paints and overlays an attention badge. While painting it eases the hover, selection and press
 * amounts toward their targets using the time since the previous frame. A press runs the action
 * only while the button is active, and narration adds a pending-count hint.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssSkin;
import com.chad.tensuragui.client.ui.AstralSkin;
import com.chad.tensuragui.client.ui.CompanionDepthSkin;
import com.chad.tensuragui.client.ui.CompanionSkin;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.NotificationBadgeArt;
import com.chad.tensuragui.client.ui.PlayerSkinPreview;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.ToggleMotion;
import com.chad.tensuragui.client.ui.Ui;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A button fully repainted by the Abyss, Companion, CompanionDepth or
 * {@link AstralSkin} painters depending on its {@link Kind}. Selection is
 * supplied by the screen.
 */
public final class AstralButton extends AbstractButton {

    /**
     * Each kind picks one painter in paint. QUIET has no branch of its own and falls through to
     * the default button. TAB splits by whether a symbol is set.
     */
    public enum Kind {
        NORMAL, PRIMARY, QUIET, TAB, MEMBER, TOGGLE, LAKE, LAKE_PRIMARY, DANGER, CHAPTER,
        SURFACE, SLANTED, PILL, FILTER, COVENANT, COVENANT_PRIMARY, COVENANT_ACTION,
        COVENANT_DANGER, DEPTH_ACTION, DEPTH_DANGER, DEPTH_TOGGLE, DEPTH_FILTER, DEPTH_NAV
    }

    private final Runnable action;
    private final Supplier<Float> opacity;
    private final Kind kind;
    /**
     * Selection is asked of the screen on every paint; by default nothing is selected.
     */
    private BooleanSupplier chosen = () -> false;
    /**
     * Each button gets its own ToggleMotion unless one is passed in through toggleMotion.
     */
    private ToggleMotion toggleMotion = new ToggleMotion();
    private String detail = "";
    private String skin = "";
    private RunicIcons.Symbol symbol;
    /**
     * The default count of 0 shows no badge and adds no narration hint.
     */
    private IntSupplier attention = () -> 0;
    /**
     * hover, amount and pressed are eased values between 0 and 1. last holds the previous frame's
     * Motion.now(), and 0 means no frame has been painted yet.
     */
    private float hover;
    private float amount;
    private float pressed;
    private long last;

    public AstralButton(Rect bounds, Component label, Kind kind, Supplier<Float> opacity, Runnable action) {
        super(bounds.x(), bounds.y(), bounds.w(), bounds.h(), label);
        this.kind = kind;
        this.opacity = opacity;
        this.action = action;
    }

    public AstralButton chosen(BooleanSupplier chosen) {
        this.chosen = chosen;
        return this;
    }

    public AstralButton toggleMotion(ToggleMotion motion) {
        this.toggleMotion = Objects.requireNonNull(motion);
        return this;
    }

    /**
     * detail is the secondary text used by CHAPTER, COVENANT and MEMBER. skin, when not empty,
     * makes MEMBER draw a head preview.
     */
    public AstralButton detail(String detail, String skin) {
        this.detail = detail;
        this.skin = skin;
        return this;
    }

    public AstralButton symbol(RunicIcons.Symbol symbol) {
        this.symbol = symbol;
        return this;
    }

    public AstralButton attention(IntSupplier attention) {
        this.attention = Objects.requireNonNull(attention);
        return this;
    }

    @Override
    public void onPress() {
        if (active) {
            // pressed jumps to 1 here and then decays in paint. Inactive buttons neither flash nor
            // run the action.
            pressed = 1.0f;
            action.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float alpha = opacity.get();
        // Below 0.004 alpha, about one 8-bit step, nothing is drawn, including the badge.
        if (alpha < 0.004f) {
            return;
        }
        Rect bounds = new Rect(getX(), getY(), width, height);
        // The count is read once so the painter's badge space and the badge itself agree.
        int pendingCount = attention.getAsInt();
        paint(g, bounds, alpha, pendingCount);
        Badge.attention(g, pendingCount, bounds, alpha);
    }

    private void paint(GuiGraphics g, Rect bounds, float alpha, int pendingCount) {
        boolean hot = isHoveredOrFocused();
        boolean selected = chosen.getAsBoolean();
        // State transitions are framerate-independent (exponential approach to
        // the state target, ~16/s).
        long now = Motion.now();
        // The first frame uses dt = 1 s, which makes ease about 1 so the values snap to their
        // targets. Later gaps are clamped to 0..0.1 s. A 16 ms frame gives ease = 1 - e^-0.256 ≈
        // 0.23, and the 0.1 s cap gives about 0.80. With reduced motion, ease is 1 and every
        // change is immediate.
        float dt = last == 0L ? 1.0f : Math.clamp((now - last) / 1000.0f, 0.0f, 0.1f);
        last = now;
        float ease = Ui.reducedMotion() ? 1.0f : 1.0f - (float) Math.exp(-dt * 16.0f);
        hover += ((hot ? 1.0f : 0.0f) - hover) * ease;
        amount += ((selected ? 1.0f : 0.0f) - amount) * ease;
        // pressed always eases back toward 0, so a press is a short flash.
        pressed += (0.0f - pressed) * ease;
        // Branches are checked in order and each returns, so only the first kind that matches
        // paints.
        if (kind == Kind.DEPTH_NAV) {
            CompanionDepthSkin.navigation(g, bounds, getMessage().getString(), symbol, selected, hot, alpha);
            return;
        }
        if (kind == Kind.DEPTH_TOGGLE) {
            CompanionDepthSkin.toggle(g, bounds, getMessage().getString(),
                    toggleMotion.sample(selected, now, Ui.reducedMotion()), active, hover, alpha);
            return;
        }
        if (kind == Kind.DEPTH_ACTION || kind == Kind.DEPTH_DANGER || kind == Kind.DEPTH_FILTER) {
            // For DEPTH_FILTER the selection amount shows as hover. Space is reserved for the
            // badge (its width + 4) only while something is pending.
            CompanionDepthSkin.action(g, bounds, getMessage().getString(), kind == Kind.DEPTH_DANGER,
                    active, Math.max(hover, kind == Kind.DEPTH_FILTER ? amount : 0.0f), pressed, alpha,
                    pendingCount > 0 ? NotificationBadgeArt.width(pendingCount) + 4 : 0);
            return;
        }
        if (kind == Kind.COVENANT) {
            CompanionSkin.navigation(g, bounds, detail, getMessage().getString(), symbol,
                    selected, hot, alpha);
            return;
        }
        if (kind == Kind.COVENANT_PRIMARY || kind == Kind.COVENANT_ACTION || kind == Kind.COVENANT_DANGER) {
            CompanionSkin.action(g, bounds, getMessage().getString(), kind == Kind.COVENANT_PRIMARY,
                    kind == Kind.COVENANT_DANGER, active, hot || selected, alpha);
            return;
        }
        if (kind == Kind.PILL || kind == Kind.TOGGLE) {
            AbyssSkin.toggle(g, bounds, getMessage().getString(), selected, active, hot, alpha);
            return;
        }
        if (kind == Kind.FILTER) {
            AbyssSkin.filter(g, bounds, getMessage().getString(), selected, hot, alpha);
            return;
        }
        if (kind == Kind.CHAPTER) {
            AbyssSkin.chapter(g, bounds, detail, getMessage().getString(), selected, hot, alpha);
            return;
        }
        if (kind == Kind.SURFACE || kind == Kind.SLANTED) {
            AbyssSkin.hit(g, bounds, hot, kind == Kind.SLANTED, alpha);
            return;
        }
        if (kind == Kind.LAKE || kind == Kind.LAKE_PRIMARY || kind == Kind.DANGER) {
            AbyssSkin.button(g, bounds, getMessage().getString(), kind == Kind.LAKE_PRIMARY,
                    kind == Kind.DANGER, active, hot || selected, alpha);
            return;
        }
        // Tabs with a symbol use the symbol navigation style; tabs without one fall to the
        // top-navigation style below.
        if (kind == Kind.TAB && symbol != null) {
            AbyssSkin.navigation(g, bounds, getMessage().getString(), symbol, selected, hot, alpha);
            return;
        }
        if (kind == Kind.TAB) {
            AbyssSkin.topNavigation(g, bounds, getMessage().getString(), selected, hot, alpha);
            return;
        }
        if (kind == Kind.MEMBER) {
            // The member card is a vertical gradient, brighter when selected, with a 0.7 px top
            // rule that turns cyan when selected.
            Draw.vGradient(g, bounds.x(), bounds.y(), bounds.right(), bounds.bottom(),
                    AstralSkin.color(selected ? 0xFF102C48 : 0xFF0B141D, alpha * 0.65f),
                    AstralSkin.color(0xFF020A18, alpha * 0.85f));
            Draw.hline(g, bounds.x(), bounds.y(), bounds.w(), 0.7f,
                    AstralSkin.color(selected ? 0xFF63D8FF : 0xFF536579, alpha * 0.8f));
            int textLeft = 9;
            if (!skin.isEmpty()) {
                // The head is tinted by alpha, then the color is reset to white so later draws are
                // not faded.
                g.setColor(1.0f, 1.0f, 1.0f, alpha);
                PlayerSkinPreview.head(g, skin, bounds.x() + 7, bounds.y() + 9, 24);
                g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                // The text moves from 9 px to 38 px to clear the 24 px head drawn at x + 7.
                textLeft = 38;
            }
            AstralSkin.title(g, getMessage().getString(), bounds.x() + textLeft, bounds.y() + 8,
                    bounds.w() - textLeft - 6, 15.0f, AstralSkin.color(0xFFF4F1E8, alpha));
            AstralSkin.label(g, detail, bounds.x() + textLeft, bounds.y() + 29,
                    bounds.w() - textLeft - 6, 4.0f, AstralSkin.color(0xFF788398, alpha));
            return;
        }
        // The default path covers NORMAL, PRIMARY and QUIET. Only this path adds a focus ring, 2
        // px outside the bounds.
        AbyssSkin.button(g, bounds, getMessage().getString(), kind == Kind.PRIMARY, false,
                active, hot || selected, alpha);
        if (isFocused()) {
            Draw.outline(g, bounds.x() - 2, bounds.y() - 2, bounds.w() + 4, bounds.h() + 4,
                    0.7f, AstralSkin.color(0xFF63D8FF, alpha * 0.8f));
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
        int pendingCount = attention.getAsInt();
        if (pendingCount > 0) {
            output.add(NarratedElementType.HINT,
                    Component.translatable("tensura_gui.notification.pending_count", pendingCount));
        }
    }
}
