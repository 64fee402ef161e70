package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Layered layout of a race graph: every node hangs in a single slot tree (with
 * bend slots on edges that span several ranks), crossings are reduced by
 * reordering siblings and by trying alternative tree edges, and slots are then
 * placed with a tidy-tree pass.
 */
final class Layered {
  private static final int SEARCH_BUDGET = 1500;
  private static final int PERMUTE_MAX = 4;
  private static final double DUMMY_HALF = 0.3;
  private static final double NEAR = 0.3;

  /** One placed box or bend. Bends are null-node slots with a single parent. */
  static final class Slot {
    final String id;           //node id for nodes, "dummy:<edge>@<rank>" for bends
    final GNode node;          //null = bend
    final int rank;
    final GEdge edge;          //bends: the edge this piece of track carries
    final int key;             //sibling sort key: bfs*4 for nodes, the target's bfs*4+1 for bends

    Slot parent;
    GEdge up;                  //edge to parent (null for root and root-attached orphans)
    final List<Slot> kids = new ArrayList<>();

    double unit;               //centre on the cut-unit plane
    int order;                 //draw order within the layer
    double rel;                //offset from the parent's centre (sibling spread)
    double[] top;              //per-rank lower extent of the subtree, NaN where empty
    double[] bot;              //per-rank upper extent of the subtree, NaN where empty
    boolean centred;           //moved by the centring pass

    Slot(String id, GNode node, int rank, GEdge edge, int key) {
      this.id = id;
      this.node = node;
      this.rank = rank;
      this.edge = edge;
      this.key = key;
    }

    boolean dummy() {
      return node == null;
    }
  }

  final RaceGraph G;
  final int C;

  final Map<String, Slot> real = new LinkedHashMap<>();
  final List<Slot> all = new ArrayList<>();
  final List<List<Slot>> layers = new ArrayList<>();
  /** Bend chain of each multi-rank edge, from the source downward. */
  final Map<GEdge, List<Slot>> chains = new IdentityHashMap<>();
  /** Edges that form the slot tree's parent links. */
  final Set<GEdge> tree = Collections.newSetFromMap(new IdentityHashMap<>());
  /** Per-gap links used for crossing counts. */
  private final List<List<Slot[]>> links = new ArrayList<>();
  /** Links of non-tree edges. */
  private final List<Slot[]> extra = new ArrayList<>();

  Slot root;
  double minUnit;
  double maxUnit;
  /** Half-extent of final or folded nodes in cut units. */
  double tallHalf = 0.5;

  private int budget;
  /** Nodes whose lowest-ranked forward in-edge source reaches another in-edge
   *  source; that edge is always their tree edge. */
  private final Map<String, GEdge> shortcut = new LinkedHashMap<>();

  Layered(RaceGraph graph, int layerCount) {
    G = graph;
    C = layerCount;
    for (int i = 0; i < layerCount; i++) {
      layers.add(new ArrayList<>());
      links.add(new ArrayList<>());
    }
    for (GNode n : graph.nodes.values()) {
      GEdge sc = n.root ? null : shortcutIn(n);
      if (sc != null) {
        shortcut.put(n.id, sc);
      }
    }
    build(Map.of());
  }

  //tree construction

