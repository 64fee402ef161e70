package net.minecraft.client.renderer;

/**
 * Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: the renderer draws nothing and loads no
 * core shaders, so the shader getters give null (RenderSystem.setShader takes that as "no shader").
 */
public class GameRenderer {
    public GameRenderer() {}

    public static ShaderInstance getPositionShader() { return null; }

    public static ShaderInstance getPositionColorShader() { return null; }

    public static ShaderInstance getPositionTexShader() { return null; }

    public static ShaderInstance getPositionTexColorShader() { return null; }

    public static ShaderInstance getRendertypeGuiShader() { return null; }

    public static ShaderInstance getRendertypeTextShader() { return null; }
}
