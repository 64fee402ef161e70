package com.chad.tensuragui.client.ui;

/* Ink-stain reveal pattern over normalized coordinates: several wobbly stains that start at
   staggered times and grow until the whole area is covered. */
public final class InkPattern {

   private InkPattern() {}

   /** Duration of the ink reveal, in milliseconds. */
   public static final long DURATION_MS = 760;

   /* per stain: centre x, centre y, start time, growth reach */
   private static final float[][] SEEDS = new float[][] {
         { 0.00f, 0.00f, 0.00f, 1.00f }, // core — ignites first
         { -0.24f, -0.18f, 0.07f, 0.82f },
         { 0.31f, 0.12f, 0.10f, 0.76f },
         { -0.38f, 0.29f, 0.17f, 0.74f },
         { 0.21f, -0.47f, 0.18f, 0.74f },
         { -0.15f, -0.73f, 0.26f, 0.69f },
         { 0.58f, -0.18f, 0.24f, 0.68f },
         { -0.61f, -0.10f, 0.27f, 0.70f },
         { 0.14f, 0.68f, 0.29f, 0.77f }, // last to ink
   };

   /* Distance from a seed's centre, divided by an angular wobble so the stain edge is irregular. */
   private static float distance(float x, float y, int seed) {
      float dx = x - SEEDS[seed][0], dy = y - SEEDS[seed][1];
      float angle = (float) Math.atan2(dy, dx);
      float wobble = 1f + 0.110f * (float) Math.sin(angle * 5f + seed * 1.7f)
            + 0.055f * (float) Math.cos(angle * 9f - seed);
      // The wobble stays between about 0.835 and 1.165, so it can never reach zero or flip the
      // sign.
      return (float) Math.sqrt(dx * dx + dy * dy) / wobble;
   }

   private static float stain(float d, int seed, float t) {
      float[] s = SEEDS[seed];
      // Local time runs 0->1 from the seed's start to the end of the reveal.
      float e = clamp((t - s[2]) / (1f - s[2]));
      // The radius grows to reach * 2.55 with a 0.16 soft edge, so even the last seed at reach
      // 0.69 ends at about 1.76, enough to cover the corners.
      return smooth((s[3] * e * 2.55f - d) / 0.16f);
   }

   private static float smooth(float x) {
      float c = clamp(x);
      return c * c * (3f - 2f * c);
   }

   private static float clamp(float x) {
      return Math.max(0, Math.min(1, x));
   }

   /** Ink exposure at normalized coordinates: 1 = inked, 0 = still empty. The max over all
       stains. */
   public static float exposure(float nx, float ny, float t) {
      // The endpoints are fixed so the reveal ends fully inked regardless of the stain edges.
      if (t <= 0f) return 0f;
      if (t >= 1f) return 1f;
      float e = 0f;
      for (int i = 0; i < SEEDS.length; i++) {
         float d = distance(nx, ny, i);
         e = Math.max(e, stain(d, i, t));
      }
      return e;
   }

   /** Single centre-out stain. */
   public static float exposureFromCentre(float nx, float ny, float t) {
      return centreStain(centreDistance(nx, ny), t);
   }

   private static float centreDistance(float nx, float ny) {
      double ang = Math.atan2(ny, nx);
      float wob = 1f + 0.07f * (float) Math.sin(5.0 * ang) + 0.035f * (float) Math.cos(9.0 * ang);
      return (float) Math.hypot(nx, ny) / wob;
   }

   private static float centreStain(float d, float t) {
      if (t <= 0f) return 0f;
      if (t >= 1f) return 1f;
      // The radius reaches 1/0.895, about 1.12, at t = 1 with a 0.045 edge.
      float rn = (smooth(t) / 0.895f - d) / 0.045f;
      return smooth(rn);
   }

   /** Exposure over a (steps+1) x (steps+1) grid of points, with the per-point distances
       precomputed once so each frame only evaluates the stains. */
   public static final class Field {
      private final float[][] distances;
      private final boolean centreOnly;

      public Field(int steps, float x0, float y0, float w, float h) {
         this(steps, x0, y0, w, h, false);
      }

      public Field(int steps, float x0, float y0, float w, float h, boolean centreOnly) {
         this.centreOnly = centreOnly;
         // Each grid point holds one distance per seed, or a single centre distance in centreOnly
         // mode.
         distances = new float[(steps + 1) * (steps + 1)][centreOnly ? 1 : SEEDS.length];
         for (int row = 0; row <= steps; row++) {
            for (int col = 0; col <= steps; col++) {
               int index = row * (steps + 1) + col;
               // steps must be positive, since a steps of 0 makes these divisions produce NaN or
               // infinite coordinates.
               float x = x0 + col * w / steps;
               float y = y0 + row * h / steps;
               if (centreOnly) {
                  distances[index][0] = centreDistance(x, y);
               } else {
                  for (int seed = 0; seed < SEEDS.length; seed++) {
                     distances[index][seed] = distance(x, y, seed);
                  }
               }
            }
         }
      }

      /** Exposure for grid point index at ink time t. */
      public float exposure(int index, float t) {
         if (t <= 0f) return 0f;
         if (t >= 1f) return 1f;
         // Only the centre stain applies here, so this stays the same as exposureFromCentre.
         if (centreOnly) return centreStain(distances[index][0], t);
         float e = 0f;
         for (int i = 0; i < SEEDS.length; i++) {
            e = Math.max(e, stain(distances[index][i], i, t));
         }
         return e;
      }
   }
}
