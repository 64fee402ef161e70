/*
 * Draws an already laid-out race graph into a GuiGraphics and answers which node sits under the
 * mouse. paint shifts the pose by panY, then paintBody draws layer by layer: normal edges, the
 * highlighted road, node markers, label backgrounds, label text and fold-count badges. Label
 * lines, text slots, dashed edge parts, long-awakening sets and badge offsets are cached in static
 * identity maps keyed by the LayoutResult, so repeated frames of the same layout reuse them.
 * hitNode, pips and rootPipOver reuse the same geometry and the same DETAIL_PITCH gate as the
 * drawing code, so hit boxes and legend entries match what is on screen.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.EdgeStyle;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphLayout;
import com.chad.tensuragui.client.rebirth.graph.Label;
import com.chad.tensuragui.client.rebirth.graph.LayoutOptions;
import com.chad.tensuragui.client.rebirth.graph.LayoutResult;
import com.chad.tensuragui.client.rebirth.graph.PointD;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.RoutedEdge;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextCache;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * 把一张已布局的种族图画进 GuiGraphics 的共用渲染器——纯几何，
 * pan 作为参数传入。
 */
public final class GraphPainter {

    // 各类边的虚线样式（实段/空段交替的长度）
    private static final float[] DASH_AWAKEN  = {3f, 2f};
    private static final float[] DASH_FATE    = {1f, 2f};
    /**
     * Even indexes are drawn and odd indexes are gaps, so this pattern is a 4-unit dash, a 2-unit
     * gap, a 1-unit dot and a 2-unit gap, repeating every 9 units.
     */
    private static final float[] DASH_SPECIAL = {4f, 2f, 1f, 2f};
    private static final float[] DASH_EXIT    = {2f, 2f};

    /** 根节点上"长跨度唤醒"提示角标的偏移（上方偏右）。 */
    private static final float ROOT_PIP_DX = 8f, ROOT_PIP_DY = -13f;

    /** 画长跨度唤醒角标所需的最小行距。 */
    private static final double DETAIL_PITCH = 8.0;

    /** {@link #pips} 返回的位：有长跨度唤醒角标 / 有自身唤醒角标。 */
    public static final int PIP_FURTHER = 1;
    /**
     * Separate bits let pips report both kinds at once; legendPip picks its text by checking
     * whether the mask is exactly PIP_SELF.
     */
    public static final int PIP_SELF    = 1 << 1;

    // 标签逐行文字，按 LayoutResult 身份缓存
    private static final java.util.Map<com.chad.tensuragui.client.rebirth.graph.LayoutResult,
                                       java.util.Map<Label, net.minecraft.util.FormattedCharSequence[]>> LINES =
            new java.util.IdentityHashMap<>();

    // 标签每行文字对应的 TextCache 槽，按 LayoutResult 身份缓存
    private static final java.util.Map<LayoutResult, java.util.Map<Label, TextCache.Slot[]>> SLOTS =
            new java.util.IdentityHashMap<>();

    // 本帧已画的半透明标签区域，每 4 个数一个矩形（x0, y0, x1, y1）
    private static float[] TR = new float[64];
    /**
     * Counts the floats used in TR, not rectangles, so it always moves in steps of 4; it is reset
     * to 0 after a flush and at the end of each label pass.
     */
    private static int trN;

    /**
     * route holds node ids and roadE holds edges on the highlighted path; roadE edges are skipped
     * in the normal edge pass and drawn in the gold pass instead. focus gets a gold glow, hover
     * forces its edges and label to full strength, and dim fades everything else.
     */
    public record PaintOptions(LayoutOptions.Mode mode,
                               Set<String> route,
                               Set<GEdge> roadE,
                               @Nullable String focus,
                               @Nullable String hover,
                               boolean dim,
                               RebirthFamily rootFamily,
                               double panX,
                               // labelAlpha 只作用于标签，alpha 作用于整张图；panY 为竖向平移
                               float labelAlpha,
                               float alpha,
                               double panY) {

        /**
         * The shorter constructors default labelAlpha and alpha to 1 and panY to 0, so the graph
         * and labels draw fully opaque with no vertical shift.
         */
        public PaintOptions(LayoutOptions.Mode mode, Set<String> route, Set<GEdge> roadE,
                            @Nullable String focus, @Nullable String hover, boolean dim,
                            RebirthFamily rootFamily, double panX) {
            this(mode, route, roadE, focus, hover, dim, rootFamily, panX, 1f, 1f, 0);
        }
        public PaintOptions(LayoutOptions.Mode mode, Set<String> route, Set<GEdge> roadE,
                            @Nullable String focus, @Nullable String hover, boolean dim,
                            RebirthFamily rootFamily, double panX, float labelAlpha) {
            this(mode, route, roadE, focus, hover, dim, rootFamily, panX, labelAlpha, 1f, 0);
        }
        public PaintOptions(LayoutOptions.Mode mode, Set<String> route, Set<GEdge> roadE,
                            @Nullable String focus, @Nullable String hover, boolean dim,
                            RebirthFamily rootFamily, double panX, float labelAlpha, float alpha) {
            this(mode, route, roadE, focus, hover, dim, rootFamily, panX, labelAlpha, alpha, 0);
        }
    }

