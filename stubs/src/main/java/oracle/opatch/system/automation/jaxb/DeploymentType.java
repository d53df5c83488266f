// Stand-in for the automation model: how a patch plan is deployed (handed to the planning engine).
package oracle.opatch.system.automation.jaxb;

public enum DeploymentType {
  IN_PLACE
}
