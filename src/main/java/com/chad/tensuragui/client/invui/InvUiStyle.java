/*
 * Lists the inventory layout presets, each with a key and a minimum screen size, and decides which
 * one the current screen can show. Only the seven styles in CHOICES count as available. usable
 * also demands at least 320x240 as well as the style's own minimum, and nextUsable walks CHOICES
 * in one direction, wrapping around, to the next style that fits.
 */
package com.chad.tensuragui.client.invui;

import java.util.List;

/**
 * Inventory layout presets, each with the minimum screen size it needs. Only the styles listed in
 * the choice cycle are available.
 */
public enum InvUiStyle {
  CODEX("codex", 0, 0),
  ORB_FAN("orb_fan", 620, 400),
  SLASH("slash", 780, 400),
  ASTRAL_MAP("astral_map", 760, 430),
  BORDER_BELT("border_belt", 560, 320),
  BUILDERS_DOCK("builders_dock", 620, 300),
  MAGIC_CIRCLE("magic_circle", 640, 400),
  ARMORY("armory", 640, 340),
  TREASURY_SHELVES("treasury_shelves", 600, 320),
  CATALOGUE("catalogue", 560, 320),
  CLASSIC("classic", 0, 0);

  private static final List<InvUiStyle> CHOICES = List.of(
      CODEX,
      ORB_FAN,
      SLASH,
      ASTRAL_MAP,
      MAGIC_CIRCLE,
      CATALOGUE,
      CLASSIC);

  public static List<InvUiStyle> choices() {
    return CHOICES;
  }

  public boolean available() {
    return CHOICES.contains(this);
  }

  public InvUiStyle nextUsable(int direction, int width, int height) {
    // A style outside CHOICES starts from index 0; from CODEX with direction -1 the first
    // candidate is index 6, CLASSIC, which is accepted even though usable rejects it.
    int index = Math.max(0, CHOICES.indexOf(this));
    int step = direction < 0 ? -1 : 1;
    for (int attempt = 1; attempt <= CHOICES.size(); attempt++) {
      InvUiStyle candidate = CHOICES.get(Math.floorMod(index + attempt * step, CHOICES.size()));
      if (candidate == CLASSIC || candidate.usable(width, height)) {
        return candidate;
      }
    }
    return CODEX;
  }

  public final String key;
  public final int minWidth;
  public final int minHeight;

  InvUiStyle(String key, int minWidth, int minHeight) {
    this.key = key;
    this.minWidth = minWidth;
    this.minHeight = minHeight;
  }

  public boolean usable(int width, int height) {
    // Even CODEX, with zero minimums, needs a 320x240 screen.
    return this != CLASSIC
        && available()
        && width >= Math.max(320, minWidth)
        && height >= Math.max(240, minHeight);
  }
}
