// Stand-in for the planning engine: one step of a plan, the command lines it runs and where.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

import model.common.Host;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.cmdtranslator.CommandContext;

public class ExecutionStep {
  private final ActionType automationAction;
  private final List<Command> commands = new ArrayList<Command>();
  private Host host;
  private User user;
  private CommandContext stepProperties;

  /**
   * A step for an automation action; null for a step the engine adds itself (the patch binaries).
   */
  public ExecutionStep(ActionType action) {
    this.automationAction = action;
  }

  public ActionType getAutomationAction() {
    return automationAction;
  }

  public Host getHost() {
    return host;
  }

  public void setHost(Host host) {
    this.host = host;
  }

  /**
   * The live list of command lines, run in order.
   */
  public List<Command> getCommand() {
    return commands;
  }

  public void setStepProperties(CommandContext stepProperties) {
    this.stepProperties = stepProperties;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  /**
   * Short name of what the step does: the action's element class, or "patch" for an engine step.
   */
  public String getDescription() {
    return automationAction == null ? "patch" : automationAction.getClass().getSimpleName();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(getDescription());
    if (host != null) {
      buf.append(" on host ").append(host.getHostName());
    }
    if (user != null && user.getValue() != null) {
      buf.append(" as ").append(user.getValue());
    }
    for (Command command : commands) {
      buf.append("\n    ").append(command.getValue());
    }
    return buf.toString();
  }

  public static class Command {
    private String value;

    public Command(String commandLine) {
      this.value = commandLine;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String commandLine) {
      this.value = commandLine;
    }
  }
}
