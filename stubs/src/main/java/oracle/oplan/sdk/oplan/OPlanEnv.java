// Stand-in for the planning engine: environment properties of the engine (operation, version, ...).
package oracle.oplan.sdk.oplan;

import java.util.Properties;

public class OPlanEnv {
  private final Properties properties = new Properties();

  /**
   * Adds the given properties, replacing values of the same keys.
   */
  public void setProperties(Properties p) {
    properties.putAll(p);
  }

  public Properties getProperties() {
    return properties;
  }
}
