/*
 * Pays one-time costs of the rebirth screens in three independent stages, each gated by its own
 * static state. startClassPreload spawns one low-priority daemon thread, which loads class files
 * found in the mod file and then runs the graph model and layout on a synthetic graph.
 * onClientTick loads one art texture per tick, and onScreenRender does a single invisible draw
 * pass and an entity preview warm-up while a level loading screen shows. The tick and render
 * handlers read the textureIndex and entityDone fields from the render thread only; the background
 * thread touches only classesStarted.
 */
package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.graph.EdgeData;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.GraphLayout;
import com.chad.tensuragui.client.rebirth.graph.GraphModel;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.LayoutOptions;
import com.chad.tensuragui.client.rebirth.graph.LayoutStrings;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.RectD;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.graph.TextMeasure;
import com.chad.tensuragui.client.rebirth.view.EntityPreview;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SmoothTex;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextCache;
import com.chad.tensuragui.client.ui.TextStyles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * Pays one-time costs of the rebirth screens before they are first opened:
 * <ol>
 *   <li><b>Class preload</b> on a background thread, followed by runs of the
 *       layout engine on a synthetic graph.</li>
 *   <li><b>Textures</b>, one per client tick once a level and player exist.</li>
 *   <li><b>Draw pipelines and entity preview</b>, once, while a level
 *       loading screen renders.</li>
 * </ol>
 *
 * <p>All failures are only logged: warm-up is an optimization.
 */
public final class RebirthWarmup {
    private RebirthWarmup() {}

    /**
     * Next texture to load, counting from 0; reaching TEXTURE_COUNT ends texture warm-up, whether
     * by success or by failure.
     */
    private static int textureIndex;
    private static boolean entityDone;
    /**
     * Matches the nine switch branches below: cases 0 to 7 and the default, which index 8 reaches.
     */
    private static final int TEXTURE_COUNT = 9;

    private static SmoothTex texture(int index) {
        return switch (index) {
            case 0 -> RebirthArt.VOID_BACKDROP;
            case 1 -> RebirthArt.WORLD_RING;
            case 2 -> RebirthArt.SEAL;
            case 3 -> RebirthArt.SEAL_GLOW;
            case 4 -> RebirthArt.SOUL_PILLAR;
            case 5 -> RebirthArt.PILLAR_CORE;
            case 6 -> RebirthArt.FORMER_SELF;
            case 7 -> RebirthArt.UNKNOWN_SIGIL;
            default -> RebirthArt.SEAL_BURST;
        };
    }

    // ---- class preload --------------------------------------------------

    private static volatile boolean classesStarted;

    /** Starts the single background class preloader; idempotent, safe to call often. */
    public static void startClassPreload() {
        // The flag is set before the thread starts, so calls that see it set return without
        // starting another thread.
        if (classesStarted) return;
        classesStarted = true;
        Thread thread = new Thread(RebirthWarmup::preloadClasses, "Tempest Rebirth class preload");
        // As a daemon the thread does not keep the JVM alive, and minimum priority keeps it behind
        // game threads.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Lists class names by walking the mod file, loads each one, then warms the layout engine and
     * logs counts and times. This runs only on the preload thread.
     */
    private static void preloadClasses() {
        long started = System.nanoTime();
        int loaded = 0;
        int failed = 0;
        try {
            ClassLoader loader = RebirthWarmup.class.getClassLoader();
            IModFileInfo mod = ModList.get().getModFileById("tensura_gui");
            // Returning here leaves the method at once, so the layout warm-up and the timing log
            // are skipped as well.
            if (mod == null) return;
            String ownPackage = RebirthWarmup.class.getPackageName();
            // Drops the last package segment, e.g. com.chad.tensuragui.client.rebirth becomes
            // com.chad.tensuragui.client, so "rebirth" and "ui" resolve as sibling directories
            // under it.
            String rootPackage = ownPackage.substring(0, ownPackage.lastIndexOf('.'));
            // Package root directory inside the mod file.
            Path root = mod.getFile().findResource(rootPackage.split("\\."));
            List<String> names = new ArrayList<>();
            // Classes of the rebirth and ui packages; compat classes are skipped.
            for (String sub : new String[]{"rebirth", "ui"}) {
                Path dir = root.resolve(sub);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    walk.forEach(classFile -> {
                        // Backslashes become '/' so the "/compat/" test and the name conversion
                        // work on both path styles.
                        String rel = root.relativize(classFile).toString().replace('\\', '/');
                        if (!rel.endsWith(".class") || rel.contains("/compat/")) return;
                        // Strips the 6-character ".class" suffix, e.g.
                        // rebirth/graph/GraphModel.class becomes
                        // com.chad.tensuragui.client.rebirth.graph.GraphModel; nested classes keep
                        // their '$' names.
                        names.add(rootPackage + "." + rel.substring(0, rel.length() - 6).replace('/', '.'));
                    });
                }
            }
            names.add("net.minecraft.client.gui.screens.inventory.InventoryScreen");
            for (String name : names) {
                try {
                    // Passing false loads and links the class without running its static
                    // initializers on this thread.
                    Class.forName(name, false, loader);
                    loaded++;
                } catch (Throwable ignored) {
                    failed++;
                }
            }
        } catch (Throwable error) {
            // An error while listing files ends class loading here, but the method still runs the
            // layout warm-up below.
            TensuraInterface.LOG.debug("Tempest Rebirth: class preload stopped", error);
        }
        // Warm the layout engine on this background thread as well.
        long layoutStarted = System.nanoTime();
        int laidOut = warmLayout();
        if (RebirthProfile.ON) {
            TensuraInterface.LOG.info("[rebirth-profile] warm-up: layout engine {} runs in {} ms (background)",
                    laidOut, (System.nanoTime() - layoutStarted) / 1_000_000L);
        }
        long elapsedMs = (System.nanoTime() - started) / 1_000_000L;
        if (RebirthProfile.ON) {
            TensuraInterface.LOG.info("[rebirth-profile] warm-up: preloaded {} classes ({} failed) in {} ms (background)",
                    loaded, failed, elapsedMs);
        } else {
            TensuraInterface.LOG.debug("Tempest Rebirth: preloaded {} classes ({} failed) in {} ms",
                    loaded, failed, elapsedMs);
        }
    }

