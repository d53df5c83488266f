// Stand-in for the patch model: a patch read from its directory (see
// oracle.osysmodel.patchsdk.PatchFactory).
package model.patchmodel;

import java.io.File;

public class PatchPackage {
  private String patchId;
  private File location;

  public PatchPackage() {
  }

  public String getPatchId() {
    return patchId;
  }

  public void setPatchId(String patchId) {
    this.patchId = patchId;
  }

  public File getLocation() {
    return location;
  }

  public void setLocation(File location) {
    this.location = location;
  }
}
