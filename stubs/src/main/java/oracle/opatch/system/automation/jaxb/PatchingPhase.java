// Stand-in for the automation XML model: <prePatchApplication> or <postPatchApplication>, the
// ordered actions run before or after the binary patch.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class PatchingPhase {
  private List<ActionType> actionOrContext = new ArrayList<ActionType>();

  public PatchingPhase() {
  }

  /** the live list, in file order */
  public List<ActionType> getActionOrContext() {
    return actionOrContext;
  }
}
