package oracle.opatchauto.oms.opatchomslogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * The patcher's console and log-file logger. Messages go to the console when their level reaches
 * the console level and console output is on, and to the session log file (opened by
 * initJavaLogger under the home's log folder) when they reach the file level. Levels are the
 * java.util.logging values. Message ids "OUI-nnnnn" are looked up in the OMSMessages bundle.
 * The members reached only through OLoggerACL/OPatchOMSACL are package-private.
 */
public class OLogger
{
    /**
     * Higher means more severe (FINE 500, INFO 800, SEVERE 1000, OFF Integer.MAX_VALUE). A message
     * is output when its level is at least the threshold.
     */
    public static final int OFF = Level.OFF.intValue();
    public static final int SEVERE = Level.SEVERE.intValue();
    public static final int WARNING = Level.WARNING.intValue();
    public static final int INFO = Level.INFO.intValue();
    public static final int CONFIG = Level.CONFIG.intValue();
    public static final int FINE = Level.FINE.intValue();
    public static final int FINEST = Level.FINEST.intValue();

    private static final String BUNDLE_NAME = "oracle.opatchauto.oms.opatchomslogger.OMSMessages";

    /**
     * Console threshold; FINE or lower is verbose mode.
     */
    private static int logLevel = INFO;
    private static int logFileLevel = INFO;
    private static boolean consoleOn = true;

    /**
     * One named logger serves the whole process. The session file handler and the handlers added
     * by addHandler all hang on it.
     */
    private static final Logger fileLogger = Logger.getLogger("oracle.opatchauto.oms.session");
    private static FileHandler fileHandler = null;
    private static String logFileName = null;
    private static String logFileLocation = null;

    private static final List<String> warningList = Collections.synchronizedList(new ArrayList<String>());

    private static ResourceBundle bundle = null;

    static {
        // Keeps records away from the root logger's console handler, which would print them a
        // second time.
        fileLogger.setUseParentHandlers(false);
        // All filtering is done in writeToFile and by each handler's own level.
        fileLogger.setLevel(Level.ALL);
    }

    // ---------------------------------------------------------------- console and file output

    public static void println(String msg)
    {
        log(INFO, msg);
    }

    public static void print(String str)
    {
        // No line end is added on the console, but in the file each call is a record on its own
        // line.
        if (consoleOn && INFO >= logLevel)
            System.out.print(str);
        writeToFile(INFO, str);
    }

    /** Always shown on the console, even while console output is turned off. */
    public static void printlnOnConsole(String msg)
    {
        // Ignores both consoleOn and logLevel.
        System.out.println(msg);
        writeToFile(INFO, msg);
    }

    public static void printlnOnLog(String msg)
    {
        writeToFile(INFO, msg);
    }

    public static void printlnOnLog(int level, String msg)
    {
        writeToFile(level, msg);
    }

    /** Written to the log, and shown on the console in verbose mode. */
    public static void printlnOnLogAndVerbose(String msg)
    {
        writeToFile(INFO, msg);
        if (consoleOn && logLevel <= FINE)
            System.out.println(msg);
    }

    public static void verbose(Object source, StringBuffer buff)
    {
        log(FINE, buff.toString());
    }

    public static void log(int level, String msg)
    {
        if (consoleOn && level >= logLevel)
            System.out.println(msg);
        writeToFile(level, msg);
    }

    public static void justlog(int level, String msg)
    {
        writeToFile(level, msg);
    }

    public static void debug(String msg)
    {
        log(FINE, msg);
    }

    public static void debug(StringBuffer buff)
    {
        log(FINE, buff.toString());
    }

    public static boolean isDebug()
    {
        return logLevel <= FINE || logFileLevel <= FINE;
    }

    /** Appends the current time to the text and writes it to the log. */
    public static void logTime(StringBuffer ts)
    {
        // The time is appended to the caller's buffer, which keeps it afterwards.
        ts.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        writeToFile(INFO, ts.toString());
    }

    public static void error(String key)
    {
        error(key, null);
    }

    public static void error(String key, Object[] args)
    {
        String msg = getString(key, args);
        // Errors reach the console at any console level except OFF.
        if (consoleOn && logLevel != OFF)
            System.out.println(msg);
        writeToFile(SEVERE, msg);
    }

    /** A warning is shown and logged now, and kept for the warning list printed at the end. */
    public static void warn(String keyOrMessage)
    {
        warn(keyOrMessage, null);
    }

    public static void warn(String keyOrMessage, Object[] args)
    {
        String msg = getString(keyOrMessage, args);
        // Kept without the "WARNING: " prefix, even while console output is off.
        warningList.add(msg);
        log(WARNING, "WARNING: " + msg);
    }

    public static void printlnres(String key, Object[] args)
    {
        println(getString(key, args));
    }

    public static void printStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        // Traces reach the console only in verbose mode; the file gets them at SEVERE.
        if (consoleOn && logLevel <= FINE)
            System.out.println(sw.toString());
        writeToFile(SEVERE, sw.toString());
    }

    // ---------------------------------------------------------------- messages

    public static String getString(String key)
    {
        return getString(key, null);
    }

    /**
     * Text of a message id formatted with its arguments; placeholders without an argument are
     * left empty. A key that is not in the bundle is returned as it is (so warn() takes plain
     * text), except that a prefix before an "OUI-" id is kept in front of that id's text.
     */
    public static String getString(String key, Object[] args)
    {
        if (key == null)
            return "";
        String text = lookup(key);
        String prefix = "";
        if (text == null) {
            int idx = key.indexOf("OUI-");
            // A key starting with "OUI-" was already looked up whole, so only an id after a prefix
            // counts here. Example: "abc OUI-nnnnn" gives "abc : " followed by the id's text.
            if (idx > 0)
                text = lookup(key.substring(idx));
            if (text == null)
                return key;
            prefix = key.substring(0, idx) + ": ";
        }
        // Ten slots cover placeholders {0} to {9}. Missing or null arguments print as "" rather
        // than "{n}".
        Object[] all = new Object[10];
        for (int i = 0; i < all.length; i++)
            all[i] = (args != null && i < args.length && args[i] != null) ? args[i] : "";
        // MessageFormat treats single quotes in the bundle text as quoting.
        return prefix + MessageFormat.format(text, all).trim();
    }

    private static String lookup(String key)
    {
        try {
            // The bundle is loaded on first use. If it cannot be found, it stays null and every
            // key comes back as it is.
            if (bundle == null)
                bundle = ResourceBundle.getBundle(BUNDLE_NAME);
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- time stamps

    /** Time stamp used in file names, e.g. 2024-05-01_10-42-07. */
    public static String getFormatTimeStamp()
    {
        // Used in file names, so the format has no ':' and no spaces.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
    }

    /** Time written into status records. */
    public static String getStatusCurrentTimeString()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getThreadID()
    {
        return String.valueOf(Thread.currentThread().getId());
    }

    // ---------------------------------------------------------------- levels and console

    public static void setLogLevel(int level)
    {
        logLevel = level;
    }

    public static void setLogFileLevel(int level)
    {
        logFileLevel = level;
        // Applies to an open file at once; otherwise it is used when the next file is opened.
        if (fileHandler != null)
            fileHandler.setLevel(toLevel(level));
    }

    public static void disableConsoleOutput()
    {
        consoleOn = false;
    }

    public static void enableConsoleOutput()
    {
        consoleOn = true;
    }

    public static void enableConsoleOutput(boolean enable)
    {
        consoleOn = enable;
    }

    /** Back in command-line mode (after work driven like an SDK call) the console is on again. */
    public static void setOPatchCmdLineMode(boolean mode)
    {
        // false leaves console output as it is.
        if (mode)
            consoleOn = true;
    }

    public static void flushBufferToStdOutput()
    {
        System.out.flush();
        // Also flushes the handlers added through addHandler.
        for (Handler h : fileLogger.getHandlers())
            h.flush();
    }

    public static String getLogFileLocation()
    {
        return logFileLocation;
    }

    // ---------------------------------------------------------------- reached through the ACLs

    /**
     * Opens the session log file of the home (path computed by OPatchOMSEnv) and sets the levels;
     * a level already made more verbose (OMSPatcher.DEBUG) is kept.
     */
    static void initJavaLogger(String oracleHome, String consoleLevel, String fileLevel)
        throws IOException
    {
        // Math.min keeps the more verbose of the current and requested levels. Example: logLevel
        // FINE (500) with "INFO" (800) stays 500.
        logLevel = Math.min(logLevel, Level.parse(consoleLevel).intValue());
        logFileLevel = Math.min(logFileLevel, Level.parse(fileLevel).intValue());
        // Appends, so reopening the same file keeps its earlier lines.
        openLogFile(OPatchOMSEnv.getLogFileNameAndLocation(oracleHome), true);
    }

    /** Switches the log to the given file with exactly the given levels. */
    static void reInitJavaLogger(String logFile, String consoleLevel, String fileLevel, Boolean append)
        throws IOException
    {
        // Unlike initJavaLogger, these calls replace the levels and may make output less verbose.
        logLevel = Level.parse(consoleLevel).intValue();
        logFileLevel = Level.parse(fileLevel).intValue();
        openLogFile(logFile, append.booleanValue());
    }

    private static void openLogFile(String path, boolean append) throws IOException
    {
        // Only one session file handler exists at a time; the previous one is removed and closed
        // first.
        closeLogFile();
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        fileHandler = new FileHandler(path, append);
        fileHandler.setEncoding("UTF-8");
        fileHandler.setFormatter(new Formatter() {
            public String format(LogRecord r)
            {
                // Shows the record's time, not the write time. The month name and AM/PM follow the
                // default locale.
                return "[" + new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(new Date(r.getMillis()))
                    + "] " + r.getMessage() + System.lineSeparator();
            }
        });
        fileHandler.setLevel(toLevel(logFileLevel));
        fileLogger.addHandler(fileHandler);
        logFileLocation = f.getAbsolutePath();
    }

    static void closeLogFile()
    {
        if (fileHandler != null) {
            fileLogger.removeHandler(fileHandler);
            fileHandler.close();
            fileHandler = null;
        }
    }

    /** File name of this run's log; the same for the whole run. */
    static String getLogFileName()
    {
        // Computed once and cached, so every later call in the run gets the same name.
        if (logFileName == null)
            logFileName = OPatchOMSEnv.getPatcher().toLowerCase() + "_" + getFormatTimeStamp()
                + "_" + getThreadID() + ".log";
        return logFileName;
    }

    /** Path of an extra output file: <log dir>/<cooked patch dir>/<keyword><time stamp>.log */
    static String getOutputFileNameForOMS(String oracleHome, String cookedPatchDir, String keyword,
                                          String timeStamp)
    {
        File dir = new File(OPatchOMSEnv.getLogFileLocation(oracleHome), cookedPatchDir);
        // Creates the folder as a side effect.
        dir.mkdirs();
        return new File(dir, keyword + timeStamp + ".log").getPath();
    }

    static void addHandler(FileHandler fh)
    {
        // The extra handler receives every record that passes writeToFile, filtered again by its
        // own level.
        fileLogger.addHandler(fh);
    }

    static void rmHandler(FileHandler fh)
    {
        fileLogger.removeHandler(fh);
    }

    static int getWarningListLength()
    {
        return warningList.size();
    }

    static void printWarningList()
    {
        StringBuffer buff = new StringBuffer("\nWarnings:\n");
        for (int i = 0; i < warningList.size(); i++)
            buff.append(i + 1).append(". ").append(warningList.get(i)).append("\n");
        println(buff.toString());
    }

    static void resetWarningList()
    {
        warningList.clear();
    }

    /** Patches found incompatible with the home: no check of this patcher records any. */
    static int getincompatibleListLength()
    {
        // Always 0.
        return 0;
    }

    static void printincompatibleList()
    {
        println("\nIncompatible patches:\n");
    }

    // ---------------------------------------------------------------- helpers

    private static void writeToFile(int level, String msg)
    {
        // With no handler attached nothing is written, so messages logged before a file is opened
        // are lost.
        if (level < logFileLevel || logFileLevel == OFF || fileLogger.getHandlers().length == 0)
            return;
        fileLogger.log(toLevel(level), msg);
    }

    private static Level toLevel(int level)
    {
        // Level.parse accepts the integer as text. Known values map to the named levels; other
        // values give a custom level.
        return Level.parse(String.valueOf(level));
    }
}
