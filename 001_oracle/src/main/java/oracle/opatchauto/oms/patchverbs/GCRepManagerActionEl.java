package oracle.opatchauto.oms.patchverbs;

/**
 * A RepManager action of the automation (the RepManager action name).
 */
public class GCRepManagerActionEl {
  private String action;
  /**
   * False until setPreAction is called.
   */
  private boolean preAction;

  public void setAction(String action) {
    this.action = action;
  }

  public void setPreAction(boolean preAction) {
    this.preAction = preAction;
  }
}
