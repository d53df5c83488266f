// Stand-in for the planning engine: extension point turning automation actions into commands.
package oracle.oplan.sdk.cmdtranslator;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;

public interface CommandBuilder {
  /**
   * Returns the command for an action this builder handles, null otherwise.
   */
  Command getCommand(ActionType action, Strategy strategy);
}
