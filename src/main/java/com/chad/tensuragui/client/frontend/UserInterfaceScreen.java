/*
 * Builds a hub screen that, for this exact class only, shows buttons instead of an option list.
 * There are three link buttons (HUD, inventory and status menus) opened through SplitScreens and
 * disabled when their module is absent, a button-design link, and a font cycle button.
 * repositionElements places these widgets in a centred two-column panel and stores its geometry.
 * renderBackground and render then paint the panel behind the widgets and the section headings
 * over them. Every override checks getClass(), so subclasses get plain OptionsSubScreen behaviour.
 * Picking a new font saves it and reopens the hub.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.UiFonts;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * User Interface hub — links the interface-configuration pages and hosts the font picker.
 *
 * <p>It is a {@link OptionsSubScreen}; subclasses fall back to the parent's contents.
 * Destinations whose module is not loaded are shown as inactive buttons.
 */
public class UserInterfaceScreen extends OptionsSubScreen {
    /** Pause-menu button key for this hub. */
    public static final String BUTTON_KEY = "tensura_gui.frontend.ui";
    /**
     * Key prefix for the font option's caption and for the per-choice labels and tooltips.
     */
    private static final String FONT = BUTTON_KEY + ".font";

    private Button hudButton;
    private Button inventoryButton;
    private Button designsButton;
    private Button statusMenusButton;
    private AbstractWidget fontButton;
    /**
     * Set only by repositionElements and read by the render methods, so they stay zero until the
     * first layout.
     */
    private int panelX, panelY, panelW, panelH, layoutLabelY, fontLabelY;

    public UserInterfaceScreen(Screen lastScreen, Options options) {
        this(lastScreen, options, Component.translatable(BUTTON_KEY + ".title"));
    }

    protected UserInterfaceScreen(Screen lastScreen, Options options, Component title) {
        super(lastScreen, options, title);
    }

    @Override
    protected void addContents() {
        // The exact-class check lets subclasses keep the inherited option-list contents; the
        // layout and render overrides repeat the same check.
        if (getClass() != UserInterfaceScreen.class) { super.addContents(); return; }
        list = null; // hub has no option list
        hudButton = addRenderableWidget(Button.builder(
                Component.translatable(BUTTON_KEY + ".open.hud"),
                b -> SplitScreens.open(this, options, "hud", "HudSettingsScreen"))
                .tooltip(Tooltip.create(Component.translatable(BUTTON_KEY + ".open.hud.tip"))).build());
        inventoryButton = addRenderableWidget(Button.builder(
                Component.translatable(BUTTON_KEY + ".open.inv"),
                b -> SplitScreens.open(this, options, "gui", "InventoryUiSettingsScreen"))
                .tooltip(Tooltip.create(Component.translatable(BUTTON_KEY + ".open.inv.tip"))).build());
        // Active flags are set after creation; the buttons still render but cannot be pressed when
        // the module is missing.
        hudButton.active = SplitScreens.has("hud");
        inventoryButton.active = SplitScreens.has("gui");
        // Created at 0,0 and 310 wide, with its real bounds set in repositionElements.
        fontButton = addRenderableWidget(fontChoice().createButton(options, 0, 0, 310));
        // This destination is opened directly, with no module check, so it stays enabled.
        designsButton = addRenderableWidget(Button.builder(
                Component.translatable("tensura_gui.frontend.buttons.open"),
                b -> minecraft.setScreen(new ButtonDesignScreen(this, options))).build());
        statusMenusButton = addRenderableWidget(Button.builder(
                Component.translatable(BUTTON_KEY + ".open.status_menus"),
                b -> SplitScreens.open(this, options, "status_menus", "StatusMenusSettingsScreen"))
                .tooltip(Tooltip.create(Component.translatable(BUTTON_KEY + ".open.status_menus.tip"))).build());
        statusMenusButton.active = SplitScreens.has("status_menus");
    }

