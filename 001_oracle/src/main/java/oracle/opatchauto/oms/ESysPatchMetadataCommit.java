package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * System-patch metadata of the installed patches of a home: which sub-patches of a system patch
 * are installed already, the installed patches grouped by component and system patch (lspatches),
 * and recording the sub-patches of an applied system patch as members of it.
 */
public class ESysPatchMetadataCommit {

  /**
   * The patches of patchObjects (in their order) that are not yet installed in every one of the
   * homes. The homes are read through the patching context of the session
   * (OPatchOMSEnv.getOPatchContext()), which callers bind to the home first.
   */
  public static List<OPatchPatch> getPatchObjectListNotYetApplied(List<String> eSysPatchIDList,
                                                                  String[] oracleHomes,
                                                                  OPatchPatch[] patchObjects) {
    List<OPatchPatch> notApplied = new ArrayList<OPatchPatch>();
    if (patchObjects == null) {
      return notApplied;
    }
    List<Set<String>> installedIdsPerHome = new ArrayList<Set<String>>();
    for (String oracleHome : oracleHomes) {
      Set<String> ids = new LinkedHashSet<String>();
      // Each home's ids go into a set, so each patch is tested with one lookup per home.
      for (OPatchPatch installed : getInstalledPatches(oracleHome)) {
        ids.add(installed.getPatchId());
      }
      installedIdsPerHome.add(ids);
    }
    for (OPatchPatch p : patchObjects) {
      // With no homes the list is empty and the flag starts false, so every patch counts as not
      // applied. Otherwise the &= keeps it true only when every home's id set holds the patch id.
      boolean appliedEverywhere = !installedIdsPerHome.isEmpty();
      for (Set<String> ids : installedIdsPerHome) {
        appliedEverywhere &= ids.contains(p.getPatchId());
      }
      if (appliedEverywhere) {
        StringBuffer buff = new StringBuffer("Sub-patch ");
        buff.append(p.getPatchId()).append(" of system patch(es) ").append(eSysPatchIDList);
        buff.append(" is already applied on ").append(Arrays.toString(oracleHomes)).append(", skipping it.");
        OPatchAutoLogger.println(buff.toString());
      }
      else {
        notApplied.add(p);
      }
    }
    return notApplied;
  }

  /**
   * Installed patches of the homes grouped by the component they patch ("name/version" of their
   * first affected component) and then by system patch id ("" for a one-off). Empty when nothing
   * is installed.
   */
  public static Map<String, Map<String, Set<OPatchPatch>>> getESysPatchIDsMap(String[] oracleHomes) {
    Map<String, Map<String, Set<OPatchPatch>>> map = new TreeMap<String, Map<String, Set<OPatchPatch>>>();
    for (String oracleHome : oracleHomes) {
      // The array is cloned (a shallow array copy) so that sorting never reorders the array the
      // context returned.
      OPatchPatch[] installed = getInstalledPatches(oracleHome).clone();
      // Sorting by id gives each group's LinkedHashSet ascending ids within one home. Patches of a
      // later home follow those of earlier homes.
      Arrays.sort(installed, Comparator.comparing(OPatchPatch::getPatchId));
      for (OPatchPatch p : installed) {
        String component = "N/A";
        OPatchComponent[] comps = p.getComponentsAffected();
        if ((comps != null) && (comps.length > 0) && (comps[0] != null)) {
          component = comps[0].getName() + "/" + comps[0].getVersion();
        }
        // One-offs share the key "". A TreeMap with natural ordering cannot take a null key, and
        // "" sorts before every system patch id of the component.
        String eSysPatchID = (p.getESysPatchID() == null) ? "" : p.getESysPatchID();
        Map<String, Set<OPatchPatch>> bySystemPatch = map.get(component);
        if (bySystemPatch == null) {
          bySystemPatch = new TreeMap<String, Set<OPatchPatch>>();
          map.put(component, bySystemPatch);
        }
        Set<OPatchPatch> patches = bySystemPatch.get(eSysPatchID);
        if (patches == null) {
          patches = new LinkedHashSet<OPatchPatch>();
          bySystemPatch.put(eSysPatchID, patches);
        }
        patches.add(p);
      }
    }
    return map;
  }

  /**
   * Records the installed patches with these ids as sub-patches of the system patch of this
   * session (OPatchOMSEnv.getESysPatchID(), else the one at the patch location, else the one the
   * patch itself names, as for "commit -id"): their entries in the home's inventory
   * (inventory/patches/&lt;id&gt;.properties) get system.patch.id set to it.
   * Ids not installed in the home are skipped and returned.
   */
  public static List<String> commitPatch(Iterator<String> patchIds, String oracleHomePath) {
    // The session's id wins. The patch location is tried next, and then each patch's own inventory
    // entry.
    String eSysPatchID = OPatchOMSEnv.getESysPatchID();
    if ((eSysPatchID == null) || eSysPatchID.equals("")) {
      eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(OPatchOMSEnv.getPatchTopLocation());
    }
    File inventoryDir = new File(oracleHomePath, "inventory" + File.separator + "patches");
    List<String> notInstalled = new ArrayList<String>();
    while (patchIds.hasNext()) {
      String patchId = patchIds.next();
      File entry = new File(inventoryDir, patchId + ".properties");
      // A missing entry is recorded and skipped rather than failing, so the remaining ids are
      // still committed.
      if (!entry.isFile()) {
        OPatchAutoLogger.println("Patch " + patchId + " is not installed in " + oracleHomePath
            + "; its metadata is not committed.");
        notInstalled.add(patchId);
        continue;
      }
      try {
        String sysPatchID = eSysPatchID;
        // This fallback is resolved per patch, since each inventory entry may name a different
        // system patch.
        if ((sysPatchID == null) || sysPatchID.equals("")) {
          sysPatchID = OMSUtil.getProperty("system.patch.id", entry.getPath());
        }
        if ((sysPatchID == null) || sysPatchID.equals("")) {
          // This stops at the first unresolvable id; entries already written earlier in the loop
          // stay written.
          throw new RuntimeException("Unable to determine the system patch id to commit the metadata of patch " + patchId + " to.");
        }
        // Source and destination are the same file, so the entry is rewritten in place.
        ESysPatchSDKHandler.writeKeyLine(entry, entry, "system.patch.id", sysPatchID);
        OPatchAutoLogger.println("Committed patch " + patchId + " as sub-patch of system patch "
            + sysPatchID + " in " + oracleHomePath);
      } catch (IOException e) {
        OLogger.printStackTrace(e);
        RuntimeException re = new RuntimeException("Unable to commit the metadata of patch " + patchId
            + " in " + oracleHomePath + ": " + e.getMessage());
        // The RuntimeException carries the IOException's stack trace and message but does not
        // chain it as the cause.
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
    return notInstalled;
  }

  /**
   * Installed patches of the home, through the session's patching context; a context is opened
   * for the home when the session has none.
   */
  private static OPatchPatch[] getInstalledPatches(String oracleHome) {
    try {
      OPatchContext context = OPatchOMSEnv.getOPatchContext();
      if (context == null) {
        // A context opened here is not stored in OPatchOMSEnv, so it is opened again on each call.
        context = OPatchContext.getInstance(oracleHome, oracleHome + File.separator + "oraInst.loc");
      }
      OPatchPatch[] installed = context.getInstalledActivePatches();
      // A null result becomes an empty array so callers can always iterate.
      return (installed == null) ? new OPatchPatch[0] : installed;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException("Unable to read the installed patches of " + oracleHome
          + ": " + e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }
}
