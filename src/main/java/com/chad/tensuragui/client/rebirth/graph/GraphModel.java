/*
 * Turns GraphData into a RaceGraph of evolution forms through a fixed sequence of passes. It
 * filters edges, can cut the graph down to one lineage, and builds nodes. It then orders edges,
 * marks cycle-closing edges with a depth-first search from the root, and ranks nodes along a Kahn
 * topological order before deriving per-node flags. Long EVOLVE chains can then be folded, and
 * finish fills in the summary counts. Each pass reads what the previous one set, so ranking needs
 * the back marks and folding needs isFinal and exit; all methods are static and keep nothing
 * between calls.
 */
package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 종족 진화 그래프 모델 빌더 (순수 계산 · 상태 없음).
 */
public final class GraphModel {

    private GraphModel() {}

    /**
     * 그래프 생성 — 전체 폼 그래프 또는 계열 서브그래프.
     */
    public static RaceGraph graphOf(GraphData data, GraphOptions opts) {
        if (opts == null) {
            opts = GraphOptions.DEFAULT;
        }
        final String root = data.root();
        // Key of the result; with DEFAULT options and root R it comes out as "R|all|nofold".
        final String key = root + "|" + opts.key();
        final String lineage = opts.lineage() == null || opts.lineage().isEmpty() ? "all" : opts.lineage();
        final Map<String, NodeInfo> info = data.info() == null ? Map.of() : data.info();

        // Copied so the lineage filter can remove ids without touching the caller's list.
        final List<String> ids = new ArrayList<>(data.nodes() == null ? List.of() : data.nodes());

        if (!ids.contains(root)) {
            // 루트가 노드 목록에 없음 — 루트 단일 노드.
            return rootOnly(data, key, lineage);
        }

        final Set<String> idSet = new HashSet<>(ids);
        // id 부여: 소스 순서 (버려지는 가장자리도 id 소비).
        final List<GEdge> edges = new ArrayList<>();
        // 자각형(u==v) 수집 — 가장자리로 넣지 않고 폼 정보로만 남김.
        final Set<String> selfAw = new HashSet<>();
        int ei = 0;
        if (data.edges() != null) {
            for (EdgeData e : data.edges()) {
                // Self-loops are skipped before the counter advances, so unlike edges dropped for
                // a null kind or an unknown endpoint they take no id.
                if (e.from().equals(e.to())) {
                    selfAw.add(e.from());
                    continue;
                }
                GEdge rec = new GEdge(ei++, e.from(), e.to(), e.kind(),
                        e.reqs() == null ? List.of() : e.reqs(),
                        e.rule() == null ? NeedRule.NONE : e.rule(),
                        e.ep());
                // 종류 없음 또는 끝점이 노드 목록에 없으면 버림.
                if (e.kind() == null) {
                    continue;
                }
                // An edge survives only if both endpoints are listed nodes.
                if (idSet.contains(e.from()) && idSet.contains(e.to())) {
                    edges.add(rec);
                }
            }
        }

        // 계열 서브그래프: 계열 시작점에서 도달 가능한 노드 + 루트만.
        if (!"all".equals(lineage)) {
            // The root is placed in keep but never queued, so the search never expands through the
            // root's other successors, even if the lineage leads back to the root.
            Set<String> keep = new HashSet<>();
            keep.add(root);
            keep.add(lineage);
            ArrayDeque<String> q = new ArrayDeque<>();
            q.add(lineage);
            while (!q.isEmpty()) {
                String u = q.poll();
                for (GEdge e : edges) {
                    if (e.u.equals(u) && !keep.contains(e.v)) {
                        keep.add(e.v);
                        q.add(e.v);
                    }
                }
            }
            ids.removeIf(id -> !keep.contains(id));
            edges.removeIf(e -> !keep.contains(e.u) || !keep.contains(e.v)
                    // 루트에서는 계열 시작점으로 가는 가장자리만 유지.
                    || (e.u.equals(root) && !e.v.equals(lineage)));
        }

        final Map<String, GNode> nodes = new LinkedHashMap<>();
        // data.exits() 누락이면 출구 없음.
        final Set<String> exits = data.exits() == null ? Set.of() : data.exits();
        // Nodes are created in ids order, and the LinkedHashMap keeps that order for every later
        // pass over nodes.values().
        for (int ord = 0; ord < ids.size(); ord++) {
            String id = ids.get(ord);
            NodeInfo ninfo = info.get(id);
            if (ninfo == null) {
                // A node without info gets a placeholder that uses its id as the name and an EP of
                // 0.
                ninfo = new NodeInfo(id, id, 0.0);
            }
            GNode rec = new GNode(id, ord, ninfo, ninfo.name());
            rec.exit = exits.contains(id);
            rec.root = id.equals(root);
            rec.selfAw = selfAw.contains(id);
            nodes.put(id, rec);
        }

        // 가장자리 순서: 종류 순, 그다음 출발/도착 노드의 bfs 순.
        final List<GEdge> eo = edges;
        // eo is the same list as edges, so this sort also fixes the order stored in the RaceGraph;
        // List.sort is stable, so edges that tie on kind and on both bfs values keep their source
        // order.
        eo.sort((a, b) -> {
            final int k = a.kind.order() - b.kind.order();
            if (k != 0) {
                return k;
            }
            final int bf = nodes.get(a.u).bfs - nodes.get(b.u).bfs;
            if (bf != 0) {
                return bf;
            }
            return nodes.get(a.v).bfs - nodes.get(b.v).bfs;
        });
        // Adjacency lists are filled in sorted order, so the DFS and Kahn passes visit a node's
        // successors by kind first, then by bfs.
        for (GEdge e : eo) {
            nodes.get(e.u).outE.add(e);
            nodes.get(e.v).inE.add(e);
        }

        // 루트에서 반복 DFS — 스택 위 노드로 돌아가는 가장자리를 역방향(사이클)으로 표시.
        Map<String, Integer> state = new HashMap<>(); // 없음=미방문, 1=스택 위, 2=완료
        List<String> stk = new ArrayList<>();
        // Each frame's next-edge index sits in a one-element array, so it can be advanced in place
        // without replacing the list entry.
        List<int[]> cur = new ArrayList<>();
        stk.add(root);
        cur.add(new int[]{0});
        state.put(root, 1);
        while (!stk.isEmpty()) {
            int fi = stk.size() - 1;
            GNode f = nodes.get(stk.get(fi));
            int[] iv = cur.get(fi);
            if (iv[0] < f.outE.size()) {
                GEdge e = f.outE.get(iv[0]++);
                Integer st = state.get(e.v);
                // An edge to a node still on the stack closes a cycle; an edge to a finished node
                // (state 2) cannot close one and stays unmarked.
                if (st != null && st == 1) {
                    e.back = true;
                } else if (st == null) {
                    state.put(e.v, 1);
                    stk.add(e.v);
                    cur.add(new int[]{0});
                }
            } else {
                state.put(stk.get(fi), 2);
                stk.remove(fi);
                cur.remove(fi);
            }
        }

        // 역방향 가장자리를 뺀 위상 정렬 (Kahn). 시작 노드는 bfs 순.
        Map<String, Integer> inDeg = new HashMap<>();
        for (String id : ids) {
            inDeg.put(id, 0);
        }
        // Back edges are left out of in-degree so every cycle the DFS reached is broken and its
        // nodes can drop to zero.
        for (GEdge e : edges) {
            if (!e.back) {
                inDeg.merge(e.v, 1, Integer::sum);
            }
        }
        List<String> sources = new ArrayList<>();
        for (String id : ids) {
            // A node on a cycle the DFS never reached keeps a positive in-degree, never becomes a
            // source and never enters kout.
            if (inDeg.get(id) == 0) {
                sources.add(id);
            }
        }
        // Sources start in bfs order, so the same input always yields the same kout order.
        sources.sort((x, y) -> nodes.get(x).bfs - nodes.get(y).bfs);
        ArrayDeque<String> kq = new ArrayDeque<>(sources);
        List<String> kout = new ArrayList<>();
        while (!kq.isEmpty()) {
            String uid = kq.poll();
            kout.add(uid);
            List<GEdge> outs = nodes.get(uid).outE;
            for (GEdge e : outs) {
                if (e.back) {
                    continue;
                }
                String vid = e.v;
                int nd = inDeg.get(vid) - 1;
                inDeg.put(vid, nd);
                if (nd == 0) {
                    kq.add(vid);
                }
            }
        }

        // 위상 순서대로 순위 계산. 정렬에 빠진(순위 미정) 노드는 1.
        for (String uid : kout) {
            // Kahn order puts every non-back predecessor before its successor, so rankFrom reads
            // ranks that are already set.
            GNode u = nodes.get(uid);
            if (u.root) {
                u.rank = 0;
                continue;
            }
            u.rank = rankFrom(u, nodes);
        }
        for (GNode u : nodes.values()) {
            // This only catches nodes left out of kout, which rankFrom never touched.
            if (u.rank < 0) {
                u.rank = 1;
            }
        }

        // 진입 가장자리 종류로 awOnly/special, 출구 아닌 후속이 없으면 최종 폼.
        for (GNode u : nodes.values()) {
            // awOnly and special need at least one non-back in-edge, so a node entered only by
            // back edges gets neither.
            boolean hasIn = false, allAw = true, allSp = true;
            for (GEdge e : u.inE) {
                if (e.back) {
                    continue;
                }
                hasIn = true;
                if (e.kind != EdgeKind.AWAKEN) {
                    allAw = false;
                }
                if (!e.kind.special()) {
                    allSp = false;
                }
            }
            u.awOnly = !u.root && hasIn && allAw;
            u.special = !u.root && hasIn && allSp;
            boolean hasOut = false;
            for (GEdge e : u.outE) {
                // An edge to an exit node does not count as a successor, so a form whose only next
                // step is an exit is still final.
                if (!e.back && !nodes.get(e.v).exit) {
                    hasOut = true;
                    break;
                }
            }
            u.isFinal = !u.root && !u.exit && !hasOut;
        }
        RaceGraph g = new RaceGraph(root, nodes, edges, ids, key, lineage);
        // 접기 전 기준 폼 수/최대 순위.
        int af = nodes.size() - 1, ar = 0;
        for (GNode u : nodes.values()) {
            ar = Math.max(ar, u.rank);
        }

        if (opts.fold()) {
            g = foldRuns(g, opts.unfold() == null ? Set.of() : opts.unfold());
        }
        // finish runs after folding, so forms, maxRank and finals reflect the folded graph, while
        // allForms and allRanks, assigned afterwards, keep the unfolded figures.
        finish(g);
        g.allForms = af;
        g.allRanks = ar;
        return g;
    }

