package com.chad.tensuragui.client.rebirth.data;

/** The compared race stats, each with its human baseline, display flags and lang keys. */
public enum StatKey {
    /** lang: {@code ledger.health} */
    HEALTH(20.0, false, false, "ledger.health", "ledger.health.short"),
    /** lang: {@code ledger.spirit} */
    SPIRIT(60.0, false, false, "ledger.spirit", "ledger.spirit.short"),
    /** lang: {@code ledger.attack} */
    ATTACK(1.0, false, false, "ledger.attack", "ledger.attack.short"),
    /** lang: {@code ledger.aspd} */
    ASPD(4.0, false, false, "ledger.aspd", "ledger.aspd.short"),
    /** lang: {@code ledger.move} (also used as the short key) */
    MOVE(100.0, true, false, "ledger.move", "ledger.move"),
    /** lang: {@code ledger.size} (also used as the short key) */
    SIZE(100.0, true, true, "ledger.size", "ledger.size");

    /** Human baseline value. */
    public final double human;
    /** Percentage axis: values print with a "%" suffix. */
    public final boolean percent;
    /** Set for size only: neither larger nor smaller counts as better. */
    public final boolean neutral;
    /** Lang key for the full label. */
    public final String key;
    /** Lang key for the short label. */
    public final String shortKey;

    /** @param baseline human baseline ({@link #human})
     *  @param percent percentage axis ({@link #percent})
     *  @param neutral neither direction is better ({@link #neutral}) */
    StatKey(final double baseline, final boolean percent, final boolean neutral,
            final String key, final String shortKey) {
        // The human baseline is the zero point for delta and the last line of each tooltip.
        this.human = baseline;
        this.percent = percent;
        this.neutral = neutral;
        this.key = key;
        this.shortKey = shortKey;
    }
}
