package oracle.opatchauto.oms.patchsdk;

import java.io.File;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * A patch seen from the OMS side: whether it can be applied one OMS at a time (rolling) and
 * whether its automation has been run in the home.
 */
public class OPatchOMSPatch {
  private OPatchPatch patch;

  /**
   * The patch must not be null; every method reads from it.
   */
  public OPatchOMSPatch(OPatchPatch patch) {
    this.patch = patch;
  }

  /**
   * The patch's own "rolling" flag (etc/config/patch.properties); false when it is not set.
   */
  public boolean isOMSRolling() {
    String loc = patch.getPatchLocation();
    if (loc == null) {
      return false;
    }
    File f = new File(loc, "etc" + File.separator + "config" + File.separator + "patch.properties");
    // A missing file gives null and so false; the value is trimmed and only "true", in any case,
    // counts.
    String rolling = f.isFile() ? OMSUtil.getProperty("rolling", f.getPath()) : null;
    return (rolling != null) && Boolean.parseBoolean(rolling.trim());
  }

  /**
   * True when the installed patch was applied with its automation: the apply keeps a copy of the
   * automation in the patch's backup (&lt;home&gt;/.omspatcher_storage/&lt;cooked id&gt;/original_patch).
   */
  public boolean isAutoDone() {
    String home = OPatchOMSEnv.getOriginalHome();
    try {
      // With no original home (null or empty) the current Oracle home is used.
      if ((home == null) || home.equals("")) {
        home = OPatchOMSEnv.getOracleHome();
      }
      String backup = OPatchOMSEnv.getPatchBackupDirectoryPath(home, patch.getCookedPatchID());
      return new File(backup, "etc" + File.separator + "config" + File.separator + "apply_automation.xml").isFile();
    } catch (Exception e) {
      OLogger.debug("OPatchOMSPatch::isAutoDone() " + patch.getPatchId() + ": " + e.getMessage());
      return false;
    }
  }
}
