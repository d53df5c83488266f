// Stand-in for the system-patch SDK: reads a patch directory in the format described in README.md.
// <dir>/bundle.properties makes it a system patch (EngineeredSystemPatch: id system.patch.id,
// bundle min_patching_tool_version); otherwise <dir>/etc/config/patch.properties makes it a
// single patch (PatchPackage: id); a directory holding only etc/config/<operation>_automation.xml
// (a patch's automation backup) is a package named by the directory. Anything else, or a file that
// cannot be read, is a PatchPackageException.
package oracle.osysmodel.patchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;
import model.patchmodel.SystemPatchBundle;

public class PatchFactory {
  public PatchFactory() {
  }

  public PatchPackage getInstance(String patchLocation) throws PatchPackageException {
    if (patchLocation == null || patchLocation.equals("")) {
      throw new PatchPackageException("No patch location given");
    }
    File dir = new File(patchLocation).getAbsoluteFile();
    File bundleFile = new File(dir, "bundle.properties");
    if (bundleFile.isFile()) {
      Properties bundle = load(bundleFile);
      EngineeredSystemPatch patch = new EngineeredSystemPatch();
      patch.setPatchId(id(bundle, "system.patch.id", bundleFile));
      patch.setLocation(dir);
      SystemPatchBundle bundleXML = new SystemPatchBundle();
      bundleXML.setMinPatchingToolVer(bundle.getProperty("min_patching_tool_version"));
      patch.setSystemPatchBundleXML(bundleXML);
      return patch;
    }
    File patchFile = new File(dir, "etc" + File.separator + "config" + File.separator + "patch.properties");
    if (patchFile.isFile()) {
      PatchPackage patch = new PatchPackage();
      patch.setPatchId(id(load(patchFile), "id", patchFile));
      patch.setLocation(dir);
      return patch;
    }
    File config = patchFile.getParentFile();
    if (new File(config, "apply_automation.xml").isFile() || new File(config, "rollback_automation.xml").isFile()) {
      PatchPackage patch = new PatchPackage();
      patch.setPatchId(dir.getName());
      patch.setLocation(dir);
      return patch;
    }
    throw new PatchPackageException(new StringBuffer("No patch found at ").append(dir)
        .append(": it has neither bundle.properties nor etc/config/patch.properties or automation").toString());
  }

  private static Properties load(File file) throws PatchPackageException {
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    } catch (Exception e) {
      throw new PatchPackageException("Unable to read " + file + ": " + e.getMessage(), e);
    }
    return props;
  }

  private static String id(Properties props, String key, File file) throws PatchPackageException {
    String id = props.getProperty(key, "").trim();
    if (id.equals("")) {
      throw new PatchPackageException("No " + key + " in " + file);
    }
    return id;
  }
}
