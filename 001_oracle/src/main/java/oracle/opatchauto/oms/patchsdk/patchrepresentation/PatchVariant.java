package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/**
 * A patch location recognised by OPatchPatchFactory; the subclass says which kind of patch it is.
 */
public class PatchVariant {
  private String patchLocation;

  public PatchVariant(String patchLocation) {
    this.patchLocation = patchLocation;
  }

  public String getPatchLocation() {
    return patchLocation;
  }
}
