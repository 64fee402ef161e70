package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiSpriteManager;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton. It keeps the
 * state the mod reads back (options, window, font, player, level, gameMode, screen, the managers
 * the launcher hands in), opens screens with the NeoForge screen events, and gives the launcher
 * stand-in-internal entry points for a tick, a frame and the player's keyboard and mouse input.
 */
public class Minecraft {
    /**
     * Fixed to false in this stub, while the game sets it from the operating system it runs on.
     */
    public static final boolean ON_OSX = false;

    @Nullable
    private static Minecraft instance;

    public final Options options;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final Gui gui;
    /** The game font (the stand-in Font measures plainly). */
    public Font font;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;

    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final GameNarrator narrator = new GameNarrator();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    @Nullable
    private Overlay overlay;
    @Nullable
    private MinecraftServer singleplayerServer;
    @Nullable
    private ServerData currentServer;
    @Nullable
    private ResourceManager resourceManager;
    @Nullable
    private TextureManager textureManager = new TextureManager();
    @Nullable
    private GuiSpriteManager guiSprites = new GuiSpriteManager();
    @Nullable
    private RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, false);
    @Nullable
    private LanguageManager languageManager = new LanguageManager();
    @Nullable
    private EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    @Nullable
    private PackRepository resourcePackRepository = new PackRepository();
    private Runnable resourceReloader = () -> { };
    private boolean windowActive = true;

    private Minecraft() {
        instance = this;
        this.window = new Window();
        this.font = new Font();
        this.options = new Options(this);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    // ------------------------------------------------------------------ state the mod reads

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    public MobEffectTextureManager getMobEffectTextures() {
        return mobEffectTextures;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    @Nullable
    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(@Nullable Overlay overlay) {
        this.overlay = overlay;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    @Nullable
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public GuiSpriteManager getGuiSprites() {
        return guiSprites;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /**
     * Runs the reloader on the calling thread and returns an already completed future, unlike the
     * game, whose resource reload is asynchronous.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        resourceReloader.run();
        return CompletableFuture.completedFuture(null);
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    /**
     * Unlike the game, this does not also require that the singleplayer world is not opened to
     * LAN.
     */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen() && singleplayerServer != null;
    }

    // ------------------------------------------------------------------ stand-in-internal setters

    /** Stand-in internal: the integrated server the client talks to. */
    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /** Stand-in internal: the server entry of a multiplayer connection (null in single player). */
    public void setCurrentServer(@Nullable ServerData data) {
        this.currentServer = data;
    }

    /** Stand-in internal. */
    public void setResourceManager(@Nullable ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Stand-in internal. */
    public void setTextureManager(@Nullable TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    /** Stand-in internal. */
    public void setGuiSprites(@Nullable GuiSpriteManager guiSprites) {
        this.guiSprites = guiSprites;
    }

    /** Stand-in internal. */
    public void setMainRenderTarget(@Nullable RenderTarget mainRenderTarget) {
        this.mainRenderTarget = mainRenderTarget;
    }

    /** Stand-in internal. */
    public void setLanguageManager(@Nullable LanguageManager languageManager) {
        this.languageManager = languageManager;
    }

    /** Stand-in internal. */
    public void setEntityRenderDispatcher(@Nullable EntityRenderDispatcher dispatcher) {
        this.entityRenderDispatcher = dispatcher;
    }

    /** Stand-in internal. */
    public void setResourcePackRepository(@Nullable PackRepository repository) {
        this.resourcePackRepository = repository;
    }

    /** Stand-in internal: what {@link #reloadResourcePacks()} runs (the launcher's resource reload). */
    public void setResourceReloader(Runnable reloader) {
        this.resourceReloader = reloader == null ? () -> { } : reloader;
    }

    /** Stand-in internal. */
    public void setWindowActive(boolean active) {
        this.windowActive = active;
    }

    /**
     * Stand-in internal: after the window's GUI size changed (getWindow().setGuiSize(...)), lays
     * the open screen out again at the new size, as the game does on a window resize.
     */
    public void resizeDisplay() {
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ------------------------------------------------------------------ screens

    public void setScreen(@Nullable Screen guiScreen) {
        if (guiScreen == null && level == null) {
            guiScreen = new TitleScreen();
        }
        Screen old = this.screen;
        if (guiScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, guiScreen));
            if (event.isCanceled()) return;
            guiScreen = event.getNewScreen();
        }
        if (old != null && guiScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** Opens the pause menu when no screen is open (Esc in game). */
    public void pauseGame(boolean pauseOnly) {
        if (screen == null) setScreen(new PauseScreen(!pauseOnly));
    }

    public void disconnect() {
        disconnect(new TitleScreen());
    }

    /** Leaves the world: forgets player, level and game mode, then shows {@code nextScreen}. */
    public void disconnect(Screen nextScreen) {
        this.player = null;
        this.level = null;
        this.gameMode = null;
        setScreen(nextScreen);
    }

    // ------------------------------------------------------------------ tasks and tick

    /** Runs the task on the next {@link #tick()}. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done;
    }

    private void runAllTasks() {
        List<Runnable> now;
        synchronized (tasks) {
            now = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : now) task.run();
    }

    /**
     * Stand-in internal: one client tick as the game runs it: ClientTickEvent.Pre, the queued
     * tasks, the open screen's tick, the key mappings (when no screen is open), ClientTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        runAllTasks();
        if (screen != null) {
            screen.tick();
        }
        if (screen == null && overlay == null && player != null) {
            handleKeybinds();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // The integrated server ticks alongside the client, except while a pause screen holds it.
        if (singleplayerServer != null && !isPaused()) singleplayerServer.tickServer();
    }

    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            if (player != null && screen == null) setScreen(new InventoryScreen(player));
        }
        while (options.keyChat.consumeClick()) {
            if (screen == null) setScreen(new ChatScreen(""));
        }
        while (options.keyCommand.consumeClick()) {
            if (screen == null) setScreen(new ChatScreen("/"));
        }
    }

    // ------------------------------------------------------------------ stand-in-internal input

    /** Stand-in internal: presses and releases a key (GLFW code), with GLFW modifier bits. */
    public void pressKey(int keyCode, int modifiers) {
        pressKey(keyCode, 0, modifiers);
    }

    /** Stand-in internal: presses and releases a key (GLFW code and scan code), with modifier bits. */
    public void pressKey(int keyCode, int scanCode, int modifiers) {
        keyboardHandler.keyPress(keyCode, scanCode, InputConstants.PRESS, modifiers);
        keyboardHandler.keyPress(keyCode, scanCode, InputConstants.RELEASE, modifiers);
    }

    /** Stand-in internal: presses a key and keeps it held until {@link #releaseKey}. */
    public void holdKey(int keyCode, int modifiers) {
        keyboardHandler.keyPress(keyCode, 0, InputConstants.PRESS, modifiers);
    }

    /** Stand-in internal: releases a held key. */
    public void releaseKey(int keyCode, int modifiers) {
        keyboardHandler.keyPress(keyCode, 0, InputConstants.RELEASE, modifiers);
    }

    /** Stand-in internal: types one character into the open screen. */
    public void typeChar(char c) {
        keyboardHandler.charTyped(c, 0);
    }

    /** Stand-in internal: types each character of {@code text} into the open screen. */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) typeChar(text.charAt(i));
    }

    /** Stand-in internal: moves the mouse to (x, y) in GUI coordinates and clicks (press + release). */
    public void click(double x, double y, int button) {
        mouseHandler.moveTo(x, y);
        mouseHandler.press(button);
        mouseHandler.release(button);
    }

    /** Stand-in internal: presses a button at (x, y) and keeps it held (see {@link #moveMouse}, {@link #mouseUp}). */
    public void mouseDown(double x, double y, int button) {
        mouseHandler.moveTo(x, y);
        mouseHandler.press(button);
    }

    /** Stand-in internal: releases a held button at (x, y). */
    public void mouseUp(double x, double y, int button) {
        mouseHandler.moveTo(x, y);
        mouseHandler.release(button);
    }

    /** Stand-in internal: moves the mouse (a drag while a button is held). */
    public void moveMouse(double x, double y) {
        mouseHandler.moveTo(x, y);
    }

    /** Stand-in internal: turns the wheel by {@code amount} notches at (x, y). */
    public void scroll(double x, double y, double amount) {
        scroll(x, y, 0.0, amount);
    }

    /** Stand-in internal: scrolls horizontally and vertically at (x, y). */
    public void scroll(double x, double y, double scrollX, double scrollY) {
        mouseHandler.moveTo(x, y);
        mouseHandler.scroll(scrollX, scrollY);
    }

    /**
     * Stand-in internal: one frame (HUD and open screen) into a new GuiGraphics, which is returned so
     * the caller can read what was drawn.
     */
    public GuiGraphics renderFrame() {
        GuiGraphics graphics = new GuiGraphics(this);
        renderFrame(graphics, 0.0F);
        return graphics;
    }

    /** Stand-in internal: one frame (HUD and open screen) into {@code graphics}, with partial tick 0. */
    public void renderFrame(GuiGraphics graphics) {
        renderFrame(graphics, 0.0F);
    }

    /**
     * Stand-in internal: one frame as the game draws it: the HUD, then over it the open screen with
     * ScreenEvent.Render.Pre, the screen's render (and the tooltip of a hovered widget), ScreenEvent.Render.Post.
     */
    public void renderFrame(GuiGraphics graphics, float partialTick) {
        gui.render(graphics, new DeltaTracker.DefaultValue(partialTick));
        Screen shown = screen;
        if (shown == null) return;
        int mouseX = (int) mouseHandler.guiX();
        int mouseY = (int) mouseHandler.guiY();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, graphics, mouseX, mouseY, partialTick))
                .isCanceled()) {
            shown.renderWithTooltip(graphics, mouseX, mouseY, partialTick);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, graphics, mouseX, mouseY, partialTick));
    }
}
