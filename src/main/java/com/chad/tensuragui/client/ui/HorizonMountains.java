package com.chad.tensuragui.client.ui;

import java.util.ArrayList;
import java.util.List;

/* Dark mountain range along the horizon, built as colour-gradient quads and projected with
   the camera described by View. */
public final class HorizonMountains {

   private HorizonMountains() {}

   public record View(int width, int height, float cx, float cy, float focal,
                      float fx, float fy, float fz,
                      float rx, float rz,
                      float ux, float uy, float uz) {

      /* Horizon scanline. */
      public float horizon() {
         // The forward vector's pitch against its horizontal length puts the horizon above cy when
         // fy is positive.
         return cy + focal * fy / (float) Math.hypot(fx, fz);
      }
   }

   private static float fract(float x) {
      return x - (float) Math.floor(x);
   }

   private static float hash(float x, float y) {
      float ax = fract(x * 123.34f), ay = fract(y * 456.21f);
      float d = ax * (ax + 45.32f) + ay * (ay + 45.32f);
      // Only the fractional parts feed the hash, so the result always lies in [0, 1).
      return fract((ax + d) * (ay + d));
   }

   private static float mix(float a, float b, float t) {
      return a + (b - a) * t;
   }

   /* value noise */
   private static float noise(float x, float y) {
      float ix = (float) Math.floor(x), iy = (float) Math.floor(y);
      float fx = fract(x), fy = fract(y);
      // The smoothstep weight keeps the noise smooth across cell edges.
      float sx = fx * fx * (3f - 2f * fx);
      return mix(mix(hash(ix, iy), hash(ix + 1f, iy), sx),
                 mix(hash(ix, iy + 1f), hash(ix + 1f, iy + 1f), sx),
                 fy * fy * (3f - 2f * fy));
   }

   /* One mountain profile: squared value noise plus a faint sharp-crest term, scaled per layer. */
   public static float ridge(float x, int lay) {
      float nx = x * (1.3f + lay * 0.47f) + lay * 17f;
      float n = noise(nx, 31f + lay * 9f);
      // Base 0.012, a squared-noise term whose range shrinks each layer (0.055, then 0.043, then
      // 0.031), plus a crest term at most 0.009.
      float amp = 0.012f + n * n * (0.055f - lay * 0.012f) + (1f - Math.abs(noise(nx * 5.7f, 9f + lay * 3f) * 2f - 1f)) * 0.009f;
      return amp * (1f + lay * 0.15f);
   }

   /* The ridge point seen along screen column px -> projected screen position, above the
      horizon or mirrored below it. */
   private static float[] at(View v, float px, int lay, boolean mirror) {
      float horizon = v.horizon();
      float dxf = (px - v.cx) / v.focal;
      // The ray always aims at the horizon row, so only the column changes its direction.
      float dzf = (v.cy - horizon) / v.focal;
      float wdx = v.fx + v.rx * dxf + v.ux * dzf;
      float wdz = v.fz + v.rz * dxf + v.uz * dzf;
      float dn = (float) Math.hypot(wdx, wdz);
      // Normalized so the ridge height is added to a unit horizontal direction.
      float ndx = wdx / dn, ndz = wdz / dn;
      // The mirror flips the height, placing the reflection as far below the horizon as the peak
      // is above it.
      float hgt = ridge(ndx * 3.8f - ndz * 1.6f, lay) * (mirror ? -1f : 1f);
      float cam = ndx * v.fx + hgt * v.fy + ndz * v.fz;
      float sx = v.cx + v.focal * (ndx * v.rx + ndz * v.rz) / cam;
      float sy = v.cy - v.focal * (ndx * v.ux + hgt * v.uy + ndz * v.uz) / cam;
      return new float[] { sx, sy };
   }

   /* The range as quads: {x0,y0,x1,y1,x2,y2,x3,y3,argb0,argb1,argb2,argb3}, colours stored as
      float bits. Three layers, each with a soft rim band, a solid fill down to the horizon and
      a faint mirrored reflection below it. */
   public static List<float[]> faces(View v, float strength, float reflect) {
      List<float[]> out = new ArrayList<>();
      // Nothing is drawn for a near-zero strength, an empty view or a non-positive focal length,
      // and the latter also prevents division by zero in at().
      if (strength <= 0.003f || v.width < 1 || v.height < 1 || v.focal <= 0f) return out;
      float horizon = v.horizon();
      // A horizon above the screen or more than 80 px below it has no visible range.
      if (horizon < 0f || horizon > v.height + 80) return out;

      // About one step per 3 px, clamped to 160..512, so a 900-wide view gets 300 steps.
      int spanSteps = Math.clamp((v.width + 2) / 3, 160, 512);
      float softness = Math.max(0.15f, reflect * 0.65f);
      // Sampling extends past both edges so the range does not end inside the view.
      float bleed = v.width * 0.08f; // overshoot past both edges

      for (int lay = 0; lay < 3; lay++) {
         int rimCol = Palette.mix(Palette.mix(0xFF000000, 0xFF102C48, 0.52f),
               Palette.mix(0xFF000000, 0xFF020A18, 0.84f), lay * 0.4f);
         int top = Palette.alpha(rimCol, Math.clamp(strength, 0f, 1f));
         int fade = Palette.alpha(rimCol, 0f);
         /* the reflection is kept much fainter than the slab */
         int ghost = Palette.alpha(rimCol, 0.24f * Math.clamp(strength, 0f, 1f));

         float[] prev = at(v, -bleed, lay, false);
         float[] prevRef = at(v, -bleed, lay, true);
         for (int i = 1; i <= spanSteps; i++) {
            float px = -bleed + (v.width + bleed * 2) * i / spanSteps;
            float[] cur = at(v, px, lay, false);
            float[] curRef = at(v, px, lay, true);

            // Rim band, from transparent at -softness to opaque at +softness around the ridge
            // line.
            quad(out, prev[0], prev[1] - softness, cur[0], cur[1] - softness,
                  cur[0], cur[1] + softness, prev[0], prev[1] + softness, fade, fade, top, top);
            // Solid fill from the bottom of the rim band down to the horizon.
            quad(out, prev[0], prev[1] + softness, cur[0], cur[1] + softness,
                  cur[0], horizon, prev[0], horizon, top, top, top, top);
            // Reflection, from ghost at the horizon to transparent at the mirrored ridge point.
            quad(out, prevRef[0], horizon, curRef[0], horizon,
                  curRef[0], curRef[1], prevRef[0], prevRef[1],
                  ghost, ghost, fade, fade);
            prev = cur;
            prevRef = curRef;
         }
      }
      return out;
   }

   private static void quad(List<float[]> out, float ax, float ay, float bx, float by,
                            float cx, float cy, float dx, float dy, int ca, int cb, int cc, int cd) {
      // The colours travel as raw int bits in float slots, so readers must use floatToRawIntBits
      // rather than casting.
      out.add(new float[] { ax, ay, bx, by, cx, cy, dx, dy,
            Float.intBitsToFloat(ca), Float.intBitsToFloat(cb),
            Float.intBitsToFloat(cc), Float.intBitsToFloat(cd) });
   }
}
