/*
 * Stand-in for the graph library's graph (oracle.opatchauto.core.graphlibrary): vertices in
 * insertion order, each with the list of its outgoing edges in insertion order. Vertices are
 * compared by identity.
 */
package oracle.opatchauto.core.graphlibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AdjacencyListGraph {

    private final boolean directed;
    private final List<GraphVertex> vertices = new ArrayList<GraphVertex>();
    private final Map<GraphVertex, List<GraphEdge>> outgoing = new IdentityHashMap<GraphVertex, List<GraphEdge>>();

    public AdjacencyListGraph(boolean directed) {
        this.directed = directed;
    }

    /** Adds the vertex; a vertex already in the graph is not added twice. */
    public void insertVertex(GraphVertex v) {
        if (!outgoing.containsKey(v)) {
            vertices.add(v);
            outgoing.put(v, new ArrayList<GraphEdge>());
        }
    }

    /** Adds the edge from -> to; either end not yet in the graph is added first. */
    public void insertDirectedEdge(GraphVertex from, GraphVertex to, GraphEdge e) {
        insertVertex(from);
        insertVertex(to);
        outgoing.get(from).add(e);
    }

    /** Outgoing edges of the vertex in insertion order; empty for an unknown vertex. */
    public List<GraphEdge> getOutgoingEdges(GraphVertex v) {
        List<GraphEdge> edges = outgoing.get(v);
        if (edges == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(edges);
    }

    /** Graph dump: each vertex with its attributes, then its outgoing edges. */
    @Override
    public String toString() {
        int edgeCount = 0;
        for (List<GraphEdge> edges : outgoing.values()) {
            edgeCount += edges.size();
        }
        StringBuffer buff = new StringBuffer("AdjacencyListGraph (");
        buff.append(directed ? "directed" : "undirected");
        buff.append(", ").append(vertices.size()).append(" vertices, ");
        buff.append(edgeCount).append(" edges)\n");
        for (GraphVertex v : vertices) {
            buff.append("  ").append(v).append("\n");
            for (GraphEdge e : outgoing.get(v)) {
                buff.append("    -> ");
                buff.append(e.getTarget() == null ? "null" : e.getTarget().getName());
                buff.append(" [").append(e.getName()).append(" ").append(e.getAttributes()).append("]\n");
            }
        }
        return buff.toString();
    }
}
