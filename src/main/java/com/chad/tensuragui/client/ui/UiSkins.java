package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.menu.view.MenuViews;
import com.chad.tensuragui.client.menu.view.PlaceholderSkin;
import com.chad.tensuragui.client.ui.skin.TempestMenuSkin;

/**
 * Applies the active skin to the menu framework's view layer; switch with the config or
 * {@code /tempestui skin placeholder|tempest}.
 */
public final class UiSkins {

  private static Ui.Skin applied;

  /** Push the active skin into the menu view layer. Call at client setup and on config reload. */
  public static void apply() {
    // Recorded before pushing so applied reflects the skin in use; any non-PLACEHOLDER skin maps
    // to the Tempest skin.
    applied = Ui.skin();
    MenuViews.setSkin(
        applied == Ui.Skin.PLACEHOLDER
            ? PlaceholderSkin.INSTANCE
            : TempestMenuSkin.INSTANCE);
  }

  /** The skin most recently pushed into the menu view layer; {@code null} before setup. */
  public static Ui.Skin applied() {
    return applied;
  }

  /**
   * Overrides the skin by command name (an unknown name restores the configured skin), applies it
   * and returns the resulting skin.
   */
  public static String set(String name) {
    // Names are matched exactly; any other name clears the override, so the configured skin
    // returns.
    Ui.overrideSkin("tempest".equals(name) ? Ui.Skin.TEMPEST
        : "placeholder".equals(name) ? Ui.Skin.PLACEHOLDER : null);
    apply();
    return String.valueOf(applied);
  }
}