  private void build(Map<String, GEdge> promoted) {
    real.clear();
    all.clear();
    chains.clear();
    tree.clear();
    extra.clear();
    for (List<Slot[]> gap : links) {
      gap.clear();
    }
    for (GNode n : G.nodes.values()) {
      Slot s = new Slot(n.id, n, n.rank, null, n.bfs * 4);
      real.put(n.id, s);
      all.add(s);
    }
    root = real.get(G.root);

    //Tree edges: the promoted edge where one is given, otherwise treeIn's choice.
    for (GNode n : G.nodes.values()) {
      if (n.root) {
        continue;
      }
      GEdge e = promoted.containsKey(n.id) ? promoted.get(n.id) : treeIn(n);
      if (e == null) {
        continue;
      }
      tree.add(e);
      hang(real.get(e.u), e, n.rank, real.get(n.id));
    }

    //Non-tree forward edges spanning two or more ranks get an open bend chain.
    for (GEdge e : G.edges) {
      if (e.back || tree.contains(e) || e.kind == EdgeKind.AWAKEN) {
        continue;
      }
      // Edges spanning a single rank need no bends; they are linked directly between the two real
      // slots further down.
      if (G.nodes.get(e.v).rank - G.nodes.get(e.u).rank < 2) {
        continue;
      }
      hang(real.get(e.u), e, G.nodes.get(e.v).rank, null);
    }
    //Slots without a tree edge hang off the root so the hierarchy stays one tree.
    for (Slot s : real.values()) {
      if (s != root && s.parent == null) {
        attach(root, s, null);
      }
    }

    //Links between adjacent ranks: parent links first, then non-tree edges
    //(longer ones from the last bend of their chain).
    for (Slot c : all) {
      // A parent two or more ranks up is the root holding an orphan; that attachment carries no
      // link and adds no crossings.
      if (c.parent != null && c.parent.rank == c.rank - 1) {
        links.get(c.parent.rank).add(new Slot[] {c.parent, c});
      }
    }
    for (GEdge e : G.edges) {
      if (e.back || tree.contains(e)) {
        continue;
      }
      int ru = G.nodes.get(e.u).rank;
      int rv = G.nodes.get(e.v).rank;
      // Adjacent-rank edges link real slots directly; longer non-awaken edges link from their
      // chain's last bend; awaken edges spanning more than one rank get no link at all.
      Slot[] link = rv - ru == 1
          ? new Slot[] {real.get(e.u), real.get(e.v)}
          : (rv - ru) > 1 && e.kind != EdgeKind.AWAKEN
              ? new Slot[] {last(chains.get(e)), real.get(e.v)}
              : null;
      if (link != null) {
        links.get(link[0].rank).add(link);
        extra.add(link);
      }
    }
  }

  /** The edge that hangs a node in the tree: its shortcut edge if it has one,
   *  otherwise the best forward in-edge of the lowest class. */
  private GEdge treeIn(GNode n) {
    //Within a class the highest-ranked source wins; ties go to the source
    //with fewer primary in-edges.
    GEdge best = shortcut.get(n.id);
    // Classes are tried in order and the first that yields an edge stops the search, so an awaken
    // edge becomes a tree edge only when no plain or special edge exists.
    for (int tier = 0; tier < 3 && best == null; tier++) { //0=plain 1=special 2=awaken
      for (GEdge e : n.inE) {
        if (e.back || G.nodes.get(e.u).rank >= n.rank || treeClass(e) != tier) {
          continue;
        }
        // The first candidate gets span 1 so it is always taken; later ones win only with a
        // higher-ranked source, or an equal rank and fewer primary in-edges.
        int span = best == null ? 1 : G.nodes.get(e.u).rank - G.nodes.get(best.u).rank;
        if (span > 0 || span == 0 && primaryIns(G.nodes.get(e.u))
            < primaryIns(G.nodes.get(best.u))) {
          best = e;
        }
      }
    }
    return best;
  }

  /** Among the forward in-edges of the lowest class, the lowest-ranked source
   *  that reaches a higher-ranked candidate source; null if there is none. */
  private GEdge shortcutIn(GNode n) {
    int tier = 2;
    for (GEdge e : n.inE) {
      if (forward(e)) {
        tier = Math.min(tier, treeClass(e));
      }
    }
    List<GEdge> cands = new ArrayList<>();
    for (GEdge e : n.inE) {
      if (forward(e) && treeClass(e) == tier) {
        cands.add(e);
      }
    }
    GEdge out = null;
    for (GEdge e : cands) {
      int ru = G.nodes.get(e.u).rank;
      // Only a source ranked strictly lower than the current pick can replace it, so the lowest
      // qualifying source is returned.
      if (out != null && ru >= G.nodes.get(out.u).rank) {
        continue;
      }
      for (GEdge other : cands) {
        if (other != e && G.nodes.get(other.u).rank > ru && reaches(e.u, other.u)) {
          out = e;
          break;
        }
      }
    }
    return out;
  }

  private static int treeClass(GEdge e) {
    return e.kind == EdgeKind.AWAKEN ? 2 : e.kind.special() ? 1 : 0;
  }

