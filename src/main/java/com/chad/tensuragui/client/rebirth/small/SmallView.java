/*
 * Shared base for the small-tier rebirth surfaces. A subclass sets its rectangles in layout() and
 * paints its main view in renderMain(). This base sends each render, click, drag, scroll, key and
 * tick to the paths or confirm child view, or handles it itself, according to state.view. Every
 * draw helper both paints and records a hit in the shared hits table. Tooltips, clicks and focus
 * moves read those hits back, so the tip kinds and action codes used here must match
 * resolveTooltip and doAction. Per-race text lives in a RaceCache that cache() rebuilds when the
 * selection changes.
 */
package com.chad.tensuragui.client.rebirth.small;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthConfig;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthEmblems;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.GraphStore;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RaceStats;
import com.chad.tensuragui.client.rebirth.data.RollGroup;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.data.StatKey;
import com.chad.tensuragui.client.rebirth.graph.Conditions;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.layout.SmallRects;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.state.RegistryItem;
import com.chad.tensuragui.client.rebirth.view.AltarScene;
import com.chad.tensuragui.client.rebirth.view.ConfirmStep;
import com.chad.tensuragui.client.rebirth.view.EntityPreview;
import com.chad.tensuragui.client.rebirth.view.Ledger;
import com.chad.tensuragui.client.rebirth.view.NatureChips;
import com.chad.tensuragui.client.rebirth.view.Overlays;
import com.chad.tensuragui.client.rebirth.view.PathsView;
import com.chad.tensuragui.client.rebirth.view.RebirthDraw;
import com.chad.tensuragui.client.rebirth.view.RebirthView;
import com.chad.tensuragui.client.rebirth.view.RevelationPanel;
import com.chad.tensuragui.client.rebirth.view.SearchBox;
import com.chad.tensuragui.client.rebirth.view.SkillTooltip;
import com.chad.tensuragui.client.rebirth.view.TextTooltip;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.CrystalMenuSkin;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import static com.chad.tensuragui.client.rebirth.RebirthText.str;
import static com.chad.tensuragui.client.rebirth.RebirthText.tr;

/**
 * Shared machinery of the small-tier views: hit rebuilding, tooltip resolution, click memory and modal handoff. A surface extends this and draws its main view.
 */
abstract class SmallView implements RebirthView {

    /**
     * Assigned in init together with state and tier; every other method reads these, so nothing
     * else may run before init.
     */
    protected RebirthSession session;
    protected RebirthState state;
    protected Tier tier;
    /** Authored size. */
    protected int W, H;
    /** Canvas origin. */
    protected int ox, oy;

    /**
     * Hit table shared by every draw helper. render opens it with begin and closes it with swap in
     * a finally. Input handlers, tooltip resolution and focus movement look hits up by position or
     * focus key. As the calls here use it, the arguments are x, y, w, h, tip kind (1 skill, 2
     * text, 3 list row), action code, primary target, secondary target and focus key.
     */
    protected final SmallHits hits = new SmallHits();
    /**
     * All three child views are created in init; paths and confirm take over drawing and input
     * when state.view is PATHS, or CONFIRM or DONE.
     */
    protected PathsView paths;
    protected ConfirmStep confirm;
    protected SearchBox search;

    /** Tooltip resolved in {@code collectOverlays} and drawn in {@code render}. */
    private int tipKind; // 0 none, 1 skill, 2 text
    /**
     * tipLaid, tipX and tipY hold a placed skill tooltip, and tipText and tipAnchor hold a text
     * tooltip. resolveTooltip writes them; collectOverlays and drawTooltip read them. Only the
     * pair that matches tipKind is used, so stale values of the other kind are harmless.
     */
    private SkillTooltip.Laid tipLaid;
    private int tipX, tipY;
    private Component tipText;
    private Rect tipAnchor;
    /**
     * MIN_VALUE means no anchor has been built yet; setTextTip compares its geometry hash with
     * this to decide whether to build a new Rect.
     */
    private int tipAnchorKey = Integer.MIN_VALUE;
    /**
     * Keeps the string form of the last tooltip skill's id, so state.tipSkill is not rebuilt each
     * frame while the same SkillRef stays under the cursor.
     */
    private SkillRef tipSkillRef;
    private String tipSkillId;
    /**
     * Rounded origin of the hit that carries the skill tooltip. drawSkillIcons and drawSkillRows
     * compare it with each icon or row origin, so the anchored item is still drawn when an overlay
     * would otherwise hide it. MIN_VALUE matches no real position.
     */
    private int tipAnchorX = Integer.MIN_VALUE;
    private int tipAnchorY = Integer.MIN_VALUE;
    /**
     * The hovered list-row key and when hovering it began; resolveTooltip shows that row's caption
     * only after 300 ms on the same key. rowTips holds the captions that mouseMoved builds, with
     * null for keys that have none or whose caption threw.
     */
    private Object rowHoverKey;
    private long rowHoverSince;
    private final Map<Object, Component> rowTips = new HashMap<>();

    /** Pressed keycodes, for telling key repeats from fresh presses. */
    private final Set<Integer> held = new HashSet<>();
    /** Set when Space fired a hit, so charTyped does not also type it. */
    private boolean spaceActivates;
    /** Pauses the live body preview. */
    protected boolean bodyPaused;

    /**
     * Time and target of the previous left click, used by mouseClicked to detect a double click on
     * the same object.
     */
    private long lastClickAt;
    private Object lastClickTarget;
    /**
     * listDragging is set by a press on the list's scroll track (action 11), and aboutDragging by
     * a press on the appraisal (action 9 with focus "about"). mouseDragged follows them;
     * mouseReleased clears both.
     */
    protected boolean listDragging, aboutDragging;
    /**
     * Cursor y and scroll offset at the start of an appraisal drag. Each drag event offsets from
     * these, not from the previous event, so rounding does not add up.
     */
    private double aboutDragY;
    private int aboutDragScroll;

    /**
     * The current race cache, null until cache() first runs. init resets it so a resize or a
     * re-entry rebuilds all per-race text.
     */
    protected RaceCache rc;

    /**
     * Everything about one race the view needs every frame, worked out once and thrown away when the race changes.
     */
    protected final class RaceCache {
        /**
         * Null for the random entry. key is then "*random", otherwise the race id; cache() checks
         * both the key and the object identity.
         */
        @Nullable
        final RaceFacts race;
        final String key;
        /**
         * The -1 widths in this class (nameSize, aboutWidth, chooseW, noticeW, rowsW, finalsW,
         * finalsMax, firstTextMax) mark text not yet built. Each helper rebuilds its text when the
         * width it receives differs from the stored one, and any real width differs from -1.
         */
        MutableComponent nameUpper;
        int nameSize = -1;
        Component diffLabel, alignLabel;
        List<FormattedCharSequence> about = List.of();
        int aboutWidth = -1;
        List<NatureChips.Chip> chips = List.of();
        int[] chipW = new int[0];
        List<Ledger.Cell> cells = List.of();
        /**
         * Intrinsic skills, one row each.
         */
        final List<SkillRow> rows = new ArrayList<>();
        /**
         * icons, iconProv and iconKeys are parallel lists: intrinsic skills first, then the
         * birth-roll pool. Pool entries therefore start at icons.size() minus the pool size, which
         * drawSkillRows relies on when it looks up focus keys.
         */
        final List<SkillRef> icons = new ArrayList<>();
        final List<Provenance> iconProv = new ArrayList<>();
        /**
         * The race's birth-roll pool, if any.
         */
        @Nullable
        RollGroup pool;
        Component poolCaption;
        /**
         * Formatted once per race, not once per frame.
         */
        final List<String[]> body = new ArrayList<>();
        /**
         * Filled by buildCache. For the random entry outside magic mode, auraText and magText stay
         * empty and their tooltips stay null.
         */
        String epText = "", auraText = "", magText = "";
        Component epValue = Component.empty(), auraValue = Component.empty(), magValue = Component.empty();
        /**
         * Matches {@link #icons}, for the focus key.
         */
        final List<String> iconKeys = new ArrayList<>();
        /**
         * Literal components mirroring body, one label/value pair per row; bodyRows fills both
         * lists together on its first call.
         */
        final List<Component[]> bodyComps = new ArrayList<>();
        Component bodyTip = Component.empty();
        Component chooseLabel;
        int chooseW = -1;
        final List<Component> firstComps = new ArrayList<>();
        String firstCaptionText = "";
        Component moreComp = Component.empty();
        /**
         * The no-finals notice, wrapped to the panel width.
         */
        List<FormattedCharSequence> notice = List.of();
        int noticeW = -1;
        /**
         * Width the skill rows were fitted to.
         */
        int rowsW = -1;
        Component[] moreRows = new Component[0];
        /**
         * Hover captions for Ep, Aura and Magicule.
         */
        Component epTip, auraTip, magTip;
        /**
         * The reference graph, read once per race; a failed read is not retried.
         */
        boolean graphTried;
        @Nullable
        RaceGraph graph;
        boolean graphFailed;
        /**
         * Finals caption and name lines, packed to the panel width.
         */
        String finalsCaption = "";
        final List<Component> finalLines = new ArrayList<>();
        boolean finalsCut;
        int finalsW = -1, finalsMax = -1;
        /**
         * The Evolution caption and its tail, built once per race.
         */
        Component evoCaption = Component.empty();
        String evoCaptionTail = "";
        /**
         * First steps out of the race's graph, read once per race.
         */
        final List<GEdge> firstSteps = new ArrayList<>();
        /**
         * Condition text, fitted for the drawn width. Rebuilt when the width moves.
         */
        final List<String> firstText = new ArrayList<>();
        int firstTextMax = -1;

        /**
         * Only race and key are fixed here; every other field starts empty or at -1 and is filled
         * by buildCache or by the first draw helper that needs it.
         */
        RaceCache(@Nullable RaceFacts race) {
            this.race = race;
            this.key = race == null ? "*random" : race.id();
        }
    }

    /**
     * One intrinsic skill row, built once per race.
     */
    protected static final class SkillRow {
        final SkillRef skill;
        final Provenance prov;
        final String activation, summary, focusKey;
        final Component act;
        final int actW;
        /**
         * Summary fitted to the row width.
         */
        Component summaryFit = Component.empty();

        /**
         * Null activation and summary become empty strings. An empty activation measures 0, so
         * drawSkillRows gives the name the whole width. The focus key uses the same "skill:" form
         * as iconKeys, so keyboard focus can move between rows and icons.
         */
        SkillRow(SkillRef skill, Provenance prov, String activation, String summary, Font font) {
            this.skill = skill;
            this.prov = prov;
            this.activation = activation == null ? "" : activation;
            this.summary = summary == null ? "" : summary;
            this.focusKey = "skill:" + skill.id();
            this.act = Component.literal(this.activation);
            this.actW = this.activation.isEmpty() ? 0 : font.width(this.activation);
        }

        SkillRef skill() {
            return skill;
        }

        Provenance prov() {
            return prov;
        }
    }

    /**
     * Identity-keyed label caches. rowNames and rowTags last until init. reasons and reasonComps
     * are cleared by drawList whenever the registry returns a different list object; reasons also
     * holds the header labels, keyed by header item.
     */
    private final IdentityHashMap<RaceFacts, Component> rowNames = new IdentityHashMap<>();
    private final IdentityHashMap<RaceFacts, Component> rowTags = new IdentityHashMap<>();
    private final IdentityHashMap<RegistryItem, String> reasons = new IdentityHashMap<>();
    private final IdentityHashMap<RegistryItem, Component> reasonComps = new IdentityHashMap<>();
    /**
     * The item list the label caches were built for; a new list clears them.
     */
    @Nullable
    private List<RegistryItem> reasonsFor;

    /** Minimum side room for a Survival tooltip beside its anchor. */
    static final int SURVIVAL_SIDE_MIN = 130;

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void init(RebirthSession session) {
        // Recomputes everything from the session's current size, with the canvas origin taken from
        // the tier. Every label cache is cleared because widths or translations may differ from
        // the previous init.
        this.session = session;
        this.state = session.state();
        this.tier = session.tier();
        this.W = session.width();
        this.H = session.height();
        this.ox = tier.canvasX(W);
        this.oy = tier.canvasY(H);
        this.rc = null;
        rowNames.clear();
        rowTags.clear();
        reasons.clear();
        reasonComps.clear();
        reasonsFor = null;
        rowTips.clear();

        // Modal children lay out from plain dimensions, without the canvas offset.
        this.search = new SearchBox(session);
        // The child views get their rectangles from SmallRects at plain screen size and are
        // initialised before the opening animation starts.
        this.paths = new PathsView(session);
        paths.setRects(SmallRects.paths(tier, W, H));
        paths.init(session);
        this.confirm = new ConfirmStep(session);
        confirm.setLayout(SmallRects.confirm(tier, W, H));
        confirm.init(session);

        // The opening starts, buildStaticCopy then fills the shared translated labels, and the
        // subclass's layout runs last, with every base field already set.
        SmallMotion.begin(session);
        buildStaticCopy();
        layout();
    }

    /**
     * Recompute every rectangle for the current size.
     */
    protected abstract void layout();

