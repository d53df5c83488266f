// Stand-in for the system model: an Oracle home target (a software home directory).
package model.common;

public class OracleHome extends AbstractBaseTarget {
  private String path;

  public OracleHome() {
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