  private boolean forward(GEdge e) {
    return !e.back && e.kind != EdgeKind.AWAKEN && G.nodes.get(e.v).rank > G.nodes.get(e.u).rank;
  }

  /** Whether {@code to} can be reached from {@code from} over forward edges. */
  private boolean reaches(String from, String to) {
    List<String> stack = new ArrayList<>(List.of(from));
    Set<String> seen = new HashSet<>();
    for (int i = 0; i < stack.size(); i++) {
      for (GEdge e : G.nodes.get(stack.get(i)).outE) {
        if (!forward(e)) {
          continue;
        }
        if (e.v.equals(to)) {
          return true;
        }
        if (seen.add(e.v)) {
          stack.add(e.v);
        }
      }
    }
    return false;
  }

  private int primaryIns(GNode n) {
    int c = 0;
    for (GEdge e : n.inE) {
      if (!e.back && e.kind != EdgeKind.AWAKEN) {
        c++;
      }
    }
    return c;
  }

  /** Hangs an edge as bend slots down to {@code toRank}; a null end leaves the chain open. */
  private void hang(Slot from, GEdge edge, int toRank, Slot end) {
    //Bends sort just after their target's position in the bfs order.
    int key = G.nodes.get(edge.v).bfs * 4 + 1;
    Slot prev = from;
    for (int r = from.rank + 1; r < toRank; r++) {
      Slot d = new Slot("dummy:" + edge.id + "@" + r, null, r, edge, key);
      chains.computeIfAbsent(edge, k -> new ArrayList<>()).add(d);
      all.add(d);
      attach(prev, d, edge);
      prev = d;
    }
    if (end != null) {
      attach(prev, end, edge);
    }
  }

  private static void attach(Slot parent, Slot child, GEdge up) {
    child.parent = parent;
    child.up = up;
    parent.kids.add(child);
  }

  private static Slot last(List<Slot> chain) {
    return chain.get(chain.size() - 1);
  }

  /** A childless bend of a non-tree edge; it also reserves room on the rank below. */
  private boolean reserves(Slot s) {
    return s.dummy() && s.kids.isEmpty() && !tree.contains(s.edge);
  }

  /** Children that count when centring a parent over its fan. */
  private static boolean primary(Slot kid) {
    return kid.up == null || kid.up.kind != EdgeKind.AWAKEN;
  }

  //crossing reduction

  /** Per source rank, the number of distinct targets of non-tree links whose
   *  source node has at least two links. */
  int[] mergeGaps() {
    Map<Slot, Integer> arrivals = new IdentityHashMap<>();
    for (List<Slot[]> gap : links) {
      for (Slot[] l : gap) {
        arrivals.merge(l[0], 1, Integer::sum);
      }
    }
    int[] out = new int[C];
    List<Slot> counted = new ArrayList<>();
    for (Slot[] l : extra) {
      if (!l[0].dummy() && arrivals.getOrDefault(l[0], 0) >= 2 && !counted.contains(l[1])) {
        counted.add(l[1]);
        out[l[0].rank]++;
      }
    }
    return out;
  }

  /** Orders siblings to reduce crossings, then tries promoting long forward
   *  edges to tree edges one at a time, keeping each promotion that lowers
   *  the crossing count. */
  void order() {
    budget = SEARCH_BUDGET;
    int best = arrange(true);
    if (best == 0) {
      return;
    }
    LinkedHashMap<String, GEdge> kept = new LinkedHashMap<>();
    Map<String, List<String>> keptOrders = snapshot();

    for (GEdge e : G.edges) {
      GNode u = G.nodes.get(e.u);
      GNode v = G.nodes.get(e.v);
      // The check sits before the filter, so the loop ends as soon as crossings reach zero or the
      // shared search budget runs out.
      if (best == 0 || budget <= 0) {
        break;
      }
      // A node with a shortcut always takes that edge in treeIn, so promoting another of its edges
      // would change nothing.
      if (e.back || e.kind == EdgeKind.AWAKEN || tree.contains(e)
          || v.rank - u.rank < 2 || shortcut.containsKey(e.v)) {
        continue;
      }
      Map<String, GEdge> trial = new LinkedHashMap<>(kept);
      trial.put(e.v, e);
      build(trial);
      int c = arrange(true);
      if (c < best) {
        best = c;
        // The cast holds because trial is always built as a LinkedHashMap.
        kept = (LinkedHashMap<String, GEdge>) trial;
        keptOrders = snapshot();
      } else {
        // Rebuilding creates new slot objects, so the kept sibling orders are reapplied by slot id
        // rather than object identity.
        build(kept); //back to the last kept tree and its sibling orders
        restore(keptOrders);
      }
    }
  }

