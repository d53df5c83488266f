package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

/**
 * Maps the patches of a session to the Oracle homes they apply to, keeps which of them passed
 * their prerequisite checks, and collects the patching commands and the human-readable detail of
 * what the execution graph will do.
 */
public class OracleHomePatchMapUtil
{
  /** Text of the patch and deployment steps, one step per line. */
  public static StringBuffer patchAndDeploymentDetail = new StringBuffer();
  /** OPatch command lines of the patching steps. */
  public static List<String> modifiedPatchingStepCommands = new ArrayList<String>();
  /** OPatch command lines of auto-rollback steps, keyed by the patch rolled back. */
  public static Map<String, List<String>> modifiedPatchingStepCommandsForAutoRollback = new HashMap<String, List<String>>();

  /** patch -> home of the last apply mapping; the patches still valid (prerequisites passed). */
  private static Map<OPatchPatch, String> validPatches = new LinkedHashMap<OPatchPatch, String>();
  /** patch id -> reason, for patches that failed a prerequisite check. */
  private static Map<String, String> failurePatches = new LinkedHashMap<String, String>();

  /**
   * Maps each patch to refOH when the home has one of the components the patch touches (or when
   * the patch names no component). The mapped patches become the valid patches of the session
   * until a prerequisite check fails one of them. Returns null when po is null.
   */
  public static OracleHomePatchMap getApplyPatchOHMap(OPatchPatch[] po, String refOH)
  {
    if (po == null) {
      return null;
    }
    // With no featuresets.properties, or an unreadable one, this map is empty and every patch
    // below applies.
    Map<String, FeatureSetEntity> components = getHomeComponents(refOH);
    OracleHomePatchMap ohp = new OracleHomePatchMap();
    // Both maps are shared by the whole session. A new mapping discards the valid patches and
    // failures of any earlier one.
    validPatches.clear();
    failurePatches.clear();
    for (OPatchPatch patch : po) {
      if (patch == null) {
        continue;
      }
      OPatchComponent[] comps = patch.getComponentsAffected();
      // A patch naming no component applies to the home.
      boolean applies = (comps == null || comps.length == 0 || components.isEmpty());
      // The loop stops at the first component the home has; null entries never match.
      for (int i = 0; comps != null && i < comps.length && !applies; i++) {
        applies = comps[i] != null && components.containsKey(comps[i].getName());
      }
      if (applies) {
        ohp.add(refOH, patch);
        validPatches.put(patch, refOH);
      } else {
        OLogger.debug("Patch " + patch.getPatchId() + " does not apply to any component of " + refOH);
      }
    }
    return ohp;
  }

  /** The patches of the last apply mapping that have passed their prerequisite checks. */
  public static Iterator<OPatchPatch> getListOfPatchObjects()
  {
    // Iterates over a copy, so addFailurePatch may be called during the loop without a
    // ConcurrentModificationException.
    return new ArrayList<OPatchPatch>(validPatches.keySet()).iterator();
  }

  public static String getCorrespondingOracleHomePath(OPatchPatch validPO)
  {
    return validPatches.get(validPO);
  }

  /**
   * Records that a patch failed a prerequisite check in a home: it is no longer valid.
   */
  public static void addFailurePatch(OPatchPatch patch, String reason)
  {
    // Keyed by patch id: a second failure of the same patch replaces the reason and keeps its
    // place in the message.
    validPatches.remove(patch);
    failurePatches.put(patch.getPatchId(), reason);
  }

  public static boolean isFailurePatchListEmpty()
  {
    return failurePatches.isEmpty();
  }

  public static String getFailurePatchListMessage()
  {
    StringBuffer buff = new StringBuffer();
    for (String id : failurePatches.keySet()) {
      // Example: ids 1 and 2 give "\n  1: r1\n  2: r2\n". With no failure the result is "\n".
      buff.append("\n  ").append(id).append(": ").append(failurePatches.get(id));
    }
    return buff.append("\n").toString();
  }

