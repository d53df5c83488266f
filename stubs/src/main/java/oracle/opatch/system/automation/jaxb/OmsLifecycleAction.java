// Stand-in for the automation XML model: <omsLifecycle type="stop|start"/>, stop or start the OMS.
// The type is ActionType.getType().
package oracle.opatch.system.automation.jaxb;

public class OmsLifecycleAction extends ActionType {
  public OmsLifecycleAction() {
  }
}
