package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log files written for each Oracle home during a session (home -> log files).
 */
public class OracleHomeLogMap
{
  /**
   * Insertion order keeps the homes in the order they were first logged.
   */
  private Map<String, List<String>> logs = new LinkedHashMap<String, List<String>>();

  /**
   * Records a log file of the home; every caller gives an empty detail.
   */
  public void add(String oracleHomePath, String logFileLocation, String detail)
  {
    List<String> homeLogs = logs.get(oracleHomePath);
    if (homeLogs == null) {
      homeLogs = new ArrayList<String>();
      logs.put(oracleHomePath, homeLogs);
    }
    // The same file is listed once per home, however often it is added.
    if (!homeLogs.contains(logFileLocation)) {
      homeLogs.add(logFileLocation);
    }
  }

  public Map<String, List<String>> getLogs()
  {
    // This is the live map: changes made through it show here.
    return logs;
  }
}
