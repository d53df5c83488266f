// Stand-in for the system model: the OMS system, its primary-site and standby-site OMS instances.
package model.oms;

import java.util.ArrayList;
import java.util.List;

import model.BaseClass;

public class OMSSystem extends BaseClass {
  private List<OMS> primaryOMSs = new ArrayList<OMS>();
  private List<OMS> standByOMSs = new ArrayList<OMS>();

  public OMSSystem() {
  }

  public List<OMS> getPrimaryOMSs() {
    return primaryOMSs;
  }

  public void setPrimaryOMSs(List<OMS> primaryOMSs) {
    this.primaryOMSs = primaryOMSs;
  }

  public List<OMS> getStandByOMSs() {
    return standByOMSs;
  }

  public void setStandByOMSs(List<OMS> standByOMSs) {
    this.standByOMSs = standByOMSs;
  }
}