    /**
     * Draw this surface's MAIN view. Modal views, the opening and the tooltip are {@link #render}'s.
     */
    protected abstract void renderMain(GuiGraphics g, int mouseX, int mouseY, float partialTick, long now);

    /**
     * A key the base did not claim. Default: nothing.
     */
    protected boolean mainKey(int key, int scan, int mods, boolean repeat) {
        return false;
    }

    @Override
    public void collectOverlays(int mouseX, int mouseY) {
        // Uses the same view dispatch as render. In the main view it resolves the tooltip and
        // registers its box with the session overlays; the draw helpers test ovs.hides and skip
        // whatever lies under it. Any throw goes to session.fail instead of escaping.
        try {
            switch (state.view) {
                case PATHS -> paths.collectOverlays(mouseX, mouseY);
                case CONFIRM, DONE -> confirm.collectOverlays(mouseX, mouseY);
                default -> {
                    // Resolve the tooltip now; it is drawn in render.
                    resolveTooltip(mouseX, mouseY, session.now());
                    // Register the tooltip's box as an overlay so what lies under it is not drawn over it.
                    Overlays ov = session.overlays();
                    // A skill tip registers its laid-out size at its placed position. A text tip
                    // registers TextTooltip.rect with the same text, anchor and screen size that
                    // drawTooltip later draws with, so the two boxes match.
                    if (tipKind == 1 && tipLaid != null) {
                        ov.add(tipX, tipY, tipLaid.w, tipLaid.h);
                    } else if (tipKind == 2 && tipText != null && tipAnchor != null) {
                        ov.add(TextTooltip.rect(tipText, tipAnchor, W, H));
                    }
                }
            }
        } catch (Throwable t) {
            session.fail("overlay", t);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = session.now();
        // The hit table is rebuilt on every render, and swap sits in the outer finally so it runs
        // even when a view throws or the backdrop branch returns early.
        hits.begin();
        try {

            switch (state.view) {

                case PATHS -> paths.render(g, mouseX, mouseY, partialTick);

                case CONFIRM, DONE -> {
                    try {
                        // If the backdrop fails, the failure is reported and the rest of the frame
                        // is skipped; the confirm view is not drawn on top of a half-drawn scene.
                        AltarScene.backdrop(g, W, H, W / 2f, H * 0.6f, List.of(), now);
                    } catch (Throwable t) {
                        session.fail("backdrop", t);
                        return;
                    }
                    // The confirm view is drawn lifted by overTop, and the matching pop is in a
                    // finally, so a throwing confirm render does not leave the pose stack pushed.
                    overTop(g, true);
                    try {
                        confirm.render(g, mouseX, mouseY, partialTick);
                    } finally {
                        overTop(g, false);
                    }
                }

                default -> {
                    // The subclass's main view is drawn first and flat. The opening animation and
                    // the tooltip then go on top at +400 Z, so they cover any panel.
                    renderMain(g, mouseX, mouseY, partialTick, now);
                    overTop(g, true);
                    try {
                        SmallMotion.drawOpening(g, session, this, now);
                        drawTooltip(g);
                    } finally {
                        overTop(g, false);
                    }
                }
            }

        } finally {
            hits.swap();
        }
    }

    /**
     * Lift everything drawn over the surface by +400 Z.
     */
    private static void overTop(GuiGraphics g, boolean on) {
        // Each call with true pushes a pose and must be matched by a call with false, which pops
        // it; render keeps the calls paired with finally blocks.
        if (on) {
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 400f);
        } else g.pose().popPose();
    }

    private void drawTooltip(GuiGraphics g) {
        try {
            if (tipKind == 1 && tipLaid != null) SkillTooltip.draw(g, session, tipLaid, tipX, tipY);
            else if (tipKind == 2 && tipText != null && tipAnchor != null)
                TextTooltip.draw(g, tipText, tipAnchor, W, H);
        } catch (Throwable t) {
            session.fail("overlay", t);
        }
    }

    /**
     * Resolve the tooltip under the cursor (or the focused hit) and place it; drawing happens in {@code render}.
     */
    private void resolveTooltip(int mouseX, int mouseY, long now) {
        // Clears tipKind and the state's tip fields first, so a frame with nothing under the
        // cursor shows no tooltip. Hover takes priority. With nothing hovered, the hit holding
        // state.focusKey is used, except list rows (tip 3), which only tip on hover.
        tipKind = 0;
        state.tipSkill = null;
        state.tipProv = null;
        int i = hits.tipAt(mouseX, mouseY);
        if (i < 0 && state.focusKey != null) {
            // Keyboard focus carries the tip when nothing is hovered; list rows are left out.
            i = hits.byFocus(state.focusKey);
            if (i >= 0 && hits.tip(i) == 3) i = -1;
        }
        if (i < 0) {
            rowHoverKey = null;
            return;
        }
        int tip = hits.tip(i);
        // Row tips wait. The hover start resets when the row key changes, and the caption built by
        // mouseMoved appears once 300 ms have passed. Example: hovering from 1000 ms shows the tip
        // on the first frame at or after 1300 ms. A key with no cached caption never shows one.
        if (tip == 3) {
            Object k = hits.a(i);
            if (k != rowHoverKey) {
                rowHoverKey = k;
                rowHoverSince = now;
            }
            Component c = rowTips.get(k);
            if (c != null && now - rowHoverSince >= 300L) setTextTip(i, c);
            return;
        }
        // Leaving a row clears the key, so coming back to the same row waits the full 300 ms
        // again.
        rowHoverKey = null;
        // The anchor is the rounded hit rectangle, with width and height at least 1.
        // state.tipSkill and state.tipProv expose the skill id and the provenance kind name (or
        // null) to the rest of the screen.
        if (tip == 1) {
            SkillRef skill = (SkillRef) hits.a(i);
            Provenance prov = (Provenance) hits.b(i);
            tipAnchorX = Math.round(hits.x(i));
            tipAnchorY = Math.round(hits.y(i));
            placeSkillTip(skill, prov, Math.round(hits.x(i)), Math.round(hits.y(i)),
                    Math.max(1, Math.round(hits.w(i))), Math.max(1, Math.round(hits.h(i))));
            tipKind = 1;
            if (tipSkillRef != skill || tipSkillId == null) {
                tipSkillRef = skill;
                tipSkillId = skill.id().toString();
            }
            state.tipSkill = tipSkillId;
            state.tipProv = prov == null ? null : prov.kind().name();
        } else if (tip == 2) {
            setTextTip(i, (Component) hits.a(i));

        }
    }

    /**
     * Place the skill tooltip beside its anchor, on whichever side has room, or above/below it when neither side does.
     */
    private void placeSkillTip(SkillRef sk, Provenance pv, int ax, int ay, int aw, int ah) {
        // designed is the tooltip's preferred wrap width for this tier and screen. Survival uses
        // its own placement, which keeps clear of the info well.
        int designed = SkillTooltip.width(tier, W);
        if (tier == Tier.SURVIVAL) {
            placeSurvivalTip(sk, pv, ax, ay, aw, ah, designed);
            return;
        }
        // Prefer the side away from the nearer screen edge; take the roomier side when that one is too narrow.
        int roomRight = W - (ax + aw) - 6 - 4, roomLeft = ax - 6 - 4;
        boolean wantRight = ax + aw / 2 <= W / 2;
        int side = wantRight ? roomRight : roomLeft;
        // If the wanted side is narrower than designed, the roomier side wins instead, with ties
        // going right.
        if (side < designed) {
            wantRight = roomRight >= roomLeft;
            side = Math.max(roomRight, roomLeft);
        }
        SkillTooltip.Laid laid;
        // With at least 150 px beside the anchor, the tip wraps to the smaller of designed and
        // that room. Continuing the example with designed 200: wrap is 200 and tipX is 100+16+6 =
        // 122. tipY is the anchor's y minus 4, kept 4 px inside the top and bottom.
        if (side >= 150) {
            int wrap = Math.min(designed, side);
            laid = SkillTooltip.layout(session, sk, pv, rc == null ? null : rc.race, wrap);
            tipX = wantRight ? ax + aw + 6 : ax - 6 - laid.w;
            // Keep a left-side tooltip clear of the well's left edge.
            int wellLeft = tipWellLeft();
            // Applies only to a left-side tip whose anchor lies at or right of the well. The tip
            // moves left until its right edge is 4 px short of wellLeft, but not past x 4. With
            // the default of W, an anchor has to be at the screen's right edge to qualify.
            if (wantRight == false && ax >= wellLeft && tipX + laid.w > wellLeft - 4)
                tipX = Math.max(4, wellLeft - 4 - laid.w);
            // Keep it inside the window vertically.
            tipY = Math.max(4, Math.min(H - laid.h - 4, ay - 4));
        } else {
            // When neither side has 150 px, the tip goes above or below. Each gap keeps 3 px to
            // the anchor and 4 px to the edge; the larger side wins, ties go up, and that height
            // limits the layout. Horizontally the tip is centred on the anchor and clamped 4 px
            // inside the screen.
            int above = ay - 3 - 4, below = H - (ay + ah) - 3 - 4;
            boolean up = above >= below;
            laid = SkillTooltip.layout(session, sk, pv, rc == null ? null : rc.race, Math.min(designed, W - 8), up ? above : below);
            tipX = Math.max(4, Math.min(W - laid.w - 4, ax + aw / 2 - laid.w / 2));
            tipY = up ? Math.max(4, ay - 3 - laid.h) : Math.min(H - laid.h - 4, ay + ah + 3);
        }
        tipLaid = laid;
    }

    /**
     * Left edge of the info well; a left-side tooltip keeps clear of it. Default: the screen width.
     */
    protected int tipWellLeft() {
        return W;
    }

    /**
     * Survival places the tooltip left of the info well when there is room, else beside the anchor, else above or below it.
     */
    private void placeSurvivalTip(SkillRef sk, Provenance pv, int ax, int ay, int aw, int ah, int designed) {
        // leftLimit is the info well's left edge in absolute pixels; top reserves 28 px below the
        // canvas origin. First choice is a tip ending 4 px left of the well and centred vertically
        // on the anchor. It needs 150 px of room and an anchor at or right of the well. Example:
        // leftLimit 260 gives leftRoom 252 and a wrap of min(designed, 252).
        int leftLimit = ox + SmallRects.Survival.INFO_WELL.x();
        int rightLimit = W - 4;
        int top = oy + 14 + 12 + 2, bottom = H - 4;
        RaceFacts race = rc == null ? null : rc.race;
        int leftRoom = leftLimit - 4 - 4;
        if (leftRoom >= 150 && ax >= leftLimit) {
            // Left of the well, centred on the row.
            SkillTooltip.Laid laid = SkillTooltip.layout(session, sk, pv, race, Math.min(designed, leftRoom));
            tipX = leftLimit - 4 - laid.w;
            tipY = Math.max(4, Math.min(H - laid.h - 4, ay + ah / 2 - laid.h / 2));
            tipLaid = laid;
            return;
        }
        // Second choice is beside the anchor on the roomier side, with right-side room measured to
        // W minus 4. It is used when that room reaches SURVIVAL_SIDE_MIN, and the height limit is
        // the whole band from top to bottom.
        int right = rightLimit - (ax + aw) - 6, left = ax - 6 - 4;
        int roomy = Math.max(right, left);
        if (roomy >= SURVIVAL_SIDE_MIN) {
            boolean wantRight = right >= left;
            SkillTooltip.Laid laid = SkillTooltip.layout(session, sk, pv, race, Math.min(designed, roomy),
                    bottom - top);
            tipX = wantRight ? ax + aw + 6 : ax - 6 - laid.w;
            tipY = Math.max(top, Math.min(bottom - laid.h, ay - 4));
            tipLaid = laid;
            return;
        }
        // Otherwise above or below the anchor, whichever has more room.
        int above = ay - 3 - top, below = bottom - (ay + ah + 3);
        boolean up = above >= below;
        SkillTooltip.Laid laid = SkillTooltip.layout(session, sk, pv, race, Math.min(designed, W - 8),
                Math.max(1, up ? above : below));
        tipX = Math.max(4, Math.min(W - laid.w - 4, ax + aw / 2 - laid.w / 2));
        tipY = up ? Math.max(top, ay - 3 - laid.h) : Math.min(bottom - laid.h, ay + ah + 3);
        tipLaid = laid;
    }

    /**
     * The anchor Rect is rebuilt only when a hash of the rounded hit geometry changes, so a steady
     * hover reuses one Rect. Example: x 10, y 20, w 30, h 12 hashes to 310+340+210+12 = 872.
     * tipText is updated on every call.
     */
    private void setTextTip(int i, Component c) {
        int k = Math.round(hits.x(i)) * 31 + Math.round(hits.y(i)) * 17 + Math.round(hits.w(i)) * 7
                + Math.round(hits.h(i));
        if (tipAnchor == null || k != tipAnchorKey) {
            tipAnchor = new Rect(Math.round(hits.x(i)), Math.round(hits.y(i)), Math.max(1, Math.round(hits.w(i))),
                    Math.max(1, Math.round(hits.h(i))));
            tipAnchorKey = k;
        }
        tipText = c;
        tipKind = 2;
    }

    // ---------------------------------------------------------------- caches

