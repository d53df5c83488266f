// Stand-in for the automation XML model: the <source> text of a command, the script path.
package oracle.opatch.system.automation.jaxb;

public class Source {
  private String value;

  public Source() {
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
