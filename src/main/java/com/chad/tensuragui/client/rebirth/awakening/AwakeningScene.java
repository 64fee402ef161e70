package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.view.AltarScene;
import com.chad.tensuragui.client.rebirth.view.EntityPreview;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.HorizonMountains;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.Ui;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

/**
 * Three-dimensional staging for the awakening: pillars rising out of a lake
 * around the figure, a sky above, and a drop falling into the water.
 *
 * <p>Camera maths (projection, depth) comes from the shared {@link AbyssCamera}.
 * The lake and the pillars are drawn by shaders when they are loaded, and by
 * plain gradients otherwise.
 */
public final class AwakeningScene {

    public static final float PILLAR_HALF = 1.4F;
    /** Every pillar's full height above the water. */
    public static final float PILLAR_HEIGHT = 7.6F;
    public static final float RING = 13.0F;
    /** How far the inscribed face stands out from the pillar's axis. */
    public static final float PILLAR_DEPTH = 0.85F;
    public static final float PILLAR_CAP = 0.55F;
    /** Lean of the outer face toward the axis, per block of depth below the lintel. */
    private static final float LEAN = 0.018F;
    private static final float SOUL = 1.8F;
    private static final float SMALLEST = 0.42F;

    /** The water shader. Null until {@link #registerShaders} succeeds. */
    private static ShaderInstance lake;
    /** The pillar shader. Null until {@link #registerShaders} succeeds. */
    private static ShaderInstance pillar;
    private static Uniform lakeTime;
    private static Uniform lakeFrame;
    private static Uniform camPos;
    private static Uniform camF;
    private static Uniform camR;
    private static Uniform camU;
    private static Uniform lens;
    private static Uniform wake;

    /** One pillar standing in the lake. {@code up} is how far it has risen. */
    public static final class Pillar {
        public final RaceCategory category;
        public final int index;
        public float x;
        public float z;
        public float up;
        public float pour;
        public float wet;
        public float lit;
        public float stir;
        public float since = -1.0F;
        public float label;
        /** Projected seat, projected top, and the projected half-width. */
        public float sx;
        public float sy;
        public float top;
        public float foot;
        /** The pillar's full projected height, seat to lintel. */
        public float whole;
        /** Depth ahead of the eye, and the face's normal toward the ring's centre. */
        public float depth;
        public float nx;
        public float nz;
        /** Where the face's base reads on screen. */
        public float faceX;
        public float faceY;
        public boolean shown;

        public Pillar(RaceCategory category, int index) {
            this.category = category;
            this.index = index;
        }

        /**
         * Whether a point on the canvas lies on this pillar once it has nearly
         * fully risen.
         */
        public boolean hit(double px, double py) {
            // Hits count only once the pillar has risen past 90%. The band is widened by 10% of
            // the half-width, reaches 30% of a half-width above the top, and extends 3 pixels
            // below the seat.
            return this.shown && this.up > 0.9F && Math.abs(px - this.sx) <= this.foot * 1.1F
                    && py >= this.top - this.foot * 0.3F
                    && py <= this.sy + 3.0F;
        }
    }

    /** Everything the scene needs for one frame, gathered by the screen. */
    public static final class Frame {
        /** The one eye this frame sees through. */
        public AbyssCamera camera;
        public final List<Pillar> pillars = new ArrayList<>();
        /** Draw nothing but black. */
        public boolean blackout;
        public float light;
        public float wake = 1_000_000.0F;
        public float wakeSince = 99.0F;
        public float seal;
        /** How much of the figure is present. */
        public float bodyLight;
        public float bodyOrbit;
        public boolean raceBody;
        public int mouseX;
        public int mouseY;
        /** Progress of the falling drop; negative when there is none. */
        public float drop = -1.0F;
        public float flash;
        public float bodyFlash;

        /** The figure's projected feet and one body of height. */
        public float feetX;
        public float feetY;
        public float bodyHeight;
    }

    private AwakeningScene() {}

    private static final Uniform[] placeUniforms = new Uniform[6];
    private static final Uniform[] stateUniforms = new Uniform[6];

    // === the pillar ===
    private static Uniform pillarTime;
    private static Uniform dim;
    private static Uniform flow;
    private static Uniform kind;
    private static Uniform pillarCamPos;
    private static Uniform pillarCamF;
    private static Uniform pillarCamR;
    private static Uniform pillarCamU;
    private static Uniform pillarLens;
    private static Uniform pillarPlace;
    private static Uniform pillarSolid;
    private static Uniform pillarBase;

