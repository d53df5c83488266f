package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The patcher's properties: the user's property file (-property_file) and the properties bundled
 * with the home's OPatch (OPatch/config/opatch.properties).
 */
public class OPatchOMSProperty
{
    /** Properties of the file given with -property_file; a missing or unreadable file is an error. */
    public static Properties getUserProperty()
    {
        String file = OPatchOMSEnv.getPropertyFile();
        // A null, empty or directory path fails here with one message, before anything is read.
        if (file == null || file.equals("") || !new File(file).isFile())
            throw new RuntimeException("The property file \"" + file + "\" does not exist or is not a file.");
        try {
            return load(new File(file));
        } catch (IOException e) {
            // Only the message of the IOException is kept.
            throw new RuntimeException("Unable to read the property file \"" + file + "\": " + e.getMessage());
        }
    }

    /** Properties bundled with the home's OPatch; empty when there are none. */
    public Properties getBundledProperty()
    {
        File f = new File(StringConstants.getOpatchPropertyFile(OPatchOMSEnv.getOracleHome()));
        try {
            // A missing file and an unreadable one both give an empty set, never null.
            if (f.isFile())
                return load(f);
        } catch (IOException e) {
            // unreadable: no bundled properties
        }
        return new Properties();
    }

    /**
     * One set holding both: every property of the second, and those of the first over them (a
     * user's value wins over a bundled or system one).
     */
    public static Properties mergeProperties(Properties first, Properties second)
    {
        Properties merged = new Properties();
        // The order matters: second goes in first so first's entries overwrite equal keys. Either
        // may be null. Example: second {a=1, b=2} and first {a=9} give {a=9, b=2}.
        if (second != null)
            merged.putAll(second);
        if (first != null)
            merged.putAll(first);
        return merged;
    }

    private static Properties load(File f) throws IOException
    {
        Properties p = new Properties();
        InputStream is = new FileInputStream(f);
        try {
            p.load(is);
        } finally {
            // Closed in finally, so the file is released even when load throws on malformed
            // content.
            is.close();
        }
        return p;
    }
}
