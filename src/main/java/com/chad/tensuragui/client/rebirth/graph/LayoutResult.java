package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;
import java.util.Map;

/**
 * Everything the painter needs from one layout pass: node positions, labels,
 * routed edges and the column geometry.
 *
 * @param pitch px from one column's leading edge to the next.
 */
public record LayoutResult(
	Map<String, PointD>           positions,
	Map<String, Label>            labels,
	List<RoutedEdge>              edges,
	int[]                         colX,
	List<List<GNode>>             cols,
	List<ColumnHead>              heads,
	double                        width,
	double                        pitch,
	boolean                       lod1,
	LabelMode                     labelMode,
	double                        gap,
	RectD                         box,
	boolean                       overflow,
	double[]                      cw,
	Bands                         bands,
	double                        height
) {
	/** true when the laid-out height does not fit the box (half-pixel tolerance). */
	public boolean overflowY() { return this.height > this.box.h() + 0.5; }
}
