package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.GraphModel;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.Roads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Decide sob qual árvore de família (raiz do pool) uma raça cai.
 */
public final class FamilyResolver {

    public enum Kind {
        /** Já é uma raiz do pool. */
        ROOT,
        /** Pertence a uma ou mais famílias: a mais bem ranqueada vira a raiz. */
        FAMILY,
        /** Um ancestral (pela previous_evolution) pertence a uma família. */
        GRAFT,
        /** Uma raiz da própria linhagem contém o nó no seu core. */
        SUB_ROOT,
        /** Uma raiz da própria linhagem contém um ancestral do nó. */
        SUB_GRAFT,
        /** Nada encontrado: o próprio nó é a raiz. */
        SELF
    }

    /** Fonte do que o resolver consulta. */
    public interface Source {
        /** Raízes candidatas; a ordem desempata o ranking. */
        List<String> pool();

        /** Raças anteriores (previous_evolution) desta raça. */
        List<String> previous(String raceId);

        /** Dados do grafo desta raça, ou null. */
        @Nullable
        GraphData data(String raceId);
    }

    public record Resolution(Kind kind, String root, List<String> families, List<String> chain) {

        /** Verdadeiro quando a raiz veio de um ancestral ({@code chain}). */
        public boolean grafted() {
            return kind == Kind.GRAFT || kind == Kind.SUB_GRAFT;
        }
    }

    /** Tetos da busca em largura: nós visitados e profundidade. */
    static final int NODE_CAP = 400;
    static final int DEPTH_CAP = 20;

    private final Source src;
    private final Map<String, Set<String>> cores = new HashMap<>();
    private final Map<String, RaceGraph> graphs = new HashMap<>();

    public FamilyResolver(Source src) {
        this.src = src;
    }

    /** Raças cobertas por uma raiz (em cache). */
    public Set<String> core(String root) {
        return cores.computeIfAbsent(root, r -> TreeGraphs.core(src.data(r)));
    }

    /**
     * Resolve o nó-alvo. {@code preferred} (ou null), se estiver entre as
     * famílias encontradas, vai ao topo do ranking.
     */
    public Resolution resolve(String oldName, @Nullable String preferred) {
        List<String> pool = src.pool();
        // A race that is itself in the pool is its own root; no search is done.
        if (pool.contains(oldName)) {
            return new Resolution(Kind.ROOT, oldName, List.of(), List.of());
        }
        List<String> fams = families(oldName, pool);
        if (!fams.isEmpty()) {
            // Ranking only runs on a non-empty list, so get(0) is safe.
            List<String> sorted = rank(oldName, fams, pool, preferred);
            return new Resolution(Kind.FAMILY, sorted.get(0), sorted, List.of());
        }
        // Nenhuma família contém o nó: sobe a previous_evolution em largura,
        // guardando o pai de cada ancestral para montar a chain.
        List<String> order = new ArrayList<>();
        Map<String, String> parents = new HashMap<>();
        Set<String> roots = new LinkedHashSet<>();
        Set<String> seen = new LinkedHashSet<>();
        seen.add(oldName);
        ArrayDeque<String> q = new ArrayDeque<>();
        Map<String, Integer> dist = new HashMap<>();
        q.add(oldName);
        dist.put(oldName, 0);
        // The search stops at NODE_CAP seen races. A race at DEPTH_CAP is not expanded, so it is
        // recorded as a root even if it has parents.
        while (!q.isEmpty() && seen.size() < NODE_CAP) {
            String cur = q.poll();
            int d = dist.get(cur);
            List<String> parts = d >= DEPTH_CAP ? List.of() : src.previous(cur);
            // Ancestors with no previous evolution become lineage roots. The start node is
            // excluded, so a parentless race falls through to SELF.
            if (parts.isEmpty() && !cur.equals(oldName)) {
                roots.add(cur);
            }
            for (String p : parts) {
                // seen.add skips both duplicates and cycles, so each ancestor is queued once, at
                // its shortest distance.
                if (p != null && seen.add(p)) {
                    order.add(p);
                    parents.put(p, cur);
                    dist.put(p, d + 1);
                    q.add(p);
                }
            }
        }
        // BFS -> o ancestral mais próximo que caia numa família ganha.
        for (String anc : order) {
            List<String> ancFams = families(anc, pool);
            if (!ancFams.isEmpty()) {
                List<String> ancSorted = rank(anc, ancFams, pool, preferred);
                return new Resolution(Kind.GRAFT, ancSorted.get(0), ancSorted, chain(anc, oldName, parents));
            }
        }
        // SUB_ROOT is checked across all roots before SUB_GRAFT, so a root containing the node
        // itself wins over one that only contains an ancestor.
        for (String r : roots) {
            if (core(r).contains(oldName)) {
                return new Resolution(Kind.SUB_ROOT, r, List.of(), List.of());
            }
        }
        for (String r : roots) {
            Set<String> core = core(r);
            for (String anc : order) {
                if (core.contains(anc)) {
                    return new Resolution(Kind.SUB_GRAFT, r, List.of(), chain(anc, oldName, parents));
                }
            }
        }
        return new Resolution(Kind.SELF, oldName, List.of(), List.of());
    }

