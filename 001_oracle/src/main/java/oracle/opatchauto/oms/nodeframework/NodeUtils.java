package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Log directory of a patching session and the per-node log files opened while a node runs (the
 * OPatchAutoLogger lines of the node's thread go there).
 * The session logs go to <core home>/cfgtoollogs/omspatcher/<cooked top log directory>/.
 */
public class NodeUtils
{
  /**
   * Session-wide static state; "" means not set yet, which the methods below test with equals("").
   */
  private static String coreOracleHome = "";
  private static String logFileLocation = "";
  private static String cookedTopLogDir = "";

  /**
   * Name of the session's log directory: the patch directory name and the start time, e.g.
   * 90000001_Dec_12_2026_17_20_34. Remembered for getAbsoluteLogDir.
   */
  public static String getCookedTopLogDirectoryName(String oracleHomePath, String patchTop)
  {
    // An empty patchTop gives "session"; a null patchTop throws. The month name follows the
    // default locale.
    String patchName = patchTop.equals("") ? "session" : new File(patchTop).getName();
    // Each call takes a new time and overwrites the remembered name, so later log files go into a
    // new directory.
    cookedTopLogDir = patchName + "_" + new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss").format(new Date());
    return cookedTopLogDir;
  }

  public static void setCoreOracleHome(String oracleHomePath)
  {
    coreOracleHome = oracleHomePath;
  }

  /** The session log directory, <OH>/cfgtoollogs/omspatcher. */
  public static void setLogFileLocation(String location)
  {
    logFileLocation = location;
  }

  /**
   * <log file location>/<cooked top log directory>, created when missing.
   */
  public static String getAbsoluteLogDir()
  {
    String base = logFileLocation;
    // When no location was set, use OPatchOMSEnv's location for the core home, or for the
    // session's home when no core home is set.
    if (base.equals("")) {
      base = OPatchOMSEnv.getLogFileLocation(coreOracleHome.equals("") ? OPatchOMSEnv.getOracleHome() : coreOracleHome);
    }
    // Until a cooked name exists, logs go straight into the base directory.
    File dir = cookedTopLogDir.equals("") ? new File(base) : new File(base, cookedTopLogDir);
    if (!dir.exists()) {
      // Parent directories are created too.
      dir.mkdirs();
    }
    return dir.getAbsolutePath();
  }

  /**
   * Creates the empty log file <prefix>_<timeStamp>.log in the session log directory for the node
   * run by thread, writes its path to the OMSPatcher log and returns it. Every caller passes
   * append false and announce true.
   */
  public static String initLogFile(String fileNamePrefix, String timeStamp, Thread thread, boolean append,
                                   boolean announce)
  {
    File logFile = new File(getAbsoluteLogDir(), fileNamePrefix + "_" + timeStamp + ".log");
    try {
      // Deleted first so the file starts empty even when the same prefix and time stamp were used
      // before.
      logFile.delete();
      logFile.createNewFile();
    } catch (Exception e) {
      // A create failure is only logged; the path is still bound to the thread and returned.
      OLogger.printStackTrace(e);
    }
    // From here on the thread's logger lines go to this file, until closeLogFile.
    OPatchAutoLogger.setThreadLogFile(thread, logFile.getAbsolutePath());
    OPatchAutoLogger.println("Log file: " + logFile.getAbsolutePath());
    return logFile.getAbsolutePath();
  }

  public static void closeLogFile(Thread t)
  {
    // null detaches the file from the thread.
    OPatchAutoLogger.setThreadLogFile(t, null);
  }

  /**
   * Keeps a copy of the patch's backup (<OH>/.patch_storage/<cooked id>) under
   * <OH>/.omspatcher_storage/opatchauto_oms/, where repository rollback steps read it.
   */
  public static void updateBackupForOMS(String patchID, String oracleHomePath)
  {
    String cookedPatchID = OMSSessionHelper.getCookedPatchID(oracleHomePath, patchID);
    // Without a cooked id there is nothing to copy, and no error is raised.
    if (cookedPatchID == null || cookedPatchID.equals("")) {
      return;
    }
    File src = new File(oracleHomePath + File.separator + ".patch_storage" + File.separator + cookedPatchID);
    String dest = oracleHomePath + File.separator + ".omspatcher_storage" + File.separator + "opatchauto_oms"
        + File.separator + cookedPatchID;
    // A missing backup is skipped; a failed copy stops the caller with a RuntimeException.
    if (!src.exists()) {
      return;
    }
    try {
      OMSUtil.copyDirectory(src.getAbsolutePath(), dest);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw new RuntimeException("Could not update the backup of patch " + patchID + ": " + e.getMessage());
    }
  }

  /**
   * Copies the log files recorded for other Oracle homes into the session log directory of the
   * core home (multi-OMS runs).
   */
  public static void copyAllLogsToOMSCoreHome(boolean copy)
  {
    if (!copy) {
      return;
    }
    String logDir = getAbsoluteLogDir();
    Map<String, List<String>> logs = OPatchOMSEnv.getOMSOHLogMap().getLogs();
    for (String home : logs.keySet()) {
      // The core home's own logs are already in this directory.
      if (home.equals(coreOracleHome)) {
        continue;
      }
      for (String entry : logs.get(home)) {
        // The path is the text before the first space: "<dir>/a.log extra" gives <dir>/a.log.
        // Entries that are not files are skipped.
        File log = new File(entry.split(" ")[0]);
        if (!log.isFile()) {
          continue;
        }
        try {
          // When two homes have logs with the same name, the one copied later replaces the
          // earlier; copy errors are only logged.
          Files.copy(log.toPath(), new File(logDir, log.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
          OLogger.printStackTrace(e);
        }
      }
    }
  }
}
