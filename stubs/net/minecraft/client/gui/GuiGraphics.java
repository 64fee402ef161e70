/*
 * Unlike the game's GuiGraphics, its shape, texture and item drawing methods have empty bodies and
 * the render system's scissor box is never set, so the list of recorded texts is its only visible
 * output.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: the GUI drawing surface. It draws nothing, except
 * that every text drawn through it (drawString, drawCenteredString, drawWordWrap, tooltips, item counts, and any
 * Font.drawInBatch into its {@link #bufferSource()}) is recorded with its on-screen position (the text's top-left
 * corner through the current pose) and the colour it was drawn with: read them with {@link #drawnTexts()}. A text
 * lying wholly outside the active scissor rectangle is not recorded, since it does not show. It keeps a PoseStack,
 * a scissor stack and the GUI size of the window.
 */
public class GuiGraphics {
    public static final float MAX_GUI_Z = 10000.0F;
    public static final float MIN_GUI_Z = -10000.0F;
    private static final int FULL_BRIGHT = 15728880;

    /** One drawn text: its plain string, top-left position on screen (GUI pixels) and colour as given. */
    public record Drawn(String text, int x, int y, int color) {}

    /** A scissor rectangle in GUI pixels: [x0, x1) by [y0, y1). */
    private record Rect(int x0, int y0, int x1, int y1) {
        Rect intersect(Rect other) {
            int ax = Math.max(x0, other.x0);
            int ay = Math.max(y0, other.y0);
            int bx = Math.min(x1, other.x1);
            int by = Math.min(y1, other.y1);
            return new Rect(ax, ay, Math.max(ax, bx), Math.max(ay, by));
        }

        boolean contains(int x, int y) { return x >= x0 && x < x1 && y >= y0 && y < y1; }

        boolean overlaps(float left, float top, float right, float bottom) {
            return left < x1 && right > x0 && top < y1 && bottom > y0;
        }
    }

    @Nullable
    private final Minecraft minecraft;
    @Nullable
    private final Window window;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rect> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private final MultiBufferSource.BufferSource bufferSource = new Recording();
    private boolean managed;

    /**
     * The bufferSource argument is ignored. Every text goes to the recording buffer source,
     * whereas the game draws into the one it is given.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.window = null;
    }

    /** Stand-in-internal: a surface over the game's window. */
    public GuiGraphics(Minecraft minecraft) {
        this(minecraft, null);
    }

    /** Stand-in-internal: a surface over a given window (for tests without the game). */
    public GuiGraphics(Window window) {
        this.minecraft = null;
        this.window = window;
    }

    private Window window() {
        return window != null ? window : (minecraft != null ? minecraft : Minecraft.getInstance()).getWindow();
    }

    // ---------------------------------------------------------------- recorded texts

    /** Every text drawn so far, in drawing order. */
    public List<Drawn> drawnTexts() { return Collections.unmodifiableList(drawn); }

    /** Stand-in-internal: forgets the recorded texts. */
    public void clearDrawnTexts() { drawn.clear(); }