    /**
     * Runs the graph model and layout engine repeatedly on a synthetic graph,
     * with a fixed text measure, so no client or level is needed.
     *
     * @return the number of completed layout runs
     */
    private static int warmLayout() {
        int iterations = 0;
        try {
            // Fixed widths of 6 units per character, or 4 for mini text, so no font is needed;
            // "Warm Root" (9 characters) measures 54.
            TextMeasure measure = new TextMeasure() {
                public int width(String s) { return 6 * s.length(); }
                public int miniWidth(String s) { return 4 * s.length(); }
            };
            String root = "warmup:root";
            List<String> ids = new ArrayList<>();
            List<EdgeData> edges = new ArrayList<>();
            Map<String, NodeInfo> infos = new LinkedHashMap<>();
            ids.add(root);
            infos.put(root, new NodeInfo(root, "Warm Root", 0));
            // Three chains of four tiers each.
            for (int form = 0; form < 3; form++) {
                String previous = root;
                for (int tier = 1; tier <= 4; tier++) {
                    String id = "warmup:l" + form + "_" + tier;
                    ids.add(id);
                    // The third value grows with tier and chain, e.g. chain 2, tier 4 gives 1000 ×
                    // 4 × 3 = 12000.
                    infos.put(id, new NodeInfo(id, "Warm Form " + form + " " + tier, 1000.0 * tier * (form + 1)));
                    edges.add(new EdgeData(previous, id, EdgeKind.EVOLVE, java.util.List.of(
                            new ReqLine("Reach " + tier + ",000 EP", tier + "K EP", 1000.0 * tier, 100.0),
                            new ReqLine("Consume " + tier + " Magic Ore", tier + " Magic Ore", null, 100.0)),
                            NeedRule.NONE, 1000.0 * tier));
                    previous = id;
                }
            }
            // One awakening edge and one exit to another race.
            edges.add(new EdgeData("warmup:l0_2", "warmup:l1_4", EdgeKind.AWAKEN,
                    java.util.List.of(new ReqLine("Automatic on awakening", "on awakening", null, null)),
                    NeedRule.NONE, null));
            String exit = "warmup:exit";
            ids.add(exit);
            infos.put(exit, new NodeInfo(exit, "Other Race", 0));
            edges.add(new EdgeData("warmup:l2_1", exit, EdgeKind.EVOLVE, java.util.List.of(), NeedRule.NONE, null));
            GraphData data = new GraphData(root, ids, edges, Set.of(exit), infos);
            // Even runs use DEFAULT options and odd runs use FOLDED, while the width cycles 700,
            // 800, 900 with i % 3. Because 2 and 3 share no factor, all six combinations occur
            // within every 6 runs.
            for (int i = 0; i < 120; i++) {
                GraphOptions options = (i & 1) == 0 ? GraphOptions.DEFAULT : GraphOptions.FOLDED;
                var graph = GraphModel.graphOf(data, options);
                GraphLayout.layout(graph, new RectD(0, 0, 700 + (i % 3) * 100, 360), LayoutOptions.full(Set.of(), Set.of(), null), measure,
                        LayoutStrings.ENGLISH);
                iterations++;
            }
        } catch (Throwable error) {
            // A failed run is not counted, so the returned count is the number of runs finished
            // before the error.
            TensuraInterface.LOG.debug("Tempest Rebirth: layout warm-up stopped after {} runs", iterations, error);
        }
        return iterations;
    }

