// Stand-in for the planning engine: path helpers.
package oracle.oplan.sdk.util;

import java.io.File;

public class OPlanUtils {
  /**
   * Turns both '/' and '\' into the separator of this platform; null stays null.
   */
  public static String getPlatformDependentPath(String path) {
    if (path == null) {
      return null;
    }
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }
}
