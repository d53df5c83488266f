package oracle.opatchauto.oms;

/**
 * "updateidenticalpatches -id": records in the home that sub-patches skipped as identical to
 * installed ones belong to the given system patch, by running the identical-patches graph
 * (OMSCommitApplyAutomationSession.process).
 */
public class OMSUpdateIdenticalPatchesSession extends OMSCommitApplyAutomationSession
{
  /**
   * Only the help text differs; the whole run is inherited from the commit-apply session.
   */
  protected OMSUpdateIdenticalPatchesSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OMS_IDENTICAL_PATCHES_UPDATE_FILE);
  }
}
