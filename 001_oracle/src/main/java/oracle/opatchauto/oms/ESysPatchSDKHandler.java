package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Static helpers over a system patch on disk. A system patch is a directory holding
 * bundle.properties (system.patch.id, subpatches = the sub-directories holding its sub-patches,
 * min_patching_tool_version ...); each sub-patch is a single patch directory with
 * etc/config/patch.properties. The automation of the system patch is
 * automation/&lt;apply|rollback&gt;_automation.xml or etc/config/&lt;apply|rollback&gt;_automation.xml.
 */
public class ESysPatchSDKHandler {

  public static final String BUNDLE_FILE = "bundle.properties";

  /**
   * True when the location is a system patch, that is a directory holding bundle.properties.
   */
  public static boolean isSystemPatchLoc(String patchTop) {
    // Without this guard, a null parent would make the File below resolve bundle.properties
    // against the working directory.
    if ((patchTop == null) || (patchTop.equals(""))) {
      return false;
    }
    return new File(patchTop, BUNDLE_FILE).isFile();
  }

  /**
   * The system.patch.id of the system patch at the location, or null when it cannot be read.
   */
  public static String getESysPatchIDFromPatchLocation(String patchTop) {
    if (!isSystemPatchLoc(patchTop)) {
      return null;
    }
    String id = OMSUtil.getProperty("system.patch.id", new File(patchTop, BUNDLE_FILE).getPath());
    // A blank id counts as missing, and the value is trimmed so that trailing spaces in the file
    // do not change the id.
    if ((id == null) || (id.trim().equals(""))) {
      return null;
    }
    return id.trim();
  }

  /**
   * True when the patch at the location carries automation for the operation (apply when apply is
   * true, rollback otherwise).
   */
  public static boolean isAutoPatch(String patchTop, boolean apply) {
    if ((patchTop == null) || (patchTop.equals(""))) {
      return false;
    }
    String fileName = apply ? "apply_automation.xml" : "rollback_automation.xml";
    // Either location counts; automation/ is checked first.
    return new File(patchTop, "automation" + File.separator + fileName).isFile()
        || new File(patchTop, "etc" + File.separator + "config" + File.separator + fileName).isFile();
  }

  /**
   * The sub-patches of the system patch being processed (OPatchOMSEnv.getPatchTopLocation()). Its
   * system patch id is added to OPatchOMSEnv.getESysPatchIDList() when not already there.
   */
  public static OPatchPatch[] getPatchObjects() {
    String patchTop = OPatchOMSEnv.getPatchTopLocation();
    String eSysPatchID = getESysPatchIDFromPatchLocation(patchTop);
    // The shared list is changed in place. The contains check keeps repeated calls from adding the
    // same id twice.
    if ((eSysPatchID != null) && !OPatchOMSEnv.getESysPatchIDList().contains(eSysPatchID)) {
      OPatchOMSEnv.getESysPatchIDList().add(eSysPatchID);
    }
    List<OPatchPatch> patches = readPatches(getSubPatchLocations(patchTop));
    return patches.toArray(new OPatchPatch[patches.size()]);
  }

  /**
   * The sub-patches of a loaded system patch.
   */
  public static List<OPatchPatch> getPatchObjects(PatchPackage patchInstance) {
    return readPatches(getSingletonPatchLocations(patchInstance));
  }

  /**
   * Locations of the single (sub-)patches of a system patch, in bundle order.
   */
  public static List<String> getSingletonPatchLocations(PatchPackage pp) {
    if ((pp == null) || (pp.getLocation() == null)) {
      return new ArrayList<String>();
    }
    return getSubPatchLocations(pp.getLocation().getPath());
  }

  /**
   * Loads the system patch at the location through the system-patch model.
   */
  public static PatchPackage getPatchInstance(String patchLoc) throws PatchPackageException {
    return new PatchFactory().getInstance(patchLoc);
  }

