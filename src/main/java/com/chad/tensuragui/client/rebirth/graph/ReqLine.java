package com.chad.tensuragui.client.rebirth.graph;

/**
 * One row of an edge label's requirement stack, in a full and a short form.
 *
 * @param ep     may be null when unknown.
 * @param weight may be null.
 */
public record ReqLine(String text, String shortText, Double ep, Double weight) {}
