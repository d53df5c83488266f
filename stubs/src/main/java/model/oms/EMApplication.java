// Stand-in for the system model: an application of an OMS (its platform or its console) and the
// application server it runs on.
package model.oms;

import model.fafmw.WLServer;

public class EMApplication {
  private WLServer wlServer;

  public EMApplication() {
  }

  public WLServer getWLServer() {
    return wlServer;
  }

  public void setWLServer(WLServer wlServer) {
    this.wlServer = wlServer;
  }
}
