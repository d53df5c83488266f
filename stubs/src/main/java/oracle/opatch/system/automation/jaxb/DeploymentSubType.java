// Stand-in for the automation model: whether the OMS instances are patched one after another.
package oracle.opatch.system.automation.jaxb;

public enum DeploymentSubType {
  ROLLING_UPGRADE,
  NON_ROLLING_UPGRADE
}
