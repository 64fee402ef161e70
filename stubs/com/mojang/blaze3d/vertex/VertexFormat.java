package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: a named vertex layout (see DefaultVertexFormat). */
public class VertexFormat {
    private final String name;

    /**
     * Holds only a name here, while the game's formats list attribute elements and a vertex size.
     */
    public VertexFormat(String name) { this.name = name; }

    @Override
    public String toString() { return "VertexFormat[" + name + "]"; }

    /** Primitive modes. */
    public enum Mode {
        LINES(4),
        LINE_STRIP(2),
        DEBUG_LINES(2),
        DEBUG_LINE_STRIP(2),
        TRIANGLES(3),
        TRIANGLE_STRIP(3),
        TRIANGLE_FAN(3),
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) { this.primitiveLength = primitiveLength; }

        public int indexCount(int vertices) {
            return switch (this) {
                case LINES, QUADS -> vertices / 4 * 6;
                default -> vertices;
            };
        }
    }
}