    /**
     * The active race's cache, rebuilt only when the race changes. The random entry is cached too.
     */
    protected RaceCache cache() {
        // Rebuilds when the selection's id differs from the cached key, or when it is a different
        // RaceFacts object with the same id. A null selection is the random entry and is cached
        // under "*random".
        RaceFacts sel = session.selected();
        String key = sel == null ? "*random" : sel.id();
        if (rc == null || !rc.key.equals(key) || rc.race != sel) rc = buildCache(sel);
        return rc;
    }

    private RaceCache buildCache(@Nullable RaceFacts race) {
        RaceCache c = new RaceCache(race);
        // The random entry fills only its name, ledger cells, choose label and stat texts. Its
        // chips, rows, icons and body stay empty, and the draw helpers return early or draw
        // nothing for it.
        if (race == null) {
            c.nameUpper = tr("world.decides");
            c.cells = Ledger.cells(session, null, ledgerKeys());
            c.chooseLabel = tr("choose.random");
            // Magic mode shows the fixed magic numbers instead of a range.
            if (session.catalog().mode() == MenuMode.MAGIC) {
                float a = session.catalog().magicAura();
                float m = session.catalog().magicMagicule();
                c.auraText = SmallText.k(a);
                c.magText = SmallText.k(m);
                c.epText = NumFmt.fmt((double) a + m);
                MutableComponent mg = tr("jargon.magic");
                c.auraTip = tr("jargon.aura").copy().append("\n").append(mg);
                c.magTip = tr("jargon.magicule").copy().append("\n").append(mg);
                c.epTip = tr("jargon.ep").copy().append("\n").append(mg);
            } else {
                // Outside magic mode only EP is filled, from the random pool's range. Aura and
                // magicule texts stay empty and their tooltips null.
                c.epText = SmallText.range(session.catalog().random().epRange());
                c.epTip = tr("jargon.ep");
            }
            c.epValue = Component.literal(c.epText);
            c.auraValue = Component.literal(c.auraText);
            c.magValue = Component.literal(c.magText);
            return c;
        }
        // Chip widths are measured once here, so drawChipRow and drawChipsWrapped can fit chips
        // every frame without measuring.
        c.nameUpper = Component.literal(race.name().toUpperCase(Locale.ROOT));
        c.diffLabel = race.difficulty().label();
        c.alignLabel = SmallText.alignmentName(race.alignment());
        c.chips = NatureChips.of(race);
        c.chipW = new int[c.chips.size()];
        for (int i = 0; i < c.chips.size(); i++) c.chipW[i] = NatureChips.width(c.chips.get(i));
        c.cells = Ledger.cells(session, race, ledgerKeys());
        // Each intrinsic skill adds one row and one icon. A retired skill carries RETIRED
        // provenance, which drawSkillRows strikes through and captions with the retired text
        // instead of its summary.
        for (SkillRef s : race.intrinsic()) {
            Provenance pv = s.retired() ? Provenance.RETIRED : Provenance.INTRINSIC;
            c.rows.add(new SkillRow(s, pv, session.catalog().tips().activation(s), session.catalog().tips().rowSummary(s), session.font()));
            c.icons.add(s);
            c.iconProv.add(pv);
            c.iconKeys.add("skill:" + s.id());
        }
        c.pool = race.birthRoll();
        // Pool skills are icons only. They share one birth-roll provenance, built from the pick
        // count k and the pool size, and the caption carries the pool size.
        if (c.pool != null) {
            Provenance pv = Provenance.birthRoll(c.pool.k(), c.pool.pool().size());
            for (SkillRef s : c.pool.pool()) {
                c.icons.add(s);
                c.iconProv.add(pv);
                c.iconKeys.add("skill:" + s.id());
            }
            c.poolCaption = tr("skills.rolled", c.pool.pool().size());
        }
        // Magic mode shows the fixed magic numbers instead of the race's ranges.
        if (session.catalog().mode() == MenuMode.MAGIC) {
            float a = session.catalog().magicAura(), m = session.catalog().magicMagicule();
            c.auraText = SmallText.k(a);
            c.magText = SmallText.k(m);
            c.epText = NumFmt.fmt((double) a + m);
            MutableComponent mg = tr("jargon.magic");
            c.auraTip = tr("jargon.aura").copy().append("\n").append(mg);
            c.magTip = tr("jargon.magicule").copy().append("\n").append(mg);
            c.epTip = tr("jargon.ep").copy().append("\n").append(mg);
        } else {
            // Otherwise the race's own ranges are shown. An ascension race adds the ascension
            // jargon line to the EP tooltip.
            c.epText = SmallText.range(race.epBirth());
            c.auraText = SmallText.kRange(race.aura());
            c.magText = SmallText.kRange(race.magicule());
            c.auraTip = tr("jargon.aura");
            c.magTip = tr("jargon.magicule");
            c.epTip = race.ascension() ? tr("jargon.ep").copy().append("\n").append(tr("jargon.asc")) : tr("jargon.ep");
        }
        c.epValue = Component.literal(c.epText);
        c.auraValue = Component.literal(c.auraText);
        c.magValue = Component.literal(c.magText);
        c.bodyTip = bodyTip(c);
        return c;
    }

    private static final java.util.List<StatKey> LEDGER4 = Ledger.keys();

    /**
     * Which stats the ledger draws. Default: the standard ledger keys.
     */
    protected java.util.List<StatKey> ledgerKeys() {
        return LEDGER4;
    }

    // ---------------------------------------------------------------- text helpers

    /**
     * The appraisal line, wrapped once per width.
     */
    protected List<FormattedCharSequence> about(RaceCache c, int width) {
        // Rewrapped only when the requested width changes. The line is the "answer" label in one
        // colour, a space, then the appraisal in another colour, split by the font into lines no
        // wider than width. The random entry's appraisal comes from the catalog's translation key
        // and arguments.
        if (c.aboutWidth != width) {
            Component body;
            if (c.race == null) body = tr(session.catalog().random().appraisalKey(), session.catalog().random().textArgs());
            else body = c.race.appraisal();
            MutableComponent line = Component.empty().append(tr("answer").withColor(0x8FF3FF)).append(" ").append(body.copy().withColor(0xEFE6CF));
            c.about = session.font().split(line, width);
            c.aboutWidth = width;
        }
        return c.about;
    }

    /**
     * The body rows, formatted once per race.
     */
    protected List<Component[]> bodyRows(RaceCache c, boolean longForm) {
        // Built on the first call for a real race, and the longForm of that call fixes the rows
        // for the rest of this cache's life. Long form names attack speed in full and adds the
        // Aura and Magicule ranges; short form adds swim instead. Race extras follow either way.
        // The random entry gets an empty list.
        if (c.bodyComps.isEmpty() && c.race != null) {
            RaceFacts r = c.race;
            // The long form names attack speed in full.
            c.body.add(new String[]{str(longForm ? "body.aspd.long" : "body.aspd"), r.statText(StatKey.ASPD)});
            c.body.add(new String[]{str("body.shp"), r.spiritHpText()});
            c.body.add(new String[]{str("body.kb"), r.kbText()});
            if (longForm) {
                c.body.add(new String[]{str("body.aura"), SmallText.range(c.race.aura())});
                c.body.add(new String[]{str("body.magicule"), SmallText.range(c.race.magicule())});
            } else {
                c.body.add(new String[]{str("body.swim"), r.swimText()});
            }
            for (RaceStats.Extra e : r.bodyExtras())
                c.body.add(new String[]{e.label().getString(), e.value()});
            for (String[] s : c.body)
                c.bodyComps.add(new Component[]{Component.literal(s[0]), Component.literal(s[1])});
            return c.bodyComps;
        }
        return c.bodyComps;
    }

    // ---------------------------------------------------------------- the evolution finals + first steps

    /**
     * The reference graph, read once per race: a failed read is not retried.
     */
    protected void ensureGraph(RaceCache c) {
        // graphTried is set before the read, so a throw or a null result is final for this cache,
        // and graphFailed makes drawFinals show the error notice. An id the GraphStore already
        // reports as failed is not read again. LinkageError is caught alongside runtime errors,
        // and each race id is logged at most once.
        if (c.race == null || c.graphTried) return;
        c.graphTried = true;
        try {
            GraphStore gs = session.catalog().graphs();
            c.graph = gs.failed(c.race.id()) ? null
                    : gs.graph(c.race.id(), gs.defaultOptions(c.race.id(), false));
            c.graphFailed = c.graph == null;
        } catch (RuntimeException | LinkageError err) {
            c.graph = null;
            c.graphFailed = true;
            logOnce("graph " + c.race.id(), err);
        }
        // Only a graph that was read gets the caption tail, which counts forms and steps, and the
        // first-step list. If firstSteps throws, that list stays empty while the tail is kept.
        if (c.graph != null) {
            c.evoCaptionTail = " " + RebirthText.pluralStr("sky.forms", c.graph.allForms, c.graph.allForms)
                    + " \u00b7 " + RebirthText.pluralStr("sky.steps", c.graph.allRanks, c.graph.allRanks);
            try {
                c.firstSteps.addAll(Roads.firstSteps(c.graph));
            } catch (RuntimeException err) {
                logOnce("firstSteps " + c.race.id(), err);
            }
        }
    }

    // ---------------------------------------------------------------- four voices, shared

    /**
     * The voice strip, with a tooltip hit over its first line.
     */
    protected void drawVoiceStrip(GuiGraphics g, Rect strip) {
        // The tooltip hit covers only the strip's first 12 px of height, as a text tip with no
        // action, and only when the voice has a tip and the strip is not empty.
        session.voice().drawStrip(g, strip);
        Component tip = session.voice().stripTip();
        if (tip != null && !strip.isEmpty())
            hits.add(strip.x(), strip.y(), strip.w(), 12, 2, 0, tip, null, null);
    }

    /**
     * The evolution finals, drawn in-frame; a notice when there are none or the graph could not be read.
     */
    protected void drawFinals(GuiGraphics g, RaceCache c, Rect panel, int maxLines) {
        // Three outcomes: nothing for the random entry; a centred notice when the graph failed, is
        // missing, or has no forms or no finals; or the finals list. The notice is rewrapped only
        // when the panel width changes, and its wording is chosen at that moment.
        Overlays ovs = session.overlays();
        if (c.race == null) return;
        if (c.graphFailed || c.graph == null || c.graph.forms == 0 || c.graph.finals.isEmpty()) {
            if (c.noticeW != panel.w()) {
                // A failed graph read says so rather than claiming there are no finals.
                Component msg = (c.graphFailed || c.graph == null)
                        ? tr("voice.paths_error")
                        : tr("sky.none");
                c.notice = session.font().split(msg, Math.max(20, panel.w() - 8));
                c.noticeW = panel.w();
            }
            notice(g, ovs, c.notice, panel);
            return;
        }
        // Rebuilt when the width or the line budget changes. If not every name fits in maxLines,
        // packing is redone with one line fewer and a count line is added. Example: 10 names and
        // maxLines 3, where the first pack places 7, so the list is cut. The repack into 2 lines
        // places 5, and the last line counts 5 more.
        if (c.finalsW != panel.w() || c.finalsMax != maxLines) {
            c.finalsW = panel.w();
            c.finalsMax = maxLines;
            c.finalsCaption = RebirthText.pluralStr("evo.finals", c.graph.finals.size());
            java.util.List<String> names = new ArrayList<>();
            for (GNode f : c.graph.finals) names.add(f.name);
            int maxW = panel.w() - 4;
            int[] taken = new int[1];
            java.util.List<String> head = packNames(names, maxW, maxLines, taken);
            c.finalsCut = taken[0] < names.size();
            if (c.finalsCut) {
                // Cut: one line fewer, then a line counting the rest.
                head = packNames(names, maxW, maxLines - 1, taken);
                head.add(str("card.more", names.size() - taken[0]));
            }
            c.finalLines.clear();
            for (String ln : head) c.finalLines.add(Component.literal(ln));
        }
        // Caption 1 px inside the panel top; name lines start 9 px down, 10 px apart. Only a count
        // line added by a cut is dimmed.
        final int nx = panel.x() + 1;
        RebirthDraw.mini(g, ovs, c.finalsCaption, nx, panel.y() + 1, Palette.muted());
        int n = c.finalLines.size();
        for (int i = 0; i < n; i++)
            // The count line is dimmed.
            RebirthDraw.text(g, ovs, c.finalLines.get(i), nx, panel.y() + 9 + i * 10,
                    (c.finalsCut && i == n - 1) ? 0xFF9CA4CB : 0xFFF0CC6E, true);
    }

