/*
 * Renders a model of animated parts into three offscreen targets per call, then lets the GUI draw
 * those results. The first pass writes depth from an orthographic light into a 1024 by 1024 shadow
 * target. The second pass draws the scene from the Camera into a screen-sized color target, with
 * the shadow depth bound as texture 0. The third pass draws the scene again into a mirror target,
 * with the view flipped vertically. render only does anything after registerShaders has filled
 * both shaders, and composite and fallbackReflection only draw once a render has finished; every
 * GL state render touches is saved first and restored in a finally block.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/** Renders the title mesh into an offscreen target, then samples that result with the GUI. */
public final class SceneMeshRenderer {
    /**
     * A mesh plus the motion pose() gives it: a spin about axis through pivot, and a vertical bob
     * whose height is bob.
     */
    public record Part(SceneMesh mesh, Vector3f pivot, Vector3f axis, float speed, float bob, float phase) {
        /**
         * The one-argument form makes a static part, turning about the z axis with zero speed, bob
         * and phase.
         */
        public Part(SceneMesh mesh) { this(mesh, new Vector3f(), new Vector3f(0, 0, 1), 0, 0, 0); }
        Matrix4f pose(float time, float angle) {
            // An angle of NaN means spin freely at speed radians per unit of time; any other angle
            // is used as given, which is how draw pins one part to the flip value.
            float spin = Float.isNaN(angle) ? speed * time : angle;
            // The bob follows a sine at 0.7 radians per time unit, shifted by phase; with bob 0.5,
            // phase 0 and time 0 the rise is 0.
            float rise = bob * (float) Math.sin(time * 0.7F + phase);
            // Moving to the pivot, rotating and moving back turns the part about pivot rather than
            // the origin; the bob is added to the first translate only.
            return new Matrix4f().translate(pivot.x, pivot.y + rise, pivot.z)
                    .rotate(spin, axis.x, axis.y, axis.z).translate(-pivot.x, -pivot.y, -pivot.z);
        }
    }

    /**
     * The Model owns its meshes: triangles sums them and close releases every one.
     */
    public record Model(List<Part> parts) implements AutoCloseable {
        public int triangles() { return parts.stream().mapToInt(part -> part.mesh.triangles()).sum(); }
        @Override public void close() { for (Part part : parts) part.mesh.close(); }
    }

