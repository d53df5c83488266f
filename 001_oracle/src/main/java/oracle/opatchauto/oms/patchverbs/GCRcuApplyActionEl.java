package oracle.opatchauto.oms.patchverbs;

/**
 * A repository (RCU) apply action of the automation: the patch home of the repository
 * artifact and, for a plugin, its plugin home (empty when none).
 */
public class GCRcuApplyActionEl {
  private String rcuReference;
  /**
   * Empty rather than null when no plugin home is given; the setter can still store null.
   */
  private String pluginHome = "";
  private boolean preAction;

  public void setRcuReference(String rcuReference) {
    this.rcuReference = rcuReference;
  }

  public void setPluginHome(String pluginHome) {
    this.pluginHome = pluginHome;
  }

  public void setPreAction(boolean preAction) {
    this.preAction = preAction;
  }
}
