package oracle.opatchauto.oms.patchverbs;

/**
 * An OMS metadata (MRS) register action of the automation: the service, a single register file or
 * a file listing register files, and the plugin id for plugin metadata.
 */
public class GCRegisterActionEl {
  private String service;
  /**
   * Nothing stops both register and registerList from being set.
   */
  private String register;
  private String registerList;
  /**
   * Null when the metadata is not a plugin's.
   */
  private String pluginId;
  /**
   * False until setPreAction is called.
   */
  private boolean preAction;

  public void setService(String service) {
    this.service = service;
  }

  public void setRegister(String register) {
    this.register = register;
  }

  public void setRegisterList(String registerList) {
    this.registerList = registerList;
  }

  public void setPluginId(String pluginId) {
    this.pluginId = pluginId;
  }

  public void setPreAction(boolean preAction) {
    this.preAction = preAction;
  }
}
