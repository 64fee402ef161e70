/*
 * Mutable column header; null boxed fields (ep, lo, hi, y) mean absent values.
 */
package com.chad.tensuragui.client.rebirth.graph;

/** Column header: label, EP requirement and its text, and position. */
public final class ColumnHead {
    public String label;
    public boolean single;
    public Double ep;
    public Double lo;
    public Double hi;
    public String text;
    public double x;
    public Double y;

    /**
     * Copies every field; Double and String are immutable, so the copy shares no mutable state.
     */
    public ColumnHead copy() {
        ColumnHead h = new ColumnHead();
        h.label = label;
        h.single = single;
        h.ep = ep;
        h.lo = lo;
        h.hi = hi;
        h.text = text;
        h.x = x;
        h.y = y;
        return h;
    }
}
