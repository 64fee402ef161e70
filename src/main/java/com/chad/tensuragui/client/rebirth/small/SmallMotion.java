package com.chad.tensuragui.client.rebirth.small;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthConfig;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The small variant's motion: the opening fade, the selection flash, the body fade-in and the
 * slide-in easing. Reduced motion settles everything at once.
 */
final class SmallMotion {
  private static final long OPENING_MS = 1400L;

  private SmallMotion() {}

  static void begin(RebirthSession state) {
    // The opening runs on the session's own clock; nothing to start here.
  }

  static void skip(RebirthSession state) {
    state.skipOpening();
  }

  /** Milliseconds into the opening, or -1 once it is over or skipped. */
  private static long elapsed(RebirthSession state) {
    long t = state.openingElapsed();
    // Long.MAX_VALUE marks a skipped opening; a negative elapsed time is clamped to zero and
    // counts as the very start.
    return t == Long.MAX_VALUE || t >= OPENING_MS ? -1 : Math.max(0, t);
  }

  static float opening(RebirthSession state, long now) {
    long e = elapsed(state);
    return e < 0 ? 1f : e / (float) OPENING_MS;
  }

  /**
   * Paint the opening as alpha composition over the stable menu: black dissolves first, then the
   * panel metal returns. No UI element slides, scales or rotates.
   */
  static void drawOpening(GuiGraphics g, RebirthSession state, SmallView host, long now) {
    long elapsed = elapsed(state);
    if (elapsed < 0) return;
    final long DARK_MS = 300;
    final long PANEL_START = 1200;
    final long PANEL_MS = 200;
    final int BG = 0xFF010206;
    // Black goes from fully opaque to clear over the first 300 ms; at 150 ms its alpha is 0.5.
    if (elapsed < DARK_MS)
      Draw.fill(g, 0f, 0f, host.W, host.H, Palette.alpha(BG, 1f - (float) elapsed / DARK_MS));
    float panel;
    // The panel cover stays solid until 1200 ms and then fades over 200 ms, reaching zero at 1400,
    // when the opening ends.
    if (elapsed < PANEL_START) panel = 1f;
    else panel = Math.max(0f, 1f - (float) (elapsed - PANEL_START) / PANEL_MS);
    if (panel <= 0f) return;
    int fill = Palette.alpha(0xFF050818, panel);
    for (Rect r : host.panelRects())
      Draw.fill(g, r.x(), r.y(), r.right(), r.bottom(), fill);
  }

  /** Altar flush after a selection change (0 = steady; otherwise the decaying halo alpha). */
  static float selectFlash(RebirthState state, long now) {
    // A selectedAt of zero or below means no selection has happened, so there is nothing to flash.
    if (RebirthConfig.reducedMotion() || state.selectedAt <= 0) return 0;
    long dt = now - state.selectedAt;
    if (dt < 0 || dt >= 200) return 0;
    // The halo starts at 0.30 and falls linearly to zero over 200 ms; at 100 ms it is 0.15.
    return (1f - dt / 200f) * 0.30f;
  }

  /** Detail-column content alpha after a selection change (0→1). */
  static float bodyAlpha(RebirthState state, long now) {
    if (RebirthConfig.reducedMotion() || state.selectedAt <= 0) return 1f;
    long dt = now - state.selectedAt;
    if (dt < 0) return 1f;
    // A selectedAt in the future leaves the content fully shown; otherwise it fades in over 120
    // ms.
    return Math.min(1f, dt / 120f);
  }

  /** 0→1 eased launch-in progress anchored at {@code startMs}. */
  static float slide(long startMs, long now, long durationMs) {
    if (RebirthConfig.reducedMotion() || startMs <= 0) return 1f;
    float t = Math.max(0f, Math.min(1f, (now - startMs) / (float) durationMs));
    // This is an ease-out curve: t = 0.5 gives 0.75, so most of the travel happens early.
    return 1f - (1f - t) * (1f - t);
  }
}
