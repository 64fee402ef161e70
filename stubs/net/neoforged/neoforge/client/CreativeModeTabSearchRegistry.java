package net.neoforged.neoforge.client;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.searchtree.SearchTree;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.client.CreativeModeTabSearchRegistry: the search
 * indexes of the creative tabs. The stand-in builds no index: each tree is done and finds nothing.
 * The real keys are SessionSearchTrees.Key; here a key names its tab.
 */
public final class CreativeModeTabSearchRegistry {
    /** A tab's search index key. */
    public record Key(CreativeModeTab tab, boolean tags) {
    }

    private CreativeModeTabSearchRegistry() {
    }

    public static Key getNameSearchKey(CreativeModeTab tab) {
        return new Key(tab, false);
    }

    public static Key getTagSearchKey(CreativeModeTab tab) {
        return new Key(tab, true);
    }

    public static CompletableFuture<SearchTree<ItemStack>> getNameSearchTree(Key key) {
        return CompletableFuture.completedFuture(query -> List.of());
    }

    public static CompletableFuture<SearchTree<ItemStack>> getTagSearchTree(Key key) {
        return CompletableFuture.completedFuture(query -> List.of());
    }
}
