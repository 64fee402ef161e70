package com.chad.tensuragui.client.menu;

import java.util.List;

import net.minecraft.world.inventory.Slot;

/**
 * A record of slot coordinates: reposition, then restore to the originals.
 *
 * <p>A tab that re-places the menu's slots must put them back on leaving, otherwise one tab's layout
 * would leak into another's. This owns that obligation:
 *
 * <pre>{@code
 *   private final SlotPositions slots = new SlotPositions();
 *   public void shown() { slots.apply(menu.slots, COL_X, ROW_Y, true); }
 *   public void removed() { slots.restore(); }
 * }</pre>
 *
 * <p>Only the slots actually moved are recorded; everything else stays at its position.
 * {@link #restore} is idempotent and order-free (each slot back to ITS recorded origin).
 */
public final class SlotPositions {

    /**
     * Identity keys, so each Slot object is tracked on its own even if Slot equality is
     * overridden.
     */
    private final java.util.Map<Slot, int[]> original = new java.util.IdentityHashMap<>();

    /**
     * Place {@code slots} by zipping {@code xs}/{@code ys} positionally (slot {@code i} →
     * {@code (xs[i], ys[i])}), or move them off-screen with {@code place == false}.
     */
    public void apply(List<Slot> slots, int[] xs, int[] ys, boolean place) {
        // Only the shortest of the three lengths is used, so extra slots stay where they are and
        // extra coordinates are ignored.
        int n = Math.min(slots.size(), Math.min(xs.length, ys.length));
        for (int i = 0; i < n; i++) {
            Slot slot = slots.get(i);
            if (place) {
                move(slot, xs[i], ys[i]);
            } else {
                // -2000 places the slot far outside any canvas, so it is neither drawn nor hit.
                move(slot, -2000, -2000); // disabled slots sit off-screen
            }
        }
    }

    /** Set one slot's position, recording its original coords first (the restore source). */
    public void move(Slot slot, int x, int y) {
        // computeIfAbsent keeps the first recorded position, so moving a slot twice still restores
        // it to where it started, not to the middle position.
        original.computeIfAbsent(slot, s -> new int[]{s.x, s.y});
        com.chad.tensuragui.mixin.client.SlotAccessor sa = (com.chad.tensuragui.mixin.client.SlotAccessor) slot;
        sa.tensuraInterface$setX(x);
        sa.tensuraInterface$setY(y);
    }

    /** Return every moved slot to its recorded origin, then drop the record. */
    public void restore() {
        original.forEach((slot, pos) -> {
            com.chad.tensuragui.mixin.client.SlotAccessor sa = (com.chad.tensuragui.mixin.client.SlotAccessor) slot;
            sa.tensuraInterface$setX(pos[0]);
            sa.tensuraInterface$setY(pos[1]);
        });
        // Clearing the record makes a second restore do nothing, so repeated calls are harmless.
        original.clear();
    }

    /** {@code true} when nothing has been moved, so {@code restore} has no work. */
    public boolean isEmpty() {
        return original.isEmpty();
    }
}
