package net.minecraft.client.searchtree;

import java.util.List;

/** Stand-in for Minecraft's net.minecraft.client.searchtree.SearchTree: finds entries by text. */
@FunctionalInterface
public interface SearchTree<T> {
    List<T> search(String query);
}
