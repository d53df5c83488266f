/*
 * Stand-in for the patching SDK's home collection (oracle.opatch.opatchsdk.homecollection): the
 * installed patches of a home, read from its records <OH>/inventory/patches/<id>.properties
 * (keys id and bugs=<bug id,bug id,...>). A home without that directory has no patches.
 */
package oracle.opatch.opatchsdk.homecollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class InstalledPatchesInventory {

    private final InstalledPatch[] installedPatches;

    public InstalledPatchesInventory(String oracleHome) throws IOException {
        File[] records = new File(new File(oracleHome, "inventory"), "patches").listFiles(
            (dir, name) -> name.endsWith(".properties"));
        List<InstalledPatch> patches = new ArrayList<InstalledPatch>();
        if (records != null) {
            Arrays.sort(records);
            for (File record : records) {
                Properties p = new Properties();
                try (FileInputStream fis = new FileInputStream(record)) {
                    p.load(fis);
                }
                List<InstalledPatch.FixedBug> bugs = new ArrayList<InstalledPatch.FixedBug>();
                for (String bug : p.getProperty("bugs", "").split(",")) {
                    if (!bug.trim().isEmpty()) {
                        bugs.add(new InstalledPatch.FixedBug(bug.trim()));
                    }
                }
                patches.add(new InstalledPatch(bugs));
            }
        }
        installedPatches = patches.toArray(new InstalledPatch[0]);
    }

    public InstalledPatch[] getInstalledPatches() {
        return installedPatches;
    }
}
