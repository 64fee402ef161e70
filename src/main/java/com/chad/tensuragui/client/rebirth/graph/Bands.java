/*
 * Holds nine immutable layout values, with generated accessors, equals and hashCode.
 */
package com.chad.tensuragui.client.rebirth.graph;

public record Bands(
        int k, double score, double gapY, double bandH, int cA, int cB, LabelMode mode, double topA, double topB) {}
