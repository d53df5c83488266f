// Stand-in for the planning engine: static helpers for command translators.
package oracle.oplan.sdk.cmdtranslator;

public class CommandUtils {
  public static boolean isWindowsPlatform() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }
}
