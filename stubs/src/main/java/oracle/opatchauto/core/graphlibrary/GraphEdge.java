/*
 * Stand-in for the graph library's edge (oracle.opatchauto.core.graphlibrary): a named directed
 * link source -> target with its own attributes (e.g. the dependency link number).
 */
package oracle.opatchauto.core.graphlibrary;

public class GraphEdge {

    private final GraphVertex source;
    private final GraphVertex target;
    private final Attributes attributes;
    private final String name;

    public GraphEdge(GraphVertex source, GraphVertex target, Attributes attributes, String name) {
        this.source = source;
        this.target = target;
        this.attributes = attributes;
        this.name = name;
    }

    public GraphVertex getTarget() {
        return target;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }

    /** e.g. "OMS_Edge1: Top_Level_GC_Node -> STOP_OMS {dependencyLinkNumber=1}" */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer(String.valueOf(name));
        buff.append(": ");
        buff.append(source == null ? "null" : source.getName());
        buff.append(" -> ");
        buff.append(target == null ? "null" : target.getName());
        buff.append(" ").append(attributes);
        return buff.toString();
    }
}
