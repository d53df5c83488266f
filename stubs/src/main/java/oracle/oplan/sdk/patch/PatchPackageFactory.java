// Stand-in for the planning engine: loads patch packages from patch directories.
package oracle.oplan.sdk.patch;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

import model.patchmodel.PatchPackage;

import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class PatchPackageFactory {
  private static final Map<OPlanIntgFactory, PatchPackageFactory> factories = new IdentityHashMap<OPlanIntgFactory, PatchPackageFactory>();

  private PatchPackageFactory() {
  }

  /**
   * One factory per integration.
   */
  public static synchronized PatchPackageFactory getInstance(OPlanIntgFactory f) {
    PatchPackageFactory factory = factories.get(f);
    if (factory == null) {
      factory = new PatchPackageFactory();
      factories.put(f, factory);
    }
    return factory;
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
