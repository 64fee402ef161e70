package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform: a named shader uniform keeping the floats last set. */
public class Uniform implements AutoCloseable {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) { this.name = name; }

    public String getName() { return name; }

    /** Stand-in-internal: the floats last set (a matrix as 16 floats, column-major). */
    public float[] values() { return values.clone(); }

    public void set(float x) { values = new float[] {x}; }

    public void set(float x, float y) { values = new float[] {x, y}; }

    public void set(float x, float y, float z) { values = new float[] {x, y, z}; }

    public void set(float x, float y, float z, float w) { values = new float[] {x, y, z, w}; }

    public void set(int x) { values = new float[] {x}; }

    public void set(int x, int y) { values = new float[] {x, y}; }

    public void set(int x, int y, int z) { values = new float[] {x, y, z}; }

    public void set(int x, int y, int z, int w) { values = new float[] {x, y, z, w}; }

    public void set(float[] values) { this.values = values.clone(); }

    public void set(Vector3f vector) { set(vector.x, vector.y, vector.z); }

    public void set(Vector4f vector) { set(vector.x, vector.y, vector.z, vector.w); }

    public void set(Matrix4f matrix) { values = matrix.get(new float[16]); }

    /**
     * Empty here, unlike the game, whose upload sends the values last set to the shader program.
     */
    public void upload() {}

    @Override
    public void close() {}
}