    private GraphPainter() {}

    /**
     * Returns at once for a null graph or result, and when the clamped overall alpha is at most
     * 0.002, because nothing would be visible.
     */
    public static void paint(GuiGraphics g, RaceGraph graph, LayoutResult res, PaintOptions opt,
                             @Nullable Overlays overlays, long timeMs) {
        if (graph == null || res == null) return;
        float pan = (float) opt.panX();
        String hover = opt.hover();
        Set<GEdge> roadE = opt.roadE();
        Set<String> route = opt.route();
        // 不透明度钳到 0..1，几乎看不见时整张跳过
        final float a = Math.max(0f, Math.min(1f, opt.alpha()));
        if (a <= 0.002f) return;
        float py = (float) opt.panY();
        // 竖向平移整张图
        if (py != 0) { g.pose().pushPose(); g.pose().translate(0f, -py, 0f); }
        // The try/finally pops the pose even if painting throws, so the push done for a nonzero
        // panY is always balanced.
        try {
        paintBody(g, graph, res, opt, overlays, pan, py, hover, roadE, route, a);
        } finally {
            if (py != 0) g.pose().popPose();
        }
    }

    /**
     * The order of the layers matters: each geometry phase ends with Draw.endGeom before the next
     * layer starts, so road lines sit above normal edges, backgrounds sit above the nodes, and
     * text sits above its background.
     */
    private static void paintBody(GuiGraphics g, RaceGraph graph, LayoutResult res, PaintOptions opt,
                                  @Nullable Overlays overlays, float pan, float py, @Nullable String hover,
                                  Set<GEdge> roadE, Set<String> route, float a) {
        // 连接：先虚线后实线，实线压在虚线之上
        java.util.Map<RoutedEdge, List<double[]>> part = dashedParts(graph, res);
        // Pass 0 draws only dashed edges and pass 1 draws only solid ones.
        for (int pass = 0; pass < 2; pass++) {
            for (RoutedEdge re : res.edges()) {
                GEdge e = re.e();
                // Road edges are left out here so they are not drawn twice under their highlight.
                if (roadE != null && roadE.contains(e)) continue;
                if (EdgeStyle.dashed(graph, e) != (pass == 0)) continue;
                boolean hot = hover != null && (hover.equals(e.u) || hover.equals(e.v));
                if (GraphLayout.hidesAwakening(graph, re) && !hot) continue; // 长跨度唤醒边不画，改由角标提示
                GNode tgt = graph.node(e.v);
                boolean exit = tgt != null && tgt.exit;
                // An edge into an exit node overrides the colour by kind with grey and uses
                // DASH_EXIT, and it also gets an arrowhead.
                int col = exit ? 0xFF9CA4CB : color(e.kind);
                // Evolve edges start at 0.5 and others at 0.7; dimming multiplies by 0.55 (0.7
                // becomes 0.385). A hovered endpoint resets the value to 1, and the result is then
                // scaled by the overall alpha a.
                float alpha = e.kind == EdgeKind.EVOLVE ? 0.5f : 0.7f;
                if (opt.dim() && !hot) alpha *= 0.55f;
                if (hot) alpha = 1.0f;
                float[] dash = exit ? DASH_EXIT : dash(e.kind);
                // dashedParts only stores edges whose drawn part differs from the routed points,
                // so every other edge falls back to its full pts.
                java.util.List<double[]> draw = part.getOrDefault(re, re.pts());
                polyline(g, draw, pan, 1f, dash, Palette.withAlpha(col, alpha * a));
                // The arrow uses the full routed points, not the trimmed part, so the head lands
                // on the real end point; it is scaled by a alone and is not dimmed.
                if (re.back() || exit) arrow(g, re.pts(), pan, Palette.withAlpha(col, a));
            }
        }
        Draw.endGeom(g);

        // 路线高亮：先画宽底边，再在其上画细线
        if (roadE != null && !roadE.isEmpty()) {
            for (RoutedEdge re : res.edges()) {
                // A 3-pixel brown under-stroke goes down first for every road edge, and the
                // 1-pixel gold line in the next loop is drawn over it.
                if (roadE.contains(re.e())) polyline(g, re.pts(), pan, 3f, null, Palette.withAlpha(0xFF7A5418, 0.55f * a));
            }
            for (RoutedEdge re : res.edges()) {
                if (roadE.contains(re.e())) {
                    // On the road only awakening edges keep their dash; every other kind is drawn
                    // solid.
                    polyline(g, re.pts(), pan, 1f, re.e().kind == EdgeKind.AWAKEN ? DASH_AWAKEN : null, Palette.alpha(0xFFE5BE5E, a));
                    if (re.back()) arrow(g, re.pts(), pan, Palette.alpha(0xFFE5BE5E, a));
                }
            }
            Draw.endGeom(g);
        }

        // 节点（行距太密时不画长跨度唤醒角标）
        java.util.Set<GEdge> longAw = res.pitch() >= DETAIL_PITCH ? longAwakenings(graph, res) : null;
        for (GNode n : graph.nodes.values()) {
            PointD p = res.positions().get(n.id);
            if (p == null) continue;
            float cx = (float) p.x() - pan, cy = (float) p.y();
            boolean onRoute = route != null && route.contains(n.id);
            // Nodes that are off the route and not hovered fade to 0.55 while dimming is on; the
            // factor is then multiplied by a.
            float dim = (opt.dim() && !onRoute && !n.id.equals(hover)) ? 0.55f : 1f;
            dim *= a;
            // Root nodes ignore the dim factor, draw at alpha a and then continue, so none of the
            // marker logic below applies to them.
            if (n.root) {
                // 根节点：环底 + 种族头像
                Draw.sprite(g, Sprites.Menu.EMBLEM_RING_28, Math.round(cx - 14), Math.round(cy - 14), 28, 28, a);
                RacePortraits.draw(g, n.id, opt.rootFamily(),
                        cx - 8, cy - 8, 16, a);
                // 长跨度唤醒角标
                if (longAw != null && hasLongAwaken(n, longAw))
                    sprite(g, RebirthArt.NODE_PIP, cx + ROOT_PIP_DX, cy + ROOT_PIP_DY, 0xFFC266FF, a);
                continue;
            }
            int hl = n.id.equals(opt.focus()) ? 1 : 0;
            if (hl == 1) Glow.GOLD.draw(g, cx, cy, 12f, 0.7f * a);
            // Marker priority is fold, then exit, then final (star, with a road variant), then
            // awakening-only (hollow), then the plain diamond; only the first matching case is
            // drawn.
            if (n.fold != null) sprite(g, RebirthArt.NODE_FOLD, cx - 6, cy - 6, 0xFFFFFFFF, dim);
            else if (n.exit) sprite(g, RebirthArt.NODE_EXIT, cx - 4, cy - 4, 0xFF9CA4CB, dim);
            else if (n.isFinal) sprite(g, onRoute ? RebirthArt.NODE_STAR_ROAD : RebirthArt.NODE_STAR, cx - 6, cy - 6, 0xFFFFFFFF, dim);
            else if (n.awOnly) sprite(g, RebirthArt.NODE_HOLLOW, cx - 4, cy - 4, 0xFFC266FF, dim);
            else sprite(g, RebirthArt.NODE_DIAMOND, cx - 4, cy - 4, onRoute ? 0xFFFFF1BF : 0xFFEFE6CF, dim);
            // 特殊标记：节点右上青点
            if (n.special) Draw.fill(g, cx + 3, cy - 5, cx + 5, cy - 3,
                    Palette.alpha(0xFF55FFFF, a));
            // 长跨度唤醒：右上角标
            if (longAw != null && hasLongAwaken(n, longAw)) sprite(g, RebirthArt.NODE_PIP, cx + 2, cy - 6, 0xFFC266FF, a);
            // 可自身唤醒：下方角标
            if (n.selfAw && !n.root) sprite(g, RebirthArt.NODE_PIP, cx - 2.5f, cy + 5, 0xFFC266FF, a);
        }

        // 标签
        java.util.Map<Label, net.minecraft.util.FormattedCharSequence[]> lines = lines(res);
        // Text slots are kept per result and per label, so the same label reuses its TextCache
        // slots from frame to frame.
        java.util.Map<Label, TextCache.Slot[]> slots = SLOTS.computeIfAbsent(res,
                k -> new java.util.IdentityHashMap<>());
        // labelAlpha is clamped to 0..1 and multiplied by the overall alpha, so labels can fade on
        // their own but never outlast the graph.
        float la = Math.max(0f, Math.min(1f, opt.labelAlpha())) * a;
        for (var en : res.labels().entrySet()) {
            Label L = en.getValue();
            String id = en.getKey();
            // A label hidden by an overlay loses both its background here and its text in the next
            // loop, because both loops run the same test.
            if (hiddenByOverlay(L, id, hover, pan, py, overlays)) continue;
            boolean onRoute = route != null && route.contains(id);
            int nl = nl(L);
            // The background box starts one pixel left of and above the label origin; lines are 9
            // pixels apart, so a label of n lines is n*9+1 tall.
            float tx0 = (float) L.x - 1 - pan, ty0 = (float) L.y - 1;
            // 标签衬底：有逐行宽度时按行拼成阶梯形，否则画整块
            int sub = Palette.withAlpha(0xFF070A1A, 0.82f * Math.max(la, 0.001f));
            // A missing per-line width array, or one whose length does not match the line count,
            // falls back to a single box of width L.w+3.
            if (L.lineW == null || L.lineW.length != nl) {
                GuiShapes.rect(g, tx0, ty0, tx0 + (float) L.w + 3, ty0 + nl * 9 + 1, sub);
            } else for (int l = 0; l < nl; l++) {
                float y0 = ty0 + l * 9, x1 = tx0 + (float) L.lineW[l] + 3;
                if (l == 0) GuiShapes.rect(g, tx0, y0, x1, y0 + 10, sub);
                else {
                    float xl = tx0 + (float) L.lineW[l - 1] + 3;
                    GuiShapes.rect(g, tx0, y0 + 1, x1, y0 + 10, sub);
                    if (x1 > xl) GuiShapes.rect(g, xl, y0, x1, y0 + 1, sub);
                }
            }
        }
        // Background geometry is flushed before any text is drawn, so the text lands on top.
        Draw.endGeom(g);
        Font f = TextStyles.font();
        for (var en : res.labels().entrySet()) {
            Label L = en.getValue();
            String id = en.getKey();
            if (hiddenByOverlay(L, id, hover, pan, py, overlays)) continue;
            GNode node = graph.node(id);
            boolean onRoute = route != null && route.contains(id);
            float alpha = (opt.dim() && !onRoute && !id.equals(hover) ? 0.6f : 1f) * la;
            // Colour priority is: no node (cream), exit (grey), final (gold, or pale gold on the
            // route), then awakening-only (violet) or plain cream.
            int col;
            if (node == null) col = 0xFFEFE6CF;
            else if (node.exit) col = 0xFF9CA4CB;
            else if (node.isFinal) col = onRoute ? 0xFFFFF1BF : 0xFFF0CC6E;
            else col = onRoute ? 0xFFFFF1BF : (node.awOnly ? 0xFFD9B8FF : 0xFFEFE6CF);
            var ls = lines.get(L);
            // A label missing from the cached line map gets a background but no text.
            if (ls == null) continue;
            float tx = (float)L.x - pan, ty = (float)L.y;
            // Lines from this index on are condition lines; it equals the number of main lines,
            // which is 1 when L.lines is null, matching how lines() builds the array.
            int condFrom = L.lines == null ? 1 : L.lines.size();
            // 整块标签所占区域，用于与已画的半透明标签做重叠判断
            float bw = (float) L.w + 1, bh = ls.length * 9 + 1;
            TextCache.Slot[] sl = slots.get(L);
            // Slots are rebuilt whenever the line count of a label changes, so each line always
            // has its own slot.
            if (sl == null || sl.length != ls.length) {
                sl = new TextCache.Slot[ls.length];
                for (int l = 0; l < sl.length; l++) sl[l] = new TextCache.Slot();
                slots.put(L, sl);
            }
            // 与本帧已画的半透明标签重叠时先提交一次，保证叠放顺序
            if (SpriteBatch.active())
                for (int o = 0; o < trN; o += 4) if (tx < TR[o+2] && tx + bw > TR[o] && ty < TR[o+3] && ty + bh > TR[o+1]) { g.flush(); trN = 0; break; }
            // 条件行用灰色；记下是否有行仍是半透明
            boolean translucent = false;
            for (int l = 0; l < ls.length; l++) {
                int argb = Palette.alpha(l >= condFrom ? 0xFF9CA4CB : col, alpha);
                // opaqueEnough may raise the alpha of the colour; a line counts as translucent
                // only if the alpha byte it returns is still below 255.
                int shown = TextStyles.opaqueEnough(argb);
                translucent |= shown >>> 24 < 0xFF;
                TextCache.draw(g, f, ls[l], Ui.snap(tx), Ui.snap((float) L.y + l * 9), shown, true, sl[l]);
            }
            // 登记半透明标签的区域
            if (translucent && SpriteBatch.active()) {
                // The rectangle array doubles when the next four floats would not fit.
                if (trN + 4 > TR.length) TR = Arrays.copyOf(TR, TR.length * 2);
                TR[trN++] = tx;
                TR[trN++] = ty;
                TR[trN++] = tx + bw - 1;
                TR[trN++] = ty + bh - 1;
            }
        }
        // The list is cleared after the label pass, so rectangles never carry over into the next
        // frame or call.
        trN = 0;
        // 折叠节点的"含 N 个节点"数量角标
        java.util.Map<String, float[]> badgePos = null;
        for (GNode n : graph.nodes.values()) {
            if (n.fold == null) continue;
            PointD p = res.positions().get(n.id);
            if (p == null) continue;
            String count = String.valueOf(n.fold.size());
            int bw = RebirthDraw.miniInk(count) + 5;
            if (badgePos == null) badgePos = badges(graph, res);
            float[] off = badgePos.get(n.id);
            // Without a cached offset the badge goes above and to the left: bw plus 5 pixels left
            // of the node and 13 pixels up.
            float bx = (float) p.x() - pan + (off == null ? -5 - bw : off[0]);
            float by = (float) p.y() + (off == null ? -13f : off[1]);
            // py is subtracted because overlays are tested in unshifted coordinates, while drawing
            // happens inside the pose translated by -py.
            if (overlays != null && overlays.hides(bx, by - py, bw, 8f)) continue;
            RebirthDraw.spriteAt(g, RebirthArt.BADGE_SMALL, bx, by, bw, 8f, Palette.alpha(0xFFFFFFFF, a));
            TextStyles.mini(g, count, bx + 3, by + 1, Palette.alpha(0xFFFFFFFF, a));
        }
    }

