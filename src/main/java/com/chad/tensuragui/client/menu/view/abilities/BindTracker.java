package com.chad.tensuragui.client.menu.view.abilities;

import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.client.skills.SlotView;
import com.chad.tensuragui.client.ui.Motion;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Confirms a bind against the skill bar. State machine per slot:
 *
 *   sent ─▶ bar content == sent id   ─▶ SUCCESS
 *        ─▶ no match within VETO_MS  ─▶ VETO
 *        ─▶ refusal packet           ─▶ VETO    (no wait — the packet IS the verdict)
 *        ─▶ other bar change         ─▶ keeps waiting
 */
public final class BindTracker {

    /** How long after a send we wait for the bar to match before calling it a veto. */
    public static final long VETO_MS = 1000;

    /**
     * NONE is the value for slots that did not resolve this tick; poll() only writes SUCCESS or
     * VETO.
     */
    public enum Result { NONE, SUCCESS, VETO }

    /**
     * Eight slots throughout; every public entry rejects indices outside 0–7.
     */
    private final ResourceLocation[] expect   = new ResourceLocation[8];
    private final int[]              preset   = new int[8];
    private final long[]             sentAt   = new long[8];
    private final boolean[]          waiting  = new boolean[8];

    /** Per-slot moments of the two verdicts. Initialised in the past so a fresh tracker
     *  reports no recent verdict. */
    public final long[] successAt = new long[8];
    public final long[] vetoAt    = new long[8];

    public BindTracker() {
        // Long.MIN_VALUE keeps "now - successAt" huge so no verdict looks recent. The subtraction
        // overflows, so callers must compare timestamps without subtracting from these sentinels.
        Arrays.fill(successAt, Long.MIN_VALUE);
        Arrays.fill(vetoAt, Long.MIN_VALUE);
    }

    /**
     * A new send on a busy slot replaces the earlier expectation and restarts its timer.
     */
    public void sent(int slot, int presetIdx, ResourceLocation id) {
        if (slot < 0 || slot >= 8) return;
        expect[slot] = id;
        preset[slot] = presetIdx;
        sentAt[slot] = Motion.now();
        waiting[slot] = true;
    }

    /** A refusal packet arrived — for a watched slot that IS the veto, no timeout needed. */
    public void refused(int slot) {
        if (slot < 0 || slot >= 8) return;
        // Refusal applies even when the slot was not waiting, which still stamps vetoAt.
        waiting[slot] = false;
        vetoAt[slot] = Motion.now();
    }

    public boolean pending(int slot) { return slot >= 0 && slot < 8 && waiting[slot]; }

    /** One tick of confirmation. Fills {@code results[slot]} for every slot that resolved
     *  this tick and returns the first such slot or -1. */
    public int poll(Player player, Result[] results) {
        int first = -1;
        long now = Motion.now();
        for (int i = 0; i < 8; i++) {
            if (!waiting[i]) continue;
            SlotView view = SkillBar.get(player, preset[i], i);
            // An empty bar slot is compared as null, so sending a null id confirms as soon as the
            // slot is empty.
            ResourceLocation got = view.isEmpty() ? null : view.skillId();
            // The match is checked before the timeout, so a late-but-matching bar still counts as
            // success.
            if (Objects.equals(got, expect[i])) {
                waiting[i] = false;
                successAt[i] = now;
                results[i] = Result.SUCCESS;
                if (first < 0) first = i;
            } else if (now - sentAt[i] > VETO_MS) {
                waiting[i] = false;
                vetoAt[i] = now;
                results[i] = Result.VETO;
                if (first < 0) first = i;
            }
        }
        return first;
    }
}
