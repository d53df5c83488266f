package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;

/**
 * Checks that the administration server of the OMS domain is up ("emctl status oms" of the home
 * succeeds); the configuration of the domain is read through it.
 */
public class AdminServerStatusPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public AdminServerStatusPrerequisites()
  {
    super("Admin Server Status Prerequisites");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    try {
      // The home is the session's Oracle home, not an attribute of the vertex.
      String command = StringConstants.getEMCTLFile(OPatchOMSEnv.getOracleHome()) + " status oms";
      // Nothing goes on standard input, and no node log file is opened for this command.
      SystemCall.ExecReturn rs = SimpleCommandOperation.runCommand(command, null,
          thread instanceof Thread ? (Thread) thread : null);
      // Any result that is not OK fails the vertex, whatever the reason.
      if (!rs.isOK()) {
        throw fail(gv, "The administration server of the OMS domain is not running (\"" + command + "\" failed: "
            + rs.getErrorMessage() + "). Start it and try again.");
      }
    } finally {
      setDone(true);
    }
  }
}
