/*
 * Stand-in for the graph library's vertex (oracle.opatchauto.core.graphlibrary): a named node
 * carrying its attributes and the visitor that executes it. Not final, the patcher's GenericNode
 * extends it. Identity is the vertex's identity.
 */
package oracle.opatchauto.core.graphlibrary;

public class GraphVertex {

    private final String name;
    private final Attributes attributes;
    private final Object visitor;

    public GraphVertex(String name, Attributes attributes, Object visitor) {
        this.name = name;
        this.attributes = attributes;
        this.visitor = visitor;
    }

    public String getName() {
        return name;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /** The object that executes this node when the graph is run. */
    public Object getVisitor() {
        return visitor;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer(String.valueOf(name));
        buff.append(" ").append(attributes);
        return buff.toString();
    }
}
