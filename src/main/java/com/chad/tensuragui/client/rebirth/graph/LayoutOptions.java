package com.chad.tensuragui.client.rebirth.graph;

import java.util.Set;

/** Inputs to one layout that come from outside the graph: route, LOD policy,
 *  and the node under the cursor. */
public record LayoutOptions(LayoutOptions.Mode mode, Set<String> route, Set<GEdge> roadE, String hover, Boolean bands, boolean noLod1) {
    /**
     * FULL is the only mode; full() always uses it.
     */
    public enum Mode {FULL}

    public static LayoutOptions full(Set<String> route, Set<GEdge> roadE, String hover) {
        // bands is left null and noLod1 set to false.
        return new LayoutOptions(Mode.FULL, route, roadE, hover, null, false);
    }
}
