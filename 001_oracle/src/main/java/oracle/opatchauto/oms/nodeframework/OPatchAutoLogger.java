package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The detailed log of one patching session (the "OMSPatcher log file" shown to the user): every
 * step, command and output line goes here, not to the console. It lives under the home's log
 * folder in a sub-folder named after the system patch (or "SystemPatch"/"SPB_PATCH"). A graph node
 * running in its own thread may have a log file of its own (setThreadLogFile); the Thread
 * variants write there. Until a session log is open, lines go to the patcher's log file.
 */
public class OPatchAutoLogger
{
    /**
     * Only one session log is open at a time; open() closes the previous writer before it replaces
     * it.
     */
    private static PrintWriter writer = null;
    private static String logFileLocation = "";
    /**
     * An entry stays until setThreadLogFile(t, null) is called for that thread.
     */
    private static final Map<Thread, String> threadLogs = new HashMap<Thread, String>();

    /**
     * Opens a new session log <log dir>/<name>/<patcher>_<time stamp>.log and returns its path.
     * Every caller passes fileName null and newFile true.
     */
    public static String initOPatchAutoLogger(String oracleHomePath, String name,
                                              String fileName, boolean newFile)
    {
        // Example: name "SystemPatch" gives <log dir>/SystemPatch/<patcher in lower
        // case>_yyyy-MM-dd_HH-mm-ss.log. Two sessions started in the same second get the same path
        // and append to one file.
        File dir = new File(OPatchOMSEnv.getLogFileLocation(oracleHomePath), name);
        dir.mkdirs();
        return open(new File(dir, OPatchOMSEnv.getPatcher().toLowerCase() + "_"
            + OLogger.getFormatTimeStamp() + ".log").getPath());
    }

    /**
     * Goes on writing an earlier session log (resume/restore of a failed session); an empty path
     * starts a new one.
     */
    public static String initOPatchAutoLogger(String oracleHomePath, String logFile)
    {
        if (logFile == null || logFile.equals(""))
            return initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
        return open(logFile);
    }

    private static String open(String path)
    {
        closeLogFile();
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        try {
            // Append mode keeps the earlier lines of a resumed session. Auto-flush makes each
            // println reach the file at once, so the log is complete up to a crash.
            writer = new PrintWriter(new FileWriter(f, true), true);
        } catch (IOException e) {
            // A log that cannot be opened stops the caller. logFileLocation then keeps its
            // previous value.
            throw new RuntimeException("Unable to open log file " + path + ": " + e.getMessage());
        }
        logFileLocation = f.getAbsolutePath();
        return logFileLocation;
    }

    public static String getLogFileLocation()
    {
        return logFileLocation;
    }

    public static void closeLogFile()
    {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    public static void println(String message)
    {
        if (writer == null) {
            // No time stamp is added here; OLogger's file formatter adds its own.
            OLogger.printlnOnLog(message);
            return;
        }
        writer.println(stamp() + message);
    }

    public static void error(String errorMsg)
    {
        println("ERROR: " + errorMsg);
    }

    /** Registers (path) or, with null, forgets the log file of a node thread. */
    public static void setThreadLogFile(Thread t, String path)
    {
        if (path == null)
            threadLogs.remove(t);
        else
            threadLogs.put(t, path);
    }

    /** Writes to the thread's own log, or to the session log tagged with the thread name. */
    public static void println(String debugStr, Thread t)
    {
        // A null thread goes to the session log with the empty tag "[] ".
        String path = (t == null) ? null : threadLogs.get(t);
        if (path == null) {
            println("[" + (t == null ? "" : t.getName()) + "] " + debugStr);
            return;
        }
        // The file is opened and closed for each line, so no handle is held for a node thread.
        try (PrintWriter pw = new PrintWriter(new FileWriter(path, true))) {
            pw.println(stamp() + debugStr);
        } catch (IOException e) {
            // A thread log that cannot be written loses nothing: the line goes to the session log
            // with the thread tag.
            println("[" + t.getName() + "] " + debugStr);
        }
    }

    public static void error(String errorMsg, Thread t)
    {
        println("ERROR: " + errorMsg, t);
    }

    private static String stamp()
    {
        // A new formatter is made per call because SimpleDateFormat must not be shared between
        // threads.
        return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] ";
    }
}
