/*
 * Checks that each given patch id is installed in the home, then runs the rollback prerequisite
 * graph over those ids in report mode. The static check binds the home itself, so callers need no
 * earlier binding. It returns the installed patches for the rollback session to work on. Failures
 * other than the early-exit exception are logged and re-thrown as a RuntimeException carrying the
 * same message and stack trace.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "checkApplicable -id": checks, without changing anything, that the given patches are installed
 * and pass the rollback prerequisites. The rollback session runs the same check first.
 */
public class OMSRollbackPrerequisiteSession extends OMSPatchingSession implements Help
{
  protected OMSRollbackPrerequisiteSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  protected void process(String[] patchIDs, String oracleHomePath) throws RuntimeException, Error
  {
    OLogger.debug("OMSRollbackPrerequisiteSession::process()");
    try {
      OPatchOMSEnv.setReport(true);
      String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
          "SystemPatch", null, true);
      OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
      OPatchAutoStateManagerFactory.getInstance().setCurrentState(
          "Run sub-patch(es) binary prerequisite checks");
      checkPrerequisites(patchIDs, oracleHomePath);
      OLogger.println("Rollback prerequisite checks passed for patch(es): "
          + String.join(",", patchIDs));
    } catch (ExitOPatchautoException e) {
      throw e;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }

  /**
   * Opens the home, looks up each patch in its inventory and runs the rollback prerequisite
   * graph. Returns the installed patches in the order of the ids.
   */
  static OPatchPatch[] checkPrerequisites(String[] patchIDs, String oracleHomePath)
      throws Exception
  {
    // A null or empty array fails, and so does an empty first id; later ids are not tested for
    // emptiness.
    if (patchIDs == null || patchIDs.length == 0 || "".equals(patchIDs[0])) {
      throw new RuntimeException("Please provide valid Patch ID for rollback using 'id' option.");
    }
    // Rebinding the SDK to this home replaces any context set earlier, so the lookups below read
    // this home's inventory.
    OMSRollbackSession.openHome(oracleHomePath);
    OPatchPatch[] patches = new OPatchPatch[patchIDs.length];
    for (int i = 0; i < patchIDs.length; i++) {
      // A lookup that throws is only logged, so that id is then reported as not installed; the
      // first missing id stops the check before any graph runs.
      try {
        patches[i] = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(patchIDs[i]);
      } catch (Exception e) {
        OLogger.debug("Patch lookup failed: " + e.getMessage());
      }
      if (patches[i] == null) {
        throw new RuntimeException("Patch " + patchIDs[i] + " is not installed in the Oracle home "
            + oracleHomePath + ". Rollback cannot proceed.");
      }
    }

    // The graph is built from the ids alone, with no patch objects, unlike the apply check.
    Object[] obj = BuildExecutionGraph.buildPatchPrereqGraph(null, patchIDs, oracleHomePath,
        null, null, false, true, false, false);
    OMSRollbackSession.runPrerequisiteGraph(obj, "rollback", "rollback");
    return patches;
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OPATCHAUTO_PREREQ_FILE);
  }
}
