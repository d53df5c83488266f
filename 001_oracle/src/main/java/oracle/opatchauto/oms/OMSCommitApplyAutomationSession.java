package oracle.opatchauto.oms;

import java.util.Queue;

import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "commit -id": records the system-patch metadata of applied patches in the home by running the
 * commit automation graph. The apply graph reaches this session through its commit step.
 * "updateidenticalpatches -id" (OMSUpdateIdenticalPatchesSession) runs the identical-patches graph
 * the same way.
 */
public class OMSCommitApplyAutomationSession extends OMSPatchingSession implements Help
{
  private final String sessionName;

  protected OMSCommitApplyAutomationSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
    this.sessionName = sessionName;
  }

  /**
   * The first argument (a patch location) is not used; all the patch ids given with -id are in
   * OPatchOMSEnv, where the graph's operation reads them.
   */
  protected void process(String patchLocation, String[] patchIDs, String oracleHomePath)
      throws RuntimeException, Error
  {
    OLogger.debug(getClass().getSimpleName() + "::process()");
    // Only the first id is checked for being empty.
    if (patchIDs == null || patchIDs.length == 0 || "".equals(patchIDs[0])) {
      throw new RuntimeException("Please provide valid Patch ID for " + sessionName
          + " using 'id' option.");
    }
    // The caller falls back to the previous state manager after this session.
    OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer(sessionName, patchLocation);
    String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
        "SystemPatch", null, true);
    OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
    OMSRollbackSession.openHome(oracleHomePath);

    // Any session name other than "commit" runs the identical-patches graph.
    boolean commit = sessionName.equals("commit");
    // The ids come from OPatchOMSEnv, not from the patchIDs argument, and are used only in the
    // messages.
    String ids = String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs());
    Queue<NodeExecuteVisitor> q = OMSRollbackSession.runGraph(commit
        ? BuildExecutionGraph.buildCommitAutomationGraph(oracleHomePath)
        : BuildExecutionGraph.buildIdenticalPatchesUpdateAutomationGraph(oracleHomePath), true);
    // The graph stops on the first failure; a non-empty queue holds the failed nodes.
    if (q != null && q.size() != 0) {
      GraphExecution.printErrorNodesMessage(q);
      throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed to "
          + (commit ? "commit the patch metadata" : "update the identical patches") + " of " + ids
          + ". Please refer log file(s) for details.");
    }
    OLogger.println(commit ? "Patch metadata of " + ids + " committed successfully."
        : "Identical patches of " + ids + " updated successfully.");
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OMS_COMMIT_FILE);
  }
}
