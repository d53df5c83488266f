// Stand-in for the planning engine: the patch packages one plan is made for.
package oracle.oplan.sdk.patch;

import model.patchmodel.PatchPackage;

public class PatchPackagesBag {
  private PatchPackage primary;

  /**
   * A plan is made for the primary package only, so added packages are not kept.
   */
  public void add(PatchPackage p) {
  }

  /**
   * The package the plan is about; it need not have been added.
   */
  public void setPrimaryPatchPackage(PatchPackage p) {
    primary = p;
  }

  public PatchPackage getPrimaryPatchPackage() {
    return primary;
  }
}
