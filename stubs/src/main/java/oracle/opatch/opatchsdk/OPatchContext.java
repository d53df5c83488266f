/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): the per-JVM context bound to one
 * home. getInstance checks the home and its inventory pointer file (inventory_loc=<dir>; the
 * given file, else <OH>/oraInst.loc) and caches the context; the inventory of installed patches
 * (<OH>/inventory/patches/*.properties) is read afresh on every query, so patches applied or
 * rolled back meanwhile are seen.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class OPatchContext {

    private static OPatchContext instance = null;

    private final String oracleHome;
    private final String inventoryLoc;

    private OPatchContext(String oracleHome, String inventoryLoc) {
        this.oracleHome = oracleHome;
        this.inventoryLoc = inventoryLoc;
    }

    /**
     * The cached context if it is bound to the same home, else a new one for this home, which
     * replaces the cached one.
     */
    public static synchronized OPatchContext getInstance(String oracleHome, String invPtrLocFile)
        throws OPatchException {
        File home = new File(oracleHome).getAbsoluteFile();
        if (instance != null && instance.oracleHome.equals(home.getPath())) {
            return instance;
        }
        if (!new File(home, "inventory").isDirectory()) {
            throw new OPatchException("\"" + home + "\" is not a valid home: it has no inventory directory");
        }
        File ptr = (invPtrLocFile == null ? null : new File(invPtrLocFile));
        if (ptr == null || !ptr.isFile()) {
            ptr = new File(home, "oraInst.loc");
        }
        Properties p = new Properties();
        try (FileInputStream fis = new FileInputStream(ptr)) {
            p.load(fis);
        } catch (IOException e) {
            throw new OPatchException("Could not read the inventory pointer file " + ptr + ": " + e.getMessage(), e);
        }
        String invLoc = p.getProperty("inventory_loc");
        if (invLoc == null || invLoc.trim().isEmpty()) {
            throw new OPatchException("The inventory pointer file " + ptr + " has no inventory_loc");
        }
        instance = new OPatchContext(home.getPath(), invLoc.trim());
        return instance;
    }

    /** Drops the cached context; the next getInstance builds a new one. */
    public static synchronized void destroyContextReference() {
        instance = null;
    }

    String getOracleHome() {
        return oracleHome;
    }

    File getRecordFile(String patchId) {
        return new File(new File(new File(oracleHome, "inventory"), "patches"), patchId + ".properties");
    }

    public OPatchPatch getInstalledActivePatch(String patchId) throws OPatchException {
        File record = getRecordFile(patchId);
        if (!record.isFile()) {
            throw new OPatchException("Patch " + patchId + " is not installed in the home " + oracleHome);
        }
        return new OPatchPatch(record);
    }

    /** All installed patches, ordered by patch id. */
    public OPatchPatch[] getInstalledActivePatches() throws OPatchException {
        File[] records = new File(new File(oracleHome, "inventory"), "patches").listFiles(
            (dir, name) -> name.endsWith(".properties"));
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        if (records != null) {
            Arrays.sort(records);
            for (File record : records) {
                patches.add(new OPatchPatch(record));
            }
        }
        return patches.toArray(new OPatchPatch[0]);
    }

    @Override
    public String toString() {
        return "OPatchContext[home=" + oracleHome + ", inventory_loc=" + inventoryLoc + "]";
    }
}
