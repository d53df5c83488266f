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
  private Map<String, List<String>> logs = new LinkedHashMap<String, List<String>>();

  public OracleHomeLogMap()
  {
  }

  /**
   * Records a log file of the home; detail, when not empty, is kept after the file name.
   */
  public void add(String oracleHomePath, String logFileLocation, String detail)
  {
    List<String> homeLogs = logs.get(oracleHomePath);
    if (homeLogs == null) {
      homeLogs = new ArrayList<String>();
      logs.put(oracleHomePath, homeLogs);
    }
    String entry = (detail == null || detail.equals("")) ? logFileLocation : logFileLocation + " " + detail;
    if (!homeLogs.contains(entry)) {
      homeLogs.add(entry);
    }
  }

  public Map<String, List<String>> getLogs()
  {
    return logs;
  }
}
