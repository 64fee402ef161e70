package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The inventory menu layout broken into parts, so the layout editor can move each one as a single unit.
 *
 * <p>Offsets are stored per {@link InvUiStyle}, per mode (survival/creative) and per part, persisted in the client config
 * as {@code style.mode.part=dx,dy}. Each instance records the footprint and sub-regions of the parts declared during a
 * layout pass and settles their positions, clamped to stay on-screen.
 */
public final class LayoutParts {

    /** The moveable parts. */
    public enum Part {
        MAIN("main"), TABS("tabs"), ACTIONS("actions"), PLAYER("player"), VITALS("vitals"),
        EQUIPMENT("equipment"), PACK("pack"), CRAFTING("crafting"), HOTBAR("hotbar"), ATTRIBUTES("attributes"),
        CATEGORIES("categories"), SEARCH("search"), INSPECT("inspect");

        public final String key;

        Part(String key) {
            this.key = key;
        }
    }

    // ---- the override table (static) --------------------------------------------------------------------------------------
    /** Every {@link InvUiStyle}, indexed by ordinal. */
    private static final InvUiStyle[] STYLES = InvUiStyle.values();
    /** Every {@link Part}, indexed by ordinal. */
    private static final Part[] PARTS = Part.values();
    /** The mode names, indexed by mode: 0 survival, 1 creative. */
    private static final String[] MODES = {"survival", "creative"};
    /** The margin a bare part keeps from the screen edge. */
    public static final int PLATE = 5;

    /** The per-part overrides: {@code [style][mode][part]} → {dx,dy}. */
    private static final int[][][][] OFFSET = new int[STYLES.length][2][PARTS.length][2];
    /** Set on config reload so the next {@link #ensure} re-parses the overrides. */
    private static volatile boolean stale = true;
    private static boolean listening;

