// Stand-in for the planning engine: the mode a plan is generated for.
package oracle.oplan.sdk;

public enum ExecutionMode {
  OPATCH
}
