package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;

/**
 * @param headY      y of the heading line.
 * @param legendRows legend indices per row, already split to fit.
 * @param box        the area left for the graph itself.
 */
public record PathsBox(double headY, List<int[]> legendRows, RectD box) {}
