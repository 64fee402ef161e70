package com.chad.tensuragui.mixin.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.searchtree.SearchTree;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Defers a creative search while its search index is still being built.
 *
 * <p>The creative search index is built off-thread, and searching it blocks until
 * the build finishes. Instead of waiting, the refresh is cancelled and re-applied
 * from {@code containerTick} once the index is done.
 */
@Mixin(value = CreativeModeInventoryScreen.class, remap = false)
public abstract class MixinCreativeSearchResponsive {
    @Shadow(remap = false)
    private static CreativeModeTab selectedTab;

    @Shadow(remap = false)
    private EditBox searchBox;

    @Unique
    private boolean tensura_gui$searchPending;

    @Shadow(remap = false)
    private void refreshSearchResults() {
        throw new AssertionError();
    }

    @Inject(
            method = "refreshSearchResults()V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void tensura_gui$deferIndexWait(CallbackInfo callbackInfo) {
        // Each refresh starts clear; only a refresh blocked below sets the flag again.
        tensura_gui$searchPending = false;

        if (selectedTab == null
                || !selectedTab.hasSearchBar()
                || searchBox == null
                || searchBox.getValue().isEmpty()) {
            return;
        }

        // Without a connection, the search runs as usual.
        if (Minecraft.getInstance().getConnection() == null) {
            return;
        }

        if (!tensura_gui$currentIndex().isDone()) {
            tensura_gui$searchPending = true;
            // Cancelling leaves the old results showing until containerTick re-runs the search.
            callbackInfo.cancel();
        }
    }

    /**
     * Re-runs a deferred search once its index is done, or drops it when the
     * screen, connection, tab or query no longer allow it.
     */
    @Inject(
            method = "containerTick()V",
            at = @At("TAIL"),
            require = 1,
            remap = false
    )
    private void tensura_gui$finishDeferredSearch(CallbackInfo callbackInfo) {
        if (!tensura_gui$searchPending) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Drops the deferred search when the screen closed, the connection or tab changed, or the
        // query was emptied.
        if (
                minecraft.screen != (Object) this
                        || minecraft.getConnection() == null
                        || selectedTab == null
                        || !selectedTab.hasSearchBar()
                        || searchBox == null
                        || searchBox.getValue().isEmpty()
        ) {
            tensura_gui$searchPending = false;
            return;
        }

        if (tensura_gui$currentIndex().isDone()) {
            // Runs the refresh again; it passes the head check now, since the index is done, and
            // clears the flag.
            refreshSearchResults();
        }
    }

    /** The search tree the current query reads: tags for "#" queries, names otherwise. */
    @Unique
    private CompletableFuture<SearchTree<ItemStack>> tensura_gui$currentIndex() {
        // A query starting with "#" searches by tag, so it waits on the tag tree instead of the
        // name tree.
        if (searchBox.getValue().startsWith("#")) {
            return CreativeModeTabSearchRegistry.getTagSearchTree(
                    CreativeModeTabSearchRegistry.getTagSearchKey(selectedTab));
        }
        return CreativeModeTabSearchRegistry.getNameSearchTree(
                CreativeModeTabSearchRegistry.getNameSearchKey(selectedTab));
    }
}
