package com.chad.tensuragui.client.layout;

/**
 * Builds a layout of type {@code L} for a {@link SizeClass}.
 *
 * <p>Implementations are pure ({@code (size class, logical w, logical h) → placed rects}), so they
 * need no Minecraft state. The caller asks "give me the layout for this size" and the provider
 * returns it. Swap a provider and everything re-lays out.
 *
 * <p>A provider is intentionally tiny; richer composition is done by components that
 * <em>consume</em> a layout and position child widgets inside it, not by making the layout itself a
 * widget hierarchy.
 */
@FunctionalInterface
public interface LayoutProvider<L> {

    /** Resolve a layout for {@code sizeClass} within a canvas of logical {@code canvasW x canvasH}. */
    L layout(SizeClass sizeClass, int canvasW, int canvasH);

    /** Convenience: classify the canvas then resolve, so callers needn't call {@link SizeClass#of} first. */
    default L layoutFor(int canvasW, int canvasH) {
        // The tier is derived from the same width and height that are passed through, so a
        // provider never sees a size class that disagrees with its canvas.
        return layout(SizeClass.of(canvasW, canvasH), canvasW, canvasH);
    }
}