    /**
     * The buffer source handed out: texts (Font.GlyphRun) are recorded when their quad arrives; every other
     * vertex is dropped.
     */
    private final class Recording extends MultiBufferSource.BufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (type instanceof Font.GlyphRun run) return new TextSink(run);
            return super.getBuffer(type);
        }
    }

    /** Takes the quad of one text; records it when the fourth corner arrives. */
    private final class TextSink implements VertexConsumer {
        private final Font.GlyphRun run;
        private int corners;
        private float firstX;
        private float firstY;
        private float left = Float.POSITIVE_INFINITY;
        private float top = Float.POSITIVE_INFINITY;
        private float right = Float.NEGATIVE_INFINITY;
        private float bottom = Float.NEGATIVE_INFINITY;

        TextSink(Font.GlyphRun run) { this.run = run; }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            if (corners == 0) {
                firstX = x;
                firstY = y;
            }
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
            if (++corners % 4 == 0) {
                Rect scissor = scissors.peek();
                if (scissor == null || scissor.overlaps(left, top, right, bottom)) {
                    drawn.add(new Drawn(run.text(), Math.round(firstX), Math.round(firstY), run.color()));
                }
                left = top = Float.POSITIVE_INFINITY;
                right = bottom = Float.NEGATIVE_INFINITY;
            }
            return this;
        }

        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }

    // ---------------------------------------------------------------- state

    public int guiWidth() { return window().getGuiScaledWidth(); }

    public int guiHeight() { return window().getGuiScaledHeight(); }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void flush() {
        RenderSystem.disableDepthTest();
        bufferSource.endBatch();
        RenderSystem.enableDepthTest();
    }

    /** Runs the drawing with batching deferred to its end, as the game does. */
    public void drawManaged(Runnable drawing) {
        flush();
        managed = true;
        try {
            drawing.run();
        } finally {
            managed = false;
        }
        flush();
    }

    private void flushIfUnmanaged() {
        if (!managed) flush();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        flushIfUnmanaged();
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /**
     * The rectangle is kept only for the recording check. The game also applies it as the render
     * system's scissor box, scaled to the window.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rect rect = new Rect(minX, minY, Math.max(minX, maxX), Math.max(minY, maxY));
        Rect top = scissors.peek();
        scissors.push(top == null ? rect : top.intersect(rect));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        Rect top = scissors.peek();
        return top == null || top.contains(x, y);
    }

    // ---------------------------------------------------------------- shapes (draw nothing)

    public void hLine(int minX, int maxX, int y, int color) {}

    /**
     * Draws nothing, as do all the shape and blit methods in this class. The game's versions fill
     * or texture quads.
     */
    public void hLine(RenderType type, int minX, int maxX, int y, int color) {}

    public void vLine(int x, int minY, int maxY, int color) {}

    public void vLine(RenderType type, int x, int minY, int maxY, int color) {}

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}

    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int color) {}

    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int z, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}

    public void fillGradient(RenderType type, int x1, int y1, int x2, int y2, int colorFrom, int colorTo, int z) {}

    public void fillRenderType(RenderType type, int x1, int y1, int x2, int y2, int z) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    // ---------------------------------------------------------------- textures (draw nothing)

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {}

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite,
                     float red, float green, float blue, float alpha) {}

    public void blit(ResourceLocation atlasLocation, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {}

    public void blit(ResourceLocation atlasLocation, int x, int y, int blitOffset, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {}

    public void blit(ResourceLocation atlasLocation, int x1, int x2, int y1, int y2, int blitOffset, int uWidth,
                     int vHeight, float uOffset, float vOffset, int textureWidth, int textureHeight) {}

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}

    public void blitSprite(ResourceLocation sprite, int x, int y, int blitOffset, int width, int height) {}

    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int uPosition, int vPosition,
                           int x, int y, int uWidth, int vHeight) {}

    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int uPosition, int vPosition,
                           int x, int y, int blitOffset, int uWidth, int vHeight) {}

    // ---------------------------------------------------------------- text (recorded)

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, @Nullable String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int end = font.drawInBatch(text, x, y, color, dropShadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, FULL_BRIGHT, font.isBidirectional());
        flushIfUnmanaged();
        return end;
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        int end = font.drawInBatch(text, x, y, color, dropShadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
        flushIfUnmanaged();
        return end;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.sequence(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence sequence = Font.sequence(text);
        drawString(font, sequence, x - font.width(sequence) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ---------------------------------------------------------------- items (draw nothing but their count text)

    public void renderItem(ItemStack stack, int x, int y) {}

    /**
     * Draws nothing, as do the other renderItem and renderFakeItem methods. The game renders the
     * item's model here.
     */
    public void renderItem(ItemStack stack, int x, int y, int seed) {}

    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) {}

    public void renderFakeItem(ItemStack stack, int x, int y) {}

    public void renderFakeItem(ItemStack stack, int x, int y, int seed) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /** As the game: the count (or the given text) at the slot's bottom right, white with a shadow. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String text) {
        // Only the count text is drawn. The game also draws the stack's durability bar and
        // cooldown overlay.
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1 || text != null) {
            String shown = text == null ? String.valueOf(stack.getCount()) : text;
            pose.pushPose();
            pose.translate(0.0F, 0.0F, 200.0F);
            drawString(font, shown, x + 19 - 2 - font.width(shown), y + 6 + 3, 0xFFFFFF, true);
            pose.popPose();
        }
    }

    // ---------------------------------------------------------------- tooltips (recorded, white, as the game places them)

    /** An item's tooltip; the stand-in shows its name line. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltip(font, List.of(Font.sequence(stack.getHoverName())), stack, mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltip(font, List.of(Font.sequence(text)), ItemStack.EMPTY, mouseX, mouseY);
    }

    /**
     * The image is ignored here, while the game adds it to the tooltip as an extra component below
     * the lines.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip(font, lines, ItemStack.EMPTY, mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        renderComponentTooltip(font, lines, mouseX, mouseY, ItemStack.EMPTY);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY,
                                       ItemStack stack) {
        List<FormattedCharSequence> sequences = new ArrayList<>();
        for (FormattedText line : lines) sequences.add(Font.sequence(line));
        tooltip(font, sequences, stack, mouseX, mouseY);
    }

    /**
     * Lays the lines out as the game's default tooltip positioner does (12 right of and 12 above the mouse,
     * flipped left or moved up to stay on screen; 10 px per line, 2 more after the first) and draws them. As
     * NeoForge does, RenderTooltipEvent.Color is posted on the game bus first with the vanilla frame colours.
     */
    private void tooltip(Font font, List<? extends FormattedCharSequence> lines, ItemStack stack, int mouseX, int mouseY) {
        // No RenderTooltipEvent.Pre is posted, so a listener cannot cancel or move the tooltip as
        // it can in NeoForge. No background or frame is drawn, and the colours a listener sets on
        // the Color event are never read back.
        if (lines.isEmpty()) return;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line));
        int height = lines.size() == 1 ? -2 : 0;
        height += lines.size() * 10 + (lines.size() > 1 ? 2 : 0);
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(x - 24 - width, 4);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(stack, this, x, y, font, 0xF0100010, 0x505000FF, 0x5028007F));
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, lineY, 0xFFFFFFFF, true);
            lineY += 10 + (i == 0 ? 2 : 0);
        }
        pose.popPose();
    }
}