    /** Re-read the persisted overrides if the config was reloaded since the last read. */
    private static void ensure() {
        if (!listening) {
            listening = true;
            // The reload listener is registered once, on the first use. After that, reloads only
            // mark the table stale.
            InterfaceClientConfig.onReload(() -> stale = true);
        }
        if (!stale) {
            return;
        }
        stale = false;
        // Every override is zeroed before re-parsing, so entries removed from the config do not
        // linger.
        for (int[][][] a : OFFSET) {
            for (int[][] b : a) {
                for (int[] c : b) {
                    c[0] = 0;
                    c[1] = 0;
                }
            }
        }
        List<? extends String> saved;
        try {
            saved = InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS);
        } catch (RuntimeException noConfig) {
            // The client config isn't available — keep every offset at 0.
            return;
        }
        for (String entry : saved) { // "style.mode.part=dx,dy"
            try {
                int eq = entry.indexOf('=');
                // The comma is searched for only after the '='. An entry with no '=' yields eq=-1
                // and so an empty key, which is then skipped.
                int comma = entry.indexOf(',', eq);
                String[] k = eq < 0 ? new String[0] : entry.substring(0, eq).trim().split("\\.");
                if (k.length != 3 || comma < 0) {
                    continue;
                }
                int dx = Integer.parseInt(entry.substring(eq + 1, comma).trim());
                int dy = Integer.parseInt(entry.substring(comma + 1).trim());
                // Only the exact words "survival" and "creative" are accepted. Any other mode name
                // drops the entry.
                int mode = k[1].equals(MODES[1]) ? 1 : k[1].equals(MODES[0]) ? 0 : -1;
                if (mode < 0) {
                    continue;
                }
                for (InvUiStyle s : STYLES) {
                    for (Part p : PARTS) {
                        // Unknown style or part keys match nothing and are silently ignored. If a
                        // key appears twice, the later entry wins.
                        if (s.key.equals(k[0]) && p.key.equals(k[2])) {
                            OFFSET[s.ordinal()][mode][p.ordinal()][0] = dx;
                            OFFSET[s.ordinal()][mode][p.ordinal()][1] = dy;
                        }
                    }
                }
            } catch (RuntimeException e) {
                // skip a malformed entry
            }
        }
    }

    /** Whether {@code style} has any part-offset override in either mode. */
    public static boolean moved(InvUiStyle style) {
        ensure();
        for (int[][] mode : OFFSET[style.ordinal()]) {
            for (int[] o : mode) {
                if (o[0] != 0 || o[1] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clear every part offset of {@code style} in both modes. */
    public static void reset(InvUiStyle style) {
        ensure();
        for (int[][] mode : OFFSET[style.ordinal()]) {
            for (int[] o : mode) {
                o[0] = 0;
                o[1] = 0;
            }
        }
    }

    /** Persist the non-zero overrides under {@code style.mode.part=dx,dy}. */
    public static void save() {
        ensure();
        List<String> out = new ArrayList<>();
        for (InvUiStyle style : STYLES) {
            for (int mode = 0; mode < 2; mode++) {
                for (Part part : PARTS) {
                    int[] o = OFFSET[style.ordinal()][mode][part.ordinal()];
                    // Zero offsets are left out, so a reset part disappears from the config
                    // instead of being stored as 0,0.
                    if (o[0] != 0 || o[1] != 0) {
                        out.add(style.key + "." + MODES[mode] + "." + part.key + "=" + o[0] + "," + o[1]);
                    }
                }
            }
        }
        try {
            InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS.set(out);
            InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS.save();
        } catch (RuntimeException noConfig) {
            TensuraInterface.LOG.warn("Inventory UI part positions could not be saved: {}", noConfig.toString());
        }
    }

    /** The moveable parts. */
    public static Part[] all() {
        return PARTS;
    }

    // ---- instance state: the current settle + footprint, rebuilt every reflow ----------------------------------------------
    private @Nullable InvUiStyle style;
    private int mode;

    private final boolean[] declared = new boolean[PARTS.length];
    private final boolean[] follows = new boolean[PARTS.length];
    /** Whether the part keeps a {@link #PLATE} margin from the screen edge. */
    private final boolean[] bare = new boolean[PARTS.length];
    private final boolean[] plated = new boolean[PARTS.length];
    /**
     * A box with maxX <= minX is treated as empty. This is why all-zero means "no footprint" and
     * the next include() seeds it.
     */
    private final int[][] box = new int[PARTS.length][4]; // minX, minY, maxX, maxY (maxX <= minX = no footprint)
    private final int[][] at = new int[PARTS.length][2];  // the settled offset — own offset plus parent, clamped

    /** The cells each part was covered with, replayed by {@link #rebuild}. */
    private final List<List<Rect>> covers = new ArrayList<>();

    /** The individual sub-regions each part is made of, as origin-local rects — not their union. {@link #contains} tests these. */
    private final List<List<Rect>> regions = new ArrayList<>();
    private int fitW;
    private int fitH;

    /** The part widgets are currently attributed to, or {@code null}. */
    private @Nullable Part current;

    public LayoutParts() {
        for (Part p : PARTS) {
            covers.add(new ArrayList<>());
            regions.add(new ArrayList<>());
        }
    }

    /** Bind the style and mode before a reflow. */
    public void bind(InvUiStyle style, boolean creative) {
        this.style = style;
        this.mode = creative ? 1 : 0;
    }

    public boolean creative() {
        return mode == 1;
    }

    /** Forget the declared parts, their cells and regions before a reflow re-declares them. */
    public void clear() {
        Arrays.fill(declared, false);
        Arrays.fill(follows, false);
        Arrays.fill(bare, false);
        covers.forEach(List::clear);
        regions.forEach(List::clear);
        current = null;
    }

    /** Open a part; repeat calls for the same part append more sub-regions. */
    private void declare(Part part, boolean follow, boolean isBare) {
        int i = part.ordinal();
        if (!declared[i]) {
            declared[i] = true;
            // Only the first declaration in a pass empties the box. Later calls for the same part
            // keep adding to it.
            Arrays.fill(box[i], 0); // box empty: the next inclusion seeds it
        }
        // The flags are taken from the most recent call, so re-declaring a part with another
        // method changes how it follows and whether it keeps a margin.
        follows[i] = follow && part != Part.MAIN; // the main panel is the anchor — it can't ride itself
        bare[i] = isBare;
        current = part;
    }

    /** Register an independent part. */
    public void top(Part part) {
        declare(part, false, false);
    }

    /** Register a bare part that moves with {@link Part#MAIN}. */
    public void sub(Part part) {
        declare(part, true, true);
    }

    /** Register an independent bare part. */
    public void loose(Part part) {
        declare(part, false, true);
    }

    /** Stop attributing widgets to a part until another is declared. */
    public void fixed() {
        current = null;
    }

    /** The part currently being declared, or {@code null} when widgets are outside part ownership. */
    public @Nullable Part current() {
        return current;
    }

    /** Add {@code [x1, x2) × [y1, y2)} to the current part. */
    public void grow(int x1, int y1, int x2, int y2) {
        if (current == null || x2 <= x1 || y2 <= y1) {
            return;
        }
        include(current, x1, y1, x2, y2);
    }

    /** Add a cell {@code [x1, x2) × [y1, y2)} to the current part and remember it for {@link #rebuild}. */
    public void cover(int x1, int y1, int x2, int y2) {
        if (current == null || x2 <= x1 || y2 <= y1) {
            return;
        }
        covers.get(current.ordinal()).add(new Rect(x1, y1, x2 - x1, y2 - y1));
        // Going through grow() records the cell as a region too, so rebuild() can replay covers
        // and reproduce the same box and regions.
        grow(x1, y1, x2, y2);
    }

    /** Rebuild every part's box and regions from its remembered cells. */
    public void rebuild() {
        for (Part p : PARTS) {
            clearBounds(p);
            for (Rect cell : covers.get(p.ordinal())) {
                include(p, cell.x(), cell.y(), cell.right(), cell.bottom());
            }
        }
    }

    /** Drop a part's box and regions. */
    public void clearBounds(Part part) {
        // Zeroing the box makes it empty rather than shrinking it to the origin, because include()
        // seeds from the first rect when maxX <= minX.
        Arrays.fill(box[part.ordinal()], 0); // the next include seeds a fresh box
        regions.get(part.ordinal()).clear();
    }

    /** The individual sub-regions the part is made of, origin-local. */
    public List<Rect> regions(Part part) {
        return Collections.unmodifiableList(regions.get(part.ordinal()));
    }

    /** Record a box as a separate sub-region of {@code part} and grow the part's bounding box to include it. */
    public void include(@Nullable Part part, int x1, int y1, int x2, int y2) {
        if (part == null || x2 <= x1 || y2 <= y1) {
            return;
        }
        regions.get(part.ordinal()).add(new Rect(x1, y1, x2 - x1, y2 - y1));
        int[] b = box[part.ordinal()];
        // Only maxX is checked, since every include guarantees x2 > x1 and y2 > y1.
        if (b[2] <= b[0]) { // empty box
            b[0] = x1;
            b[1] = y1;
            b[2] = x2;
            b[3] = y2;
        } else {
            b[0] = Math.min(b[0], x1);
            b[1] = Math.min(b[1], y1);
            b[2] = Math.max(b[2], x2);
            b[3] = Math.max(b[3], y2);
        }
    }

    public boolean has(Part part) {
        int[] b = box[part.ordinal()];
        return declared[part.ordinal()] && b[2] > b[0];
    }

    /** A part's bounding box {@code {minX, minY, maxX, maxY}}, origin-local. */
    public int[] box(Part part) {
        return box[part.ordinal()];
    }

    // ---- the settle --------------------------------------------------------------------------------------------------------

    /** Compute every declared part's offset for the bound style and mode, clamped to a {@code fitW × fitH} screen. */
    public void settle(int fitW, int fitH) {
        this.fitW = fitW;
        this.fitH = fitH;
        for (int[] a : at) {
            a[0] = 0;
            a[1] = 0;
        }
        if (style == null) {
            return;
        }
        ensure();
        int[][] m = OFFSET[style.ordinal()][mode];
        // MAIN is placed first because following parts read its settled offset as their parent.
        place(Part.MAIN, m[Part.MAIN.ordinal()], 0, 0);
        int[] parent = at[Part.MAIN.ordinal()];
        for (Part p : PARTS) {
            if (p != Part.MAIN) {
                boolean follow = follows[p.ordinal()];
                // The parent's offset is the clamped one, so a child follows where MAIN actually
                // ended up, not where MAIN was asked to go.
                place(p, m[p.ordinal()], follow ? parent[0] : 0, follow ? parent[1] : 0);
            }
        }
    }

    /** One part's offset: the parent's offset plus its own, clamped so its box stays on-screen. */
    private void place(Part part, int[] d, int px, int py) {
        int i = part.ordinal();
        if (!declared[i]) {
            return;
        }
        int x = px + d[0];
        int y = py + d[1];
        // A part with no footprint, or a settle before any screen size is known, keeps its
        // unclamped offset.
        if (has(part) && fitW > 0) {
            int[] b = box[i];
            int pad = bare[i] ? LayoutParts.PLATE : 0;
            // For example, with b[0]=20, b[2]=100, fitW=300 and pad 5, x is kept within [-15,
            // 195], so the box spans 5 to 295.
            x = keep(x, pad - b[0], fitW - pad - b[2]);
            y = keep(y, pad - b[1], fitH - pad - b[3]);
        }
        at[i][0] = x;
        at[i][1] = y;
    }

    /** Clamp {@code x} into {@code [min(lo, 0), max(hi, 0)]}; {@code lo} wins when they cross. */
    private static int keep(int x, int lo, int hi) {
        // The range always contains 0, so a part that cannot fit is left unmoved rather than
        // pushed off the other edge.
        return Math.max(Math.min(lo, 0), Math.min(Math.max(hi, 0), x));
    }

    // ---- accessors --------------------------------------------------------------------------------------------------------
    public int ox(@Nullable Part part) {
        return part == null ? 0 : at[part.ordinal()][0];
    }

    public int oy(@Nullable Part part) {
        return part == null ? 0 : at[part.ordinal()][1];
    }

    private int parent(Part part, int axis) {
        return follows[part.ordinal()] ? at[Part.MAIN.ordinal()][axis] : 0;
    }

    /** The part's settled offset with the parent's share removed. */
    public int ownX(Part part) {
        return at[part.ordinal()][0] - parent(part, 0);
    }

    public int ownY(Part part) {
        return at[part.ordinal()][1] - parent(part, 1);
    }

    /** Set one part's offset for the bound style and mode, then re-settle. */
    public void set(Part part, int dx, int dy) {
        if (style == null) {
            return;
        }
        ensure();
        int[] o = OFFSET[style.ordinal()][mode][part.ordinal()];
        o[0] = dx;
        o[1] = dy;
        // Settling again with the stored size re-applies clamping and updates following children
        // at once.
        settle(fitW, fitH);
    }

    /** Clear every part offset for the bound style and mode, then re-settle. */
    public void reset() {
        if (style == null) {
            return;
        }
        ensure();
        for (int[] o : OFFSET[style.ordinal()][mode]) {
            o[0] = 0;
            o[1] = 0;
        }
        settle(fitW, fitH);
    }

    /** Whether any part is offset in the current settle. */
    public boolean moved() {
        for (int[] a : at) {
            if (a[0] != 0 || a[1] != 0) {
                return true;
            }
        }
        return false;
    }

    /** Does a screen point land in one of the part's sub-regions, grown by {@code pad}? */
    public boolean contains(Part part, double x, double y, int pad) {
        if (!has(part)) {
            return false;
        }
        double px = x - ox(part);
        double py = y - oy(part);
        for (Rect r : regions.get(part.ordinal())) {
            // The right and bottom edges are exclusive, matching the half-open cells added by
            // grow() and cover().
            if (px >= r.x() - pad && px < r.right() + pad && py >= r.y() - pad && py < r.bottom() + pad) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does a point land on the part? With component frames on, the whole bounding box counts; otherwise only the
     * sub-regions, as in {@link #contains}.
     */
    public boolean solid(Part part, double x, double y, int pad) {
        if (!InventoryPresentation.componentFrames()) {
            return contains(part, x, y, pad);
        }
        if (!has(part)) {
            return false;
        }
        int[] b = box(part);
        double px = x - ox(part);
        double py = y - oy(part);
        return px >= b[0] - pad && px < b[2] + pad
                && py >= b[1] - pad && py < b[3] + pad;
    }

    /** The {@code [minX, maxX, minY, maxY]} own offset that keeps the part's box on-screen. */
    public int[] range(Part part) {
        int[] b = box[part.ordinal()];
        int kx = parent(part, 0);
        int ky = parent(part, 1);
        int pad = bare[part.ordinal()] ? LayoutParts.PLATE : 0;
        // This mirrors the clamp in place() but with the parent's share subtracted, so the range
        // is in own-offset terms. Each bound includes 0 in the same way as keep().
        return new int[] {
                Math.min(pad - b[0] - kx, 0), Math.max(fitW - pad - b[2] - kx, 0),
                Math.min(pad - b[1] - ky, 0), Math.max(fitH - pad - b[3] - ky, 0)
        };
    }

    // ---- plate flags ---------------------------------------------------------------------------------------------------------

    /** Forget which parts have been plated this frame. */
    public void frame() {
        Arrays.fill(plated, false);
    }

    /**
     * Whether a moved bare part should get a plate now — true once per {@link #frame} per part, and only with component
     * frames on.
     */
    public boolean plate(Part part) {
        int i = part.ordinal();
        if (InventoryPresentation.componentFrames() && !plated[i]
                && bare[i] && has(part) && (ownX(part) != 0 || ownY(part) != 0)) {
            plated[i] = true;
            return true;
        }
        return false;
    }
}
