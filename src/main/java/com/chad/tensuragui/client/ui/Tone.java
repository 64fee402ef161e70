package com.chad.tensuragui.client.ui;

/// A control's categorical tone and its base color.
public enum Tone {
    GOOD(0xFF6EF0A0),
    BAD(0xFFFF8A7A),
    NEUTRAL(0xFF9CA4CB),
    OFF(0xFF5D6386);

    /// Softened color: GOOD and BAD are mixed 40% toward the neutral grey,
    /// the other tones keep their own color.
    public int soft() {
        // 40% toward the NEUTRAL grey; NEUTRAL and OFF return their base colour.
        return (this == GOOD || this == BAD) ? Palette.mix(this.color, 0xFF9CA4CB, 0.40f) : this.color;
    }

    public final int color;

    Tone(int color) {
        this.color = color;
    }
}
