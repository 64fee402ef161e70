/*
 * Builds one NeoForge ModConfigSpec in the static initializer and keeps a public handle to each
 * client option. The options sit under the sections general, hud, menu, ui, containers, rebirth
 * and rebirth.columns. Reads go through get(), which passes SPEC and the handle to
 * InterfaceCommonConfig.read. enabled() and classic() combine the master switch with the Classic
 * inventory choice and a system property. When a config event for this spec arrives, onConfigEvent
 * first republishes the Classic flag as a system property. It then runs the listeners registered
 * through onReload in registration order, logging any that throws.
 */
package com.chad.tensuragui.client.config;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.frontend.ButtonDesign;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.ui.EditorGrid;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.config.InterfaceCommonConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The client config of Tempest Interface: the master switch of client replacements, the HUD
 * editor's grid and snapping, the unified menu, the Tempest Interface look (skin, font, motion,
 * contrast), the restyled containers and the race selection screen.
 */
public final class InterfaceClientConfig {

    public static final String FILE_NAME = "tensura_gui-client.toml";

    /**
     * Assigned last in the static block, after every define. All the ConfigValue fields here
     * belong to it, which is why get() passes SPEC along with each handle.
     */
    public static final ModConfigSpec SPEC;

    /** Master switch for every client replacement this mod draws. Off brings Tensura's back. */
    public static final ModConfigSpec.BooleanValue ENABLED;

    /**
     * Grid mode for the HUD editor, stored by enum name under hud.editor_grid with ODD as its
     * default.
     */
    public static final ModConfigSpec.EnumValue<EditorGrid.Mode> HUD_EDITOR_GRID;
    public static final ModConfigSpec.BooleanValue HUD_EDITOR_SNAPPING;

    /** The game's typeface (menus, HUD, chat, tooltips, signs). Changed live under Options > User Interface. */
    public static final ModConfigSpec.EnumValue<UiFonts.Choice> UI_FONT;

    public static final ModConfigSpec.EnumValue<ButtonDesign> UI_BUTTON_DESIGN;
    public static final ModConfigSpec.BooleanValue MENU_REPLACE_INVENTORY;
    public static final ModConfigSpec.BooleanValue MENU_REPLACE_TENSURA_MAIN;
    /** JEI's ingredient list on every menu tab. Off: only the Character tab shows it. */
    public static final ModConfigSpec.BooleanValue MENU_JEI_ALL_TABS;
    /** StExtras' Prestige / Skill Lock screens open as the menu's Prestige tab, wherever they are opened from. */
    public static final ModConfigSpec.BooleanValue MENU_REPLACE_STEXTRAS;
    /** The Inventory UI for the survival inventory and the creative item menu (also under Options > Custom Interface). */
    public static final ModConfigSpec.EnumValue<InvUiStyle> MENU_INVENTORY_UI;
    /** Shared frame treatment for inventory components. Off keeps the native slot wells. */
    public static final ModConfigSpec.BooleanValue MENU_INVENTORY_COMPONENT_FRAMES;
    /**
     * Where the player dragged the pieces of the layouts ("layout.side.part=dx,dy", in GUI px).
     * Keyed per layout, so each inventory keeps its own arrangement.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MENU_INVENTORY_UI_OFFSETS;
    public static final ModConfigSpec.EnumValue<Ui.Skin> UI_SKIN;
    public static final ModConfigSpec.BooleanValue UI_REDUCED_MOTION;
    public static final ModConfigSpec.BooleanValue UI_HIGH_CONTRAST;
    public static final ModConfigSpec.BooleanValue UI_SAGE_LINE;
    public static final ModConfigSpec.BooleanValue CONTAINERS_CHROME;
    public static final ModConfigSpec.BooleanValue REBIRTH_SCREEN;
    public static final ModConfigSpec.BooleanValue REBIRTH_SKIP_WORLD;
    public static final ModConfigSpec.BooleanValue REBIRTH_SEAL_TWO_CLICKS;
    public static final ModConfigSpec.BooleanValue REBIRTH_OPENING_ANIMATION;
    // The guided tours the mod sets seen=true once they are finished or skipped, so they run
    // once by themselves; set one false to watch it again.
    public static final ModConfigSpec.BooleanValue REBIRTH_TOUR_MAIN_SEEN;
    public static final ModConfigSpec.BooleanValue REBIRTH_TOUR_PATHS_SEEN;
    /** Which side columns of the race selection screen are open: the race list (left) and the Revelation /
     *  road panel (right), in the main view and in the Evolution Paths view. Ctrl+L / Ctrl+I change them
     *  in game and the screen saves them here when it closes. */
    public static final ModConfigSpec.BooleanValue REBIRTH_LIST_OPEN;
    public static final ModConfigSpec.BooleanValue REBIRTH_INFO_OPEN;
    public static final ModConfigSpec.BooleanValue REBIRTH_PATHS_LIST_OPEN;
    public static final ModConfigSpec.BooleanValue REBIRTH_PATHS_INFO_OPEN;

