// Stand-in for the automation XML model: <rcuRollback .../>, roll back the repository part of a patch.
package oracle.opatch.system.automation.jaxb;

public class RcuRollback extends ActionType {
  private String rcuReference;
  private String pluginHome;

  public RcuRollback() {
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
