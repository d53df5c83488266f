// Stand-in for the patch model: the bundle description of a system patch (its bundle.properties).
package model.patchmodel;

public class SystemPatchBundle {
  private String minPatchingToolVer;

  public SystemPatchBundle() {
  }

  public String getMinPatchingToolVer() {
    return minPatchingToolVer;
  }

  public void setMinPatchingToolVer(String minPatchingToolVer) {
    this.minPatchingToolVer = minPatchingToolVer;
  }
}
