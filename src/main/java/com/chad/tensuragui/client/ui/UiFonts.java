package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * The interface's global UI font: a named {@link Choice}, persisted to client config and
 * applied wherever the kit draws text.
 */
public final class UiFonts {

  /**
   * Smooth font families and their available sizes (nominal px); each size is the font
   * {@code tensura_gui:<name>_<size>}.
   */
  public enum Family {
    SANS("sans", 8, 9, 10, 11, 12, 14, 16, 20, 24),
    SERIF("serif", 8, 9, 10, 12, 14, 16, 20, 24, 28, 36, 44),
    DISPLAY("display", 8, 10, 12, 14, 16, 18, 20, 24, 28, 32, 36, 40, 44),
    GARAMOND("garamond", 8, 9, 10, 11, 12, 14, 16, 20, 24, 28, 36, 44),
    BASKERVILLE("baskerville", 8, 9, 10, 11, 12, 14, 16, 20, 24, 28, 36, 44);

    /**
     * Cached so scaled does not allocate a fresh values array on each call.
     */
    private static final Family[] ALL = values();

    private final String prefix;
    private final int[] sizes;
    private final ResourceLocation[] faces;

    Family(String name, int... sizes) {
      this.prefix = name + "_";
      this.sizes = sizes;
      this.faces = new ResourceLocation[sizes.length];
      for (int i = 0; i < sizes.length; i++) {
        faces[i] = ResourceLocation.fromNamespaceAndPath("tensura_gui", prefix + sizes[i]);
      }
    }

    /** The font-provider face whose size is closest to {@code nominalSize}. */
    public ResourceLocation nearest(float nominalSize) {
      int best = 0;
      for (int i = 1; i < sizes.length; i++) {
        // Strict less-than keeps the smaller size on ties, e.g. 13 between 12 and 14 picks 12.
        if (Math.abs(sizes[i] - nominalSize) < Math.abs(sizes[best] - nominalSize)) {
          best = i;
        }
      }
      return faces[best];
    }

    /**
     * Scales a size-named face by the factor {@code size} and returns its family's nearest face;
     * {@code null} if {@code face} is not a family face.
     */
    @Nullable
    public static ResourceLocation scaled(ResourceLocation face, float size) {
      String path = face.getPath();
      for (Family family : ALL) {
        if (path.startsWith(family.prefix)) {
          try {
            // The suffix size is multiplied by the factor, so "serif_14" at 2.0 looks up 28. A
            // prefix match with a non-numeric suffix returns null rather than trying other
            // families.
            float nominal = Integer.parseInt(path.substring(family.prefix.length())) * size;
            return family.nearest(nominal);
          } catch (NumberFormatException e) {
            return null;
          }
        }
      }
      return null;
    }
  }

  /**
   * The selectable UI fonts. {@code body} drives text in menus the interface renders and
   * {@code mini} small text; {@code null} means vanilla Minecraft text.
   */
  public enum Choice {
    /** Smooth sans. */
    SMOOTH("smooth", Family.SANS),
    /** Engraved serif. */
    ENGRAVED("engraved", Family.SERIF),
    /** Display face. */
    CINZEL("cinzel", Family.DISPLAY),
    /** Garamond serif. */
    GARAMOND("garamond", Family.GARAMOND),
    /** Baskerville serif. */
    BASKERVILLE("baskerville", Family.BASKERVILLE),
    /** Vanilla Minecraft pixel font. */
    PIXEL("pixel", null);

    public final String key;
    @Nullable final ResourceLocation body;
    @Nullable final ResourceLocation mini;

    Choice(String key, @Nullable Family family) {
      this.key = key;
      // Body is the face nearest 10 px and mini nearest 8 px; PIXEL leaves both null, meaning
      // vanilla.
      this.body = family == null ? null : family.nearest(10F);
      this.mini = family == null ? null : family.nearest(8F);
    }
  }

  /**
   * Volatile because the config reload hook clears it from another thread; null means read config
   * again.
   */
  private static volatile Choice choice;

  static {
    // Re-read the config value after a reload.
    InterfaceClientConfig.onReload(() -> choice = null);
  }

  private UiFonts() {
  }

  /**
   * The active choice: the global font option if set, else the configured value (cached).
   */
  public static Choice choice() {
    // The global font option takes precedence and is never cached here.
    Choice override = GlobalFontOption.current();
    if (override != null) {
      return override;
    }
    Choice cached = choice;
    if (cached == null) {
      Choice loaded;
      try {
        loaded = InterfaceClientConfig.get(InterfaceClientConfig.UI_FONT);
      } catch (RuntimeException unavailable) {
        // Config not available yet; fall back without caching.
        return Choice.SMOOTH;
      }
      if (loaded == null) {
        return Choice.SMOOTH;
      }
      choice = loaded;
      cached = loaded;
    }
    return cached;
  }

  /**
   * Body font for menu text. {@link Choice#PIXEL} returns {@code null} (= vanilla).
   */
  @Nullable
  public static ResourceLocation body() {
    return choice().body;
  }

  /**
   * Whether menu text should use the smooth face: smooth-text substitution is active, or one of
   * the interface's screens is open.
   */
  public static boolean menuText() {
    Screen screen = Minecraft.getInstance().screen;
    return SmoothText.active()
        || screen instanceof SurvivalUiScreen
        || screen instanceof CreativeUiScreen
        || screen instanceof ChronicleScreen
        || screen instanceof TempestReincarnationScreen;
  }

  /**
   * Maps a font id through the active choice: the vanilla default becomes the body face and
   * {@link TextStyles#MINI} the mini face; other ids, and everything under {@link Choice#PIXEL},
   * pass through.
   */
  public static ResourceLocation map(ResourceLocation id) {
    Choice choice = choice();
    if (choice.body == null || id == null) {
      return id;
    }
    // The reference check is a shortcut; equals catches equal ids that are different instances.
    if (id == Style.DEFAULT_FONT || id.equals(Style.DEFAULT_FONT)) {
      return choice.body;
    }
    if (id.equals(TextStyles.MINI)) {
      return choice.mini;
    }
    return id;
  }

  /** Sets the global UI font, persists it, and rescales chat for its metrics. */
  public static void set(Choice value) {
    GlobalFontOption.set(value);
    InterfaceClientConfig.UI_FONT.set(value);
    InterfaceClientConfig.UI_FONT.save();
    // The cache is set directly so the new value applies without waiting for a config reload.
    choice = value;
    // Chat width depends on font metrics; re-derive it for the new font.
    Minecraft mc = Minecraft.getInstance();
    if (mc.gui != null) {
      mc.gui.getChat().rescaleChat();
    }
  }

}
