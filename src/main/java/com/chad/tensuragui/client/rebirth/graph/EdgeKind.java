package com.chad.tensuragui.client.rebirth.graph;

/**
 * The edge kinds with their sort {@code order} and {@code roadWeight};
 * {@code special} marks the item/event kinds.
 */
public enum EdgeKind {
    /**
     * ITEM and EVENT share order 2; the road weight raises the routing cost of special and awaken
     * edges.
     */
    EVOLVE("evolve", 0, 1.0),
    FATE("fate", 1, 1.0),
    ITEM("item", 2, 1.2),
    EVENT("event", 2, 1.2),
    AWAKEN("awaken", 3, 1.6);

    public final String id;
    private final int order;
    private final double roadWeight;

    EdgeKind(String id, int order, double roadWeight) {
        this.id = id;
        this.order = order;
        this.roadWeight = roadWeight;
    }

    public int order() {
        return order;
    }

    public double roadWeight() {
        return roadWeight;
    }

    public boolean special() {
        return this == ITEM || this == EVENT;
    }

    /**
     * Null for an unknown id.
     */
    public static EdgeKind parse(String s) {
        for (EdgeKind k : values()) if (k.id.equals(s)) return k;
        return null;
    }
}
