/*
 * Adds a client-side search bar to plain chest screens and highlights matching stacks without
 * touching the menu. When a supported screen initializes, a text box is created and added as a
 * screen listener, then stored in a weak map keyed by the screen along with the compiled query and
 * the latest counts. During the container's foreground pass, the chest's own slots are counted and
 * tinted. The screen's render pass then draws the bar, clear glyph, count and tooltips from those
 * counts. High-priority input hooks take clicks, drags, keys and characters aimed at the bar, and
 * screen transitions or closing drop the stored state.
 */
package com.chad.tensuragui.client.container;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteBatch;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A search box for vanilla chest screens. It dims non-matching slots locally and never
 * manipulates the server-owned container menu.
 */
public final class ChestSearch {
    /**
     * Weak keys let a discarded screen's entry be collected even if no closing event removes it.
     * Each screen holds at most one entry.
     */
    private static final Map<Screen, State> STATES = new WeakHashMap<>();

    private ChestSearch() {}

    /** An edit box whose normal rendering is suppressed; it is drawn explicitly through paint. */
    private static final class SearchBox extends EditBox {
        SearchBox(final Rect rect) {
            super(
                    Minecraft.getInstance().font,
                    rect.x(),
                    rect.y(),
                    rect.w(),
                    rect.h(),
                    Component.translatable("tensura_gui.container.search.hint")
            );
        }

        /**
         * Left empty so any ordinary widget render draws nothing. The box appears only through
         * paint, called from onRender after the depth lift.
         */
        @Override
        public void renderWidget(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
            // Drawn from the screen render hook via paint instead.
        }

