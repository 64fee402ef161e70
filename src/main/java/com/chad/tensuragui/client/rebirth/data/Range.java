/*
 * A lo/hi pair of doubles; ZERO is the empty-result default.
 */
package com.chad.tensuragui.client.rebirth.data;

public record Range(double lo, double hi) {
    public static final Range ZERO = new Range(0, 0);

    public boolean single() {
        return lo == hi;
    }
}
