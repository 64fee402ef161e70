package net.minecraft.client.searchtree;

/** Stand-in for net.minecraft.client.searchtree.SearchTree: skeleton, to be filled from the callers. */
public class SearchTree {
}
