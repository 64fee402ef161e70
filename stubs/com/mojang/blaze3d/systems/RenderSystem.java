package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: the render state calls draw nothing; the state the
 * mod reads back (shader, shader colour, shader textures, projection, model-view stack) is kept.
 */
public final class RenderSystem {
    private static Thread renderThread = Thread.currentThread();
    private static ShaderInstance shader;
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static final int[] SHADER_TEXTURES = new int[12];
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.ORTHOGRAPHIC_Z;
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);

    private RenderSystem() {}

    /** Marks the calling thread as the render thread (the window's opener calls this). */
    public static void initRenderThread() { renderThread = Thread.currentThread(); }

    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }

    /**
     * Empty here, so calls off the render thread pass, unlike the game, which throws there.
     */
    public static void assertOnRenderThread() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {}

    public static void blendFunc(int source, int dest) {}

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {}

    public static void blendEquation(int mode) {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void depthFunc(int func) {}

    public static void depthMask(boolean mask) {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void enableScissor(int x, int y, int width, int height) {}

    public static void disableScissor() {}

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {}

    public static void viewport(int x, int y, int width, int height) {}

    public static void clear(int mask, boolean onOsx) {}

    public static void clearColor(float red, float green, float blue, float alpha) {}

    public static void bindTexture(int texture) {}

    public static void activeTexture(int texture) {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() { return SHADER_COLOR; }

    /** No texture is loaded, so a location binds texture 0. */
    public static void setShaderTexture(int unit, ResourceLocation texture) { setShaderTexture(unit, 0); }

    public static void setShaderTexture(int unit, int texture) {
        if (unit >= 0 && unit < SHADER_TEXTURES.length) SHADER_TEXTURES[unit] = texture;
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < SHADER_TEXTURES.length ? SHADER_TEXTURES[unit] : 0;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projection = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() { return projection; }

    public static VertexSorting getVertexSorting() { return vertexSorting; }

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }

    /**
     * Gives the live stack here, while the game gives the matrix that applyModelViewMatrix last
     * copied from the stack.
     */
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }

    public static void applyModelViewMatrix() {}

    /**
     * Both empty here, while the game saves and restores the projection matrix and vertex sorting.
     */
    public static void backupProjectionMatrix() {}

    public static void restoreProjectionMatrix() {}

    public static void lineWidth(float width) {}

    public static void enableColorLogicOp() {}

    public static void disableColorLogicOp() {}
}
