package oracle.oplan.oms.driver.jmx.oms;

/**
 * A feature set installed in an Oracle home: its name and version.
 */
public class FeatureSetEntity {
  /**
   * Both values are stored as given and may be null; nothing changes them after construction.
   */
  private String featureSetName;
  private String featureSetVersion;

  public FeatureSetEntity(String featureSetName, String featureSetVersion) {
    this.featureSetName = featureSetName;
    this.featureSetVersion = featureSetVersion;
  }

  public String getFeatureSetName() {
    return featureSetName;
  }

  public String getFeatureSetVersion() {
    return featureSetVersion;
  }
}
