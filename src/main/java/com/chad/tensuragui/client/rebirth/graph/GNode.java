package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph node. A plain class rather than a record because layout passes
 * change its fields in place.
 */
public final class GNode {
    public final String id;
    public int bfs;
    public final NodeInfo info;
    public String name;
    public final List<GEdge> inE = new ArrayList<>();
    public final List<GEdge> outE = new ArrayList<>();

    /** The column; -1 = not placed yet. */
    public int rank = -1;

    public boolean awOnly;

    public boolean special;

    public boolean isFinal;

    public boolean exit;

    public boolean root;

    public boolean selfAw;

    /**
     * Shared by reference in copyNoEdges.
     */
    public List<String> fold;

    public String[] parts;

    public GNode(String id, int bfs, NodeInfo info, String name) {
        this.id = id;
        this.bfs = bfs;
        this.info = info;
        this.name = name;
    }

    /** Shallow copy without edges. */
    public GNode copyNoEdges() {
        // inE and outE start empty; the caller rewires edges.
        GNode c = new GNode(this.id, this.bfs, this.info, this.name);
        c.exit = this.exit;
        c.root = this.root;
        c.selfAw = this.selfAw;
        c.rank = this.rank;
        c.awOnly = this.awOnly;
        c.special = this.special;
        c.isFinal = this.isFinal;
        c.fold = this.fold;
        c.parts = this.parts;
        return c;
    }

    @Override
    public String toString() {
        return id + "@" + rank;
    }
}
