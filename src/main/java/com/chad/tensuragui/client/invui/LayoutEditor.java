package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.EditorGrid;
import com.chad.tensuragui.client.ui.EditorGridOverlay;
import com.chad.tensuragui.client.ui.EditorHandles;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.EditorToolbar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.lwjgl.glfw.GLFW;

/**
 * Edit mode over one open inventory: drag a part with the left button, right-click a part to reset its offset, with a
 * toolbar (mode toggle, frames toggle, reset, done) built on the shared {@link EditorToolbar} and its grid. Every move is
 * written straight into the shared {@link LayoutParts}.
 */
public final class LayoutEditor {

    private static final String KEY = "tensura_gui.frontend.inv.edit";
    /** Raise the handles and labels above the menu's slot icons and widgets. */
    private static final float Z = 350.0F;

    private final LayoutParts parts;
    private final Runnable apply;
    private final EditorToolbar toolbar;

    private int width;
    private int height;

    @Nullable
    private LayoutParts.Part dragging;
    private double grabX;
    private double grabY;
    private int startDx;
    private int startDy;

    /**
     * @param onMode toggles the editor's Survival/Creative target.
     * @param onDone leaves edit mode.
     */
    public LayoutEditor(LayoutParts parts, Runnable apply, Runnable onMode, Runnable onDone) {
        this.parts = parts;
        this.apply = apply;
        MutableComponent mode = Component.translatable(KEY + ".mode", Component.translatable(
                KEY + ".mode." + (parts.creative() ? "creative" : "survival")));
        this.toolbar = new EditorToolbar(Component.translatable(KEY + ".title"), this::reset, onDone)
                .extra(() -> mode, onMode, Component.translatable(KEY + ".mode.tip"))
                .extra(InventoryPresentation::framesLabel, () -> {
                    // Saving first writes the current offsets to the config before the frames
                    // toggle runs, so moves made in this session are not lost if the toggle
                    // triggers a reload or reflow.
                    LayoutParts.save(); // keep the current layout before the frames toggle
                    InventoryPresentation.toggleFrames();
                }, Component.translatable("tensura_gui.frontend.inv.frames.tip"))
                .hints(1, () -> List.of(Component.translatable(KEY + ".hint")));
    }

    /** Lay out the toolbar around the parts' current regions; call after each (re)settle. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        // A resize or resettle can move or remove the part under the cursor, so any drag in
        // progress is dropped.
        this.dragging = null;
        List<Rect> parked = new ArrayList<>();
        for (LayoutParts.Part part : LayoutParts.all()) {
            for (Rect r : parts.regions(part)) {
                // Regions are origin-local, so the settled offset is added to get on-screen
                // rectangles the toolbar must avoid.
                parked.add(new Rect(r.x() + parts.ox(part), r.y() + parts.oy(part), r.w(), r.h()));
            }
        }
        toolbar.layout(width, height, parked);
    }

    private void reset() {
        parts.reset();
        apply.run();
    }

    /** Persist the part offsets. */
    public void save() {
        LayoutParts.save();
    }

    /** The part a screen point sits in — the smallest-area box wins where parts overlap. */
    @Nullable
    private LayoutParts.Part partAt(double x, double y) {
        LayoutParts.Part best = null;
        long bestArea = Long.MAX_VALUE;
        for (LayoutParts.Part part : LayoutParts.all()) {
            if (parts.contains(part, x, y, 0)) {
                int[] b = parts.box(part);
                // The area is computed in long so that a wide times tall product cannot overflow
                // int.
                long area = (long) (b[2] - b[0]) * (b[3] - b[1]);
                // A strict less-than means that among equal areas the earliest part in enum order
                // wins.
                if (area < bestArea) {
                    bestArea = area;
                    best = part;
                }
            }
        }
        return best;
    }

    /** The editor grid overlay. */
    public void renderGrid(GuiGraphics g) {
        EditorGridOverlay.render(g, toolbar.grid());
    }

