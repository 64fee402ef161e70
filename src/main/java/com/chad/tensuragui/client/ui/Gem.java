/*
 * Maps each gem to light, core and dark ARGB shades and to its cells on a size-dependent sprite
 * sheet, and picks a gem from an ep value.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Gem colours and sprites. The cell order follows the enum order, two cells per gem. */
public enum Gem {
   SAPPHIRE(0xFFBFF0FF, 0xFF2F8BFF, 0xFF0A2A7A),
   TOPAZ(0xFFFFF3B0, 0xFFFFB21F, 0xFF8A4A00),
   RUBY(0xFFFFC0B8, 0xFFE0263A, 0xFF5E0612),
   AMETHYST(0xFFEBD2FF, 0xFFA04DFF, 0xFF3C0C78),
   EMERALD(0xFFCFFFE0, 0xFF2FD27A, 0xFF0A5A2E),
   PEARL(0xFFFFFFFF, 0xFFE9E4F5, 0xFF8A86A8),
   CYAN(0xFFE0FFFF, 0xFF3FE6FF, 0xFF0A5A7A),
   ONYX(0xFF9AA0C8, 0xFF3A3F5E, 0xFF101326);

   public final int light, core, dark;

   Gem(int light, int core, int dark) {
      this.light = light;
      this.core = core;
      this.dark = dark;
   }

   /**
    * Large is the even cell and small the odd one, so RUBY (ordinal 2) gives cell 4 large and 5
    * small; reordering constants shifts every cell.
    */
   public int cell(boolean large) {
      return ordinal() * 2 + (large ? 0 : 1);
   }

   /**
    * Sizes up to 7 pick GEMS_6, 8 to 10 GEMS_8, larger GEMS_12; seat uses the same bands.
    */
   public static Sheets.SpriteSheet sheet(int size) {
      return size <= 7 ? Sheets.GEMS_6 : size <= 10 ? Sheets.GEMS_8 : Sheets.GEMS_12;
   }

   public static Sprite seat(int size) {
      return size <= 7 ? Sprites.Menu.GEM_SEAT_6 : size <= 10 ? Sprites.Menu.GEM_SEAT_8 : Sprites.Menu.GEM_SEAT_12;
   }

   public void draw(GuiGraphics g, int x, int y, int size, boolean large) {
      Draw.cell(g, sheet(size), cell(large), x, y);
   }

   /**
    * Subtracting half the cell width and height makes (cx, cy) the gem's middle.
    */
   public void drawCentered(GuiGraphics g, float cx, float cy, int size, boolean large) {
      Sheets.SpriteSheet sheet = sheet(size);
      Draw.cell(g, sheet, cell(large), cx - sheet.cellW() / 2f, cy - sheet.cellH() / 2f, sheet.cellW());
   }

   public void drawSeated(GuiGraphics g, int x, int y, int size, boolean large) {
      Draw.sprite(g, seat(size), x, y);
      draw(g, x + 2, y + 2, size, large); // the gem sits 2px inside the seat
   }

   /* ep rank → gem. */
   public static Gem epRank(double ep, boolean metallic, boolean undead) {
      if (undead) return PEARL;
      if (metallic) return AMETHYST;
      if (ep < 10_000) return ONYX;
      if (ep < 100_000) return EMERALD;
      if (ep < 1_000_000) return SAPPHIRE;
      if (ep < 10_000_000) return AMETHYST;
      return TOPAZ;
   }
}
