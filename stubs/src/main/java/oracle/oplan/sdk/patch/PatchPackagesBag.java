// Stand-in for the planning engine: the patch packages one plan is made for.
package oracle.oplan.sdk.patch;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchPackage;

public class PatchPackagesBag {
  private final List<PatchPackage> packages = new ArrayList<PatchPackage>();
  private PatchPackage primary;

  public void add(PatchPackage p) {
    packages.add(p);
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
