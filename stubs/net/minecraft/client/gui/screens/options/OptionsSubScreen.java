package net.minecraft.client.gui.screens.options;

import javax.annotation.Nullable;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.options.OptionsSubScreen: an options
 * page with a title header, an option list (addOptions fills it) and a Done footer that returns to
 * the previous screen.
 */
public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;
    @Nullable
    protected OptionsList list;
    public final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addTitle();
        addContents();
        addFooter();
        layout.visitWidgets(this::addRenderableWidget);
        repositionElements();
    }

    protected void addTitle() {
        layout.addTitleHeader(title, font);
    }

    protected void addContents() {
        list = layout.addToContents(new OptionsList(minecraft, width, this));
        // Unlike the game, this stub does not look for a narrator option in the list to disable it
        // when no narrator is active.
        addOptions();
    }

    protected abstract void addOptions();

    protected void addFooter() {
        layout.addToFooter(Button.builder(Component.translatable("gui.done"), button -> onClose()).width(200).build());
    }

    @Override
    protected void repositionElements() {
        layout.arrangeElements();
        if (list != null) list.updateSize(width, layout);
    }

    @Override
    public void removed() {
        if (minecraft != null) minecraft.options.save();
    }

    @Override
    public void onClose() {
        if (list != null) list.applyUnsavedChanges();
        if (minecraft != null) minecraft.setScreen(lastScreen);
    }
}
