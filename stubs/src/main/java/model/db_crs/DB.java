// Stand-in for the system model: the repository database target.
package model.db_crs;

import model.common.AbstractBaseTarget;

public class DB extends AbstractBaseTarget {
  private String connectionString;

  public DB() {
  }

  public String getConnectionString() {
    return connectionString;
  }

  public void setConnectionString(String connectionString) {
    this.connectionString = connectionString;
  }
}
