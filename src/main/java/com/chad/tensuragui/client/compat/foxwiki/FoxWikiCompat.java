package com.chad.tensuragui.client.compat.foxwiki;

import com.foxablazeaqzl.wiki.client.FoxWikiScreen;

import io.github.manasmods.tensura.util.client.ScreenHelper;

/**
 * Bridge for opening Fox's Wiki. All Fox's Wiki references are confined to
 * this package so the mod stays optional.
 */
public final class FoxWikiCompat {
    private FoxWikiCompat() {}

    /** Opens the Fox's Wiki screen. */
    public static void openWiki() {
        // Opening through ScreenHelper keeps this call on the shared screen path.
        ScreenHelper.openScreen(new FoxWikiScreen());
    }
}
