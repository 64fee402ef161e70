/*
 * A clickable tab that rebuilds its bounds from the layout on every frame and paints itself
 * according to the layout variant. Selection and badge are not stored here; they are read from
 * suppliers owned by the caller each time the tab is drawn, and a click only runs the given
 * action. The full-size layouts draw a capsule and the smaller ones draw a rail tile. Both styles
 * hand off to CodexPageArt when it is active and otherwise use sprites. After the tile, the tab
 * draws an optional badge and defers a tooltip, so both appear on top of it.
 */
package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Gem;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sheets;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Badge;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * A tab in the menu's tab row.
 *
 * <p>In the REGULAR and TALL layouts it is drawn as a hanging capsule with a
 * seated gem and a label; in COMPACT and SURVIVAL it is an icon tile on a rail.
 *
 * <p>Hit rects come from {@code MenuLayout}; the selected tab uses a different
 * rectangle, so the bounds are refreshed on every render.
 */
public final class CodexTabButton extends AbstractButton {
    /**
     * NONE suppresses the badge entirely; only COUNT reads the count field, while EVO and CLAIM
     * ignore it.
     */
    public enum BadgeKind { NONE, COUNT, EVO, CLAIM }
    public record BadgeState(BadgeKind kind, int count) {
        public static final BadgeState NONE = new BadgeState(BadgeKind.NONE, 0);
    }

    private final MenuTab tab;
    private final int index;
    private final MenuLayout layout;
    /**
     * Polled in both hitRect and renderWidget, so whichever rect and style the tab uses always
     * follows the caller's current selection.
     */
    private final BooleanSupplier selected;
    /**
     * May return null; renderWidget treats null the same as BadgeState.NONE.
     */
    private final Supplier<BadgeState> badge;
    private final Runnable action;
    /**
     * Start time for the selected capsule's 150 ms glow fade-in, so the fade runs from when this
     * button was constructed.
     */
    private final long shownAt;
    /* Label cached per language; rebuilt in label() when the language changes. */
    @Nullable
    private Language labelLang;
    private Component labelText = Component.empty();

    /**
     * index is the tab's slot in layout.tabs() and is shown to the player 1-based, so index 0
     * reads as tab 1 in the tooltip and narration.
     */
    public CodexTabButton(MenuLayout layout, MenuTab tab, int index,
                          BooleanSupplier selected, Supplier<BadgeState> badge, Runnable action) {
        super(0, 0, 1, 1, tab.codexTitle());
        this.layout = layout;
        this.tab = tab;
        this.index = index;
        this.selected = selected;
        this.badge = badge;
        this.action = action;
        this.shownAt = Motion.now();
        // Replaces the 1x1 placeholder passed to super; setRectangle takes width and height before
        // x and y.
        Rect r = hitRect();
        setRectangle(r.w(), r.h(), r.x(), r.y());
    }

    private Rect hitRect() {
        return selected.getAsBoolean() ? layout.selectedTab(index) : layout.tabs()[index];
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        Rect r = hitRect();
        /* Selection changes the tab's rect, so refresh the bounds each frame. */
        setRectangle(r.w(), r.h(), r.x(), r.y());
        boolean sel = selected.getAsBoolean();
        // A selected tab never takes hover or pressed styling, but the tooltip below still uses
        // isHovered() and so also shows on the selected tab.
        boolean hov = isHovered() && !sel;
        // Pressed only while the left button is held over an unselected tab.
        boolean down = hov && Minecraft.getInstance().mouseHandler.isLeftPressed();
        switch (layout.variant()) {
            case REGULAR, TALL -> paintHanging(g, r, sel, hov, down);
            case COMPACT -> paintRail(g, r, sel, hov, false);
            case SURVIVAL -> paintRail(g, r, sel, hov, true);
        }
        BadgeState badge = this.badge.get();
        if (badge != null && badge.kind() != BadgeKind.NONE) {
            int bx, by;
            // The capsule is drawn 88 wide, so the badge sits near its right end; a capsule at
            // x=100 gets its badge at 176, and a count badge is nudged 2 px further left.
            if (layout.variant().full()) {
                /* Upper right of the capsule. */
                bx = r.x() + 76;
                by = r.y() + 2;
            } else {
                /* Just inside the tile's right edge, slightly above it. */
                bx = r.right() - 8;
                by = r.y() - 1;
            }
            switch (badge.kind()) {
                case COUNT -> Badge.count(g, badge.count(), layout.variant().full() ? bx - 2 : bx - 3, by);
                // The last argument pulses between 0.55 and 1 over a 1500 period and is held at 1
                // when reduced motion is on.
                case EVO -> Badge.evo(g, bx, by, Motion.reduced() ? 1f : Motion.pulse(1500, 0.55f, 1f));
                case CLAIM -> Badge.claim(g, bx, by);
                default -> { }
            }
        }
        if (isHovered()) {
            ThemedTooltip.defer(List.of(
                    tab.codexTitle(),
                    Component.translatable("tensura_gui.codex.tab_key", index + 1)), mouseX, mouseY);
        }
    }

