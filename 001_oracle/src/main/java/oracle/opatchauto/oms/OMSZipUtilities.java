package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip helper: unpacks an archive (e.g. the OPatch shipped in a stack patch bundle).
 */
public class OMSZipUtilities
{
    /**
     * Unpacks zipFile into destDir (created when missing). Zip keeps no permission bits, so the
     * scripts (*.sh, files in bin/ folders, opatch) are made executable.
     */
    public static void unzip(String zipFile, String destDir) throws IOException
    {
        File dest = new File(destDir);
        // An existing directory is fine here; if it cannot be made, writing the first entry fails.
        dest.mkdirs();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come before its directory entry, or have none, so the parents
                // are made for each file.
                out.getParentFile().mkdirs();
                // Reads only to the end of the current entry and leaves the stream open for the
                // next one; REPLACE_EXISTING overwrites an earlier unpack.
                Files.copy(zis, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Any folder named bin counts, at any depth.
                if (entry.getName().endsWith(".sh") || out.getParentFile().getName().equals("bin")
                    || out.getName().equals("opatch"))
                    out.setExecutable(true);
            }
        } finally {
            zis.close();
        }
    }
}
