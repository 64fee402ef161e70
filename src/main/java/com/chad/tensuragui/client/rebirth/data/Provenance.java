package com.chad.tensuragui.client.rebirth.data;

/**
 * Where a choice came from, with a {@code k} of {@code n} count for the rolled kinds.
 */
public record Provenance(
        Kind kind,
        int k, int n) {

    /**
     * INTRINSIC, LEARN, FORM and RETIRED carry a zero count; only the two roll kinds use k and n.
     */
    public enum Kind {
        INTRINSIC,
        LEARN,
        BIRTH_ROLL,
        FORM,
        FORM_ROLL,
        RETIRED
    }

    public static final Provenance INTRINSIC = new Provenance(Kind.INTRINSIC, 0, 0);
    public static final Provenance LEARN = new Provenance(Kind.LEARN, 0, 0);
    public static final Provenance FORM = new Provenance(Kind.FORM, 0, 0);
    public static final Provenance RETIRED = new Provenance(Kind.RETIRED, 0, 0);

    /**
     * The count is stored as given, with no check that k lies within n.
     */
    public static Provenance birthRoll(int k, int n) {
        return new Provenance(Kind.BIRTH_ROLL, k, n);
    }

    public static Provenance formRoll(int k, int n) {
        return new Provenance(Kind.FORM_ROLL, k, n);
    }
}
