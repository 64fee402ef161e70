package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: the blend factors and the thin GL wrappers, as no-ops. */
public final class GlStateManager {
    private GlStateManager() {}

    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {}

    public static void _enableBlend() {}

    public static void _disableBlend() {}

    public static void _bindTexture(int texture) {}

    public static void _viewport(int x, int y, int width, int height) {}

    /**
     * Always 0 here, whereas Minecraft's asks GL for the current value.
     */
    public static int _getInteger(int name) { return 0; }

    /** Source blend factors with their GL values. */
    public enum SourceFactor {
        ONE(1),
        SRC_ALPHA(770),
        ZERO(0);

        public final int value;

        SourceFactor(int value) { this.value = value; }
    }

    /** Destination blend factors with their GL values. */
    public enum DestFactor {
        ONE(1),
        ONE_MINUS_SRC_ALPHA(771);

        public final int value;

        DestFactor(int value) { this.value = value; }
    }
}