  private int arrange(boolean thorough) {
    if (thorough) {
      sortKids(root);
    }
    layout();
    int total = crossings(0);
    //Only parents with children on a non-tree link's path are reordered.
    for (int pass = 0; pass < 3 && total > 0 && budget > 0; pass++) {
      int passStart = total;
      Set<Slot> touched = extraTouch();
      List<Slot> slots = new ArrayList<>();
      slots.add(root);
      for (int i = 0; i < slots.size(); i++) {
        slots.addAll(slots.get(i).kids);
      }
      for (Slot p : slots) {
        if (total == 0 || budget <= 0) {
          break;
        }
        if (p.kids.size() < 2) {
          continue;
        }
        List<Slot> lanes = new ArrayList<>();
        for (Slot c : p.kids) {
          if (touched.contains(c)) {
            lanes.add(c);
          }
        }
        if (lanes.isEmpty()) {
          continue;
        }
        total = p.kids.size() <= PERMUTE_MAX
            ? permute(p, total)
            : insert(p, lanes, total);
      }
      if (total == passStart) {
        break;
      }
    }
    return total;
  }

  /** Sibling orders of every slot with more than one child, by slot id. */
  private Map<String, List<String>> snapshot() {
    Map<String, List<String>> out = new HashMap<>();
    for (Slot s : all) {
      if (s.kids.size() > 1) {
        List<String> ids = new ArrayList<>();
        for (Slot k : s.kids) {
          ids.add(k.id);
        }
        out.put(s.id, ids);
      }
    }
    return out;
  }

  private void restore(Map<String, List<String>> orders) {
    sortKids(root);
    for (Slot s : all) {
      List<String> ids = orders.get(s.id);
      if (ids != null) {
        // Ids missing from the snapshot get index -1 and sort first; the sort is stable, so their
        // key order from sortKids is kept.
        s.kids.sort((a, b) -> Integer.compare(ids.indexOf(a.id), ids.indexOf(b.id)));
      }
    }
    layout();
  }

  /** Tries every order of a small fan (Heap's algorithm) and keeps the best. */
  private int permute(Slot parent, int total) {
    // Reordering this parent's children changes only gaps from its rank downward, so the gaps
    // above are counted once.
    int fixed = crossingsUpTo(parent.rank); //gaps the permutation can't touch
    List<Slot> bestOrder = new ArrayList<>(parent.kids);
    List<Slot> arr = new ArrayList<>(parent.kids);
    int[] dir = new int[arr.size()];
    for (int i = 1; i < arr.size(); ) {
      if (budget <= 0) {
        break;
      }
      if (dir[i] < i) {
        // Heap's algorithm: an even i swaps with index 0, an odd i with dir[i]; i resets to 1
        // after each new order.
        Collections.swap(arr, i % 2 == 0 ? 0 : dir[i], i);
        dir[i]++;
        i = 1;
        // Every order tried costs one unit of budget; when the budget runs out, the best order
        // found so far is kept.
        parent.kids.clear();
        parent.kids.addAll(arr);
        layout();
        budget--;
        int c = fixed + crossings(parent.rank);
        if (c < total) {
          total = c;
          bestOrder = new ArrayList<>(arr);
        }
      } else {
        dir[i] = 0;
        i++;
      }
    }
    parent.kids.clear();
    parent.kids.addAll(bestOrder);
    layout();
    return total;
  }

