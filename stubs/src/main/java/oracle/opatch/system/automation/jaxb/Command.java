// Stand-in for the automation XML model: one script of a command action, its <source> path and
// its <parameter> arguments.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Command {
  private Source source;
  private List<String> parameter = new ArrayList<String>();

  public Command() {
  }

  public Source getSource() {
    return source;
  }

  public void setSource(Source source) {
    this.source = source;
  }

  /** the live list of arguments (text of each parameter element), in file order */
  public List<String> getParameter() {
    return parameter;
  }
}
