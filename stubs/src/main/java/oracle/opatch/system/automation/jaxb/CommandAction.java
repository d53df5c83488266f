// Stand-in for the automation XML model: a <command> action, scripts run as the action's runAs user.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class CommandAction extends ActionType {
  private List<Command> command = new ArrayList<Command>();

  public CommandAction() {
  }

  /** the live list of scripts */
  public List<Command> getCommand() {
    return command;
  }
}
