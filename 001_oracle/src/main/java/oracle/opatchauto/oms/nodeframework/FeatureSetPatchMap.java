package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

/**
 * One feature set of a home and the patches of a session that touch it; the patches of one group
 * are applied or rolled back together.
 */
public class FeatureSetPatchMap
{
  private FeatureSetEntity featureSetEntity;
  /**
   * Starts empty. getOPatchPatchList returns this same list, and callers add a group's patches
   * through it.
   */
  private List<OPatchPatch> patchList = new ArrayList<OPatchPatch>();

  public FeatureSetPatchMap(FeatureSetEntity featureSetEntity)
  {
    this.featureSetEntity = featureSetEntity;
  }

  public FeatureSetEntity getFeatureSetEntity()
  {
    return featureSetEntity;
  }

  public List<OPatchPatch> getOPatchPatchList()
  {
    return patchList;
  }
}
