package oracle.oplan.oms.oplan;

import java.util.Properties;

/**
 * The planning environment of the session: the inventory pointer, whether the home is an older
 * (PS3) OMS home, and the global properties of the plan (OracleHome, BundlePatchLocation ...)
 * that OMSVariableResolver substitutes into automation values.
 */
public class OMSOPlanEnv {
  private static String invPtrLoc = "";
  private static boolean ps3OMSHome = false;
  private static Properties properties = new Properties();

  public static void setInvPtrLoc(String invPtrLoc) {
    OMSOPlanEnv.invPtrLoc = invPtrLoc;
  }

  public static void setPS3OMSHome(boolean ps3OMSHome) {
    OMSOPlanEnv.ps3OMSHome = ps3OMSHome;
  }

  /**
   * Replaces all global properties with a copy of the given ones.
   */
  public static void setProperties(Properties props) {
    // A new Properties is built and swapped in, so later setProperty calls never write into the
    // caller's object. Null leaves an empty set.
    Properties copy = new Properties();
    if (props != null) {
      copy.putAll(props);
    }
    properties = copy;
  }

  public static void setProperty(String key, String value) {
    properties.setProperty(key, value);
  }

  /**
   * This returns the live object, so changes made through it are seen by the next substitution.
   */
  public static Properties getProperties() {
    return properties;
  }
}
