package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Theme-agnostic drawing primitives. Every method takes EXPLICIT coordinates and
 * colors — no theme or style knowledge.
 */
public final class Draw {

    private Draw() {}

    // ===================================================================================
    // TIER 1 — Sprite (texture) primitives.
    // ===================================================================================

    /** Draws {@code sprite} at its NATIVE size. */
    public static void sprite(GuiGraphics g, Sprite s, int x, int y) {
        sprite(g, s, x, y, s.w(), s.h());
    }

    /** Draws {@code sprite} stretched to {@code w},{@code h}. Non-positive sizes draw nothing. */
    public static void sprite(GuiGraphics g, Sprite s, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // When RunicIcons reports that it drew the sprite, the normal blit is skipped.
        if (RunicIcons.sprite(g, s, x, y, w, h, 1.0F)) return;
        // While batching, the blit is queued instead, and the batch handles blend state itself.
        if (SpriteBatch.active()) { SpriteBatch.blitSprite(g, s.id(), x, y, w, h); return; }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.blitSprite(s.id(), x, y, w, h);
        RenderSystem.disableBlend();
    }

    /** Draws {@code sprite} mapped to a layout {@link Rect}. */
    public static void sprite(GuiGraphics g, Sprite s, Rect r) {
        sprite(g, s, r.x(), r.y(), r.w(), r.h());
    }