    /** 标签是否被浮层挡住（悬停中的标签除外）。 */
    private static boolean hiddenByOverlay(Label l, String id,
                                           @Nullable String hover, float pan, float py, @Nullable Overlays overlays) {
        // Labels are never hidden when there are no overlays, when no overlay is active, or when
        // the label belongs to the hovered node.
        if (overlays == null || !overlays.any() || id.equals(hover)) return false;
        return overlays.hides((float)l.x - 1 - pan, (float)l.y - 1 - py,
                (float) l.w + 3, nl(l) * 9 + 1);
    }

    /** 折叠节点数量角标相对节点的偏移，按 LayoutResult 身份缓存。 */
    private static final java.util.Map<com.chad.tensuragui.client.rebirth.graph.LayoutResult, java.util.Map<String, float[]>> BADGES = new java.util.IdentityHashMap<>();

    /**
     * Results are cached per LayoutResult; once more than 12 are held the whole cache is cleared
     * instead of evicting single entries.
     */
    private static java.util.Map<String, float[]> badges(RaceGraph graph, LayoutResult res) {
        java.util.Map<String, float[]> hit = BADGES.get(res);
        if (hit != null) return hit;
        if (BADGES.size() > 12) BADGES.clear();
        java.util.Map<String, float[]> m = new java.util.HashMap<>();
        for (GNode n : graph.nodes.values()) {
            if (n.fold == null) continue;
            PointD p = res.positions().get(n.id);
            if (p == null) continue;
            int bw = RebirthDraw.miniInk(String.valueOf(n.fold.size())) + 5;
            // 依次试左上、右上、左下、右下，取第一个不碰别的位置；都碰时用左上
            float[][] off = {{-5 - bw, -13f}, {5, -13f}, {-5 - bw, 6f}, {5, 6f}};
            float[] best = off[0];
            for (float[] o : off) {
                if (badgeFree(res, n.id, (float) p.x() + o[0], (float) p.y() + o[1], bw)) {
                    best = o;
                    break;
                }
            }
            m.put(n.id, best);
        }
        BADGES.put(res, m);
        return m;
    }