    public record Camera(float x, float y, float z, float yaw, float focal, float horizon, int width, int height) {
        /**
         * Example with the camera at the origin, yaw 0, focal 100, width 200 and horizon 50: the
         * point (1, 2, 10) has depth 10 and lands at (110, 30).
         */
        public float[] project(Vector3f point) {
            float dx = point.x - x;
            float dz = point.z - z;
            float cos = (float) Math.cos(yaw);
            float sin = (float) Math.sin(yaw);
            float depth = sin * dx + cos * dz;
            // Points behind the camera or nearer than 0.3 give null; 0.3 matches the near plane in
            // projection().
            if (depth < 0.3F) return null;
            return new float[] { width / 2.0F + (cos * dx - sin * dz) * focal / depth,
                    horizon - (point.y - y) * focal / depth };
        }
        /**
         * Flipping z makes the camera look along +z, matching project(), where depth grows with z
         * at yaw 0.
         */
        Matrix4f view() { return new Matrix4f().scaling(1, 1, -1).rotateY(-yaw).translate(-x, -y, -z); }
        Matrix4f projection() {
            float n = 0.3F;
            float f = 160.0F;
            // m00 and m11 are focal over half the target size, the clip-space form of project's
            // focal / depth. m21 shifts the vertical center to follow horizon, and m22, m23 and
            // m32 map depth from 0.3 to 160.
            return new Matrix4f().zero().m00(2.0F * focal / width).m11(2.0F * focal / height)
                    .m21(2.0F * horizon / height - 1.0F).m22(-(f + n) / (f - n)).m23(-1)
                    .m32(-2.0F * f * n / (f - n));
        }
    }
    /**
     * Both shaders are set by the registration callbacks and stay null until then.
     */
    private static ShaderInstance solid;
    private static ShaderInstance composite;
    public static void registerShaders(RegisterShadersEvent event) {
        // Both registrations share one try, so an IOException on the first also skips the second;
        // any shader left null makes render return early.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("tensura_gui", "scene_solid"), DefaultVertexFormat.POSITION_COLOR_NORMAL),
                    shader -> solid = shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("tensura_gui", "scene_composite"), DefaultVertexFormat.POSITION_TEX),
                    shader -> composite = shader);
        } catch (IOException error) {
            TensuraInterface.LOG.error("Solid title scenery shader unavailable", error);
        }
    }

    /**
     * The targets are created on first render and then reused, or resized when the main target's
     * size changes.
     */
    private TextureTarget color;
    private TextureTarget mirror;
    /**
     * Set only after all three passes finish; render calls clear() first, so a render that throws
     * leaves this false.
     */
    private boolean ready;
    private int triangles;
    private TextureTarget shadow;
    public boolean ready() { return ready; }
    public int triangles() { return triangles; }
    /**
     * Returns 0 until a render has finished.
     */
    public int reflectionTexture() { return ready ? mirror.getColorTextureId() : 0; }
    public void clear() { ready = false; triangles = 0; }
    /**
     * Frees the GPU buffers; a later render recreates them through target().
     */
    public void close() {
        clear();
        for (TextureTarget target : new TextureTarget[] { color, mirror, shadow })
            if (target != null) target.destroyBuffers();
        color = mirror = shadow = null;
    }

    /**
     * A new target gets a depth buffer, a transparent clear color and linear filtering; an
     * existing one is resized only when its size differs.
     */
    private TextureTarget target(TextureTarget values, int width, int height) {
        if (values == null) {
            values = new TextureTarget(width, height, true, Minecraft.ON_OSX);
            values.setClearColor(0, 0, 0, 0);
            values.setFilterMode(GL11.GL_LINEAR);
        } else if (values.width != width || values.height != height) {
            values.resize(width, height, Minecraft.ON_OSX);
        }
        return values;
    }

    public void render(GuiGraphics graphics, Camera camera, Model model, Matrix4f pose, float time,
                       float focus, float flip) { render(graphics, camera, model, pose, time, focus, flip, List.of(), List.of()); }

    public void render(GuiGraphics graphics, Camera camera, Model model, Matrix4f pose, float time,
                       float focus, float flip, List<Matrix4f> offsets, List<SceneSurface.Label> labels) {
        // When Motion.reduced() is true, time is frozen at zero, so parts keep their rest pose.
        if (Motion.reduced()) time = 0;
        clear();
        if (solid == null || composite == null) return;
        // Pending GUI batches are flushed before direct GL calls so they are not drawn into the
        // offscreen targets.
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        // Everything saved here is put back in the finally block, even if a pass throws.
        ShaderInstance previousShader = RenderSystem.getShader();
        float[] previousColor = RenderSystem.getShaderColor().clone();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int[] scissorBox = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorBox);
        try {
            // GUI scissor must not clip the offscreen passes; it is restored afterwards.
            RenderSystem.disableScissor();
            color = target(color, main.width, main.height);
            mirror = target(mirror, main.width, main.height);
            shadow = target(shadow, 1024, 1024);
            // The solid passes use depth writes with LEQUAL, no culling, so both faces draw, and
            // no blending.
            RenderSystem.setShader(() -> solid);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();
            RenderSystem.disableBlend();
            // Orthographic light looking down at the model's center.
            Vector3f target = pose.transformPosition(new Vector3f(0, 4.0F, 0));
            // Before the pose is applied, the light sits about 30.9 units from its target (offsets
            // 16, 23 and 13), well inside the 0.1 to 85 depth range of the orthographic box.
            Vector3f origin = pose.transformPosition(new Vector3f(-16.0F, 27.0F, -13.0F));
            Matrix4f lightView = new Matrix4f().lookAt(origin, target, new Vector3f(0, 1, 0));
            Matrix4f lightPerspective = new Matrix4f().ortho(-20, 20, -20, 20, 0.1F, 85.0F);
            // The combined matrix goes to ShadowMat so later passes can map positions into the
            // shadow map, while draw takes view and projection separately.
            Matrix4f lightProjection = new Matrix4f(lightPerspective).mul(lightView);
            set(solid, "Eye", camera.x, camera.y, camera.z);
            set(solid, "LightOrigin", origin.x, origin.y, origin.z);
            set(solid, "Time", time);
            matrix(solid, "ShadowMat", lightProjection);

            // Shadow pass: depth as seen from the light.
            set(solid, "ShadowPass", 1); set(solid, "Reflection", 0); set(solid, "Focus", focus);
            // Texture 0 is unbound so the shadow pass does not sample the depth target it is
            // writing.
            RenderSystem.setShaderTexture(0, 0);
            shadow.clear(Minecraft.ON_OSX);
            shadow.bindWrite(true);
            draw(model, pose, lightView, lightPerspective, time, flip, offsets);

            set(solid, "ShadowPass", 0); RenderSystem.setShaderTexture(0, shadow.getDepthTextureId());
            color.clear(Minecraft.ON_OSX);
            color.bindWrite(true);
            draw(model, pose, camera.view(), camera.projection(), time, flip, offsets);
            SceneSurface.draw(graphics, labels, pose, camera.view(), camera.projection());

            // Reflection pass: the same scene with the view flipped vertically.
            RenderSystem.setShader(() -> solid);
            RenderSystem.setShaderTexture(0, shadow.getDepthTextureId());
            RenderSystem.disableBlend();
            mirror.clear(Minecraft.ON_OSX);
            mirror.bindWrite(true);
            set(solid, "Reflection", 1);
            // Scaling after the view negates world y, mirroring the scene across the plane y = 0.
            Matrix4f mirrorView = new Matrix4f(camera.view()).scale(1, -1, 1);
            draw(model, pose, mirrorView, camera.projection(), time, flip, offsets);
            SceneSurface.draw(graphics, labels, pose, mirrorView, camera.projection());
            ready = true;
            triangles = model.triangles();
        } finally {
            // The main target is bound again first, so later GUI drawing goes to the screen.
            main.bindWrite(true);
            RenderSystem.depthMask(depthWrite);
            RenderSystem.depthFunc(depthFunc);
            // A null previous shader is not restored, so the solid shader stays set.
            if (previousShader != null) RenderSystem.setShader(() -> previousShader);
            RenderSystem.setShaderColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]);
            if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
            RenderSystem.defaultBlendFunc();
            if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            // Scissor was disabled for the passes and is enabled again only if it was on, with its
            // saved box.
            if (scissor) RenderSystem.enableScissor(scissorBox[0], scissorBox[1],
                    scissorBox[2], scissorBox[3]);
        }
    }
    /**
     * Each part's world matrix is the base pose, then its offset if one exists, then its own
     * animated pose.
     */
    private void draw(Model model, Matrix4f base, Matrix4f view, Matrix4f projection, float time,
                      float flip, List<Matrix4f> offsets) {
        for (int index = 0; index < model.parts.size(); index++) {
            Part part = model.parts.get(index);
            Matrix4f world = new Matrix4f(base);
            // When offsets is shorter than parts, the remaining parts get no offset.
            if (index < offsets.size()) world.mul(offsets.get(index));
            // Only the part at index 1 takes flip as a fixed angle; every other part spins from
            // time.
            world.mul(part.pose(time, index == 1 ? flip : Float.NaN));
            matrix(solid, "WorldMat", world);
            // WorldMat carries the world transform alone, while the mesh receives view times
            // world.
            part.mesh.draw(new Matrix4f(view).mul(world), projection, solid);
        }
    }

    /** Draws the offscreen color pass over the GUI with the given opacity. */
    public void composite(GuiGraphics graphics, int width, int height, float opacity) {
        // Opacity below 0.003 is skipped as invisible.
        if (!ready || opacity < 0.003F) return;
        RenderSystem.setShaderTexture(0, color.getColorTextureId());
        set(composite, "Alpha", opacity); set(composite, "TextureSize", color.width, color.height);
        SceneFx.quad(graphics, composite, 0, 0, width, height, 0, 1, 1, 0, SceneFx.Blend.PREMULTIPLIED);
    }

    /** Draws the reflection pass as a plain image, clipped to the area below waterY. */
    public void fallbackReflection(GuiGraphics graphics, int width, int height, float waterY,
                                   float quality) {
        if (!ready) return;
        // The clip keeps the mirror image below waterY, and unclip runs even if drawing throws.
        Draw.clip(graphics, 0, waterY, width, height);
        // The last argument is quality scaled by 0.26, so quality 1 passes 0.26.
        try { SceneFx.image(graphics, mirror.getColorTextureId(), 0, 0, width, height, quality * 0.26F); }
        finally { Draw.unclip(graphics); }
    }
    /**
     * A uniform the shader does not declare is skipped silently; the set overloads below do the
     * same.
     */
    private static void matrix(ShaderInstance shader, String name, Matrix4f value) {
        Uniform uniform = shader.getUniform(name);
        if (uniform != null) uniform.set(value);
    }

    private static void set(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.getUniform(name);
        if (uniform != null) uniform.set(value);
    }

    private static void set(ShaderInstance shader, String name, float first, float second) {
        Uniform uniform = shader.getUniform(name);
        if (uniform != null) uniform.set(first, second);
    }

    private static void set(ShaderInstance shader, String name, float first, float second, float third) {
        Uniform uniform = shader.getUniform(name);
        if (uniform != null) uniform.set(first, second, third);
    }
}
