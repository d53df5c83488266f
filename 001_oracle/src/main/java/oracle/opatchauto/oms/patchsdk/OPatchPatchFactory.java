package oracle.opatchauto.oms.patchsdk;

import java.io.File;

import oracle.opatchauto.oms.ESysPatchSDKHandler;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;

/**
 * Tells which kind of patch a location holds.
 */
public class OPatchPatchFactory {

  /**
   * A system-patch variant for a directory with bundle.properties, a singleton variant for a
   * directory with etc/config/patch.properties, null for anything else.
   */
  public static PatchVariant getPatchInstance(String patchLocation) {
    // Checked first, so a location that fits both kinds is a system patch.
    if (ESysPatchSDKHandler.isSystemPatchLoc(patchLocation)) {
      return new OPatchEngineeredSystemVariant();
    }
    // Null reaches this point only when the system-patch check rejects it, and then gives null.
    if ((patchLocation != null)
        && new File(patchLocation, "etc" + File.separator + "config" + File.separator + "patch.properties").isFile()) {
      return new OPatchSingletonVariant();
    }
    return null;
  }
}