    /** 角标放在该位置是否不碰任何标签和其他节点。 */
    private static boolean badgeFree(LayoutResult res, String self, float sx, float sy, int bw) {
        for (Label l : res.labels().values()) {
            float lx = (float)l.x-2, ly = (float)l.y-2, lw = (float)l.w+5, lh = nl(l)*9+3;
            if (sx < lx+lw && sx+bw > lx && sy < ly+lh && sy+8 > ly) return false; }
        for (var e : res.positions().entrySet()) { if (e.getKey().equals(self)) continue;
            PointD q = e.getValue(); if (sx < q.x()+6 && sx+bw > q.x()-6 && sy < q.y()+6 && sy+8 > q.y()-6) return false; }
        return true; }

    /**
     * The count is the main lines (1 when L.lines is null) plus the condition lines: condLines'
     * size, otherwise 1 if cond is set, otherwise 0. Example: no lines list with a cond gives 2.
     */
    private static int nl(Label L) { return (L.lines == null ? 1 : L.lines.size()) + (L.condLines != null ? L.condLines.size() : L.cond != null ? 1 : 0); }

    /** 标签逐行转成 FormattedCharSequence（按 result 身份缓存）。 */
    private static java.util.Map<Label, net.minecraft.util.FormattedCharSequence[]> lines(LayoutResult res) {
        java.util.Map<Label, net.minecraft.util.FormattedCharSequence[]> hit = LINES.get(res);
        if (hit != null) return hit;
        // Once more than 12 results are cached, the line, long-awakening, slot and dashed-part
        // maps are cleared together; BADGES keeps its own limit in badges.
        if (LINES.size() > 12) { LINES.clear(); LONG_AWAKEN.clear(); SLOTS.clear(); DASHED_PARTS.clear(); } // 缓存过多时四张表一起清
        java.util.Map<Label, net.minecraft.util.FormattedCharSequence[]> m = new java.util.IdentityHashMap<>();
        for (Label L : res.labels().values()) {
            // A label with neither lines nor text still gets one empty line, so the array always
            // has at least one entry.
            List<String> lines = L.lines != null ? L.lines : List.of(L.text == null ? "" : L.text);
            List<String> condLines = L.condLines != null ? L.condLines : L.cond != null ? List.of(L.cond) : List.of();
            m.put(L, new net.minecraft.util.FormattedCharSequence[lines.size() + condLines.size()]);
            fill(m.get(L), 0, lines);
            fill(m.get(L), lines.size(), condLines);
        }
        LINES.put(res, m); return m;
    }
    private static void fill(net.minecraft.util.FormattedCharSequence[] out, int at, List<String> lines) {
        for (int i = 0; i < lines.size(); i++) out[at + i] = Component.literal(lines.get(i)).getVisualOrderText();
    }

