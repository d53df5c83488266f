// Stand-in for the system model: the Oracle home of an OMS, with its platform feature set name and
// its plugin homes.
package model.oms;

import java.util.ArrayList;
import java.util.List;

import model.common.OracleHome;

public class OMSHome extends OracleHome {
  private String homeName;
  private List<PluginHome> homePlugins = new ArrayList<PluginHome>();

  public OMSHome() {
  }

  public String getHomeName() {
    return homeName;
  }

  public void setHomeName(String homeName) {
    this.homeName = homeName;
  }

  public List<PluginHome> getHomePlugins() {
    return homePlugins;
  }

  public void setHomePlugins(List<PluginHome> homePlugins) {
    this.homePlugins = homePlugins;
  }
}
