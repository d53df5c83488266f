// Stand-in for the automation XML model: <omsRepManager action=".."/>, a repository manager action.
package oracle.opatch.system.automation.jaxb;

public class OmsRepManager extends ActionType {
  private String action;

  public OmsRepManager() {
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }
}
