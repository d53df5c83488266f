package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.SystemCall;

/**
 * Applies ("updateType" applypatch) or rolls back (rollbackpatch) the repository (RCU) artifact of
 * a patch ("rcuReference", "pluginHome") with the step's emctl command ("exec_command"). The
 * database password ("reposkey") and the SSL store passwords are given on standard input; an exit
 * status other than 0 or "FAILED" in the output fails the vertex.
 */
public class UpdateRcuOperation extends OMSCommandOperation
{
  public UpdateRcuOperation()
  {
    super("Deploy RCU artifact");
  }

  @Override
  protected String getMessage(Attributes attr)
  {
    // Any updateType other than "applypatch" is reported as a rollback.
    return ("applypatch".equals(attr.getAttribute("updateType")) ? "Applying" : "Rolling back")
        + " repository artifact with patch \"" + attr.getAttribute("rcuReference") + "\"...";
  }

  @Override
  protected String getLogFilePrefix(Attributes attr)
  {
    // e.g. "emctl_applypatch" or "emctl_rollbackpatch"; a missing updateType gives "emctl_null".
    return "emctl_" + attr.getAttribute("updateType");
  }

  @Override
  protected String getSecret(Attributes attr)
  {
    String key = (String) attr.getAttribute("reposkey");
    // A missing reposkey is passed as an empty string; getAllPwds adds the SSL store passwords to
    // it.
    return OPatchOMSEnv.getAllPwds(key == null ? "" : key);
  }

  /** Also records the artifact in the patching summary, with the name of the log file. */
  @Override
  protected boolean succeeded(Attributes attr, SystemCall.ExecReturn rs, String logFile)
  {
    String reference = (String) attr.getAttribute("rcuReference");
    // e.g. reference <stage>/rcu/abc gives "RCU-abc"; a missing reference gives "RCU-".
    String artifact = "RCU-" + new File(reference == null ? "" : reference).getName();
    // "FAILED" anywhere in the output fails the step even when the exit status is 0.
    if (!rs.isOK() || rs.toString().contains("FAILED")) {
      // Only the file name of the log is recorded; logFile must not be null here.
      PatchingSummaryUtil.putFailedArtifact(artifact, new File(logFile).getName());
      return false;
    }
    PatchingSummaryUtil.putSuccessArtifact(artifact, new File(logFile).getName());
    return true;
  }

  @Override
  protected String getFailureMessage(Attributes attr, String command)
  {
    return "Repository artifact " + attr.getAttribute("updateType") + " failed";
  }
}
