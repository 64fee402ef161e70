package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.EditorGrid;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The floating panel shared by every grid-backed editor: a translucent box the
 * player can drag out of the way, holding the grid-mode and snapping toggles,
 * the reset and done buttons, any editor-specific extra buttons on their own
 * rows, and the editor's keyboard hints underneath. It wires the buttons to
 * {@link EditorGrid}/{@link InterfaceClientConfig} itself so every editor's
 * grid behaves, persists, and looks identical.
 */
public final class EditorToolbar {

    private static final String KEY = "tensura_gui.frontend.ui.edit";
    private static final int ROW = 24;
    private static final int UNSET = Integer.MIN_VALUE;

    // Static so the panel comes back wherever the player last dragged it.
    private static int leftX = UNSET;
    private static int leftY;

    private final Component title;
    private final List<TButton> buttons = new ArrayList<>();

    private final TButton gridButton;
    private final TButton snapButton;
    private final TButton resetButton;
    private final TButton doneButton;
    private final List<TButton> extraButtons = new ArrayList<>();
    private Supplier<List<Component>> hints = List::of;
    private int hintLines;

    private EditorGrid grid;
    private boolean snapping;

    // Recomputed by place().
    private Rect bounds = Rect.EMPTY;
    private int screenW;
    private int screenH;
    private int homeX;
    private int homeY;

    // Drag state — offsets from the press point so the panel doesn't jump to
    // centre itself under the cursor.
    private boolean dragging;
    private double grabX;
    private double grabY;
    private int startX;
    private int startY;

    /**
     * @param leftAction the Reset button's handler
     * @param done the Done button's handler
     */
    public EditorToolbar(Component title, Runnable leftAction, Runnable done) {
        this.title = title;

        // The 1x1 grid only carries the saved mode until layout() supplies the real screen size.
        this.grid = EditorGrid.of(1, 1, InterfaceClientConfig.get(InterfaceClientConfig.HUD_EDITOR_GRID));
        this.snapping = InterfaceClientConfig.get(InterfaceClientConfig.HUD_EDITOR_SNAPPING);

        gridButton = add(new TButton(Rect.of(0, 0, 60, 20), gridLabel(), () -> {
            // A fresh grid is built from the current screen size so the new mode takes effect
            // immediately, and the mode is then saved.
            this.grid = EditorGrid.of(screenW, screenH, grid.mode().next());
            InterfaceClientConfig.HUD_EDITOR_GRID.set(grid.mode());
            // The snap button's active flag and tooltip depend on whether the new grid is visible.
            updateSnapButton();
        }).label(this::gridLabel));
        gridButton.setTooltip(Tooltip.create(Component.translatable(KEY + ".grid.tip")));

        snapButton = add(new TButton(Rect.of(0, 0, 60, 20), snapLabel(), () -> {
            snapping = !snapping;
            InterfaceClientConfig.HUD_EDITOR_SNAPPING.set(snapping);
        }).label(this::snapLabel).enabled(() -> grid.visible()).selected(this::snaps));

        resetButton = add(new TButton(Rect.of(0, 0, 60, 20), Component.translatable(KEY + ".reset"), leftAction));
        doneButton = add(new TButton(Rect.of(0, 0, 60, 20), CommonComponents.GUI_DONE, done).primary());
        // Gives the snap button its initial active state and tooltip from the configured grid
        // mode.
        updateSnapButton();
    }

    private TButton add(TButton button) {
        buttons.add(button);
        return button;
    }

    /** Adds an editor-specific button on its own full-width row, below the reset and done buttons. */
    public EditorToolbar extra(Supplier<Component> label, Runnable action, Component tooltip) {
        // The supplier is read once here for the initial label and again on each label refresh.
        TButton button = add(new TButton(Rect.of(0, 0, 60, 20), label.get(), action).label(label));
        button.setTooltip(Tooltip.create(tooltip));
        extraButtons.add(button);
        return this;
    }