    // 边的实际绘制部分：只存与原折线不同的，按 result 身份缓存
    private static final java.util.Map<LayoutResult, java.util.Map<RoutedEdge, java.util.List<double[]>>> DASHED_PARTS = new java.util.IdentityHashMap<>();
    /**
     * Only parts returned as a different object are stored, since the check compares identity with
     * re.pts(); paintBody falls back to pts for every other edge.
     */
    private static java.util.Map<RoutedEdge, java.util.List<double[]>> dashedParts(RaceGraph graph, LayoutResult res) {
        java.util.Map<RoutedEdge, java.util.List<double[]>> hit = DASHED_PARTS.get(res);
        if (hit == null) {
            if (DASHED_PARTS.size() > 12) DASHED_PARTS.clear();
            hit = new java.util.IdentityHashMap<>();
            for (RoutedEdge re : res.edges()) { var p = EdgeStyle.drawnPart(graph, re, res.edges()); if (p != re.pts()) hit.put(re, p); }
            DASHED_PARTS.put(res, hit);
        }
        return hit;
    }

    // 长跨度唤醒边集合，按 result 身份缓存
    private static final java.util.Map<LayoutResult, java.util.Set<GEdge>> LONG_AWAKEN = new java.util.IdentityHashMap<>();
    /**
     * The set is identity based, so membership relies on the same GEdge objects being used in
     * n.outE.
     */
    private static java.util.Set<GEdge> longAwakenings(RaceGraph graph, LayoutResult res) {
        java.util.Set<GEdge> s = LONG_AWAKEN.get(res);
        if (s == null) { s = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
            for (RoutedEdge re : res.edges()) if (GraphLayout.hidesAwakening(graph, re)) s.add(re.e());
            LONG_AWAKEN.put(res, s); }
        return s;
    }
    /** 节点的出边里是否有长跨度唤醒边。 */
    private static boolean hasLongAwaken(GNode n, java.util.Set<GEdge> longAw) {
        // Returns true only for an AWAKEN edge among the node's outgoing edges that is also in the
        // long-awakening set.
        if (longAw.isEmpty()) return false;
        for (GEdge e : n.outE) if (e.kind == EdgeKind.AWAKEN && longAw.contains(e)) return true;
        return false;
    }