    /** Trilha do ancestral até o nó, seguindo os parents da BFS; o limite
     *  protege contra ciclos. */
    private static List<String> chain(String anc, String oldName, Map<String, String> parents) {
        List<String> c = new ArrayList<>();
        // The walk goes from anc back toward oldName, because parents map each ancestor to the
        // race that led to it. Example: oldName C with C→B→A gives chain(A) = [A, B, C].
        int guard = parents.size() + 2;
        for (String v = anc; v != null && guard-- > 0; v = parents.get(v)) {
            c.add(v);
            if (v.equals(oldName)) {
                break;
            }
        }
        return c;
    }

    List<String> families(String oldName, List<String> pool) {
        List<String> out = new ArrayList<>();
        for (String r : pool) {
            if (core(r).contains(oldName)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Ordena pelo tamanho da rota até o nó (sem rota ao fim), depois se a rota
     *  passa por AWAKEN, depois pelo número de formas do grafo, depois pela
     *  ordem do pool; {@code preferred} fura a fila. */
    List<String> rank(String oldName, List<String> fams, List<String> pool, @Nullable String preferred) {
        List<String> out = new ArrayList<>(fams);
        Map<String, int[]> key = new HashMap<>();
        for (String r : fams) {
            RaceGraph g = graph(r);
            List<GEdge> route = g == null ? null : Roads.roadTo(g, oldName);
            // A root with no route sorts last. Hops are an edge count; the sort compares ints, so
            // MAX_VALUE cannot overflow.
            int hops = route == null ? Integer.MAX_VALUE : route.size();
            boolean ladder = false;
            if (route != null) {
                for (GEdge e : route) {
                    if (e.kind == EdgeKind.AWAKEN) {
                        ladder = true;
                        break;
                    }
                }
            }
            // Routes without an AWAKEN edge sort first (0 before 1). The last key is the pool
            // index, which keeps the order stable for equal keys.
            key.put(r, new int[]{hops, ladder ? 1 : 0,
                    g == null ? Integer.MAX_VALUE : g.forms, pool.indexOf(r)});
        }
        out.sort(Comparator.<String>comparingInt(r -> key.get(r)[0])
                .thenComparingInt(r -> key.get(r)[1])
                .thenComparingInt(r -> key.get(r)[2])
                .thenComparingInt(r -> key.get(r)[3]));
        // Só sobe ao topo se já está entre as famílias.
        if (preferred != null && out.remove(preferred)) {
            out.add(0, preferred);
        }
        return out;
    }

    @Nullable
    private RaceGraph graph(String root) {
        // containsKey is used so a null graph is cached too, and src.data is not called again for
        // a root without data.
        if (graphs.containsKey(root)) return graphs.get(root);
        GraphData d = src.data(root);
        RaceGraph g = d == null ? null : GraphModel.graphOf(d, GraphOptions.DEFAULT);
        graphs.put(root, g);
        return g;
    }
}
