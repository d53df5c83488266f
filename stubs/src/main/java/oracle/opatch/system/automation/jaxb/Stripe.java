// Stand-in for the automation XML model: which homes an action targets (its homeType attribute).
package oracle.opatch.system.automation.jaxb;

public class Stripe {
  private String homeType;

  public Stripe() {
  }

  public String getHomeType() {
    return homeType;
  }

  public void setHomeType(String homeType) {
    this.homeType = homeType;
  }
}
