package com.chad.tensuragui.client.compat.ftblibrary;

import dev.ftb.mods.ftblibrary.api.client.FTBLibraryClientApi;

/**
 * Thin seam over the optional FTB Library API.
 */
public final class FtbLibraryCompat {
    private FtbLibraryCompat() {
    }

    /**
     * Keeps screens matching {@code matchers} out of FTB Library's sidebar.
     */
    public static void blacklist(String... matchers) {
        // Resolved on each call, so this class must only be reached when FTB Library is loaded.
        FTBLibraryClientApi.get().addSidebarScreenBlacklist(matchers);
    }
}
