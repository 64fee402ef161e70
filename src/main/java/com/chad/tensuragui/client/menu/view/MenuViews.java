/*
 * Holds the single skin shared by the process, starting as PlaceholderSkin.INSTANCE; setSkin
 * rejects null.
 */
package com.chad.tensuragui.client.menu.view;

import java.util.Objects;

/** Process-wide skin selection. */
public final class MenuViews {
    private static MenuSkin skin = PlaceholderSkin.INSTANCE;

    private MenuViews() {}

    public static MenuSkin skin() { return skin; }

    public static void setSkin(MenuSkin next) { skin = Objects.requireNonNull(next, "skin"); }
}
