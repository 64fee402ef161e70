/*
 * Keeps one eased hover value per rectangle in a static map, updated each time of is called for
 * that rectangle.
 */
package com.chad.tensuragui.client.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/* Shared continuous hover-lift: one eased value 0->1 per rectangle, rising faster than it
   falls. Snaps straight to the target under reduced motion. */
public final class HoverFx {

   private HoverFx() {}

   private static final class State {
      float value;
      long last;
   }

   private static final Map<Long, State> STATES = new HashMap<>();
   private static long lastSweep;

   public static float of(float bx, float by, float bw, float bh, boolean hovered) {
      // Rounded x, y, width and height take 16 bits each, so rectangles differing only above those
      // bits share one state.
      long key = ((long) (Math.round(bx) & 0xFFFF) << 48) | ((long) (Math.round(by) & 0xFFFF) << 32)
            | ((long) (Math.round(bw) & 0xFFFF) << 16) | (Math.round(bh) & 0xFFFF);
      long now = Motion.now();
      State st = STATES.get(key);
      if (st == null) {
         st = new State();
         st.value = 0f;
         st.last = now;
         STATES.put(key, st);
      }
      float target = hovered ? 1f : 0f;
      if (Motion.reduced()) {
         st.value = target;
      } else {
         float dt = Math.max(0, Math.min(250, now - st.last));
         // With 16ms between calls the value closes about 36% of the gap while hovered
         // (1-exp(-16/90*2.5)) and about 22% while falling.
         float k = hovered ? 90f : 160f;
         st.value += (target - st.value) * (1f - (float) Math.exp(-dt / k * 2.5f));
         // Snapping within 0.005 lets the value settle exactly at 0 or 1.
         if (Math.abs(target - st.value) < 0.005f) st.value = target;
      }
      st.last = now;
      if (now - lastSweep > 2000L) { // drop rects that stopped asking
         lastSweep = now;
         Iterator<State> it = STATES.values().iterator();
         while (it.hasNext()) if (now - it.next().last > 2000L) it.remove();
      }
      return st.value;
   }
}
