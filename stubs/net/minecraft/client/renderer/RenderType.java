package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: a named vertex format, mode and render state. */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType GUI = create("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST).createCompositeState(false));
    private static final RenderType GUI_OVERLAY = create("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST).createCompositeState(false));
    /**
     * This stub draws text highlights with the plain GUI shader and no colour logic, whereas
     * Minecraft uses a dedicated highlight shader with an OR_REVERSE logic op.
     */
    private static final RenderType GUI_TEXT_HIGHLIGHT = create("gui_text_highlight", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setDepthTestState(NO_DEPTH_TEST).createCompositeState(false));
    /**
     * Likewise the ghost-recipe overlay uses the plain GUI shader here rather than Minecraft's
     * dedicated ghost-recipe overlay shader.
     */
    private static final RenderType GUI_GHOST_RECIPE_OVERLAY = create("gui_ghost_recipe_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(GREATER_DEPTH_TEST).createCompositeState(false));
    private static final Map<ResourceLocation, RenderType> TEXT = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType gui() { return GUI; }

    public static RenderType guiOverlay() { return GUI_OVERLAY; }

    public static RenderType guiTextHighlight() { return GUI_TEXT_HIGHLIGHT; }

    public static RenderType guiGhostRecipeOverlay() { return GUI_GHOST_RECIPE_OVERLAY; }

    /**
     * Cached per texture location under a lock, so the same location always returns the same
     * instance. Unlike Minecraft's text type, it sets no lightmap state.
     */
    public static RenderType text(ResourceLocation texture) {
        synchronized (TEXT) {
            return TEXT.computeIfAbsent(texture, location -> create("text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
                    VertexFormat.Mode.QUADS, 786432, CompositeState.builder().setShaderState(RENDERTYPE_TEXT_SHADER)
                            .setTextureState(new TextureStateShard(location, false, false))
                            .setTransparencyState(TRANSLUCENT_TRANSPARENCY).createCompositeState(false)));
        }
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public int bufferSize() { return bufferSize; }

    public boolean affectsCrumbling() { return affectsCrumbling; }

    public boolean sortOnUpload() { return sortOnUpload; }

    /** A render type made of state shards. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards().forEach(RenderStateShard::setupRenderState),
                    () -> state.shards().forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        public CompositeState state() { return state; }
    }

    /** The shards of a composite render type. */
    public static final class CompositeState {
        private final java.util.List<RenderStateShard> shards;
        private final boolean outline;

        CompositeState(java.util.List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        java.util.List<RenderStateShard> shards() { return shards; }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        /** Builds a composite state; unset shards stay empty. */
        public static class CompositeStateBuilder {
            private RenderStateShard shader = NO_SHADER;
            private RenderStateShard texture = NO_TEXTURE;
            private RenderStateShard transparency = NO_TRANSPARENCY;
            private RenderStateShard depthTest = LEQUAL_DEPTH_TEST;

            CompositeStateBuilder() {}

            public CompositeStateBuilder setShaderState(ShaderStateShard state) {
                shader = state;
                return this;
            }

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard state) {
                texture = state;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
                transparency = state;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
                depthTest = state;
                return this;
            }

            /**
             * Only these four shards exist in this stub, kept in Minecraft's setup order. Cull,
             * lightmap, overlay, layering, output target, texturing, write mask, line and colour
             * logic states are never set up or cleared.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(java.util.List.of(texture, shader, transparency, depthTest), outline);
            }
        }
    }
}
