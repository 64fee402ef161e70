package com.chad.tensuragui.client.rebirth.graph;

/** Renderer-independent 2D point. */
public record PointD(double x, double y) {}
