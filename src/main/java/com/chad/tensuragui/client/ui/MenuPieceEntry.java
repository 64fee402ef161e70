package com.chad.tensuragui.client.ui;

/** Staggered entry timeline: each part starts a little after the one before it. */
public final class MenuPieceEntry {
    private MenuPieceEntry() {}

    public static final long DURATION_MS = 760;

    public record Part(float progress, float scale, float alpha) {}

    public record Frame(Part title, Part panel, Part ring, Part buttons) {}

    public static Frame since(long openedAt) {
        return at(Motion.progress(openedAt, DURATION_MS));
    }

    public static Frame at(float progress) {
        // The start times are stagger offsets within the whole timeline, with the buttons
        // beginning once 12% of it has passed.
        return new Frame(part(progress, 0f), part(progress, 0.025f),
                part(progress, 0.06f),
                part(progress, 0.12f));
    }

    private static Part part(float progress, float start) {
        // Each part is given the rest of the timeline, so the start value 0.12 maps to 0 and the
        // progress value 1 maps to 1 for every part.
        float local = Motion.clamp01((progress - start) / (1f - start));
        float eased = Motion.out(local);
        return new Part(local, eased, eased);
    }

    public static float position(float rest, float entryOrigin, Part part) {
        // A scale of 1 yields rest, so a part moves from its entry origin toward rest as
        // the part advances.
        return entryOrigin + (rest - entryOrigin) * part.scale();
    }

    public static float pieInner(float rest, float restTitleRadius, Frame frame) {
        // As title and buttons ease in, the inner radius moves from 0 to restTitleRadius and then
        // on to rest.
        return restTitleRadius * frame.title().scale() + (rest - restTitleRadius) * frame.buttons().scale();
    }

    public static float pieOuter(float rest, float restTitleRadius, float entryInner, Frame frame) {
        return pieInner(rest, restTitleRadius, frame) + (entryInner - rest) * frame.buttons().scale();
    }

    public static boolean interactive(float progress) {
        return progress >= 1f;
    }
}