  /**
   * Home -> ids of the given patches installed in it (only refOH here). Ids not installed in the
   * home are left out.
   */
  public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String refOH, String[] patchIDs)
  {
    return getRollbackPatchOHMap(refOH, patchIDs, true);
  }

  /**
   * @param checkInstalled false maps every id to refOH without looking in the inventory (the
   *          caller already knows they are installed, e.g. auto-rollback patches)
   */
  public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String refOH, String[] patchIDs,
                                                                          boolean checkInstalled)
  {
    HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
    if (patchIDs == null) {
      return m;
    }
    LinkedList<String> ids = new LinkedList<String>();
    OPatchContext oc = OPatchOMSEnv.getOPatchContext();
    for (String id : patchIDs) {
      // Blank ids are skipped. Kept ids are trimmed, and duplicates are kept.
      if (id == null || id.trim().equals("")) {
        continue;
      }
      // Without an OPatch context no inventory check is made, and every id is kept.
      if (checkInstalled && oc != null) {
        try {
          if (oc.getInstalledActivePatch(id.trim()) == null) {
            OLogger.debug("Patch " + id + " is not installed in " + refOH);
            continue;
          }
        } catch (Exception e) {
          // An inventory lookup that throws counts as not installed.
          OLogger.debug("Patch " + id + " is not installed in " + refOH + ": " + e.getMessage());
          continue;
        }
      }
      ids.add(id.trim());
    }
    // The home becomes a key only when at least one id remains, so an empty map means nothing to
    // roll back.
    if (ids.size() > 0) {
      m.put(refOH, ids);
    }
    return m;
  }

  /**
   * Replaces the global variable %ORACLE_HOME% by the home; null stays null.
   */
  public static String resolveGlobalVariables(String omsOracleHomePath, String value)
  {
    if (value == null) {
      return null;
    }
    // Every occurrence is replaced literally; no regular expression is involved.
    return value.replace("%ORACLE_HOME%", omsOracleHomePath);
  }

  /**
   * Groups the patches by the feature set of the home their components belong to, in the order
   * the feature sets are first met. A patch whose components are in no feature set of the home
   * forms a group named after its first component.
   */
  public static List<FeatureSetPatchMap> getPatchGroup(String oh, OPatchPatch[] patchArr)
  {
    Map<String, FeatureSetEntity> components = getHomeComponents(oh);
    Map<String, FeatureSetPatchMap> groups = new LinkedHashMap<String, FeatureSetPatchMap>();
    for (OPatchPatch patch : patchArr) {
      OPatchComponent[] comps = patch.getComponentsAffected();
      FeatureSetEntity fse = null;
      for (int i = 0; comps != null && i < comps.length && fse == null; i++) {
        if (comps[i] != null) {
          fse = components.get(comps[i].getName());
        }
      }
      if (fse == null) {
        // The fallback group takes its name and version from the first component. A patch with no
        // component joins the group with an empty name and version (key ":").
        boolean named = comps != null && comps.length > 0 && comps[0] != null;
        fse = new FeatureSetEntity(named ? comps[0].getName() : "", named ? comps[0].getVersion() : "");
      }
      // The key uses the version of the matched component, so components of one feature set with
      // different versions form separate groups. Example: fs=a:1,b:2 puts a patch on a under
      // "fs:1" and a patch on b under "fs:2".
      String key = fse.getFeatureSetName() + ":" + fse.getFeatureSetVersion();
      FeatureSetPatchMap group = groups.get(key);
      if (group == null) {
        group = new FeatureSetPatchMap(fse);
        groups.put(key, group);
      }
      group.getOPatchPatchList().add(patch);
    }
    return new ArrayList<FeatureSetPatchMap>(groups.values());
  }

  /**
   * component name -> feature set (name, version of that component), read from
   * <oh>/inventory/featuresets.properties (featureSet=component:version[,component:version...]).
   */
  private static Map<String, FeatureSetEntity> getHomeComponents(String oh)
  {
    Map<String, FeatureSetEntity> components = new HashMap<String, FeatureSetEntity>();
    File file = new File(oh + File.separator + "inventory" + File.separator + "featuresets.properties");
    // A missing file means no components; it is not an error.
    if (!file.exists()) {
      return components;
    }
    Properties props = new Properties();
    try (FileInputStream fis = new FileInputStream(file)) {
      props.load(fis);
    } catch (Exception e) {
      // An unreadable file is logged and treated like a missing one.
      OLogger.printStackTrace(e);
      return components;
    }
    for (String featureSet : props.stringPropertyNames()) {
      for (String comp : props.getProperty(featureSet).split(",")) {
        // An entry without ":" gets version "". Anything after a second ":" is dropped.
        String[] nameVersion = comp.trim().split(":");
        if (nameVersion[0].equals("")) {
          continue;
        }
        String version = nameVersion.length > 1 ? nameVersion[1] : "";
        // A component listed under two feature sets keeps the one read last.
        components.put(nameVersion[0], new FeatureSetEntity(featureSet, version));
      }
    }
    return components;
  }
}