    /**
     * Packs comma-separated names into at most {@code maxLines} lines; {@code taken[0]} gets how many names were placed.
     */
    private java.util.List<String> packNames(java.util.List<String> names, int maxW, int maxLines, int[] taken) {
        // Greedy packing. Every name but the last carries a comma, names are joined with a space,
        // and a line closes when the next name would push it past maxW. A name is always accepted
        // onto an empty line, so one wider than maxW still gets a line and is trimmed by fit.
        // maxLines of zero or less places nothing.
        java.util.List<String> out = new ArrayList<>();
        String line = "";
        int i = 0;
        if (maxLines <= 0) {
            taken[0] = 0;
            return out;
        }
        while (i < names.size()) {
            String chunk = names.get(i) + (i < names.size() - 1 ? "," : "");
            String trial = line.isEmpty() ? chunk : line + " " + chunk;
            if (!line.isEmpty() && session.font().width(trial) > maxW) {
                out.add(RebirthDraw.fit(line, maxW));
                line = "";
                // Breaking here, before i++, leaves the name that did not fit uncounted. Example:
                // maxLines 1 and names Alpha, Beta where "Alpha, Beta" is too wide. out holds
                // "Alpha,", the loop breaks, and taken becomes 1.
                if (out.size() == maxLines) break;
                line = chunk;
            } else line = trial;
            i++;
        }
        // After a break the open line is empty, so out never grows past maxLines; a loop that ends
        // normally flushes its last partial line here.
        if (!line.isEmpty()) out.add(RebirthDraw.fit(line, maxW));
        taken[0] = i;
        return out;
    }

    /**
     * Centres the wrapped notice lines in the panel.
     */
    private void notice(GuiGraphics g, Overlays ovs, List<FormattedCharSequence> lines, Rect panel) {
        // The block is centred vertically but starts at least 2 px below the panel top. Lines that
        // would pass the panel bottom are dropped, and each line is centred on its own and skipped
        // if an overlay hides it.
        int y = panel.y() + Math.max(2, (panel.h() - lines.size() * 10) / 2);
        for (int i = 0; i < lines.size() && y + 9 <= panel.bottom(); i++, y += 10) {
            int w = session.font().width(lines.get(i));
            int x = panel.x() + (panel.w() - w) / 2;
            if (!ovs.hides(x, y, w, 9)) g.drawString(session.font(), lines.get(i), x, y, Palette.muted(), false);
        }
    }

    /**
     * First steps in-frame, conditioned edges labelled by their condition. Hover brightens a row, a click opens its road. Returns the row count drawn so the caller aligns what follows beneath it.
     */
    protected int drawFirstSteps(GuiGraphics g, RaceCache c, int x, int y, int y0,
                                 int maxLines, int wrapW, int maxRows, boolean scroll, int mouseX, int mouseY) {
        // Returns 0 with no race or graph. The caption and texts are rebuilt when maxLines
        // changes, and maxLines is also the limit each line is fitted to. A condition that throws
        // while formatting becomes empty, and a missing target node shows the raw target id.
        Overlays ovs = session.overlays();
        if (c.race == null || c.graph == null) return 0;
        int n = c.firstSteps.size();
        if (c.firstTextMax != maxLines) {
            c.firstCaptionText = RebirthText.pluralStr("evo.first", n);
            c.firstText.clear();
            c.firstComps.clear();
            for (GEdge e : c.firstSteps) {
                GNode to = c.graph.node(e.v);
                String cond;
                try {
                    cond = Conditions.condShort(e, null, session.strings());
                } catch (RuntimeException re) {
                    cond = "";
                }
                String name = to == null ? e.v : to.name;
                // Conditioned steps use the contract.road line.
                String line = RebirthDraw.fit(cond.isEmpty() ? name : str("contract.road", name, cond), maxLines);
                c.firstText.add(line);
                c.firstComps.add(Component.literal(line));
            }
            // With scrolling on and more steps than maxRows, one row gives way to a "more" line: n
            // 7 and maxRows 5 show 4 steps and count 3 more. Without scrolling, at most maxRows
            // steps show and no count line is drawn. The draw below repeats this same choice.
            int head = !scroll || n <= maxRows ? Math.min(n, maxRows) : maxRows - 1;
            c.moreComp = Component.literal(RebirthText.pluralStr("evo.more", n - head, n - head));
            c.firstTextMax = maxLines;
        }
        RebirthDraw.mini(g, ovs, c.firstCaptionText, x, y, Palette.muted());
        int shown = !scroll || n <= maxRows ? Math.min(n, maxRows) : maxRows - 1;
        for (int i = 0; i < shown; i++) {
            GEdge e = c.firstSteps.get(i);
            boolean awaken = e.kind == EdgeKind.AWAKEN;
            int ty = y0 + 10 * i;
            // Rows under an overlay are not drawn but still get hits. Awaken edges are tinted and
            // carry the awaken jargon as a text tip. Every step has action 5 with its target id as
            // aux, so a click opens paths on that road.
            if (!ovs.any() || !ovs.hides(x, ty, wrapW, 9f)) {
                Draw.spriteTinted(g, RebirthArt.NODE_PIP, x + 1, ty + 2, 5, 5, awaken ? 0xFFC266FF : 0xFFEFE6CF);
                boolean hover = mouseX >= x && mouseX < x + wrapW && mouseY >= ty && mouseY < ty + 10;
                RebirthDraw.text(g, ovs, c.firstComps.get(i), x + 8, ty,
                        awaken ? 0xFFC266FF : hover ? 0xFFFFF1BF : 0xFFEFE6CF, true);
            }
            hits.add(x, ty, wrapW, 10, awaken ? 2 : 0, 5, awaken ? jargonAwaken : e.v, e.v, null);
        }
        // The count line's hit has action 5 with a null aux, so clicking it opens paths with no
        // road chosen.
        if (scroll && n > maxRows) {
            int ty = y0 + 10 * shown;
            RebirthDraw.text(g, ovs, c.moreComp, x + 8, ty, 0xFFE5BE5E, true);
            hits.add(x, ty, wrapW, 10, 0, 5, null, null, null);
        }
        return shown;
    }

    // ---------------------------------------------------------------- the list

    private static int itemH(RegistryItem it, int rowH, int headerH) {
        // Headers take headerH, and rows showing a search reason take 9 px more than rowH. All the
        // scroll and visibility sums go through this, so they stay in step with what drawList
        // draws.
        if (it.kind() == RegistryItem.Kind.HEADER || it.kind() == RegistryItem.Kind.LOCKED_HEADER) return headerH;
        return it.hasReason() ? rowH + 9 : rowH;
    }

    /**
     * The largest first index that still fills the list, counted from the tail since item heights differ.
     */
    private static int maxFirst(java.util.List<RegistryItem> items, int avail, int rowH, int headerH) {
        // Walks back from the last item, adding heights until they pass avail; the index after the
        // stop is the first row that still fills the list. Example: heights 12, 12, 20 and avail
        // 30. 20 fits but 32 does not, so the answer is 2. An empty list gives 0.
        int used = 0, i = items.size() - 1;
        while (i >= 0) {
            used += itemH(items.get(i), rowH, headerH);
            if (used > avail) break;
            i--;
        }
        return Math.max(0, i + 1);
    }

    /**
     * The selection last scrolled into view.
     */
    @Nullable
    private String lastEnsuredSel;

