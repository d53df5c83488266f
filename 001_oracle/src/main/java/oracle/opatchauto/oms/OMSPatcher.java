package oracle.opatchauto.oms;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Command-line entry of the patcher (started by OMSPatcher/omspatcher): runs one command through
 * OMSPatchingSession and exits with the patcher's exit code.
 */
public class OMSPatcher
{
  public static void main(String[] args)
  {
    System.exit(run(args));
  }

  /**
   * Runs one command without exiting the JVM and returns its exit code, which is never 0 when
   * the command failed. The session has already reported the failure; the trace goes to the log.
   */
  public static int run(String[] args)
  {
    try {
      new OMSPatchingSession().main(args);
    } catch (Throwable t) {
      OLogger.printStackTrace(t);
      int code = OPatchOMSEnv.getOpatchExitCode();
      // A failure that left the exit code at 0 returns 1, so a failed command never exits with 0.
      return (code != 0) ? code : 1;
    }
    return OPatchOMSEnv.getOpatchExitCode();
  }
}