    /** Keyboard shortcut lines painted under the buttons, before the fixed panel hint. */
    public EditorToolbar hints(int lines, Supplier<List<Component>> lineSupplier) {
        this.hintLines = lines;
        this.hints = lineSupplier;
        return this;
    }

    /** @see #layout(int, int, List) */
    public void layout(int screenW, int screenH) {
        layout(screenW, screenH, List.of());
    }

    /**
     * Picks and applies the panel position for this frame. {@code occupied}
     * is everything the panel shouldn't cover, so candidate spots are scored
     * by their overlap with it.
     */
    public void layout(int screenW, int screenH, List<Rect> occupied) {
        this.screenW = screenW;
        this.screenH = screenH;
        this.grid = EditorGrid.of(screenW, screenH, grid.mode());
        // A resize cancels any drag in progress, because the grab offsets were taken against the
        // old bounds.
        this.dragging = false;

        int w = panelW();
        int h = panelH();
        // Example: on a 427x240 screen buttonW is 150, so w is 320, centerX is 53 and rightX is
        // 102.
        int centerX = (screenW - w) / 2;
        int centerY = (screenH - h) / 2;
        int rightX = screenW - w - 5;
        int bottomY = screenH - h - 5;
        // Best spot first, so strict-less-than scoring naturally prefers the
        // earliest candidate that ties the minimum (e.g. zero overlap).
        int[][] candidates = {
                {centerX, 5},
                {rightX, 5},
                {5, 5},
                {rightX, bottomY},
                {5, bottomY},
                {centerX, bottomY},
                {centerX, centerY},
                {rightX, centerY},
                {5, centerY},
        };
        // Overlap areas are summed as longs so that several large regions cannot overflow an int.
        long bestScore = Long.MAX_VALUE;
        for (int[] candidate : candidates) {
            long score = 0;
            for (Rect region : occupied) {
                // A negative width or height means this candidate and the region don't overlap;
                // only positive pairs add to the score.
                long ow = Math.min(candidate[0] + w, region.right()) - Math.max(candidate[0], region.x());
                long oh = Math.min(candidate[1] + h, region.bottom()) - Math.max(candidate[1], region.y());
                if (ow > 0 && oh > 0) {
                    score += ow * oh;
                }
            }
            // With no occupied regions every score is 0, so the first candidate, top centre, wins.
            if (score < bestScore) {
                bestScore = score;
                homeX = candidate[0];
                homeY = candidate[1];
            }
        }
        place();
    }

    /** Button width: comfortably two fit side by side, but never wider than the screen can give. */
    private int buttonW() {
        // Example: a 200-wide screen gives (200-32)/2 = 84; the result is clamped to between 60
        // and 150.
        return Math.min(150, Math.max(60, (screenW - 32) / 2));
    }

    private int panelW() {
        // Two buttons plus 6px margins on each side and an 8px gap between them.
        return 2 * buttonW() + 20;
    }

    private int panelH() {
        int titleH = 23;
        int extraRows = extraButtons.size();
        // A 23px title, one 24px row per button row, 12px per hint line plus the fixed panel hint,
        // and 1px of padding.
        return titleH + (2 + extraRows) * ROW + (hintLines + 1) * 12 + 1;
    }

    private void place() {
        int w = buttonW();
        int panelW = panelW();
        int panelH = panelH();
        // A dragged position is only in effect once leftX has been set.
        int px = Math.max(0, Math.min(leftX != UNSET ? leftX : homeX, screenW - panelW));
        int py = Math.max(0, Math.min(leftX != UNSET ? leftY : homeY, screenH - panelH));
        this.bounds = new Rect(px, py, panelW, panelH);

        int innerX = px + 6;
        int rightX = innerX + w + 8;
        // Button rows start 20px below the panel top, each offset 1px and spaced ROW apart.
        int row0 = py + 20;
        gridButton.setRectangle(w, 20, innerX, row0 + 1);
        snapButton.setRectangle(w, 20, rightX, row0 + 1);
        resetButton.setRectangle(w, 20, innerX, row0 + 1 + ROW);
        doneButton.setRectangle(w, 20, rightX, row0 + 1 + ROW);
        for (int i = 0; i < extraButtons.size(); i++) {
            // Extra buttons span both columns, including the 8px gap between them.
            extraButtons.get(i).setRectangle(w * 2 + 8, 20, innerX, row0 + 1 + (2 + i) * ROW);
        }
    }

