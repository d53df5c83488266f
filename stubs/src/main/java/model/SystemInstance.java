// Stand-in for the system model: a discovered deployment, its top-level entities (e.g. the OMSSystem).
package model;

import java.util.ArrayList;
import java.util.List;

public class SystemInstance {
  private List<BaseClass> entities = new ArrayList<BaseClass>();

  public SystemInstance() {
  }

  public List<BaseClass> getEntities() {
    return entities;
  }

  public void setEntities(List<BaseClass> entities) {
    this.entities = entities;
  }
}
