// Stand-in for the automation XML model: the <variables> element, the values to ask the user for.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class AutomationVariables {
  private List<Variable> variable = new ArrayList<Variable>();

  public AutomationVariables() {
  }

  /** the live list, in file order */
  public List<Variable> getVariable() {
    return variable;
  }
}
