// Stand-in for the automation XML model: <omsRegister .../>, register the metadata files of a service
// with the repository metadata service.
package oracle.opatch.system.automation.jaxb;

public class OmsRegister extends ActionType {
  private String service;
  private String register;
  private String registerList;
  private String pluginId;

  public OmsRegister() {
  }

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  /** the metadata file; null when not given */
  public String getRegister() {
    return register;
  }

  public void setRegister(String register) {
    this.register = register;
  }

  /** a file listing metadata files; null when not given */
  public String getRegisterList() {
    return registerList;
  }

  public void setRegisterList(String registerList) {
    this.registerList = registerList;
  }

  /** null when the files belong to the core platform */
  public String getPluginId() {
    return pluginId;
  }

  public void setPluginId(String pluginId) {
    this.pluginId = pluginId;
  }
}