    /**
     * Callbacks run after each reload of this spec. Copy-on-write lets a listener register while
     * onConfigEvent iterates without a ConcurrentModificationException; that loop keeps walking
     * the snapshot taken when it began.
     */
    private static final List<Runnable> RELOAD_LISTENERS = new CopyOnWriteArrayList<>();

    static {
        // One builder collects every section. Pushes and pops must balance before build(), or the
        // paths of later values nest under the wrong section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Tempest Interface - client settings.")
                .translation("tensura_gui.configuration.general")
                .push("general");
        // Default true. enabled() still reports false while inventory_ui is CLASSIC, so this raw
        // value alone does not decide whether replacements draw.
        ENABLED = b.comment(
                        "Master switch for every client feature of Tempest Interface: the title screen, the unified menu,",
                        "the restyled containers, the HUD and the skill bar. Off: the vanilla and Tensura screens and HUD come back.",
                        "Takes effect immediately.")
                .translation("tensura_gui.configuration.client.enabled")
                .define("enabled", true);
        // Every push in this block is paired with a pop, so each section starts again at the top
        // level.
        b.pop();

        // Unlike the other sections, hud and its two values are defined without a comment or a
        // translation key.
        b.push("hud");
        HUD_EDITOR_GRID = b.defineEnum("editor_grid", EditorGrid.Mode.ODD);
        HUD_EDITOR_SNAPPING = b.define("editor_snapping", true);
        b.pop();

        b.comment("The unified character menu (E / B).")
                .translation("tensura_gui.configuration.menu")
                .push("menu");
        MENU_REPLACE_INVENTORY = b.comment(
                        "Open the unified menu (Character tab) instead of the vanilla survival inventory.",
                        "Creative mode and spectators always keep the vanilla screens. Takes effect on the next open.")
                .translation("tensura_gui.configuration.menu.replace_inventory")
                .define("replaceInventory", true);
        MENU_REPLACE_TENSURA_MAIN = b.comment(
                        "Open the unified menu (Status tab) instead of Tensura's Status Menu (the B key).",
                        "Tensura's other screens (settings, ability screens) are not affected. Takes effect on the next open.")
                .translation("tensura_gui.configuration.menu.replace_tensura_main")
                .define("replaceTensuraMain", true);
        MENU_JEI_ALL_TABS = b.comment(
                        "Keep JEI's ingredient list beside the menu on every tab. Off (default): JEI shows only on the Character tab,",
                        "the tabs without items (Status, Abilities, Evolution, Quests) hide it. Takes effect at once.")
                .translation("tensura_gui.configuration.menu.jei_all_tabs")
                .define("jeiOnAllTabs", false);
        MENU_REPLACE_STEXTRAS = b.comment(
                        "Show SlimeThroneExtras' Prestige and Skill Lock screens as the menu's Prestige tab (Overview / Skill Locks), however",
                        "they are opened (Tensura's ability screen padlock, Tensura's menu tabs, other mods). Off: their own screens open.",
                        "The Prestige tab itself is always there while SlimeThroneExtras is installed. Takes effect on the next open.")
                .translation("tensura_gui.configuration.menu.replace_stextras")
                .define("replaceStExtras", true);
        // Passing InvUiStyle.choices() restricts accepted names to that list. A stored name
        // outside it fails validation, and the value is corrected to the CODEX default.
        MENU_INVENTORY_UI = b.comment(
                        "The Inventory UI. CODEX = the Tempest Codex for the survival inventory and vanilla's creative screen.",
                        "ORB_FAN, SLASH, ASTRAL_MAP, MAGIC_CIRCLE, CATALOGUE = the other layouts, each with a survival screen",
                        "and a creative item menu of its own. A layout that does not fit the window opens as CODEX. Changed in game under",
                        "Options > Custom Interface > Inventory UI. Takes effect on the next open.")
                .translation("tensura_gui.configuration.menu.inventory_ui")
                .defineEnum("inventory_ui", InvUiStyle.CODEX, InvUiStyle.choices());
        MENU_INVENTORY_COMPONENT_FRAMES = b.comment(
                        "Optional panels and outlines around inventory components, shared by all layouts in Survival and Creative.",
                        "Off keeps the layout silhouette, native slot wells, sigils and interaction feedback. Applies immediately.")
                .translation("tensura_gui.configuration.menu.inventory_component_frames")
                .define("inventory_component_frames", false);
        // Accepts an empty list. Every element must be a String, and the supplier gives "" as the
        // template for a new element. The entry format is not checked here:
        // "orb_fan.survival.player=12,-30" and a malformed string both pass the instanceof test.
        MENU_INVENTORY_UI_OFFSETS = b.comment(
                        "Where the player dragged the parts of an Inventory UI layout (Options > Custom Interface > Inventory UI > Customise",
                        "layout): one entry per moved part, \"<layout>.<survival|creative>.<part>=<dx>,<dy>\" in GUI px from where the layout",
                        "puts it, e.g. \"orb_fan.survival.player=12,-30\". Parts: main, tabs, actions, player, vitals, equipment, pack, crafting,",
                        "hotbar, categories, search, inspect. Empty = every part where its layout puts it.")
                .translation("tensura_gui.configuration.menu.inventory_ui_offsets")
                .defineListAllowEmpty("inventory_ui_offsets", List.of(), () -> "", o -> o instanceof String);
        b.pop();

        b.comment("The Tempest Interface look (shared by the HUD, the unified menu and the restyled containers).")
                .translation("tensura_gui.configuration.ui")
                .push("ui");
        UI_SKIN = b.comment(
                        "TEMPEST = the lacquer-and-gold art. PLACEHOLDER = the flat engine placeholders (a debug / A-B switch).",
                        "The HUD switches at once, the menu on its next open.")
                .translation("tensura_gui.configuration.ui.skin")
                .defineEnum("skin", Ui.Skin.TEMPEST);
        UI_FONT = b.comment(
                        "The typeface of the game's text - menus, chat, tooltips, the HUD, signs: SMOOTH = a smooth sans (Roboto",
                        "Condensed), ENGRAVED = engraved capitals (Cinzel Bold), CINZEL = the home menu's lighter capitals (Cinzel",
                        "Medium), GARAMOND = Cormorant Garamond, BASKERVILLE = Libre Baskerville, PIXEL = the game's own pixel font.",
                        "Changed in game under Options > User Interface > Font options. Immediate.")
                .translation("tensura_gui.configuration.ui.font")
                .defineEnum("font", UiFonts.Choice.SMOOTH);
        // Defined without a translation key, unlike its neighbours in the ui section.
        UI_BUTTON_DESIGN = b.comment("Shared button design. Live previews under Options > Custom Interface > Buttons.")
                .defineEnum("button_design", ButtonDesign.OBSIDIAN_GLASS);
        UI_REDUCED_MOTION = b.comment(
                        "Reduced motion: no looping animation (orb waves, shimmer, rotating circles, pulses, running lights);",
                        "the Great Sage line appears at once instead of typing; transitions switch instantly. Cooldowns still update.")
                .translation("tensura_gui.configuration.ui.reduced_motion")
                .define("reduced_motion", false);
        UI_HIGH_CONTRAST = b.comment(
                        "High contrast: muted labels become ivory, the window lacquer is fully opaque, the menu backdrop darker.")
                .translation("tensura_gui.configuration.ui.high_contrast")
                .define("high_contrast", false);
        UI_SAGE_LINE = b.comment(
                        "The Great Sage line in the menu types notices (evolution ready, rewards, new skills, hints).",
                        "Off: the line shows only the tab's hint.")
                .translation("tensura_gui.configuration.ui.sage_line")
                .define("sage_line", true);
        b.pop();

        b.comment(
                        "The restyled container screens (chests, crafting table, furnaces, shulker box, dispenser, hopper, brewing",
                        "stand, Sophisticated Backpacks / Storage, Curios). Their textures come from the built-in 'Tempest Interface",
                        "theme' resource pack, which is always on; the gold labels come with it.")
                .translation("tensura_gui.configuration.containers")
                .push("containers");
        CONTAINERS_CHROME = b.comment(
                        "Draw the chrome around the restyled containers: title cartouche, gold pillars, corner filigree, drop shadow,",
                        "the navy backdrop and the themed slot hover. Off: the in-body titles come back and vanilla's grey backdrop and",
                        "white hover are used (the repainted textures stay). Takes effect immediately.")
                .translation("tensura_gui.configuration.containers.chrome")
                .define("chrome", true);
        b.pop();

        b.comment("The race selection screen (Tempest Rebirth) that replaces Tensura's reincarnation screen.")
                .translation("tensura_gui.configuration.rebirth")
                .push("rebirth");
        // Default true. The automatic fallback to Tensura's screen described in the comment is not
        // stored in this value.
        REBIRTH_SCREEN = b.comment(
                        "Show the Tempest race selection screen instead of Tensura's. Off (the kill switch): Tensura's own screen opens.",
                        "If the Tempest screen ever fails, Tensura's screen replaces it for the rest of the session on its own.",
                        "Takes effect on the next open.")
                .translation("tensura_gui.configuration.rebirth.screen")
                .define("rebirthScreen", true);
        REBIRTH_SKIP_WORLD = b.comment(
                        "Performance: do not render the world behind the Tempest race screen, the Race Compendium and the Evolution Tree, which",
                        "cover the whole screen (the frame time roughly halves and most stutter goes). Off: the world is rendered behind them",
                        "every frame, as before. Takes effect immediately.")
                .translation("tensura_gui.configuration.rebirth.skip_world")
                .define("rebirthSkipWorld", true);
        REBIRTH_SEAL_TWO_CLICKS = b.comment(
                        "Accessibility: confirm a race with two clicks (within 3 seconds) instead of holding the seal for 1.2 seconds.")
                .translation("tensura_gui.configuration.rebirth.seal_two_clicks")
                .define("rebirthSealTwoClicks", false);
        REBIRTH_OPENING_ANIMATION = b.comment(
                        "Play the short opening animation (Void, seal, Voice lines) the first time the screen opens. Any input skips it.")
                .translation("tensura_gui.configuration.rebirth.opening_animation")
                .define("rebirthOpeningAnimation", true);
        // Both tour flags default to false, so a fresh config shows each tour once before the mod
        // writes true back.
        REBIRTH_TOUR_MAIN_SEEN = b.comment(
                        "Set by the mod once the race screen's guided tour was finished or skipped. Set false to see it again the next time the",
                        "screen opens (its ? button replays it any time).")
                .translation("tensura_gui.configuration.rebirth.tour_main_seen")
                .define("rebirthTourMainSeen", false);
        REBIRTH_TOUR_PATHS_SEEN = b.comment(
                        "Set by the mod once the Evolution Paths page's guided tour was finished or skipped. Set false to see it again the",
                        "next time the page opens (its ? button replays it any time).")
                .translation("tensura_gui.configuration.rebirth.tour_paths_seen")
                .define("rebirthTourPathsSeen", false);
        b.pop();

        // push with a two-part path enters rebirth.columns right after the rebirth section was
        // popped, so the four column values land under [rebirth.columns] beside the rebirth keys.
        b.comment(
                        "Which side columns of the race selection screen are open: the race list (left) and the Revelation / the road",
                        "panel (right), in the main view and in the Evolution Paths view. Ctrl+L / Ctrl+I or the column chevrons change them;",
                        "the screen saves them when it closes.")
                .translation("tensura_gui.configuration.rebirth.columns")
                .push(List.of("rebirth", "columns"));
        REBIRTH_LIST_OPEN = b.comment("Main view: the race list is open.")
                .translation("tensura_gui.configuration.rebirth.columns.list")
                .define("listOpen", true);
        REBIRTH_INFO_OPEN = b.comment("Main view: the Revelation (race details) is open.")
                .translation("tensura_gui.configuration.rebirth.columns.info")
                .define("infoOpen", true);
        REBIRTH_PATHS_LIST_OPEN = b.comment("Evolution Paths view: the race list is open (pick a race there to see its paths).")
                .translation("tensura_gui.configuration.rebirth.columns.paths_list")
                .define("pathsListOpen", true);
        REBIRTH_PATHS_INFO_OPEN = b.comment("Evolution Paths view: the road panel (THE ROAD TO) is open.")
                .translation("tensura_gui.configuration.rebirth.columns.paths_info")
                .define("pathsInfoOpen", true);
        // pop(2) leaves both levels of the rebirth.columns path. A single pop would leave the
        // builder inside rebirth when build() runs.
        b.pop(2);
        SPEC = b.build();
    }

