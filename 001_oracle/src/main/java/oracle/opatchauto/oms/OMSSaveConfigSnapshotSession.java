package oracle.opatchauto.oms;

import model.SystemInstance;

import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "saveConfigurationSnapshot": reads the OMS domain configuration (OMS instances, repository,
 * feature sets) through the product driver, prints it and saves it as a log file.
 */
public class OMSSaveConfigSnapshotSession extends OMSPatchingSession implements Help
{
  /**
   * Adds no steps of its own: the whole run is the patching session's, with process below
   * supplying the work.
   */
  protected OMSSaveConfigSnapshotSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  /**
   * The patch location, when given, supplies the interview questions of its automation and names
   * the log directory; without it the bundled default automation is used.
   */
  protected void process(String patchLocation, String oracleHomePath) throws RuntimeException,
      Error
  {
    OLogger.debug("OMSSaveConfigSnapshotSession::process()");
    StringBuffer ts = new StringBuffer("Starting saveConfigurationSnapshotSession at ");
    OLogger.logTime(ts);
    try {
      String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
          "SystemPatch", null, true);
      OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
      // The automation is loaded from the patch location as given, null included; with null the
      // bundled default is used.
      SystemInstance instance = OMSRollbackSession.initProductDriver(oracleHomePath,
          OMSSessionHelper.loadAutomation(patchLocation, true));
      // A null patch location is passed on as "", so the log directory name is built without one.
      String cookedPatchDir = NodeUtils.getCookedTopLogDirectoryName(oracleHomePath,
          patchLocation == null ? "" : patchLocation);
      // This call only prints the graph. The overload below, with the home and log directory,
      // writes the file the next message refers to.
      OMSSessionHelper.printGCDomainConfigurationGraph(instance);
      OMSSessionHelper.printGCDomainConfigurationGraph(oracleHomePath, cookedPatchDir, instance,
          true);
      OLogger.println("The configuration snapshot is saved in the log directory of "
          + oracleHomePath);
      // Taking the snapshot changes nothing, so the session ends in the non-change state.
      OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
    } catch (ExitOPatchautoException e) {
      // Passed through as it is, so an exit the patcher requested is not reported as a generic
      // failure.
      throw e;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      // The wrapper carries the original message and stack trace, so the failure still points at
      // where it arose.
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OMS_CONFIG_SNAP_SHOT_FILE);
  }
}
