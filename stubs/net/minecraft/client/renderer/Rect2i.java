package net.minecraft.client.renderer;

/** Stand-in for Minecraft's net.minecraft.client.renderer.Rect2i: an integer rectangle. */
public class Rect2i {
    private int xPos;
    private int yPos;
    private int width;
    private int height;

    public Rect2i(int x, int y, int width, int height) {
        this.xPos = x;
        this.yPos = y;
        this.width = width;
        this.height = height;
    }

    public Rect2i intersect(Rect2i other) {
        int x0 = Math.max(xPos, other.xPos);
        int y0 = Math.max(yPos, other.yPos);
        int x1 = Math.min(xPos + width, other.xPos + other.width);
        int y1 = Math.min(yPos + height, other.yPos + other.height);
        xPos = x0;
        yPos = y0;
        width = Math.max(0, x1 - x0);
        height = Math.max(0, y1 - y0);
        return this;
    }

    public int getX() { return xPos; }

    public int getY() { return yPos; }

    public void setX(int x) { xPos = x; }

    public void setY(int y) { yPos = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    public void setPosition(int x, int y) {
        xPos = x;
        yPos = y;
    }

    public boolean contains(int x, int y) {
        return x >= xPos && x <= xPos + width && y >= yPos && y <= yPos + height;
    }

    @Override
    public String toString() { return "Rect2i[" + xPos + ", " + yPos + ", " + width + "x" + height + "]"; }
}
