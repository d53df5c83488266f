package oracle.opatchauto.oms.executionframework;

import oracle.opatchauto.core.graphlibrary.GraphVertex;

/**
 * Base of the node operations: keeps the outcome of one run of the operation (success, done,
 * the vertex and the exception of a failure) for GraphExecution to report.
 */
public class OperationErrorHandler
{
  private String operationName;
  /**
   * The outcome starts as successful and becomes failed only through setSuccess(false). Nothing
   * here sets it back to true.
   */
  private boolean success = true;
  private boolean done = false;
  private GraphVertex vertex = null;
  private RuntimeException exceptionTrace = null;

  public OperationErrorHandler(String operationName)
  {
    this.operationName = operationName;
  }

  public String getOperationName()
  {
    return operationName;
  }

  public boolean isSuccess()
  {
    return success;
  }

  public void setSuccess(boolean success)
  {
    this.success = success;
  }

  public void setDone(boolean done)
  {
    this.done = done;
  }

  public GraphVertex getVertex()
  {
    return vertex;
  }

  public void setVertex(GraphVertex vertex)
  {
    this.vertex = vertex;
  }

  public RuntimeException getExceptionTrace()
  {
    return exceptionTrace;
  }

  public void setExceptionTrace(RuntimeException re)
  {
    this.exceptionTrace = re;
  }

  /**
   * Marks the operation failed on the vertex and builds the exception thrown to GraphExecution.
   */
  protected RuntimeException fail(GraphVertex gv, String message)
  {
    // The exception is returned, not thrown, so callers write "throw fail(...)". The message may
    // be null when it comes from getMessage.
    setVertex(gv);
    setSuccess(false);
    RuntimeException re = new RuntimeException(message);
    setExceptionTrace(re);
    return re;
  }
}