    /** 在根节点上补画长跨度唤醒角标。 */
    public static void rootPipOver(GuiGraphics g, RaceGraph graph, LayoutResult res, GNode n, float cx, float cy) {
        if (graph == null || res == null || n == null || !n.root || res.pitch() < DETAIL_PITCH) return;
        if (!hasLongAwaken(n, longAwakenings(graph, res))) return;
        sprite(g, RebirthArt.NODE_PIP, cx + ROOT_PIP_DX, cy + ROOT_PIP_DY, 0xFFC266FF, 1f);
    }

    /** 本图出现过哪些 {@link #PIP_FURTHER} / {@link #PIP_SELF}——图例据此画色点。 */
    public static int pips(RaceGraph graph, LayoutResult res) {
        // Only nodes that have a position count, and the mask stays 0 below the detail pitch,
        // matching when pips are actually drawn.
        if (graph == null || res == null || res.pitch() < DETAIL_PITCH) return 0;
        int mask = 0;
        java.util.Set<GEdge> longAw = longAwakenings(graph, res);
        for (GNode n : graph.nodes.values()) {
            if (res.positions().get(n.id) == null) continue;
            if (hasLongAwaken(n, longAw)) mask |= PIP_FURTHER;
            if (n.selfAw && !n.root) mask |= PIP_SELF;
        }
        return mask;
    }

