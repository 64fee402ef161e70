/*
 * Replaces the game's launcher entry point, which parses launcher options and opens a real client,
 * with a scripted driver. main reads the world JSON named by its one argument. start then builds,
 * in one pass, the mod list, window, resources, mod-bus events, integrated server and both sides
 * of the player. act then replays one action for each line of standard input. Every action except
 * quit ends with step, so ticks and frames follow the script rather than a clock. setConfig, key
 * and keyCode turn script text into config values and GLFW codes, and show prints what a frame
 * drew.
 */
package net.minecraft.client.main;

import com.chad.tensuragui.TensuraInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.chad.tensuraquests.network.QuestNetwork;
import com.johnadmin.elitetensura.EliteTensuraStandIn;
import com.mojang.brigadier.CommandDispatcher;
import mezz.jei.api.JeiStandIn;
import net.p3pp3rf1y.sophisticatedbackpacks.BackpacksStandIn;
import org.crypticdev.stextras.STExtrasStandIn;
import top.theillusivec4.curios.CuriosStandIn;
import io.github.manasmods.tensura.TensuraWorld;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

/**
 * Stand-in for the game client's launcher: plays NeoForge's part in starting this one mod and no more.
 * It reads a world file, constructs {@link TensuraInterface} on {@link Dist#CLIENT}, posts the mod-bus
 * events in NeoForge's order, joins the world, then takes one player action a line from standard input.
 */
public final class Main {

    private static EventBus modBus;
    private static CommandDispatcher<CommandSourceStack> clientCommands;
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();

    private Main() {}

