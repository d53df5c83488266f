package oracle.opatchauto.oms.executionframework.oms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * Records, as part of the session's system patch, the sub-patches that were not applied because
 * an identical patch is already installed (-skip_patch_ids) and the sub-patches applied through a
 * composite patch of the vertex ("patch_objects"); in the updateidenticalpatches session, the
 * patches given with -id.
 */
public class IdenticalPatchesUpdateApplyAutomation extends CommitApplyAutomation
{
  public IdenticalPatchesUpdateApplyAutomation()
  {
    super("Identical Patches Update Apply Automation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    try {
      List<String> ids = new ArrayList<String>();
      // Skipped ids come first, in their given order.
      if (OPatchOMSEnv.getSkipPatchIDs() != null) {
        ids.addAll(Arrays.asList(OPatchOMSEnv.getSkipPatchIDs()));
      }
      Object po = attr.getAttribute("patch_objects");
      // The instanceof test is false for a missing attribute.
      if (po instanceof OPatchPatch[]) {
        for (String id : OMSSessionHelper.getCompositeSubPatchIds((OPatchPatch[]) po)) {
          // A composite sub-patch already in the list is added only once.
          if (!ids.contains(id)) {
            ids.add(id);
          }
        }
      }
      // The -id patches are used only when neither source gave an id.
      if (ids.isEmpty() && OPatchOMSEnv.isUserSuppliedPatchIDs()) {
        ids.addAll(Arrays.asList(OPatchOMSEnv.getUserSuppliedPatchIDs()));
      }
      commit(gv, ids);
    } finally {
      setDone(true);
    }
  }
}
