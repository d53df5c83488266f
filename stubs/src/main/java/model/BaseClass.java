// Stand-in for the system model: base of the entities of a system instance.
package model;

public class BaseClass {
  public BaseClass() {
  }
}
