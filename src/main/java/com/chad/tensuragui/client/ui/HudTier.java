package com.chad.tensuragui.client.ui;

public enum HudTier {
   L, M, S, XS;

   /** From width in gui-scaled units. */
   public static HudTier of(int guiW) {
      // The thresholds are 900, 640 and 480 in scaled units, and anything below 480 is XS.
      return guiW >= 900 ? L : guiW >= 640 ? M : guiW >= 480 ? S : XS;
   }

   /** From raw window pixels and the gui scale. */
   public static HudTier of(int windowW, double guiScale) {
      // The scale is floored at 0.1 so a zero scale cannot divide by zero, for example 1920 px at
      // scale 2 gives 960, which is L.
      return of((int) Math.floor(windowW / Math.max(0.1, guiScale)));
   }
}
