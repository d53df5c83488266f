// Stand-in for the planning engine: loads patch packages from patch directories.
package oracle.oplan.sdk.patch;

import java.io.File;

import model.patchmodel.PatchPackage;

import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class PatchPackageFactory {
  private PatchPackageFactory() {
  }

  /**
   * The factory keeps no state, so any integration gets a new one.
   */
  public static PatchPackageFactory getInstance(OPlanIntgFactory f) {
    return new PatchPackageFactory();
  }

  public PatchPackagesBag getPatchPackageBagInstance() {
    return new PatchPackagesBag();
  }

  /**
   * The patch (system patch or single patch) in the directory, read in the patch format described in README.md.
   */
  public PatchPackage getPatchPackageFromDir(File patchDir) throws PatchPackageException {
    return new PatchFactory().getInstance(patchDir.getPath());
  }
}
