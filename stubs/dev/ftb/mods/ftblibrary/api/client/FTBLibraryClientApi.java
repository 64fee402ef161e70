package dev.ftb.mods.ftblibrary.api.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for FTB Library's FTBLibraryClientApi: keeps the screen matchers (class names) that FTB Library's sidebar
 * stays off.
 */
public final class FTBLibraryClientApi {
    private static final FTBLibraryClientApi INSTANCE = new FTBLibraryClientApi();

    private final List<String> sidebarBlacklist = new ArrayList<>();

    private FTBLibraryClientApi() {
    }

    public static FTBLibraryClientApi get() {
        return INSTANCE;
    }

    public synchronized void addSidebarScreenBlacklist(String... matchers) {
        for (String matcher : matchers) {
            if (matcher != null && !sidebarBlacklist.contains(matcher)) sidebarBlacklist.add(matcher);
        }
    }

    /** The matchers added, in order. */
    public synchronized List<String> getSidebarScreenBlacklist() {
        return List.copyOf(sidebarBlacklist);
    }

    /** Whether the sidebar stays off this screen: its class name was added. */
    public synchronized boolean isSidebarBlacklisted(Screen screen) {
        return screen != null && sidebarBlacklist.contains(screen.getClass().getName());
    }
}
