package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Applies ("updateType" applypatch) or rolls back (rollbackpatch) the repository (RCU) artifact of
 * a patch ("rcuReference", "pluginHome") with the step's emctl command ("exec_command"). The
 * database password ("reposkey") and the SSL store passwords are given on standard input; an exit
 * status other than 0 or "FAILED" in the output fails the vertex.
 */
public class UpdateRcuOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public UpdateRcuOperation()
  {
    super("Deploy RCU artifact");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    Thread t = thread instanceof Thread ? (Thread) thread : null;
    String updateType = (String) attr.getAttribute("updateType");
    String reference = (String) attr.getAttribute("rcuReference");
    String command = (String) attr.getAttribute("exec_command");
    String artifact = "RCU-" + new File(reference == null ? "" : reference).getName();
    try {
      String msg = ("applypatch".equals(updateType) ? "Applying" : "Rolling back")
          + " repository artifact with patch \"" + reference + "\"...";
      if (OPatchOMSEnv.isReport()) {
        OPatchAutoLogger.println("[REPORT] " + msg + " " + command);
        return;
      }
      OLogger.println(msg);
      OPatchAutoLogger.println(msg);
      String logFile = NodeUtils.initLogFile("emctl_" + updateType, OLogger.getFormatTimeStamp(), t, false, true);
      String key = (String) attr.getAttribute("reposkey");
      SystemCall.ExecReturn rs = SimpleCommandOperation.runCommand(command,
          OPatchOMSEnv.getAllPwds(key == null ? "" : key), t);
      if (!rs.isOK() || rs.toString().contains("FAILED")) {
        PatchingSummaryUtil.putFailedArtifact(artifact, new File(logFile).getName());
        throw fail(gv, "Repository artifact " + updateType + " failed: " + rs.getErrorMessage()
            + ". Please refer log file " + logFile);
      }
      PatchingSummaryUtil.putSuccessArtifact(artifact, new File(logFile).getName());
      OPatchOMSEnv.appendSuccessCmd(command);
    } finally {
      NodeUtils.closeLogFile(t);
      setDone(true);
    }
  }
}
