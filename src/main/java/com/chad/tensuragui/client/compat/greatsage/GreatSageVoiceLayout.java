/*
 * Holds a centred panel rectangle and derives every other rectangle of the voice screen from it,
 * so the renderer and the input handling share one geometry.
 */
package com.chad.tensuragui.client.compat.greatsage;

import com.chad.tensuragui.client.layout.Rect;

public record GreatSageVoiceLayout(Rect panel) {
    public static GreatSageVoiceLayout of(int width, int height) {
        // The panel is at most 410x248 with a 10-pixel margin; a 300-wide screen gives 280.
        int panelW = Math.max(1, Math.min(410, width - 20));
        int panelH = Math.max(1, Math.min(248, height - 20));
        return new GreatSageVoiceLayout(new Rect((width - panelW) / 2, (height - panelH) / 2,
                panelW, panelH));
    }

    public Rect choice(int index) {
        // Three 86-wide choices 94 apart span from 137 left to 137 right of centre.
        return new Rect(panel.centerX() - 137 + index * 94, panel.bottom() - 82, 86, 32);
    }

    public Rect later() {
        return new Rect(panel.centerX() - 52, panel.bottom() - 30, 104, 20);
    }

    public Rect question() {
        return new Rect(panel.x() + 24, panel.y() + 67, panel.w() - 48, 22);
    }

    public Rect body() {
        // The body ends 7 pixels above the choices, and its height is at least 1.
        return new Rect(panel.x() + 24, panel.y() + 88, panel.w() - 48,
                Math.max(1, choice(0).y() - panel.y() - 95));
    }

    public Rect footer() {
        return new Rect(panel.x() + 24, choice(0).bottom() + 6, panel.w() - 48, 14);
    }
}
