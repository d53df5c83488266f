/*
 * Supplies OMSCommandOperation with the message, log prefix and failure text, all derived from the
 * lifecycle type; the command and its run come from the base class.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;

/**
 * Stops or starts the OMS ("lifecycleType" stop|start) with the automation step's command
 * ("exec_command", emctl stop|start oms).
 */
public class OMSLifecycleOperation extends OMSCommandOperation
{
  public OMSLifecycleOperation()
  {
    super("OMS Lifecycle Operation");
  }

  @Override
  protected String getMessage(Attributes attr)
  {
    // Any value other than stop, null included, reads as Starting.
    return ("stop".equals(attr.getAttribute("lifecycleType")) ? "Stopping" : "Starting")
        + " the OMS instance on host \"" + attr.getAttribute("actOnHost") + "\"...";
  }

  @Override
  protected String getLogFilePrefix(Attributes attr)
  {
    // A start step logs under emctl_start_oms. The prefix is never null, so the base class opens a
    // log file of its own.
    return "emctl_" + attr.getAttribute("lifecycleType") + "_oms";
  }

  @Override
  protected String getFailureMessage(Attributes attr, String command)
  {
    return "Failed to " + attr.getAttribute("lifecycleType") + " the OMS (\"" + command + "\")";
  }
}
