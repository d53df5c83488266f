package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchPatch;

/**
 * Oracle homes and, for each, the patches of a session that apply to it
 * (built by OracleHomePatchMapUtil.getApplyPatchOHMap).
 */
public class OracleHomePatchMap
{
  private Map<String, List<OPatchPatch>> homePatches = new LinkedHashMap<String, List<OPatchPatch>>();

  /**
   * There is no duplicate check, so a patch added twice for a home is listed twice.
   */
  void add(String oracleHomePath, OPatchPatch patch)
  {
    List<OPatchPatch> patches = homePatches.get(oracleHomePath);
    if (patches == null) {
      patches = new ArrayList<OPatchPatch>();
      homePatches.put(oracleHomePath, patches);
    }
    patches.add(patch);
  }

  /** The homes at least one patch maps to; empty when none applies. */
  public String[] getAllHomes()
  {
    // Homes come back in the order their first patch was added.
    return homePatches.keySet().toArray(new String[0]);
  }

  /** The patches mapped to the home, in session order; empty when none. */
  public OPatchPatch[] getOPatchPatches(String oracleHomePath)
  {
    List<OPatchPatch> patches = homePatches.get(oracleHomePath);
    // Returns a copy; changing the array does not change the map.
    return patches == null ? new OPatchPatch[0] : patches.toArray(new OPatchPatch[0]);
  }
}
