/*
 * Draws additive glow quads in one batch, with static state shared across calls in a fixed order.
 * begin flushes pending sprite drawing, records the texture and opens a quad buffer. quad and dot
 * append vertices. end builds and draws the buffer under additive blending, then restores the
 * blend state. Calls made outside a begin/end pair do nothing, because buf is null then.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Vertex-coloured quads submitted with additive blending. The colour is scaled
 * by the quad's value, so it carries both the tint and the energy; the alpha
 * blend factors (ZERO, ONE) leave the framebuffer alpha untouched.
 */
public final class LightBatch {
    private LightBatch() {}

    private static BufferBuilder buf;
    private static ResourceLocation tex;

    public static void begin(GuiGraphics g, SmoothTex map) {
        SpriteBatch.flushForImmediate(g);
        tex = map.id();
        buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
    }

    /** Quad whose colour is scaled by the given value (capped at 1); the
     *  vertex alpha is always opaque. */
    public static void quad(GuiGraphics g, float x, float y, float w, float h, int rgb, float value) {
        // Quads are skipped when no batch is open, when they have no area, or when the value is so
        // low that the scaled colour would add almost nothing.
        if (buf == null || value <= 0.004f || w <= 0 || h <= 0) return;
        float b = Math.min(1f, value);
        // Each channel is scaled by the capped value and truncated. For example, rgb 0x80FF40 at
        // value 0.5 gives 0x40, 0x7F and 0x20, so the colour is 0xFF407F20.
        int c = 0xFF000000
                | ((int) (((rgb >> 16) & 0xFF) * b) << 16)
                | ((int) (((rgb >> 8) & 0xFF) * b) << 8)
                | (int) ((rgb & 0xFF) * b);
        Matrix4f m = g.pose().last().pose();
        // The corners go top-left, bottom-left, bottom-right, top-right, and the UVs span the
        // whole texture.
        buf.addVertex(m, x, y, 0).setUv(0, 0).setColor(c);
        buf.addVertex(m, x, y + h, 0).setUv(0, 1).setColor(c);
        buf.addVertex(m, x + w, y + h, 0).setUv(1, 1).setColor(c);
        buf.addVertex(m, x + w, y, 0).setUv(1, 0).setColor(c);
    }

    public static void dot(GuiGraphics g, float cx, float cy, float r, int rgb, float value) {
        // The square has side 2r and is centred on (cx, cy).
        quad(g, cx - r, cy - r, r * 2f, r * 2f, rgb, value);
    }

    public static void end() {
        BufferBuilder b = buf;
        // buf is cleared before building, so later quads are ignored until the next begin.
        buf = null;
        MeshData data = b == null ? null : b.build();
        // If build returns no mesh, nothing is drawn and no render state is touched.
        if (data == null) return;
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        // Colour is the source plus the destination, and the destination alpha is kept.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        // Depth writes stay off only for this draw.
        RenderSystem.depthMask(false);
        BufferUploader.drawWithShader(data);
        RenderSystem.depthMask(true);
        // Restoring the default blend keeps later drawing from being additive.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
