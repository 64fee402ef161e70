package com.chad.tensuragui.client.rebirth.data;

import javax.annotation.Nullable;

/**
 * A handle to the awakening query for one id, answered by whichever store
 * its binding currently points at.
 */
public final class AwakeningRef {

    /** The shared binding: which store answers, or null when none does. */
    static final class Binding { @Nullable GraphStore store; }

    /**
     * The shared empty ref with its own never-bound binding always yields a null result.
     */
    static final AwakeningRef NONE = new AwakeningRef("", new Binding());

    private final String id;
    private final Binding binding;

    AwakeningRef(String id, Binding binding) {
        this.id = id;
        this.binding = binding;
    }

    /** The store currently bound, or null when there is none. */
    @Nullable
    public GraphStore store() { return binding.store; }

    /** The awakening result for this id from the bound store; null without a store or id. */
    @Nullable
    public AwakeningPaths.Result result() {
        GraphStore s = binding.store;
        // An empty id gives null without asking the store, even when one is bound.
        return s == null || id.isEmpty() ? null : s.awakening(id);
    }
}
