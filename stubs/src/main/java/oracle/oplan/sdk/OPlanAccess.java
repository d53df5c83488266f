// Stand-in for the planning engine: one planning request (system, patches, deployment parameters).
package oracle.oplan.sdk;

import model.SystemInstance;

import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.patch.PatchPackagesBag;

public class OPlanAccess {
  final OPlanIntgFactory factory;
  final SystemInstance systemInstance;
  final Operation operation;
  final Strategy strategy;
  PatchPackagesBag patches;

  public OPlanAccess(OPlanIntgFactory factory, SystemInstance systemInstance, DeploymentType deploymentType,
      DeploymentSubType deploymentSubType, Operation operation, Strategy strategy, ExecutionMode mode) {
    this.factory = factory;
    this.systemInstance = systemInstance;
    // Only in-place plans in OPATCH mode are made, where rolling or not changes no step, so the
    // deployment type, sub-type and mode are not kept.
    this.operation = operation;
    this.strategy = strategy;
  }

  public void setPatches(PatchPackagesBag bag) {
    patches = bag;
  }

  public OPlanFacade getOplanFacade() {
    return new OPlanFacade(this);
  }
}
