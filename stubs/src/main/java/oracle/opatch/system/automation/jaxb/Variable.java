// Stand-in for the automation XML model: one <variable> to ask the user for.
package oracle.opatch.system.automation.jaxb;

public class Variable {
  private String name;
  private PromptUser promptUser;
  private boolean required;
  private boolean secured;
  private String defaultValue;

  public Variable() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** null when the variable has no promptUser element */
  public PromptUser getPromptUser() {
    return promptUser;
  }

  public void setPromptUser(PromptUser promptUser) {
    this.promptUser = promptUser;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  /** the answer is a secret (masked input) */
  public boolean isSecured() {
    return secured;
  }

  public void setSecured(boolean secured) {
    this.secured = secured;
  }

  /** null when the variable has no default attribute */
  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }
}
