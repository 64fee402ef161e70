package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;

/**
 * A graph edge. A plain class rather than a record because the {@code back}
 * flag is set after construction.
 */
public final class GEdge {
    public final int id;
    public final String u;
    public final String v;
    public final EdgeKind kind;
    public final List<ReqLine> reqs;
    public final NeedRule rule;
    public final Double ep;
    /**
     * Marks an edge that points backwards in rank; column heads skip it.
     */
    public boolean back;

    public GEdge(int id, String u, String v, EdgeKind kind, List<ReqLine> reqs, NeedRule rule, Double ep) {
        this.id = id;
        this.u = u;
        this.v = v;
        this.kind = kind;
        this.reqs = reqs;
        this.rule = rule;
        this.ep = ep;
    }

    /** Copy with new endpoints, keeping id and back flag. */
    public GEdge withEnds(String nu, String nv) {
        // Copies share the reqs list.
        GEdge g = new GEdge(this.id, nu, nv, this.kind, this.reqs, this.rule, this.ep);
        g.back = this.back;
        return g;
    }

    @Override
    public String toString() {
        return u + " -" + kind.id + "-> " + v;
    }
}