    /** The hub contributes no option entries. */
    protected void addOptions() {}

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // The null check skips layout if it runs before addContents has created the widgets.
        if (getClass() != UserInterfaceScreen.class || hudButton == null) return;
        // Short windows get 22 px rows; the panel height is three rows plus 90, for example 28 →
        // 174, and its width is capped at 380 with at least 16 px left on each side.
        int rowHeight = height < 260 ? 22 : 28;
        panelW = Math.min(380, width - 32);
        panelH = rowHeight * 3 + 90;
        panelX = (width - panelW) / 2;
        int top = Math.max(38, layout.getHeaderHeight() + 6);
        int bottom = height - Math.max(38, layout.getFooterHeight()) - 6;
        // Centres the panel between header and footer, each at least 38, and pins it to the top
        // when it does not fit; at height 300 with 33 px bars, top 39 and bottom 256 give panelY
        // 60.
        panelY = top + Math.max(0, (bottom - top - panelH) / 2);
        int x = panelX + 14, fieldW = panelW - 28, gap = 12;
        // The right column takes the remainder, so odd widths lose nothing; fieldW 353 gives 170
        // on the left and 171 on the right.
        int halfW = (fieldW - gap) / 2;
        layoutLabelY = panelY + 14;
        hudButton.setRectangle(halfW, rowHeight, x, panelY + 32);
        inventoryButton.setRectangle(fieldW - halfW - gap, rowHeight, x + halfW + gap, panelY + 32);
        // The font heading sits 18 px below the first row, the font button 15 px below the
        // heading, and the bottom row 8 px below the font button.
        fontLabelY = panelY + 32 + rowHeight + 18;
        fontButton.setRectangle(fieldW, rowHeight, x, fontLabelY + 15);
        statusMenusButton.setRectangle(halfW, rowHeight, x, fontLabelY + 23 + rowHeight);
        designsButton.setRectangle(fieldW - halfW - gap, rowHeight, x + halfW + gap, fontLabelY + 23 + rowHeight);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The panel is drawn after the inherited background and only when themed, so the widgets
        // drawn later appear over it.
        if (getClass() == UserInterfaceScreen.class && FrontendTheme.themed(this))
            MenuControls.panel(graphics, panelX, panelY, panelW, panelH);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (getClass() != UserInterfaceScreen.class) return;
        // Drawn after super.render so the headings land on top of the panel and widgets.
        TextStyles.hSection(graphics, Component.translatable(BUTTON_KEY + ".section.layouts"),
                panelX + 14, layoutLabelY);
        TextStyles.hSection(graphics, Component.translatable(BUTTON_KEY + ".section.font"), panelX + 14, fontLabelY);
    }

    protected StringWidget section(String key) {
        // A 310×20 left-aligned heading widget that reuses the hub's section keys and colour.
        return new StringWidget(310, 20, Component.translatable(BUTTON_KEY + ".section." + key), font)
                .alignLeft().setColor(0xE5BE5E);
    }

    // Interface typeface picker; reopens the hub after a change so the new font applies.
    private OptionInstance<UiFonts.Choice> fontChoice() {
        // The value is saved through the codec as the enum constant's name, and the initial value
        // is the current UiFonts.choice().
        return new OptionInstance<>(FONT,
                choice -> Tooltip.create(Component.translatable(FONT + "." + choice.key + ".tip")),
                (component, choice) -> Component.translatable(FONT + "." + choice.key),
                new OptionInstance.Enum<>(List.of(UiFonts.Choice.values()),
                        Codec.STRING.xmap(UiFonts.Choice::valueOf, Enum::name)),
                UiFonts.choice(), selected -> {
                    // Selecting the font already in use does nothing, so the hub is not reopened
                    // needlessly.
                    if (selected == UiFonts.choice()) return;
                    UiFonts.set(selected);
                    // The reopen is deferred through minecraft.execute and happens only if this
                    // hub is still showing, so a screen the user has since moved to is not
                    // replaced; the new hub keeps the same parent.
                    if (minecraft != null) minecraft.execute(() -> {
                        if (minecraft.screen == this) minecraft.setScreen(new UserInterfaceScreen(lastScreen, options));
                    });
                });
    }
}
