package com.chad.tensuragui.client.rebirth.graph;

import java.util.List;

/** One edge of the graph data: {@code {from,to,kind,reqs,rule,ep}}. */
public record EdgeData(String from, String to, EdgeKind kind, List<ReqLine> reqs, NeedRule rule, Double ep) {}