  /** Move-insert refinement for wide fans: only the given lanes move. */
  private int insert(Slot parent, List<Slot> lanes, int total) {
    int fixed = crossingsUpTo(parent.rank); //only later gaps can improve
    for (Slot lane : lanes) {
      List<Slot> cur = new ArrayList<>(parent.kids);
      for (int pos = 0; pos < cur.size() && budget > 0; pos++) {
        List<Slot> cand = new ArrayList<>(cur);
        cand.remove(lane);
        cand.add(pos, lane);
        if (cand.equals(cur)) {
          continue;
        }
        parent.kids.clear();
        parent.kids.addAll(cand);
        layout();
        budget--;
        int c = fixed + crossings(parent.rank);
        if (c < total) {
          total = c;
          cur = cand;
        }
      }
      parent.kids.clear();
      parent.kids.addAll(cur);
      layout();
    }
    return total;
  }

  /** Slots on the path from any non-tree link end up to the root. */
  private Set<Slot> extraTouch() {
    Set<Slot> touched = Collections.newSetFromMap(new IdentityHashMap<>());
    for (Slot[] l : extra) {
      for (Slot s : l) {
        // Stops at the first slot already collected, since its ancestors are already in the set.
        for (; s != null && touched.add(s); s = s.parent) {
          //stops at the first slot already collected
        }
      }
    }
    return touched;
  }

  private void sortKids(Slot p) {
    p.kids.sort((a, b) -> Integer.compare(a.key, b.key));
    for (Slot k : p.kids) {
      sortKids(k);
    }
  }

  /** Rebuild layers in tree preorder and assign per-layer draw orders. */
  void layout() {
    for (List<Slot> l : layers) {
      l.clear();
    }
    dfs(root);
    for (List<Slot> layer : layers) {
      for (int i = 0; i < layer.size(); i++) {
        layer.get(i).order = i;
      }
    }
  }

  private void dfs(Slot s) {
    layers.get(s.rank).add(s);
    for (Slot k : s.kids) {
      dfs(k);
    }
  }

  /** Crossings in every gap from {@code from} downward, order fixed. */
  int crossings(int from) {
    int total = 0;
    for (int i = Math.max(0, from); i + 1 < C; i++) {
      total += pairCrossings(i);
    }
    return total;
  }

  /** Crossings in the gaps above {@code rank}. */
  private int crossingsUpTo(int rank) {
    int total = 0;
    for (int i = 0; i < rank && i + 1 < C; i++) {
      total += pairCrossings(i);
    }
    return total;
  }

  /** O(m log m) Fenwick inversion count keyed by endpoint orders. */
  private int pairCrossings(int gap) {
    List<Slot[]> pairs = links.get(gap);
    int m = pairs.size();
    if (m < 2) {
      return 0;
    }
    long[] keys = new long[m];
    for (int i = 0; i < m; i++) {
      // The source order goes in the high 32 bits, so sorting the keys orders links by source and
      // then by target; the int cast below keeps only the target order.
      keys[i] = ((long) pairs.get(i)[0].order << 32) | pairs.get(i)[1].order;
    }
    Arrays.sort(keys);
    int width = layers.get(gap + 1).size();
    int[] tree = new int[width + 1];
    int inversions = 0;
    for (int i = 0; i < m; i++) {
      // Target orders are below the width of the next layer, so buckets run from 1 to width.
      int bucket = (int) keys[i] + 1;
      int below = 0;
      // Fenwick prefix sum over buckets 1..bucket, giving how many earlier links end at or before
      // this target.
      for (int j = bucket; j > 0; j -= j & -j) {
        below += tree[j];
      }
      // Of the i links already counted, those whose target lies strictly after this one cross it;
      // equal targets share a bucket and count as no crossing.
      inversions += i - below;
      for (int j = bucket; j <= width; j += j & -j) {
        tree[j]++;
      }
    }
    return inversions;
  }

  //placement

  /** Places ranks {@code from..to}: stacks the subtrees by their profiles,
   *  assigns units, centres eligible nodes, and returns the width used. */
  double tidy(int from, int to) {
    List<Slot> tops = from == 0 ? List.of(root) : layers.get(from);
    double[] offsets = stack(tops, to);
    for (int i = 0; i < tops.size(); i++) {
      assign(tops.get(i), offsets[i], to);
    }
    centre(from, to);
    minUnit = Double.POSITIVE_INFINITY;
    maxUnit = Double.NEGATIVE_INFINITY;
    for (int r = from; r <= to; r++) {
      for (Slot s : layers.get(r)) {
        minUnit = Math.min(minUnit, s.unit);
        maxUnit = Math.max(maxUnit, s.unit);
      }
    }
    return tops.isEmpty() ? 0.0 : maxUnit - minUnit;
  }

