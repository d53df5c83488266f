// Stand-in for the planning engine: an ordered group of steps of a plan.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

public class ExecutionPhase {
  public enum PhaseType {
    PRE_PATCH, PATCH, POST_PATCH
  }

  private final PhaseType phaseType;
  private final List<ExecutionStep> steps = new ArrayList<ExecutionStep>();

  public ExecutionPhase(PhaseType phaseType) {
    this.phaseType = phaseType;
  }

  public PhaseType getPhaseType() {
    return phaseType;
  }

  /**
   * The live list of steps, in order.
   */
  public List<ExecutionStep> getExecutionStep() {
    return steps;
  }
}
