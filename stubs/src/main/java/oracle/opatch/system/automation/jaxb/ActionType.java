// Stand-in for the automation XML model: base of every action element. Carries the attributes
// any action may have: type (the stop/start of omsLifecycle), runAs and homeType (the stripe).
package oracle.opatch.system.automation.jaxb;

public class ActionType {
  private String type;
  private String runAs;
  private Stripe stripe = new Stripe();

  public ActionType() {
  }

  /** null when the element has no type attribute */
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /** OS user the action runs as; null when not given */
  public String getRunAs() {
    return runAs;
  }

  public void setRunAs(String runAs) {
    this.runAs = runAs;
  }

  /** never null; its home type is null when the element has no homeType attribute */
  public Stripe getStripe() {
    return stripe;
  }
}
