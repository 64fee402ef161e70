package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;

/**
 * One edge's routed polyline.
 */
public record RoutedEdge(GEdge e, List<double[]> pts, boolean isLong, boolean back) {}
