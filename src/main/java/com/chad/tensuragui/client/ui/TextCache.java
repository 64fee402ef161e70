package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Cache for the vanilla {@link Font} text pipeline. The glyph vertices
 * {@link Font} emits for a text draw are recorded once into a {@link Slot}
 * and replayed into the GUI buffer source on later frames while a
 * {@link SpriteBatch} is active.
 *
 * A recording hooks {@link Font#drawInBatch(String, float, float, int, boolean,
 * Matrix4f, MultiBufferSource, Font.DisplayMode, int, int, boolean)} through a
 * {@link MultiBufferSource} that captures emitted vertices grouped by
 * {@link RenderType} (run order = submission order). Texts carrying
 * obfuscation styles, {@code <} or {@code §} are marked {@code uncacheable}
 * and are drawn directly.
 *
 * A slot stores its last {@code (key, x, y, color, shadow)}, valid until
 * {@link #invalidateAll} (global generation bump). Use one slot per distinct
 * text draw position.
 */
public final class TextCache {

   private TextCache() {}

   /** Z offset of the vanilla text shadow pass; a recorded pose translated
    *  by this identifies shadow vertices. */
   private static final Vector3f SHADOW_OFFSET = new Vector3f(0, 0, 0.03f);
   private static final Matrix4f IDENTITY = new Matrix4f();
   /**
    * A fixed light value passed to drawInBatch when recording. The stored per-vertex light is
    * whatever the Font itself sets.
    */
   private static final int LIGHT = 15728880;

   /** Invalidation is a bump, not a pass — stale slots simply miss and
    *  re-record. */
   private static int generation;

   /** Scratch matrix for the shadow pose during replay. */
   private static final Matrix4f FACE = new Matrix4f();

   /** Call when glyph geometry for a given string may change (e.g. font or
    *  GUI-scale changes). */
   public static void invalidateAll() { generation++; }

   /**
    * One recorded text draw. Reuse and mutate in place (the backing arrays
    * are kept across re-records). Keep one slot per distinct text position
    * and hand it to {@code draw}.
    */
   public static final class Slot {
      /**
       * Keys are compared with ==, so two equal strings that are different objects are a miss.
       */
      @javax.annotation.Nullable Object key; // identity for matching (string or sequence)
      float x, y; int color; boolean shadow;
      /**
       * gen starts at -1 so a new slot never matches until it has been recorded.
       */
      int gen = -1;
      boolean uncacheable;
      int advance;
      /** caller scratch value; not used by the cache itself */
      public int aux;

      RenderType[] types = new RenderType[2];
      int[] runEnd = new int[2];
      int runs;
      /**
       * Slot v is sized in whole vertices of 11 floats, and n counts vertices, not floats, so
       * vertex i starts at float i * 11.
       */
      float[] v = new float[0]; // 11 floats/vertex: x,y,z,u,v,r,g,b,a,light,shadow
      int n;

      /** True when this slot holds a current recording for exactly this key
       *  (identity match). For cache-validity checks that must not draw.
       *  False for uncacheable text. */
      public boolean matchesKey(Object key) { return this.key == key && gen == generation && !uncacheable; }

      boolean matches(Object k, float x, float y, int color, boolean shadow) {
         return key == k && gen == generation
               && this.x == x && this.y == y && this.color == color && this.shadow == shadow;
      }
   }

   /** {@link #draw} for a pre-formatted sequence — records under the sequence itself. */
   public static int draw(GuiGraphics g, Font font, FormattedCharSequence text,
                          float x, float y, int color, boolean shadow, @javax.annotation.Nullable Slot slot) {
      return drawKeyed(g, font, text, text, x, y, color, shadow, slot);
   }

   /** {@link #draw} with an explicit identity key for the recording, for
    *  content whose sequence object differs on every frame but renders the
    *  same. {@code text} is walked only for the cacheability scan and the
    *  recording itself. */
   public static int drawKeyed(GuiGraphics g, Font font, Object key, FormattedCharSequence text,
                               float x, float y, int color, boolean shadow, @javax.annotation.Nullable Slot slot) {
      if (slot == null || !SpriteBatch.active()) return g.drawString(font, text, x, y, color, shadow);
      // A miss records into the slot, and then falls through to the same replay used for a hit, so
      // the first frame is also drawn from the recording.
      if (!slot.matches(key, x, y, color, shadow)) {
         if (!record(font, key, text, null, x, y, color, shadow, slot)) return g.drawString(font, text, x, y, color, shadow);
      } else if (slot.uncacheable) return g.drawString(font, text, x, y, color, shadow);
      replay(g, slot);
      return slot.advance;
   }

   /**
    * Draw {@code text} at {@code (x, y)} (same contract as
    * {@code GuiGraphics.drawString}) reusing {@code slot}'s recording when
    * key, position, color and shadow match. {@code slot == null} or no active
    * {@link SpriteBatch} → plain {@code g.drawString}.
    *
    * @return the advance width.
    */
   public static int draw(GuiGraphics g, Font font, String text,
                          float x, float y, int color, boolean shadow, @javax.annotation.Nullable Slot slot) {
      if (slot == null || !SpriteBatch.active()) return g.drawString(font, text, x, y, color, shadow);
      if (!slot.matches(text, x, y, color, shadow)) {
         if (!record(font, text, null, text, x, y, color, shadow, slot)) return g.drawString(font, text, x, y, color, shadow);
      } else if (slot.uncacheable) return g.drawString(font, text, x, y, color, shadow);
      replay(g, slot);
      return slot.advance;
   }

   /** Replay-only path: draws and returns {@code true} only on a slot hit
    *  with an active {@link SpriteBatch}; on {@code false} nothing is drawn
    *  or recorded and the caller draws through {@link #draw}. */
   public static boolean tryReplay(GuiGraphics g, @javax.annotation.Nullable Slot slot, Object key, float x, float y, int color, boolean shadow) {
      // uncacheable is checked after matches, so a matching slot flagged uncacheable still returns
      // false and leaves drawing to the caller.
      if (slot == null || !SpriteBatch.active() || !slot.matches(key, x, y, color, shadow) || slot.uncacheable) return false;
      replay(g, slot);
      return true;
   }

   private static boolean record(Font font, Object key, @javax.annotation.Nullable FormattedCharSequence seq, @javax.annotation.Nullable String str, float x, float y, int color, boolean shadow, Slot slot) {
      // Key and parameters are stored before the cacheability check. An uncacheable result is then
      // remembered, and later matching calls skip the scan and draw directly.
      slot.key = key; slot.x = x; slot.y = y; slot.color = color; slot.shadow = shadow;
      slot.gen = generation; slot.runs = 0; slot.n = 0;
      // Decide cacheability before paying for a recording: sequences must be
      // plain, strings must contain neither '<' nor the '§' style code.
      slot.uncacheable = seq != null ? !plain(seq) : (str.indexOf('<') >= 0 || str.indexOf('§') >= 0);
      if (slot.uncacheable) return false;
      Recorder r = RECORDER;
      // The single RECORDER is reused for every recording. Its slot and bad fields are reset here
      // rather than being allocated per call.
      r.slot = slot; r.bad = false;
      try {
         slot.advance = seq != null
               ? font.drawInBatch(seq, x, y, color, shadow, IDENTITY, r, Font.DisplayMode.NORMAL, 0, LIGHT)
               : font.drawInBatch(str, x, y, color, shadow, IDENTITY, r, Font.DisplayMode.NORMAL, 0, LIGHT, font.isBidirectional());
      } finally {
         // Clearing slot in finally means a throw from drawInBatch cannot leave the shared
         // recorder writing into this slot on a later call.
         r.slot = null;
      }
      // Even with bad set, key and gen stay current, so matches() keeps hitting and draw sends the
      // text straight to drawString without recording it again.
      if (r.bad) { slot.uncacheable = true; return false; } // unmodeled geometry: never cache
      return true;
   }

   /** One pass over the sequence, stopping at the first rejection. Rejects
    *  obfuscated styles and any '<'. */
   private static boolean plain(FormattedCharSequence seq) {
      // A one-element array lets the lambda write its result; returning false stops the walk
      // early.
      boolean[] ok = {true};
      seq.accept((i, style, cp) -> {
         if (style.isObfuscated() || cp == '<') { ok[0] = false; return false; }
         return true;
      });
      return ok[0];
   }

   /** Replay one slot into the GUI buffer source in recorded (= submission)
    *  order. Shadow vertices use the current pose translated by
    *  {@link #SHADOW_OFFSET}; all others use the current pose. */
   private static void replay(GuiGraphics g, Slot slot) {
      // A recording with zero vertices, such as an empty string, draws nothing, but the caller
      // still gets the recorded advance.
      if (slot.n == 0) return;
      Matrix4f pose = g.pose().last().pose();
      Matrix4f shadowPose = null;
      MultiBufferSource.BufferSource buffers = g.bufferSource();
      float[] v = slot.v;
      int from = 0;
      for (int r = 0; r < slot.runs; r++) {
         VertexConsumer vc = buffers.getBuffer(slot.types[r]);
         int to = slot.runEnd[r];
         for (int i = from; i < to; i++) {
            int b = i * 11;
            Matrix4f m = pose;
            // The shadow flag is stored as 1f or 0f, so any nonzero value selects the shadow pose.
            if (v[b + 10] != 0f) {
               // The shadow pose is built lazily, at most once per replay, into the shared FACE
               // scratch matrix. Replay therefore must not be re-entered while this loop runs.
               if (shadowPose == null) shadowPose = FACE.set(pose).translate(SHADOW_OFFSET);
               m = shadowPose;
            }
            vc.addVertex(m, v[b], v[b + 1], v[b + 2])
               .setColor(v[b + 5], v[b + 6], v[b + 7], v[b + 8])
               .setUv(v[b + 3], v[b + 4])
               .setLight(Float.floatToRawIntBits(v[b + 9]));
         }
         // Runs are contiguous: each run begins where the previous one ended, starting from vertex
         // 0.
         from = to;
      }
   }

   /** Capture-side {@link MultiBufferSource}: run-grouped by {@link RenderType}
    *  identity, vertices appended flat. Any geometry that can't be replayed
    *  sets {@code bad} and the caller draws direct. Singleton: record() calls
    *  are never nested. */
   private static final Recorder RECORDER = new Recorder();

   private static final class Recorder implements MultiBufferSource, VertexConsumer {
      @javax.annotation.Nullable Slot slot;
      boolean bad;
      private int cur = -1;

      @Override
      public VertexConsumer getBuffer(RenderType type) {
         Slot s = slot;
         // A new run opens only when the type differs from the last run's type, compared by
         // identity. Interleaved types such as A, B, A give three runs, which keeps submission
         // order on replay.
         if (s.runs == 0 || s.types[s.runs - 1] != type) {
            if (s.runs == s.types.length) {
               s.types = Arrays.copyOf(s.types, s.runs * 2);
               s.runEnd = Arrays.copyOf(s.runEnd, s.runs * 2);
            }
            s.types[s.runs] = type;
            s.runs++;
         }
         // The end mark is set even before any vertex arrives, so a run that gets no vertices has
         // end == start and replays nothing.
         s.runEnd[s.runs - 1] = s.n;
         return this;
      }

      @Override
      public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
         Slot s = slot;
         // A vertex with no open run has no RenderType to replay into, so the whole recording is
         // rejected.
         if (s.runs == 0) { bad = true; return this; } // vertex outside a type run: fail closed
         // Accepted poses: identity, or identity translated by SHADOW_OFFSET
         // (shadow pass). Anything else can't fold into the 2D replay —
         // fail closed instead of misrendering.
         boolean shadow = false, oddPose = false;
         identity: {
            if (!(pose.m00() == 1f && pose.m11() == 1f && pose.m22() == 1f && pose.m33() == 1f
                  && pose.m01() == 0f && pose.m02() == 0f && pose.m03() == 0f
                  && pose.m10() == 0f && pose.m12() == 0f && pose.m13() == 0f
                  && pose.m20() == 0f && pose.m21() == 0f && pose.m23() == 0f
                  && pose.m30() == 0f && pose.m31() == 0f)) { oddPose = true; break identity; }
            // Once the rest of the matrix equals identity, only the z translation can tell the
            // plain pass from the shadow pass. Exactly 0 means plain and exactly SHADOW_OFFSET.z
            // means shadow; any other value is rejected.
            float tz = pose.m32();
            if (tz == 0f) shadow = false;
            else if (tz == SHADOW_OFFSET.z) shadow = true;
            else { oddPose = true; shadow = false; }
         }
         if (oddPose) bad = true; // still store (harmless), flag uncacheable
         int b = s.n * 11;
         // Growth starts at 176 floats (16 vertices of 11) and doubles after that; b + 11 is
         // checked so the whole vertex fits before any field is written.
         if (b + 11 > s.v.length) s.v = Arrays.copyOf(s.v, Math.max(176, s.v.length * 2));
         float[] a = s.v;
         a[b] = x; a[b + 1] = y; a[b + 2] = z;
         a[b + 3] = 0f; a[b + 4] = 0f;                  // uv replaced by setUv
         a[b + 5] = 1f; a[b + 6] = 1f; a[b + 7] = 1f; a[b + 8] = 1f; // color replaced by setColor
         // Light is stored as the raw bits of an int inside a float slot; replay turns it back
         // with floatToRawIntBits, so the value must never pass through float arithmetic.
         a[b + 9] = Float.intBitsToFloat(0);            // light replaced by setLight
         a[b + 10] = shadow ? 1f : 0f;
         // cur points at the vertex just added, so the setColor, setUv and setLight calls that
         // follow apply to it. It stays -1 until the first vertex, and setters called before that
         // are ignored.
         cur = s.n;
         s.n++;
         s.runEnd[s.runs - 1] = s.n;
         return this;
      }

      // Int color/UV and other attributes aren't recorded — fail closed,
      // caller draws direct.
      @Override
      public VertexConsumer addVertex(float x, float y, float z) { bad = true; return this; }

      @Override
      public VertexConsumer setColor(float r, float g, float b, float a) {
         if (cur >= 0) { int i = cur * 11; slot.v[i + 5] = r; slot.v[i + 6] = g; slot.v[i + 7] = b; slot.v[i + 8] = a; }
         return this;
      }

      @Override
      public VertexConsumer setColor(int r, int g, int b, int a) { bad = true; return this; }

      @Override
      public VertexConsumer setLight(int light) { if (cur >= 0) slot.v[cur * 11 + 9] = Float.intBitsToFloat(light); return this; }

      @Override
      public VertexConsumer setUv(float u, float v) { if (cur >= 0) { slot.v[cur * 11 + 3] = u; slot.v[cur * 11 + 4] = v; } return this; }

      @Override
      public VertexConsumer setUv1(int u, int v) { bad = true; return this; }

      @Override
      public VertexConsumer setUv2(int u, int v) { bad = true; return this; }

      @Override
      public VertexConsumer setNormal(float x, float y, float z) { bad = true; return this; }
   }
}
