package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Stops or starts the OMS ("lifecycleType" stop|start) with the automation step's command
 * ("exec_command", emctl stop|start oms).
 */
public class OMSLifecycleOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public OMSLifecycleOperation()
  {
    super("OMS Lifecycle Operation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    Thread t = thread instanceof Thread ? (Thread) thread : null;
    String type = (String) attr.getAttribute("lifecycleType");
    String command = (String) attr.getAttribute("exec_command");
    try {
      String msg = ("stop".equals(type) ? "Stopping" : "Starting") + " the OMS instance on host \""
          + attr.getAttribute("actOnHost") + "\"...";
      if (OPatchOMSEnv.isReport()) {
        OPatchAutoLogger.println("[REPORT] " + msg + " " + command);
        return;
      }
      OLogger.println(msg);
      OPatchAutoLogger.println(msg);
      String logFile = NodeUtils.initLogFile("emctl_" + type + "_oms", OLogger.getFormatTimeStamp(), t, false, true);
      SystemCall.ExecReturn rs = SimpleCommandOperation.runCommand(command, null, t);
      if (!rs.isOK()) {
        throw fail(gv, "Failed to " + type + " the OMS (\"" + command + "\"): " + rs.getErrorMessage()
            + ". Please refer log file " + logFile);
      }
      OPatchOMSEnv.appendSuccessCmd(command);
    } finally {
      NodeUtils.closeLogFile(t);
      setDone(true);
    }
  }
}
