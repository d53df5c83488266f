/*
 * Wraps an OPatchPatch and ties it to the Oracle home that OPatchOMSEnv gives when the object is
 * built. isApplicable reads that home's inventory and compares its components with the components
 * the patch affects, matching on both name and version. The home is read once, in the constructor.
 */
package oracle.opatchauto.oms.syspatchrep;

import java.io.File;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryFactory;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * One single patch, on its own (one-off) or as a sub-patch of a system patch, related to the
 * Oracle home of the session.
 */
public class SubPatch {
  private OPatchPatch patch;
  /**
   * Used only in the debug message of isApplicable; it is 0 until setSerialCount is called.
   */
  private int serialCount;
  private OracleHomeRelationship ohRelationship;

  public SubPatch(OPatchPatch op) {
    this.patch = op;
    String oracleHome = null;
    try {
      // When no home is known, the NoSuchElementException is caught and the home stays null, so
      // isApplicable later returns false; other exceptions are not caught.
      oracleHome = OPatchOMSEnv.getOracleHome();
    } catch (NoSuchElementException e) {
      OLogger.debug("SubPatch: no Oracle home for sub-patch " + op.getPatchId());
    }
    this.ohRelationship = new OracleHomeRelationship(oracleHome);
  }

  public void setSerialCount(int serialCount) {
    this.serialCount = serialCount;
  }

  public String getSubPatchLocation() {
    return patch.getPatchLocation();
  }

  public String getSubPatchID() {
    return patch.getPatchId();
  }

  public OracleHomeRelationship getOHRelationship() {
    return ohRelationship;
  }

  /**
   * True when the home has a component the patch affects installed in the patch's version.
   */
  public boolean isApplicable() {
    String oracleHome = ohRelationship.getOracleHome();
    OPatchComponent[] comps = patch.getComponentsAffected();
    if ((oracleHome == null) || (comps == null)) {
      return false;
    }
    Set<String> installed = new HashSet<String>();
    try {
      for (FeatureSet fs : InventoryFactory.getOracleHomeInventory(new File(oracleHome)).getFeatureSets()) {
        for (Component c : fs.getComponents()) {
          // The key joins name and version, so a component matches only when both are equal:
          // affected "x" at 1.0 matches installed "x:1.0" but not "x:1.1".
          installed.add(c.getName() + ":" + c.getVersion());
        }
      }
    } catch (Exception e) {
      // Any failure reading the inventory counts as not applicable.
      OLogger.printStackTrace(e);
      return false;
    }
    for (OPatchComponent comp : comps) {
      if ((comp != null) && installed.contains(comp.getName() + ":" + comp.getVersion())) {
        // One matching component is enough.
        return true;
      }
    }
    // Logged only when the inventory was read and nothing matched, not for a null home or a read
    // failure.
    OLogger.debug("Sub-patch " + patch.getPatchId() + " (serial " + serialCount + ") is not applicable to " + oracleHome);
    return false;
  }
}
