/*
 * Batches GUI sprite drawing into GuiGraphics managed draws and writes sprite quads straight into
 * a buffer for each atlas. run wraps an outer runnable in one drawManaged call, and the static
 * depth makes nested run or managed calls execute inline. Any throwable raised inside the managed
 * draw is captured and rethrown after it ends. blitSprite looks up the atlas sprite and its
 * scaling metadata, then begin selects the atlas buffer and stores the pose. Stretch, tile and
 * nine-slice layouts then split the area into part calls that each emit one quad; quad relies on
 * the consumer and pose begin stored, so begin must run first.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiSpriteManager;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.gui.GuiSpriteScaling;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Subclassing gives access to RenderType's protected state shards and the create factory used
 * below.
 */
public final class SpriteBatch extends RenderType {

    /**
     * Counts active run calls; run only increments it from zero, so run alone never takes it past
     * 1.
     */
    private static int depth;

    /**
     * Turns on standard alpha blending for the batch and off afterwards, resetting the blend
     * function both times so later render types start from the default.
     */
    private static final TransparencyStateShard DEFAULT_BLEND = new TransparencyStateShard("tensura_gui_default_blend",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    private static final ShaderStateShard POSITION_TEX = new ShaderStateShard(GameRenderer::getPositionTexShader);

    /**
     * One RenderType per atlas texture location, built on first use, so every blit on the same
     * atlas shares a buffer. POSITION_TEX with QUADS means each quad is four vertices carrying
     * only position and UV.
     */
    private static final Function<ResourceLocation, RenderType> TYPES = Util.memoize(location -> create(
            "tensura_gui_gui_sprite", DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 256 * 1024, false, false,
            CompositeState.builder()
                    .setShaderState(POSITION_TEX)
                    .setTextureState(new TextureStateShard(location, false, false))
                    .setTransparencyState(DEFAULT_BLEND)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .createCompositeState(false)));

    /**
     * inner is the runnable GUARD executes during run's managed draw; failure is whatever GUARD
     * caught from it.
     */
    @Nullable private static Runnable inner;
    @Nullable private static Throwable failure;

    private SpriteBatch() {
        super("tensura_gui_sprite_batch", DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 256, false, false,
                () -> {}, () -> {});
    }

    public static boolean active() {
        return depth > 0;
    }

    /**
     * Nested calls run inline in the outer managed draw, so nesting still yields a single
     * drawManaged.
     */
    public static void run(GuiGraphics graphics, Runnable inner) {
        if (depth > 0) {
            inner.run();
            return;
        }
        depth++;
        Throwable thrown;
        try {
            SpriteBatch.inner = inner;
            failure = null;
            // GUARD swallows throwables, so drawManaged returns normally and finishes its own
            // end-of-draw work before run rethrows.
            graphics.drawManaged(GUARD);
        } finally {
            // The finally block restores depth and clears the static fields even when drawManaged
            // itself throws, so the next run starts at depth 0.
            depth--;
            SpriteBatch.inner = null;
            thrown = failure;
            failure = null;
        }
        // Unchecked exceptions and errors are rethrown unchanged; a checked throwable is wrapped
        // in IllegalStateException.
        if (thrown != null) {
            if (thrown instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (thrown instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(thrown);
        }
    }

    // Stores any failure from the batched draw so run() can rethrow it after the managed draw has finished.
    private static final Runnable GUARD = () -> {
        // A null inner means GUARD was invoked outside run, and then it does nothing.
        Runnable running = inner;
        if (running == null) {
            return;
        }
        try {
            running.run();
        } catch (Throwable thrown) {
            failure = thrown;
        }
    };

    /**
     * Set by begin and read by quad for every quad of the current blit.
     */
    @Nullable private static VertexConsumer current;
    @Nullable private static Matrix4f currentPose;

    public static int depth() {
        return depth;
    }

    /**
     * Follows the same nesting rule as run but does not capture failures.
     */
    public static void managed(GuiGraphics graphics, Runnable draw) {
        if (depth > 0) {
            draw.run();
            return;
        }
        graphics.drawManaged(draw);
    }

    /**
     * Inside a run, pushes the queued geometry out so drawing done directly afterwards is ordered
     * after it; outside a run it does nothing.
     */
    public static void flushForImmediate(GuiGraphics graphics) {
        if (depth > 0) {
            graphics.flush();
        }
    }

    private static GuiSpriteManager sprites() {
        return Minecraft.getInstance().getGuiSprites();
    }

    public static void blitSprite(GuiGraphics graphics, ResourceLocation location, int x, int y, int width, int height) {
        GuiSpriteManager manager = sprites();
        TextureAtlasSprite sprite = manager.getSprite(location);
        GuiSpriteScaling scaling = manager.getSpriteScaling(sprite);
        begin(graphics, sprite);
        // Tile scaling passes the tile size as both tile and texture size, so each tile repeats
        // the whole sprite.
        if (scaling instanceof GuiSpriteScaling.Stretch) {
            whole(graphics, sprite, x, y, 0, width, height);
        } else if (scaling instanceof GuiSpriteScaling.Tile tile) {
            tiled(graphics, sprite, x, y, 0, width, height, 0, 0, tile.width(), tile.height(), tile.width(), tile.height());
        } else if (scaling instanceof GuiSpriteScaling.NineSlice slice) {
            nineSliced(graphics, sprite, slice, x, y, 0, width, height);
        }
    }

    /**
     * Stretch sprites draw the u, v sub-rectangle of a textureWidth by textureHeight image; other
     * scalings stretch the whole sprite over the area and ignore u and v.
     */
    public static void blitSprite(GuiGraphics graphics, ResourceLocation location, int textureWidth, int textureHeight,
                                  int u, int v, int x, int y, int width, int height) {
        GuiSpriteManager manager = sprites();
        TextureAtlasSprite sprite = manager.getSprite(location);
        GuiSpriteScaling scaling = manager.getSpriteScaling(sprite);
        begin(graphics, sprite);
        if (scaling instanceof GuiSpriteScaling.Stretch) {
            part(graphics, sprite, textureWidth, textureHeight, u, v, x, y, 0, width, height);
        } else {
            whole(graphics, sprite, x, y, 0, width, height);
        }
    }

    /**
     * The screen width and height also serve as the texture span, giving one texel per unit. With
     * textureWidth 32, u 8 and width 16, the U fractions run 0.25 to 0.75 of the sprite's atlas
     * range.
     */
    private static void part(GuiGraphics graphics, TextureAtlasSprite sprite,
                             int textureWidth, int textureHeight, int u, int v, int x, int y, int z, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        quad(graphics, sprite.atlasLocation(), x, x + width, y, y + height, z,
                sprite.getU((float) u / textureWidth), sprite.getU((float) (u + width) / textureWidth),
                sprite.getV((float) v / textureHeight), sprite.getV((float) (v + height) / textureHeight));
    }

    private static void whole(GuiGraphics graphics, TextureAtlasSprite sprite, int x, int y, int z, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        quad(graphics, sprite.atlasLocation(), x, x + width, y, y + height, z,
                sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1());
    }

    private static void nineSliced(GuiGraphics graphics, TextureAtlasSprite sprite, GuiSpriteScaling.NineSlice slice,
                                   int x, int y, int z, int width, int height) {
        GuiSpriteScaling.NineSlice.Border border = slice.border();
        // Borders are capped at half the target size so opposite borders cannot overlap; a border
        // of 8 on width 10 gives left = right = 5.
        int left = Math.min(border.left(), width / 2);
        int right = Math.min(border.right(), width / 2);
        int top = Math.min(border.top(), height / 2);
        int bottom = Math.min(border.bottom(), height / 2);
        int tw = slice.width();
        int th = slice.height();

        // At native size the sprite is one quad. If only the height matches, three horizontal
        // pieces are drawn; if only the width matches, three vertical pieces.
        if (width == tw && height == th) {
            part(graphics, sprite, tw, th, 0, 0, x, y, z, width, height);
            return;
        }
        if (height == th) {
            part(graphics, sprite, tw, th, 0, 0, x, y, z, left, height);
            // The middle is tiled from the sprite's centre strip, tw - right - left texels wide,
            // instead of stretched.
            tiled(graphics, sprite, x + left, y, z, width - right - left, height, left, 0,
                    tw - right - left, th, tw, th);
            part(graphics, sprite, tw, th, tw - right, 0, x + width - right, y, z, right, height);
            return;
        }
        if (width == tw) {
            part(graphics, sprite, tw, th, 0, 0, x, y, z, width, top);
            tiled(graphics, sprite, x, y + top, z, width, height - bottom - top, 0, top,
                    tw, th - bottom - top, tw, th);
            part(graphics, sprite, tw, th, 0, th - bottom, x, y + height - bottom, z, width, bottom);
            return;
        }

        // General case: four corners drawn once, four edges tiled along their length, and the
        // centre tiled both ways.
        part(graphics, sprite, tw, th, 0, 0, x, y, z, left, top);
        tiled(graphics, sprite, x + left, y, z, width - right - left, top, left, 0,
                tw - right - left, top, tw, th);
        part(graphics, sprite, tw, th, tw - right, 0, x + width - right, y, z, right, top);
        part(graphics, sprite, tw, th, 0, th - bottom, x, y + height - bottom, z, left, bottom);
        tiled(graphics, sprite, x + left, y + height - bottom, z, width - right - left, bottom, left, th - bottom,
                tw - right - left, bottom, tw, th);
        part(graphics, sprite, tw, th, tw - right, th - bottom, x + width - right, y + height - bottom, z, right, bottom);
        tiled(graphics, sprite, x, y + top, z, left, height - bottom - top, 0, top,
                left, th - bottom - top, tw, th);
        tiled(graphics, sprite, x + left, y + top, z, width - right - left, height - bottom - top, left, top,
                tw - right - left, th - bottom - top, tw, th);
        tiled(graphics, sprite, x + width - right, y + top, z, right, height - bottom - top, tw - right, top,
                right, th - bottom - top, tw, th);
    }

    private static void tiled(GuiGraphics graphics, TextureAtlasSprite sprite,
                              int x, int y, int z, int width, int height, int u, int v,
                              int tileWidth, int tileHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // A non-positive tile size would stop the loops below from advancing; it is only checked
        // after empty areas have returned.
        if (tileWidth <= 0 || tileHeight <= 0) {
            throw new IllegalArgumentException("Tiled sprite size must be positive, got " + tileWidth + "x" + tileHeight);
        }
        // The last tile in each row and column is clipped. Width 50 with tile 16 draws 16, 16, 16
        // and 2, and the clipped tile samples from u, so it shows the tile's leading edge.
        for (int offsetX = 0; offsetX < width; offsetX += tileWidth) {
            int drawWidth = Math.min(tileWidth, width - offsetX);
            for (int offsetY = 0; offsetY < height; offsetY += tileHeight) {
                int drawHeight = Math.min(tileHeight, height - offsetY);
                part(graphics, sprite, textureWidth, textureHeight, u, v, x + offsetX, y + offsetY, z, drawWidth, drawHeight);
            }
        }
    }

    private static void begin(GuiGraphics graphics, TextureAtlasSprite sprite) {
        // The buffer is chosen by atlas, so every slice of one blit goes into the same buffer.
        current = graphics.bufferSource().getBuffer(TYPES.apply(sprite.atlasLocation()));
        currentPose = graphics.pose().last().pose();
    }

    private static void quad(GuiGraphics graphics, ResourceLocation location, int x0, int x1, int y0, int y1, int z,
                             float u0, float u1, float v0, float v1) {
        Matrix4f pose = currentPose;
        VertexConsumer consumer = current;
        // Vertices go x0y0, x0y1, x1y1, x1y0, using the pose stored at begin rather than the pose
        // at the time of the call.
        consumer.addVertex(pose, x0, y0, z).setUv(u0, v0);
        consumer.addVertex(pose, x0, y1, z).setUv(u0, v1);
        consumer.addVertex(pose, x1, y1, z).setUv(u1, v1);
        consumer.addVertex(pose, x1, y0, z).setUv(u1, v0);
    }
}
