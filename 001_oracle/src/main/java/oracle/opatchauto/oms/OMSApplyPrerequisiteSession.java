/*
 * Runs the apply prerequisite checks for a system patch location in report mode. It rejects a
 * location without bundle.properties, then records the patch's system patch id for the session and
 * names the log after it. It binds the patching SDK to the home, reads and orders the sub-patches,
 * and drops those already installed. The binary prerequisite graph then runs on the rest. When
 * every sub-patch is installed, a warning is logged and the method returns normally without
 * running any check.
 */
package oracle.opatchauto.oms;

import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "checkApplicable -ph": checks, without changing anything, that the sub-patches of a system
 * patch not yet in the home pass the apply prerequisites (conflicts, components, prerequisites).
 */
public class OMSApplyPrerequisiteSession extends OMSPatchingSession implements Help
{
  protected OMSApplyPrerequisiteSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  protected void process(String patchLocation, String oracleHomePath) throws RuntimeException,
      Error
  {
    OLogger.debug("OMSApplyPrerequisiteSession::process()");
    try {
      OPatchOMSEnv.setReport(true);
      if (!ESysPatchSDKHandler.isSystemPatchLoc(patchLocation)) {
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " supports only System patch. Please check patch location input.");
      }
      String eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLocation);
      OPatchOMSEnv.setESysPatchID(eSysPatchID);
      // With no readable system.patch.id, the log is named SystemPatch instead.
      String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
          eSysPatchID == null ? "SystemPatch" : eSysPatchID, null, true);
      OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");

      // The home must be bound before the installed-patch lookup below, which reads the inventory
      // through the session context set here.
      OMSRollbackSession.openHome(oracleHomePath);
      OPatchPatch[] patchObjects = ESysPatchSDKHandler.getPatchObjects();
      if (patchObjects == null || patchObjects.length == 0) {
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " was not able to read patches from input patch location.");
      }
      patchObjects = OMSSessionHelper.sortOnRelationships(patchObjects, true);
      // With only this home given, a sub-patch is dropped when its id is among the home's
      // installed active patches, and each drop is logged.
      List<OPatchPatch> notApplied = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(
          OPatchOMSEnv.getESysPatchIDList(), new String[] { oracleHomePath }, patchObjects);
      if (notApplied == null || notApplied.size() == 0) {
        OLogger.warn(OLogger.getString("OUI-68044", new Object[] {
            OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        return;
      }
      patchObjects = notApplied.toArray(new OPatchPatch[notApplied.size()]);

      OPatchAutoStateManagerFactory.getInstance().setCurrentState(
          "Run sub-patch(es) binary prerequisite checks");
      Object[] obj = BuildExecutionGraph.buildPatchPrereqGraph(patchObjects, null,
          oracleHomePath, null, null, false, true, true, false);
      // The graph runs without stopping at the first failed check, so every failing check is
      // listed before the session fails.
      OMSRollbackSession.runPrerequisiteGraph(obj, "apply", "binary");
      OLogger.println("Apply prerequisite checks passed for the System patch " + patchLocation);
    } catch (ExitOPatchautoException e) {
      // The early-exit exception passes through unwrapped so the session can still recognise it.
      throw e;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OPATCHAUTO_PREREQ_FILE);
  }
}
