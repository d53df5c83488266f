// Stand-in for the system model: one OMS instance, its repository, its applications and its home.
package model.oms;

import model.common.AbstractBaseTarget;
import model.db_crs.DB;

public class OMS extends AbstractBaseTarget {
  private DB db;
  private EMApplication emPlatform;
  private EMApplication emConsole;
  private OMSHome omsHome;

  public OMS() {
  }

  public DB getDB() {
    return db;
  }

  public void setDB(DB db) {
    this.db = db;
  }

  public EMApplication getEMplatform() {
    return emPlatform;
  }

  public void setEMplatform(EMApplication emPlatform) {
    this.emPlatform = emPlatform;
  }

  public EMApplication getEMConsole() {
    return emConsole;
  }

  public void setEMConsole(EMApplication emConsole) {
    this.emConsole = emConsole;
  }

  public OMSHome getOMSHome() {
    return omsHome;
  }

  public void setOMSHome(OMSHome omsHome) {
    this.omsHome = omsHome;
  }
}
