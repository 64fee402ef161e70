/*
 * Renders a 3D companion scene with raw OpenGL into an offscreen texture that the GUI then draws
 * as an image. render gathers the skin and stone texture ids, picks a framebuffer size from the
 * GUI scale and calls renderWorld. renderWorld lazily builds the shader programs and render
 * targets and packs the frame's faces, lines, lights and shadow casters into vertex batches and
 * uniform arrays. It then draws a mirrored scene into the reflection target, a depth-primed bright
 * pass into the bloom target that is blurred horizontally then vertically, and finally the lake
 * backdrop, the lit scene and an additive bloom overlay into the view texture. GlState snapshots
 * the host's GL state before these passes and restores it afterwards, and a failure in render
 * marks the renderer unavailable and frees its GL objects.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.ui.CompanionWorld.Face;
import com.chad.tensuragui.client.ui.CompanionWorld.V;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL32;

import static com.chad.tensuragui.client.ui.CompanionWorld.v;
import static org.lwjgl.opengl.GL32.*;

/**
 * Native OpenGL 3.2 scene renderer: a mirrored reflection pass, a bloom pass
 * with a separable blur, the lake backdrop and the lit geometry with occluder
 * shadows, composed into one texture.
 */
public final class CompanionSceneRenderer implements AutoCloseable {
    /**
     * Weakly held registry of every constructed renderer, so releaseAll can free GL objects
     * without keeping unreachable renderers alive; close does not remove an entry.
     */
    private static final Set<CompanionSceneRenderer> LIVE = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Orbit camera aimed at the point (0, 2.65, 0); forward, right and up form an orthonormal
     * basis used both here for projection and as shader uniforms.
     */
    public record Camera(CompanionWorld.V eye, CompanionWorld.V forward, CompanionWorld.V right, CompanionWorld.V up) {
        public static Camera of(float yawDegrees, float distance, float height) {
            // Converts degrees to radians (6.2831855 is 2π), so 90 degrees puts the eye at
            // (distance, height, 0).
            float yaw = yawDegrees * 6.2831855f / 360f;
            CompanionWorld.V eye = v(CompanionWorld.sin(yaw) * distance, height, CompanionWorld.cos(yaw) * distance);
            // right is forward crossed with world up and up is right crossed with forward, giving
            // a right-handed basis with up tilted toward the target.
            CompanionWorld.V forward = v(0, 2.65, 0).sub(eye).unit();
            CompanionWorld.V right = forward.cross(v(0, 1, 0)).unit();
            CompanionWorld.V up = right.cross(forward);
            return new Camera(eye, forward, right, up);
        }

        /**
         * Returns {screenX, screenY, depth} using a fixed focal length of 760 around the centre
         * (400, 280); depth is the distance along forward, so points behind the eye get z ≤ 0 and
         * meaningless coordinates.
         */
        public float[] project(CompanionWorld.V point) {
            var local = point.sub(eye);
            float z = (float) local.dot(forward);
            // Example: a point 10 units ahead and 1 unit to the right gives x = 400 + 1·760/10 =
            // 476, y = 280; screen y grows downward, hence the subtraction.
            return new float[]{400f + (float) local.dot(right) * 760f / z, 280f - (float) local.dot(up) * 760f / z, z};
        }

        /**
         * Screen y of the horizon, found by projecting a very distant ground-level point in the
         * forward direction flattened onto y = 0.
         */
        float horizon() {
            return project(v(forward.x() * 100000, 0, forward.z() * 100000))[1];
        }
    }

    /**
     * An offscreen render target; depth holds the renderbuffer id, or 0 when the target was
     * created without depth.
     */
    private record Target(int framebuffer, int texture, int depth, int width, int height) {}

    private static final String ROOT = "/assets/tensura_gui/shaders/companions/";
    /**
     * GL object names; 0 means not yet created, and solid == 0 is what renderWorld uses to trigger
     * init.
     */
    private int solid, line, lake, blur, glow, skinAtlas, skinRead, skinDraw;
    private final Map<String, Integer> uniforms = new HashMap<>();
    private final List<String> atlasKeys = new ArrayList<>();
    private final List<Integer> atlasTextures = new ArrayList<>();
    private boolean failed;
    private int width, height;
    /**
     * Inputs of the last reduced-motion render, compared in renderWorld to reuse the view texture;
     * cleared whenever a frame is drawn with motion.
     */
    private CompanionWorld.Frame stillFrame;
    private Camera stillCamera;
    private Map<String, Integer> stillTextures = Map.of();
    private int stillStone;
    private Target view, reflection, bloom, blurred;
    private Batch opaque, emissive, lines, quad;
    /**
     * Eight vec4 lights (xyz position, w power), filled by prepare and sent as the Lights array.
     */
    private final float[] lights = new float[32];
    /**
     * Up to 24 shadow casters of 20 floats each (five vec4: centre and radius2, half extents and
     * opacity, then three axes padded to vec4).
     */
    private final float[] occluders = new float[480];
    /**
     * Skin id to atlas column (0 to 3), insertion-ordered; rebuilt at the start of each
     * renderWorld and read by uv.
     */
    private final Map<String, Integer> slots = new LinkedHashMap<>();
    /**
     * Key and fill light directions, normalized once and sent to the solid and lake programs by
     * rig.
     */
    private final V key = v(-0.68, 0.9, 0.62).unit(), fill = v(0.8, 0.3, 0.6).unit();