    /** Frames the hovered or dragged part's regions, labels it, and draws the toolbar. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TextStyles.pushFace(null);
        g.pose().pushPose();
        g.pose().translate(0, 0, Z);
        try {
            // While dragging, the dragged part stays active; over the toolbar no part is highlighted.
            LayoutParts.Part active = dragging != null ? dragging
                    : toolbar.contains(mouseX, mouseY) ? null : partAt(mouseX, mouseY);
            for (LayoutParts.Part part : LayoutParts.all()) {
                if (!parts.has(part)) {
                    continue;
                }
                if (part != active) {
                    continue;
                }
                int[] b = parts.box(part);
                int ox = parts.ox(part);
                int oy = parts.oy(part);
                // Frame each sub-region; the label goes on the region under the cursor, or on the whole box otherwise.
                Rect hit = new Rect(b[0], b[1], b[2] - b[0], b[3] - b[1]);
                for (Rect r : parts.regions(part)) {
                    Rect moved = new Rect(r.x() + ox, r.y() + oy, r.w(), r.h());
                    EditorHandles.corners(g, moved);
                    // The cursor is moved into origin-local space to test the unmoved region r.
                    // Assigning r keeps hit origin-local, which is why ox and oy are added back
                    // when drawing the label.
                    if (r.contains(mouseX - ox, mouseY - oy)) {
                        hit = r;
                    }
                }
                EditorHandles.label(g, hit.x() + ox, hit.y() + oy, hit.right() + ox, hit.bottom() + oy,
                        0xFF8FF3FF, Component.translatable("tensura_gui.frontend.inv.edit.part." + part.key),
                        width, height, toolbar.bounds());
            }
            toolbar.render(g, mouseX, mouseY, partialTick);
        } finally {
            g.pose().popPose();
            TextStyles.popFace();
        }
    }

    public boolean mouseClicked(double x, double y, int button) {
        if (toolbar.mouseClicked(x, y, button)) {
            return true;
        }
        LayoutParts.Part part = partAt(x, y);
        if (part == null) {
            // A click on empty space is still consumed, so the menu underneath never sees clicks
            // while editing.
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Right-click clears only this part's own offset. A part that follows MAIN still rides
            // MAIN's offset.
            parts.set(part, 0, 0);
            apply.run();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            dragging = part;
            grabX = x;
            grabY = y;
            // The own offset is recorded without the parent's share, so drag deltas are measured
            // against what set() stores. For example, a part at 12 that is following MAIN at 10
            // records 2.
            startDx = parts.ownX(part);
            startDy = parts.ownY(part);
        }
        return true;
    }

    public boolean mouseDragged(double x, double y, int button) {
        if (toolbar.mouseDragged(x, y, button)) {
            return true;
        }
        LayoutParts.Part part = dragging;
        if (part != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // The part's top-left without its own offset, so the grid snaps the moved box rather than the offset.
            int[] b = parts.box(part);
            // box is origin-local and ox already includes the parent, so removing ownX leaves
            // origin plus parent. For example, b[0]=40, ox=15, ownX=5 gives baseX=50.
            int baseX = b[0] + parts.ox(part) - parts.ownX(part);
            int baseY = b[1] + parts.oy(part) - parts.ownY(part);
            int[] r = parts.range(part);
            EditorGrid grid = toolbar.grid();
            // The drag delta is rounded to whole pixels and added to the own offset at grab time.
            // The grid then snaps the result within range() so the box stays on-screen.
            int dx = grid.offset(baseX, startDx + (int) Math.round(x - grabX), b[2] - b[0], 1.0, r[0], r[1], true, toolbar.snaps());
            int dy = grid.offset(baseY, startDy + (int) Math.round(y - grabY), b[3] - b[1], 1.0, r[2], r[3], false, toolbar.snaps());
            parts.set(part, dx, dy);
            apply.run();
            return true;
        }
        return true;
    }

    public boolean mouseReleased(int button) {
        toolbar.mouseReleased(button);
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // The drag ends only on the left button, which is the one that started it. Other
            // button releases leave it active.
            dragging = null;
        }
        return true;
    }
}
