/*
 * Wires the UI kit into the client lifecycle. init registers setup, key and reload listeners on
 * the mod bus, and tooltip, tick, logout and command listeners on the game bus. A resource reload
 * clears caches and raises verifyPending. The tick handler then runs verifySprites once no loading
 * overlay is shown. The gallery key and the gallery command only raise openGalleryNextTick, and
 * the tick handler opens the screen.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.ui.gallery.KitGalleryScreen;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiSpriteManager;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.gui.GuiSpriteScaling;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side registrations for the UI kit: the gallery key and command, the skin command,
 * tooltip theming, resource reload handling and the sprite verifier.
 */
public final class UiClient {

  private UiClient() {
  }

  /** Standalone kit gallery; open with its key binding or {@code /tempestui gallery}. */
  public static final KeyMapping GALLERY_KEY = new KeyMapping(
      "key.tensura_interface.kit_gallery",
      InputConstants.UNKNOWN.getValue(),
      "key.categories.tensura_interface");

  /** Set from key handling or the command; consumed on the next client tick. */
  private static boolean openGalleryNextTick;

  /**
   * Lifecycle and registration events go to the mod bus passed in; per-game events go to
   * NeoForge.EVENT_BUS, so listeners added after those events have fired are never called.
   */
  public static void init(IEventBus modBus, ModContainer container) {
    modBus.addListener(UiClient::onClientSetup);
    modBus.addListener(UiClient::onRegisterKeys);
    modBus.addListener(UiClient::onRegisterReloadListeners);

    // Global tooltip treatment.
    NeoForge.EVENT_BUS.addListener(ThemedTooltip::onTooltipColor);
    NeoForge.EVENT_BUS.addListener(ThemedTooltip::onScreenRenderPost);

    NeoForge.EVENT_BUS.addListener(UiClient::onClientTick);
    // Cached companion scenes are dropped on logout as well as on resource reload.
    NeoForge.EVENT_BUS.addListener(
        (ClientPlayerNetworkEvent.LoggingOut e) -> CompanionSceneRenderer.releaseAll());
    NeoForge.EVENT_BUS.addListener(UiClient::onRegisterCommands);

    // Re-apply the skin on the render thread whenever the config reloads.
    InterfaceClientConfig.onReload(
        () -> Minecraft.getInstance().execute(UiSkins::apply));

    // Themed tooltips on the interface's own screens.
    ThemedTooltip.themeScreens(s ->
        s instanceof UnifiedMenuScreen
            || s instanceof KitGalleryScreen);
  }

  /** Apply the saved skin once render-thread config is available. */
  private static void onClientSetup(FMLClientSetupEvent e) {
    // enqueueWork defers the skin push to the main thread instead of running it inside the setup
    // event handler.
    e.enqueueWork(UiSkins::apply);
  }

  private static void onRegisterKeys(RegisterKeyMappingsEvent e) {
    e.register(GALLERY_KEY);
  }

  private static void onRegisterReloadListeners(
      RegisterClientReloadListenersEvent event) {
    // The cast picks ResourceManagerReloadListener as the target interface for the method
    // reference.
    event.registerReloadListener((ResourceManagerReloadListener) RaceIcons::reload);
    event.registerReloadListener(new PreparableReloadListener() {
      @Override
      public CompletableFuture<Void> reload(PreparationBarrier barrier,
          ResourceManager resources, ProfilerFiller preparationProfiler,
          ProfilerFiller reloadProfiler, Executor backgroundExecutor,
          Executor gameExecutor) {
        // Nothing is prepared, so the barrier is passed null; the cache clearing runs after all
        // listeners finish preparing, on the game executor.
        return barrier.wait(null).<Void>thenRunAsync(() -> {
          Draw.clearTextureCache();
          // Drop cached companion scenes so they rebuild against the reloaded resources.
          CompanionSceneRenderer.releaseAll();
          SceneType.reload();
          // Sprites are checked from the tick handler rather than here, once the reload overlay
          // has gone.
          verifyPending = true;
        }, gameExecutor);
      }
    });
  }

  /**
   * Written in the reload callback and read in the tick handler; volatile makes the write visible
   * across threads.
   */
  private static volatile boolean verifyPending;

