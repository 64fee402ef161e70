package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.config.InterfaceClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Vector3f;

/**
 * Global UI switches.
 */
public final class Ui {

  /** The available menu skins. */
  public enum Skin { TEMPEST, PLACEHOLDER }

  private Ui() {
  }

  /** Classic menu look active. */
  public static boolean classic() {
    return InterfaceClientConfig.classic();
  }

  /** Reduced motion: the low-spec system property, else the runtime override, else config. */
  public static boolean reducedMotion() {
    // The low-spec system property always wins; it cannot be switched off by the override or
    // config.
    return Boolean.getBoolean("tensura.ui.lowSpec")
        || (reducedOverride != null ? reducedOverride
            : InterfaceClientConfig.get(InterfaceClientConfig.UI_REDUCED_MOTION));
  }

  /** High-contrast mode. */
  public static boolean highContrast() {
    return InterfaceClientConfig.get(InterfaceClientConfig.UI_HIGH_CONTRAST);
  }

  /** Sage-line option from config. */
  public static boolean sageLine() {
    return InterfaceClientConfig.get(InterfaceClientConfig.UI_SAGE_LINE);
  }

  /** The active skin: the runtime override if set, else the configured one. */
  public static Skin skin() {
    return skinOverride != null ? skinOverride : InterfaceClientConfig.get(InterfaceClientConfig.UI_SKIN);
  }

  /** Runtime skin override; {@code null} restores the configured value. */
  private static Skin skinOverride;

  public static void overrideSkin(Skin skin) {
    skinOverride = skin;
  }

  /** Runtime reduced-motion override; {@code null} restores the configured value. */
  private static Boolean reducedOverride;

  public static void overrideReducedMotion(Boolean on) {
    reducedOverride = on;
  }

  // --- Pixel snapping ----------------------------------------------------------------------------

  /**
   * Current GUI scale (GUI pixels -> physical pixels), at least 1; 2 when there is no window.
   */
  public static double guiScale() {
    Minecraft mc = Minecraft.getInstance();
    // Without a client or window, 2 is assumed so callers still get a usable scale.
    return mc != null && mc.getWindow() != null ? Math.max(1, mc.getWindow().getGuiScale()) : 2.0;
  }

  /** One physical pixel expressed in GUI pixels - the smallest crisp stroke at the current scale. */
  public static float px() {
    return (float) (1.0 / guiScale());
  }

  /** Snaps a GUI-space coordinate to the physical-pixel grid, so edges land on whole pixels. */
  public static float snap(float v) {
    double s = guiScale();
    // At GUI scale 3, 10.2 becomes round(30.6)/3 = 31/3, about 10.333.
    return (float) (Math.round(v * s) / s);
  }

  /** Largest whole physical scale not above the preferred one (at least 1), in GUI units. */
  public static float crispScale(float preferredGuiScale) {
    double s = guiScale();
    // The 1e-4 absorbs float error so an exact product like 2.9999999 still floors to 3; at scale
    // 3 with preference 0.5 the result is 1/3.
    return (float) (Math.max(1, Math.floor(s * preferredGuiScale + 1e-4)) / s);
  }

  /** GUI-space screen width. */
  public static int guiWidth() {
    return Minecraft.getInstance().getWindow().getGuiScaledWidth();
  }

  /** GUI-space screen height. */
  public static int guiHeight() {
    return Minecraft.getInstance().getWindow().getGuiScaledHeight();
  }

  /** Point mapped through {@code gfx}'s pose into screen space. */
  static float[] toScreen(GuiGraphics gfx, float logicalX, float logicalY) {
    Vector3f point = gfx.pose().last().pose()
        .transformPosition(new Vector3f(logicalX, logicalY, 0.0F));
    return new float[] { point.x, point.y };
  }
}
