/*
 * Maps elapsed seconds to eased progress values for each part of the lake ritual screen, from 0 up
 * to END.
 */
package com.chad.tensuragui.client.ui;

public record LakeRitualMotion(float time, float horizon, float wake, float seal,
    float header, float page, float actor, float detail, float roster,
    float meters, float rise, float lock) {
  public static final float LOCK = 1.12F;
  public static final float END = 2.40F;

  /**
   * Smoothstep: maps value into 0..1 between begin and end, then eases it with 3x² - 2x³; the
   * midpoint gives .5.
   */
  public static float smooth(float value, float begin, float end) {
    float x = Math.clamp((value - begin) / (end - begin), 0F, 1F);
    return x * x * (3F - 2F * x);
  }

  public static LakeRitualMotion at(float seconds, boolean reducedMotion) {
    float t = Math.clamp(seconds, 0F, END);
    // With reduced motion, any time after zero jumps straight to the end state.
    if (reducedMotion) t = t <= 0F ? 0F : END;
    // Horizon slides from 429 to 349 and rise from 18 to 0. Lock is an exponential flash after
    // LOCK; .1 s later it is e^-0.9 ≈ .41.
    return new LakeRitualMotion(
        t,
        429F - 80F * smooth(t, .06F, 1.03F),
        smooth(t, .02F, LOCK),
        smooth(t, .12F, LOCK),
        smooth(t, .58F, 1.22F),
        smooth(t, .80F, 1.38F),
        smooth(t, .50F, 1.12F),
        smooth(t, 1.12F, 1.88F),
        smooth(t, 1.04F, 1.61F),
        smooth(t, 1.15F, 1.94F),
        18F * (1F - smooth(t, .35F, 1.60F)),
        reducedMotion || t < LOCK ? 0F : (float) Math.exp(-(t - LOCK) * 9F));
  }
}