    public CompanionSceneRenderer() {
        LIVE.add(this);
    }

    /**
     * Iterates over a snapshot so the weak set is not walked while renderers are being closed.
     */
    public static void releaseAll() {
        for (CompanionSceneRenderer renderer : List.copyOf(LIVE)) renderer.close();
    }

    public boolean available() {
        return !failed;
    }

    /** Triangle count of the geometry submitted by the last prepared frame. */
    public int triangles() {
        return opaque == null ? 0 : (opaque.used + emissive.used) / 22 / 3 + lines.used / 13 / 3;
    }

    /**
     * Compiles one shader from the classpath shader folder; on a missing file or compile error the
     * shader object is deleted before the exception propagates, so no handle leaks.
     */
    private static int shader(int kind, String name) throws IOException {
        int handle = glCreateShader(kind);
        try (InputStream in = CompanionSceneRenderer.class.getResourceAsStream(ROOT + name)) {
            if (in == null) throw new IOException("Missing native scene shader " + name);
            glShaderSource(handle, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            glCompileShader(handle);
            if (glGetShaderi(handle, GL_COMPILE_STATUS) == GL_FALSE)
                throw new IOException(name + ": " + glGetShaderInfoLog(handle));
            return handle;
        } catch (Exception exception) {
            glDeleteShader(handle);
            throw exception;
        }
    }

    /**
     * Links vertex and fragment shaders of the same base name into one program; the shader objects
     * are deleted in every case, since once attached GL keeps them alive only as long as the
     * program needs them.
     */
    private static int program(String base) throws IOException {
        int vertex = shader(GL_VERTEX_SHADER, base + ".vsh"), fragment = 0, out = 0;
        try {
            fragment = shader(GL_FRAGMENT_SHADER, base + ".fsh");
            out = glCreateProgram();
            glAttachShader(out, vertex);
            glAttachShader(out, fragment);
            // Output binding must be set before linking to take effect.
            glBindFragDataLocation(out, 0, "fragColor");
            glLinkProgram(out);
            if (glGetProgrami(out, GL_LINK_STATUS) == GL_FALSE)
                throw new IOException(base + ": " + glGetProgramInfoLog(out));
            return out;
        } catch (Exception exception) {
            // Only the program is deleted here; the shaders are released in the finally block.
            if (out != 0) glDeleteProgram(out);
            throw exception;
        } finally {
            glDeleteShader(vertex);
            if (fragment != 0) glDeleteShader(fragment);
        }
    }

    /**
     * Caches uniform locations per program and name, including -1 for unknown names, which GL
     * ignores on upload; close clears the cache because program handles can be reused after
     * deletion.
     */
    private int location(int prog, String name) {
        return uniforms.computeIfAbsent(prog + ":" + name, cacheKey -> glGetUniformLocation(prog, name));
    }

    private void one(int prog, String name, float value) {
        glUniform1f(location(prog, name), value);
    }

    private void vec(int prog, String name, CompanionWorld.V value) {
        glUniform3f(location(prog, name), (float) value.x(), (float) value.y(), (float) value.z());
    }

    private void camera(int prog, Camera camera, float mirror) {
        vec(prog, "Eye", camera.eye);
        vec(prog, "Forward", camera.forward);
        vec(prog, "Right", camera.right);
        vec(prog, "Up", camera.up);
        one(prog, "Mirror", mirror);
    }

    private void rig(int prog) {
        vec(prog, "KeyDirection", key);
        vec(prog, "FillDirection", fill);
        vec(prog, "KeyColor", v(.98, .99, 1.));
        vec(prog, "FillColor", v(.60, .73, .90));
        // Uploads all 32 floats as eight vec4 entries starting at the first array element.
        glUniform4fv(location(prog, "Lights[0]"), lights);
    }

    /**
     * Creates and leaves bound a 2D texture with clamped edges; the caller allocates its storage.
     */
    private static int texture(int filter) {
        int out = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, out);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        return out;
    }

