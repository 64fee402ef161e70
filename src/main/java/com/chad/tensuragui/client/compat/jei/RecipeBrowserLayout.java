/*
 * Lays out the ingredient browser from one body rectangle and maps between grid slots and screen
 * positions in 20 px cells. fit derives the column and row counts, and capacity, pages, indexAt
 * and cell all work from those two numbers.
 */
package com.chad.tensuragui.client.compat.jei;

import com.chad.tensuragui.client.layout.Rect;

/** Page geometry of the ingredient browser: search bar, ingredient grid and page buttons. */
public record RecipeBrowserLayout(
		Rect search,
		Rect grid,
		Rect previous,
		Rect next,
		int columns,
		int rows) {
	public static final int CELL = 20;

	public static RecipeBrowserLayout fit(Rect body) {
		// Holds back 8 px of width and 56 px of height. For example, a 200x150 body gives (192/20)
		// = 9 columns and (94/20) = 4 rows.
		int columns = Math.max(0, (body.w() - 8) / CELL);
		int rows = Math.max(0, (body.h() - 56) / CELL);
		int controlHeight = Math.min(22, body.h());
		int controlWidth = Math.min(26, body.w() / 2);
		// The grid is centred horizontally and starts 28 px below the top, under the 22 px search
		// bar.
		return new RecipeBrowserLayout(
				new Rect(body.x(), body.y(), body.w(), Math.min(22, body.h())),
				new Rect(body.x() + (body.w() - columns * CELL) / 2, body.y() + Math.min(28, body.h()),
						columns * CELL, rows * CELL),
				new Rect(body.x(), body.bottom() - controlHeight, controlWidth, controlHeight),
				new Rect(body.right() - controlWidth, body.bottom() - controlHeight, controlWidth, controlHeight),
				columns,
				rows);
	}

	public int capacity() { return columns * rows; }

	public int pages(int count) {
		// Ceiling division with at least one page, even with no items or no cells: 45 items at
		// capacity 20 give 3 pages.
		return capacity() == 0 ? 1 : Math.max(1, (count + capacity() - 1) / capacity());
	}

	public int indexAt(double x, double y) {
		if (!grid.contains(x, y)) return -1;
		int column = (int) (x - grid.x()) / CELL;
		int row = (int) (y - grid.y()) / CELL;
		// Slots are counted row-major, so with 9 columns the point in column 2, row 1 is slot 11.
		return row * columns + column;
	}

	/**
	 * The inverse of indexAt: slot 11 with 9 columns lands in column 2, row 1. It divides by
	 * columns, so it needs at least one column.
	 */
	public Rect cell(int visibleIndex) {
		return new Rect(
				grid.x() + visibleIndex % columns * CELL,
				grid.y() + visibleIndex / columns * CELL,
				CELL,
				CELL);
	}
}
