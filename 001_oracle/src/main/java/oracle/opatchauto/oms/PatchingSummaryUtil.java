package oracle.opatchauto.oms;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Collects, for the running session, which artifacts were deployed and which failed (with the
 * log file of each) and renders the patching summary shown at the end.
 */
public class PatchingSummaryUtil
{
    private static String sessionType = "";
    /**
     * Static: one summary per process, reset only by setSessionType. The linked maps keep the
     * order in which artifacts were reported.
     */
    private static final Map<String, String> successArtifacts = new LinkedHashMap<String, String>();
    private static final Map<String, String> failedArtifacts = new LinkedHashMap<String, String>();

    /** Starts the summary of a new session ("apply", ...). */
    public static void setSessionType(String type)
    {
        sessionType = type;
        successArtifacts.clear();
        failedArtifacts.clear();
    }

    public static void putSuccessArtifact(String artifactName, String logFileName)
    {
        // Reporting the same artifact again replaces its log file but keeps its first position.
        // Nothing keeps an artifact from being in both maps.
        successArtifacts.put(artifactName, logFileName);
    }

    public static void putFailedArtifact(String artifactName, String logFileName)
    {
        failedArtifacts.put(artifactName, logFileName);
    }

    /** The summary text; with printOnConsole it is also shown on the console. */
    public static String getPatchingSummaryMessage(boolean printOnConsole)
    {
        StringBuffer buff = new StringBuffer("\nPatching summary");
        if (!sessionType.equals(""))
            buff.append(" (").append(sessionType).append(")");
        buff.append(":\n");
        append(buff, "Successfully deployed artifacts", successArtifacts);
        append(buff, "Failed artifacts", failedArtifacts);
        // append skips empty maps, so this line shows only when neither map has entries.
        if (successArtifacts.isEmpty() && failedArtifacts.isEmpty())
            buff.append("No artifacts were deployed.\n");
        if (printOnConsole)
            OLogger.println(buff.toString());
        // The text is returned whether or not it was printed.
        return buff.toString();
    }

    private static void append(StringBuffer buff, String title, Map<String, String> artifacts)
    {
        if (artifacts.isEmpty())
            return;
        buff.append(title).append(":\n");
        for (Map.Entry<String, String> e : artifacts.entrySet())
            buff.append("  ").append(e.getKey()).append("  (log: ").append(e.getValue()).append(")\n");
    }
}
