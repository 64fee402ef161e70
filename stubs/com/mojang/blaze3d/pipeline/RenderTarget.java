package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: an off-screen target that keeps its size and
 * clear colour; it allocates no GL objects (its framebuffer and texture ids are 0) and binding, clearing and
 * drawing are no-ops.
 */
public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId;
    protected int colorTextureId;
    protected int depthBufferId;
    public int filterMode;
    private final float[] clearChannels = {1f, 1f, 1f, 0f};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        createBuffers(width, height, clearError);
    }

    /**
     * Only records the size here. Minecraft's also allocates the framebuffer, colour texture and
     * depth buffer, so here their ids stay 0.
     */
    public void createBuffers(int width, int height, boolean clearError) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.width = width;
        this.height = height;
    }

    public void destroyBuffers() {}

    public void copyDepthFrom(RenderTarget other) {}

    public void setFilterMode(int filterMode) { this.filterMode = filterMode; }

    public void checkStatus() {}

    public void bindRead() {}

    public void unbindRead() {}

    public void bindWrite(boolean setViewport) {}

    public void unbindWrite() {}

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Stand-in-internal: the clear colour last set (r, g, b, a). */
    public float[] clearColor() { return clearChannels.clone(); }

    public void blitToScreen(int width, int height) {}

    public void blitToScreen(int width, int height, boolean disableBlend) {}

    public void clear(boolean clearError) {}

    public int getColorTextureId() { return colorTextureId; }

    public int getDepthTextureId() { return depthBufferId; }

    public boolean isStencilEnabled() { return false; }

    public void enableStencil() {}
}
