package com.chad.tensuragui.client.compat.ftbchunks;

/** Reflective zero-import opener for FTB Chunks' world-map screen. */
public final class FtbChunksCompat {
    private FtbChunksCompat() {}

    /** Opens the FTB world map and reports whether the optional bridge succeeded. */
    public static boolean openMap() {
        try {
            // The class is looked up by name, so nothing is loaded when FTB Chunks is absent; only
            // a Boolean TRUE result counts as success.
            return Boolean.TRUE.equals(Class.forName("dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen")
                    .getMethod("openMap").invoke(null));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