  /** Moves an only child of a node under the middle of its parent and the
   *  other adjacent-rank sources of its links, when all of them share the
   *  parent's fork and the move collides with nothing. */
  private void centre(int from, int to) {
    for (int r = from; r <= to; r++) {
      for (Slot s : layers.get(r)) {
        s.centred = false;
      }
    }
    for (int r = from + 1; r <= to; r++) {
      for (Slot s : layers.get(r)) {
        Slot parent = s.parent;
        if (!s.dummy() && parent != null && !parent.dummy() && parent.rank == r - 1
            && parent.kids.size() == 1) {
          double lo = parent.unit;
          double hi = parent.unit;
          boolean any = false;
          boolean ok = true;
          for (Slot[] l : extra) {
            if (l[1] != s) {
              continue;
            }
            if (l[0].dummy() || l[0].rank != r - 1) {
              ok = false;
              break;
            }
            if (fork(l[0]) != fork(parent)) {
              ok = false;
              break;
            }
            any = true;
            lo = Math.min(lo, l[0].unit);
            hi = Math.max(hi, l[0].unit);
          }
          double shift = (lo + hi) / 2.0 - s.unit;
          // Shifts within 1e-09 are skipped so the centred flag marks only slots that really
          // moved.
          if (ok && any && Math.abs(shift) > 1e-09 && free(s, shift, to)) {
            for (Slot moved : subtree(s, to)) {
              moved.unit += shift;
            }
            s.centred = true;
          }
        }
      }
    }
  }

  /** The nearest ancestor with more than one child, or null. */
  private static Slot fork(Slot s) {
    while (s.parent != null && s.parent.kids.size() == 1) {
      s = s.parent;
    }
    return s.parent;
  }

  private List<Slot> subtree(Slot top, int to) {
    List<Slot> out = new ArrayList<>();
    out.add(top);
    for (int i = 0; i < out.size(); i++) {
      Slot s = out.get(i);
      if (s.rank < to) {
        out.addAll(s.kids);
      }
    }
    return out;
  }

