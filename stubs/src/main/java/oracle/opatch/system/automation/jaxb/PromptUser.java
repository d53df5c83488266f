// Stand-in for the automation XML model: the <promptUser> text of a variable (the question).
package oracle.opatch.system.automation.jaxb;

public class PromptUser {
  private String value;

  public PromptUser() {
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