    /**
     * When the selection changes, scroll it into view.
     */
    private void ensureSelectionVisible(java.util.List<RegistryItem> items, int avail, int rowH, int headerH) {
        // Acts only when the selected id changes, including changes to or from random, so the user
        // can scroll away from a selection without being pulled back. Only selectable rows with
        // that race id count; a selection missing from the list changes nothing.
        String sel = state.randomSelected ? null : state.selectedId;
        if (Objects.equals(sel, lastEnsuredSel)) return;
        lastEnsuredSel = sel;
        if (sel == null) return;
        int idx = -1;
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).race() != null && items.get(i).race().id().equals(sel) && items.get(i).selectable()) {
                idx = i;
                break;
            }
        if (idx < 0) return;
        // A selection above the view scrolls so that one row above it also shows. Example:
        // selection at index 6 with listFirst 10 gives listFirst 5.
        int first = Math.max(0, Math.min(state.listFirst, maxFirst(items, avail, rowH, headerH)));
        if (idx < first) {
            state.listFirst = Math.max(0, idx - 1);
            return;
        }
        // The last index that fits on screen from the current first row.
        int used = 0, lastFit = first - 1;
        for (int i = first; i < items.size(); i++) {
            used += itemH(items.get(i), rowH, headerH);
            if (used > avail) break;
            lastFit = i;
        }
        // When the selection is at or past lastFit, the first row moves down one at a time until
        // the rows from it through the selection and the row after it all fit, stopping at the
        // selection at most. Example: every row 12 px, avail 36, selection 5: f stops at 4, where
        // rows 4, 5 and 6 fill exactly 36 px.
        if (idx > lastFit - 1 && idx >= lastFit) {
            // Advance the first row until the selection and the row after it fit.
            int f = first;
            int end = Math.min(items.size() - 1, idx + 1);
            while (f < idx) {
                int h = 0;
                boolean end2 = true;
                for (int j = f; j <= end; j++) {
                    h += itemH(items.get(j), rowH, headerH);
                    if (h > avail) {
                        end2 = false;
                        break;
                    }
                }
                if (end2) break;
                f++;
            }
            state.listFirst = f;
        }
    }

    /**
     * The registry list: headers, rows and the scroll track. Row sizes come from the caller.
     */
    protected void drawList(GuiGraphics g, Rect list, int rowH, int headerH, int mouseX, int mouseY) {
        Overlays ovs = session.overlays();
        java.util.List<RegistryItem> items = session.registry().items();
        // The label caches are keyed by item identity, so they are dropped whenever the registry
        // returns a different list object.
        if (reasonsFor != items) {
            reasons.clear();
            reasonComps.clear();
            reasonsFor = items;
        }
        int avail = list.h();
        // Rows are 5 px narrower than the list, leaving room for the scroll track at its right
        // edge.
        int wellW = list.w() - 5; // Leaves room for the scroll track.

        int maxFirst = maxFirst(items, avail, rowH, headerH);
        ensureSelectionVisible(items, avail, rowH, headerH); // Only scrolls when the selection changed.

        // Clamped every frame after ensureSelectionVisible, so listFirst never passes the last
        // start that still fills the list, even after the items shrink.
        state.listFirst = Math.max(0, Math.min(state.listFirst, maxFirst));

        // An empty list caused by a search shows a two-line hint instead. The rows loop and scroll
        // track below then have nothing to draw, but the whole-well focus hit is still added.
        if (items.isEmpty() && !state.search.isEmpty()) {
            RebirthDraw.text(g, ovs, tr("search.empty", state.search), list.x() + 4, list.y() + 4, Palette.muted(), true);
            RebirthDraw.text(g, ovs, tr("search.empty.2"), list.x() + 4, list.y() + 14, 0xFF5D6386, true);
        }

        // Rows are clipped to the well, and unclip sits in a finally so a throwing row does not
        // leave the clip active for the rest of the frame.
        Draw.clip(g, list.x(), list.y(), list.x() + wellW, list.bottom());
        try {
            int y = 0, row = state.listFirst;
            // Only whole items are drawn; the first item that would overrun avail ends the loop,
            // which matches the fill rule in maxFirst.
            while (row < items.size() && y < avail) {
                RegistryItem it = items.get(row);
                int h = itemH(it, rowH, headerH);
                if (y + h > avail) break;
                int x = list.x(), ry = list.y() + y;
                // A row hidden under an overlay is not drawn, but keeps its hit.
                boolean drawnUnder = ovs != null && ovs.any() && ovs.hides(x, ry, wellW, h - 1);
                if (drawnUnder) {
                    RaceFacts rf = it.race();
                    if (rf != null) {
                        int cd = Math.max(ry, list.y()), cb = Math.min(ry + h - 1, list.bottom());
                        if (cb > cd)
                            hits.add(x, cd, wellW, cb - cd, 3, it.kind() == RegistryItem.Kind.LOCKED_ROW ? 0 : 1, rf, null, null);
                    }
                    y += h;
                    row++;
                    continue;
                }
                switch (it.kind()) {
                    case HEADER -> {
                        DifficultyInfo d = it.difficulty();
                        if (d != null) {
                            RebirthDraw.pips(g, x + 2, ry + 4, d.pips, d.color);
                            RebirthDraw.mini(g, ovs, headerLabel(it), x + 22, ry + 3, d.color);
                        }
                    }
                    case LOCKED_HEADER -> RebirthDraw.mini(g, ovs, headerLabel(it), x + 4, ry + 3, 0xFF5D6386);
                    default -> drawRow(g, ovs, it, row, x, ry, wellW, rowH, h, mouseX, mouseY, list);
                }
                y += h;
                row++;
            }
        } finally {
            Draw.unclip(g);
        }

        // Scroll track and thumb.
        int total = 0, before = 0;
        for (int i = 0; i < items.size(); i++) {
            int h = itemH(items.get(i), rowH, headerH);
            total += h;
            if (i < state.listFirst) before += h;
        }
        if (total > avail) {
            int sx = list.right() - 5;
            Draw.sprite(g, Sprites.Menu.SCROLL_TRACK, sx, list.y(), 4, avail);
            int thumb = Math.max(12, avail * avail / total);
            float p = Math.min(1f, (float) before / Math.max(1, total - avail));
            int ty = Math.round(list.y() + (avail - thumb) * p);
            Draw.sprite(g, Sprites.Menu.SCROLL_THUMB, sx, ty, 4, thumb);
            // The track hit is a little wider than the track and has action 11 with the list rect
            // as target, so doAction jumps the list and starts a drag.
            hits.add(sx - 1, list.y(), 6, avail, 0, 11, list, null, null);
        }

        // The whole well is the list's focus target.
        hits.add(list.x(), list.y(), wellW, avail, 0, 0, null, null, "list");
    }

    private void drawRow(GuiGraphics g, Overlays ovs, RegistryItem it, int absIdx, int x, int y, int wide, int rowH, int h,
                         int mouseX, int mouseY, Rect list) {
        // Locked rows never show as selected or hovered. Hover also needs the cursor inside the
        // list, so a row part outside the well does not light up. Unselected, unhovered rows are
        // striped on even absolute indices, so stripes stay put while scrolling.
        RaceFacts race = it.race();
        if (race == null) return;
        boolean locked = it.kind() == RegistryItem.Kind.LOCKED_ROW;
        boolean selected = !locked && !state.randomSelected && race.id().equals(state.selectedId);
        boolean hover = !locked && mouseX >= x && mouseX < x + wide && mouseY >= y && mouseY < y + h - 1 && list.contains(mouseX, mouseY);
        if (selected) CrystalMenuSkin.selection(g, x, y, wide, h - 1);
        else if (hover || (absIdx % 2 == 0)) Draw.sprite(g, SpriteFamilies.listRow(hover, false), x, y, wide, h - 1);
        if (selected && "list".equals(state.focusKey))
            Draw.outline(g, x - 1, y - 1, wide + 2, h + 1, 1f, 0xFFFFF1BF);

        // The 16 px portrait takes the left 18 px, dimmed for locked rows. The name starts after
        // it and is cut to leave room for the tag drawn right after it.
        RacePortraits.draw(g, race, x + 1, y - 1, 16, locked ? 0.35f : 1f);
        // The tag follows the name on the same line.
        Component name = rowName(race, wide - 18 - 1);
        int ny = y + (rowH - 8) / 2 - 1;
        int after = RebirthDraw.text(g, ovs, name, x + 18, ny,
                locked ? 0xFF5D6386 : selected ? 0xFFFFF1BF : 0xFFEFE6CF, true);
        if (SmallText.tag(race) != null) RebirthDraw.text(g, ovs, rowTag(race), after, ny, Palette.muted(), true);
        if (locked) {
            Draw.spriteTinted(g, RebirthArt.LOCK, x + 10, y + rowH - 10, 7, 8, 0xFF5D6386);
        } else if (race.alignment().hasMark()) {
            RebirthDraw.alignMark(g, race.alignment(), x + 10, y + rowH - 9);
        }
        // Reasons show only on unlocked rows, on the extra 9 px line that itemH reserves for them.
        Component reason = locked ? null : reason(it, wide - 20);
        if (reason != null)
            RebirthDraw.text(g, ovs, reason, x + 18, y + rowH - 1, 0xFF8FF3FF, true);

        // The hit is clipped to the list's bounds; a row with no height left inside the list adds
        // no hit.
        int rowTop = Math.max(y, list.y());
        int rowBottom = Math.min(y + h - 1, list.bottom());
        if (rowBottom > rowTop)
            hits.add(x, rowTop, wide, rowBottom - rowTop, 3, locked ? 0 : 1, race, null, null);
    }

    /**
     * Fitted once per race object with the first maxW seen, leaving room for the tag and never
     * going below 20 px. Later calls with another width reuse it until init clears the cache.
     */
    private Component rowName(RaceFacts race, int maxW) {
        Component c = rowNames.get(race);
        if (c == null) {
            String tag = SmallText.tag(race);
            int tagW = tag == null ? 0 : session.font().width(" " + tag);
            c = Component.literal(RebirthDraw.fit(race.name(), Math.max(20, maxW - tagW)));
            rowNames.put(race, c);
        }
        return c;
    }

    private Component rowTag(RaceFacts race) {
        Component c = rowTags.get(race);
        if (c == null) {
            c = Component.literal(" " + SmallText.tag(race));
            rowTags.put(race, c);
        }
        return c;
    }

    /**
     * Header labels share the reasons map with the search reasons, keyed by the header item, and
     * are cleared with it when the list changes.
     */
    private String headerLabel(RegistryItem it) {
        String s = reasons.get(it);
        if (s == null) {
            s = (it.kind() == RegistryItem.Kind.LOCKED_HEADER)
                    ? str("group.locked", it.count())
                    : (it.difficulty() == null ? "" : it.difficulty().label().getString() + " \u00B7 " + it.count());
            reasons.put(it, s);
        }
        return s;
    }

    /**
     * The search match reason for a row, built once per item; null when there is none.
     */
    @Nullable
    private Component reason(RegistryItem it, int maxW) {
        // The NO_REASON sentinel caches a "none" answer, because an absent key and a stored null
        // both read back as null; it is turned back into null on return. The text is fitted with
        // the first maxW seen for the item.
        if (!it.hasReason()) return null;
        Component c = reasonComps.get(it);
        if (c == null) {
            String s = SmallText.reason(it.match());
            c = s == null ? NO_REASON : Component.literal(RebirthDraw.fit(s, maxW));
            reasonComps.put(it, c);
        }
        return c == NO_REASON ? null : c;
    }

    private static final Component NO_REASON = Component.empty();

    // ---------------------------------------------------------------- shared blocks

    @Nullable
    private Component randomLabel;
    @Nullable
    private String randomLabelKey;

    /**
     * The random row: dice mark, label and pool size.
     */
    protected void drawRandomRow(GuiGraphics g, Rect row, int markX, int markY, int nameX, int nameY, int rightX,
                                 String tipKey, int mouseX, int mouseY) {
        // Under an overlay only the hit is added. Tip kind 3 with RANDOM_KEY lets mouseMoved build
        // the random tooltip, and action 2 selects random.
        Overlays ovs = session.overlays();
        // Under an overlay, only claim the row.
        if (ovs != null && ovs.any() && ovs.hides(row.x(), row.y(), row.w(), row.h())) {
            hits.add(row.x(), row.y(), row.w(), row.h(), 3, 2, RANDOM_KEY, null, "random");
            return;
        }
        boolean sel = state.randomSelected;
        boolean hover = row.contains(mouseX, mouseY);
        Draw.sprite(g, sel ? RebirthArt.ROW_RANDOM_SELECTED : RebirthArt.ROW_RANDOM, row);
        if (hover && !sel)
            Draw.fill(g, row.x() + 1, row.y() + 1, row.right() - 1, row.bottom() - 1, 0x1A3FB2FF);
        RebirthEmblems.draw(g, RebirthFamily.DICE, markX, markY, 16, 1f);
        // The label and the pool-size count are rebuilt when tipKey changes, or after
        // buildStaticCopy clears randomLabel. The count is right-aligned to rightX using its width
        // less 1.
        if (randomLabel == null || !tipKey.equals(randomLabelKey)) {
            randomLabel = tr(tipKey);
            randomLabelKey = tipKey;
            randomCount = tr("random.count", session.catalog().randomPoolSize());
            randomCountW = session.font().width(randomCount) - 1;
        }
        RebirthDraw.text(g, ovs, randomLabel, nameX, nameY, sel ? 0xFFFFF1BF : 0xFF8FF3FF, true);
        RebirthDraw.text(g, ovs, randomCount, rightX - randomCountW, nameY, Palette.muted(), true);
        hits.add(row.x(), row.y(), row.w(), row.h(), 3, 2, RANDOM_KEY, null, "random");
    }

    private Component randomCount = Component.empty();
    private int randomCountW;
    /**
     * Hit target for the random row.
     */
    protected static final Object RANDOM_KEY = new Object();
    protected static final String ABOUT_KEY = "about";

    /**
     * The appraisal: a persistent paragraph, wheel-scrollable, mouse-draggable. Returns the y below the shown lines.
     */
    protected int drawAbout(GuiGraphics g, RaceCache c, int x, int y, int wide, int yMax,
                            int padding, int maxLines) {
        // Visible lines are (yMax - y - 34) / 10, at least 4 and at most the line count. Example:
        // yMax - y of 120 with 12 lines gives avail 8 and need 4, so aboutScroll is clamped to 0
        // through 4. Drag, wheel and keys only keep the scroll at 0 or more; this clamp sets the
        // upper bound.
        Overlays ovs = session.overlays();
        java.util.List<FormattedCharSequence> lines = about(c, wide);
        int avail = Math.min(Math.max(4, (yMax - y - 34) / 10), lines.size());
        int need = lines.size() - avail;
        state.aboutScroll = Math.max(0, Math.min(state.aboutScroll, need));
        Font font = session.font();
        // The paragraph is skipped when an overlay covers it.
        boolean hide = ovs.hides(x, y, wide + 6, avail * 10);
        for (int i = 0; i < avail && !hide; i++) {
            int idx = i + state.aboutScroll;
            if (idx >= lines.size()) break;
            g.drawString(font, lines.get(idx), x, y + i * 10, 0xFFEFE6CF, true);
        }
        // Scroll track, thumb and the "more" cue.
        boolean foc = "about".equals(state.focusKey);
        // The track, the cue and the hit exist only when lines overflow. Continuing the example:
        // trackH 80 and thumb max(8, 80*8/12) = 53. At scroll 2 the thumb offset is 27*2/4 = 13.5,
        // which rounds to 14.
        if (need > 0) {
            int trackH = avail * 10;
            if (!hide) {
                int thumb = Math.max(8, trackH * avail / lines.size());
                int track = x + wide + 3;
                Draw.fill(g, track, y, track + 2, y + trackH, 0xFF060918);
                int ty = Math.round(y + (float) (trackH - thumb) * state.aboutScroll / need);
                Draw.fill(g, track, ty, track + 2, ty + thumb, 0xFFB8862E);
                // The cue shows while lines remain below.
                if (state.aboutScroll < need)
                    drawMiniWithTriangle(g, ovs, aboutMore, x + wide, y + trackH + 1, 0xFFE5BE5E);
                if (foc) Draw.outline(g, x - 2, y - 2, wide + 8, trackH + 3, 1f, 0xFFFFF1BF);
            }
            // Tip kind 2 shows aboutTip on hover. Action 9 with ABOUT_KEY as aux makes doAction
            // focus "about" and start a drag.
            hits.add(x, y, wide + 6, avail * 10, 2, 9, aboutTip, ABOUT_KEY, "about");
        }
        // Returns the y below the shown lines, leaving 8 px under an overflowing paragraph for the
        // cue and 3 px otherwise.
        return y + avail * 10 + (need > 0 ? 8 : 3);
    }

    private String aboutMore = "";
    private Component aboutTip = Component.empty();

    /**
     * A mini label ending at {@code rightX}; a trailing ▼ is drawn as a sprite.
     */
    private void drawMiniWithTriangle(GuiGraphics g, Overlays ovs, String labelWithTri, int rightX, int y, int color) {
        // A trailing ▼ is stripped, along with the spaces before it, and drawn as a 5 by 3 sprite
        // 2 px after the label. The 7 px it takes is counted when right-aligning to rightX.
        boolean tri = labelWithTri.endsWith("\u25BC");
        String label = tri ? labelWithTri.substring(0, labelWithTri.length() - 1).stripTrailing() : labelWithTri;
        int tw = TextStyles.miniWidth(label) - 1;
        int x = rightX - tw - (tri ? 7 : 0);
        if (ovs.hides(x, y, tw + 7, 6)) return;
        TextStyles.mini(g, label, x, y, color);
        if (tri) Draw.spriteTinted(g, RebirthArt.DELTA_DOWN, x + tw + 2, y + 1, 5, 3, color);
    }

    private String skillsLabel = "";
    private int skillsLabelW;
    private Component skillsNone = Component.empty();
    private Component skillsEmpty = Component.empty();
    private java.util.List<FormattedCharSequence> skillsEmptyLines = java.util.List.of();
    /**
     * Width the empty-skills text was wrapped to.
     */
    private int skillsEmptyW = -1;
    /**
     * Tooltip for awaken steps.
     */
    protected Component jargonAwaken = Component.empty();
    /**
     * The enter keycap label.
     */
    private String keyEnter = "ENTER";

    /**
     * Translated copy shared by the blocks, rebuilt on init.
     */
    private void buildStaticCopy() {
        // Resetting skillsEmptyW, the tab fits and randomLabel makes those lazily built labels
        // pick up the current translations the next time they are drawn.
        aboutMore = str("about.more");
        aboutTip = tr("about.tip");
        skillsLabel = str("skills.short");
        skillsLabelW = TextStyles.miniWidth(skillsLabel) - 1;
        skillsNone = tr("skills.none");
        skillsEmpty = tr("skills.empty");
        skillsEmptyW = -1;
        jargonAwaken = tr("jargon.awaken");
        keyEnter = str("keycap.enter");
        tabLabels.clear();
        tabFit.clear();
        randomLabel = null;
    }

    private final EnumMap<RebirthState.SubTab, Component> tabLabels = new EnumMap<>(RebirthState.SubTab.class);
    private final EnumMap<RebirthState.SubTab, int[]> tabFit = new EnumMap<>(RebirthState.SubTab.class);
    private static final EnumMap<RebirthState.SubTab, String> TAB_KEYS = new EnumMap<>(RebirthState.SubTab.class);

    static {
        // One focus key per sub-tab, built once, so drawSubTab does not build a string each frame.
        for (RebirthState.SubTab t : RebirthState.SubTab.values())
            TAB_KEYS.put(t, "tab:" + t.name());
    }

    /**
     * One row of nature chips, up to {@code maxChips} and {@code right}.
     */
    protected void drawChipRow(GuiGraphics g, RaceCache c, int x, int y, int right, int maxChips, int mouseX, int mouseY) {
        // A first pass finds the extent of the chips that fit, with 2 px gaps, so one overlay test
        // covers the whole strip. The trailing gap is left out of the test. Example: widths 30 and
        // 40 from x 0 with right 100 give end 74 and a 72 px test. Chips get hits even when
        // hidden.
        Overlays ovs = session.overlays();
        // Measure the chips that fit, to test them against the overlays as one strip.
        int end = x;
        for (int i = 0; i < c.chips.size() && i < maxChips && end + c.chipW[i] <= right; i++) end += c.chipW[i] + 2;
        boolean hidden = end > x && ovs.any() && ovs.hides(x, y, end - x - 2, 12);
        int cx = x;
        for (int i = 0; i < c.chips.size() && i < maxChips; i++) {
            int w = c.chipW[i];
            if (cx + w > right) break;
            NatureChips.Chip chip = c.chips.get(i);
            if (!hidden)
                NatureChips.draw(g, ovs, chip, cx, y, mouseX >= cx && mouseX < cx + w && mouseY >= y && mouseY < y + 12);
            hits.add(cx, y, w, 12, 2, 0, chip.tooltip(), null, null);
            cx += w + 2;
        }
    }

    /**
     * All nature chips, wrapping at {@code right}. Returns the y below the last line.
     */
    protected int drawChipsWrapped(GuiGraphics g, RaceCache c, int x, int y, int right, int mouseX, int mouseY) {
        Overlays ovs = session.overlays();
        int cx = x, cy = y;
        for (int i = 0; i < c.chips.size(); i++) {
            int w = c.chipW[i];
            if (cx + w > right && cx > x) {
                cx = x;
                cy += 14;
            }
            boolean hover = mouseX >= cx && mouseX < cx + w && mouseY >= cy && mouseY < cy + 12;
            NatureChips.Chip chip = c.chips.get(i);
            NatureChips.draw(g, ovs, chip, cx, cy, hover);
            hits.add(cx, cy, w, 12, 2, 0, chip.tooltip(), null, null);
            cx += w + 2;
        }
        return cy + 14;
    }

    /**
     * The skills label and one icon per skill, up to {@code right}.
     */
    protected void drawSkillIcons(GuiGraphics g, RaceCache c, int x, int y, int right) {
        Overlays ovs = session.overlays();
        // Icons step 16 px after the label. The loop stops once the next start passes right, so
        // the last icon may reach up to 14 px beyond it.
        int ix = x + skillsLabelW + 5;
        if (c.icons.isEmpty()) {
            RebirthDraw.mini(g, ovs, skillsLabel, x, y + 4, Palette.muted());
            RebirthDraw.text(g, ovs, skillsNone, ix, y + 3, 0xFF5D6386, true);
            return;
        }
        int end = ix;
        for (int i = 0; i < c.icons.size() && end <= right; i++) end += 16;
        boolean hidden = ovs.any() && ovs.hides(x, y, end - x - 2, 14);
        if (!hidden) RebirthDraw.mini(g, ovs, skillsLabel, x, y + 4, Palette.muted());
        for (int i = 0; i < c.icons.size() && ix <= right; i++, ix += 16) {
            SkillRef skill = c.icons.get(i);
            String key = c.iconKeys.get(i);
            // The icon under the open tooltip is still drawn.
            boolean tipped = tipKind == 1 && tipAnchorX == ix && tipAnchorY == y;
            if (!hidden || tipped) {
                RebirthDraw.skillIcon(g, skill, ix, y, 14, 0);
                if (key.equals(state.focusKey)) Draw.outline(g, ix - 1, y - 1, 16f, 16f, 1f, 0xFFFFF1BF);
            }
            // Tip kind 1 makes resolveTooltip treat target and aux as SkillRef and Provenance;
            // action 9 gives the icon keyboard focus when clicked.
            hits.add(ix, y, 14f, 14f, 1, 9, skill, c.iconProv.get(i), key);
        }
    }

    /**
     * Skill rows with name, activation and summary, then the rolled pool as icons.
     */
    protected void drawSkillRows(GuiGraphics g, RaceCache c, int x, int y, int width, int height, int mouseX, int mouseY) {
        Overlays ovs = session.overlays();
        int ry = y;
        // With neither intrinsic rows nor a pool, the empty-skills text is wrapped to the width,
        // rewrapped only when the width changes.
        if (c.rows.isEmpty() && c.pool == null) {
            if (skillsEmptyW != width) {
                skillsEmptyLines = session.font().split(skillsEmpty, width);
                skillsEmptyW = width;
            }
            for (FormattedCharSequence line : skillsEmptyLines) {
                if (!ovs.hides(x, ry, width, 9)) g.drawString(session.font(), line, x, ry, Palette.muted(), true);
                ry += 10;
            }
            return;
        }
        // Height kept for the pool: its caption plus rows of eight icons.
        int poolH = c.pool == null ? 0 : 10 + (c.pool.pool().size() + 7) / 8 * 19;
        // Summaries are refitted only when the width changes. A retired row shows the retired text
        // trimmed to fit. A summary wider than its space is cut to its first clause; otherwise it
        // is word-fitted.
        if (c.rowsW != width) {
            for (SkillRow row : c.rows) {
                boolean retired = row.prov().kind() == Provenance.Kind.RETIRED;
                String s = retired ? str("tip.prov.retired") : row.summary;
                String clause = !retired && RebirthDraw.ink(s) > width - 22
                        ? RevelationPanel.clause(s, width - 22, 1) : null;
                row.summaryFit = s.isEmpty() ? Component.empty()
                        : Component.literal(clause != null ? clause
                        : retired ? RebirthDraw.fit(s, width - 22)
                        : RevelationPanel.wordFit(s, width - 22));
            }
            // Count labels are reset with the width. The array has one slot per row plus one,
            // indexed by the row where room ran out.
            c.moreRows = new Component[c.rows.size() + 1];
            c.rowsW = width;
        }
        for (int i = 0; i < c.rows.size(); i++) {
            SkillRow row = c.rows.get(i);
            // Once a 20 px row would cross into the pool's reserved height, a single line counts
            // the remaining rows and the loop stops.
            if (ry + 20 > y + height - poolH) {
                // Out of room: count the rows left.
                if (c.moreRows[i] == null) c.moreRows[i] = tr("skills.more.small", c.rows.size() - i);
                RebirthDraw.text(g, ovs, c.moreRows[i], x, ry, Palette.muted(), true);
                ry += 10;
                break;
            }
            String key = row.focusKey;
            // The anchored row is always drawn; any other row under an overlay keeps only its hit
            // and its 22 px step.
            boolean tipped = tipKind == 1 && tipAnchorX == x - 2 && tipAnchorY == ry - 1;
            if (!tipped && ovs.any() && ovs.hides(x - 2, ry - 1, width + 4, 21f)) {
                hits.add(x - 2, ry - 1, width + 4, 21f, 1, 9, row.skill(), row.prov(), key);
                ry += 22;
                continue;
            }
            boolean hover = mouseX >= x - 2 && mouseX < x + width + 2 && mouseY >= ry - 1 && mouseY < ry + 20;
            if (hover || key.equals(state.focusKey)) {
                Draw.fill(g, x - 2, ry - 1, x + width + 2, ry + 20, Palette.alpha(0xFF2B3A7A, 0.55f));
                Draw.outline(g, x - 2, ry - 1, width + 4, 21f, 0.5f, 0xFFE5BE5E);
            }
            RebirthDraw.skillIcon(g, row.skill(), x, ry, 16, 18);
            int actW = row.actW;
            boolean retired = row.prov().kind() == Provenance.Kind.RETIRED;
            int nameW = width - 24 - actW - 4;
            // Retired skills use their category colour at 45% alpha and get a strike line across
            // the name, no wider than the name's clip width.
            int color = retired ? Palette.alpha(row.skill().category().color, 0.45f) : row.skill().category().color;
            RebirthDraw.clipped(g, ovs, row.skill().coloredName(), x + 21, ry, nameW, color, true);
            if (retired) {
                // Strike through a retired skill's name.
                Draw.fill(g, x + 21, ry + 4, x + 21 + Math.min(nameW, session.font().width(row.skill().coloredName())), ry + 5,
                        Palette.alpha(0xFFEFE6CF, 0.6f));
            }
            if (actW > 0)
                RebirthDraw.text(g, ovs, row.act, x + width - actW + 1, ry, Palette.muted(), true);
            RebirthDraw.text(g, ovs, row.summaryFit, x + 21, ry + 10, retired ? 0xFFFFC24D : 0xFFB9C2E8, false);
            hits.add(x - 2, ry - 1, width + 4, 21f, 1, 9, row.skill(), row.prov(), key);
            ry += 22;
        }
        if (c.pool != null) {
            RebirthDraw.text(g, ovs, c.poolCaption, x, ry, 0xFF8FF3FF, true);
            ry += 10;
            // The same provenance buildCache gave the pool icons is rebuilt here for the hits.
            // poolStart locates the pool's focus keys after the intrinsic ones.
            Provenance pv = Provenance.birthRoll(c.pool.k(), c.pool.pool().size());
            int poolStart = c.icons.size() - c.pool.pool().size();
            for (int i = 0; i < c.pool.pool().size(); i++) {
                int ix = x + i % 8 * 19;
                int iy = ry + i / 8 * 19;
                // Pool icons stop at the first one that would pass the block's bottom.
                if (iy + 16 > y + height) return;
                SkillRef skill = c.pool.pool().get(i);
                String key = c.iconKeys.get(poolStart + i);
                RebirthDraw.skillIcon(g, skill, ix, iy, 16, 0);
                if (key.equals(state.focusKey)) Draw.outline(g, ix - 1, iy - 1, 18f, 18f, 1f, 0xFFFFF1BF);
                hits.add(ix, iy, 16f, 16f, 1, 9, skill, pv, key);
            }
        }
    }

    /**
     * Label-left, value-right body rows. Returns the y below the last row.
     */
    protected int drawBodyRows(GuiGraphics g, List<Component[]> rows, int x, int y, int right) {
        // Labels on the left and values right-aligned to right, one per 10 px. Rows under an
        // overlay are skipped but still take their height.
        Overlays ovs = session.overlays();
        int ry = y;
        for (Component[] row : rows) {
            if (!ovs.any() || !ovs.hides(x, ry, right - x, 9f)) {
                RebirthDraw.text(g, ovs, row[0], x, ry, Palette.muted(), true);
                int vw = session.font().width(row[1]) - 1;
                RebirthDraw.text(g, ovs, row[1], right - vw, ry, 0xFFEFE6CF, true);
            }
            ry += 10;
        }
        return ry;
    }

    /**
     * One sub-tab, its label fitted to the tab width.
     */
    protected void drawSubTab(GuiGraphics g, Rect r, RebirthState.SubTab tab, String labelKey, int mouseX, int mouseY) {
        // Action 4 with the tab as target switches sub-tabs; under an overlay only that hit is
        // added.
        Overlays ovs = session.overlays();
        boolean active = state.subTab == tab;
        String key = TAB_KEYS.get(tab);
        if (ovs.any() && ovs.hides(r.x(), r.y(), r.w(), r.h())) {
            hits.add(r.x(), r.y(), r.w(), r.h(), 0, 4, tab, null, key);
            return;
        }
        Draw.sprite(g, SpriteFamilies.subtab(active), r);
        Component label = tabLabels.get(tab);
        // {font size, label width, tab width it was fitted for}
        int[] fit = tabFit.get(tab);
        // The label is refitted when the tab width changes, using the largest font size up to 8
        // that leaves a 2 px margin each side.
        if (label == null || fit == null || fit[2] != r.w()) {
            MutableComponent text = tr(labelKey);
            int size = RebirthFonts.fitSize(text, r.w() - 4, 8);
            fit = new int[]{size, RebirthFonts.width(text, size), r.w()};
            label = RebirthFonts.text(text, size);
            tabLabels.put(tab, label);
            tabFit.put(tab, fit);
        }
        int size = fit[0];
        int w = fit[1];
        // The label is centred in the tab. Its baseline sits at 2 px plus 0.802 times the font
        // size, the same factor headingLeft uses.
        float lx = r.x() + (r.w() - w) / 2f;
        if (!ovs.hides(lx, r.y(), w, r.h()))
            RebirthDraw.heading(g, label, lx, r.y() + 2 + 0.802f * size, active ? 0xFFFFF1BF : Palette.muted(), true);
        if (key.equals(state.focusKey))
            Draw.outline(g, r.x() - 1, r.y() - 1, r.w() + 2, r.h() + 2, 1f, 0xFFFFF1BF);
        hits.add(r.x(), r.y(), r.w(), r.h(), 0, 4, tab, null, key);
    }

    /**
     * A heading fitted to {@code maxW} from the base size, cached for the last text; clipped when it still overflows.
     */
    @Nullable
    private Component hText, hStyled;
    private int hMax, hStart, hSize, hW;

    /**
     * A single-entry cache keyed on the name object's identity, maxW and base. Two callers that
     * alternate headings refit on every call.
     */
    protected void headingLeft(GuiGraphics g, Component name, int x, int y, int maxW, int base, int color) {
        Overlays ovs = session.overlays();
        if (name != hText || maxW != hMax || base != hStart) {
            hText = name;
            hMax = maxW;
            hStart = base;
            hSize = RebirthFonts.fitSize(name, maxW, base);
            hW = RebirthFonts.width(name, hSize);
            hStyled = RebirthFonts.text(name, hSize);
        }
        int eff = hSize, width = hW;
        int ink = Math.min(width, maxW);
        if (ovs.hides(x, y, ink, eff + 2)) return;
        // Too wide even at the fitted size: clip it.
        if (width > maxW) {
            Draw.clip(g, x, y - 2, x + maxW, y + eff + 4);
            RebirthDraw.heading(g, hStyled, x, y + eff * 0.802f, color, true);
            Draw.unclip(g);
        } else RebirthDraw.heading(g, hStyled, x, y + eff * 0.802f, color, true);
    }

    /**
     * The difficulty and alignment line, with optional pips.
     */
    protected int drawTagline(GuiGraphics g, RaceCache c, int x, int y, boolean pips) {
        // Draws the difficulty, a dot and the alignment in their own colours. Returns the x after
        // the last text, or x unchanged for the random entry.
        Overlays ovs = session.overlays();
        if (c.race == null) return x;
        int px = x;
        if (pips) {
            RebirthDraw.pips(g, px, y + 2.5f, c.race.difficulty().pips, c.race.difficulty().color);
            px += 20;
        }
        int after = RebirthDraw.text(g, ovs, c.diffLabel, px, y, c.race.difficulty().color, true);
        after = RebirthDraw.text(g, ovs, DOT, after, y, Palette.muted(), true);
        return RebirthDraw.text(g, ovs, c.alignLabel, after, y, c.race.alignment().color, true);
    }

    /**
     * Adds the same parts drawTagline draws, less 1 px for the trailing pixel of the text width; 0
     * for the random entry.
     */
    protected int taglineWidth(RaceCache c, boolean pips) {
        if (c.race == null) return 0;
        Font f = session.font();
        return (pips ? 20 : 0) + f.width(c.diffLabel) + f.width(DOT) + f.width(c.alignLabel) - 1;
    }

    protected static final Component DOT = Component.literal(" \u00B7 ");

    // ---------------------------------------------------------------- the altar

    /**
     * The altar: pillar, seal, and the body or the random sigil.
     * <p>py: the seal's y.
     * <p>ptop: y of the pillar top, or negative for no pillar.
     */
    protected void drawAltar(GuiGraphics g, RaceCache c, int px, int py, int psize, int seal, int ptop,
                             int mouseX, int mouseY, long now) {
        Overlays ovs = session.overlays();
        // The pillar is skipped when ptop is negative or an overlay covers it. The seal always
        // draws.
        float flash = SmallMotion.selectFlash(state, now);
        if (ptop >= 0 && (!ovs.any() || !ovs.hides(px - 9, ptop, 18, py - ptop)))
            AltarScene.pillar(g, px, ptop, py, flash, now);
        AltarScene.seal(g, px, py, seal, 0f, now);
        float live = SmallMotion.bodyAlpha(state, now);
        // For the random entry the sigil floats above the seal at 55% of the preview size, at
        // least 24 px across.
        if (c.race == null) {
            // Random: the former self and a turning sigil.
            AltarScene.formerSelf(g, ovs, px, py, psize, 1f, false);
            AltarScene.randomSigil(g, px, py - psize * 0.55f, Math.max(24, psize / 2), now);
            return;
        }
        int hh = EntityPreview.heightPx(c.race, psize);
        if (EntityPreview.showFormerSelf(c.race, psize))
            AltarScene.formerSelf(g, ovs, px, py, psize, 1f, false);
        // The live body is drawn only in the MAIN view and while not paused. Otherwise a dimmed
        // former self stands in, unless one is already drawn.
        if (state.view == RebirthState.View.MAIN && !bodyPaused)
            EntityPreview.draw(g, session.player(), px, py, psize, hh, mouseX, mouseY, live);
        else if (!EntityPreview.showFormerSelf(c.race, psize))
            // No live body: a dim former self, unless one is already shown.
            AltarScene.formerSelf(g, ovs, px, py, psize, 0.6f, false);
        // The body hit is centred on px. Example: body height 40 gives x px-12, width 24, and a
        // span from py-40 to py.
        hits.add(px - Math.max(6, hh / 4f) - 2, py - hh, Math.max(12f, hh / 2f) + 4, hh, 2, 0, c.bodyTip, null, null);
    }

    /**
     * Tooltip over the body: the race name with its size, plus the size note.
     */
    private Component bodyTip(RaceCache c) {
        if (c.race == null) return Component.empty();
        String name = c.race.name();
        // Picks "an" when the name starts with an ASCII vowel, "a" otherwise, including for an
        // empty name. The size percentage is rounded before formatting.
        String article = !name.isEmpty() && "aeiouAEIOU".indexOf(name.charAt(0)) >= 0 ? "an" : "a";
        return tr("body.tip", article, name, NumFmt.fmt(Math.round(c.race.stats().sizePct())))
                .append("\n").append(tr("size.note"));
    }

    // ---------------------------------------------------------------- four lozenges

    /**
     * The stat ledger, with one tooltip hit per fitted cell.
     */
    protected void drawLedger(GuiGraphics g, RaceCache c, int cx, int avail, float y, float bottom, float gap, float minGap) {
        Overlays ovs = session.overlays();
        // Stack when the cells get too narrow; the hits follow the fitted cells.
        boolean stack = (float) avail / Math.max(1, c.cells.size()) < 34f;
        Ledger.draw(g, ovs, c.cells, cx, avail, y, bottom, gap, minGap, stack);
        // The hits follow the fitted cells. edges returns one more boundary than there are cells,
        // and hit i spans edge i to edge i+1 from y to bottom.
        java.util.List<Ledger.Cell> cells = Ledger.fit(c.cells, avail);
        int n = cells.size();
        float[] edge = Ledger.edges(cells, cx, avail, stack || n == 0 || (float) avail / n < 34f);
        for (int i = 0; i < n; i++)
            hits.add(edge[i], y, edge[i + 1] - edge[i], bottom - y, 2, 0, cells.get(i).tooltip(), null, null);
    }

    // ---------------------------------------------------------------- the contract button

    /**
     * "choose X" with the on-screen enter keycap. Disabled until there is something to choose.
     */
    protected void drawChoose(GuiGraphics g, RaceCache c, Rect r, int capX, int capY, int mouseX, int mouseY) {
        // In read-only mode the choose button gives way to a disabled browse button.
        if (session.readOnly()) {
            drawReadOnly(g, r);
            return;
        }
        // The label is refitted only for a real race and only when the button width changes. The
        // random entry keeps the label buildCache gave it.
        if (c.race != null && c.chooseW != r.w()) {
            c.chooseLabel = Component.literal(RebirthDraw.fit(str("choose", c.race.name()), r.w() - 10));
            c.chooseW = r.w();
        }
        Component label = c.chooseLabel == null ? Component.empty() : c.chooseLabel;
        // Something can be chosen when a race is selected or random is. Otherwise the button is
        // disabled and its hit carries action 0, which doAction ignores.
        boolean can = c.race != null || state.randomSelected;
        boolean hover = r.contains(mouseX, mouseY);
        SpriteFamilies.State st = !can ? SpriteFamilies.State.DISABLED
                : (hover || "choose".equals(state.focusKey)) ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL;
        Overlays ovs = session.overlays();
        if (!ovs.hides(r.x(), r.y(), r.w(), r.h())) {
            TButton.paint(g, r.x(), r.y(), r.w(), r.h(), TButton.Style.PRIMARY, st, label, null, false);
            if ("choose".equals(state.focusKey))
                Draw.outline(g, r.x() - 1, r.y() - 1, r.w() + 2, r.h() + 2, 1f, 0xFFFFF1BF);
            RebirthDraw.keycap(g, keyEnter, capX, capY);
        }
        hits.add(r.x(), r.y(), r.w(), r.h(), 0, can ? 6 : 0, null, null, "choose");
    }

    // ---------------------------------------------------------------- read-only browse

    // The read-only label, rebuilt when the width changes.
    @Nullable
    private Component readOnlyLabel;
    private int readOnlyW = -1;
    @Nullable
    private Component readOnlyTip;

    private void drawReadOnly(GuiGraphics g, Rect r) {
        // The full label is used when it fits with 5 px padding each side; otherwise the short
        // label, fitted to that width.
        if (readOnlyLabel == null || readOnlyW != r.w()) {
            // The short label is used when the full one does not fit.
            String full = str("browse.button");
            readOnlyLabel = Component.literal(
                    RebirthDraw.ink(full) <= r.w() - 10 ? full : RebirthDraw.fit(str("browse.button.short"), r.w() - 10));
            readOnlyW = r.w();
            readOnlyTip = tr("browse.tip");
        }
        Overlays ovs = session.overlays();
        if (!ovs.hides(r.x(), r.y(), r.w(), r.h()))
            TButton.paint(g, r.x(), r.y(), r.w(), r.h(), TButton.Style.PRIMARY, SpriteFamilies.State.DISABLED, readOnlyLabel, null, false);
        // A disabled button; its tooltip explains why.
        hits.add(r.x(), r.y(), r.w(), r.h(), 2, 0, readOnlyTip, null, null);
    }

    // ---------------------------------------------------------------- buttons

    protected void drawButton(GuiGraphics g, Rect r, Component label, boolean primary, int action, String key, int mouseX, int mouseY) {
        // Focus counts as hover, so a focused button looks hovered even with the mouse elsewhere.
        // The action code is passed through to the hit unchanged.
        boolean hover = r.contains(mouseX, mouseY) || (key != null && key.equals(state.focusKey));
        Overlays ovs = session.overlays();
        if (!ovs.hides(r.x(), r.y(), r.w(), r.h())) {
            TButton.paint(g, r.x(), r.y(), r.w(), r.h(), primary ? TButton.Style.PRIMARY : TButton.Style.NORMAL,
                    hover ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL, label, null, false);
            if (key != null && key.equals(state.focusKey)) Draw.outline(g, r.x() - 1, r.y() - 1, r.w() + 2, r.h() + 2, 1f, 0xFFFFF1BF);
        }
        hits.add(r.x(), r.y(), r.w(), r.h(), 0, action, null, null, key);
    }

    // ---------------------------------------------------------------- shared stat row

    /**
     * One label-left / value-right stat line. The whole row is a tooltip hit.
     */
    protected void statRow(GuiGraphics g, String name, int x0, int y, Component value, int right, int color, Component tip) {
        Overlays ovs = session.overlays();
        // The row's text sits 2 px lower than its hit and overlay box. The value is right-aligned,
        // less 1 px for the trailing pixel of its width.
        if (!ovs.any() || !ovs.hides(x0, y - 2, right - x0, 10)) {
            RebirthDraw.mini(g, ovs, name, x0, y, Palette.muted());
            RebirthDraw.text(g, ovs, value, right - (session.font().width(value) - 1), y - 1, color, true);
        }
        hits.add(x0, y - 2, right - x0, 10, 2, 0, tip, null, null);
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(double mx, double my, int mouseButton) {
        // A click skips the opening.
        SmallMotion.skip(session);
        // PATHS and CONFIRM/DONE clicks go straight to their child view; only the main view runs
        // the search and hit logic below.
        return switch (state.view) {
            case PATHS -> paths.mouseClicked(mx, my, mouseButton);
            case CONFIRM, DONE -> confirm.mouseClicked(mx, my, mouseButton);
            default -> {
                // The search box always gets the click. When searchClickable is false it receives
                // (-1, -1) instead of the real position. A true return focuses search; otherwise a
                // search focus is dropped.
                if (searchClickable() ? search.mouseClicked(mx, my, mouseButton) : search.mouseClicked(-1.0, -1.0, mouseButton)) {
                    state.focusKey = "search";
                    yield true;
                }
                if ("search".equals(state.focusKey)) state.focusKey = null;
                // Only button 0 runs hit actions, using the topmost hit with an action under the
                // cursor.
                if (mouseButton != 0) yield false;
                int h = hits.actionAt(mx, my);
                if (h < 0) yield false;
                int action = hits.act(h);
                Object target = hits.a(h);
                // Double-click: the same target clicked again within 400 ms.
                long now = session.now();
                // A double click needs a non-null target, the same object as last time, and less
                // than 400 ms between clicks. A click with no target still records its action
                // number, so it breaks a double click on an earlier target.
                boolean dbl = target != null && target == lastClickTarget && now - lastClickAt < 400L;
                lastClickAt = now;
                lastClickTarget = target == null ? action : target;
                yield doAction(action, target, hits.b(h), dbl, mx, my, h);
            }
        };
    }

    /**
     * Runs one hit's action; shared by mouse clicks and the Enter and Space keys.
     */
    protected boolean doAction(int action, Object target, Object aux, boolean dbl, double mouseX, double mouseY, int hitIdx) {
        // Action codes: 1 selects a race and 2 random, where a double click opens confirm. 3
        // cycles the sort and rewinds the list, 4 switches sub-tab and resets the appraisal
        // scroll, 5 opens paths on the road in aux, and 6 opens confirm. 9 takes focus and 11
        // starts a track drag. Any other code, including 0, returns false.
        switch (action) {
            case 1 -> {
                RaceFacts r = (RaceFacts) target;
                session.select(r);
                state.focusKey = "list";
                if (dbl) session.openConfirm();
                return true;
            }
            case 2 -> {
                session.selectRandom();
                state.focusKey = "random";
                if (dbl) session.openConfirm();
                return true;
            }
            case 3 -> {
                session.cycleSort();
                state.listFirst = 0;
                return true;
            }
            case 4 -> {
                state.subTab = (RebirthState.SubTab) target;
                state.aboutScroll = 0;
                return true;
            }
            case 5 -> {
                // aux is the road id only when it is a String; anything else opens paths with no
                // road chosen.
                session.openPaths(aux instanceof String s ? s : null);
                return true;
            }
            case 6 -> {
                session.openConfirm();
                return true;
            }
            case 11 -> {
                // Track click: jump to the position and start dragging.
                listDragging = true;
                dragList((Rect) target, mouseY);
                return true;
            }
            case 9 -> {
                // Focus comes from aux when it is a String, otherwise from the hit's own focus
                // key. Focusing "about" also records the press, so a drag can follow.
                state.focusKey = aux instanceof String s ? s : hits.focus(hitIdx);
                // A press on the appraisal starts its drag.
                if ("about".equals(state.focusKey)) {
                    aboutDragging = true;
                    aboutDragY = mouseY;
                    aboutDragScroll = state.aboutScroll;
                }
                return true;
            }
            default -> {
            }
        }
        return false;
    }

    /**
     * Page the list to a track position (click or drag).
     */
    private void dragList(Rect list, double mouseY) {
        // Maps the cursor's fraction down the list to a first row. Example: list height 100,
        // cursor 25 px down and maxFirst 8 give p 0.25 and listFirst 2. Positions above or below
        // the list clamp to 0 and maxFirst.
        int maxFirst = maxFirst(session.registry().items(), list.h(), rowH(), headerH());
        float p = (float) ((mouseY - list.y()) / Math.max(1, list.h()));
        state.listFirst = Math.max(0, Math.min(maxFirst, Math.round(p * maxFirst)));
    }

    /**
     * Row height of the registry list, per tier.
     */
    protected abstract int rowH();

    /**
     * Every panel rectangle of the current view.
     */
    protected abstract List<Rect> panelRects();

    /**
     * Header row height of the registry list.
     */
    protected abstract int headerH();

    /**
     * The list's area, for the drag and the wheel.
     */
    protected abstract Rect listRect();

    /**
     * The appraisal's area, for the wheel; null when there is none.
     */
    @Nullable
    protected abstract Rect aboutRect();

    /**
     * Whether clicks reach the search box. Default: true.
     */
    protected boolean searchClickable() {
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int mouseButton) {
        // Both drags end on any release, in any view, before the event reaches a child view.
        listDragging = false;
        aboutDragging = false;
        return switch (state.view) {
            case PATHS -> paths.mouseReleased(mx, my, mouseButton);
            case CONFIRM, DONE -> confirm.mouseReleased(mx, my, mouseButton);
            default -> false;
        };
    }

    @Override
    public boolean mouseDragged(double mx, double my, int mouseButton, double dragX, double dragY) {
        return switch (state.view) {
            case PATHS -> paths.mouseDragged(mx, my, mouseButton, dragX, dragY);
            case CONFIRM, DONE -> confirm.mouseDragged(mx, my, mouseButton, dragX, dragY);
            default -> {
                if (listDragging) {
                    dragList(listRect(), my);
                    yield true;
                }
                if (aboutDragging) {
                    // Every 10 px of drag moves one line, and dragging up scrolls down. Example:
                    // 25 px up gives Math.round(-2.5) = -2, so the scroll grows by 2. drawAbout
                    // clamps the upper end.
                    state.aboutScroll = Math.max(0, aboutDragScroll - (int) Math.round((my - aboutDragY) / 10.0));
                    yield true;
                }
                yield false;
            }
        };
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return switch (state.view) {
            case PATHS -> paths.mouseScrolled(mx, my, sx, sy);
            case CONFIRM, DONE -> confirm.mouseScrolled(mx, my, sx, sy);
            default -> {
                // A horizontal-only scroll is ignored. The appraisal takes the wheel before the
                // list, one line per notch. The list moves 2 rows per notch, clamped to maxFirst.
                if (sy == 0) yield false;
                Rect sw = aboutRect();
                if (sw != null && sw.contains(mx, my)) {
                    state.aboutScroll = Math.max(0, state.aboutScroll - (int) Math.signum(sy));
                    yield true;
                }
                Rect list = listRect();
                if (list != null && list.contains(mx, my)) {
                    int maxFirst = maxFirst(session.registry().items(), list.h(), rowH(), headerH());
                    state.listFirst = Math.max(0, Math.min(maxFirst, state.listFirst - 2 * (int) Math.signum(sy)));
                    yield true;
                }
                // A miss is not consumed.
                yield false;
            }
        };
    }

    @Override
    public void mouseMoved(double mx, double my) {
        switch (state.view) {
            case PATHS -> paths.mouseMoved(mx, my);
            case CONFIRM, DONE -> confirm.mouseMoved(mx, my);
            default -> {
                // Build a hovered row's tooltip here, so it is ready when the hover delay passes.
                int i = hits.tipAt(mx, my);
                if (i >= 0 && hits.tip(i) == 3) {
                    Object k = hits.a(i);
                    if (!rowTips.containsKey(k)) {
                        try {
                            Component c;
                            if (k == RANDOM_KEY) c = tr(session.catalog().random().tipKey(), session.catalog().random().textArgs());
                            else if (k instanceof RaceFacts r) c = r.locked()
                                    ? SmallText.lockedTooltip(r)
                                    : SmallText.rowTooltip(r, session.catalog().graphs());

                            else c = null;
                            rowTips.put(k, c);
                        } catch (RuntimeException | LinkageError boom) {
                            // A failing caption is dropped and logged once.
                            rowTips.put(k, null);
                            logOnce("row tooltip", boom);
                        }
                    }
                }
            }
        }
    }

    /**
     * Actions that Enter and Space can fire on the focused hit.
     */
    private static boolean activatable(int action) {
        // Only these codes fire from Enter or Space. Race and random selection (1, 2), focus (9)
        // and track drag (11) are excluded. 7 and 8 reach doAction's default unless a subclass
        // overrides doAction.
        return action == 4 || action == 5 || action == 7
                || action == 8 || action == 3 || action == 6;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A key still in held is a repeat. spaceActivates is cleared on every press, so only the
        // press just before a character can suppress it.
        boolean repeat = !held.add(keyCode);
        spaceActivates = false;
        SmallMotion.skip(session);
        return switch (state.view) {
            case PATHS -> paths.keyPressed(keyCode, scanCode, modifiers);
            case CONFIRM, DONE -> confirm.keyPressed(keyCode, scanCode, modifiers);
            default -> {
                if (state.searchFocused && search.keyPressed(keyCode, scanCode, modifiers)) yield true;
                // Key 258 moves focus forward, or backward when modifier bit 1 is set, and is
                // always consumed in the main view.
                if (keyCode == 258) {
                    moveFocus((modifiers & 1) != 0 ? -1 : 1);
                    yield true;
                }
                // Up/down scrolls a focused appraisal one line.
                String fk = state.focusKey;
                // In the appraisal the down code adds one line and the up code removes one; the
                // upper clamp comes from the next drawAbout.
                if ("about".equals(fk) && (keyCode == 265 || keyCode == 264)) {
                    state.aboutScroll = Math.max(0, state.aboutScroll + (keyCode == 264 ? 1 : -1));
                    yield true;
                }
                // Up/down moves between skill hits.
                if (fk != null && fk.startsWith("skill:") && (keyCode == 265 || keyCode == 264)) {
                    moveSkillFocus(keyCode == 264 ? 1 : -1);
                    yield true;
                }
                // Space on an activatable focus is flagged so charTyped does not also type it.
                if (keyCode == 32 && fk != null && !"search".equals(fk)) {
                    int i = hits.byFocus(fk);
                    if (i >= 0 && activatable(hits.act(i))) {
                        spaceActivates = true;
                        if (repeat) yield true; // A held Space is swallowed.
                    }
                }
                // Enter (257, 335) and Space fire the focused hit only on a fresh press. Enter on
                // the random row and Space on any focus that did not fire return false. Every
                // other case falls through to mainKey.
                if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
                    if (fk != null && !repeat) {
                        int i = hits.byFocus(fk);
                        if (i >= 0) {
                            int action = hits.act(i);
                            if (activatable(action))
                                yield doAction(action, hits.a(i), hits.b(i), false, hits.x(i), hits.y(i), i);
                            // Enter on the random row is left unhandled.
                            if (action == 2 && keyCode != 32) yield false;
                        }
                        if (keyCode == 32) yield false;
                    }
                }
                yield mainKey(keyCode, scanCode, modifiers, repeat);
            }
        };
    }

    /**
     * Forget a released key so its next press is a fresh one.
     */
    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Released keys leave held in every view, so a key pressed in a child view and released
        // elsewhere is not mistaken for a repeat later.
        held.remove(keyCode);
        return switch (state.view) {
            case PATHS -> paths.keyReleased(keyCode, scanCode, modifiers);
            case CONFIRM, DONE -> confirm.keyReleased(keyCode, scanCode, modifiers);
            default -> false;
        };
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        SmallMotion.skip(session);
        // A Space that already fired a hit is not typed.
        boolean fired = spaceActivates;
        spaceActivates = false;
        if (fired && c == ' ') return true;
        return switch (state.view) {
            case PATHS -> paths.charTyped(c, modifiers);
            case CONFIRM, DONE -> confirm.charTyped(c, modifiers);
            default -> {
                // Only a focused search takes typing.
                if (state.searchFocused && search.charTyped(c, modifiers)) state.focusKey = "search";
                yield true;
            }
        };
    }

    @Override
    public void tick() {
        switch (state.view) {
            case PATHS -> paths.tick();
            case CONFIRM, DONE -> confirm.tick();
            default -> {
            }
        }
    }

    /**
     * Move Tab focus through the search box, the list, then the hits' focus keys in order.
     */
    private void moveFocus(int dir) {
        // The focus order is search, list, then each distinct focus key in the order the hits were
        // recorded. An unknown focus starts at the first entry going forward, or the last going
        // back; otherwise the order wraps. Example: at index 4 of 5 going forward, the next is
        // index 0.
        int n = hits.focusCount();
        java.util.List<String> order = new java.util.ArrayList<>(n + 2);
        order.add("search");
        order.add("list");
        for (int i = 0; i < n; i++) {
            String k = hits.focusKeyAt(i);
            if (k != null && !order.contains(k)) order.add(k);
        }
        int at = order.indexOf(state.focusKey);
        if (at < 0)
            at = dir > 0 ? 0 : order.size() - 1;
        else at = Math.floorMod(at + dir, order.size());
        String next = order.get(at);
        state.focusKey = next;
        // The search box takes text only while it holds the focus.
        session.focusSearch("search".equals(next));
    }

    /**
     * Walk only the skill hits.
     */
    private void moveSkillFocus(int dir) {
        // Moves only among distinct skill focus keys, clamped at both ends without wrapping, and
        // does nothing when the current focus is not one of them.
        int n = hits.focusCount();
        java.util.List<String> ks = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            String k = hits.focusKeyAt(i);
            if (k != null && k.startsWith("skill:") && !ks.contains(k)) ks.add(k);
        }
        int at = ks.indexOf(state.focusKey);
        if (at < 0 || ks.isEmpty()) return;
        state.focusKey = ks.get(Math.max(0, Math.min(ks.size() - 1, at + dir)));
    }

    /**
     * Sites already logged, so each failure is logged once.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * LOGGED is static, so a site logged by any small view stays silent for the rest of the run.
     * Graph sites include the race id, so each race logs its own failure once.
     */
    protected static void logOnce(String site, Throwable t) {
        if (LOGGED.add(site))
            TensuraInterface.LOG.warn("Tempest Rebirth (small tier): {} failed; that part is left out", site, t);
    }

    /**
     * Run one block, report and continue: a throwing block leaves a hole, never a dead screen.
     */
    protected final boolean section(String site, Runnable block) {
        // Catches every Throwable, reports it under site through session.fail, and returns false
        // so the caller can skip what depends on the block.
        try {
            block.run();
            return true;
        } catch (Throwable t) {
            session.fail(site, t);
            return false;
        }
    }

    /**
     * A canvas-local rectangle in absolute pixels.
     */
    protected final Rect abs(Rect local) {
        // Shifts a canvas-local rectangle by the origin computed in init.
        return SmallRects.abs(local, ox, oy);
    }

    /**
     * Whether the opening animation is still running.
     */
    protected boolean openingActive(long now) {
        // The opening counts as active until its progress reaches 1.
        return SmallMotion.opening(session, now) < 1f;
    }

    protected static boolean reducedMotion() {
        return RebirthConfig.reducedMotion();
    }

}
