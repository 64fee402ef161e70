package com.chad.tensuragui.client.ui;

/** Editor lattice centered on the screen. Even grids have a center line; odd grids a center cell. */
public record EditorGrid(Mode mode, int columns, int rows, double cell, double left, double top) {

    public enum Mode {
        ODD, EVEN, OFF;

        public Mode next() {
            return switch (this) {
                case ODD -> EVEN;
                case EVEN -> OFF;
                case OFF -> ODD;
            };
        }
    }

    public static EditorGrid of(int width, int height, Mode mode) {
        if (mode == Mode.OFF) {
            return new EditorGrid(mode, 0, 0, 20.0, width / 2.0, height / 2.0);
        }
        int columns = count(width, mode);
        int rows = count(height, mode);
        // The smaller of the two cell sizes is used, so cells stay square and the whole lattice
        // fits; Math.max(1, ...) keeps a zero extent from giving a zero cell.
        double cell = Math.min(Math.max(1, width) / (double) columns, Math.max(1, height) / (double) rows);
        return new EditorGrid(mode, columns, rows, cell, (width - columns * cell) / 2.0, (height - rows * cell) / 2.0);
    }

    private static int count(int extent, Mode mode) {
        // Roughly one cell per 20 units, then bumped by one to get the wanted parity. For example,
        // width 410 gives 21 (odd); EVEN makes that 22.
        int count = Math.max(1, (int) Math.round(extent / 20.0));
        return (count & 1) == (mode == Mode.ODD ? 1 : 0) ? count : count + 1;
    }

    public boolean visible() { return mode != Mode.OFF; }

    public double xLine(int column) { return left + column * cell; }

    public double yLine(int row) { return top + row * cell; }

    public double snapX(double x) { return visible() ? xLine(nearest(x, left, columns)) : x; }

    public double snapY(double y) { return visible() ? yLine(nearest(y, top, rows)) : y; }

    private int nearest(double value, double origin, int lineCount) {
        // Valid line indices run from 0 to lineCount inclusive, since a grid of n cells has n + 1
        // lines.
        return Math.clamp((int) Math.round((value - origin) / cell), 0, lineCount);
    }

    /**
     * Snaps whichever of the start, center or far edge lies closest to a line, without altering the
     * extent. Horizontal chooses X lines, vertical Y lines.
     */
    public double snapCoord(double origin, double extent, boolean horizontal) {
        if (!visible() || extent <= 0.0) {
            return horizontal ? snapX(origin) : snapY(origin);
        }
        double start = horizontal ? snapX(origin) : snapY(origin);
        double center = horizontal ? snapX(origin + extent / 2.0) : snapY(origin + extent / 2.0);
        double end = horizontal ? snapX(origin + extent) : snapY(origin + extent);
        double startDelta = Math.abs(start - origin);
        double centerDelta = Math.abs(center - (origin + extent / 2.0));
        double endDelta = Math.abs(end - (origin + extent));
        // Ties favour the start edge, then the far edge; the center wins only when it is strictly
        // closer than both.
        if (centerDelta < startDelta && centerDelta < endDelta) return center - extent / 2.0;
        if (endDelta < startDelta) return end - extent;
        return start;
    }

    /** Converts a desired origin into the snapped integer offset for an axis of the given scale. */
    public int offset(double origin, int offset, double scale, int min, int max, boolean horizontal, boolean snap) {
        return offset(origin, offset, 0.0, scale, min, max, horizontal, snap);
    }

    /** Converts a desired origin + logical extent into a snapped integer offset for non-uniform axes. */
    public int offset(double origin, int offset, double extent, double scale, int min, int max,
            boolean horizontal, boolean snap) {
        if (!snap || !visible()) {
            // The upper bound is raised to min when max is below it, so Math.clamp never throws
            // for an inverted range.
            return Math.clamp(offset, min, Math.max(min, max));
        }
        double position = origin + offset * scale;
        double snapped = extent > 0.0
                ? snapCoord(position, extent, horizontal)
                : horizontal ? snapX(position) : snapY(position);
        // The snapped position is turned back into an offset in scale units and rounded, so the
        // result may land slightly off the line when the scale is not 1.
        return Math.clamp((int) Math.round((snapped - origin) / scale), min, Math.max(min, max));
    }

    /** Resizes a square from one corner handle while keeping the opposite corner fixed. */
    public Square resize(int handle, int x, int y, int size, double mouseX, double mouseY, int gap,
            int min, int max, boolean snap) {
        // Handles 0 to 3: even numbers are on the left, 0 and 1 are on the top.
        boolean left = (handle & 1) == 0;
        boolean top = handle < 2;
        int anchorX = left ? x + size : x;
        int anchorY = top ? y + size : y;
        if (snap && visible()) {
            mouseX = snapX(mouseX);
            mouseY = snapY(mouseY);
        }
        // The larger of the two drag distances sets the side, so the shape stays square; gap is
        // taken off before clamping.
        double raw = Math.max(left ? anchorX - mouseX : mouseX - anchorX,
                top ? anchorY - mouseY : mouseY - anchorY);
        int resized = Math.clamp((int) Math.round(raw - gap), min, Math.max(min, max));
        return new Square(left ? anchorX - resized : anchorX, top ? anchorY - resized : anchorY, resized);
    }

    public record Square(int x, int y, int size) {}
}