        /**
         * Calls the inherited renderer directly, bypassing the empty override above.
         */
        void paint(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Per-screen search state. The matches and occupied counts are rewritten on every foreground
     * pass and read by onRender. A claimedButton of -1 means no press on the bar is outstanding.
     */
    private static final class State {
        final SearchBox field;
        StorageSearchQuery query = StorageSearchQuery.compile("");
        int matches;
        int occupied;
        int claimedButton = -1;

        State(final SearchBox field) {
            this.field = field;
        }
    }

    /**
     * Must run once, because each call registers every listener again. LOWEST listeners run after
     * others on the same event. The HIGHEST input listeners run first, so they can cancel an event
     * before other listeners act on it. The closing listener uses the default priority.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ChestSearch::onInit);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ChestSearch::onOpening);
        NeoForge.EVENT_BUS.addListener(ChestSearch::onClosing);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ChestSearch::onSlots);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ChestSearch::onRender);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ChestSearch::onPress);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ChestSearch::onRelease);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ChestSearch::onDrag);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ChestSearch::onKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ChestSearch::onCharacter);
    }

    /**
     * Null gives false. The exact class check excludes every subclass of ContainerScreen, and the
     * menu must also be a ChestMenu.
     */
    public static boolean supports(@Nullable final Screen screen) {
        return screen != null
                && screen.getClass() == ContainerScreen.class
                && ((ContainerScreen) screen).getMenu() instanceof ChestMenu;
    }

    /**
     * Built from the screen's current geometry on every call rather than cached, so it follows
     * resizes.
     */
    private static ChestSearchLayout layout(final ContainerScreen screen) {
        return ChestSearchLayout.of(
                screen.getGuiLeft(),
                screen.getGuiTop(),
                screen.getXSize(),
                screen.getYSize(),
                screen.width,
                screen.height
        );
    }

    /**
     * Both this method and clearArea return Rect.EMPTY when the screen is unsupported or the
     * config is disabled.
     */
    public static Rect area(@Nullable final Screen screen) {
        return supports(screen) && InterfaceClientConfig.enabled()
                ? layout((ContainerScreen) screen).area()
                : Rect.EMPTY;
    }

    public static Rect clearArea(@Nullable final Screen screen) {
        return supports(screen) && InterfaceClientConfig.enabled()
                ? layout((ContainerScreen) screen).clear()
                : Rect.EMPTY;
    }

    @Nullable
    public static EditBox field(@Nullable final Screen screen) {
        // Returns null for screens that never got state or whose state was already removed. The
        // config is not consulted here.
        final var state = STATES.get(screen);
        return state == null ? null : state.field;
    }

    private static void onInit(final ScreenEvent.Init.Post post) {
        final var screen = post.getScreen();
        if (!supports(screen) || !InterfaceClientConfig.enabled()) {
            return;
        }

        // Init.Post fires again when an open screen is re-initialized. The old entry is replaced,
        // its text is carried over, and its box is blurred so the stale widget does not keep the
        // screen's focus.
        final var previous = STATES.remove(screen);
        final var preserved = previous == null ? "" : previous.field.getValue();
        if (previous != null) {
            blur(screen, previous);
        }

        final var field = new SearchBox(layout((ContainerScreen) screen).field());
        field.setBordered(false);
        // Caps the query at 100 characters.
        field.setMaxLength(100);
        field.setCanLoseFocus(true);
        field.setTextColor(0xEFE6CF);
        field.setHint(Component.translatable("tensura_gui.container.search.hint"));

        final var state = new State(field);
        // The responder must be set before setValue, because setValue reports the change to the
        // responder. That keeps a carried-over query compiled as well as shown.
        field.setResponder(value -> state.query = StorageSearchQuery.compile(value));
        field.setValue(preserved);
        // Starts unfocused, so keys keep reaching the screen until the bar is clicked.
        field.setFocused(false);
        STATES.put(screen, state);
        // Added to the screen's listeners only, not to its renderables.
        post.addListener(field);
    }

    /**
     * Clears both the widget's own focus flag and the screen's focus pointer. The pointer is
     * cleared only when it points at this box, so focus held elsewhere is left alone.
     */
    private static void blur(final Screen screen, final State state) {
        state.field.setFocused(false);
        if (screen.getFocused() == state.field) {
            screen.setFocused(null);
        }
    }

    /**
     * Does nothing for screens without state. Otherwise the entry is removed and the box is
     * blurred and hidden.
     */
    private static void forget(final Screen screen) {
        final var state = STATES.remove(screen);
        if (state != null) {
            blur(screen, state);
            state.field.setVisible(false);
        }
    }

    private static void onOpening(final ScreenEvent.Opening opening) {
        if (!opening.isCanceled() && opening.getNewScreen() != opening.getCurrentScreen()) {
            // Iterates a copy because forget removes entries from the map. Reopening the same
            // screen skips this block.
            for (final var screen : List.copyOf(STATES.keySet())) {
                forget(screen);
            }
        }
    }

    private static void onClosing(final ScreenEvent.Closing closing) {
        forget(closing.getScreen());
    }

    /**
     * Gate used by every hook. When the config is disabled, the box is hidden and blurred but the
     * entry stays, so re-enabling restores it with its text.
     */
    @Nullable
    private static State state(final Screen screen) {
        final var state = STATES.get(screen);
        if (state == null) {
            return null;
        }
        if (!InterfaceClientConfig.enabled()) {
            blur(screen, state);
            state.field.setVisible(false);
            return null;
        }
        state.field.setVisible(true);
        return state;
    }

    private static void onSlots(final ContainerScreenEvent.Render.Foreground foreground) {
        final var screen = foreground.getContainerScreen();
        final var state = state(screen);
        if (state == null) {
            return;
        }

        // Only the chest's own slots come first in the menu, so the player inventory is skipped.
        // For example, a 3-row chest gives 27, so indexes 0 to 26 are visited. The min with the
        // slot list size guards against a shorter list.
        final int containerSlots = ((ChestMenu) screen.getMenu()).getRowCount() * 9;
        // Reset every pass so the counts follow the current contents.
        state.occupied = 0;
        state.matches = 0;
        final var graphics = foreground.getGuiGraphics();
        SpriteBatch.run(graphics, () -> {
            for (int index = 0; index < Math.min(containerSlots, screen.getMenu().slots.size()); ++index) {
                final var slot = screen.getMenu().slots.get(index);
                if (!slot.hasItem()) {
                    continue;
                }
                ++state.occupied;
                // Matching is counted before the active check, so the count label has figures even
                // when no tint is drawn.
                final boolean match = state.query.matches(slot.getItem());
                if (match) {
                    ++state.matches;
                }
                if (!state.query.active()) {
                    continue;
                }
                if (match) {
                    // Four one-pixel strips frame the 16x16 item cell. For a slot at (8,18), the
                    // top strip spans x 7..25 at y 17..18, the bottom spans y 34..35, the left
                    // spans x 7..8 and the right spans x 24..25, both over y 18..34.
                    overlay(graphics, slot.x - 1, slot.y - 1, slot.x + 17, slot.y, 0xCC71DFC4);
                    overlay(graphics, slot.x - 1, slot.y + 16, slot.x + 17, slot.y + 17, 0xCC71DFC4);
                    overlay(graphics, slot.x - 1, slot.y, slot.x, slot.y + 16, 0xCC71DFC4);
                    overlay(graphics, slot.x + 16, slot.y, slot.x + 17, slot.y + 16, 0xCC71DFC4);
                } else {
                    // A non-matching stack has its whole 16x16 cell darkened.
                    overlay(graphics, slot.x, slot.y, slot.x + 16, slot.y + 16, 0xB0050A12);
                }
            }
        });
    }

    private static void overlay(
            final GuiGraphics graphics,
            final int x1,
            final int y1,
            final int x2,
            final int y2,
            final int color
    ) {
        // Fills with the GUI overlay render type rather than the default GUI type.
        graphics.fill(RenderType.guiOverlay(), x1, y1, x2, y2, color);
    }

    private static void onRender(final ScreenEvent.Render.Post post) {
        final var screen = post.getScreen();
        final var state = state(screen);
        if (state == null) {
            return;
        }

        final var layout = layout((ContainerScreen) screen);
        final var area = layout.area();
        final var clear = layout.clear();
        final var graphics = post.getGuiGraphics();
        final var font = Minecraft.getInstance().font;
        graphics.pose().pushPose();
        try {
            // Lift the search box above the screen's contents and keep the translation local.
            graphics.pose().translate(0.0F, 0.0F, 300.0F);
            Draw.fill(graphics, area, 0xEF081321);
            Draw.outline(graphics,
                    area.x(),
                    area.y(),
                    area.w(),
                    area.h(),
                    1.0F,
                    state.field.isFocused()
                            ? 0xFF63D8FF
                            : 0xFF1C6E8C);
            state.field.paint(graphics, post.getMouseX(), post.getMouseY(), post.getPartialTick());

            // The clear glyph is muted while the text is empty, bright when hovered, and dimmer
            // otherwise.
            final int clearColor = state.field.getValue().isEmpty()
                    ? 0xFF9CA4CB
                    : clear.contains(post.getMouseX(), post.getMouseY())
                            ? 0xFFD8F6FF
                            : 0xFF788398;
            // The glyph is centered by half its width horizontally and against an 8-pixel text
            // height vertically. In the usual 17-pixel bar, the clear rect is 15 high, so the
            // offset is (15-8)/2 = 3.
            graphics.drawString(
                    font,
                    "×",
                    clear.centerX() - font.width("×") / 2,
                    clear.y() + (clear.h() - 8) / 2,
                    clearColor,
                    false
            );

            // Uses the counts written by onSlots during the container's foreground pass.
            final var count = Component.translatable(
                    "tensura_gui.container.search.count",
                    state.matches,
                    state.occupied
            );
            // Right-aligned to the count rect's right edge. It turns amber when an active query
            // matches nothing.
            graphics.drawString(
                    font,
                    count,
                    layout.count().right() - font.width(count),
                    area.y() + (area.h() - 8) / 2,
                    state.query.active() && state.matches == 0
                            ? 0xFFFFC24D
                            : 0xFFA9B7CC,
                    false
            );
        } finally {
            // Popped in finally so the 300 lift never leaks into later drawing, even if a draw
            // call throws.
            graphics.pose().popPose();
        }
        // Tooltips are drawn after the pop, outside the lift. The clear rect is tested first
        // because it lies inside the area.
        if (clear.contains(post.getMouseX(), post.getMouseY())) {
            graphics.renderTooltip(font,
                    Component.translatable("tensura_gui.container.search.clear"),
                    post.getMouseX(),
                    post.getMouseY());
        } else if (area.contains(post.getMouseX(), post.getMouseY())) {
            graphics.renderTooltip(font,
                    Component.translatable("tensura_gui.container.search.help"),
                    post.getMouseX(),
                    post.getMouseY());
        }
    }

    private static void onPress(final ScreenEvent.MouseButtonPressed.Pre pre) {
        final var state = state(pre.getScreen());
        if (state == null || pre.isCanceled()) {
            return;
        }

        final var layout = layout((ContainerScreen) pre.getScreen());
        // A click outside the bar blurs the box but still reaches the screen.
        if (!layout.area().contains(pre.getMouseX(), pre.getMouseY())) {
            blur(pre.getScreen(), state);
            return;
        }

        // Any press inside the bar is consumed, so a slot under a bar placed over the title row is
        // never clicked. The claimed button lets the matching release and drags be consumed too.
        pre.setCanceled(true);
        state.claimedButton = pre.getButton();
        // Only the left button clears. Emptying the text also recompiles the query through the
        // responder, and focus then moves to the box for typing.
        if (layout.clear().contains(pre.getMouseX(), pre.getMouseY()) && pre.getButton() == 0) {
            state.field.setValue("");
            state.field.setFocused(true);
            pre.getScreen().setFocused(state.field);
        } else if (layout.field().contains(pre.getMouseX(), pre.getMouseY())) {
            pre.getScreen().setFocused(state.field);
            state.field.setFocused(true);
            // Forwarded so the box can place its cursor at the click.
            state.field.mouseClicked(pre.getMouseX(), pre.getMouseY(), pre.getButton());
        } else {
            // Presses on the bar's padding or count just drop focus.
            blur(pre.getScreen(), state);
        }
    }

    private static void onRelease(final ScreenEvent.MouseButtonReleased.Pre pre) {
        final var state = state(pre.getScreen());
        if (state == null || pre.isCanceled()) {
            return;
        }
        // Only the release of the claimed button is swallowed. Other releases still reach the
        // screen that handled their presses.
        if (state.claimedButton == pre.getButton()) {
            state.claimedButton = -1;
            pre.setCanceled(true);
        }
    }

    private static void onDrag(final ScreenEvent.MouseDragged.Pre pre) {
        final var state = state(pre.getScreen());
        if (state == null || pre.isCanceled() || state.claimedButton != pre.getMouseButton()) {
            return;
        }
        // Drags of the claimed button go to the box, for example to select text.
        state.field.mouseDragged(
                pre.getMouseX(),
                pre.getMouseY(),
                pre.getMouseButton(),
                pre.getDragX(),
                pre.getDragY()
        );
        pre.setCanceled(true);
    }

    private static void onKey(final ScreenEvent.KeyPressed.Pre pre) {
        final var state = state(pre.getScreen());
        // Keys reach the box only while it is focused. Unfocused, the screen handles them
        // normally.
        if (state == null || pre.isCanceled() || !state.field.isFocused()) {
            return;
        }
        // Escape, Enter, keypad Enter and Tab leave the field.
        if (pre.getKeyCode() == 256
                || pre.getKeyCode() == 257
                || pre.getKeyCode() == 335
                || pre.getKeyCode() == 258) {
            blur(pre.getScreen(), state);
        } else {
            state.field.keyPressed(pre.getKeyCode(), pre.getScanCode(), pre.getModifiers());
        }
        // Every key is cancelled while focused, so the screen never acts on it. Typing the
        // inventory key does not close the chest, and Escape only leaves the field.
        pre.setCanceled(true);
    }

    private static void onCharacter(final ScreenEvent.CharacterTyped.Pre pre) {
        final var state = state(pre.getScreen());
        if (state == null || pre.isCanceled() || !state.field.isFocused()) {
            return;
        }
        // Typed characters go to the box only while it is focused and are then consumed so the
        // screen ignores them.
        state.field.charTyped(pre.getCodePoint(), pre.getModifiers());
        pre.setCanceled(true);
    }
}
