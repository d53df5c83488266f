package oracle.opatchauto.oms.nodeframework;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;

/**
 * The vertex type of every execution graph; created by BuildExecutionGraphUtil.getNode. Its
 * visitor (a NodeExecuteVisitor, or null for a vertex that only groups its children) is run by
 * GraphExecution.
 */
public class GenericNode extends GraphVertex
{
  public GenericNode(String name, Attributes attributes, Object visitor)
  {
    // All state lives in GraphVertex; this class adds no fields or behavior.
    super(name, attributes, visitor);
  }
}