    /** 共用图例项：角标样 + 短字。返回占用宽度（0=没有或放不下）；被浮层挡住时不画。 */
    public static int legendPip(GuiGraphics g, RaceGraph graph, LayoutResult res, float x, float y, float maxX, @Nullable Overlays ov) {
        int mask = pips(graph, res);
        if (mask == 0) return 0;
        String nm = RebirthText.str(mask == PIP_SELF ? "paths.pip.self" : "paths.pip");
        if (x + 8 + RebirthDraw.miniInk(nm) > maxX) nm = RebirthText.str("paths.pip.short");
        int w = 8 + RebirthDraw.miniInk(nm);
        if (x + w > maxX || (ov != null && ov.any() && ov.hides(x - 1, y - 2, w + 2, 9))) return x + w > maxX ? 0 : w;
        sprite(g, RebirthArt.NODE_PIP, x, y, 0xFFC266FF, 1f);
        RebirthDraw.mini(g, ov, nm, x + 8, y, Palette.muted());
        return w;
    }

    /** 角标的提示文案（paths.pip.tip）。 */
    public static Component pipTip() {
        return RebirthText.tr("paths.pip.tip");
    }

    /** 按 sprite 自身尺寸绘制并着色。 */
    private static void sprite(GuiGraphics g, Sprite s, float x, float y, int tint, float alpha) {
        // The sprite's own width and height are used, and the tint's alpha is scaled by alpha.
        RebirthDraw.spriteAt(g, s, x, y, s.w(), s.h(), Palette.alpha(tint, alpha));
    }

    // == 边 ========================================================

    public static int color(EdgeKind kind) {
        // Item and event edges share one colour, and every kind not listed falls back to light
        // blue.
        return switch (kind) {
            case AWAKEN -> 0xFFC266FF;
            case FATE   -> 0xFF8FF3FF;
            case ITEM, EVENT -> 0xFF55FFFF;
            default     -> 0xFF6FD8FF;
        };
    }

    /** 边的虚线段（null = 实线）。 */
    @Nullable
    private static float[] dash(EdgeKind kind) {
        return switch (kind) {
            case ITEM, EVENT -> DASH_SPECIAL;
            case FATE -> DASH_FATE;
            case AWAKEN -> DASH_AWAKEN;
            default -> null;
        };
    }

