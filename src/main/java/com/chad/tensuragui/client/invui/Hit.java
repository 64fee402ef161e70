/*
 * Holds a clickable rectangle with its kind and index, tests points against it and reports its
 * centre.
 */
package com.chad.tensuragui.client.invui;

//a clickable rectangle in layout coordinates
public record Hit(Hit.Kind kind, int index, int x, int y, int w, int h) {

    public enum Kind { TAB, ACTION, CATEGORY, CAT_PREV, CAT_NEXT, SEARCH, TAKE_ONE, TAKE_STACK, PAGE_PREV, PAGE_NEXT, INVENTORY }

    /**
     * Half-open: a point at exactly x + w or y + h lies outside.
     */
    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Integer division rounds down: x 10, w 5 gives 12.
     */
    public int cx() { return x + w / 2; }

    public int cy() { return y + h / 2; }
}