  /** Whether shifting the subtree of {@code top} by {@code shift} keeps it
   *  clear of every other slot and reserved bend gap on its ranks. */
  private boolean free(Slot top, double shift, int to) {
    Set<Slot> moving = Collections.newSetFromMap(new IdentityHashMap<>());
    moving.addAll(subtree(top, to));
    for (int r = top.rank; r <= to; r++) {
      List<double[]> mine = new ArrayList<>();
      List<double[]> others = new ArrayList<>();
      for (Slot s : layers.get(r)) {
        double half = half(s);
        (moving.contains(s) ? mine : others).add(new double[] {s.unit - half, s.unit + half});
      }
      // Childless non-tree bends on the rank above reserve DUMMY_HALF on this rank, matching what
      // place() adds to their profile.
      for (Slot s : layers.get(r - 1)) {
        if (reserves(s)) {
          (moving.contains(s) ? mine : others).add(new double[] {s.unit - DUMMY_HALF, s.unit + DUMMY_HALF});
        }
      }
      for (double[] a : mine) {
        for (double[] b : others) {
          // The midpoints decide which side b lies on; only moving toward b can cause an overlap,
          // with a 1e-09 tolerance.
          if (a[0] + a[1] < b[0] + b[1] ? a[1] + shift > b[0] + 1e-09
              : a[0] + shift < b[1] - 1e-09) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /** Places each slot's subtree and returns sibling offsets packed as close
   *  as their profiles allow. */
  private double[] stack(List<Slot> row, int to) {
    double[] low = nan();
    double[] high = nan();
    double[] offsets = new double[row.size()];
    for (int i = 0; i < row.size(); i++) {
      Slot s = row.get(i);
      place(s, to);
      double off = 0.0;
      if (i > 0) {
        // The offset is the largest overlap against the profile stacked so far; with no shared
        // rank the sibling goes one unit after the previous one.
        off = Double.NEGATIVE_INFINITY;
        for (int r = 0; r < C; r++) {
          if (!Double.isNaN(high[r]) && !Double.isNaN(s.top[r])) {
            off = Math.max(off, high[r] - s.top[r]);
          }
        }
        if (off == Double.NEGATIVE_INFINITY) {
          off = offsets[i - 1] + 1.0;
        }
      }
      offsets[i] = off;
      for (int r = 0; r < C; r++) {
        if (!Double.isNaN(s.top[r])) {
          low[r] = Double.isNaN(low[r]) ? s.top[r] + off : Math.min(low[r], s.top[r] + off);
          high[r] = Double.isNaN(high[r]) ? s.bot[r] + off : Math.max(high[r], s.bot[r] + off);
        }
      }
    }
    return offsets;
  }

  private double[] nan() {
    double[] out = new double[C];
    Arrays.fill(out, Double.NaN);
    return out;
  }

  /** Computes a slot's subtree profile and its children's offsets. */
  private void place(Slot s, int to) {
    s.top = nan();
    s.bot = nan();
    // Children below rank to are left out, so the profile and placement stop at that rank.
    List<Slot> kids = s.rank < to ? s.kids : List.of();
    double half = half(s);
    if (kids.isEmpty()) {
      s.top[s.rank] = -half;
      s.bot[s.rank] = half;
      if (reserves(s) && s.rank < to) {
        s.top[s.rank + 1] = -DUMMY_HALF;
        s.bot[s.rank + 1] = DUMMY_HALF;
      }
      return;
    }
    double[] offsets = stack(kids, to);
    int first = -1;
    int lastPrimary = -1;
    for (int i = 0; i < kids.size(); i++) {
      if (primary(kids.get(i))) {
        first = first < 0 ? i : first;
        lastPrimary = i;
      }
    }
    // The parent centres over the first and last primary child; with no primary child it uses the
    // whole fan.
    int lo = first < 0 ? 0 : first;
    int hi = first < 0 ? kids.size() - 1 : lastPrimary;
    double mid = (offsets[lo] + offsets[hi]) / 2.0;
    //A child just off the centre line is brought under the parent by spreading
    //the siblings beyond it on its side.
    for (int i = 0; i < kids.size(); i++) {
      double gap = offsets[i] - mid;
      if (gap == 0.0 || !(Math.abs(gap) < NEAR)) {
        continue;
      }
      for (int j = 0; j < kids.size(); j++) {
        // Example: with mid 0 and a child at -0.2, earlier siblings shift by -0.4, so the midpoint
        // moves 0.2 left and ends up right above that child.
        offsets[j] += gap < 0.0 ? j < i ? 2.0 * gap : 0.0 : j > i ? 2.0 * gap : 0.0;
      }
      mid = (offsets[lo] + offsets[hi]) / 2.0;
      break;
    }
    for (int i = 0; i < kids.size(); i++) {
      Slot kid = kids.get(i);
      kid.rel = offsets[i] - mid;
      for (int r = 0; r < C; r++) {
        if (!Double.isNaN(kid.top[r])) {
          double t = kid.top[r] + kid.rel;
          double b = kid.bot[r] + kid.rel;
          s.top[r] = Double.isNaN(s.top[r]) ? t : Math.min(s.top[r], t);
          s.bot[r] = Double.isNaN(s.bot[r]) ? b : Math.max(s.bot[r], b);
        }
      }
    }
    // The parent's own row is set after merging the children, replacing whatever a child reached
    // at that rank.
    s.top[s.rank] = -half;
    s.bot[s.rank] = half;
  }

  private double half(Slot s) {
    // Bends are 0.3 wide on each side, ordinary nodes 0.5, and final or folded nodes use tallHalf.
    return s.node == null ? DUMMY_HALF : !s.node.isFinal && s.node.fold == null ? 0.5 : tallHalf;
  }

  private void assign(Slot s, double unit, int to) {
    s.unit = unit;
    if (s.rank < to) {
      for (Slot kid : s.kids) {
        assign(kid, unit + kid.rel, to);
      }
    }
  }
}