    /** Draws {@code sprite} at its native size at a fractional position. */
    public static void sprite(GuiGraphics g, Sprite s, float x, float y) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);             // translation is exact
        sprite(g, s, 0, 0, s.w(), s.h());    // integer blit at the fractional offset
        pose.popPose();
    }

    /** Draws {@code sprite} NATIVE-sized with its center at (cx, cy). */
    public static void spriteCentered(GuiGraphics g, Sprite s, float cx, float cy) {
        sprite(g, s, cx - s.w() / 2f, cy - s.h() / 2f);
    }

    /** Draws {@code sprite} stretched at {@code alpha} opacity. Near-zero alpha draws nothing;
     *  near-full alpha draws it plain. */
    public static void sprite(GuiGraphics g, Sprite s, int x, int y, int w, int h, float alpha) {
        // The near-0 and near-1 cutoffs skip the color state change when it would not show.
        if (alpha <= 0.002F) return;
        if (RunicIcons.sprite(g, s, x, y, w, h, alpha)) return;
        // Near-full alpha skips setColor entirely, so the plain path leaves the shader color as it
        // is.
        if (alpha >= 0.998F) { sprite(g, s, x, y, w, h); return; }
        g.setColor(1f, 1f, 1f, alpha);
        sprite(g, s, x, y, w, h);
        // setColor is reset to opaque white because the color persists into later draws.
        g.setColor(1f, 1f, 1f, 1f);
    }

    /** Draws {@code sprite} stretched and tinted by the {@code argb} color. */
    public static void spriteTinted(GuiGraphics g, Sprite s, int x, int y, int w, int h, int argb) {
        // RunicIcons gets the alpha byte scaled to 0..1 before Palette's tint is applied.
        if (RunicIcons.sprite(g, s, x, y, w, h, (argb >>> 24) / 255f)) return;
        float[] c = Palette.rgba(argb);
        g.setColor(c[0], c[1], c[2], c[3]);
        sprite(g, s, x, y, w, h);
        g.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Draws {@code sprite} stretched without enabling blending. The sprite batch is flushed
     * first so this immediate blit lands after anything already queued.
     */
    public static void spriteOpaque(GuiGraphics g, Sprite s, int x, int y, int w, int h) {
        // Without this flush, queued sprites would be drawn later and land on top of the immediate
        // blit.
        SpriteBatch.flushForImmediate(g);
        g.blitSprite(s.id(), x, y, w, h);
    }

    /**
     * Draws {@code sprite} (native size) at ({@code x}, {@code y}) mirrored horizontally and/or
     * vertically with blending, by flipping the pose before an immediate blit. The sprite batch
     * is flushed first.
     */
    public static void spriteFlipped(GuiGraphics g, Sprite s, int x, int y, boolean flipH, boolean flipV) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x + (flipH ? s.w() : 0), y + (flipV ? s.h() : 0), 0);
        pose.scale(flipH ? -1 : 1, flipV ? -1 : 1, 1);
        // A single-axis mirror reverses triangle winding, which face culling would drop.
        // Disable cull only then; identity / both-axis preserve winding.
        boolean culled = flipH != flipV;
        // The flush happens after the pose change and before the cull change, so queued sprites
        // draw with the normal cull state.
        SpriteBatch.flushForImmediate(g);
        if (culled) RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.blitSprite(s.id(), 0, 0, s.w(), s.h());
        RenderSystem.disableBlend();
        if (culled) RenderSystem.enableCull();
        pose.popPose();
    }

    /**
     * Draws the {@code w × h} region of {@code sprite} starting at ({@code u}, {@code v}) in its
     * {@code w()} × {@code h()} space, at ({@code x}, {@code y}).
     */
    public static void sub(GuiGraphics g, Sprite s, int u, int v, int w, int h, int x, int y) {
        if (SpriteBatch.active()) {
            SpriteBatch.blitSprite(g, s.id(), s.w(), s.h(), u, v, x, y, w, h);
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.blitSprite(s.id(), s.w(), s.h(), u, v, x, y, w, h);
        RenderSystem.disableBlend();
    }

    /** Draws one {@code cellW × cellH} cell from a {@link Sheets.SpriteSheet}. */
    public static void cell(GuiGraphics g, Sheets.SpriteSheet s, int cell, int x, int y) {
        sub(g, s.sprite(), s.u(cell), 0, s.cellW(), s.cellH(), x, y);
    }

    /** Draws one sheet cell at a FRACTIONAL position, scaled so its width becomes {@code size}. */
    public static void cell(GuiGraphics g, Sheets.SpriteSheet s, int cell, float x, float y, float size) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        float scale = size / s.cellW();
        if (scale != 1f) pose.scale(scale, scale, 1f);
        cell(g, s, cell, 0, 0);
        pose.popPose();
    }

    // ===================================================================================
    // TIER 2 — Raw texture primitives.
    // ===================================================================================

    /** Stretches {@code texW}×{@code texH} of a raw texture {@code tex} to {@code w}, {@code h}. */
    public static void texture(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h,
                                int texW, int texH) {
        SpriteBatch.flushForImmediate(g);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.blit(tex, x, y, w, h, 0, 0, texW, texH, texW, texH);
        RenderSystem.disableBlend();
    }

    /**
     * Draws a LIVE GL texture stretched to {@code w}×{@code h} — manual POSITION_TEX quad,
     * because {@link GuiGraphics#blit} only accepts ResourceLocations. {@code textureId} is a
     * raw GL texture name. Alpha-blended.
     */
    public static void liveTexture(GuiGraphics g, int textureId, float x, float y, float w, float h) {
        // A GL texture name of 0 means no texture, so it is treated like a missing one.
        if (textureId <= 0 || w <= 0 || h <= 0) return;
        SpriteBatch.flushForImmediate(g);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, textureId);
        Matrix4f m = g.pose().last().pose();
        // Vertices go counter-clockwise on screen, starting at the bottom-left, with v=0 at the
        // top.
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        buf.addVertex(m, x,     y + h, 0).setUv(0, 1);
        buf.addVertex(m, x + w, y + h, 0).setUv(1, 1);
        buf.addVertex(m, x + w, y,     0).setUv(1, 0);
        buf.addVertex(m, x,     y,     0).setUv(0, 0);
        BufferUploader.drawWithShader(buf.buildOrThrow());
        RenderSystem.disableBlend();
    }

    // == Texture existence cache ================================================================
    private static final Map<ResourceLocation, Boolean> EXISTS = new HashMap<>();

    /** Whether a real texture resource exists at {@code id} — cached, safe to ask every frame. */
    public static boolean textureExists(ResourceLocation id) {
        if (id == null) return false;
        // Both hits and misses are cached. A texture added later stays false until
        // clearTextureCache is called. The map is not synchronized, so it is meant to be used from
        // the render thread only.
        return EXISTS.computeIfAbsent(id,
                k -> Minecraft.getInstance().getResourceManager().getResource(k).isPresent());
    }

    /** Drops the existence cache so resources are probed again. */
    public static void clearTextureCache() {
        EXISTS.clear();
    }

    /** {@link #texture(GuiGraphics, ResourceLocation, int, int, int, int, int, int)} tinted by the
     *  {@code accent} color. */
    public static void texture(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h,
                                int texW, int texH, int accent) {
        float[] ac = Palette.rgba(accent);
        SpriteBatch.flushForImmediate(g);
        g.setColor(ac[0], ac[1], ac[2], ac[3]);
        texture(g, tex, x, y, w, h, texW, texH);
        g.setColor(1f, 1f, 1f, 1f);
    }

    // == Smooth textures (floating-point position/scale) ======================================

    /** Draws a whole {@link SmoothTex} stretched to {@code w}×{@code h} in {@code argb} color
     *  (RGB tint × alpha). WHITE tint = the art's own palette. Fully transparent draws nothing. */
    public static void tex(GuiGraphics g, SmoothTex t, float x, float y, float w, float h, int argb) {
        // argb>>>24 is the alpha byte; zero alpha returns before any state changes.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) return;
        float[] c = Palette.rgba(argb);
        SpriteBatch.flushForImmediate(g);
        g.setColor(c[0], c[1], c[2], c[3]);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        // The blit is done at the texture's pixel size and then scaled, so fractional sizes and
        // positions survive instead of being rounded to whole GUI pixels.
        pose.scale(w / t.texW(), h / t.texH(), 1f);
        g.blit(t.id(), 0, 0, 0, 0, t.texW(), t.texH(), t.texW(), t.texH());
        pose.popPose();
        RenderSystem.disableBlend();
        g.setColor(1f, 1f, 1f, 1f);
    }

    /** {@link #tex(GuiGraphics, SmoothTex, float, float, float, float, int)} with a bare alpha
     *  (white tint). */
    public static void tex(GuiGraphics g, SmoothTex t, float x, float y, float w, float h, float alpha) {
        tex(g, t, x, y, w, h, Palette.withAlpha(0xFFFFFF, alpha));
    }

    /** Draws a {@code u,v,w,h} pixel region of a {@link SmoothTex}, scaled by its
     *  {@code w() / texW()} ratio. */
    public static void texRegion(GuiGraphics g, SmoothTex t, float x, float y, float u, float v, float w, float h) {
        if (w <= 0 || h <= 0) return;
        SpriteBatch.flushForImmediate(g);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        // texRegion scales by the logical-to-texel ratio, so u, v, w and h are given in texel
        // units. w and h are rounded because the blit takes whole numbers.
        float ts = (float) t.w() / t.texW();
        pose.scale(ts, ts, 1f);
        g.blit(t.id(), 0, 0, u, v, Math.round(w), Math.round(h), t.texW(), t.texH());
        pose.popPose();
        RenderSystem.disableBlend();
    }

    /** Annulus sector of a {@link SmoothTex} around ({@code ccx}, {@code ccy}) through the CURRENT
     *  pose; UVs are each vertex's offset from ({@code pivotX}, {@code pivotY}) over the texture size. */
    public static void texArc(GuiGraphics g, SmoothTex t, float pivotX, float pivotY,
                              float ccx, float ccy, float rIn, float rOut, double a0, double sweep) {
        if (sweep == 0 || rOut <= rIn) return;
        // About pi/48 per step, which is 96 steps per full turn. A tiny sweep still gets one step.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(sweep) / (Math.PI / 48.0)));
        SpriteBatch.flushForImmediate(g);
        Matrix4f pose = g.pose().last().pose();
        RenderSystem.setShaderTexture(0, t.id());
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // A negative sweep reverses the strip's winding, so culling has to stay off for both
        // directions.
        RenderSystem.disableCull();                 // winding flips with sweep direction
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_TEX);
        for (int i = 0; i <= steps; i++) {
            double a = a0 + sweep * i / steps;
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            float ox = ccx + cos * rOut, oy = ccy + sin * rOut;
            float ix = ccx + cos * rIn,  iy = ccy + sin * rIn;
            // UVs come from positions relative to the pivot, not from the arc itself, so the arc
            // reveals the part of the texture that would lie under it when the texture is placed
            // at the pivot.
            buf.addVertex(pose, ox, oy, 0).setUv((ox - pivotX) / t.w(), (oy - pivotY) / t.h());
            buf.addVertex(pose, ix, iy, 0).setUv((ix - pivotX) / t.w(), (iy - pivotY) / t.h());
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Draws a {@link SmoothTex} ROTATED by {@code angleDeg} about its center (0 = straight). */
    public static void texRotated(GuiGraphics g, SmoothTex t, float cx, float cy, float w, float h,
                                  float angleDeg, float alpha) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        if (angleDeg != 0f) pose.mulPose(Axis.ZP.rotationDegrees(angleDeg));
        tex(g, t, -w / 2f, -h / 2f, w, h, alpha);
        pose.popPose();
    }

    /** Draws a {@link SmoothTex} stretched to an ELLIPSE of {@code rx}×{@code ry}, optionally
     *  {@code angleDeg} rotated. The texture's square content fills the quad. */
    public static void texEllipse(GuiGraphics g, SmoothTex t, float cx, float cy,
                                  float rx, float ry, float angleDeg, float alpha) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        // The y scale is applied before the rotation, so the rotation happens inside the squashed
        // space and the ellipse keeps its axes aligned to the screen. The angle therefore only
        // turns the art within the ellipse.
        pose.scale(1f, ry / rx, 1f);        // independent axis scale: square quad -> ellipse
        if (angleDeg != 0f) pose.mulPose(Axis.ZP.rotationDegrees(angleDeg));
        // The quad is a 2rx square, so rx alone sets its size; ry comes only from the scale above.
        // rx must not be zero, or the scale divides by it.
        tex(g, t, -rx, -rx, 2f * rx, 2f * rx, alpha);
        pose.popPose();
    }

    // ===================================================================================
    // TIER 3 — Geometry primitives.
    // ===================================================================================

    /** Ends a geometry run: the single conditional flush every geometry primitive uses.
     *  While the sprite batch is active nothing is flushed here. */
    public static void endGeom(GuiGraphics g) {
        // While the batch is active, flushing is left to the batch, so geometry keeps its order
        // among the queued sprites.
        if (!SpriteBatch.active()) g.flush();
    }

    /** Fills {@code x1,y1}-{@code x2,y2} with a flat {@code argb} color (flushes itself). */
    public static void fill(GuiGraphics g, float x1, float y1, float x2, float y2, int argb) {
        GuiShapes.rect(g, x1, y1, x2, y2, argb);
        endGeom(g);
    }

    /** Fills a {@link Rect} with a flat {@code argb} color. */
    public static void fill(GuiGraphics g, Rect r, int argb) {
        fill(g, r.x(), r.y(), r.right(), r.bottom(), argb);
    }

    /** Draws a horizontal line as an {@code x,y,w,h} rect in {@code argb}. */
    public static void hline(GuiGraphics g, float x, float y, float w, float h, int argb) {
        fill(g, x, y, x + w, y + h, argb);
    }

    /** Draws a vertical line ({@code h} long, {@code w} wide) in {@code argb} —
     *  the vertical twin of {@link #hline}. */
    public static void vline(GuiGraphics g, float x, float y, float h, float w, int argb) {
        fill(g, x, y, x + w, y + h, argb);
    }

    /** Draws a hollow rectangle outline of {@code t}-pixel thickness. */
    public static void outline(GuiGraphics g, float x, float y, float w, float h, float t, int argb) {
        GuiShapes.rect(g, x, y, x + w, y + t, argb);                       // top
        GuiShapes.rect(g, x, y + h - t, x + w, y + h, argb);               // bottom
        // The side bars cover only y+t to y+h-t, so the corners are not filled twice; that would
        // show as darker corners with translucent colors.
        GuiShapes.rect(g, x, y + t, x + t, y + h - t, argb);               // left
        GuiShapes.rect(g, x + w - t, y + t, x + w, y + h - t, argb);       // right
        endGeom(g);
    }

    /** Draws a line of {@code t}-pixel thickness from ({@code x1},{@code y1}) to ({@code x2},{@code y2}).
     *  Flushes itself. */
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float t, int argb) {
        lineGeom(g, x1, y1, x2, y2, t, argb);
        endGeom(g);
    }

    /** The geometry body of {@link #line} — buffers a thick segment WITHOUT flushing. */
    public static void lineGeom(GuiGraphics g, float x1, float y1, float x2, float y2, float t, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.0001f) return;
        float nx = -dy / len * t / 2f, ny = dx / len * t / 2f;            // perpendicular half-thickness
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = GuiShapes.buffer(g);
        vc.addVertex(m, x1 + nx, y1 + ny, 0).setColor(argb);
        vc.addVertex(m, x2 + nx, y2 + ny, 0).setColor(argb);
        vc.addVertex(m, x2 - nx, y2 - ny, 0).setColor(argb);
        vc.addVertex(m, x1 - nx, y1 - ny, 0).setColor(argb);
    }

    /** The width, in local units, of one screen pixel measured across the direction
     *  ({@code dx},{@code dy}) under the current pose. */
    public static float edgePixel(GuiGraphics g, float dx, float dy) {
        float len = (float) Math.hypot(dx, dy);
        // A degenerate direction has no "across", so the plain one-pixel width is returned.
        if (len < 1e-4f) return Ui.px();
        // Maps the direction through the pose's 2x2 linear part, so the result follows any scale
        // or rotation on the stack; it is translation-free.
        Matrix4f m = g.pose().last().pose();
        float across = (float) Math.hypot(m.m00() * dx + m.m10() * dy, m.m01() * dx + m.m11() * dy);
        float det = Math.abs(m.m00() * m.m11() - m.m01() * m.m10());
        // across/(det*len) is the local length per screen unit measured perpendicular to the
        // direction. Example: uniform scale 2 gives across=2*len and det=4, so the band is
        // Ui.px()/2 local units. The 1e-4 floor keeps a singular pose from dividing by zero.
        return Ui.px() * across / Math.max(1e-4f, det * len);
    }

    /** An anti-aliased line: a solid core plus a one-pixel band along each side that fades
     *  from the core color to transparent. Buffers WITHOUT flushing. */
    public static void smoothLineGeom(GuiGraphics g, float x1, float y1, float x2, float y2, float t, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.hypot(dx, dy);
        if (len < 1e-4f || t <= 0f) return;
        float band = edgePixel(g, dx, dy);
        float half = t / 2f;
        // The core shrinks by half a band on each side so the faded bands straddle the nominal
        // edge; a line thinner than one band gets no solid core at all.
        float inner = Math.max(0f, half - band / 2f);
        float outer = half + band / 2f;
        if (inner > 0f) lineGeom(g, x1, y1, x2, y2, inner * 2f, argb);
        // Lines thinner than a pixel fade their whole strip in proportion instead of showing a
        // full-strength band. Example: t=0.5 and band=1 leaves the bands at half alpha.
        int faded = Palette.alpha(argb, Math.min(1f, t / band));
        int rgb = argb & 0xFFFFFF;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = GuiShapes.buffer(g);
        float nx = -dy / len, ny = dx / len;
        for (int side = 0; side < 2; side++) {
            // Side 0 spans from -outer to -inner, side 1 from inner to outer, measured along the
            // unit normal.
            float a = side == 0 ? -outer : inner, b = side == 0 ? -inner : outer;
            // Each side quad runs from the transparent rgb (alpha 0) at the outer edge to the core
            // color at the inner edge, so the vertex colors interpolate into a fade.
            int ca = side == 0 ? rgb : faded, cb = side == 0 ? faded : rgb;
            vc.addVertex(m, x1 + nx * a, y1 + ny * a, 0).setColor(ca);
            vc.addVertex(m, x1 + nx * b, y1 + ny * b, 0).setColor(cb);
            vc.addVertex(m, x2 + nx * b, y2 + ny * b, 0).setColor(cb);
            vc.addVertex(m, x2 + nx * a, y2 + ny * a, 0).setColor(ca);
        }
    }

    /** Three translucent widened passes under a polyline — a cheap real glow:
     *  alpha {@code 0.08/0.20/0.85} at {@code w*6/w*2.6/w}, scaled by {@code intensity}.
     *  Segments ending at points {@code from+1} .. {@code to} are drawn. */
    public static void glowPolylineGeom(GuiGraphics g, float[][] pts, int from, int to,
                                        float w, int argb, float intensity) {
        if (intensity <= 0.003f) return;
        float[] mult = {6f, 2.6f, 1f};
        float[] alpha = {0.08f, 0.20f, 0.85f};
        // Passes run wide to narrow so each brighter, thinner pass is buffered on top of the
        // fainter halo.
        for (int pass = 0; pass < 3; pass++) {
            // The lower bound of 1 keeps pts[i - 1] in range when from is negative; the upper
            // bound clamps to the last point, so a too-large to never reads past the array.
            for (int i = Math.max(1, from + 1); i <= Math.min(to, pts.length - 1); i++) {
                smoothLineGeom(g, pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1],
                        w * mult[pass], Palette.alpha(argb, alpha[pass] * intensity));
            }
        }
    }

    /** A glowing straight segment: a soft halo at {@code w*6 @ 0.08}, a brighter one at
     *  {@code w*2.6 @ 0.20}, and the core at {@code w @ 0.85}, faded by {@code intensity}
     *  (near 0 draws nothing). Buffers WITHOUT flushing. */
    public static void glowLineGeom(GuiGraphics g, float x1, float y1, float x2, float y2,
                                    float w, int argb, float intensity) {
        if (intensity <= 0.003f) return;
        smoothLineGeom(g, x1, y1, x2, y2, w * 6f, Palette.alpha(argb, 0.08f * intensity));
        smoothLineGeom(g, x1, y1, x2, y2, w * 2.6f, Palette.alpha(argb, 0.2f * intensity));
        smoothLineGeom(g, x1, y1, x2, y2, w, Palette.alpha(argb, 0.85f * intensity));
    }

    /** Draws a dashed rectangle outline of {@code t} thickness: {@code dash}-long dashes separated
     *  by {@code gap}, walked clockwise from the top-left corner and shifted by {@code phase}
     *  periods. */
    public static void dashedRect(GuiGraphics g, float x, float y, float w, float h, float t,
                                  float dash, float gap, float phase, int argb) {
        float period = dash + gap;
        float perimeter = 2f * (w + h);
        // A positive phase starts the walk before 0, so the first dash is partly clipped by
        // from=max(0,d). Dashes do not wrap past the end of the perimeter. A period of zero or
        // less would never advance the loop.
        for (float d = -phase * period; d < perimeter; d += period) {
            float from = Math.max(0f, d);
            float to = Math.min(perimeter, d + dash);
            if (to > from) dashSegment(g, x, y, w, h, t, from, to, argb);
        }
        endGeom(g);
    }

    /** Buffers the part of the rectangle's perimeter between distances {@code from} and {@code to}. */
    private static void dashSegment(GuiGraphics g, float x, float y, float w, float h, float t,
                                    float from, float to, int argb) {
        // Each edge: start x, start y, direction x, direction y, length — clockwise from top-left.
        float[][] edges = {{x, y, 1f, 0f, w}, {x + w, y, 0f, 1f, h}, {x + w, y + h, -1f, 0f, w},
                {x, y + h, 0f, -1f, h}};
        float start = 0f;
        for (float[] e : edges) {
            float len = e[4];
            float a = Math.max(from, start);
            float b = Math.min(to, start + len);
            if (b > a) {
                float ax = e[0] + e[2] * (a - start), ay = e[1] + e[3] * (a - start);
                float bx = e[0] + e[2] * (b - start), by = e[1] + e[3] * (b - start);
                float minX = Math.min(ax, bx), maxX = Math.max(ax, bx);
                float minY = Math.min(ay, by), maxY = Math.max(ay, by);
                if (e[3] == 0f) {
                    // The horizontal edge at the bottom is pulled up by t, and the right edge is
                    // pulled left by t, so the stroke stays inside the rectangle.
                    float ey = e[1] == y ? y : y + h - t;
                    GuiShapes.rect(g, minX, ey, maxX, ey + t, argb);
                } else {
                    float ex = e[0] == x ? x : x + w - t;
                    GuiShapes.rect(g, ex, minY, ex + t, maxY, argb);
                }
            }
            // Each edge's range is offset by the length of the edges before it, so from and to can
            // be compared along one continuous perimeter.
            start += len;
        }
    }

    /** Fills an {@code x,y,w,h} area with horizontal stripes {@code thick} high, every {@code step}. */
    public static void hatch(GuiGraphics g, float x, float y, float w, float h, float step, float thick, int argb) {
        // The last stripe is clipped to the bottom. A step of zero or less would never end the
        // loop.
        for (float ly = y; ly < y + h; ly += step) {
            GuiShapes.rect(g, x, ly, x + w, Math.min(y + h, ly + thick), argb);
        }
        endGeom(g);
    }

    // == Gradients =============================================================================

    /** Vertical gradient, {@code top} at {@code y1}, {@code bottom} at {@code y2}. */
    public static void vGradient(GuiGraphics g, float x1, float y1, float x2, float y2, int top, int bottom) {
        GuiShapes.vGradient(g, x1, y1, x2, y2, top, bottom);
        endGeom(g);
    }

    /** Horizontal gradient, {@code left} at {@code x1}, {@code right} at {@code x2}. */
    public static void hGradient(GuiGraphics g, float x1, float y1, float x2, float y2, int left, int right) {
        // Inverted or empty extents draw nothing. Vertices are emitted counter-clockwise to match
        // the vertical variant.
        if (x2 <= x1 || y2 <= y1) return;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = GuiShapes.buffer(g);
        vc.addVertex(m, x1, y1, 0).setColor(left);
        vc.addVertex(m, x1, y2, 0).setColor(left);
        vc.addVertex(m, x2, y2, 0).setColor(right);
        vc.addVertex(m, x2, y1, 0).setColor(right);
        endGeom(g);
    }

    /**
     * Multi-stop vertical ({@code vertical=true}, stops run top->bottom along {@code y}) or
     * horizontal ({@code vertical=false}, stops run left->right along {@code x}) gradient.
     * {@code cols[i]} and {@code positions[i]} (0..1) define the colors; each segment between
     * two adjacent stops is one gradient band. Flushes once at the end.
     */
    public static void stops(GuiGraphics g, float x, float y, float w, float h, int[] cols,
                              float[] positions, boolean vertical) {
        // Each stop pairs with the one before it. positions must be at least as long as cols, and
        // fewer than two stops draw nothing.
        for (int s = 1; s < cols.length; s++) {
            float p0 = positions[s - 1], p1 = positions[s];
            if (vertical) {
                GuiShapes.vGradient(g, x, y + h * p0, x + w, y + h * p1, cols[s - 1], cols[s]);
            } else {
                // The matrix and buffer are fetched inside the loop; GuiShapes.vGradient in the
                // other branch may use the same buffer.
                Matrix4f m = g.pose().last().pose();
                VertexConsumer vc = GuiShapes.buffer(g);
                float ax = x + w * p0, bx = x + w * p1;
                vc.addVertex(m, ax, y, 0).setColor(cols[s - 1]);
                vc.addVertex(m, ax, y + h, 0).setColor(cols[s - 1]);
                vc.addVertex(m, bx, y + h, 0).setColor(cols[s]);
                vc.addVertex(m, bx, y, 0).setColor(cols[s]);
            }
        }
        endGeom(g);
    }

    /**
     * The molded gradient: {@link Palette#MOLDED} stops run top->bottom ({@code bottom=false})
     * or left->right ({@code bottom=true}).
     */
    public static void molded(GuiGraphics g, float x, float y, float w, float h, boolean bottom) {
        stops(g, x, y, w, h, Palette.MOLDED, Palette.MOLDED_STOPS, !bottom);
    }

    /** Vertical gold-plate gradient from the {@link Palette#GOLD_PLATE} stops. */
    public static void goldPlate(GuiGraphics g, float x, float y, float w, float h) {
        stops(g, x, y, w, h, Palette.GOLD_PLATE, Palette.GOLD_PLATE_STOPS, true);
    }

    /**
     * The lacquer panel field: a three-stop vertical ramp from light at the top to dark at the
     * foot, with the middle stop at 45% of the height. Flushes once.
     */
    public static void lacPanel(GuiGraphics g, float x, float y, float w, float h) {
        float mid = y + h * 0.45f;
        GuiShapes.vGradient(g, x, y, x + w, mid, 0xFF18214F, 0xFF111841);
        GuiShapes.vGradient(g, x, mid, x + w, y + h, 0xFF111841, 0xFF0A0F2A);
        endGeom(g);
    }

    /** The lacquer panel's highlight: a two-stop vertical fade at {@code alpha} opacity. */
    public static void lacHi(GuiGraphics g, float x, float y, float w, float h, float alpha) {
        vGradient(g, x, y, x + w, y + h,
                Palette.alpha(0xFF26347A, alpha),
                Palette.alpha(0xFF141C48, alpha));
    }

    /** A near-black well gradient at 0.92 opacity. */
    public static void wellGradient(GuiGraphics g, float x, float y, float w, float h) {
        vGradient(g, x, y, x + w, y + h,
                Palette.alpha(0xFF050815, 0.92f),    // top
                Palette.alpha(0xFF0B1128, 0.92f));   // bottom
    }

    // == Round shapes ==========================================================================

    /** Filled disc of radius {@code r} centered at ({@code cx}, {@code cy}). */
    public static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        GuiShapes.disc(g, cx, cy, r, argb);
        endGeom(g);
    }

    /** Full ring between radii {@code rIn} and {@code rOut}. */
    public static void ring(GuiGraphics g, float cx, float cy, float rIn, float rOut, int argb) {
        arc(g, cx, cy, rIn, rOut, 0.0, 2 * Math.PI, argb);
    }

    /** Ring segment between radii {@code rIn} and {@code rOut}, drawn with 120 segments per turn. */
    public static void arc(GuiGraphics g, float cx, float cy, float rIn, float rOut, double a0, double a1, int argb) {
        GuiShapes.arc(g, cx, cy, rIn, rOut, a0, a1, 120, argb);
        endGeom(g);
    }

    /** Ring sector from {@code a0} to {@code a1} (0 = up, clockwise) with a radial gradient from
     *  {@code inner} at {@code rIn} to {@code outer} at {@code rOut}. */
    public static void annulus(GuiGraphics g, float cx, float cy, float rIn, float rOut, double a0, double a1,
                               int inner, int outer) {
        // Only increasing angles are drawn; a reversed range draws nothing.
        if (a1 <= a0 || rOut <= rIn) return;
        // The segment count is proportional to the sweep at 120 per turn. Example: a quarter turn
        // gives 30 segments.
        int segs = Math.max(1, (int) Math.ceil(120.0 * (a1 - a0) / (2 * Math.PI)));
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = GuiShapes.buffer(g);
        double step = (a1 - a0) / segs;
        for (int i = 0; i < segs; i++) {
            double s0 = a0 + i * step;
            double s1 = s0 + step;
            // Angle 0 points up and angles grow clockwise in screen space, where y points down.
            float x0 = (float) Math.sin(s0), y0 = (float) -Math.cos(s0);
            float x1 = (float) Math.sin(s1), y1 = (float) -Math.cos(s1);
            vc.addVertex(m, cx + x0 * rOut, cy + y0 * rOut, 0).setColor(outer);
            vc.addVertex(m, cx + x0 * rIn, cy + y0 * rIn, 0).setColor(inner);
            vc.addVertex(m, cx + x1 * rIn, cy + y1 * rIn, 0).setColor(inner);
            vc.addVertex(m, cx + x1 * rOut, cy + y1 * rOut, 0).setColor(outer);
        }
        endGeom(g);
    }

    /** A clockwise pie sweep (from 12 o'clock) filling {@code progress} (0..1) of a rectangle. */
    public static void squareFan(GuiGraphics g, float x, float y, float w, float h, float progress, int argb) {
        squareFanGeom(g, x, y, w, h, progress, argb);
        endGeom(g);
    }

    /** The geometry body of {@link #squareFan} — buffers WITHOUT flushing. */
    public static void squareFanGeom(GuiGraphics g, float x, float y, float w, float h, float progress, int argb) {
        if (progress <= 0f) return;
        float p = Math.min(1f, progress);
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        double sweep = p * 2f * Math.PI;
        List<float[]> pts = new ArrayList<>();
        pts.add(rayToRect(cx, cy, w / 2f, h / 2f, 0.0));
        // The angle of the top-right corner measured from up, clockwise. Example: w=h gives pi/4.
        double corner = Math.atan2(w / 2f, h / 2f);
        // Clockwise-from-up angles of the top-right, bottom-right, bottom-left and top-left corners.
        double[] cornerAngles = {corner, Math.PI - corner, Math.PI + corner, 2 * Math.PI - corner};
        float[][] corners = {{x + w, y}, {x + w, y + h}, {x, y + h}, {x, y}};
        for (int i = 0; i < 4; i++) {
            // Only the corners the sweep has already passed become fan vertices, so the outline
            // bends at each corner instead of cutting across it.
            if (cornerAngles[i] < sweep) pts.add(corners[i]);
        }
        pts.add(rayToRect(cx, cy, w / 2f, h / 2f, sweep));
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = GuiShapes.buffer(g);
        // Each triangle is sent as a quad with the center repeated, because the shape buffer takes
        // quads.
        for (int i = 0; i + 1 < pts.size(); i++) {
            float[] a = pts.get(i);
            float[] b = pts.get(i + 1);
            vc.addVertex(m, cx, cy, 0).setColor(argb);
            vc.addVertex(m, b[0], b[1], 0).setColor(argb);
            vc.addVertex(m, a[0], a[1], 0).setColor(argb);
            vc.addVertex(m, cx, cy, 0).setColor(argb);
        }
    }

    /** Where a ray from ({@code cx}, {@code cy}) at {@code angle} (0 = up, clockwise) leaves the
     *  rectangle of half-extents {@code hw}×{@code hh} centered there. */
    public static float[] rayToRect(float cx, float cy, float hw, float hh, double angle) {
        double dx = Math.sin(angle);
        double dy = -Math.cos(angle);
        // The ray leaves through whichever side it reaches first. An axis the ray does not move
        // along gives MAX_VALUE, so it can never win. Example: angle 0 on a 10x6 rect gives t=3
        // and the point (cx, cy-3).
        double t = Math.min(Math.abs(dx) < 1e-09 ? Double.MAX_VALUE : hw / Math.abs(dx),
                Math.abs(dy) < 1e-09 ? Double.MAX_VALUE : hh / Math.abs(dy));
        return new float[]{(float) (cx + dx * t), (float) (cy + dy * t)};
    }

    /** Elliptical ring of radii {@code rx}×{@code ry} and thickness {@code t}, in 96 segments. */
    public static void ellipseRing(GuiGraphics g, float cx, float cy, float rx, float ry, float t, int argb) {
        int segs = 96;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = GuiShapes.buffer(g);
        for (int i = 0; i < segs; i++) {
            double a0 = 2 * Math.PI * i / segs;
            double a1 = 2 * Math.PI * (i + 1) / segs;
            float x0 = (float) Math.sin(a0), y0 = (float) -Math.cos(a0);
            float x1 = (float) Math.sin(a1), y1 = (float) -Math.cos(a1);
            vc.addVertex(m, cx + x0 * rx, cy + y0 * ry, 0).setColor(argb);
            // The inner edge subtracts the same t from both radii, so the thickness is constant
            // only along the axes. t larger than a radius flips that inner edge outward.
            vc.addVertex(m, cx + x0 * (rx - t), cy + y0 * (ry - t), 0).setColor(argb);
            vc.addVertex(m, cx + x1 * (rx - t), cy + y1 * (ry - t), 0).setColor(argb);
            vc.addVertex(m, cx + x1 * rx, cy + y1 * ry, 0).setColor(argb);
        }
        endGeom(g);
    }

    // == Scissor ===============================================================================

    /** Begins a GUI-space scissor rect; EVERY {@code clip} must be matched by {@link #unclip}. */
    public static void clip(GuiGraphics g, float x1, float y1, float x2, float y2) {
        float[] a = Ui.toScreen(g, x1, y1);
        float[] b = Ui.toScreen(g, x2, y2);
        // The corners are mapped to screen space and sorted, so flipped poses still give a proper
        // box. The 1e-3 slack keeps coordinates that are nearly whole from being widened by a
        // pixel.
        int sx1 = (int) Math.floor(Math.min(a[0], b[0]) + 1e-3f);
        int sy1 = (int) Math.floor(Math.min(a[1], b[1]) + 1e-3f);
        int sx2 = (int) Math.ceil(Math.max(a[0], b[0]) - 1e-3f);
        int sy2 = (int) Math.ceil(Math.max(a[1], b[1]) - 1e-3f);
        // The max guards keep the scissor box from ending up with negative size.
        g.enableScissor(sx1, sy1, Math.max(sx1, sx2), Math.max(sy1, sy2));
    }

    /** {@link #clip(GuiGraphics, float, float, float, float)} addressed by a layout
     *  {@link Rect}; pair with {@link #unclip}. */
    public static void clip(GuiGraphics g, Rect r) {
        clip(g, r.x(), r.y(), r.right(), r.bottom());
    }

    /** Ends the most recent {@link #clip}. */
    public static void unclip(GuiGraphics g) {
        // GuiGraphics keeps scissor rects on a stack, so each unclip restores the enclosing clip.
        g.disableScissor();
    }

    // == Item rendering ========================================================================

    /** Renders an {@link ItemStack} at GUI ({@code x},{@code y}) with its decorations
     *  (stack count, durability, cooldown). Null or empty stacks draw nothing. */
    public static void item(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        g.renderItem(stack, x, y);
        g.renderItemDecorations(font, stack, x, y);
    }
}
