// Stand-in for the planning engine: name/value variables attached to a step.
package oracle.oplan.sdk.cmdtranslator;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext {
  private final Map<String, String> properties = new LinkedHashMap<String, String>();

  public CommandContext() {
  }

  public void setProperty(String key, String value) {
    properties.put(key, value);
  }

  public Map<String, String> getProperties() {
    return properties;
  }
}
