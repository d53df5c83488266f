package oracle.opatchauto.oms.syspatchrep;

/**
 * The Oracle home a sub-patch is applied to.
 */
public class OracleHomeRelationship {
  /**
   * Null when the session has no Oracle home; isApplicable is then false.
   */
  private String oracleHome;

  public OracleHomeRelationship(String oracleHome) {
    this.oracleHome = oracleHome;
  }

  public String getOracleHome() {
    return oracleHome;
  }
}
