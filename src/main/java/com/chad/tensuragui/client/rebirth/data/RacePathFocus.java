/*
 * Turns a browsed form into a focus on a race and its graph, and returns nothing outside browse
 * mode. A FamilyResolver is built over the catalog's pool, the graph store and earlier forms read
 * from the race registry. It resolves a root; the catalog's browse facts for that root decide the
 * race. That race's graph is taken from the store and, when the resolution is grafted, the
 * resolved chain is grafted onto it, with node labels from known form facts and a translated
 * "other way" requirement line.
 */
package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.tree.FamilyResolver;
import com.chad.tensuragui.client.rebirth.tree.TreeGraphs;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;

/**
 * A browsed race and the graph that can be opened around it.
 *
 * @param graph {@code null} when the race has no graph.
 */
public record RacePathFocus(RaceFacts race, String form, @Nullable GraphData graph) {

    /**
     * Null when the catalog is not in BROWSE mode or when browseForm has no race for the resolved
     * root; otherwise the graph inside may still be null.
     */
    @Nullable
    public static RacePathFocus resolve(RebirthCatalog catalog, LocalPlayer player, String form) {
        if (catalog.mode() != MenuMode.BROWSE) {
            return null;
        }
        GraphStore graphs = catalog.graphs();
        // The anonymous Source adapts the catalog: pool gives the pool's race ids in pool order,
        // data defers to the graph store, and previous asks the registry.
        FamilyResolver.Resolution resolved = new FamilyResolver(new FamilyResolver.Source() {
                    @Override
                    public List<String> pool() {
                        return catalog.pool().stream().map(RaceFacts::id).toList();
                    }

                    @Override
                    public GraphData data(String id) {
                        return graphs.data(id);
                    }

                    @Override
                    public List<String> previous(String id) {
                        // The earlier forms are read off a default instance of the race itself.
                        ManasRace race = GraphBuilder.registry(id);
                        // An id the registry does not know has no earlier forms.
                        if (race == null) {
                            return List.of();
                        }
                        try {
                            List<String> out = new ArrayList<>();
                            for (ManasRace p : race.createDefaultInstance().getPreviousEvolutions(player)) {
                                // Earlier forms without a registry name are skipped rather than
                                // added as null ids.
                                if (p != null && p.getRegistryName() != null) {
                                    out.add(p.getRegistryName().toString());
                                }
                            }
                            return out;
                        } catch (RuntimeException | LinkageError e) {
                            // A race that fails here yields no earlier forms instead of breaking the lookup.
                            TensuraInterface.LOG.debug("Race browser: previous forms of {} could not be read", id, e);
                            return List.of();
                        }
                    }
                }).resolve(form, null);
        RaceFacts race = catalog.browseForm(resolved.root(), player);
        if (race == null) {
            return null;
        }
        // Looked up by the browsed race's id, which follows the resolved root rather than the
        // requested form.
        GraphData graph = graphs.data(race.id());
        // Only where the tree is really grafted.
        if (graph != null && resolved.grafted()) {
            graph = TreeGraphs.graft(
                    graph,
                    resolved.chain(),
                    graphs::data,
                    id -> {
                        FormFacts known = graphs.form(id);
                        // An id the store has no form facts for is labelled by its own id with 0
                        // EP; a known form with a NaN base EP also gets 0.
                        return new NodeInfo(
                                id,
                                known == null ? id : known.name(),
                                known == null || Double.isNaN(known.baseEp()) ? 0 : known.baseEp());
                    },
                    new ReqLine(
                            I18n.get("tensura_gui.tree.other_way", new Object[0]),
                            I18n.get("tensura_gui.tree.other_way.short", new Object[0]),
                            null,
                            null));
        }
        // The form is kept as it was requested, even when the resolved root differs.
        return new RacePathFocus(race, form, graph);
    }
}
