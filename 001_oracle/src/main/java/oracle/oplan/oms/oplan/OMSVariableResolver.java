package oracle.oplan.oms.oplan;

import java.util.Map;

import oracle.oplan.sdk.cmdtranslator.CommandContext;

/**
 * Substitutes %NAME% variables in automation values (run-as users, RCU references, plugin
 * homes ...). Global variables are the properties of OMSOPlanEnv, with %ORACLE_HOME% standing for
 * its OracleHome; context variables are those of the home a step runs in. Unknown variables are
 * left as written; null stays null.
 */
public class OMSVariableResolver {

  public static final String ORACLE_HOME_VARIABLE = "ORACLE_HOME";

  public static String replaceGlobalGCContextProperties(String value) {
    if (value == null) {
      return null;
    }
    String result = value;
    // Each key is replaced as %key% in the table's iteration order. A replacement that itself
    // contains %NAME% is expanded only if that name is visited later.
    for (Map.Entry<Object, Object> e : OMSOPlanEnv.getProperties().entrySet()) {
      result = replace(result, String.valueOf(e.getKey()), String.valueOf(e.getValue()));
    }
    // This runs after the loop, so a property literally named ORACLE_HOME has already been
    // substituted and wins over OracleHome.
    String oracleHome = OMSOPlanEnv.getProperties().getProperty("OracleHome");
    if (oracleHome != null) {
      result = replace(result, ORACLE_HOME_VARIABLE, oracleHome);
    }
    return result;
  }

  /**
   * The context's variables first, then the global ones.
   */
  public static String replaceContextProperties(String value, CommandContext context) {
    if (value == null) {
      return null;
    }
    String result = value;
    if (context != null) {
      for (Map.Entry<String, String> e : context.getProperties().entrySet()) {
        // Null values are skipped because String.replace throws NullPointerException on a null
        // replacement.
        if (e.getValue() != null) {
          result = replace(result, e.getKey(), e.getValue());
        }
      }
    }
    // Context values are substituted first, so a context variable shadows a global one of the same
    // name.
    return replaceGlobalGCContextProperties(result);
  }

  /**
   * For example, name OracleHome with value /u01/oms turns "%OracleHome%/bin" into "/u01/oms/bin".
   */
  private static String replace(String value, String name, String replacement) {
    return value.replace("%" + name + "%", replacement);
  }
}
