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

  public String toString() {
    StringBuffer buf = new StringBuffer("Execution plan");
    for (ExecutionPhase phase : phases) {
      buf.append("\n").append(phase);
    }
    return buf.toString();
  }
}
