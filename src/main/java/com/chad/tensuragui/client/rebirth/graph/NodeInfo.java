package com.chad.tensuragui.client.rebirth.graph;

/**
 * Just a node's id, name and base EP cost.
 */
public record NodeInfo(String id, String name, double baseEp) {}
