/*
 * Drives the fullscreen summoning effect: registerShaders loads the sage_summon shader and caches
 * its uniform handles, open rewrites a Scene's timeline fields from the summon clock each frame,
 * and draw uploads that Scene into the uniforms and paints one quad sampling the captured world.
 * open must run before draw in a frame so the uniforms reflect the current time. draw does nothing
 * until ready reports that the shader and every uniform handle were found, so a failed or
 * incomplete shader load leaves the screen untouched.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * The summoning rite that opens the Great Sage menu, drawn as one fullscreen
 * shader pass over the captured world. Every value is a pure function of the
 * summon clock.
 */
public final class SummonFx {

    /** The moment the ring locks in. */
    public static final float LOCK = 1.25f;
    /** Timeline end; from here the scene holds its final frame. */
    public static final float END = 2.6f;

    /**
     * Written only by the registration callback or cleared on load failure; all of these stay null
     * until the shader has loaded.
     */
    private static ShaderInstance shader;
    private static Uniform frame, geo, iris, world, asm, spin, sel, sel2, sel3, rows, home, cuv;

    private SummonFx() {}

    /**
     * The callback fills shader and the uniform handles together; on IOException the shader is
     * cleared, so ready stays false and draw is skipped.
     */
    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("tensura_gui", "sage_summon"),
                    DefaultVertexFormat.POSITION_TEX), s -> {
                shader = s;
                frame = s.getUniform("Frame");
                geo = s.getUniform("Geo");
                iris = s.getUniform("Iris");
                world = s.getUniform("World");
                asm = s.getUniform("Asm");
                spin = s.getUniform("Spin");
                sel = s.getUniform("Sel");
                sel2 = s.getUniform("Sel2");
                sel3 = s.getUniform("Sel3");
                rows = s.getUniform("Rows");
                home = s.getUniform("Home");
                cuv = s.getUniform("Cuv");
                TensuraInterface.LOG.info("Summoning shader loaded");
            });
        } catch (IOException e) {
            shader = null;
            TensuraInterface.LOG.warn("Summoning shader unavailable; the Great Sage menu keeps its own look", e);
        }
    }

    /**
     * Checks each cached handle, so a shader lacking any one of these uniforms disables the whole
     * effect instead of drawing with some uniforms unset.
     */
    public static boolean ready() {
        return shader != null && frame != null && geo != null && iris != null && world != null
                && asm != null && spin != null && sel != null && sel2 != null && sel3 != null
                && rows != null && home != null && cuv != null;
    }

    // ---- scene state ---------------------------------------------------------------

    /** Everything the shader pass needs to know about the current frame. */
    public static final class Scene {
        public float cx, cy;            // ring centre (gui px)
        public float radius;            // current ring radius
        public float restRadius;        // ring radius at rest
        public float ringRadius;        // ring position for the iris geometry
        public float seconds;           // global clock
        // selection
        public float ring, marks;
        public float flash;
        public float ringFlash;
        public float marker;
        /**
         * Seven values, split in draw across Sel (0–3), Sel2 (4) and Sel3 (5–6).
         */
        public final float[] chosen = new float[7];
        public int rowCount = 5;
        public float rowY, rowStep;
        // world
        public float irisIn, irisOut, irisEdge;
        public boolean worldShown;
        public float zoom = 1, grey, dim, halo = 1;
        public float beam = 1, beamX, barX, wave = -1, dust = 1, flare;
        // assembly
        public float gather = 99, faces = 1, heart = 1, pulse;
        public float spin;
        public float homeX, homeY;
    }

    // ---- per-frame scene authoring -------------------------------------------------

    /**
     * Re-derives the timeline-driven parts of the {@link Scene} from the summon clock
     * and the outer iris radius. Call once per frame before drawing.
     */
    public static void open(Scene s, float t, float R1) {
        // At or past END every branch below takes its final held value, so the last frame repeats.
        boolean live = t < END;
        float lock = LOCK;
        // Decays from 1 at LOCK; 0.125s later it is exp(-1) ≈ 0.37.
        float settle = live && t > lock ? (float) Math.exp(-(t - lock) * 8f) : 0f;
        // Grows from 0.90 to 1.0 of restRadius between 0.30s and LOCK, then overshoots by up to
        // 10% via settle; at LOCK+0.125 that is about 1.037 × restRadius.
        s.radius = s.restRadius * (live ? (0.90f + 0.10f * smooth(t, 0.30f, lock)) * (1f + 0.10f * settle) : 1f);
        s.ring = live ? (t < lock ? 0f : 1f) : 1f;
        s.marks = live ? smooth(t, lock, lock + 0.60f) : 1f;
        s.ringFlash = live && t > lock ? (float) Math.exp(-(t - lock) * 5f) : 0f;
        // The world view and its iris exist only before the ring locks.
        s.worldShown = live && t < lock;
        float shatter = 1.05f;
        if (s.worldShown) {
            boolean chatter = t > 0.18f;
            // Inner iris opens from 0 at 0.20s to ringRadius at 1.25s, i.e. when LOCK arrives.
            s.irisIn = chatter ? s.ringRadius * out((t - 0.20f) / shatter) : 0f;
            // Outer iris closes from R1 in to ringRadius over 0.18s–1.25s; before 0.18s it is set
            // to 9999 rather than R1.
            s.irisOut = chatter ? s.ringRadius + (R1 - s.ringRadius) * (1f - inOut((t - 0.18f) / 1.07f)) : 9999f;
            s.irisEdge = chatter ? 1f : 0f;
        } else {
            // the iris only applies while the world is shown
            s.irisEdge = 0f;
            s.irisOut = 0f;
            s.irisIn = 0f;
        }
        s.zoom = live ? 1f + 0.05f * out(t / 1.3f) : 1f;
        s.grey = live ? smooth(t, 0f, 0.45f) : 1f;
        s.dim = live ? 0.5f * smooth(t, 0.05f, 1.05f) : 1f;
        s.halo = live ? smooth(t, 0.10f, 1.20f) : 1f;
        s.gather = live ? t : 99f;
        s.faces = live ? smooth(t, 1.10f, 1.50f) : 1f;
        s.heart = live ? smooth(t, 0f, 0.30f) : 1f;
        s.pulse = live ? (t > lock ? settle : smooth(t, 0.90f, lock) * 0.25f) : 0f;
        s.spin = live ? 2.8f * (1f - out(t / 1.60f)) : 0f;
        // Runs 0 → 1 across the 0.8s after LOCK and is -1 at all other times.
        s.wave = live && t > lock && t < lock + 0.80f ? (t - lock) / 0.80f : -1f;
        s.flash = live && t > lock && t < lock + 0.45f ? (float) Math.exp(-(t - lock) * 12f) : 0f;
        s.dust = live ? smooth(t, 1.30f, 2.30f) : 1f;
        // Half-sine bump over the first 0.45s, peaking at 1 when t = 0.225.
        s.flare = live && t < 0.45f ? (float) Math.sin(Math.PI * Motion.clamp01(t / 0.45f)) : 0f;
    }

    // ---- chrome reveal helpers -----------------------------------------------------

    /** Per-row line sweep, staggered by row. */
    public static float rowLine(float t, int i) {
        // Row i starts at 1.42 + 0.08·i and takes 0.22s; row 2 runs from 1.58 to 1.80.
        return t >= END ? 1f : Motion.clamp01((t - 1.42f - i * 0.08f) / 0.22f);
    }

    /** Row label fades in a beat after its line. */
    public static float rowText(float t, int i) {
        return t >= END ? 1f : Motion.clamp01((t - 1.5f - i * 0.08f) / 0.40f);
    }

    public static float title(float t) {
        return t >= END ? 1f : smooth(t, 1.5f, 2.05f);
    }

    // ---- draw ----------------------------------------------------------------------

    public static void draw(GuiGraphics g, Scene s, float x, float y, float k) {
        if (!ready()) return;
        float guiW = Ui.guiWidth(), guiH = Ui.guiHeight();
        // Binds the captured world image to sampler 0 for the shader to read.
        RenderSystem.setShaderTexture(0, SceneFx.capture(g));
        // Sent as the fourth component of Home, so reduced motion reaches the shader as 0.
        float aliveF = Motion.reduced() ? 0f : 1f;

        frame.set(s.cx, s.cy, 1f / (k * (float) Ui.guiScale()), s.seconds);
        geo.set(s.radius, s.ringRadius, s.ring, s.marks);
        iris.set(s.irisIn, s.irisOut, s.worldShown ? 1f : 0f, s.irisEdge);
        world.set(s.zoom, s.grey, s.dim, s.halo);
        asm.set(s.gather, s.faces, s.heart, s.pulse);
        spin.set(s.spin, s.ringFlash, s.marker, s.wave);
        sel.set(s.chosen[0], s.chosen[1], s.chosen[2], s.chosen[3]);
        sel2.set(s.chosen[4], s.beam, s.dust, s.flare);
        sel3.set(s.chosen[5], s.chosen[6], s.rowCount, 0f);
        rows.set(s.rowY, s.rowStep, s.beamX, s.barX);
        home.set(s.homeX, s.homeY, s.restRadius, aliveF);
        // Ring centre in normalised screen coordinates, with y flipped; x = 0, cx = 240, k = 1,
        // guiW = 480 gives u = 0.5.
        cuv.set((x + s.cx * k) / guiW, 1f - (y + s.cy * k) / guiH, s.flash, 0f);
        // The quad covers the whole GUI, and its coordinates undo the offset and scale, so GUI
        // origin maps to (-x/k, -y/k) in scene space.
        SceneFx.quad(g, shader, 0, 0, guiW, guiH, -x / k, -y / k, (guiW - x) / k, (guiH - y) / k,
                SceneFx.Blend.OPAQUE);
    }

    /**
     * Smoothstep between a and b: v halfway gives 0.5, and values outside the range clamp to 0 or
     * 1.
     */
    public static float smooth(float v, float a, float b) {
        float t = Motion.clamp01((v - a) / (b - a));
        return t * t * (3f - 2f * t);
    }

    /**
     * Cubic ease-out: out(0.5) = 1 − 0.5³ = 0.875.
     */
    public static float out(float t) {
        float u = 1f - Motion.clamp01(t);
        return 1f - u * u * u;
    }

    /**
     * Cubic ease-in-out, symmetric about 0.5: inOut(0.25) = 4 × 0.25³ = 0.0625, and inOut(0.75) =
     * 0.9375.
     */
    public static float inOut(float t) {
        t = Motion.clamp01(t);
        return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3f) / 2f;
    }
}
