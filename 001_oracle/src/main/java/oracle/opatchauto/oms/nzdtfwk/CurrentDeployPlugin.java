package oracle.opatchauto.oms.nzdtfwk;

/**
 * One row of the repository's currently deployed plugins (PLUGIN_ID, VERSION, PLUGIN_NAME,
 * DESTINATION_TYPE, CONTENT_TYPE, PLUGIN_HOME), as read by OMSUtil.getListOfPluginsFromDB.
 */
public class CurrentDeployPlugin {
  /**
   * Fields that are never set stay null and print as "null" in toString.
   */
  private String pluginID;
  private String version;
  private String plugin_Name;
  private String destination_type;
  private String content_Type;
  private String plugin_Home;

  public void setPluginID(String pluginID) {
    this.pluginID = pluginID;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setPlugin_Name(String plugin_Name) {
    this.plugin_Name = plugin_Name;
  }

  public void setDestination_type(String destination_type) {
    this.destination_type = destination_type;
  }

  public void setContent_Type(String content_Type) {
    this.content_Type = content_Type;
  }

  public void setPlugin_Home(String plugin_Home) {
    this.plugin_Home = plugin_Home;
  }

  public String getPlugin_Home() {
    return plugin_Home;
  }

  /**
   * One line per plugin, written to the log when the deployed plugins are compared with the
   * inventory.
   */
  public String toString() {
    // Only plugin_Home has a getter; the other fields are seen only through this text.
    StringBuffer buff = new StringBuffer("CurrentDeployPlugin [pluginID=");
    buff.append(pluginID).append(", version=").append(version);
    buff.append(", plugin_Name=").append(plugin_Name);
    buff.append(", destination_type=").append(destination_type);
    buff.append(", content_Type=").append(content_Type);
    buff.append(", plugin_Home=").append(plugin_Home).append("]");
    return buff.toString();
  }
}
