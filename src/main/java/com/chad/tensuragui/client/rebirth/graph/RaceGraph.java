package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;
import java.util.Map;

/**
 * A single race's evolution graph: its nodes by id, its edges, and summary
 * counts filled in after construction.
 */
public final class RaceGraph {

	public final String              root;
	public final Map<String, GNode>  nodes;
	public final List<GEdge>         edges;
	public final List<String>        ids;
	public final String              key;
	public final String              lineage;
	/**
	 * These counts are left at their defaults by the constructor and filled in afterwards.
	 */
	public int maxRank;
	public List<GNode> finals = List.of();
	public String headline;
	public int awakenings, forms, folded, allForms, allRanks;

	public RaceGraph(String root, Map<String, GNode> nodes, List<GEdge> edges,
					 List<String> ids, String key, String lineage) {

		this.root    = root;
		this.nodes   = nodes;
		this.edges   = edges;
		this.ids     = ids;
		this.key     = key;
		this.lineage = lineage;

	}

	/** The node with this id, or null. */
	public GNode node (String id) { return this.nodes.get(id); }

	/** The root node, or null if it is missing from {@link #nodes}. */
	public GNode rootNode() { return this.nodes.get(this.root); }

}
