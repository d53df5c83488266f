// Stand-in for the automation model: how the plan's steps are run.
package oracle.opatch.system.automation.jaxb;

public enum Strategy {
  MANUAL
}
