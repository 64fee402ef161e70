package com.chad.tensuragui.client.rebirth.data;

public enum Verified {
    CODE_CONFIG("code+config"),
    CONFIG("config"),
    COMPANION("companion"),
    PARTIAL("partial"),
    UNVERIFIED("unverified"),
    /**
     * The empty id keeps NONE from being produced by parse even when given an empty string.
     */
    NONE("");

    public final String id;

    Verified(String id) {
        this.id = id;
    }

    /* tiers whose race numbers are shown */
    public boolean shipsNumbers() {
        return switch (this) {
            case CODE_CONFIG, CONFIG, COMPANION -> true;
            case PARTIAL, UNVERIFIED, NONE -> false;
        };
    }

    /* unknown or null ids parse as UNVERIFIED; NONE is never matched */
    public static Verified parse(String raw) {
        if (raw != null) {
            for (Verified v : values()) {
                if (v != NONE && v.id.equals(raw)) {
                    return v;
                }
            }
        }
        return UNVERIFIED;
    }
}
