/*
 * Immediate-mode GUI drawing for the title scene: flat, per-vertex-coloured and textured quads,
 * custom-shader quads, additive and alpha glows, a screen copy and depth clears. Each draw method
 * flushes SpriteBatch and then GuiGraphics, sets its own shader, texture, colour, blend and depth
 * state, builds one QUADS buffer in the current pose, submits it, and then resets state. Most draw
 * methods save the current shader and restore it in a finally block; light and shade set state
 * directly and reset colour, blend and depth after the draw. capture fills a shared static copy
 * target whose texture id can be passed to image, which flips V for framebuffer textures.
 * depthLayer brackets caller drawing between two depth-buffer clears.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Immediate-mode GUI drawing helpers: textured and coloured quads, a copy of
 * the main render target, shader-driven quads, glow overlays and depth-buffer
 * clears. Every call flushes pending batches first.
 */
public final class SceneFx {
    /**
     * Blend modes {@link #quad} can draw with: opaque, premultiplied over, or additive.
     */
    public enum Blend { OPAQUE, PREMULTIPLIED, ADD }
    /**
     * Soft radial glow texture used by {@link #light} and {@link #shade}.
     */
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("tensura_gui", "textures/gui/title/lake_glow.png");
    /**
     * Offscreen colour target reused by every capture call; it stays null until the first capture
     * and is resized whenever the main target's size changes, so a texture id returned earlier
     * shows the latest capture.
     */
    private static TextureTarget copy;
    private SceneFx() {}
    /**
     * Draws a whole GL texture as a premultiplied quad; the texture's V axis is flipped
     * (bottom-up, as for framebuffer textures).
     */
    public static void image(GuiGraphics graphics, int textureId, float x, float y,
                             float width, float height, float alpha) {
        // A zero or negative alpha returns before any flush, so pending batches stay queued and
        // nothing is drawn.
        if (alpha <= 0f) return;
        // SpriteBatch is flushed before GuiGraphics so geometry already queued by either is drawn
        // beneath this quad rather than over it.
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        // The caller's shader is put back in the finally block; if none was set, the position-tex
        // shader stays active.
        ShaderInstance saved = RenderSystem.getShader();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, textureId);
        // Every channel is scaled by alpha to match the premultiplied blend below; at alpha 0.5 an
        // opaque white texel adds 0.5 to each channel and keeps half of the destination.
        RenderSystem.setShaderColor(alpha, alpha, alpha, alpha);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        try {
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX);
            // The top edge samples v = 1 and the bottom edge v = 0, so a framebuffer texture,
            // whose rows start at the bottom, appears upright.
            bb.addVertex(pose, x, y, 0f).setUv(0f, 1f);
            bb.addVertex(pose, x, y + height, 0f).setUv(0f, 0f);
            bb.addVertex(pose, x + width, y + height, 0f).setUv(1f, 0f);
            bb.addVertex(pose, x + width, y, 0f).setUv(1f, 1f);
            BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * Draws premultiplied textured quads; each entry holds four vertices as
     * {@code x, y, u, v}.
     */
    public static void mapped(GuiGraphics graphics, int textureId, List<float[]> quads, float alpha) {
        // An empty list or a non-positive alpha returns without flushing anything.
        if (alpha <= 0f || quads.isEmpty()) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        ShaderInstance saved = RenderSystem.getShader();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, textureId);
        RenderSystem.setShaderColor(alpha, alpha, alpha, alpha);
        RenderSystem.disableDepthTest();
        // With culling off, quads are drawn whichever winding order the caller's vertices use.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        try {
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX);
            for (float[] quad : quads) {
                for (int v = 0; v < 4; v++) {
                    // Vertex v reads quad[4v] to quad[4v + 3] as x, y, u, v, so each array needs
                    // at least 16 floats; for example, v = 2 reads indices 8 to 11.
                    bb.addVertex(pose, quad[v * 4], quad[v * 4 + 1], 0f)
                            .setUv(quad[v * 4 + 2], quad[v * 4 + 3]);
                }
            }
            // All quads share one texture and alpha and go out in a single draw call.
            BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * Draws flat-coloured quads; each entry holds four {@code x, y} pairs followed by
     * one ARGB colour stored as raw float bits.
     */
    public static void faces(GuiGraphics graphics, List<float[]> faces) {
        if (faces.isEmpty()) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        ShaderInstance saved = RenderSystem.getShader();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // The shader colour is reset to white so a tint left by earlier drawing cannot scale the
        // vertex colours.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // The default blend function is straight alpha, so the colours here are not premultiplied,
        // unlike in image and mapped.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        try {
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_COLOR);
            for (float[] face : faces) {
                for (int v = 0; v < 4; v++) {
                    // face[8] holds the ARGB int stored as float bits; floatToRawIntBits returns
                    // the exact pattern even for NaN bit patterns, such as opaque red 0xFFFF0000,
                    // whose exponent bits are all set. Each array needs at least 9 floats.
                    bb.addVertex(pose, face[v * 2], face[v * 2 + 1], 0f)
                            .setColor(Float.floatToRawIntBits(face[8]));
                }
            }
            BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * Draws per-vertex coloured quads; each entry holds four {@code x, y} pairs followed by
     * four ARGB colours stored as raw float bits.
     */
    public static void shaded(GuiGraphics graphics, List<float[]> faces) {
        if (faces.isEmpty()) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        ShaderInstance saved = RenderSystem.getShader();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        try {
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_COLOR);
            for (float[] face : faces) {
                for (int v = 0; v < 4; v++) {
                    // Vertex v takes its colour from face[8 + v], so each array needs at least 12
                    // floats; the last vertex uses face[11].
                    bb.addVertex(pose, face[v * 2], face[v * 2 + 1], 0f)
                            .setColor(Float.floatToRawIntBits(face[8 + v]));
                }
            }
            BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * Draws a UV sub-rectangle of a texture with the given opacity.
     */
    public static void cutout(GuiGraphics graphics, ResourceLocation texture, float x, float y,
                              float width, float height, float u0, float v0, float u1, float v1, float alpha) {
        // Alpha below 0.003 and empty or inverted sizes return before flushing.
        if (alpha < 0.003f || width <= 0f || height <= 0f) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        ShaderInstance saved = RenderSystem.getShader();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, texture);
        // Only alpha is scaled here, matching the straight-alpha default blend set below.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX);
            // u0 and v0 map to the top-left corner and v1 to the bottom, with no flip, unlike
            // image.
            bb.addVertex(pose, x, y, 0f).setUv(u0, v0);
            bb.addVertex(pose, x, y + height, 0f).setUv(u0, v1);
            bb.addVertex(pose, x + width, y + height, 0f).setUv(u1, v1);
            bb.addVertex(pose, x + width, y, 0f).setUv(u1, v0);
            BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * One textured quad: four {@code x, y} positions, four {@code u, v} pairs and an ARGB colour.
     */
    public record MaterialFace(float[] positions, float[] uv, int color) {}
    /**
     * Draws textured, tinted quads from one texture.
     */
    public static void materials(GuiGraphics graphics, ResourceLocation sampler, List<MaterialFace> faces) {
        // An empty face list returns without flushing.
        if (faces.isEmpty()) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        ShaderInstance saved = RenderSystem.getShader();
        // The position-tex-colour shader multiplies each texel by the face's vertex colour.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, sampler);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            org.joml.Matrix4f pose = graphics.pose().last().pose();
            var bb = com.mojang.blaze3d.vertex.Tesselator.getInstance().begin(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR);
            for (var face : faces) {
                for (int v = 0; v < 4; v++) {
                    // positions and uv each need at least 8 floats, read as four pairs in vertex
                    // order; the same colour goes to all four vertices.
                    bb.addVertex(pose, face.positions[v * 2], face.positions[v * 2 + 1], 0f)
                            .setUv(face.uv[v * 2], face.uv[v * 2 + 1]).setColor(face.color);
                }
            }
            com.mojang.blaze3d.vertex.BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * Blits the main render target's colour into a texture copy and returns its texture id.
     */
    public static int capture(GuiGraphics graphics) {
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        var main = Minecraft.getInstance().getMainRenderTarget();
        // The copy is created or resized only when it is missing or its size differs from the main
        // target, so repeated captures at the same size reuse it.
        if (copy == null || copy.width != main.width || copy.height != main.height) {
            if (copy == null) copy = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
            else copy.resize(main.width, main.height, Minecraft.ON_OSX);
            // Linear filtering smooths the copy when it is drawn at a size other than its own.
            copy.setFilterMode(9729); // GL_LINEAR
            // Creating or resizing the copy leaves it bound, so the main target is bound again as
            // the write target before the blit.
            main.bindWrite(true);
        }
        // The blit reads from the main target and writes into the copy at the same size, so
        // nearest filtering copies pixels one to one.
        GlStateManager._glBindFramebuffer(36008, main.frameBufferId); // GL_READ_FRAMEBUFFER
        GlStateManager._glBindFramebuffer(36009, copy.frameBufferId); // GL_DRAW_FRAMEBUFFER
        // GL_COLOR_BUFFER_BIT, GL_NEAREST
        GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height, 0, 0, copy.width, copy.height,
                16384, 9728);
        // Rebinds the main target so later GUI drawing lands on screen; false leaves the viewport
        // unchanged.
        main.bindWrite(false);
        // The id refers to the shared copy, so its contents change on the next capture.
        return copy.getColorTextureId();
    }
    /**
     * Draws a quad through the given shader with the chosen blend mode.
     */
    public static void quad(GuiGraphics graphics, ShaderInstance shader,
                            float x1, float y1, float x2, float y2,
                            float u0, float v0, float u1, float v1, Blend blend) {
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        ShaderInstance saved = RenderSystem.getShader();
        // The caller's shader receives POSITION_TEX vertices, so it must accept that vertex
        // format.
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableDepthTest();
        switch (blend) {
            // With blending off, the shader's output replaces the destination, including its
            // alpha.
            case OPAQUE -> RenderSystem.disableBlend();
            case PREMULTIPLIED -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            }
            case ADD -> {
                RenderSystem.enableBlend();
                // Additive blending adds the full source to the destination; a destination value
                // of 0.4 plus a source of 0.3 gives 0.7, and the sum clamps at 1 on normalized
                // targets.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            }
        }
        try {
            Matrix4f pose = graphics.pose().last().pose();
            var bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            bb.addVertex(pose, x1, y1, 0f).setUv(u0, v0);
            bb.addVertex(pose, x1, y2, 0f).setUv(u0, v1);
            bb.addVertex(pose, x2, y2, 0f).setUv(u1, v1);
            bb.addVertex(pose, x2, y1, 0f).setUv(u1, v0);
            BufferUploader.drawWithShader(bb.buildOrThrow());
        } finally {
            if (saved != null) RenderSystem.setShader(() -> saved);
            // Every blend mode ends with blending disabled and the default function, so the next
            // caller starts from the same state.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
        }
    }
    /**
     * Additive tinted glow from {@link #GLOW}, centred on {@code cx, cy}.
     */
    public static void light(GuiGraphics graphics, float cx, float cy,
                             float halfW, float halfH, int tint, float alpha) {
        // Alpha at or below 0.003 and non-positive half-sizes return before flushing.
        if (alpha <= 0.003f || halfW <= 0f || halfH <= 0f) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        Matrix4f p = graphics.pose().last().pose();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, GLOW);
        // The tint is read as 0xRRGGBB, and its top byte is ignored; for example, 0xFF8040 gives
        // red 1.0, green about 0.502 and blue about 0.251. Alpha comes from the argument, capped
        // at 1.
        RenderSystem.setShaderColor((tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f,
                (tint & 255) / 255f, Math.min(1f, alpha));
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // With SRC_ALPHA and ONE, the tinted glow, weighted by the texture alpha times alpha, is
        // added to the destination, so it can only brighten.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX);
        // The quad spans cx ± halfW and cy ± halfH, with v = 0 at the top, so the glow texture is
        // not flipped.
        bb.addVertex(p, cx - halfW, cy - halfH, 0f).setUv(0f, 0f);
        bb.addVertex(p, cx - halfW, cy + halfH, 0f).setUv(0f, 1f);
        bb.addVertex(p, cx + halfW, cy + halfH, 0f).setUv(1f, 1f);
        bb.addVertex(p, cx + halfW, cy - halfH, 0f).setUv(1f, 0f);
        BufferUploader.drawWithShader(bb.buildOrThrow());
        // Colour, blend and depth are reset after the draw, but the previous shader is not
        // restored, so the position-tex shader stays active.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }
    /**
     * Alpha-blended tinted glow from {@link #GLOW}, centred on {@code cx, cy}; used
     * with a dark tint it darkens the area beneath.
     */
    public static void shade(GuiGraphics graphics, float cx, float cy,
                             float halfW, float halfH, int tint, float alpha) {
        // The same early return as light: faint alpha or empty extents skip drawing and flushing.
        if (alpha <= 0.003f || halfW <= 0f || halfH <= 0f) return;
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        Matrix4f p = graphics.pose().last().pose();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, GLOW);
        RenderSystem.setShaderColor((tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f,
                (tint & 255) / 255f, Math.min(1f, alpha));
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // The default alpha blend mixes the destination toward the tint by the texture alpha times
        // alpha, so a black tint darkens the centre most and fades out toward the edges.
        RenderSystem.defaultBlendFunc();
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX);
        bb.addVertex(p, cx - halfW, cy - halfH, 0f).setUv(0f, 0f);
        bb.addVertex(p, cx - halfW, cy + halfH, 0f).setUv(0f, 1f);
        bb.addVertex(p, cx + halfW, cy + halfH, 0f).setUv(1f, 1f);
        bb.addVertex(p, cx + halfW, cy - halfH, 0f).setUv(1f, 0f);
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // The blend function is already the default, so only blending and the depth test are
        // reset.
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }
    /**
     * Runs draws with the depth buffer cleared before and after.
     */
    public static void depthLayer(GuiGraphics graphics, Runnable raise) {
        // Clearing first keeps earlier depth values from hiding the caller's draws behind older
        // geometry.
        clearDepth(graphics);
        try {
            raise.run();
        } finally {
            // Clearing again in finally, even if raise throws, keeps the caller's depth values
            // from hiding later GUI drawing.
            clearDepth(graphics);
        }
    }
    /**
     * Flushes pending draws and clears the depth buffer.
     */
    public static void clearDepth(GuiGraphics graphics) {
        // Pending batches are drawn before the clear so that they still test against the depth
        // values they were queued with.
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        RenderSystem.clear(256, Minecraft.ON_OSX); // GL_DEPTH_BUFFER_BIT
    }
}