    /**
     * Builds a colour texture target with an optional 24-bit depth renderbuffer; on an incomplete
     * framebuffer every object made here is deleted before throwing. The new framebuffer is left
     * bound.
     */
    private static Target target(int width, int height, boolean depth) {
        int color = texture(GL_LINEAR);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        int framebuffer = glGenFramebuffers(), renderbuffer = 0;
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, color, 0);
        if (depth) {
            renderbuffer = glGenRenderbuffers();
            glBindRenderbuffer(GL_RENDERBUFFER, renderbuffer);
            glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT24, width, height);
            glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT,
                    GL_RENDERBUFFER, renderbuffer);
        }
        if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) {
            if (renderbuffer != 0) glDeleteRenderbuffers(renderbuffer);
            glDeleteFramebuffers(framebuffer);
            glDeleteTextures(color);
            throw new IllegalStateException("Incomplete companion framebuffer");
        }
        return new Target(framebuffer, color, renderbuffer, width, height);
    }

    /**
     * Null-tolerant, so close and resize can pass targets that were never created.
     */
    private static void destroy(Target target) {
        if (target == null) return;
        glDeleteFramebuffers(target.framebuffer);
        glDeleteTextures(target.texture);
        if (target.depth != 0) glDeleteRenderbuffers(target.depth);
    }

    /**
     * Called lazily from renderWorld inside the GlState scope, since it changes VAO, buffer,
     * texture and framebuffer bindings.
     */
    private void init() throws IOException {
        solid = program("solid");
        line = program("line");
        lake = program("lake");
        blur = program("blur");
        glow = program("glow");
        // Vertex layout of the solid program; the sizes sum to 22 floats, matching the order
        // written by vertex.
        String[] names = {"Position", "Normal", "UV", "Color", "Material",
                "BlendUV", "BlendWeight"};
        int[] sizes = {3, 3, 2, 3, 4, 4, 3};
        opaque = new Batch(solid, names, sizes, 22);
        emissive = new Batch(solid, names, sizes, 22);
        lines = new Batch(line, new String[]{"Position", "Other", "Corner",
                "Color", "Style"}, new int[]{3, 3, 2, 3, 2}, 13);
        quad = new Batch(lake, new String[]{"Position"}, new int[]{2}, 2);
        // A single oversized triangle whose clipped part covers the whole viewport, used for every
        // full-screen pass.
        quad.put(-1, -1, 3, -1, -1, 3);
        quad.upload();
        skinAtlas = texture(GL_NEAREST);
        // Skin atlas of four 64×64 columns, 256 by 64 pixels, filtered with nearest sampling.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, 64 * 4, 64, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        skinRead = glGenFramebuffers();
        skinDraw = glGenFramebuffers();
        // skinDraw is attached to the atlas once here; atlas only rebinds the read side per skin.
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, skinDraw);
        glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, skinAtlas, 0);
        // Reflection renders at 960×540 and bloom at half that size; blurred needs no depth
        // because it only receives full-screen blur passes.
        reflection = target(960, 540, true);
        bloom = target(480, 270, true);
        blurred = target(480, 270, false);
    }

    /**
     * Copies each skin's top-left 64×64 pixels into its atlas column, skipping all work when the
     * ids and texture ids match the last call. A missing texture id yields a null that fails on
     * unboxing.
     */
    private void atlas(List<String> ids, Map<String, Integer> textures) {
        List<Integer> current = ids.stream().map(textures::get).toList();
        if (atlasKeys.equals(ids) && atlasTextures.equals(current)) return;
        atlasKeys.clear(); atlasKeys.addAll(ids);
        atlasTextures.clear(); atlasTextures.addAll(current);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, skinDraw);
        for (int i = 0; i < ids.size(); i++) {
            glBindFramebuffer(GL_READ_FRAMEBUFFER, skinRead);
            glFramebufferTexture2D(GL_READ_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                    GL_TEXTURE_2D, textures.get(ids.get(i)), 0);
            if (glCheckFramebufferStatus(GL_READ_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
                throw new IllegalStateException("Skin texture is not renderable");
            // Column i spans x from i·64 to (i+1)·64, so the skin in slot 2 lands at x 128 to 192.
            glBlitFramebuffer(0, 0, 64, 64, i * 64, 0, (i + 1) * 64, 64, GL_COLOR_BUFFER_BIT, GL_NEAREST);
        }
    }

    /**
     * Writes one 22-float vertex: position, normal, primary and alternate UVs, RGB unpacked from a
     * 0xRRGGBB int, material (kind, alpha, 0, occluder index) and blend weights (1 − blend, blend,
     * 0). Faces without UVs get zeros.
     */
    private void vertex(Batch batch, Face face, int index, int caster) {
        V point = face.points[index], normal = face.normal;
        float u = 0, v = 0, u1 = 0, v1 = 0;
        float[] uv = uv(face, index);
        if (uv != null) {
            u = uv[0];
            v = uv[1];
        }
        if (face.alternate != null) {
            uv = uv(face.alternate, index);
            if (uv != null) {
                u1 = uv[0];
                v1 = uv[1];
            }
        }
        batch.put(point.x(), point.y(), point.z(), normal.x(), normal.y(),
                normal.z(), u, v, (face.color >> 16 & 255) / 255f, (face.color >> 8 & 255) / 255f,
                (face.color & 255) / 255f, face.kind, face.alpha, 0, caster, u1, v1, 0, 0,
                1f - face.blend, face.blend, 0);
    }

    /**
     * Non-skin faces keep their UVs as given; a skin id without a slot falls back to column 0.
     */
    private float[] uv(Face face, int index) {
        if (face.uv == null) return null;
        float[] source = face.uv[index];
        // Skin faces map into their 64-pixel column of the shared atlas.
        return face.kind != 1 ? source : new float[]{
                (slots.getOrDefault(face.skin, 0) * 64f + source[0]) / 256f, source[1] / 64f};
    }

    /**
     * Line vertices carry both segment ends plus an (end, side) corner; the line shader presumably
     * uses these to widen the segment, with the RGB colour, alpha and width of the face.
     */
    private void lineVertex(CompanionWorld.V from, CompanionWorld.V to, int end, int side, Face face) {
        lines.put(from.x(), from.y(), from.z(), to.x(), to.y(), to.z(),
                end, side, (face.color >> 16 & 255) / 255f, (face.color >> 8 & 255) / 255f,
                (face.color & 255) / 255f, face.alpha, face.width);
    }

    /**
     * Refills the batches and the light and occluder arrays from the frame and uploads the vertex
     * data; returns the number of occluders written, at most 24.
     */
    private int prepare(CompanionWorld.Frame frame) {
        var opaque = this.opaque;
        var emissive = this.emissive;
        // Resetting used keeps each batch's arrays and GPU buffers for reuse, so only new data is
        // written.
        this.lines.used = 0; emissive.used = 0; opaque.used = 0;
        // Zeroing makes unused light and occluder slots contribute nothing.
        Arrays.fill(lights, 0); Arrays.fill(occluders, 0);
        int lightIndex = 0;
        for (CompanionWorld.Light light : frame.emitters()) {
            lights[lightIndex++] = (float) light.at().x();
            lights[lightIndex++] = (float) light.at().y();
            lights[lightIndex++] = (float) light.at().z();
            lights[lightIndex++] = (float) light.power();
        }
        int casterIndex = 0;
        for (CompanionWorld.Part part : frame.parts) {
            // first is where this part's casters begin in the global occluder array, so part-local
            // caster indices on faces can be offset below.
            int first = casterIndex;
            for (CompanionWorld.Caster caster : part.casters) {
                // Casters beyond the 24th are dropped and the count stays at 24.
                if (casterIndex >= 24) break;
                int offset = casterIndex++ * 20;
                System.arraycopy(new float[]{(float) caster.center().x(), (float) caster.center().y(),
                        (float) caster.center().z(), caster.radius2(), (float) caster.half().x(),
                        (float) caster.half().y(), (float) caster.half().z(), caster.opacity(),
                        (float) caster.axes()[0].x(), (float) caster.axes()[0].y(), (float) caster.axes()[0].z(), 0,
                        (float) caster.axes()[1].x(), (float) caster.axes()[1].y(), (float) caster.axes()[1].z(), 0,
                        (float) caster.axes()[2].x(), (float) caster.axes()[2].y(), (float) caster.axes()[2].z(), 0},
                        0, occluders, offset, 20);
            }
            for (Face face : part.faces) {
                if (face.line) {
                    // Each polyline segment becomes two triangles: (start, −1), (end, −1), (end,
                    // +1) and (start, −1), (end, +1), (start, +1).
                    for (int i = 1; i < face.points.length; i++) {
                        V from = face.points[i - 1], to = face.points[i];
                        lineVertex(from, to, 0, -1, face);
                        lineVertex(from, to, 1, -1, face);
                        lineVertex(from, to, 1, 1, face);
                        lineVertex(from, to, 0, -1, face);
                        lineVertex(from, to, 1, 1, face);
                        lineVertex(from, to, 0, 1, face);
                    }
                } else {
                    // Faces of kind 4 go to the emissive batch, which is drawn additively and
                    // without depth writes.
                    Batch batch = face.kind == 4 ? emissive : opaque;
                    // A negative face caster means no occluder, written as −1.
                    int occluder = face.caster < 0 ? -1 : first + face.caster;
                    // Triangle fan from point 0: n points give n − 2 triangles, so a quad yields
                    // (0, 1, 2) and (0, 2, 3); faces with fewer than three points emit nothing.
                    for (int i = 1; i < face.points.length - 1; i++) {
                        vertex(batch, face, 0, occluder);
                        vertex(batch, face, i, occluder);
                        vertex(batch, face, i + 1, occluder);
                    }
                }
            }
        }
        opaque.upload();
        emissive.upload();
        lines.upload();
        return casterIndex;
    }

    /**
     * Draws the prepared batches. Pass 0 draws everything, pass 1 only the opaque batch, and pass
     * 2 everything with wider, dimmer lines. A mirror of −1 flags the reflection pass.
     */
    private void scene(Camera camera, float mirror, int pass, int occluderCount, int stone) {
        glUseProgram(solid);
        camera(solid, camera, mirror);
        rig(solid);
        // Pass, occluder count and the occluder array go to the solid program only; the line
        // program receives just the camera and width settings.
        glUniform1i(location(solid, "Pass"), pass);
        glUniform1i(location(solid, "OccluderCount"), occluderCount);
        glUniform4fv(location(solid, "Occluders[0]"), occluders);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, skinAtlas);
        glUniform1i(location(solid, "Skins"), 0);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, stone);
        glUniform1i(location(solid, "Stone"), 1);
        glEnable(GL_DEPTH_TEST);
        // LEQUAL lets the colour pass redraw surfaces at exactly the depth laid down by the
        // depth-only pass 1.
        glDepthFunc(GL_LEQUAL);
        glDepthMask(true);
        glEnable(GL_CULL_FACE);
        glCullFace(GL_BACK);
        // A mirrored image reverses triangle winding, so the front face is swapped to keep culling
        // the same faces.
        glFrontFace(mirror < 0 ? GL_CW : GL_CCW);
        glEnable(GL_BLEND);
        // Colour is alpha-blended, while alpha accumulates as source plus the remaining
        // destination alpha.
        glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        opaque.draw();
        // Pass 1 only primes depth, so emissive and line geometry is skipped.
        if (pass == 1) return;
        glDisable(GL_CULL_FACE);
        // Emissive faces and lines add light, test against opaque depth and do not write depth, so
        // their drawing order does not hide one another.
        glDepthMask(false);
        glBlendFunc(GL_ONE, GL_ONE);
        emissive.draw();
        glUseProgram(line);
        camera(line, camera, mirror);
        // In the bloom pass lines are drawn 3.3 times wider at 0.66 strength.
        one(line, "WidthScale", pass == 2 ? 3.3f : 1f);
        one(line, "Strength", pass == 2 ? .66f : 1f);
        lines.draw();
        glDepthMask(true);
        glDisable(GL_BLEND);
    }

    private static void bind(Target target) {
        glBindFramebuffer(GL_FRAMEBUFFER, target.framebuffer);
        glViewport(0, 0, target.width, target.height);
    }

    /**
     * Clears colour to transparent black and, when the target has depth, clears depth too; the
     * depth mask is enabled first because the clear honours it.
     */
    private static void clear(Target target) {
        bind(target);
        glClearColor(0, 0, 0, 0);
        glDepthMask(true);
        glClear(GL_COLOR_BUFFER_BIT | (target.depth != 0 ? GL_DEPTH_BUFFER_BIT : 0));
    }

    /**
     * Indexes past the end of the list upload zeros, so frames with fewer than two seals or
     * contacts are valid.
     */
    private void vector4(int prog, String name, List<float[]> values, int index) {
        float[] value = index < values.size() ? values.get(index) : new float[4];
        glUniform4f(location(prog, name), value[0], value[1], value[2], value[3]);
    }

    /**
     * Distinct skin ids in first-seen order, primary before alternate per face; only the first
     * four are kept, matching the four atlas columns.
     */
    public static List<String> skinIds(CompanionWorld.Frame frame) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (CompanionWorld.Part part : frame.parts)
            for (Face face : part.faces) {
                if (face.skin != null) ids.add(face.skin);
                if (face.alternate != null && face.alternate.skin != null) ids.add(face.alternate.skin);
            }
        return ids.stream().limit(4).toList();
    }

    /**
     * Renders the frame from the given camera into a persistent texture and
     * returns its id. With reduced motion the previous image is reused while
     * the inputs stay the same.
     */
    public int renderWorld(CompanionWorld.Frame frame, Camera camera, float time, int framebufferWidth,
                           int framebufferHeight, int stoneTexture, Map<String, Integer> skinTextures) throws IOException {
        // Under reduced motion the time is frozen at 0 and the previous image is returned if
        // nothing changed; the frame is matched by identity and the camera by record equality.
        boolean still = Ui.reducedMotion();
        if (still) {
            time = 0f;
            if (view != null && frame == stillFrame && camera.equals(stillCamera)
                    && framebufferWidth == width && framebufferHeight == height && stoneTexture == stillStone
                    && skinTextures.equals(stillTextures)) return view.texture;
        }

        // Assign an atlas slot to each of the first four skins.
        slots.clear();
        // Slots follow skinIds order, so the first skin gets column 0.
        for (String id : skinIds(frame)) slots.put(id, slots.size());

        // GlState restores the host's bindings and state even if a pass throws.
        try (GlState ignored = new GlState()) {
            // The host may leave scissor or colour masking on, which would clip or block the
            // offscreen clears and draws.
            GL32.glDisable(GL_SCISSOR_TEST);
            glColorMask(true, true, true, true);
            if (solid == 0) init();
            // The view target follows the requested size; the reflection and bloom targets keep
            // fixed sizes.
            if (width != framebufferWidth || height != framebufferHeight || view == null) {
                destroy(view);
                view = target(framebufferWidth, framebufferHeight, true);
                width = framebufferWidth;
                height = framebufferHeight;
            }
            atlas(new ArrayList<>(slots.keySet()), skinTextures);
            int occluderCount = prepare(frame);

            // Mirrored scene into the reflection target, sampled later by the lake shader.
            clear(reflection);
            scene(camera, -1, 0, occluderCount, stoneTexture);

            clear(bloom);
            // Depth-only opaque pass, so the coloured pass 2 only shows emissive and line light
            // that opaque geometry does not hide.
            glColorMask(false, false, false, false);
            scene(camera, 1, 1, occluderCount, stoneTexture);
            glColorMask(true, true, true, true);
            scene(camera, 1, 2, occluderCount, stoneTexture);
            glDisable(GL_DEPTH_TEST);
            glDisable(GL_CULL_FACE);
            glDisable(GL_BLEND);
            glUseProgram(blur);
            glUniform1i(location(blur, "Image"), 0);
            glActiveTexture(GL_TEXTURE0);
            // Separable blur: horizontal from bloom into blurred with a one-texel step of 1/480,
            // then vertical back into bloom with 1/270.
            bind(blurred);
            glBindTexture(GL_TEXTURE_2D, bloom.texture);
            glUniform2f(location(blur, "Step"), 1f / 480f, 0f);
            quad.draw();
            bind(bloom);
            glBindTexture(GL_TEXTURE_2D, blurred.texture);
            glUniform2f(location(blur, "Step"), 0f, 1f / 270f);
            quad.draw();

            // Final composition into the view target: lake backdrop, then the lit scene, then
            // additive bloom.
            clear(view);
            glDisable(GL_DEPTH_TEST);
            glDisable(GL_CULL_FACE);
            glDisable(GL_BLEND);
            glUseProgram(lake);
            camera(lake, camera, 1);
            rig(lake);
            glUniform2f(location(lake, "Resolution"), framebufferWidth, framebufferHeight);
            one(lake, "Time", time);
            one(lake, "Horizon", camera.horizon());
            one(lake, "ReflectionFlip", 1);
            // Screen y of the world origin, passed alongside the horizon to the lake shader.
            one(lake, "ReflectionFoot", camera.project(v(0, 0, 0))[1]);
            vector4(lake, "SealA", frame.seals, 0);
            vector4(lake, "SealB", frame.seals, 1);
            vector4(lake, "ActorA", frame.contacts, 0);
            vector4(lake, "ActorB", frame.contacts, 1);
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, reflection.texture);
            glUniform1i(location(lake, "Reflection"), 0);
            // The backdrop writes no depth, since depth testing is off.
            quad.draw();
            // Depth is cleared again so the scene depth-tests only against itself.
            glClear(GL_DEPTH_BUFFER_BIT);
            scene(camera, 1, 0, occluderCount, stoneTexture);
            glDisable(GL_DEPTH_TEST);
            glDisable(GL_CULL_FACE);
            glEnable(GL_BLEND);
            // Bloom is added on top of the composed image.
            glBlendFunc(GL_ONE, GL_ONE);
            glUseProgram(glow);
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, bloom.texture);
            glUniform1i(location(glow, "Image"), 0);
            quad.draw();

        }
        // The cache inputs are saved only for reduced-motion renders; the skin map is copied so
        // later changes to the caller's map do not affect the comparison.
        if (still) {
            stillFrame = frame;
            stillCamera = camera;
            stillStone = stoneTexture;
            stillTextures = Map.copyOf(skinTextures);
        } else {
            stillFrame = null;
            stillCamera = null;
            stillTextures = Map.of();
        }
        return view.texture;
    }

    /**
     * Draws the scene into the GUI at 960×540 GUI units faded by cameraFade; once any render fails
     * it does nothing further.
     */
    public void render(GuiGraphics graphics, CompanionWorld.Frame frame, Camera camera, float time,
                       float cameraFade) {
        if (failed || cameraFade < .003f) return;
        // Pending GUI draws are flushed first so they land beneath the raw GL output.
        SpriteBatch.flushForImmediate(graphics);
        graphics.flush();

        Minecraft minecraft = Minecraft.getInstance();
        Map<String, Integer> skins = new HashMap<>();
        for (String id : skinIds(frame))
            skins.put(id, minecraft.getTextureManager().getTexture(PlayerSkinPreview.skin(id).texture()).getId());
        int stone = minecraft.getTextureManager()
                .getTexture(ResourceLocation.fromNamespaceAndPath("tensura_gui", "companions/stone.png")).getId();
        // Pixel width is 960 scaled by the GUI scale and the pose's x scale, clamped to 640–1600;
        // for example scale 2 gives 1920, clamped to 1600 with a height of 900.
        int framebufferWidth = Math.clamp(Math.round(960f * ((float) Ui.guiScale()
                * Math.abs(graphics.pose().last().pose().m00()))), 640, 1600);
        int framebufferHeight = Math.round(framebufferWidth * 540 / 960f);
        try {
            int output = renderWorld(frame, camera, time, framebufferWidth, framebufferHeight, stone, skins);
            SceneFx.image(graphics, output, 0, 0, 960, 540, cameraFade);
        } catch (Exception exception) {
            failed = true;
            TensuraInterface.LOG.error("Companion depth scene unavailable; retaining the native menu and controls", exception);
            close();
        }
    }

    /**
     * Growable interleaved float vertex array mirrored into one VBO and VAO; the stride is counted
     * in floats.
     */
    private static final class Batch implements AutoCloseable {
        final int vao, vbo, stride;
        float[] values = new float[1 << 16];
        int used, allocated;
        FloatBuffer upload;

        /**
         * Attributes absent from the program (location −1) are skipped but their size still
         * advances the offset, so the layout stays aligned with the data.
         */
        Batch(int prog, String[] attributes, int[] sizes, int stride) {
            this.stride = stride;
            vao = glGenVertexArrays();
            vbo = glGenBuffers();
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, vbo);
            int index = 0;
            for (int i = 0; i < attributes.length; i++) {
                int location = glGetAttribLocation(prog, attributes[i]);
                if (location >= 0) {
                    glEnableVertexAttribArray(location);
                    glVertexAttribPointer(location, sizes[i], GL_FLOAT, false, stride * 4, (long) index * 4);
                }
                index += sizes[i];
            }
        }

        void put(float... data) {
            // Grows to at least double the current size, so repeated put calls stay amortised.
            if (used + data.length > values.length) values = Arrays.copyOf(values, Math.max(values.length * 2, used + data.length));
            System.arraycopy(data, 0, values, used, data.length);
            used += data.length;
        }

        void upload() {
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, vbo);
            // The direct upload buffer is reused and only replaced when too small, with at least
            // 65536 floats.
            if (upload == null || upload.capacity() < used) upload = BufferUtils.createFloatBuffer(Math.max(used, 1 << 16));
            upload.clear().put(values, 0, used).flip();
            // The VBO is reallocated only when it must grow; otherwise the existing storage is
            // overwritten from offset 0.
            if (allocated < used) {
                allocated = Math.max(used, 1 << 16);
                glBufferData(GL_ARRAY_BUFFER, (long) allocated * 4, GL_DYNAMIC_DRAW);
            }
            glBufferSubData(GL_ARRAY_BUFFER, 0, upload);
        }

        /**
         * Vertex count is used divided by stride, for example 66 floats at stride 22 give 3
         * vertices.
         */
        void draw() {
            glBindVertexArray(vao);
            glDrawArrays(GL_TRIANGLES, 0, used / stride);
        }

        @Override
        public void close() {
            glDeleteBuffers(vbo);
            glDeleteVertexArrays(vao);
        }
    }

    /**
     * Captures bindings and fixed-function state at construction and writes them back on close;
     * only texture units 0 and 1 are saved because only those are used here.
     */
    static final class GlState implements AutoCloseable {
        final int program = glGetInteger(GL_CURRENT_PROGRAM), vao = glGetInteger(GL_VERTEX_ARRAY_BINDING);
        final int buffer = glGetInteger(GL_ARRAY_BUFFER_BINDING), read = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        final int draw = glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING), rb = glGetInteger(GL_RENDERBUFFER_BINDING);
        final int active = glGetInteger(GL_ACTIVE_TEXTURE), depthFunc = glGetInteger(GL_DEPTH_FUNC);
        final int front = glGetInteger(GL_FRONT_FACE), cullMode = glGetInteger(GL_CULL_FACE_MODE);
        final int srcRGB = glGetInteger(GL_BLEND_SRC_RGB), dstRGB = glGetInteger(GL_BLEND_DST_RGB);
        final int srcA = glGetInteger(GL_BLEND_SRC_ALPHA), dstA = glGetInteger(GL_BLEND_DST_ALPHA);
        final int eqRGB = glGetInteger(GL_BLEND_EQUATION_RGB), eqA = glGetInteger(GL_BLEND_EQUATION_ALPHA);
        final boolean depth = glIsEnabled(GL_DEPTH_TEST), blend = glIsEnabled(GL_BLEND);
        final boolean cull = glIsEnabled(GL_CULL_FACE), scissor = glIsEnabled(GL_SCISSOR_TEST);
        final boolean mask = glGetBoolean(GL_DEPTH_WRITEMASK);
        final int[] viewport = new int[4], textures = new int[2];
        final float[] clear = new float[4];
        final ByteBuffer colors = BufferUtils.createByteBuffer(4);
        GlState() {
            glGetIntegerv(GL_VIEWPORT, viewport);
            glGetFloatv(GL_COLOR_CLEAR_VALUE, clear);
            glGetBooleanv(GL_COLOR_WRITEMASK, colors);
            // Probing each unit changes the active texture, so it is put back afterwards.
            for (int i = 0; i < 2; i++) {
                glActiveTexture(GL_TEXTURE0 + i);
                textures[i] = glGetInteger(GL_TEXTURE_BINDING_2D);
            }
            glActiveTexture(active);
        }

        static void enabled(int capability, boolean on) {
            if (on) glEnable(capability); else glDisable(capability);
        }

        /**
         * Framebuffers are restored first so later state changes apply to the host's targets.
         */
        @Override
        public void close() {
            glBindFramebuffer(GL_READ_FRAMEBUFFER, read);
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, draw);
            glBindRenderbuffer(GL_RENDERBUFFER, rb);
            glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            glUseProgram(program);
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, buffer);
            for (int i = 0; i < 2; i++) {
                glActiveTexture(GL_TEXTURE0 + i);
                glBindTexture(GL_TEXTURE_2D, textures[i]);
            }
            glActiveTexture(active);
            enabled(GL_DEPTH_TEST, depth);
            enabled(GL_BLEND, blend);
            enabled(GL_CULL_FACE, cull);
            enabled(GL_SCISSOR_TEST, scissor);
            glDepthMask(mask);
            glDepthFunc(depthFunc);
            glFrontFace(front);
            glCullFace(cullMode);
            glBlendFuncSeparate(srcRGB, dstRGB, srcA, dstA);
            glBlendEquationSeparate(eqRGB, eqA);
            glColorMask(colors.get(0) != 0, colors.get(1) != 0, colors.get(2) != 0, colors.get(3) != 0);
            glClearColor(clear[0], clear[1], clear[2], clear[3]);
        }
    }

    /**
     * Frees every GL object and zeroes the handles, so calling it twice is harmless and a later
     * renderWorld call rebuilds everything through init.
     */
    @Override
    public void close() {
        stillFrame = null; stillCamera = null; stillTextures = Map.of();
        for (Target target : new Target[]{view, reflection, bloom, blurred}) destroy(target);
        view = reflection = bloom = blurred = null;
        for (Batch batch : new Batch[]{opaque, emissive, lines, quad}) if (batch != null) batch.close();
        opaque = emissive = lines = quad = null;
        for (int program : new int[]{solid, line, lake, blur, glow}) if (program != 0) glDeleteProgram(program);
        solid = line = lake = blur = glow = 0;
        if (skinAtlas != 0) glDeleteTextures(skinAtlas);
        if (skinRead != 0) glDeleteFramebuffers(skinRead);
        if (skinDraw != 0) glDeleteFramebuffers(skinDraw);
        skinAtlas = skinRead = skinDraw = 0;
        atlasKeys.clear(); atlasTextures.clear();
        // Width and height are reset so the next renderWorld recreates the view target.
        uniforms.clear();
        width = height = 0;
    }
}
