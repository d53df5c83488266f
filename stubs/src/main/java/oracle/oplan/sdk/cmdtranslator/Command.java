// Stand-in for the planning engine: base of the commands an automation action is translated to.
package oracle.oplan.sdk.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public abstract class Command {
  protected ActionType automationAction;

  protected Command(ActionType automationAction) {
    this.automationAction = automationAction;
  }

  /**
   * The steps that carry out the action on the given targets.
   */
  public abstract List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets);

  /**
   * By default the action acts on the Oracle homes of its stripe.
   */
  protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph) {
    return graph.getTargets(OracleHome.class, automationAction.getStripe());
  }

  /**
   * What the engine calls: the steps for the targets this command applies to.
   */
  public List<ExecutionStep> getExecutionSteps(ConfigGraph graph) {
    return generateExecutionSteps(graph, getApplicableTargets(graph));
  }
}
