// Stand-in for the system model: a host target.
package model.common;

public class Host extends AbstractBaseTarget {
  private String hostName;

  public Host() {
  }

  public String getHostName() {
    return hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }
}
