package io.github.manasmods.tensura.data;

/** Stand-in for io.github.manasmods.tensura.data.TensuraTags: skeleton, to be filled from the callers. */
public class TensuraTags {
}
