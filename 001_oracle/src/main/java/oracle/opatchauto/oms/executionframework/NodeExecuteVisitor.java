package oracle.opatchauto.oms.executionframework;

/**
 * Operation attached to a vertex of an execution graph. GraphExecution calls visit with the
 * vertex and the running thread; a failure is reported by throwing a RuntimeException or, for an
 * OperationErrorHandler, by setSuccess(false).
 */
public interface NodeExecuteVisitor
{
  /**
   * vertex is the GraphVertex being run and thread is the running thread; implementations cast
   * them.
   */
  public void visit(Object vertex, Object thread);
}
