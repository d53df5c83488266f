// Stand-in for the system model: an application-server server target.
package model.fafmw;

import model.common.AbstractBaseTarget;

public class WLServer extends AbstractBaseTarget {
  private String listenAddress;

  public WLServer() {
  }

  public String getListenAddress() {
    return listenAddress;
  }

  public void setListenAddress(String listenAddress) {
    this.listenAddress = listenAddress;
  }
}
