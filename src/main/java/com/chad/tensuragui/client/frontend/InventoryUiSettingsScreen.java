/*
 * Builds the inventory presentation settings page: a style cycler, a customise and reset button
 * pair, and a component-frames toggle. Each control saves its change through InterfaceClientConfig
 * or LayoutParts. addOptions builds the rows, and refreshButtons, which render calls every frame,
 * keeps both buttons' active state and the customise tooltip in step with the chosen style,
 * whether a world is loaded and the window size. Below the rows, render lays out a panel with a
 * preview of the chosen style, its description, and a size warning when the window is too small.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.container.ThemePack;
import com.chad.tensuragui.client.invui.InvUi;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.InventoryPresentation;
import com.chad.tensuragui.client.invui.LayoutParts;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** The inventory presentation page. */
public class InventoryUiSettingsScreen extends UserInterfaceScreen {
    /**
     * Every translation key on this page starts with this prefix, including the per-style keys
     * built as STYLE + "." + key.
     */
    private static final String KEY = "tensura_gui.frontend.inv";
    private static final String STYLE = KEY + ".style";
    /**
     * This is the number of option rows above the preview. render counts 25 px per row to find
     * where the panel starts.
     */
    private static final int ROWS = 3;
    /**
     * This is the native size of the preview images. The 960:540 ratio converts between preview
     * width and height in render.
     */
    private static final int PICTURE_W = 960;
    private static final int PICTURE_H = 540;

    private Button customise;
    private Button reset;
    /** Which state the customise button's tooltip currently shows. */
    private String customiseTip = "";

    public InventoryUiSettingsScreen(Screen parent, Options options) {
        super(parent, options, Component.translatable(KEY + ".title"));
    }

    @Override
    protected void addOptions() {
        // Without the list there is nowhere to add rows.
        if (list == null) return;

        list.addBig(style());

        customise = Button.builder(Component.translatable(KEY + ".edit"), b -> edit()).build();
        // Reset clears the stored layout of the currently chosen style and saves at once.
        // refreshButtons keeps this button disabled unless LayoutParts reports that style as
        // moved.
        reset = Button.builder(Component.translatable(KEY + ".reset"), b -> {
            LayoutParts.reset(InvUi.chosen());
            LayoutParts.save();
        }).tooltip(Tooltip.create(Component.translatable(KEY + ".reset.tip"))).build();
        list.addSmall(customise, reset);

        // The toggle saves the config on every change, and render picks the preview texture from
        // this value.
        list.addBig(OptionInstance.createBoolean(
            KEY + ".frames.option",
            v -> Tooltip.create(Component.translatable(KEY + ".frames.tip")),
            InventoryPresentation.componentFrames(),
            v -> {
                InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES.set(v);
                InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES.save();
            }));

        // Clearing the cached tip makes refreshButtons set a tooltip on the newly built customise
        // button, even when the state key matches the previous one.
        customiseTip = "";
        refreshButtons();
    }

    /**
     * Cycles through InvUiStyle.choices(), labelled and tooltipped by each style's key; the codec
     * stores styles by enum name. Each change saves the config and then calls publishClassic and
     * ThemePack.refreshClassic.
     */
    private static OptionInstance<InvUiStyle> style() {
        return new OptionInstance<>(
            STYLE,
            v -> Tooltip.create(Component.translatable(STYLE + "." + v.key + ".tip")),
            (c, v) -> Component.translatable(STYLE + "." + v.key),
            new OptionInstance.Enum<>(
                InvUiStyle.choices(), Codec.STRING.xmap(InvUiStyle::valueOf, InvUiStyle::name)),
            InvUi.chosen(),
            v -> {
                InterfaceClientConfig.MENU_INVENTORY_UI.set(v);
                InterfaceClientConfig.MENU_INVENTORY_UI.save();
                InterfaceClientConfig.publishClassic();
                ThemePack.refreshClassic();
            });
    }

    private void edit() {
        InvUiStyle s = InvUi.chosen();
        // The editor opens only when a player and level are loaded and the style accepts the
        // window size. This screen is passed as the editor's parent.
        if (minecraft != null && minecraft.player != null
                && minecraft.level != null && s.usable(width, height))
            minecraft.setScreen(InvUi.editor(this, minecraft.player, s));
    }


