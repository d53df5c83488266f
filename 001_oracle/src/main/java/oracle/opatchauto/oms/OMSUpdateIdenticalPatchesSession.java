package oracle.opatchauto.oms;

import java.util.Queue;

import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "updateidenticalpatches -id": records in the home that sub-patches skipped as identical to
 * installed ones belong to the given system patch, by running the identical-patches graph.
 */
public class OMSUpdateIdenticalPatchesSession extends OMSPatchingSession implements Help
{
  protected OMSUpdateIdenticalPatchesSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  /**
   * The first argument (a patch location) is not used; the patch ids are also in OPatchOMSEnv,
   * where the update operation reads them.
   */
  protected void process(String patchLocation, String[] patchIDs, String oracleHomePath)
      throws RuntimeException, Error
  {
    OLogger.debug("OMSUpdateIdenticalPatchesSession::process()");
    if (patchIDs == null || patchIDs.length == 0 || "".equals(patchIDs[0])) {
      throw new RuntimeException(
          "Please provide valid Patch ID for updateidenticalpatches using 'id' option.");
    }
    // The caller falls back to the previous state manager after this session.
    OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("updateidenticalpatches",
        patchLocation);
    String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
        "SystemPatch", null, true);
    OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
    OMSRollbackSession.openHome(oracleHomePath);

    Queue<NodeExecuteVisitor> q = OMSRollbackSession.runGraph(
        BuildExecutionGraph.buildIdenticalPatchesUpdateAutomationGraph(oracleHomePath), true);
    if (q != null && q.size() != 0) {
      GraphExecution.printErrorNodesMessage(q);
      throw new RuntimeException(OPatchOMSEnv.getPatcher()
          + " failed to update the identical patches of " + String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs())
          + ". Please refer log file(s) for details.");
    }
    OLogger.println("Identical patches of " + String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs()) + " updated successfully.");
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OMS_IDENTICAL_PATCHES_UPDATE_FILE);
  }
}