    // ---- textures -------------------------------------------------------

    public static void onClientTick(ClientTickEvent.Post event) {
        // Once all nine textures are handled, or one has failed, every later tick returns here.
        if (textureIndex >= TEXTURE_COUNT) return;
        Minecraft mc = Minecraft.getInstance();
        // Until a level and a player exist and the screen is enabled, the index does not advance,
        // so no texture is skipped.
        if (mc.level == null || mc.player == null || !RebirthConfig.screenEnabled()) return;
        // The index advances before the load, so each texture is tried only once even if its load
        // throws.
        SmoothTex tex = texture(textureIndex++);
        try {
            long started = RebirthProfile.now();
            // getTexture loads and registers the texture on its first request, which moves that
            // cost out of the screen's first frame.
            mc.getTextureManager().getTexture(tex.id());
            RebirthProfile.init("warmup: texture " + tex.id().getPath(),
                    RebirthProfile.now() - started);
        } catch (Throwable error) {
            // Setting the index to the limit makes the check at the start of onClientTick stop all
            // further texture loads.
            textureIndex = TEXTURE_COUNT; // stop texture warm-up after a failure
            TensuraInterface.LOG.debug("Tempest Rebirth: texture warm-up stopped at {}", tex.id(), error);
        }
    }

    // ---- entity renderer --------------------------------------------------

    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // The flag is set before either step runs, so neither step is retried after a failure.
        if (entityDone) return;
        Screen screen = event.getScreen();
        // Only while a level loading screen is rendering.
        if (!(screen instanceof ReceivingLevelScreen) && !(screen instanceof LevelLoadingScreen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (!RebirthConfig.screenEnabled()) return;
        entityDone = true;
        try {
            long started = RebirthProfile.now();
            // Each step has its own try, so a failed draw warm-up does not prevent the entity
            // warm-up.
            warmDraw(event.getGuiGraphics());
            RebirthProfile.init("warmup: batch + glyphs (" + screen.getClass().getSimpleName() + ")",
                    RebirthProfile.now() - started);
        } catch (Throwable error) {
            TensuraInterface.LOG.debug("Tempest Rebirth: draw warm-up skipped", error);
        }
        try {
            long started = RebirthProfile.now();
            EntityPreview.warm(event.getGuiGraphics(), mc.player);
            RebirthProfile.init("warmup: entity (" + screen.getClass().getSimpleName() + ")",
                    RebirthProfile.now() - started);
        } catch (Throwable error) {
            TensuraInterface.LOG.debug("Tempest Rebirth: body warm-up skipped", error);
        }
    }

    /**
     * Draws sprites, a fill and text once inside a zero-size scissor, so the
     * draw paths and text cache are set up without visible output.
     */
    private static void warmDraw(GuiGraphics graphics) {
        // Flushing first keeps pending draws from the loading screen outside the batch and scissor
        // below.
        graphics.flush();
        SpriteBatch.run(graphics, () -> {
            // A zero-size scissor clips every draw inside it, so the draw paths run without
            // showing anything.
            graphics.enableScissor(0, 0, 0, 0);
            try {
                Draw.sprite(graphics, Sprites.Menu.WELL, 0, 0, 200, 300);
                Draw.sprite(graphics, Sprites.Menu.LIST_ROW_EVEN, 0, 0, 180, 19);
                Draw.sprite(graphics, Sprites.Menu.KEYCAP, 0, 0, 30, 7);
                Draw.spriteTinted(graphics, RebirthArt.NODE_DIAMOND,
                        0, 0, 9, 9, 0xFFFFE9A0);
                Draw.fill(graphics, 0, 0, 10, 10, 0x80FFFFFF);
                TextStyles.draw(graphics, "Warm-up 0123456789", 0f, 0f, 0xFFFFFFFF, true);
                TextStyles.mini(graphics, "WARM-UP 0123456789", 0f, 0f, 0xFFFFFFFF);
                // Draw twice so both the first insertion and the cached path run.
                TextCache.Slot slot = new TextCache.Slot();
                FormattedCharSequence warmUp = Component.literal("Warm-up").getVisualOrderText();
                for (int i = 0; i < 2; i++) {
                    TextCache.draw(graphics, TextStyles.font(), warmUp, 0f, 0f, 0xFFFFFFFF, true, slot);
                }
            } finally {
                // The finally block disables the scissor even if a draw throws, so later rendering
                // on this screen is not clipped.
                graphics.disableScissor();
            }
        });
    }
}