    private Component label() {
        Language lang = Language.getInstance();
        // Reference comparison against the current Language instance; labelLang starts null, so
        // the first call always builds the label.
        if (lang != this.labelLang) {
            this.labelLang = lang;
            /* Upper-case tab title. */
            this.labelText = Component.literal(tab.codexTitle().getString().toUpperCase(Locale.ROOT));
        }
        return this.labelText;
    }

    /** The capsule on the bezel, with the selected tab drawn larger. */
    private void paintHanging(GuiGraphics g, Rect r, boolean sel, boolean hov, boolean down) {
        int x = r.x(), y = r.y();
        Gem gem = tab.gem;
        Component label = label();
        // State precedence is selected, then pressed, then hovered, then normal. The 12 px icon is
        // vertically centred, so a 20-high rect puts it at y+4. The Skills tab shows its own
        // translated text instead of the upper-cased title.
        if (CodexPageArt.active()) {
            CodexPageArt.button(g, r, false, sel ? SpriteFamilies.State.SELECTED
                    : down ? SpriteFamilies.State.PRESSED
                    : hov ? SpriteFamilies.State.HOVER
                    : SpriteFamilies.State.NORMAL);
            Draw.sprite(g, tab.icon, x + 5, y + (r.h() - 12) / 2, 12, 12, (sel || hov) ? 1f : 0.65f);
            TextStyles.heading(g, tab == MenuTab.SKILLS ? Component.translatable("tensura_gui.menu.tab.skills") : label, x + 22, y + (r.h() + 9) / 2f,
                    sel ? 0xfffff1bf : hov ? 0xffefe6cf : Palette.muted(), 9, true);
        } else if (sel) {
            // The selected sprite is 26 high against 20 for the others, which is why its gem and
            // text sit lower (baseline 18.5 versus 13.5).
            Draw.sprite(g, Sprites.Menu.TAB_SELECTED, x, y, 88, 26);
            float t = Motion.progress(shownAt, 150);
            // Glow strength eases from 0 to 0.60 as t runs from 0 to 1 over the first 150 ms.
            Glow.forGem(gem).draw(g, x + 12, y + 15, 9, 0.60f * Motion.out(t));
            gem.drawSeated(g, x + 6, y + 9, 8, true);
            TextStyles.heading(g, label, x + 21, y + 18.5f, 0xfffff1bf, 9, true);
        } else {
            Draw.sprite(g, SpriteFamilies.tab(down ? SpriteFamilies.State.PRESSED
                    : hov ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL), x, y, 88, 20);
            gem.drawSeated(g, x + 6, y + 4, 8, hov);
            // The label drops 1 px while pressed to follow the pressed sprite.
            TextStyles.heading(g, label, x + 21, y + 13.5f + (down ? 1 : 0),
                    hov ? 0xffefe6cf : Palette.muted(), 9, true);
        }
    }

    /** A tile on the rail. No label; icon, plus a small gem on the full-size tile. */
    private void paintRail(GuiGraphics g, Rect r, boolean sel, boolean hov, boolean shortForm) {
        int x = r.x(), y = r.y();
        SpriteFamilies.State state = sel ? SpriteFamilies.State.SELECTED
                : hov ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL;
        /* Halo behind the selected full-size tile. */
        if (sel && !shortForm) {
            // Drawn before the tile so that the tile covers the centre of the halo.
            Glow.CYAN.draw(g, x + 11, y + 11, 16, 0.35f);
        }
        if (CodexPageArt.active()) {
            CodexPageArt.button(g, r, false, state);
        } else {
            Draw.sprite(g, SpriteFamilies.railTab(state, shortForm), x, y);
        }
        // Idle tabs draw their icon at 0.6 alpha; a selected or hovered tab draws it at full
        // strength.
        float alpha = sel || hov ? 1f : 0.6f;
        if (shortForm) {
            Draw.sprite(g, tab.icon, x + 1, y + 1, 14, 14, alpha);
        } else {
            Draw.sprite(g, tab.icon, x + 3, y + 3, 16, 16, alpha);
            /* Small gem in the lower-right corner marks the tab's color. */
            Draw.cell(g, Sheets.GEMS_6, tab.gem.cell(sel), x + 15.5f, y + 15.5f, 6);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        // Narrates the tab title together with its 1-based position, matching the tooltip
        // numbering.
        out.add(NarratedElementType.TITLE,
                Component.translatable("tensura_gui.codex.narrate.tab", tab.codexTitle(), index + 1));
    }
}
