package oracle.opatchauto.oms.nodeframework;

import java.util.HashMap;
import java.util.LinkedList;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.Attributes;

/**
 * Factories of the attribute bags carried by the vertices and edges of an execution graph. Every
 * edge gets its dependency link number here; GraphExecution runs the children of a vertex in
 * ascending order of that number.
 */
public class AttributeMap
{
  /** Edge attribute: execution order of the target among the children of the source. */
  public static final String DEPENDENCY_LINK_NUMBER = "dependencyLinkNumber";
  /** Vertex attribute: the vertex only groups other vertices and is skipped on restore. */
  public static final String RESTORE_IGNORE = "restoreIgnore";
  public static final String OH_PATCH_MAP = "OracleHomePatchMap";
  public static final String OH_PATCH_ID_MAP = "OracleHomePatchIDMap";
  public static final String PATCH_IDS = "patchIDs";
  public static final String ORACLE_HOME = "oracleHomePath";

  /**
   * A new bag on every call: vertices must not share one, as setAttribute on a shared bag would
   * change them all.
   */
  public static Attributes setEmpty()
  {
    return new Attributes();
  }

  public static Attributes setRestoreIgnore()
  {
    Attributes attr = new Attributes();
    // Stored as the string "true", not a Boolean.
    attr.setAttribute(RESTORE_IGNORE, "true");
    return attr;
  }

  public static Attributes setDependencyLinkNumber(int order)
  {
    Attributes attr = new Attributes();
    // Stored as an Integer; the children of a vertex run in ascending order of this number.
    attr.setAttribute(DEPENDENCY_LINK_NUMBER, Integer.valueOf(order));
    return attr;
  }

  /**
   * Attributes of a node whose commands run in (and against) the given OMS home.
   */
  public static Attributes setSubmitAutomationNodes(String omsOracleHomePath)
  {
    Attributes attr = new Attributes();
    // The same home goes under both keys, SET_CORE_HOME and coreOracleHomePath.
    attr.setAttribute("SET_CORE_HOME", omsOracleHomePath);
    attr.setAttribute("coreOracleHomePath", omsOracleHomePath);
    return attr;
  }

  /**
   * Apply prerequisite node: the home -> patches map of the patches to check.
   */
  public static Attributes setPatchPrereqAttr(OracleHomePatchMap ohp, String refOH)
  {
    Attributes attr = new Attributes();
    attr.setAttribute(OH_PATCH_MAP, ohp);
    attr.setAttribute("coreOracleHomePath", refOH);
    return attr;
  }

  /**
   * Rollback prerequisite node: the home -> patch ids map of the patches to check.
   */
  public static Attributes setPatchRollbackPrereqAttr(HashMap<String, LinkedList<String>> m, String refOH)
  {
    Attributes attr = new Attributes();
    attr.setAttribute(OH_PATCH_ID_MAP, m);
    attr.setAttribute("coreOracleHomePath", refOH);
    return attr;
  }

  public static Attributes setPatchRollbackAttr(String[] groupPatchIds, String curOH, String refOH)
  {
    Attributes attr = new Attributes();
    // Rollback carries only ids; there is no "patch_objects" entry as in apply.
    attr.setAttribute(PATCH_IDS, groupPatchIds);
    attr.setAttribute(ORACLE_HOME, curOH);
    attr.setAttribute("coreOracleHomePath", refOH);
    attr.setAttribute("ActionType", "rollback");
    return attr;
  }

  public static Attributes setPatchApplyAttr(OPatchPatch[] selectedPo, String curOH, String refOH)
  {
    Attributes attr = new Attributes();
    // ids[i] is the id of selectedPo[i], so PATCH_IDS and "patch_objects" stay in the same order.
    // An empty array gives empty ids.
    String[] ids = new String[selectedPo.length];
    for (int i = 0; i < selectedPo.length; i++) {
      ids[i] = selectedPo[i].getPatchId();
    }
    attr.setAttribute("patch_objects", selectedPo);
    attr.setAttribute(PATCH_IDS, ids);
    attr.setAttribute(ORACLE_HOME, curOH);
    attr.setAttribute("coreOracleHomePath", refOH);
    // ActionType is "apply" here and "rollback" in setPatchRollbackAttr.
    attr.setAttribute("ActionType", "apply");
    return attr;
  }
}
