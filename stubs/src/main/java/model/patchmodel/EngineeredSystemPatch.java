// Stand-in for the patch model: a system patch (a directory with bundle.properties and one sub-
// directory per sub-patch).
package model.patchmodel;

public class EngineeredSystemPatch extends PatchPackage {
  private SystemPatchBundle systemPatchBundleXML;

  public EngineeredSystemPatch() {
  }

  public SystemPatchBundle getSystemPatchBundleXML() {
    return systemPatchBundleXML;
  }

  public void setSystemPatchBundleXML(SystemPatchBundle systemPatchBundleXML) {
    this.systemPatchBundleXML = systemPatchBundleXML;
  }
}
