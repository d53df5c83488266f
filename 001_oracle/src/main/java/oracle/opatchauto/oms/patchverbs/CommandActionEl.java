package oracle.opatchauto.oms.patchverbs;

import java.util.List;

/**
 * A script the automation runs: the user it runs as, the script path and its parameters as the
 * automation lists them. Pre-actions run before the binaries are patched.
 */
public class CommandActionEl {
  private String runAs;
  private String completeScriptPath;
  /**
   * The list is stored as given, so later changes by the caller show here.
   */
  private List parameters;
  /**
   * False until setPreAction is called.
   */
  private boolean preAction;

  public CommandActionEl(String runAs, String completeScriptPath, List parameters) {
    this.runAs = runAs;
    this.completeScriptPath = completeScriptPath;
    this.parameters = parameters;
  }

  public void setPreAction(boolean preAction) {
    this.preAction = preAction;
  }
}