    /** 沿折线画（虚线相位沿弧长连续；实线端点外延半个线宽，让折角处衔接）。 */
    static void polyline(GuiGraphics g, List<double[]> pts, float pan, float width,
                          @Nullable float[] dash, int argb) {
        if (pts == null || pts.size() < 2) return;
        float half = width / 2f;
        float s = 0f; // 已走过的弧长（虚线相位连续用）
        for (int i = 1; i < pts.size(); i++) {
            float ax = (float) pts.get(i - 1)[0] - pan, ay = (float) pts.get(i - 1)[1];
            float bx = (float) pts.get(i)[0] - pan, by = (float) pts.get(i)[1];
            float len = (float) Math.hypot(bx - ax, by - ay);
            // Segments shorter than 1e-4 are skipped so that the division by len in segment cannot
            // blow up.
            if (len < 1e-4f) continue;
            if (dash == null) segment(g, ax, ay, bx, by, 0f, len, len, half, argb, true);
            else {
                // The period is the sum of the dash entries, for example 5 for {3,2}.
                float period = 0f; for (float v : dash) period += v;
                float t = 0f;
                while (t < len) {
                    // 相位 = (绝对弧长 + t) 在周期里的位置；从该向前吃 dash[k] 段，偶数段为实心
                    float phase = (s + t) % period, acc = 0f;
                    int k = 0;
                    while (k < dash.length && acc + dash[k] <= phase) { acc += dash[k]; k++; }
                    // The clamp keeps k a valid index when float rounding leaves phase at or past
                    // the last boundary.
                    k = Math.min(k, dash.length - 1);
                    float e = Math.min(len, t + (acc + dash[k] - phase));
                    if ((k & 1) == 0) segment(g, ax, ay, bx, by, t, e, len, half, argb, false);
                    // The 1e-4 nudge makes t move strictly forward, so the loop cannot stall on a
                    // boundary.
                    t = e + 1e-4f;
                }
            }
            s += len;
        }
    }

    /**
     * Interpolates the points at arc distances t0 and t1 along a to b; solid calls pass 0 and len,
     * so the whole segment is drawn.
     */
    private static void segment(GuiGraphics g, float ax, float ay, float bx, float by,
                                float t0, float t1, float len, float half, int argb, boolean extend) {
        float sx = ax + (bx - ax) * t0 / len, sy = ay + (by - ay) * t0 / len;
        float ex = ax + (bx - ax) * t1 / len, ey = ay + (by - ay) * t1 / len;
        // 横线、竖线画成矩形；实线时两端外延半个线宽
        float in = extend ? half : 0f;
        // Horizontal and vertical pieces become filled rectangles; with extend set they grow by
        // half the width at both ends, so solid corners meet without a notch.
        if (Math.abs(sy - ey) < 1e-4f) GuiShapes.rect(g, Math.min(sx, ex) - in, sy - half, Math.max(sx, ex) + in, sy + half, argb);
        else if (Math.abs(sx - ex) < 1e-4f) GuiShapes.rect(g, sx - half, Math.min(sy, ey) - in, sx + half, Math.max(sy, ey) + in, argb); // 竖线
        else Draw.lineGeom(g, sx, sy, ex, ey, half * 2f, argb); // 斜线
    }

    /**
     * Draws a fixed '>' with 3-pixel arms at the last point, whatever direction the final segment
     * runs.
     */
    private static void arrow(GuiGraphics g, List<double[]> pts, float pan, int argb) {
        if (pts == null || pts.isEmpty()) return;
        double[] tip = pts.get(pts.size() - 1);
        float x = (float) tip[0] - pan, y = (float) tip[1];
        int n = 3;
        // 末端画 > 形箭头
        Draw.lineGeom(g, x - n, y - n + 0.5f, x, y, 1f, argb);
        Draw.lineGeom(g, x, y, x - n, y + n - 0.5f, 1f, argb);
    }

    // == 命中 ========================================================

    @Nullable
    public static String hitNode(RaceGraph graph, LayoutResult res, double mx, double my, double pan) {
        if (graph == null || res == null) return null;
        for (var en : res.labels().entrySet()) {
            Label L = en.getValue();
            double x0 = L.x - 1 - pan, y0 = L.y - 1;
            if (mx >= x0 && mx < x0 + L.w + 3 && my >= y0 && my < y0 + nl(L) * 9 + 1) return en.getKey();
        }
        // 角标只在行距足够时画，命中判断与绘制同档
        java.util.Set<GEdge> longAw = res.pitch() >= DETAIL_PITCH ? longAwakenings(graph, res) : null;
        for (var en : res.positions().entrySet()) {
            PointD p = en.getValue();
            double cx = p.x() - pan;
            if (mx >= cx - 6 && mx < cx + 6 && my >= p.y() - 6 && my < p.y() + 6) return en.getKey();
            // 长跨度唤醒角标也算命中该节点
            GNode n = longAw == null ? null : graph.node(en.getKey());
            if (n != null && hasLongAwaken(n, longAw)) {
                // The pip box reuses the drawing offsets (root offsets, or 2 and -6), moved 1
                // pixel up and left and 7 pixels square, so it frames the drawn pip.
                double pcx = cx + (n.root ? ROOT_PIP_DX : 2) - 1, pcy = p.y() + (n.root ? ROOT_PIP_DY : -6) - 1;
                if (mx >= pcx && mx < pcx + 7 && my >= pcy && my < pcy + 7) return en.getKey();
            }
        }
        return null;
    }
}
