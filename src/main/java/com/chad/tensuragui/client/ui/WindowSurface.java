/*
 * Paints GUI drawing into a private off-screen colour target and later blends that image back onto
 * the screen through a polygon. capture must come before draw. It sizes and clears the target to
 * match the main framebuffer, points drawing at it while paint runs, then restores the GL
 * bindings, blend equations, viewport and scissor it changed. draw fans the polygon into triangles
 * whose texture coordinates are their own screen positions, so captured pixels return in place,
 * clipped to the shape and scaled by alpha. close frees the target, and a later capture builds a
 * new one.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL32;

/**
 * Reusable off-screen paint-and-composite helper.
 *
 * <p>Callers paint ordinary geometry with the normal draw helpers into the target, which is then
 * composited back through a polygon.
 */
public final class WindowSurface implements AutoCloseable {
    /**
     * Created by the first capture and resized to match the main target; null again after close.
     */
    private TextureTarget target;

    public void capture(GuiGraphics g, Runnable paint) {
        // Flushes batched drawing first so geometry queued earlier lands in the main target, not
        // the off-screen one.
        SpriteBatch.flushForImmediate(g);
        g.flush();
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // Saves each piece of GL state changed below so the outer finally can put it back.
        int prevRead = org.lwjgl.opengl.GL32.glGetInteger(org.lwjgl.opengl.GL32.GL_READ_FRAMEBUFFER_BINDING);
        int prevDraw = org.lwjgl.opengl.GL32.glGetInteger(org.lwjgl.opengl.GL32.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevBlendRgb = org.lwjgl.opengl.GL32.glGetInteger(org.lwjgl.opengl.GL32.GL_BLEND_EQUATION_RGB);
        int prevBlendAlpha = org.lwjgl.opengl.GL32.glGetInteger(org.lwjgl.opengl.GL32.GL_BLEND_EQUATION_ALPHA);
        int[] viewport = new int[4];
        org.lwjgl.opengl.GL32.glGetIntegerv(org.lwjgl.opengl.GL32.GL_VIEWPORT, viewport);
        boolean scissorTest = org.lwjgl.opengl.GL32.glIsEnabled(org.lwjgl.opengl.GL32.GL_SCISSOR_TEST);
        try {
            if (target == null) {
                target = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
                target.setFilterMode(org.lwjgl.opengl.GL11.GL_LINEAR);
            } else if (target.width != main.width || target.height != main.height) {
                target.resize(main.width, main.height, Minecraft.ON_OSX);
            }
            // Clear the whole target regardless of the active scissor, then restore it for painting.
            target.setClearColor(0f, 0f, 0f, 0f);
            org.lwjgl.opengl.GL32.glDisable(org.lwjgl.opengl.GL32.GL_SCISSOR_TEST);
            target.clear(Minecraft.ON_OSX);
            target.bindWrite(true);
            if (scissorTest) org.lwjgl.opengl.GL32.glEnable(org.lwjgl.opengl.GL32.GL_SCISSOR_TEST);
            // Colour adds up as usual; alpha keeps the strongest coverage.
            org.lwjgl.opengl.GL32.glBlendEquationSeparate(org.lwjgl.opengl.GL32.GL_FUNC_ADD, org.lwjgl.opengl.GL32.GL_MAX);
            try {
                paint.run();
            } finally {
                // Flushes while the target is still bound, so everything paint queued is drawn
                // into it before bindings are restored.
                SpriteBatch.flushForImmediate(g);
                g.flush();
            }
        } finally {
            // Runs even if paint throws, so later drawing does not keep going to the off-screen
            // target.
            org.lwjgl.opengl.GL32.glBlendEquationSeparate(prevBlendRgb, prevBlendAlpha);
            org.lwjgl.opengl.GL32.glBindFramebuffer(org.lwjgl.opengl.GL32.GL_READ_FRAMEBUFFER, prevRead);
            org.lwjgl.opengl.GL32.glBindFramebuffer(org.lwjgl.opengl.GL32.GL_DRAW_FRAMEBUFFER, prevDraw);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            if (scissorTest) org.lwjgl.opengl.GL32.glEnable(org.lwjgl.opengl.GL32.GL_SCISSOR_TEST);
            else org.lwjgl.opengl.GL32.glDisable(org.lwjgl.opengl.GL32.GL_SCISSOR_TEST);
        }
    }

    public void draw(GuiGraphics g, float[][] polygon, float alpha) {
        // Nothing has been captured before the first capture, and an alpha of zero or less draws
        // nothing.
        if (target == null || alpha <= 0) return;
        SpriteBatch.flushForImmediate(g);
        g.flush();
        ShaderInstance previous = RenderSystem.getShader();
        int texture = RenderSystem.getShaderTexture(0);
        Minecraft mc = Minecraft.getInstance();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, target.getColorTextureId());
        // Since the texels are premultiplied, scaling all four channels by alpha fades colour and
        // coverage together.
        RenderSystem.setShaderColor(alpha, alpha, alpha, alpha);
        RenderSystem.disableDepthTest();
        // The polygon may be wound either way, so culling is off.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // Target contents are premultiplied: composite with ONE / ONE_MINUS_SRC_ALPHA.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        try {
            Matrix4f pose = g.pose().last().pose();
            BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
            float[] vertices = vertices(polygon, pose, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
            for (int i = 0; i < vertices.length; i += 4) {
                buffer.addVertex(pose, vertices[i], vertices[i + 1], 0f).setUv(vertices[i + 2], vertices[i + 3]);
            }
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            // Puts back the shader and texture; blending ends disabled with the default function,
            // and culling and depth testing end enabled, whatever they were before.
            if (previous != null) RenderSystem.setShader(() -> previous);
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Fans the polygon from the average of its points, one triangle per consecutive pair, 4 floats
     * (x, y, u, v) per vertex. No edge joins the last point to the first, so the last should
     * repeat the first: a closed square of 5 points gives 4 triangles and 48 floats. The fan
     * covers the shape exactly only when every edge faces the average point, as in convex shapes.
     * An empty array ends in NegativeArraySizeException.
     */
    public static float[] vertices(float[][] polygon, Matrix4f pose, int screenWidth, int screenHeight) {
        float centerX = 0, centerY = 0;
        for (float[] p : polygon) {
            centerX += p[0];
            centerY += p[1];
        }
        centerX /= polygon.length;
        centerY /= polygon.length;
        float[] result = new float[(polygon.length - 1) * 3 * 4];
        int i = 0;
        for (int s = 0; s < polygon.length - 1; s++) {
            for (float[] p : new float[][]{{centerX, centerY}, polygon[s], polygon[s + 1]}) {
                Vector3f projected = pose.transformPosition(p[0], p[1], 0f, new Vector3f());
                result[i++] = p[0];
                result[i++] = p[1];
                // UV is the projected screen position over the GUI-scaled screen size, v flipped
                // because texture rows start at the bottom, so each fragment samples the target
                // where it sits.
                result[i++] = projected.x / screenWidth;
                result[i++] = 1f - projected.y / screenHeight;
            }
        }
        return result;
    }

    @Override
    public void close() {
        if (target == null) return;
        // Restore the previous bindings after release, falling back to 0 where they pointed at the
        // released target.
        int prevRead = org.lwjgl.opengl.GL32.glGetInteger(org.lwjgl.opengl.GL32.GL_READ_FRAMEBUFFER_BINDING);
        int prevDraw = org.lwjgl.opengl.GL32.glGetInteger(org.lwjgl.opengl.GL32.GL_DRAW_FRAMEBUFFER_BINDING);
        // Kept before release so bindings that pointed at this framebuffer can be recognised
        // afterwards.
        int released = target.frameBufferId;
        try {
            target.destroyBuffers();
        } finally {
            // Cleared even if release throws, so the next capture builds a fresh target.
            target = null;
            org.lwjgl.opengl.GL32.glBindFramebuffer(org.lwjgl.opengl.GL32.GL_READ_FRAMEBUFFER, prevRead == released ? 0 : prevRead);
            org.lwjgl.opengl.GL32.glBindFramebuffer(org.lwjgl.opengl.GL32.GL_DRAW_FRAMEBUFFER, prevDraw == released ? 0 : prevDraw);
        }
    }
}
