package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.oms.StringConstants;

/**
 * Stops the whole OMS, administration server included ("emctl stop oms -all" of the vertex's core
 * home), so that Windows releases the files to patch.
 */
public class StopAdminServerForWindowsOperation extends OMSCommandOperation
{
  public StopAdminServerForWindowsOperation()
  {
    super("Stop Admin Server Operation");
  }

  @Override
  protected String getCommand(Attributes attr)
  {
    // Built from the vertex's core home ("coreOracleHomePath"); the "-all" form also stops the
    // administration server.
    return StringConstants.getStopOMSAllCommand((String) attr.getAttribute("coreOracleHomePath"));
  }

  @Override
  protected String getMessage(Attributes attr)
  {
    return "Stopping the OMS and the administration server...";
  }

  /** None: the stop is shown on the console only. */
  @Override
  protected String getLogFilePrefix(Attributes attr)
  {
    return null;
  }

  @Override
  protected String getFailureMessage(Attributes attr, String command)
  {
    // Quotes the whole command line, so the log shows exactly what was run.
    return "\"" + command + "\" failed";
  }
}
