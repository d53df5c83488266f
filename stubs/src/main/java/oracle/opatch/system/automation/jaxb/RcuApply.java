// Stand-in for the automation XML model: <rcuApply .../>, apply the repository part of a patch.
package oracle.opatch.system.automation.jaxb;

public class RcuApply extends ActionType {
  private String rcuReference;
  private String pluginHome;

  public RcuApply() {
  }

  /** patch home of the repository artefact; may hold %..% variables */
  public String getRcuReference() {
    return rcuReference;
  }

  public void setRcuReference(String rcuReference) {
    this.rcuReference = rcuReference;
  }

  /** null when not given (core platform) */
  public String getPluginHome() {
    return pluginHome;
  }

  public void setPluginHome(String pluginHome) {
    this.pluginHome = pluginHome;
  }
}
