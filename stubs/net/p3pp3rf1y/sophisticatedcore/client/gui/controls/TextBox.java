/*
 * Holds a text field's fixed bounds, text and focus flag only; it draws nothing and handles no
 * input.
 */
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

/** Stand-in for SophisticatedCore's TextBox: a text field's bounds, value and focus. */
public class TextBox {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private boolean focused;

    public TextBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
