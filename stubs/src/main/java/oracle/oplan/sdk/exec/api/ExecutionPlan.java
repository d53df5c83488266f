// Stand-in for the planning engine: the plan, phases in the order they run.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

public class ExecutionPlan {
  private final List<ExecutionPhase> phases = new ArrayList<ExecutionPhase>();

  public ExecutionPlan() {
  }

  /**
   * The live list of phases, in order.
   */
  public List<ExecutionPhase> getExecutionPhase() {
    return phases;
  }
}
