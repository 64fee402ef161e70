package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: a core shader program. As in the game, it
 * is built from the resource {@code <namespace>:shaders/core/<path>.json} of the resource provider (NeoForge's
 * RegisterShadersEvent hands out the resource manager); when that file is missing the constructor throws
 * FileNotFoundException. A built shader compiles nothing: its uniforms (any name)
 * keep the values set and applying it draws nothing.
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
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(shaderLocation.getNamespace(),
                "shaders/core/" + shaderLocation.getPath() + ".json");
        if (provider.getResource(json).isEmpty()) throw new FileNotFoundException(json.toString());
        this.name = shaderLocation.toString();
        this.vertexFormat = format;
    }

    public String getName() { return name; }

    public VertexFormat getVertexFormat() { return vertexFormat; }

    /** The uniform of that name (created on first lookup, as the stand-in has no program to read them from). */
    public Uniform getUniform(String name) {
        return uniforms.computeIfAbsent(name, Uniform::new);
    }

    public void setSampler(String name, Object texture) { samplers.put(name, texture); }

    public void apply() {}

    public void clear() {}

    @Override
    public void close() {}
}
