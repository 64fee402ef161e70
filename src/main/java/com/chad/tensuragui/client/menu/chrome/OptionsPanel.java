/*
 * Shows a modal list of boolean client options over the menu and flips each one on click. open
 * lays out the panel inside a root rectangle, and until then render draws nothing and the input
 * methods return false. All three share the open flag and the bounds set in open. Row, toggle and
 * Done rectangles are rebuilt from bounds on every call, so drawing and hit-testing use the same
 * geometry.
 */
package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.TButton;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.chad.tensuragui.client.ui.widget.Toggle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's own options modal: a panel with one toggle row per option and a Done button.
 * Settings are {@link InterfaceClientConfig} values, saved when toggled.
 */
public final class OptionsPanel {

    /**
     * Panel width in pixels; rows sit 12 px inside each side, leaving 216 px for label and toggle.
     */
    private static final int W = 240;
    private static final int ROW = 20;
    /**
     * Header space above the first row, holding the title drawn at y+19.
     */
    private static final int HEAD = 30;
    /**
     * Footer space below the last row, holding the 16 px Done button.
     */
    private static final int FOOT = 30;

    /**
     * The key builds both translation keys, and the value is the config entry read and flipped on
     * click.
     */
    private record Opt(String key, @Nullable ModConfigSpec.BooleanValue value) {
        Component label() {
            return Component.translatable("tensura_gui.options." + key);
        }

        Component desc() {
            return Component.translatable("tensura_gui.options." + key + ".desc");
        }
    }

    private final List<Opt> opts = new ArrayList<>();
    private boolean open;
    private Rect bounds = Rect.EMPTY;

    public OptionsPanel() {
        opts.add(new Opt("reduced_motion", InterfaceClientConfig.UI_REDUCED_MOTION));
        opts.add(new Opt("high_contrast", InterfaceClientConfig.UI_HIGH_CONTRAST));
        opts.add(new Opt("sage_line", InterfaceClientConfig.UI_SAGE_LINE));
        opts.add(new Opt("jei_all_tabs", InterfaceClientConfig.MENU_JEI_ALL_TABS));
    }

    public void open(Rect root) {
        // Height grows with the option count: four options give 30 + 4*20 + 30 = 140 px.
        int h = HEAD + ROW * opts.size() + FOOT;
        // The vertical offset is clamped at 0, so a root shorter than the panel pins it to the
        // root's top. The horizontal offset is not clamped.
        bounds = new Rect(root.x() + (root.w() - W) / 2, root.y() + Math.max(0, (root.h() - h) / 2),
                W, h);
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    /** Bounds for dismiss-on-outside-click; {@link Rect#EMPTY} while closed. */
    public Rect bounds() {
        return open ? bounds : Rect.EMPTY;
    }

    private Rect row(int i) {
        // Row 0 starts at bounds.y+30 and row 3 at bounds.y+90.
        return new Rect(bounds.x() + 12, bounds.y() + HEAD + i * ROW, W - 24, ROW);
    }

    private Rect toggle(int i) {
        Rect r = row(i);
        // Right-aligned and vertically centred, since (20-14)/2 = 3. The label is clipped to
        // r.w()-54, so text stops 8 px short of it.
        return new Rect(r.right() - 46, r.y() + 3, 46, 14);
    }

    private Rect done() {
        // The top sits 24 px above the panel bottom, leaving 8 px under the 16 px button.
        return new Rect(bounds.x() + (W - 80) / 2, bounds.bottom() - 18 - 6, 80, 16);
    }

    public void render(GuiGraphics g, int pmx, int pmy, int sw, int sh) {
        if (!open) {
            return;
        }
        g.pose().pushPose();
        // Raises the z depth so the dimmer and panel draw over what is already on screen; popPose
        // at the end restores it.
        g.pose().translate(0, 0, 350);
        // The dimmer covers the whole screen, sized from sw and sh rather than bounds.
        Draw.fill(g, 0, 0, sw, sh, 0x73000000);
        Rect b = bounds;
        Draw.lacPanel(g, b.x() + 3, b.y() + 3, b.w() - 6, b.h() - 6);
        Draw.sprite(g, Sprites.Menu.MODAL, b);

        String title = Component.translatable("tensura_gui.options.title").getString()
                .toUpperCase(Locale.ROOT);
        // Measured with the same size and tracking as the heading call, so the upper-cased title
        // centres exactly.
        float tw = TextStyles.trackedWidth(title, 12, .5f);
        TextStyles.goldHeading(g, title, b.x() + (b.w() - tw) / 2f, b.y() + 19, 12, .5f);

        for (int i = 0; i < opts.size(); i++) {
            Opt o = opts.get(i);
            Rect r = row(i);
            boolean hover = r.contains(pmx, pmy);
            // Dividers go only between rows, on the top edge of every row after the first.
            if (i > 0) {
                Draw.hline(g, r.x(), r.y(), r.w(), .5f, Palette.alpha(0xFF6E5A34, .6f));
            }
            TextStyles.clipped(g, o.label(), r.x() + 2, r.y() + 6, r.w() - 54,
                    hover ? 0xFFEFE6CF : Palette.muted(), true);
            Rect t = toggle(i);
            Toggle.paint(g, t.x(), t.y(), true,
                    get(o) ? SpriteFamilies.ToggleState.ON : SpriteFamilies.ToggleState.OFF);
            if (hover) {
                ThemedTooltip.defer(List.of(o.label(), o.desc()), pmx, pmy);
            }
        }

        Rect d = done();
        TButton.paint(g, d.x(), d.y(), d.w(), d.h(), TButton.Style.PRIMARY,
                d.contains(pmx, pmy) ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL,
                Component.translatable("gui.done"), null, false);
        g.pose().popPose();
    }

    private static boolean get(Opt o) {
        return InterfaceClientConfig.get(o.value());
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (!open) {
            return false;
        }
        // A click outside the panel or on Done closes it, and the click is still consumed.
        if (!bounds.contains(mx, my) || done().contains(mx, my)) {
            open = false;
            return true;
        }
        for (int i = 0; i < opts.size(); i++) {
            // The whole row is the hit area, not just the toggle, and only button 0 flips it.
            if (row(i).contains(mx, my) && button == 0) {
                Opt o = opts.get(i);
                try {
                    // Writes the inverse of the current value, then saves. A RuntimeException is
                    // logged with the key, and the click still counts as handled.
                    o.value().set(!get(o));
                    o.value().save();
                } catch (RuntimeException e) {
                    TensuraInterface.LOG.warn("could not save option {}", o.key(), e);
                }
                return true;
            }
        }
        // Clicks inside the panel that miss every row are swallowed too.
        return true;
    }

    public boolean keyPressed(int keyCode) {
        if (!open) {
            return false;
        }
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) { // esc, enter, kp_enter
            open = false;
        }
        // Every key is consumed while open, not just the three that close it.
        return true;
    }
}
