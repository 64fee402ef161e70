package com.chad.tensuragui.client.ui;

/**
 * Sprite-sheet layouts for the horizontal icon strips; only the cell size and
 * cell count vary between sheets.
 */
public final class Sheets {
    private Sheets() {
    }

    /** A horizontal strip of cells; {@code u} maps a cell index, clamped to the strip, to its u offset. */
    public record SpriteSheet(Sprite sprite, int cellW, int cellH, int cells) {
        public int u(int i) {
            // An index below 0 gives cell 0, one past the end gives the last cell; u is cells
            // times cellW, so index 3 in 8px cells is 24.
            return Math.max(0, Math.min(cells - 1, i)) * cellW;
        }
    }

    /** Gem icons in 6px cells, 16 per strip. */
    public static final SpriteSheet GEMS_6 = new SpriteSheet(Sprites.Menu.GEMS_6, 6, 6, 16);

    /** Gem icons in 8px cells, 16 per strip. */
    public static final SpriteSheet GEMS_8 = new SpriteSheet(Sprites.Menu.GEMS_8, 8, 8, 16);

    /** Gem icons in 12px cells, 16 per strip. */
    public static final SpriteSheet GEMS_12 = new SpriteSheet(Sprites.Menu.GEMS_12, 12, 12, 16);

    /** The 37 race emblems at 16px. */
    public static final SpriteSheet RACE_16 = new SpriteSheet(Sprites.Hud.RACE_EMBLEMS_16, 16, 16, 37);

    /** The hue variant of the 16px race emblem strip. */
    public static final SpriteSheet RACE_16_HUE = new SpriteSheet(Sprites.Hud.RACE_EMBLEMS_16_HUE, 16, 16, 37);

    /** The 37 race emblems at 28px. */
    public static final SpriteSheet RACE_28 = new SpriteSheet(Sprites.Menu.RACE_EMBLEMS_28, 28, 28, 37);

    /** The 37 race emblems at 56px. */
    public static final SpriteSheet RACE_56 = new SpriteSheet(Sprites.Menu.RACE_EMBLEMS_56, 56, 56, 37);
}
