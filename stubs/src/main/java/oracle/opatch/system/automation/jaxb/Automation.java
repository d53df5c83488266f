// Stand-in for the automation XML model: root of a patch's automation file (see AutomationHelper).
package oracle.opatch.system.automation.jaxb;

public class Automation {
  private AutomationVariables automationVariables;
  private PatchingPhase prePatchApplication;
  private PatchingPhase postPatchApplication;

  public Automation() {
  }

  /** null when the file has no variables element */
  public AutomationVariables getAutomationVariables() {
    return automationVariables;
  }

  public void setAutomationVariables(AutomationVariables automationVariables) {
    this.automationVariables = automationVariables;
  }

  /** null when the file has no prePatchApplication element */
  public PatchingPhase getPrePatchApplication() {
    return prePatchApplication;
  }

  public void setPrePatchApplication(PatchingPhase prePatchApplication) {
    this.prePatchApplication = prePatchApplication;
  }

  /** null when the file has no postPatchApplication element */
  public PatchingPhase getPostPatchApplication() {
    return postPatchApplication;
  }

  public void setPostPatchApplication(PatchingPhase postPatchApplication) {
    this.postPatchApplication = postPatchApplication;
  }
}