    /**
     * 비역방향 진입 가장자리의 최대 선행 순위 + 1. 각성 외 진입이 있으면 각성 가장자리는 무시.
     **/
    private static int rankFrom(GNode u, Map<String, GNode> nodes) {
        // Example: root→A by EVOLVE, A→B by EVOLVE and root→B by AWAKEN; B has a non-AWAKEN
        // in-edge, so the AWAKEN edge is skipped and B gets A's rank 1 plus 1, which is 2. A
        // negative predecessor rank counts as 0, and a node with no non-back in-edge gets 1.
        boolean nonAw = false, any = false;
        for (GEdge e : u.inE) {
            if (!e.back) {
                any = true;
                if (e.kind != EdgeKind.AWAKEN) {
                    nonAw = true;
                }
            }
        }
        if (!any) {
            return 1;
        }
        int r = Integer.MIN_VALUE;
        for (GEdge e : u.inE) {
            if (e.back || (nonAw && e.kind == EdgeKind.AWAKEN)) {
                continue;
            }
            int vr = nodes.get(e.u).rank;
            r = Math.max(r, (vr < 0 ? 0 : vr) + 1);
        }
        return r;
    }

    /**
     * 최대 순위, 최종 폼(EP 내림차순, 동률은 이름순), 각성 수, 폼 수 집계.
     **/
    private static void finish(RaceGraph g) {
        // Starting from MIN_VALUE is harmless because every graph reaching here holds at least the
        // root.
        int mxR = Integer.MIN_VALUE;
        List<GNode> finals = new ArrayList<>();
        for (GNode u : g.nodes.values()) {
            mxR = Math.max(mxR, u.rank);
            if (u.isFinal) {
                finals.add(u);
            }
        }
        g.maxRank = mxR;
        finals.sort((a, b) -> {
            // Taking the sign of the EP difference keeps a fractional gap such as 0.4 from
            // truncating to 0; epOf first turns a missing or NaN EP into 0.
            final int d = Js.sign(epOf(b) - epOf(a));
            if (d != 0) {
                return d;
            }
            return Integer.signum(NameCollator.compare(a.name, b.name));
        });
        g.finals = finals;
        // headline is null when no node is final.
        g.headline = finals.isEmpty() ? null : finals.get(0).id;
        int aw = 0;
        // Every AWAKEN edge counts, including ones marked back.
        for (GEdge e : g.edges) {
            if (e.kind == EdgeKind.AWAKEN) {
                aw++;
            }
        }
        g.awakenings = aw;
        g.forms = g.nodes.size() - 1;
    }

