/*
 * Holds one node label's placement as plain public mutable fields with no logic, so whoever lays
 * labels out sets each value.
 */
package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;

/**
 * 노드 라벨 배치 결과.
 */
public final class Label {

    public int p;
    public String name;
    public String text;
    public List<String> lines;
    public double x;
    public double y;
    public double w;
    public boolean clipped;
    public String cond;
    public List<String> condLines;
    public int nl;
    public double[] lineW;
}
