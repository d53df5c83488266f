package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Stops the whole OMS, administration server included ("emctl stop oms -all" of the vertex's core
 * home), so that Windows releases the files to patch.
 */
public class StopAdminServerForWindowsOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public StopAdminServerForWindowsOperation()
  {
    super("Stop Admin Server Operation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    String command = StringConstants.getStopOMSAllCommand((String) gv.getAttributes().getAttribute("coreOracleHomePath"));
    try {
      if (OPatchOMSEnv.isReport()) {
        OLogger.println("[REPORT] " + command);
        return;
      }
      OLogger.println("Stopping the OMS and the administration server...");
      SystemCall.ExecReturn rs = SimpleCommandOperation.runCommand(command, null,
          thread instanceof Thread ? (Thread) thread : null);
      if (!rs.isOK()) {
        throw fail(gv, "\"" + command + "\" failed: " + rs.getErrorMessage());
      }
      OPatchOMSEnv.appendSuccessCmd(command);
    } finally {
      setDone(true);
    }
  }
}
