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
 * Runs the RepManager action of the automation step ("action") on the repository with the step's
 * command ("exec_command"); the repository password ("reposkey") is given on standard input.
 */
public class OMSRepManagerOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public OMSRepManagerOperation()
  {
    super("OMS RepManager Operation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    Thread t = thread instanceof Thread ? (Thread) thread : null;
    String action = (String) attr.getAttribute("action");
    String command = (String) attr.getAttribute("exec_command");
    try {
      String msg = "Running \"RepManager\" with action \"" + action + "\"...";
      if (OPatchOMSEnv.isReport()) {
        OPatchAutoLogger.println("[REPORT] " + msg + " " + command);
        return;
      }
      OLogger.println(msg);
      OPatchAutoLogger.println(msg);
      String logFile = NodeUtils.initLogFile("repmanager_" + action, OLogger.getFormatTimeStamp(), t, false, true);
      SystemCall.ExecReturn rs = SimpleCommandOperation.runCommand(command, (String) attr.getAttribute("reposkey"), t);
      if (!rs.isOK()) {
        throw fail(gv, "RepManager action \"" + action + "\" failed: " + rs.getErrorMessage()
            + ". Please refer log file " + logFile);
      }
      OPatchOMSEnv.appendSuccessCmd(command);
    } finally {
      NodeUtils.closeLogFile(t);
      setDone(true);
    }
  }
}
