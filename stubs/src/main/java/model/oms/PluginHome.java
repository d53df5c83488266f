// Stand-in for the system model: a plugin (feature set) deployed in an OMS home.
package model.oms;

public class PluginHome {
  private String name;
  private String path;

  public PluginHome() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
