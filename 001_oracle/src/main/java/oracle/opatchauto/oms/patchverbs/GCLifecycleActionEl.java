package oracle.opatchauto.oms.patchverbs;

/**
 * An OMS lifecycle action of the automation ("stop" or "start" of the OMS).
 */
public class GCLifecycleActionEl {
  private String lifeCycleActionType;
  /**
   * False until set; the action type is stored without checking for "stop" or "start".
   */
  private boolean preAction;

  public void setLifeCycleActionType(String actionType) {
    this.lifeCycleActionType = actionType;
  }

  public void setPreAction(boolean preAction) {
    this.preAction = preAction;
  }
}