    private static double epOf(GNode n) {
        double e = n.info == null ? 0.0 : n.info.baseEp();
        return Double.isNaN(e) ? 0.0 : e;
    }

    private static RaceGraph rootOnly(GraphData data, String key, String lineage) {
        // Used when the root is missing from the node list: one rank-0 node and no edges, so forms
        // is 0 and allForms and allRanks equal the graph's own figures.
        Map<String, GNode> nodes = new LinkedHashMap<>();
        NodeInfo info = data.info() == null ? null : data.info().get(data.root());
        if (info == null) {
            info = new NodeInfo(data.root(), data.root(), 0.0);
        }
        GNode rec = new GNode(data.root(), 0, info, info.name());
        rec.root = true;
        rec.rank = 0;
        nodes.put(rec.id, rec);
        RaceGraph g = new RaceGraph(data.root(), nodes, new ArrayList<>(), new ArrayList<>(List.of(data.root())), key, lineage);
        finish(g);
        g.allForms = g.forms;
        g.allRanks = g.maxRank;
        return g;
    }

    /**
     * 접을 수 있는 노드 — 루트·최종·출구가 아니고, 진입/진출이 각각 비역방향 EVOLVE 하나뿐.
     */
    private static boolean chainable(GNode n) {
        // The size checks count back edges too, so a node carrying an extra back edge is never
        // folded; the null check lets a missing neighbour simply end a chain.
        return n != null
                && !n.root
                && !n.isFinal
                && !n.exit
                && n.inE.size() == 1
                && n.outE.size() == 1
                && !n.inE.get(0).back
                && !n.outE.get(0).back
                && n.inE.get(0).kind == EdgeKind.EVOLVE
                && n.outE.get(0).kind == EdgeKind.EVOLVE;
    }