  /**
   * True when the system patch holding any of these sub-patches has automation for the operation,
   * so applying (or rolling back) them involves deployment steps beyond the binaries.
   */
  public static boolean isSystemPatchAutoOperation(OPatchPatch[] patchObjects, boolean apply) {
    if (patchObjects == null) {
      return false;
    }
    for (OPatchPatch p : patchObjects) {
      String loc = p.getPatchLocation();
      if (isAutoPatch(loc, apply)) {
        return true;
      }
      // A sub-patch's automation may live in the system patch above it. The parent is checked only
      // when it holds bundle.properties.
      String parent = (loc == null) ? null : new File(loc).getParent();
      if (isSystemPatchLoc(parent) && isAutoPatch(parent, apply)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when any sub-patch ships metadata (MRS) artifacts for the operation, i.e.
   * etc/config/artifact_apply.xml or artifact_rollback.xml; those need a configured software
   * library.
   */
  public static boolean doesSystemPatchContainMRSArtifacts(OPatchPatch[] po, boolean apply) {
    if (po == null) {
      return false;
    }
    String fileName = apply ? "artifact_apply.xml" : "artifact_rollback.xml";
    for (OPatchPatch p : po) {
      // Only the sub-patch's own etc/config is checked, and the first match returns.
      if ((p.getPatchLocation() != null)
          && new File(p.getPatchLocation(), "etc" + File.separator + "config" + File.separator + fileName).isFile()) {
        OLogger.debug("Sub-patch " + p.getPatchId() + " carries MRS artifact " + fileName);
        return true;
      }
    }
    return false;
  }

  /**
   * Copies the system patch into a new directory under tempDir, keeping only the sub-patches whose
   * ids are in validPatchIDList (all when it is null), and returns the copy's location. The
   * planning engine reads the copy, so it plans only for the sub-patches that will be applied.
   * cleanTempDir removes earlier copies from tempDir first.
   */
  public static String createTempPatchForOplan(String patchTop, String tempDir,
                                               List<String> validPatchIDList, boolean cleanTempDir) {
    StringBuffer buff = new StringBuffer("ESysPatchSDKHandler::createTempPatchForOplan() ");
    buff.append(patchTop).append(" -> ").append(tempDir);
    OLogger.debug(buff.toString());
    try {
      File temp = new File(tempDir);
      // Cleaning happens before a name is chosen. Without it, newCopyDir picks name_1, name_2 and
      // so on, so earlier copies are never overwritten.
      if (cleanTempDir) {
        OMSUtil.removeDir(temp);
      }
      File dest = newCopyDir(temp, new File(patchTop).getName());
      File src = new File(patchTop);
      List<String> keptSubDirs = new ArrayList<String>();
      List<String> skippedSubDirs = new ArrayList<String>();
      for (String loc : getSubPatchLocations(patchTop)) {
        File subDir = new File(loc);
        // The id comes from patch.properties; the directory name is used when that file has no id.
        String id = readPatchId(subDir);
        if ((validPatchIDList == null) || validPatchIDList.contains(id)) {
          keptSubDirs.add(subDir.getName());
        }
        else {
          skippedSubDirs.add(subDir.getName());
        }
      }
      dest.mkdirs();
      File[] children = src.listFiles();
      // listFiles gives null when the location is not a directory or cannot be read.
      if (children == null) {
        throw new IOException("Cannot list patch location " + patchTop);
      }
      for (File child : children) {
        // bundle.properties is not copied here; it is rewritten below. For example,
        // subpatches=a,b,c with b filtered out gives a copy holding a and c with subpatches=a,c.
        if (skippedSubDirs.contains(child.getName()) || child.getName().equals(BUNDLE_FILE)) {
          continue;
        }
        OMSUtil.copyFolder(child, new File(dest, child.getName()));
      }
      File bundle = new File(src, BUNDLE_FILE);
      if (bundle.isFile()) {
        // Listed sub-patch directories that are missing are not in keptSubDirs, so they also drop
        // out of the copy's subpatches. A patch without a bundle is copied whole.
        writeKeyLine(bundle, new File(dest, BUNDLE_FILE), "subpatches", String.join(",", keptSubDirs));
      }
      OLogger.debug("Patch copy for planning: " + dest.getPath() + " sub-patches " + keptSubDirs);
      return dest.getPath();
    } catch (IOException e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException("Unable to create a copy of the patch " + patchTop
          + " under " + tempDir + ": " + e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }

  /**
   * Copies a whole patch (e.g. the backup of an installed patch) into a new directory under
   * tempDir and returns the copy's location.
   */
  public static String createTempPatchForOplan(String patchLoc, String tempDir, boolean cleanTempDir) {
    // A null id list keeps every sub-patch. A single patch has no bundle, so nothing is skipped.
    return createTempPatchForOplan(patchLoc, tempDir, null, cleanTempDir);
  }

  /**
   * Locations of the sub-patches of the system patch: the directories that bundle.properties lists
   * under subpatches.
   */
  private static List<String> getSubPatchLocations(String patchTop) {
    List<String> locations = new ArrayList<String>();
    if (!isSystemPatchLoc(patchTop)) {
      return locations;
    }
    String subpatches = OMSUtil.getProperty("subpatches", new File(patchTop, BUNDLE_FILE).getPath());
    if (subpatches != null) {
      // Entries are comma-separated and blanks are ignored. Listed entries without
      // patch.properties are logged and left out, so callers can get fewer sub-patches than listed
      // instead of an error.
      for (String name : subpatches.split(",")) {
        if (!name.trim().equals("")) {
          File sub = new File(patchTop, name.trim());
          if (isSinglePatch(sub)) {
            locations.add(sub.getPath());
          }
          else {
            OLogger.debug("Sub-patch directory " + sub.getPath() + " listed in bundle is missing");
          }
        }
      }
    }
    return locations;
  }

  private static boolean isSinglePatch(File dir) {
    return new File(dir, "etc" + File.separator + "config" + File.separator + "patch.properties").isFile();
  }

  private static String readPatchId(File patchDir) {
    String id = OMSUtil.getProperty("id", new File(patchDir, "etc" + File.separator + "config" + File.separator
        + "patch.properties").getPath());
    return (id == null) ? patchDir.getName() : id.trim();
  }

  private static List<OPatchPatch> readPatches(List<String> locations) {
    List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
    for (String loc : locations) {
      try {
        // The first unreadable location fails the whole list.
        patches.add(new OPatchPatch(loc));
      } catch (Exception e) {
        OLogger.printStackTrace(e);
        RuntimeException re = new RuntimeException("Unable to read the patch at " + loc + ": " + e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
    return patches;
  }

  /**
   * Writes the properties file src to dest with the key's line set to value (added at the end
   * when src has none); every other line stays as it is.
   */
  static void writeKeyLine(File src, File dest, String key, String value) throws IOException {
    List<String> out = new ArrayList<String>();
    boolean written = false;
    for (String line : Files.readAllLines(src.toPath())) {
      // Every matching line is replaced, so a key repeated in src gets the new value each time.
      // The written line has no leading whitespace.
      if (line.trim().startsWith(key)) {
        out.add(key + "=" + value);
        written = true;
      }
      else {
        out.add(line);
      }
    }
    if (!written) {
      out.add(key + "=" + value);
    }
    // All lines are read before writing, which is why src and dest may be the same file; dest is
    // created or truncated.
    Files.write(dest.toPath(), out);
  }

  /**
   * A directory under tempDir named after the patch that does not exist yet (name, name_1, ...).
   */
  private static File newCopyDir(File tempDir, String name) {
    File dest = new File(tempDir, name);
    // The names tried are name, then name_1, name_2 and so on, up to the first that does not
    // exist.
    for (int i = 1; dest.exists(); i++) {
      dest = new File(tempDir, name + "_" + i);
    }
    return dest;
  }
}