    /**
     * Registers the lake and pillar shaders. If a shader cannot be read, both
     * are cleared and the scene is drawn plain.
     */
    public static void registerShaders(RegisterShadersEvent event) {
        // Registration is attempted in a single try block: if either shader fails to read, both
        // are cleared and the scene is drawn plain.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("tensura_gui", "awakening_lake"),
                    DefaultVertexFormat.POSITION_TEX), loaded -> {
                        lake = loaded;
                        lakeTime = loaded.getUniform("Time");
                        lakeFrame = loaded.getUniform("Frame");
                        camPos = loaded.getUniform("CamPos");
                        camF = loaded.getUniform("CamF");
                        camR = loaded.getUniform("CamR");
                        camU = loaded.getUniform("CamU");
                        lens = loaded.getUniform("Lens");
                        wake = loaded.getUniform("Wake");
                        for (int k = 0; k < 6; k++) {
                            placeUniforms[k] = loaded.getUniform("P" + k);
                            stateUniforms[k] = loaded.getUniform("Q" + k);
                        }
                        TensuraInterface.LOG.info("Awakening lake shader loaded");
                    });
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("tensura_gui", "awakening_pillar"),
                    DefaultVertexFormat.POSITION_TEX), loaded -> {
                        pillar = loaded;
                        pillarTime = loaded.getUniform("Time");
                        dim = loaded.getUniform("Dim");
                        flow = loaded.getUniform("Flow");
                        kind = loaded.getUniform("Kind");
                        pillarCamPos = loaded.getUniform("CamPos");
                        pillarCamF = loaded.getUniform("CamF");
                        pillarCamR = loaded.getUniform("CamR");
                        pillarCamU = loaded.getUniform("CamU");
                        pillarLens = loaded.getUniform("Lens");
                        pillarPlace = loaded.getUniform("Place");
                        pillarSolid = loaded.getUniform("Solid");
                        pillarBase = loaded.getUniform("Base");
                        TensuraInterface.LOG.info("Awakening pillar shader loaded");
                    });
        } catch (IOException e) {
            lake = null;
            pillar = null;
            TensuraInterface.LOG.warn(
                    "Awakening shaders unavailable; the lake and its pillars are drawn plain", e);
        }
    }

    /** Scratch output for camera projections: screen x, screen y, depth. */
    private static final float[] POINT = new float[3];

    // ===================================================================
    //  Layout
    // ===================================================================

    /**
     * Places the figure and the pillars on screen for this frame's eye.
     */
    public static void place(Frame frame) {
        AbyssCamera camera = frame.camera;
        camera.project(0, 0, 0, POINT);
        frame.feetX = POINT[0];
        frame.feetY = POINT[1];
        camera.project(0, 1.8F, 0, POINT);
        // The figure's height is measured over 1.8 blocks and kept at least one pixel, because
        // later code divides by it.
        frame.bodyHeight = Math.max(1.0F, frame.feetY - POINT[1]);

        for (Pillar pillar : frame.pillars) {
            // Hide a pillar that sits on the eye's plane or behind it.
            pillar.shown = camera.project(pillar.x, 0.0F, pillar.z, POINT) && POINT[2] > 1.0F;
            if (!pillar.shown) {
                continue;
            }
            pillar.sx = POINT[0];
            pillar.sy = POINT[1];
            pillar.depth = POINT[2];
            pillar.foot = PILLAR_HALF * camera.scaleAt(pillar.depth);
            camera.project(pillar.x, PILLAR_HEIGHT, pillar.z, POINT);
            // Screen y grows downward, so the seat minus the projected lintel gives the height in
            // pixels. It is held to at least 1 so the shader's Dim never carries zero or a
            // negative height.
            pillar.whole = Math.max(1.0F, pillar.sy - POINT[1]);
            // The top follows the rise. With up = 0.5 the top is projected at 3.8 blocks, half of
            // PILLAR_HEIGHT.
            camera.project(pillar.x, PILLAR_HEIGHT * pillar.up, pillar.z, POINT);
            pillar.top = POINT[1];

            // The inscribed face turns toward the ring's centre.
            float reach = (float) Math.max(1.0E-4, Math.hypot(pillar.x, pillar.z));
            pillar.nx = -pillar.x / reach;
            pillar.nz = -pillar.z / reach;
            camera.project(pillar.x + pillar.nx * PILLAR_DEPTH,
                    0.0F, pillar.z + pillar.nz * PILLAR_DEPTH, POINT);
            pillar.faceX = POINT[0];
            pillar.faceY = POINT[1];
        }
    }

    // ===================================================================
    //  Render
    // ===================================================================

    public static void render(GuiGraphics graphics, RebirthSession session, Frame frame) {
        AbyssCamera camera = frame.camera;
        int width = camera.width;
        int height = camera.height;
        // A blackout skips layout, so the pillars' screen fields stay as they were the last frame.
        if (frame.blackout) {
            Draw.fill(graphics, 0, 0, width, height, 0xFF000000);
            return;
        }
        place(frame);

        Draw.fill(graphics, 0, 0, width, height, 0xFF000000);
        float horizon = Math.clamp(camera.horizon(), 0, height);

        // Sky.
        sky(graphics, frame, horizon, width, height);

        // Soft god-rays from the horizon centre.
        SceneFx.light(graphics, width / 2f, horizon, width * 0.95f, height * 0.24f,
                0x061C4C, 0.75f * frame.light);
        SceneFx.light(graphics, width / 2f, horizon, width * 0.70f, height * 0.05f,
                0x1458b8, 0.34f * frame.light);

        // Distant mountains on the horizon.
        SceneFx.shaded(graphics, HorizonMountains.faces(new HorizonMountains.View(width, height,
                camera.cx, camera.cy, camera.focal,
                camera.fx, camera.fy, camera.fz,
                camera.rx, camera.rz,
                camera.ux, camera.uy, camera.uz),
                frame.light,
                Ui.px()));

        // The pillars render far to near; this pass draws their reflections
        // below the waterline.
        List<Pillar> field = new ArrayList<>(frame.pillars);
        // Sorts far to near by depth, largest first, so a nearer pillar overpaints a farther one.
        // The list is copied first, so the order of frame.pillars, which the lake shader reads by
        // index, is left alone.
        field.sort((x, y) -> Float.compare(y.depth, x.depth));
        for (Pillar pillar : field) {
            // Each pillar is drawn twice, as a reflection here and as stone after the lake. Both
            // passes skip a pillar that is hidden or has risen no more than 0.004, so an unrisen
            // pillar leaves no trace in either pass.
            if (!pillar.shown || pillar.up <= 0.004F) {
                continue;
            }
            camera.project(pillar.x, -PILLAR_HEIGHT * pillar.up, pillar.z, POINT);
            pillar(graphics, pillar, camera, true, Math.max(1, POINT[1] - pillar.sy));
        }

        // The figure's mirror image in the water.
        float down = (float) Math.toDegrees(Math.atan2(camera.py - 0.9F,
                Math.hypot(camera.px, camera.pz)));
        float present = frame.bodyLight;
        float pitch = -down;
        if (present > 0.01F) {
            camera.project(0, -1.8F, 0, POINT);
            // The reflected body's scale is the projected length of the figure mirrored below the
            // water, divided by the upright body's height, held to 0.2–1.6.
            float bodyScale = Math.clamp((POINT[1] - frame.feetY) / frame.bodyHeight, 0.2F, 1.6F);
            float dim = 0.5F * present;
            float tint = 0.72F * present;
            float cool = 0.95F * present;
            if (frame.raceBody) {
                int eye = Math.round(frame.bodyHeight);
                EntityPreview.mirrored(graphics, session.player(), Math.round(frame.feetX),
                        Math.round(frame.feetY), eye, raceHeight(session, eye), bodyScale,
                        dim, tint, cool, false, 0.0F, 0.0F, frame.mouseX, frame.mouseY);
            } else {
                EntityPreview.mirrored(graphics, session.player(), frame.feetX, frame.feetY,
                        frame.bodyHeight, frame.bodyHeight, bodyScale, dim, tint, cool,
                        true, frame.bodyOrbit, pitch, 0.0F, 0.0F);
            }
            // Resets depth so that the lake drawn next is not hidden behind the mirrored figure's
            // depth values.
            SceneFx.clearDepth(graphics);
        }

        lake(graphics, frame, horizon);

        // The pillars above the water, with their inscriptions.
        for (Pillar pillar : field) {
            if (!pillar.shown || pillar.up <= 0.004F) {
                continue;
            }
            pillar(graphics, pillar, camera, false, 0);
            label(graphics, pillar, camera, width);
        }

        // Glow over the horizon, then the motes around the figure.
        SceneFx.light(graphics, width / 2f, horizon, width * 0.95f, height * 0.28f,
                0x061C4C, 0.55f * frame.light);
        SceneFx.light(graphics, width / 2f, horizon, width * 0.70f, height * 0.08f,
                0x1458b8, 0.28f * frame.light);

        motes(graphics, frame, false);
        body(graphics, session, frame, pitch);
        motes(graphics, frame, true);
        drop(graphics, frame);
    }

    // ===================================================================
    //  The lake
    // ===================================================================

    /**
     * The water from just above the horizon to the screen's bottom, drawn by
     * the lake shader over a capture of the frame so far, or as a plain
     * gradient without it.
     */
    private static void lake(GuiGraphics graphics, Frame frame, float horizon) {
        AbyssCamera camera = frame.camera;
        int width = camera.width;
        int height = camera.height;
        if (horizon >= height) {
            return;
        }
        ShaderInstance shader = lake;
        // Falls back to the plain gradient whenever the shader, or either of the two uniforms set
        // without a null check, is missing.
        if (shader == null || lakeTime == null || wake == null) {
            Draw.vGradient(graphics, 0, horizon, width, horizon + (height - horizon) * 0.5f,
                    Palette.alpha(0xFF06224A, frame.light), Palette.alpha(0xFF020B1C, frame.light));
            Draw.vGradient(graphics, 0, horizon + (height - horizon) * 0.5f, width, height,
                    Palette.alpha(0xFF020B1C, frame.light), 0xFF000000);
            return;
        }

        // The lake samples a capture of everything drawn so far: the sky, the mountains, the
        // reflections and the mirrored figure. For that reason it must come after them and before
        // the pillars above the water.
        RenderSystem.setShaderTexture(0, SceneFx.capture(graphics));
        lakeTime.set(Motion.seconds());
        set(lakeFrame, width, height, (float) Ui.guiScale());
        set(camPos, camera.px, camera.py, camera.pz);
        set(camF, camera.fx, camera.fy, camera.fz);
        set(camR, camera.rx, camera.ry, camera.rz);
        set(camU, camera.ux, camera.uy, camera.uz);
        set(lens, camera.cx, camera.cy, camera.focal);
        wake.set(frame.wake, frame.wakeSince, frame.seal, frame.light);
        for (int k = 0; k < 6; k++) {
            // The lake shader has six P/Q slots. Pillars beyond the sixth never reach the water,
            // and empty slots get zeros and a "since" of -1.
            Pillar pillar = k < frame.pillars.size() ? frame.pillars.get(k) : null;
            boolean active = pillar != null && pillar.up > 0.004F;
            if (placeUniforms[k] != null) {
                placeUniforms[k].set(active ? pillar.x : 0.0F, active ? pillar.z : 0.0F,
                        active ? PILLAR_HALF : 0.0F, active ? pillar.stir : 0.0F);
            }
            if (stateUniforms[k] != null) {
                stateUniforms[k].set(active ? pillar.since : -1.0F,
                        active ? pillar.up * (0.55F + 0.45F * pillar.lit) : 0.0F, 0.0F, 0.0F);
            }
        }

        // Starts 20 pixels above the horizon, never above the screen's top, so the water's edge
        // blends into the sky.
        float top = Math.max(0.0F, horizon - 20.0F);
        SceneFx.quad(graphics, shader, 0, top, width, height,
            0, top, width, height, SceneFx.Blend.OPAQUE);
    }

    /** Sets an optional uniform; a missing one is skipped. */
    private static void set(Uniform uniform, float x, float y, float z) {
        if (uniform != null) {
            uniform.set(x, y, z);
        }
    }

    // ===================================================================
    //  The pillar
    // ===================================================================

    /**
     * Draws one pillar, either its reflection below the water ({@code front})
     * or the pillar itself. {@code visible} is the projected height of the
     * reflection.
     */
    private static void pillar(GuiGraphics graphics, Pillar pillar, AbyssCamera camera,
            boolean front, float visible) {
        float hull = pillar.sy - pillar.top;
        // A pillar less than half a pixel tall on screen is not drawn.
        if (hull < 0.5f) {
            return;
        }
        // The horizontal offset from the lens centre, as a share of half the screen width, held to
        // -1..1. It is passed to the shader as the side the pillar is seen from.
        float facing = Math.clamp((pillar.sx - camera.cx) / (camera.width / 2f), -1f, 1f);
        ShaderInstance shader = AwakeningScene.pillar;
        // Without the shader, or any of the Dim, Flow and Kind uniforms, only the upright pillar
        // is drawn, as a gradient with an outline. Reflections are skipped in that case.
        if (shader == null || dim == null || flow == null || kind == null) {
            if (!front) {
                Draw.vGradient(graphics, pillar.sx - pillar.foot, pillar.top,
                        pillar.sx + pillar.foot, pillar.sy, 0xFF0A1C36, 0xFF030A16);
                Draw.outline(graphics, pillar.sx - pillar.foot, pillar.top,
                    pillar.foot * 2, hull, Ui.px(),
                        Palette.withAlpha(0x63D8FF, 0.35f + 0.5f * pillar.lit));
            }
            return;
        }

        if (pillarTime != null) {
            pillarTime.set(Motion.seconds());
        }
        float over = pillar.faceY - pillar.top;
        dim.set(pillar.foot, over, pillar.whole, (float) Ui.guiScale());
        // x: pour, y: wet, z: lit, w: 1.
        flow.set(pillar.pour, pillar.wet, pillar.lit, 1.0F);
        // x: phase, y: reflection pass, z: side, w: time since.
        kind.set(0.31f + pillar.index * 0.618f, front ? 1.0f : 0.0f, facing,
                pillar.since < 0 ? 0.0f : pillar.since);
        set(pillarCamPos, camera.px, camera.py, camera.pz);
        set(pillarCamF, camera.fx, camera.fy, camera.fz);
        set(pillarCamR, camera.rx, camera.ry, camera.rz);
        set(pillarCamU, camera.ux, camera.uy, camera.uz);
        set(pillarLens, camera.cx, camera.cy, camera.focal);
        if (pillarPlace != null) {
            pillarPlace.set(pillar.x, pillar.z, PILLAR_HEIGHT * pillar.up, 0.0f);
        }
        if (pillarSolid != null) {
            pillarSolid.set(PILLAR_HALF, PILLAR_DEPTH, PILLAR_HEIGHT, PILLAR_CAP);
        }
        if (pillarBase != null) {
            pillarBase.set(pillar.faceX, pillar.faceY, pillar.nx, pillar.nz);
        }

        // The quad is 3.4 half-widths wide on each side, wider than the pillar's own 2
        // half-widths. This leaves the shader room for glow and edges outside the stone.
        float bleed = pillar.foot * 3.4f;
        float width = pillar.foot * 2.0f;
        if (front) {
            // The reflection runs from the waterline down past its mirrored height.
            float top = Math.min(pillar.sy, pillar.faceY) - 6.0f;
            float bottom = pillar.faceY + visible * 1.15f + 8.0f;
            SceneFx.quad(graphics, shader,
                    pillar.sx - bleed, top, pillar.sx + bleed, bottom,
                    pillar.sx - bleed, top, pillar.sx + bleed, bottom,
                    SceneFx.Blend.PREMULTIPLIED);
        } else {
            // Extends above the top by 1.15 widths so the cap and its glow are not cut off.
            float top = pillar.top - width * 1.15f;
            float bottom = pillar.faceY + 10.0f;
            SceneFx.quad(graphics, shader,
                    pillar.sx - bleed, top, pillar.sx + bleed, bottom,
                    pillar.sx - bleed, top, pillar.sx + bleed, bottom,
                    SceneFx.Blend.PREMULTIPLIED);
        }
    }

    /**
     * Projects a point on the outer face: {@code side} along the face from its
     * centre, {@code h} blocks below the lintel.
     */
    private static void onFace(Pillar pillar, AbyssCamera camera, float side, float h, float[] out) {
        float depth = PILLAR_HEIGHT - h;
        // Follows the rise, so the point stays on the emerging stone.
        float rise = PILLAR_HEIGHT * pillar.up - h;
        // The face leans inward as it goes down by LEAN per block. At the seat, 7.6 below the
        // lintel, it stands at 0.85 − 0.018 × 7.6 ≈ 0.71.
        float set = PILLAR_DEPTH - LEAN * depth;
        // The offset is the normal scaled by the set distance, plus the face's tangent (−nz, nx)
        // scaled by side.
        camera.project(pillar.x + pillar.nx * set - pillar.nz * side,
            rise,
            pillar.z + pillar.nz * set + pillar.nx * side,
                out);
    }

    /**
     * The inscriptions on a pillar's face: the race sigil, and its title
     * below it, each foreshortened to the face.
     */
    private static void label(GuiGraphics graphics, Pillar pillar, AbyssCamera camera, int width) {
        if (pillar.label <= 0.01f) {
            return;
        }
        float glyph = 2.8f;
        float[] left = new float[3];
        float[] middle = new float[3];
        float[] lower = new float[3];

        // Nothing of the label draws below the waterline.
        Draw.clip(graphics, 0, 0, width, pillar.faceY);
        try {
            int field = Palette.mix(0xFF168BFF, 0xFF63D8FF, pillar.lit);
            int edge = Palette.mix(0xFFBFEFFF, 0xFFFFFFFF, pillar.lit);
            // First the sigil, then the title.
            for (int hand = 0; hand < 2; hand++) {
                // The sigil sits 0.86 glyphs below the lintel and the title 1.52 glyphs below it.
                // With glyph 2.8, that is about 2.4 and 4.3 blocks.
                float rungs = (hand == 0 ? 0.86f : 1.52f) * glyph;
                onFace(pillar, camera, 0.0f, rungs, left);
                onFace(pillar, camera, 0.5f, rungs, middle);
                onFace(pillar, camera, 0.0f, rungs + 0.5f, lower);
                // Vertical scale from the face's height, horizontal squeeze
                // from how far the face is turned away.
                float length = Math.max(0.5f, (lower[1] - left[1]) * 2.0f);
                float turn = Math.clamp((middle[0] - left[0]) * 2.0f / length, 0.5f, 1.05f);
                float size = length * glyph;

                graphics.pose().pushPose();
                try {
                    graphics.pose().translate(left[0], left[1], 0);
                    graphics.pose().scale(turn, 1, 1);
                    if (hand == 0) {
                        pillar.category.sigil(graphics, 0.0f, 0.0f, size * 0.285f,
                            field, edge, pillar.label * (0.82f + 0.18f * pillar.lit));
                    } else {
                        RunicSkin.display(graphics, pillar.category.title().getString(),
                                0.0f, 0.0f, size * 0.72f, size * 0.115f,
                                Palette.alpha(Palette.mix(0xFFE9F6FF, 0xFFFFFFFF, pillar.lit), pillar.label));
                    }
                } finally {
                    graphics.pose().popPose();
                }

                // Sigil light bleeding onto the stone.
                if (hand == 0) {
                    SceneFx.light(graphics, left[0], left[1], size * 0.66f,
                        size * 0.66f, 0x1E8CFF, pillar.label * (0.20f + 0.30f * pillar.lit));
                }
            }
        } finally {
            Draw.unclip(graphics);
        }
    }

    // ===================================================================
    //  The figure
    // ===================================================================

    private static void body(GuiGraphics graphics, RebirthSession session, Frame frame, float pitch) {
        float present = frame.bodyLight;
        if (present <= 0.004f) {
            return;
        }
        int eye = Math.round(frame.bodyHeight);
        int bodyPx = frame.raceBody ? raceHeight(session, eye) : eye;
        float glowY = frame.feetY - bodyPx * 0.52f;
        float glowH = bodyPx * 1.05f;
        float glow = Math.max(bodyPx * 0.85f, eye * 0.35f);
        SceneFx.light(graphics, frame.feetX, glowY, glow, glowH, 0x145AB8, 0.42f * present * frame.light);
        SceneFx.light(graphics, frame.feetX, glowY, glow * 0.5f, glowH * 0.65f, 0x58D8FF, 0.28f * present * frame.light);
        SceneFx.light(graphics, frame.feetX, glowY, glow * 0.75f, glowH * 0.76f, 0x0E4FB0,
                0.30f * present * frame.light);
        // A slow bob for the figure; the race body holds still.
        float bob = frame.raceBody ? 0.0f
            : (float) Math.sin(Motion.seconds() * 2.0) * 1.2f;
        float anchorY = frame.feetY + bob;

        if (frame.raceBody) {
            // A race noticeably shorter than the player: show the former self
            // and a gauge of the new height as a share of the old.
            if (bodyPx < eye * 0.88f) {
                AltarScene.formerSelf(graphics, null, frame.feetX, frame.feetY, eye, 0.35f * present * frame.light, false);
                // The gauge stands to the left of the figure, at 40% of its height and at least 28
                // pixels.
                float offset = Math.max(28.0f, eye * 0.4f);
                float x = frame.feetX - offset;
                float oldTop = frame.feetY - eye;
                float newTop = frame.feetY - bodyPx;
                float alpha = 0.65f * present * frame.light;
                Draw.vline(graphics, x, oldTop, eye, 0.8f, Palette.alpha(0x6638BDF8, alpha));
                Draw.hline(graphics, x - 3.0f, oldTop, 7.0f, 1.0f, Palette.alpha(0xAA7DD3FC, alpha));
                Draw.hline(graphics, x - 2.0f, frame.feetY - eye * 0.5f, 5.0f, 0.8f, Palette.alpha(0x6638BDF8, alpha));
                Draw.hline(graphics, x - 3.0f, frame.feetY, 7.0f, 1.0f, Palette.alpha(0xAA7DD3FC, alpha));
                Draw.hline(graphics, x - 5.0f, newTop, 11.0f, 1.2f, Palette.alpha(0xFFD8F6FF, alpha * 0.95f));
                Draw.disc(graphics, x + 6.0f, newTop, 1.5f, Palette.alpha(0xFF63D8FF, alpha));
                int pct = Math.max(1, Math.round(bodyPx / (float) eye * 100.0f));
                RunicSkin.display(graphics, pct + "%", x - 18.0f, newTop, 26.0f, 6.2f, Palette.alpha(0xFF63D8FF, alpha * 0.9f));
            }
            EntityPreview.draw(graphics, session.player(), Math.round(frame.feetX),
                    Math.round(frame.feetY), eye, bodyPx,
                    frame.mouseX, frame.mouseY, 1.0F);
        } else {
            EntityPreview.cinematic(graphics, session.player(), frame.feetX, anchorY,
                frame.bodyHeight, frame.bodyHeight, frame.bodyOrbit, pitch, present * present,
                (float) Math.pow(present, 1.5), present);
        }
        // Back on the canvas plane, so what follows overpaints the body.
        SceneFx.clearDepth(graphics);

        // A flash at the body.
        if (frame.bodyFlash > 0.01f) {
            SceneFx.light(graphics, frame.feetX, frame.feetY - bodyPx * 0.5f, bodyPx * 0.75f,
                bodyPx * 0.95f, 0x9FE6FF, 0.85f * frame.bodyFlash);
            SceneFx.light(graphics, frame.feetX, frame.feetY - bodyPx * 0.5f, bodyPx * 0.32f,
                bodyPx * 0.62f, 0xFFFFFF, 0.70f * frame.bodyFlash * frame.bodyFlash);
        }
    }

    /** The selected race's height in pixels, against the player's {@code heightPx}. */
    private static int raceHeight(RebirthSession session, int heightPx) {
        return EntityPreview.heightPx(session.selected(), heightPx);
    }

    // ===================================================================
    //  Rays and motes
    // ===================================================================

    private static void motes(GuiGraphics graphics, Frame frame, boolean front) {
        if (frame.light <= 0.02f) {
            return;
        }
        AbyssCamera camera = frame.camera;
        float clock = Motion.seconds();
        // A fixed seed with a linear congruential step gives the same 30 motes in the same places
        // every frame. Only time moves them.
        long seed = 0x9E3779B97F4A7C15L;
        for (int n = 0; n < 30; n++) {
            float[] rand = new float[5];
            for (int k = 0; k < 5; k++) {
                seed = seed * 6364136223846793005L + 1442695040888963407L;
                // This keeps 24 bits of the state, giving a value in [0, 1).
                rand[k] = ((seed >>> 33) & 0xFFFFFFL) / (float) 0x1000000;
            }
            // Scattered in a ring around the figure, each rising and fading
            // on its own cycle.
            double angle = rand[0] * Math.PI * 2.0;
            float out = 1.2f + rand[1] * 17.0f;
            float phase = (clock * (0.035f + 0.045f * rand[2]) + rand[3]) % 1.0f;
            float x = (float) Math.sin(angle) * out + (float) Math.sin(clock * 0.4f + n) * 0.25f;
            float z = (float) Math.cos(angle) * out;
            float y = phase * (2.2f + 3.2f * rand[4]);

            // Motes nearer to the eye than the figure's axis draw in the front
            // pass, the rest behind the figure.
            float depth = (x - camera.px) * camera.fx + (y - camera.py) * camera.fy
                    + (z - camera.pz) * camera.fz;
            // The figure's axis depth along the eye's forward vector. Comparing each mote against
            // it decides whether the mote belongs in the front pass or the back pass.
            float start = -camera.px * camera.fx - camera.py * camera.fy - camera.pz * camera.fz;
            if ((depth < start) != front || !camera.project(x, y, z, POINT)) {
                continue;
            }
            float alpha = (float) Math.sin(phase * Math.PI) * frame.light
                    * Math.clamp((frame.wake - out) / 3.0f, 0.0f, 1.0f);
            if (alpha <= 0.02f) {
                continue;
            }
            float size = Math.clamp(camera.scaleAt(POINT[2]) * 0.035f, 0.6f, 3.2f);
            int colour = rand[4] < 0.4f ? 0x8CE8FF : rand[4] < 0.75f ? 0x48B8FF : 0xD8F6FF;
            SceneFx.light(graphics, POINT[0], POINT[1], size * 4.5f, size * 4.5f, colour, alpha * 0.55f);
            SceneFx.light(graphics, POINT[0], POINT[1], size * 1.3f, size * 1.3f, 0xE8FAFF, alpha);
        }
    }

    // ===================================================================
    //  The drop
    // ===================================================================

    /**
     * A falling water drop hanging above {@code (x, y)}: a tapered body with an
     * inner core and bright rims, highlights on its head, and trailing beads.
     */
    private static void waterDrop(GuiGraphics g, float x, float y, float width,
            float height, float alpha) {
        if (alpha <= 0.01F || width <= 0.5F || height <= 1.0F) {
            return;
        }
        Matrix4f m = g.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Each band has 18 segments, so it has 19 pairs of vertices from the tail at the top (u =
        // 0) down to the head (u = 1).
        int steps = 18;
        // The body.
        BufferBuilder band = Tesselator.getInstance()
            .begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int s = 0; s <= steps; s++) {
            float u = s / (float) steps;
            float py = y - height + u * height;
            float half = dropWidth(u, width);
            int tail = Palette.alpha(Palette.mix(0x153070C0, 0xDD259CE8,
                (float) Math.pow(u, 1.4)), alpha);
            band.addVertex(m, x - half, py, 0.0F).setColor(tail);
            band.addVertex(m, x + half, py, 0.0F).setColor(tail);
        }
        BufferUploader.drawWithShader(band.buildOrThrow());
        // The inner core.
        BufferBuilder mid = Tesselator.getInstance()
            .begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int s = 0; s <= steps; s++) {
            float u = s / (float) steps;
            float py = y - height + u * height;
            float inset = dropWidth(u, width) * 0.52F;
            int halo = Palette.alpha(Palette.mix(0x80D8FF, 0xEE70E8FF,
                (float) Math.pow(u, 1.8)), alpha * 0.85F);
            mid.addVertex(m, x - inset, py, 0.0F).setColor(halo);
            mid.addVertex(m, x + inset, py, 0.0F).setColor(halo);
        }
        BufferUploader.drawWithShader(mid.buildOrThrow());
        // The left rim.
        BufferBuilder core = Tesselator.getInstance()
            .begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int s = 0; s <= steps; s++) {
            float u = s / (float) steps;
            float py = y - height + u * height;
            float half = dropWidth(u, width);
            // The rim is three-quarters of a pixel wide, measured inward from the edge. It never
            // crosses the centre.
            float coreHalf = Math.max(0.0F, half - 0.75F * Ui.px());
            int shade = Palette.alpha(Palette.mix(0x054090E0, 0xB0E0FFFF, u), alpha * 0.9F);
            core.addVertex(m, x - half, py, 0.0F).setColor(shade);
            core.addVertex(m, x - coreHalf, py, 0.0F).setColor(shade);
        }
        BufferUploader.drawWithShader(core.buildOrThrow());
        // The right rim.
        BufferBuilder hi = Tesselator.getInstance()
            .begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int s = 0; s <= steps; s++) {
            float u = s / (float) steps;
            float py = y - height + u * height;
            float half = dropWidth(u, width);
            float inner = Math.max(0.0F, half - 0.75F * Ui.px());
            int bright = Palette.alpha(Palette.mix(0x054090E0, 0xB0E0FFFF, u), alpha * 0.9F);
            hi.addVertex(m, x + inner, py, 0.0F).setColor(bright);
            hi.addVertex(m, x + half, py, 0.0F).setColor(bright);
        }
        BufferUploader.drawWithShader(hi.buildOrThrow());
        // Restores cull, depth and blend after the raw strips, before the Draw calls that follow.
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        // Highlights on the head.
        float hx = x - width * 0.35F;
        float hy = y - width * 0.72F;
        float blob = Math.max(0.9F, width * 0.26F);
        Draw.disc(g, hx, hy, blob, Palette.alpha(0xFFFFFFFF, alpha * 0.95F));
        Draw.disc(g, hx, hy, blob * 1.8F, Palette.alpha(0x7090F0FF, alpha * 0.6F));
        Draw.disc(g, x + width * 0.2F, y - width * 0.22F, Math.max(0.7F, width * 0.22F),
            Palette.alpha(0x90B0FFFF, alpha * 0.65F));
        // Beads trailing above the drop.
        float tear = y - height - width * 1.3F;
        float bead = Math.max(0.7F, width * 0.25F);
        Draw.disc(g, x, tear, bead, Palette.alpha(0xC050B8FF, alpha * 0.85F));
        Draw.disc(g, x - bead * 0.25F, tear - bead * 0.25F, bead * 0.5F,
            Palette.alpha(0xFFFFFFFF, alpha * 0.9F));
        Draw.disc(g, x, y - height - width * 2.9F, Math.max(0.5F, width * 0.16F),
            Palette.alpha(0x803890E0, alpha * 0.65F));
        SceneFx.light(g, x, y - width * 0.8F, width * 2.8F, height * 0.75F,
                0x3898FF, alpha * 0.35F);
    }

    /**
     * Half-width of the drop at {@code u} along its length: a tail widening
     * from 0.5 up to {@code width} at 0.65, then a rounded head.
     */
    private static float dropWidth(float u, float width) {
        if (u < 0.65F) {
            // For example, at u = 0.325 the half-width is 0.5 + (width − 0.5) × 0.5^1.6, about
            // 0.33 of the way to full width.
            return 0.5F + (width - 0.5F) * (float) Math.pow(u / 0.65F, 1.6);
        }
        float bite = (u - 0.65F) / 0.35F;
        // The head is a quarter-ellipse that reaches zero width at u = 1.
        return width * (float) Math.sqrt(Math.max(0.0F, 1.0F - bite * bite));
    }

    private static void drop(GuiGraphics graphics, Frame frame) {
        // Returns only when there is neither a drop in flight nor a flash still fading.
        if (frame.drop < 0 && frame.flash <= 0) {
            return;
        }
        AbyssCamera camera = frame.camera;
        // The landing is centred on the figure's feet. If they cannot be projected, nothing of the
        // drop is drawn.
        if (!camera.project(0, 0, 0, POINT)) {
            return;
        }
        float cx = POINT[0];
        float cy = POINT[1];

        if (frame.drop >= 0.0F && frame.drop < 1.0F) {
            // The drop falls toward the figure's feet, stretching as it goes.
            float fall = frame.drop;
            // The drop starts 5.2 blocks above the feet and reaches them at fall = 1. The 0.4 +
            // 0.6·fall term makes it speed up as it falls.
            float lift = 5.2f * (1.0f - fall * (0.40f + fall * 0.60f));
            if (camera.project(0.0f, lift, 0.0f, POINT)) {
                float dx = POINT[0];
                float dy = POINT[1];
                // The drop's width is held to 4.5–9 pixels at any depth. Its length stretches from
                // 3 to 4.8 widths as it falls.
                float width = Math.clamp(0.024f * camera.scaleAt(POINT[2]), 4.5f, 9.0f);
                float stretch = width * (3.0f + fall * 1.8f);
                waterDrop(graphics, dx, dy, width, stretch, 1.0f);
            }
        }

        // The landing: rings spreading on the water, flecks thrown up, and a flash.
        if (frame.flash > 0.0f) {
            float bloom = 1.0f - frame.flash;
            // The rings grow with the square root of the bloom, so they spread fast at first. They
            // are never smaller than 3 pixels.
            float radius = Math.max(3, frame.bodyHeight * 0.12f * (float) Math.sqrt(bloom));
            float flat = radius * 0.32f;
            Draw.ellipseRing(graphics, cx, cy, radius, flat, Ui.px(),
                    Palette.alpha(0xFFB0F0FF, frame.flash * 0.9f));
            Draw.ellipseRing(graphics, cx, cy, radius * 0.7f, flat * 0.7f, Ui.px(),
                    Palette.alpha(0x8050C8FF, frame.flash * 0.6f));
            for (int m = 0; m < 4; m++) {
                float bearing = (float) (m * Math.PI / 2.0 + 0.4f);
                Draw.disc(graphics, cx + (float) Math.cos(bearing) * radius * 1.15f,
                        cy + (float) Math.sin(bearing) * flat * 1.15f
                                - (float) Math.sin(bloom * Math.PI) * 7.0f,
                        1.2f, Palette.alpha(0xFFFFFFFF, frame.flash * 0.85f));
            }
            float hang = frame.bodyHeight * (0.35f + bloom * 0.9f);
            SceneFx.light(graphics, cx, cy, hang * 1.8f, hang * 0.5f,
                    0x8CE8FF, frame.flash);
            SceneFx.light(graphics, cx, cy, hang * 0.7f, hang * 0.22f,
                    0xFFFFFF, frame.flash);
        }
    }

    // ===================================================================
    //  Sky
    // ===================================================================

    /**
     * The sky above the horizon: a dark gradient, drifting glows, faint rings,
     * and twinkling stars.
     */
    private static void sky(GuiGraphics graphics, Frame frame, float horizon, int width, int height) {
        // With the horizon at or near the top edge there is no sky to draw.
        if (horizon <= 1.0f) {
            return;
        }
        Draw.vGradient(graphics, 0, 0, width, height, 0xFF01040D,
                Palette.mix(0xFF01040D, 0xFF081C40, frame.light));
        if (frame.light <= 0.01f) {
            return;
        }
        float clock = Motion.seconds();
        SceneFx.light(graphics, width * 0.32f + (float) Math.sin(clock * 0.12) * 35.0f, horizon * 0.42f,
                width * 0.7f, horizon * 0.55f, 0x0A2B5C, 0.38f * frame.light);
        SceneFx.light(graphics, width * 0.7f + (float) Math.cos(clock * 0.15) * 30.0f, horizon * 0.35f,
                width * 0.6f, horizon * 0.48f, 0x063E6E, 0.32f * frame.light);
        SceneFx.light(graphics, width * 0.5f, horizon * 0.22f, width * 0.85f, horizon * 0.6f,
                0x0E2854, 0.35f * frame.light);
        // Faint concentric rings high in the sky.
        float ring = Math.min(width * 0.45f, horizon * 0.75f);
        if (ring > 20.0f) {
            float ringX = width / 2.0f;
            float ringY = horizon * 0.3f;
            int outer = Palette.withAlpha(0x3AA4FF, 0.16f * frame.light);
            int inner = Palette.withAlpha(0x1864B8, 0.12f * frame.light);
            Draw.ellipseRing(graphics, ringX, ringY, ring, ring * 0.35f, Ui.px(), outer);
            Draw.ellipseRing(graphics, ringX, ringY, ring * 0.82f, ring * 0.82f * 0.35f, Ui.px(), inner);
            Draw.ellipseRing(graphics, ringX, ringY, ring * 0.45f, ring * 0.45f * 0.35f, Ui.px(), inner);
            SceneFx.light(graphics, ringX, ringY, ring * 1.2f, ring * 0.45f, 0x1458B8, 0.2f * frame.light);
        }
        // A fixed seed keeps the 48 stars in place from frame to frame. Each star uses three steps
        // of the generator: x, y, and twinkle.
        long pick = 0x5DEECE66DL;
        for (int s = 0; s < 48; s++) {
            pick = pick * 6364136223846793005L + 1442695040888963407L;
            float x = ((pick >>> 16) & 0xFFFFL) / 65535.0f * width;
            pick = pick * 6364136223846793005L + 1442695040888963407L;
            // Stars stay at least 6 pixels above the horizon.
            float y = ((pick >>> 16) & 0xFFFFL) / 65535.0f * (horizon - 6.0f);
            pick = pick * 6364136223846793005L + 1442695040888963407L;
            // Each star twinkles on its own phase and rate, keyed to its seed.
            float phase = ((pick >>> 24) & 0xFF) / 255.0f * 6.28f;
            float speed = 1.2f + ((pick >>> 16) & 0xFF) / 255.0f * 2.8f;
            // The brightness swings between 0.2 and 1.0, scaled by the light. Stars below 0.05 are
            // skipped.
            float glimmer = ((float) Math.sin(clock * speed + phase) * 0.4f + 0.6f) * frame.light * 0.85f;
            if (glimmer > 0.05f) {
                Draw.fill(graphics, x, y, x + Ui.px(), y + Ui.px(),
                        Palette.withAlpha(0xFFFFFF, glimmer));
                // A blue glow on every third star.
                if (s % 3 == 0) {
                    SceneFx.light(graphics, x, y, 3.5f, 3.5f, 0x8CE8FF, glimmer * 0.5f);
                }
            }
        }
    }

    /** The pillar's screen rectangle, seat to top. */
    public static Rect area(Pillar pillar) {
        // The rectangle is rounded to whole pixels. It runs from top to seat and does not include
        // the glow drawn outside the stone.
        return new Rect(Math.round(pillar.sx - pillar.foot), Math.round(pillar.top),
                Math.round(pillar.foot * 2.0f), Math.round(pillar.sy - pillar.top));
    }
}
