package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.layouts.HeaderAndFooterLayout: a screen split
 * into a header (title), contents and a footer (buttons); arrangeElements centres each part.
 */
public class HeaderAndFooterLayout {
    public static final int DEFAULT_HEADER_AND_FOOTER_HEIGHT = 33;

    private final Screen screen;
    private int headerHeight;
    private int footerHeight;
    private final List<AbstractWidget> header = new ArrayList<>();
    private final List<AbstractWidget> contents = new ArrayList<>();
    private final List<AbstractWidget> footer = new ArrayList<>();

    public HeaderAndFooterLayout(Screen screen) {
        this(screen, DEFAULT_HEADER_AND_FOOTER_HEIGHT);
    }

    public HeaderAndFooterLayout(Screen screen, int height) {
        this(screen, height, height);
    }

    public HeaderAndFooterLayout(Screen screen, int headerHeight, int footerHeight) {
        this.screen = screen;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getContentHeight() {
        return screen.height - headerHeight - footerHeight;
    }

    public StringWidget addTitleHeader(Component message, Font font) {
        return addToHeader(new StringWidget(message, font));
    }

    public <T extends AbstractWidget> T addToHeader(T widget) {
        header.add(widget);
        return widget;
    }

    public <T extends AbstractWidget> T addToContents(T widget) {
        contents.add(widget);
        return widget;
    }

    public <T extends AbstractWidget> T addToFooter(T widget) {
        footer.add(widget);
        return widget;
    }

    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        header.forEach(visitor);
        contents.forEach(visitor);
        footer.forEach(visitor);
    }

    public void arrangeElements() {
        centre(header, 0, headerHeight);
        centre(contents, headerHeight, getContentHeight());
        centre(footer, screen.height - footerHeight, footerHeight);
    }

    /**
     * The widgets of a part sit side by side here, 8 pixels apart, with the whole row centred. In
     * Minecraft's layout, each part is a frame that centres every widget on its own, so several
     * widgets overlap instead.
     */
    private void centre(List<AbstractWidget> widgets, int top, int height) {
        int total = 0;
        for (AbstractWidget w : widgets) total += w.getWidth();
        total += Math.max(0, widgets.size() - 1) * 8;
        int x = (screen.width - total) / 2;
        for (AbstractWidget w : widgets) {
            w.setPosition(x, top + (height - w.getHeight()) / 2);
            x += w.getWidth() + 8;
        }
    }
}
