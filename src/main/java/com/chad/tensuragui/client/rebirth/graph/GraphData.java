package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rebirth graph: root, nodes, edges, exit nodes and node info.
 */
public record GraphData(
        String root, List<String> nodes, List<EdgeData> edges, Set<String> exits, Map<String, NodeInfo> info) {}
