// Stand-in for the automation model: the operation a patch plan is made for.
package oracle.opatch.system.automation.jaxb;

public enum Operation {
  APPLY,
  ROLLBACK
}
