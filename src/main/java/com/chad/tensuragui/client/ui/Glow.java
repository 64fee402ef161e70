/*
 * Pairs each halo with a smooth texture and draws it as a square twice the radius wide, centred on
 * the point; forGem maps gems to halos.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Radial halos. */
public enum Glow {
   CYAN(Sprites.Smooth.GLOW_CYAN),
   GOLD(Sprites.Smooth.GLOW_GOLD),
   VIOLET(Sprites.Smooth.GLOW_VIOLET),
   RED(Sprites.Smooth.GLOW_RED),
   AZURE(Sprites.Smooth.GLOW_AZURE);

   public final SmoothTex tex;

   Glow(SmoothTex tex) {
      this.tex = tex;
   }

   public void draw(GuiGraphics g, float cx, float cy, float radius, float alpha) {
      Draw.tex(g, tex, cx - radius, cy - radius, radius * 2, radius * 2, alpha);
   }

   public static Glow forGem(Gem gem) {
      return switch (gem) {
         case TOPAZ -> GOLD;
         case RUBY -> RED;
         case AMETHYST -> VIOLET;
         case SAPPHIRE -> AZURE;
         // EMERALD, PEARL, CYAN and ONYX all get the cyan halo.
         default -> CYAN;
      };
   }
}