    private Component gridLabel() {
        String mode = switch (grid.mode()) {
            case ODD -> "odd";
            case EVEN -> "even";
            case OFF -> "off";
        };
        return Component.translatable(KEY + ".grid", Component.translatable(KEY + ".grid." + mode));
    }

    private Component snapLabel() {
        return Component.translatable(KEY + ".snap", snaps() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    private void updateSnapButton() {
        // Disabled whenever the grid is hidden, because snaps() is false in that state anyway.
        snapButton.active = grid.visible();
        snapButton.setTooltip(Tooltip.create(Component.translatable(KEY + (grid.visible() ? ".snap.tip" : ".snap.tip.off"))));
    }

    /** The grid currently on screen. */
    public EditorGrid grid() {
        return grid;
    }

    public boolean snaps() {
        // Snapping only counts while the grid is visible, but the stored preference is kept so it
        // comes back with the grid.
        return snapping && grid.visible();
    }

    /** The panel's own area. */
    public Rect bounds() {
        return bounds;
    }

    public boolean contains(double mouseX, double mouseY) {
        return bounds.contains(mouseX, mouseY);
    }

    /** The panel's buttons. */
    public List<TButton> widgets() {
        return buttons;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), 0xD905040C);
        TextStyles.centered(g, title, bounds.x() + bounds.w() / 2f, bounds.y() + 4, -1, true);
        // Hints start just below the last button row, using the same row arithmetic as panelH().
        int hintY = bounds.y() + 23 + (2 + extraButtons.size()) * ROW;
        int shown = 0;
        for (Component line : hints.get()) {
            // No more than hintLines lines are drawn, because panelH() reserved exactly that much
            // space.
            if (shown++ >= hintLines) {
                break;
            }
            hint(g, line, hintY, 0xFFC9D0EC);
            hintY += 12;
        }
        hint(g, Component.translatable(KEY + ".hint.panel"), hintY, 0xFF8E96BA);
        for (TButton button : buttons) {
            button.render(g, mouseX, mouseY, partialTick);
        }
    }

    // Centred within the panel's inner width, clipped when wider.
    private void hint(GuiGraphics g, Component text, int y, int color) {
        int maxWidth = bounds.w() - 12;
        int width = TextStyles.width(text);
        TextStyles.clipped(g, text, bounds.x() + 6 + Math.max(0f, (maxWidth - width) / 2f), y, maxWidth, color, false);
    }

    /** Buttons first, then a drag on bare panel chrome; everything else falls through to the hosting screen. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons get first chance at every click, even ones outside the panel bounds.
        for (TButton widget : buttons) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (!contains(mouseX, mouseY)) {
            return false;
        }
        // Only a left click starts a drag, but any click inside the panel is consumed so it
        // doesn't reach the screen behind.
        if (button == 0) {
            dragging = true;
            grabX = mouseX;
            grabY = mouseY;
            startX = bounds.x();
            startY = bounds.y();
        }
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        if (!dragging || button != 0) {
            return false;
        }
        // The drag moves by the cursor's offset from the grab point and stays clamped to the
        // screen; leftX and leftY are static, so the position carries over to other editors.
        leftX = Math.max(0, Math.min(startX + (int) Math.round(mouseX - grabX), screenW - bounds.w()));
        leftY = Math.max(0, Math.min(startY + (int) Math.round(mouseY - grabY), screenH - bounds.h()));
        place();
        return true;
    }

    public boolean mouseReleased(int button) {
        if (!dragging || button != 0) {
            return false;
        }
        dragging = false;
        return true;
    }
}
