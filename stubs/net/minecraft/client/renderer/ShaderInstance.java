package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: a core shader program that compiles
 * nothing (shaders are the renderer's): its uniforms (any name) keep the values set and applying it draws nothing.
 */
public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
        this(provider, ResourceLocation.parse(name), format);
    }

    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat format) throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = format;
    }

    public String getName() { return name; }

    public VertexFormat getVertexFormat() { return vertexFormat; }

    /** The uniform of that name (created on first lookup, as the stand-in has no program to read them from). */
    public Uniform getUniform(String name) {
        // Unlike the game, which gives null for a name the program lacks.
        return uniforms.computeIfAbsent(name, Uniform::new);
    }

    public void setSampler(String name, Object texture) { samplers.put(name, texture); }

    public void apply() {}

    public void clear() {}

    @Override
    public void close() {}
}