    private void refreshButtons() {
        if (customise == null || reset == null) return;

        InvUiStyle s = InvUi.chosen();
        boolean world = minecraft != null && minecraft.level != null && minecraft.player != null;
        // The state names the first blocking reason, checked in order: classic style, no world
        // loaded, window too small. ".edit.tip" is the only state that enables the button.
        String state = s == InvUiStyle.CLASSIC ? ".edit.tip.classic"
                : !world ? ".edit.tip.title"
                : !s.usable(width, height) ? ".edit.tip.small" : ".edit.tip";
        customise.active = state.equals(".edit.tip");
        // The tooltip is rebuilt only when the state changes, because this runs every frame.
        if (!state.equals(customiseTip)) {
            customiseTip = state;
            customise.setTooltip(Tooltip.create(Component.translatable(KEY + state)));
        }

        reset.active = LayoutParts.moved(s);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Refreshing each frame lets the button states follow window resizes and world changes
        // without rebuilding the rows.
        refreshButtons();
        super.render(g, mx, my, pt);

        InvUiStyle s = InvUi.chosen();
        // The panel starts below the header, a 4 px gap, three 25 px rows and 8 px more. The
        // bottom edge sits 6 px above the footer.
        int top = layout.getHeaderHeight() + 4 + ROWS * 25 + 8;
        int bottom = height - layout.getFooterHeight() - 6;
        int textW = Math.min(420, width - 48);
        int textX = (width - textW) / 2;

        List<FormattedCharSequence> blurb = font.split(
            Component.translatable(STYLE + "." + s.key + ".tip"), textW);
        // Classic and CODEX never show the size warning. Other styles warn when usable fails, and
        // the message quotes the style's minimum size and the current size.
        boolean fits = s == InvUiStyle.CLASSIC || s == InvUiStyle.CODEX || s.usable(width, height);
        List<FormattedCharSequence> warn = fits
            ? List.of()
            : font.split(Component.translatable(KEY + ".too_small",
                s.minWidth, s.minHeight, width, height), textW);
        // Each wrapped line takes 10 px, plus 14: a 4 px gap after the blurb and 10 px for the
        // note line.
        int textH = (blurb.size() + warn.size()) * 10 + 14;
        // The classic style gets no panel or preview, only the option rows.
        if (s == InvUiStyle.CLASSIC) {
            return;
        }

        ResourceLocation texture = TensuraInterface.id(
            "textures/gui/invui/" + s.key
                + (InventoryPresentation.componentFrames() ? "_framed" : "") + ".png");
        // The preview width comes from the height left after the text and an 8 px gap, converted
        // at 960:540 and capped at the text width. For example, 198 px spare gives round(198 × 960
        // / 540) = 352, and then pictureH = 198.
        int pictureW = Math.min(textW, Math.round((bottom - top - textH - 8) * (float) PICTURE_W / PICTURE_H));
        // Below 200 px, or when the texture is missing, the preview is dropped and the panel holds
        // only the text.
        boolean showPicture = pictureW >= 200
            && Draw.textureExists(texture);
        int pictureH = showPicture ? Math.round(pictureW * (float) PICTURE_H / PICTURE_W) : 0;

        // The panel reaches 8 px past the text on each side and 6 px above top. Its height counts
        // the preview and its 10 px gap only when the preview is shown.
        MenuControls.panel(g, textX - 8, top - 6, textW + 16,
            (showPicture ? pictureH + 10 : 0) + textH + 8);
        int y = top;
        if (showPicture) {
            int px = (width - pictureW) / 2;
            // A rect one pixel larger on each side, filled behind the image, forms its border.
            Draw.fill(g, px - 1, y - 1, px + pictureW + 1, y + pictureH + 1, 0xff1c6e8c);
            Draw.texture(g, texture, px, y, pictureW, pictureH, PICTURE_W, PICTURE_H);
            y += pictureH + 10;
        }
        for (FormattedCharSequence line : blurb) {
            g.drawString(font, line, textX, y, 0xffefe6cf, true);
            y += 10;
        }
        y += 4;
        for (FormattedCharSequence line : warn) {
            g.drawString(font, line, textX, y, 0xffffc24d, true);
            y += 10;
        }
        // The note is drawn only when no size warning was shown.
        if (fits)
            g.drawString(font, Component.translatable(KEY + ".note"),
                textX, y, Palette.muted(), true);
    }
}