  private static void onClientTick(ClientTickEvent.Post event) {
    Minecraft mc = Minecraft.getInstance();
    // The flag is cleared before verifying, so each reload triggers at most one check.
    if (verifyPending && mc.getOverlay() == null) {
      verifyPending = false;
      verifySprites();
    }
    // Gallery key or command: open the gallery unless chat is open.
    while (GALLERY_KEY.consumeClick()) {
      // Draining every queued click means several presses in one tick still open just one gallery.
      openGalleryNextTick = true;
    }
    // While chat is open the flag stays set, so the gallery opens on the first tick after chat
    // closes.
    if (openGalleryNextTick && !(mc.screen instanceof ChatScreen)) {
      openGalleryNextTick = false;
      mc.setScreen(new KitGalleryScreen());
    }
  }

  private static void onRegisterCommands(RegisterClientCommandsEvent event) {
    // Registers /tempestui gallery and /tempestui skin <word>; both return 1 on success.
    event.getDispatcher().register(
        Commands.literal("tempestui")
            .then(Commands.literal("gallery")
                .executes(c -> {
                  openGalleryNextTick = true;
                  return 1;
                }))
            .then(Commands.literal("skin")
                .then(Commands.argument("skin", StringArgumentType.word())
                    .executes(c -> {
                      String arg = StringArgumentType.getString(c, "skin");
                      // An unknown word clears the override, so the reply shows the configured
                      // skin rather than the typed name.
                      UiSkins.set(arg);
                      c.getSource().sendSystemMessage(Component
                          .literal("Tempest Interface skin: " + Ui.skin()));
                      return 1;
                    })))
    );
  }

  /** A slice either spans the sprite or its border repeats across some interior dimension. */
  static boolean nineSliceMatches(Sprite own, GuiSpriteScaling.NineSlice atlas) {
    // An exact size match is accepted without comparing borders.
    if (atlas.width() == own.w() && atlas.height() == own.h()) {
      return true;
    }
    var border = atlas.border();
    if (border.left() != own.left() || border.top() != own.top()
        || border.right() != own.right() || border.bottom() != own.bottom()) {
      return false;
    }
    // Example: own w=16, left=4, right=4 gives an 8-pixel span. An atlas width of 24 passes
    // because (24-8)%8 is 0, while 20 fails because 12%8 is 4.
    return repeats(atlas.width(), own.w(), own.left() + own.right())
        && repeats(atlas.height(), own.h(), own.top() + own.bottom());
  }

  /** Scaled slice = n*(spanned) + borders for some n >= 1 on each axis. */
  private static boolean repeats(int slice, int span, int borders) {
    // If the borders cover the whole sprite there is nothing to repeat. Requiring slice >= span
    // enforces at least one repeat.
    int spanned = span - borders;
    return spanned > 0 && slice >= span && (slice - borders) % spanned == 0;
  }

  /** Problem descriptions; also logged as one summary line. */
  public static List<String> verifySprites() {
    // Problems are collected; bound counts entries that passed every check, across both sprites
    // and smooth textures.
    List<String> problems = new ArrayList<>();
    Minecraft mc = Minecraft.getInstance();
    GuiSpriteManager sprites = mc.getGuiSprites();
    int bound = 0;
    for (Sprite s : Sprites.all()) {
      TextureAtlasSprite atlasSprite = sprites.getSprite(s.id());
      // The atlas's missing-texture sprite counts as absent, just like null.
      if (atlasSprite == null || atlasSprite.contents().name().equals(
          MissingTextureAtlasSprite.getLocation())) {
        problems.add("missing " + s.id());
        continue;
      }
      var scaling = sprites.getSpriteScaling(atlasSprite);
      // Scaling is checked only for nine-slice sprites; any other sprite counts as bound once it
      // is present.
      if (s.isNineSlice()
          && (!(scaling instanceof GuiSpriteScaling.NineSlice slice)
              || !nineSliceMatches(s, slice))) {
        problems.add("scaling " + s.id() + " code " + s + " atlas " + scaling);
        continue;
      }
      bound++;
    }
    for (SmoothTex t : Sprites.Smooth.ALL) {
      // Smooth textures are looked up in the resource manager, not the GUI atlas.
      if (mc.getResourceManager().getResource(t.id()).isEmpty()) {
        problems.add("missing texture " + t.id());
        continue;
      }
      bound++;
    }
    // Exactly one log line is written: info when everything passed, warn listing all problems
    // otherwise.
    if (problems.isEmpty()) {
      TensuraInterface.LOG.info(
          "{} UI kit: {} sprites/textures verified in the GUI atlas", "Tensura GUI", bound);
    } else {
      TensuraInterface.LOG.warn(
          "{} UI kit: {} ok, {} problem(s): {}", "Tensura GUI", bound, problems.size(), problems);
    }
    return problems;
  }
}