    /**
     * Unlike the game's main, the only argument read is the world file path; without it the
     * process exits with status 2.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Main <world.json>   (actions one a line on standard input)");
            System.exit(2);
        }
        // mvn -q sets the simple logger's level to error for its whole JVM; the game's log shows INFO and up.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        start(JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (!act(line)) break;
        }
        System.exit(0);
    }

    /** Constructs the mod as NeoForge would, then joins the world the file describes. */
    public static void start(JsonObject world) {
        List<String> mods = new ArrayList<>(List.of(TensuraInterface.MODID, "neoforge", "minecraft"));
        for (JsonElement id : array(world, "mods")) mods.add(id.getAsString());
        ModList.setLoaded(mods);
        WorldFile.registries(world);

        Minecraft mc = Minecraft.getInstance();
        mc.getWindow().open();
        JsonObject gui = world.has("gui") ? world.getAsJsonObject("gui") : new JsonObject();
        mc.getWindow().setGuiSize(intOr(gui, "width", 480), intOr(gui, "height", 270), intOr(gui, "scale", 2));
        ClasspathResourceManager resources = new ClasspathResourceManager(PackType.CLIENT_RESOURCES);
        mc.setResourceManager(resources);
        mc.setResourceReloader(Main::reload);

        // Construction, then the mod-bus events in NeoForge's order.
        modBus = new EventBus();
        ModContainer container = new ModContainer(TensuraInterface.MODID, TensuraInterface.DISPLAY_NAME, "1.0.0", modBus);
        ModList.add(container);
        new TensuraInterface(modBus, container, Dist.CLIENT);
        // The other loaded mods wire their own packets on the same bus.
        if (mods.contains("curios")) CuriosStandIn.init(modBus);
        if (mods.contains("sophisticatedbackpacks")) BackpacksStandIn.init(modBus);
        if (mods.contains("stextras")) STExtrasStandIn.init(modBus);
        if (mods.contains("elitetensura")) EliteTensuraStandIn.init(modBus);
        if (mods.contains("tensura_quests")) QuestNetwork.init(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().setLoaded(true);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLClientSetupEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        TensuraKeybinds.register(keys);
        mc.options.addKeyMappings(keys.getKeyMappings());
        modBus.post(new RegisterShadersEvent(resources));
        RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
        modBus.post(reloads);
        RELOAD_LISTENERS.addAll(reloads.getListeners());
        reload();
        AddPackFindersEvent packFinders = new AddPackFindersEvent(PackType.CLIENT_RESOURCES, true);
        modBus.post(packFinders);
        packFinders.getSources().forEach(mc.getResourcePackRepository()::addPackFinder);

        // Joining the world: the integrated server and its player, then the client side of the same player.
        JsonObject p = world.has("player") ? world.getAsJsonObject("player") : new JsonObject();
        // The game takes the player's UUID from its login session; here it is derived from the
        // name with nameUUIDFromBytes, so the same name gives the same UUID on every run.
        UUID uuid = UUID.nameUUIDFromBytes(("player:" + strOr(p, "name", "Player")).getBytes(StandardCharsets.UTF_8));
        MinecraftServer server = new MinecraftServer(Path.of("."));
        ServerPlayer serverPlayer = new ServerPlayer(server, uuid, strOr(p, "name", "Player"));
        server.getPlayerList().placeNewPlayer(serverPlayer);
        mc.setSingleplayerServer(server);
        ClientPacketListener connection = new ClientPacketListener();
        mc.level = new ClientLevel();
        mc.level.setGameRules(server.getGameRules());
        mc.player = new LocalPlayer(mc, mc.level, connection, uuid, strOr(p, "name", "Player"));
        mc.gameMode = new MultiPlayerGameMode(mc);
        GameType mode = GameType.valueOf(strOr(p, "mode", "survival").toUpperCase(Locale.ROOT));
        mc.gameMode.setLocalMode(mode);
        serverPlayer.setGameMode(mode);
        WorldFile.player(p, mc.player, serverPlayer);

        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        connection.setCommandHandler(Main::runCommand);
        TensuraWorld.initClient();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.gameMode, mc.player));
        mc.setScreen(null);
        if (mods.contains("jei")) JeiStandIn.start();
        // The server opens the reincarnation menu for a player without a race.
        if (!p.has("race")) TensuraWorld.openReincarnation(false);
        step(mc);
    }

    /** One player action; false once the run should end. */
    public static boolean act(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] w = line.trim().split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+");
        if (w[0].equals("click") || w[0].equals("scroll") || w[0].equals("hold") && a.length > 2) {
            // A hand moves the pointer there first: a frame is drawn with it on the point before the button.
            mc.moveMouse(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            mc.renderFrame();
        }
        switch (w[0]) {
            case "key" -> {
                KeyMapping mapping = KeyMapping.byName(rest);
                if (mapping == null) throw new IllegalArgumentException("no key mapping " + rest);
                mc.pressKey(mapping.getKey().getValue(), 0);
            }
            case "press" -> {
                int[] k = key(rest);
                mc.pressKey(k[0], k[1]);
            }
            case "type" -> mc.typeText(rest);
            case "click" -> {
                // A trailing key name (SHIFT, CTRL, ALT) is held down through the click.
                int held = a[a.length - 1].matches("[A-Za-z]+") ? keyCode(a[a.length - 1]) : -1;
                if (held >= 0) mc.holdKey(held, 0);
                mc.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]), a.length > 2 && a[2].matches("\\d+") ? Integer.parseInt(a[2]) : 0);
                if (held >= 0) mc.releaseKey(held, 0);
            }
            case "scroll" -> mc.scroll(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "chat" -> {
                if (rest.startsWith("/")) mc.player.connection.sendCommand(rest.substring(1));
                else mc.player.connection.sendChat(rest);
            }
            case "pause" -> mc.pressKey(InputConstants.KEY_ESCAPE, 0);
            case "hold" -> {
                boolean mouse = a.length > 2;
                int[] k = mouse ? null : key(a[0]);
                if (mouse) mc.mouseDown(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0);
                else mc.holdKey(k[0], k[1]);
                for (int i = Integer.parseInt(a[a.length - 1]); i > 0; i--) step(mc);
                if (mouse) mc.mouseUp(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0);
                else mc.releaseKey(k[0], k[1]);
            }
            case "config" -> {
                if (a[0].equals("set") && a.length > 2) setConfig(a[1], rest.split("\\s+", 3)[2]);
                else mc.setScreen(ModList.get().getModContainerById(rest)
                        .flatMap(c -> c.getCustomExtension(IConfigScreenFactory.class).map(f -> f.createScreen(c, mc.screen)))
                        .orElseThrow(() -> new IllegalArgumentException("no config screen for " + rest)));
            }
            case "reload" -> mc.reloadResourcePacks();
            case "tick" -> {
                for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 1; i--) step(mc);
            }
            case "show" -> show(mc.renderFrame());
            case "open" -> WorldFile.open(rest);
            case "logout" -> {
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
                MinecraftServer server = mc.getSingleplayerServer();
                ServerPlayer sp = server == null || mc.player == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
                if (sp != null) server.getPlayerList().remove(sp);
                mc.setScreen(null);
            }
            case "quit" -> {
                if (mc.getSingleplayerServer() != null) mc.getSingleplayerServer().halt(true);
                return false;
            }
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
        step(mc);
        return true;
    }

    /** One step of the game loop: a tick, then a frame drawn (not printed), in 50 ms of wall time. */
    private static void step(Minecraft mc) {
        // The game runs ticks on a 20-per-second timer and draws frames separately from them; here
        // each step is exactly one tick and one frame, padded out to 50 ms of wall time.
        long end = System.nanoTime() + 50_000_000L;
        mc.tick();
        mc.renderFrame();
        for (long left; (left = end - System.nanoTime()) > 0; ) LockSupport.parkNanos(left);
    }

    /** An edit of a config file while the game runs: the value changes, then ModConfigEvent.Reloading for its config. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setConfig(String path, String text) {
        record Found(ModContainer container, ModConfig config, ModConfigSpec.ConfigValue value) {}
        List<Found> found = new ArrayList<>();
        for (IModInfo mod : ModList.get().getMods()) {
            ModContainer container = ModList.get().getModContainerById(mod.getModId()).orElseThrow();
            for (ModConfig config : container.getConfigs()) {
                for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                    String name = String.join(".", value.getPath());
                    if (path.equals(name) || path.equals(config.getType().extension() + "." + name)) found.add(new Found(container, config, value));
                }
            }
        }
        if (found.size() != 1) throw new IllegalArgumentException((found.isEmpty() ? "no config value " : "in more than one config (name its type first, as client.<path>): ") + path);
        ModConfig config = found.getFirst().config();
        ModConfigSpec.ConfigValue value = found.getFirst().value();
        value.set(switch (value.get()) {
            case Boolean b when text.equals("true") || text.equals("false") -> Boolean.valueOf(text);
            case Boolean b -> throw new IllegalArgumentException("not true or false: " + text);
            case Integer i -> Integer.valueOf(text);
            case Long l -> Long.valueOf(text);
            case Double d -> Double.valueOf(text);
            case Enum<?> e -> Enum.valueOf((Class) e.getDeclaringClass(), text.toUpperCase(Locale.ROOT));
            case List<?> l -> text.isEmpty() ? List.of() : List.of(text.split(","));
            default -> text;
        });
        config.getSpec().save();
        System.out.println("config " + config.getFileName() + ": " + String.join(".", value.getPath()) + " = " + value.get());
        found.getFirst().container().getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    /** Prints the open screen's class, whether the HUD was drawn, and every text the frame drew, with its position. */
    private static void show(GuiGraphics frame) {
        Minecraft mc = Minecraft.getInstance();
        System.out.println("screen: " + (mc.screen == null ? "none" : mc.screen.getClass().getName()));
        System.out.println("hud: " + (mc.gui.wasDrawn() ? "drawn" : "hidden"));
        for (GuiGraphics.Drawn d : frame.drawnTexts()) {
            System.out.println("  text (" + d.x() + ", " + d.y() + ") " + d.text());
        }
        for (var message : mc.gui.getChat().messages()) System.out.println("  chat " + message.getString());
    }

    private static void runCommand(String command) {
        try {
            clientCommands.execute(command, new CommandSourceStack(Minecraft.getInstance().player, null, 0));
        } catch (Exception e) {
            System.out.println("command failed: " + e.getMessage());
        }
    }

    /**
     * One resource reload, as Minecraft.reloadResourcePacks: the pack repository is rescanned, its selected packs are
     * layered over the classpath, and every registered reload listener runs on those resources.
     */
    private static void reload() {
        Minecraft mc = Minecraft.getInstance();
        mc.getResourcePackRepository().reload();
        mc.setResourceManager(new ClasspathResourceManager(PackType.CLIENT_RESOURCES,
                mc.getResourcePackRepository().openAllSelected()));
        // Unlike the game, which prepares listeners on worker threads behind a loading overlay,
        // every stage here runs on the calling thread. The barrier hands values straight through
        // and the profiler arguments are null, so each listener finishes before the next one
        // starts.
        Executor now = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        for (PreparableReloadListener listener : RELOAD_LISTENERS) {
            listener.reload(barrier, mc.getResourceManager(), null, null, now, now).join();
        }
    }

    /** The event bus the mod was constructed with, for tests that post mod-bus events. */
    public static EventBus modBus() {
        return modBus;
    }

    /** A key with its modifiers ({@code CTRL+F}): the GLFW code and modifier bits. */
    private static int[] key(String text) {
        int mods = 0;
        String key = text;
        for (int plus; (plus = key.indexOf('+')) > 0 && key.length() > plus + 1; key = key.substring(plus + 1)) {
            String mod = key.substring(0, plus).toUpperCase(Locale.ROOT);
            mods |= mod.equals("SHIFT") ? 1 : mod.equals("CTRL") ? 2 : mod.equals("ALT") ? 4 : 0;
        }
        return new int[] {keyCode(key), mods};
    }

    private static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.length() == 1) return n.charAt(0);
        return switch (n) {
            case "ESCAPE", "ESC" -> InputConstants.KEY_ESCAPE;
            case "ENTER", "RETURN" -> InputConstants.KEY_RETURN;
            case "SPACE" -> InputConstants.KEY_SPACE;
            case "TAB" -> InputConstants.KEY_TAB;
            case "BACKSPACE" -> InputConstants.KEY_BACKSPACE;
            case "LEFT" -> InputConstants.KEY_LEFT;
            case "RIGHT" -> InputConstants.KEY_RIGHT;
            case "UP" -> InputConstants.KEY_UP;
            case "DOWN" -> InputConstants.KEY_DOWN;
            case "HOME" -> InputConstants.KEY_HOME;
            case "SHIFT" -> InputConstants.KEY_LSHIFT;
            case "CTRL" -> InputConstants.KEY_LCONTROL;
            case "ALT" -> InputConstants.KEY_LALT;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static int intOr(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    static String strOr(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }
}
