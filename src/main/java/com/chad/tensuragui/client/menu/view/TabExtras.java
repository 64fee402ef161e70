package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.widget.SageLine;

import java.util.List;

/** Optional per-tab capabilities; every method has a default. */
public interface TabExtras {
    /** Hands the tab a sage line; ignored by default. */
    default void sage(SageLine sage) {}

    /** Whether the tab currently captures input. */
    default boolean capturesInput() { return false; }

    /** Extra areas the tab occupies; none by default. */
    default List<Rect> extraAreas() { return List.of(); }

    /** Whether JEI is hidden while this tab is shown. */
    default boolean hidesJei() { return true; }
}
