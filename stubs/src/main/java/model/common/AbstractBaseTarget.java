// Stand-in for the system model: base of the configuration targets (OMS, Oracle home, host, ...).
package model.common;

import model.BaseClass;

public abstract class AbstractBaseTarget extends BaseClass {
  public AbstractBaseTarget() {
  }
}
