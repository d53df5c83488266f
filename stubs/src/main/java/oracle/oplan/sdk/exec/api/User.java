// Stand-in for the planning engine: the user a step runs as.
package oracle.oplan.sdk.exec.api;

public class User {
  private String value;

  public User() {
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
