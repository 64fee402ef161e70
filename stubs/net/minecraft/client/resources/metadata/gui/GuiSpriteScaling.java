package net.minecraft.client.resources.metadata.gui;

/** Stand-in for Minecraft's net.minecraft.client.resources.metadata.gui.GuiSpriteScaling: how a GUI sprite fills its box. */
public interface GuiSpriteScaling {
    GuiSpriteScaling DEFAULT = new Stretch();

    Type type();

    /** The scaling kinds. */
    enum Type {
        STRETCH,
        TILE,
        NINE_SLICE
    }

    /** Stretched over the box. */
    record Stretch() implements GuiSpriteScaling {
        @Override
        public Type type() { return Type.STRETCH; }
    }

    /** Repeated at its size. */
    record Tile(int width, int height) implements GuiSpriteScaling {
        @Override
        public Type type() { return Type.TILE; }
    }

    /** Corners kept, edges and centre repeated. */
    record NineSlice(int width, int height, Border border) implements GuiSpriteScaling {
        @Override
        public Type type() { return Type.NINE_SLICE; }

        /** Border widths. */
        public record Border(int left, int top, int right, int bottom) {}
    }
}