    private InterfaceClientConfig() {}

    /** The master replacement switch: on, and not in the classic look. */
    public static boolean enabled() {
        // The Classic look overrides the switch: with enabled=true and inventory_ui=CLASSIC this
        // returns false. It also returns false whenever the tensura.ui.classic.hud property reads
        // true.
        return get(ENABLED) && !classic();
    }

    /**
     * True when the classic look is wanted: the inventory option is Classic, or the
     * -Dtensura.ui.classic.hud system property is set.
     */
    public static boolean classic() {
        // Boolean.getBoolean is true only when the property's text equals "true", ignoring case;
        // an unset property or any other text counts as false. The property read here is
        // tensura.ui.classic.hud, not the tensura.ui.classic.inventory property that
        // publishClassic writes.
        return get(MENU_INVENTORY_UI) == InvUiStyle.CLASSIC
                || Boolean.getBoolean("tensura.ui.classic.hud");
    }

    /**
     * Mirrors the inventory option into the system property
     * {@code tensura.ui.classic.inventory}.
     */
    public static void publishClassic() {
        // Writes "true" or "false" on every call, so switching away from CLASSIC and reloading
        // sets the property back to false.
        System.setProperty("tensura.ui.classic.inventory", Boolean.toString(get(MENU_INVENTORY_UI) == InvUiStyle.CLASSIC));
    }

    /** Reads a value of this spec through {@link InterfaceCommonConfig#read}. */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // T follows the handle: get(ENABLED) yields a Boolean, get(MENU_INVENTORY_UI) an
        // InvUiStyle and get(MENU_INVENTORY_UI_OFFSETS) a list of strings.
        return InterfaceCommonConfig.read(SPEC, value);
    }

    public static void onReload(Runnable listener) {
        // Listeners are never removed and duplicates are kept, so registering the same Runnable
        // twice runs it twice on each reload.
        RELOAD_LISTENERS.add(listener);
    }

    public static void onConfigEvent(ModConfigEvent event) {
        // ModConfigEvent can arrive for configs other than this one. The identity check against
        // SPEC ignores them, so neither the property nor the listeners are touched for them.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Published before the listeners run, so any listener that reads the system property sees
        // the reloaded inventory choice.
        publishClassic();
        for (Runnable listener : RELOAD_LISTENERS) {
            // A RuntimeException from one listener is logged and the loop continues, so later
            // listeners still run. Errors are not caught and stop the loop.
            try {
                listener.run();
            } catch (RuntimeException e) {
                TensuraInterface.LOG.error("client config reload listener failed", e);
            }
        }
    }
}
