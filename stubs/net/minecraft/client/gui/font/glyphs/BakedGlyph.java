package net.minecraft.client.gui.font.glyphs;

/** Stand-in for Minecraft's net.minecraft.client.gui.font.glyphs.BakedGlyph: a glyph placed on a font sheet (draws nothing). */
public class BakedGlyph {
    private final float left;
    private final float right;
    private final float up;
    private final float down;

    public BakedGlyph(float left, float right, float up, float down) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    public float left() { return left; }

    public float right() { return right; }

    public float up() { return up; }

    public float down() { return down; }
}
