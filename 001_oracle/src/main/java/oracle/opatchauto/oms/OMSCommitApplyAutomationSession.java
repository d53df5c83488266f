package oracle.opatchauto.oms;

import java.util.Queue;

import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "commit -id": records the system-patch metadata of an applied patch in the home by running the
 * commit automation graph. The apply graph reaches this session through its commit step.
 */
public class OMSCommitApplyAutomationSession extends OMSPatchingSession implements Help
{
  protected OMSCommitApplyAutomationSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  /**
   * The first argument (a patch location) is not used; the patch ids are also in OPatchOMSEnv,
   * where the commit operation reads them.
   */
  protected void process(String patchLocation, String[] patchIDs, String oracleHomePath)
      throws RuntimeException, Error
  {
    OLogger.debug("OMSCommitApplyAutomationSession::process()");
    if (patchIDs == null || patchIDs.length == 0 || "".equals(patchIDs[0])) {
      throw new RuntimeException("Please provide valid Patch ID for commit using 'id' option.");
    }
    // The caller falls back to the previous state manager after this session.
    OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("commit", patchLocation);
    String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
        "SystemPatch", null, true);
    OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
    OMSRollbackSession.openHome(oracleHomePath);

    Queue<NodeExecuteVisitor> q = OMSRollbackSession.runGraph(
        BuildExecutionGraph.buildCommitAutomationGraph(oracleHomePath), true);
    if (q != null && q.size() != 0) {
      GraphExecution.printErrorNodesMessage(q);
      throw new RuntimeException(OPatchOMSEnv.getPatcher()
          + " failed to commit the patch metadata of " + String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs())
          + ". Please refer log file(s) for details.");
    }
    OLogger.println("Patch metadata of " + String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs()) + " committed successfully.");
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OMS_COMMIT_FILE);
  }
}
