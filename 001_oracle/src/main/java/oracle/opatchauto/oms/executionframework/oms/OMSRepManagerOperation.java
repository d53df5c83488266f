package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;

/**
 * Runs the RepManager action of the automation step ("action") on the repository with the step's
 * command ("exec_command"); the repository password ("reposkey") is given on standard input.
 */
public class OMSRepManagerOperation extends OMSCommandOperation
{
  public OMSRepManagerOperation()
  {
    super("OMS RepManager Operation");
  }

  @Override
  protected String getMessage(Attributes attr)
  {
    return "Running \"RepManager\" with action \"" + attr.getAttribute("action") + "\"...";
  }

  @Override
  protected String getLogFilePrefix(Attributes attr)
  {
    // Action X gives the prefix "repmanager_X"; a missing action gives "repmanager_null".
    return "repmanager_" + attr.getAttribute("action");
  }

  @Override
  protected String getSecret(Attributes attr)
  {
    // Null when "reposkey" is unset, and then nothing is given on standard input.
    return (String) attr.getAttribute("reposkey");
  }

  @Override
  protected String getFailureMessage(Attributes attr, String command)
  {
    return "RepManager action \"" + attr.getAttribute("action") + "\" failed";
  }
}
