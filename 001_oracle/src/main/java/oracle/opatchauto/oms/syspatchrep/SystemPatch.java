package oracle.opatchauto.oms.syspatchrep;

import java.util.List;

import oracle.opatchauto.oms.ESysPatchSDKHandler;

/**
 * A system patch: its id, its location and its sub-patches.
 */
public class SystemPatch {
  private String sysPatchID;
  private String location;
  private List<SubPatch> subPatches;

  /**
   * The list is stored as given; it must not be null for isApplicable.
   */
  public SystemPatch(String sysPatchID, String location, List<SubPatch> subPatches) {
    this.sysPatchID = sysPatchID;
    this.location = location;
    this.subPatches = subPatches;
  }

  public String getSysPatchID() {
    return sysPatchID;
  }

  public String getLocation() {
    return location;
  }

  /**
   * True when any of its sub-patches applies to the home.
   */
  public boolean isApplicable() {
    // Stops at the first applicable sub-patch; an empty list gives false.
    for (SubPatch sp : subPatches) {
      if (sp.isApplicable()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the system patch carries no apply automation, so applying it only patches binaries.
   */
  public boolean isBitOnly() {
    // The negation of isAutoPatch for the location, with its second argument always true.
    return !ESysPatchSDKHandler.isAutoPatch(location, true);
  }
}
