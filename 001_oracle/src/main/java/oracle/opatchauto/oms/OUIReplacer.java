package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Host helpers: environment variables, file permissions and the platform id.
 * The environment is the one the environment script (getEnv.sh/getEnv.bat in the patch storage)
 * printed when it was run, or the patcher's own environment before that.
 */
public class OUIReplacer
{
    /**
     * Stays null until runEnvScript succeeds. From then on getEnv reads only this map, never the
     * process environment.
     */
    private static Map<String, String> scriptEnv = null;

    /** Platform ids; on the /etc ones the central inventory pointer lives in /etc/oraInst.loc. */
    public static class Platform
    {
        public static final int LINUX_X86_64 = 227;
        public static final int AIX = 610;
        public static final int OTHER_UNIX = 0;

        /**
         * The id in OPATCH_PLATFORM_ID when set to a number, otherwise the id of this host; the
         * caller (not on Windows) only tells the /etc platforms from the others.
         */
        public static int getCurrentPlatform()
        {
            // getEnv never returns null, so an unset variable gives "" and goes straight to the
            // host check.
            String id = getEnv("OPATCH_PLATFORM_ID");
            try {
                if (!id.equals(""))
                    return Integer.parseInt(id.trim());
            } catch (NumberFormatException e) {
                // not a number: fall back to the host
            }
            // A host that is neither AIX nor Linux, Windows included, gets OTHER_UNIX; any Linux
            // gets the LINUX_X86_64 id.
            String os = System.getProperty("os.name", "").toLowerCase();
            if (os.startsWith("aix"))
                return AIX;
            if (os.startsWith("linux"))
                return LINUX_X86_64;
            return OTHER_UNIX;
        }
    }

    /**
     * Writes the environment script when it is missing, runs it and keeps the variables it
     * prints (NAME=value lines). When it cannot run, the patcher's own environment stays in use.
     */
    public static void runEnvScript(String scriptPath)
    {
        File script = new File(scriptPath);
        try {
            if (!script.exists()) {
                // Only a missing script is written; an existing one is run as it stands.
                FileWriter fw = new FileWriter(script);
                fw.write(StringConstants.getEnvScriptString());
                fw.close();
                // 0750 gives the owner read, write and execute, the group read and execute, and
                // others nothing.
                changePermission(scriptPath, 0750);
            }
        } catch (IOException e) {
            OLogger.debug("Unable to write environment script " + scriptPath + ": " + e.getMessage());
            // Returning leaves scriptEnv as it was, so the previous environment stays in use.
            return;
        }
        String[] cmd = OPatchOMSEnv.isWindows() ? new String[] { "cmd", "/c", scriptPath }
                                                : new String[] { "/bin/sh", scriptPath };
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd, null, null);
        if (!ret.isOK()) {
            OLogger.debug("Environment script " + scriptPath + " failed: " + ret.getErrorMessage());
            return;
        }
        Map<String, String> env = new HashMap<String, String>();
        try {
            BufferedReader br = new BufferedReader(new StringReader(ret.getNormalMessage()));
            String line;
            while ((line = br.readLine()) != null) {
                int eq = line.indexOf('=');
                // eq > 0 skips lines without '=' and lines starting with it. The value keeps
                // everything after the first '=', so "A=b=c" gives A = "b=c".
                if (eq > 0)
                    env.put(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (IOException e) {
            return;
        }
        // Set only after the whole output is parsed, so a partial map is never used. It replaces
        // the process environment entirely: a variable the script did not print reads as "".
        scriptEnv = env;
    }

    /** Value of an environment variable, "" when it is not set. */
    public static String getEnv(String name)
    {
        String value = (scriptEnv != null) ? scriptEnv.get(name) : System.getenv(name);
        return (value == null) ? "" : value;
    }

    /** Sets the permission bits (e.g. 0660) of a file; ignored where the file system has none. */
    public static void changePermission(String path, int mode) throws IOException
    {
        File f = new File(path);
        if (OPatchOMSEnv.isWindows()) {
            f.setReadable(true);
            // Only the owner write bit counts here; the file is always made readable.
            f.setWritable((mode & 0200) != 0);
            return;
        }
        // Index i is the permission of mode bit i, lowest first. Example: 0660 sets bits 4, 5, 7
        // and 8, giving GROUP_WRITE, GROUP_READ, OWNER_WRITE and OWNER_READ.
        PosixFilePermission[] bits = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE,
            PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
            PosixFilePermission.OWNER_READ };
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        for (int i = 0; i < bits.length; i++) {
            // Only the nine bits are read, so bits above 0777 are dropped.
            if ((mode & (1 << i)) != 0)
                perms.add(bits[i]);
        }
        Files.setPosixFilePermissions(f.toPath(), perms);
    }
}
