/*
 * Stand-in for the installer's property loader (oracle.sysman.oii.oiip.oiipg): constructing it
 * loads the central inventory location from the inventory pointer file, which is the file named
 * by the system property oracle.installer.invPtrLoc, else /etc/oraInst.loc, else
 * /var/opt/oracle/oraInst.loc (key inventory_loc).
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class OiipgPropertyLoader {

    private static String locationFileLoc = null;

    public OiipgPropertyLoader() {
        String[] candidates = { System.getProperty("oracle.installer.invPtrLoc"), "/etc/oraInst.loc",
                                "/var/opt/oracle/oraInst.loc" };
        for (String candidate : candidates) {
            if (candidate == null || !new File(candidate).isFile()) {
                continue;
            }
            Properties prop = new Properties();
            try (FileInputStream fis = new FileInputStream(candidate)) {
                prop.load(fis);
                locationFileLoc = prop.getProperty("inventory_loc");
            } catch (IOException e) {
                locationFileLoc = null;
            }
            return;
        }
        locationFileLoc = null;
    }

    /** The central inventory location loaded by the last constructor call, null if none. */
    public static String getLocationFileLoc() {
        return locationFileLoc;
    }
}
