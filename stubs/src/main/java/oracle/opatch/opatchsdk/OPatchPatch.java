/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): metadata of one patch, read either
 * from an unzipped patch directory (<dir>/etc/config/patch.properties) or from the inventory
 * record of an installed patch (<OH>/inventory/patches/<id>.properties, which adds cooked.id,
 * applied.time and location). Identity is the object's identity.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class OPatchPatch {

    /** The patch's keys (for an installed patch: its inventory record). */
    final Properties props;
    private final String patchId;
    private final String location;
    private final String cookedPatchID;

    /** Reads the patch in the given directory. */
    public OPatchPatch(String patchDirectory) throws OPatchException {
        File dir = new File(patchDirectory).getAbsoluteFile();
        File propFile = getPatchPropertiesFile(dir);
        props = load(propFile);
        patchId = props.getProperty("id", "").trim();
        if (patchId.isEmpty()) {
            throw new OPatchException("No patch id in " + propFile);
        }
        location = dir.getPath();
        // The backup area name of a patch not yet applied: its id and the time its metadata was
        // written, so every read of the same patch directory gives the same name.
        SimpleDateFormat fmt = new SimpleDateFormat("MMM_d_yyyy_HH_mm_ss", Locale.US);
        cookedPatchID = patchId + "_" + fmt.format(new Date(propFile.lastModified()));
    }

    /** An installed patch from its inventory record. */
    OPatchPatch(File recordFile) throws OPatchException {
        props = load(recordFile);
        patchId = props.getProperty("id", "").trim();
        location = props.getProperty("location", "");
        cookedPatchID = props.getProperty("cooked.id", "");
        if (patchId.isEmpty() || cookedPatchID.isEmpty()) {
            throw new OPatchException("Incomplete inventory record " + recordFile);
        }
    }

    static File getPatchPropertiesFile(File patchDir) {
        return new File(new File(new File(patchDir, "etc"), "config"), "patch.properties");
    }

    static Properties load(File f) throws OPatchException {
        Properties p = new Properties();
        try (FileInputStream fis = new FileInputStream(f)) {
            p.load(fis);
        } catch (IOException e) {
            throw new OPatchException("Could not read patch metadata " + f + ": " + e.getMessage(), e);
        }
        return p;
    }

    /** The comma separated values of a key; empty when the key is absent. */
    List<String> getList(String key) {
        List<String> values = new ArrayList<String>();
        for (String v : props.getProperty(key, "").split(",")) {
            if (!v.trim().isEmpty()) {
                values.add(v.trim());
            }
        }
        return values;
    }

    public String getPatchId() {
        return patchId;
    }

    /** Name of the patch's backup directory under <OH>/.patch_storage/. */
    public String getCookedPatchID() {
        return cookedPatchID;
    }

    public String getPatchLocation() {
        return location;
    }

    public boolean isComposite() {
        return Boolean.parseBoolean(props.getProperty("composite", "false").trim());
    }

    public Collection<String> getSubPatchIds() {
        return getList("subpatches");
    }

    public String[] getOverLayPatchIDs() {
        return getList("overlays").toArray(new String[0]);
    }

    public String[] getPrereqPatchIDs() {
        return getList("prereqs").toArray(new String[0]);
    }

    public OPatchComponent[] getComponentsAffected() {
        List<OPatchComponent> comps = new ArrayList<OPatchComponent>();
        for (String entry : getList("components")) {
            int colon = entry.lastIndexOf(':');
            if (colon > 0) {
                comps.add(new OPatchComponent(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()));
            } else {
                comps.add(new OPatchComponent(entry, ""));
            }
        }
        return comps.toArray(new OPatchComponent[0]);
    }

    /** Id of the system patch this patch belongs to, "" for a one-off. */
    public String getESysPatchID() {
        return props.getProperty("system.patch.id", "").trim();
    }

    public String getPatchDescription() {
        return props.getProperty("description", "").trim();
    }

    List<String> getBugs() {
        return getList("bugs");
    }
}