    /**
     * 3개 이상 이어진 EVOLVE 사슬을 fold 노드 하나로 접는다. unfold에 든 fold id는 펼친 채로 둔다.
     */
    public static RaceGraph foldRuns(RaceGraph g, Set<String> unfold) {
        // 1. 사슬 식별 — 노드 순서대로, 각 사슬의 시작점까지 거슬러 올라간 뒤 앞으로 연장.
        Map<String, GNode> nodes = g.nodes;
        Set<String> inRun = new HashSet<>();
        List<List<String>> runs = new ArrayList<>();
        for (String uid : g.ids) {
            GNode u = nodes.get(uid);
            if (inRun.contains(uid) || !chainable(u)) {
                continue;
            }
            GNode st = u;
            // 사이클 방지용 방문 집합.
            Set<String> seen = new HashSet<>();
            seen.add(st.id);
            // Walks predecessors back to the chain start; seen ends the loop on a ring of
            // chainable nodes, which can only exist where the DFS marked no back edge.
            while (true) {
                GNode pr = chainable(nodes.get(st.inE.get(0).u)) ? nodes.get(st.inE.get(0).u) : null;
                if (pr == null || inRun.contains(pr.id) || !seen.add(pr.id)) {
                    break;
                }
                st = pr;
            }
            List<String> chain = new ArrayList<>();
            chain.add(st.id);
            inRun.add(st.id);
            GNode e = st;
            // Extends forward until the next node is not chainable or already belongs to a run.
            while (true) {
                GNode nx = chainable(nodes.get(e.outE.get(0).v)) ? nodes.get(e.outE.get(0).v) : null;
                if (nx == null || inRun.contains(nx.id)) {
                    break;
                }
                e = nx;
                chain.add(e.id);
                inRun.add(e.id);
            }
            // Shorter chains are not folded, but their members stay in inRun so later ids do not
            // start them again.
            if (chain.size() >= 3) {
                runs.add(chain);
            }
        }
        if (runs.isEmpty()) {
            return g;
        }

        Map<String, GNode> folded = new LinkedHashMap<>();
        List<GEdge> eo = new ArrayList<>();
        Map<String, String> foldOf = new HashMap<>(); // memberId -> foldId
        List<String> foldIds = new ArrayList<>();
        List<List<String>> foldRuns = new ArrayList<>();
        for (List<String> chain : runs) {
            // The fold id comes from the chain's first member, so an unfold entry for chain A, B,
            // C must be "fold:A".
            String fid = "fold:" + chain.get(0);
            if (unfold.contains(fid)) {
                continue;
            }
            foldIds.add(fid);
            foldRuns.add(chain);
            for (String p : chain) {
                foldOf.put(p, fid);
            }
        }
        // 2. 접히지 않은 노드는 가장자리 없이 복사.
        for (Map.Entry<String, GNode> en : nodes.entrySet()) {
            // Unfolded nodes keep their original order and fold nodes are appended after them;
            // that is also the order of the new ids list.
            if (!foldOf.containsKey(en.getKey())) {
                folded.put(en.getKey(), en.getValue().copyNoEdges());
            }
        }
        // 3. fold 노드 — 사슬 구성원과 첫/끝 이름 보관.
        for (int fi = 0; fi < foldIds.size(); fi++) {
            String fid = foldIds.get(fi);
            List<String> chain = foldRuns.get(fi);
            GNode first = nodes.get(chain.get(0));
            GNode last = nodes.get(chain.get(chain.size() - 1));
            // The fold node reuses the first member's bfs position and info; for members named A,
            // B, C its name is "A › C".
            GNode f = new GNode(fid, first.bfs, first.info, first.name + " › " + last.name);
            f.fold = List.copyOf(chain);
            f.parts = new String[]{first.name, last.name};
            f.rank = first.rank;
            f.exit = false;
            f.root = false;
            f.isFinal = false;
            f.awOnly = false;
            f.special = false;
            folded.put(fid, f);
        }
        // 4. 가장자리 끝점을 fold로 재매핑. 양끝이 같은 fold면 버림.
        for (GEdge e : g.edges) {
            String u = foldOf.getOrDefault(e.u, e.u);
            String v = foldOf.getOrDefault(e.v, e.v);
            // An edge inside one chain maps both ends to the same fold id and is dropped; edges
            // entering or leaving the chain are rewired to the fold node.
            if (u.equals(v)) {
                continue;
            }
            GEdge rec = e.withEnds(u, v);
            eo.add(rec);
            folded.get(u).outE.add(rec);
            folded.get(v).inE.add(rec);
        }

        // 기존 (rank, bfs) 순서로 순위 재계산.
        List<GNode> kseq = new ArrayList<>(folded.values());
        // Recomputing in old rank order ranks a fold node before what follows it. Example: a chain
        // at ranks 2, 3, 4 followed by D at 5 gives the fold node 2, its predecessor's 1 plus 1,
        // and then D becomes 3.
        kseq.sort((a, b) -> a.rank != b.rank ? a.rank - b.rank : a.bfs - b.bfs);
        for (GNode u : kseq) {
            if (u.root) {
                u.rank = 0;
                continue;
            }
            u.rank = rankFrom(u, folded);
        }

        RaceGraph g2 = new RaceGraph(g.root, folded, eo, new ArrayList<>(folded.keySet()), g.key, g.lineage);
        // Counts only chains actually folded, not those kept open by unfold; allForms and allRanks
        // are left to the caller.
        g2.folded = foldIds.size();
        return g2;
    }
}
