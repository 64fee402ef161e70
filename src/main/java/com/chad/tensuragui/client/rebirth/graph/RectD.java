package com.chad.tensuragui.client.rebirth.graph;

/** Renderer-independent rectangle; value equality tells a changed box from the same one. */
public record RectD(double x, double y, double w, double h) {}
