/*
 * Exercises OMSUtil on temporary files. One test runs commands that print more on each stream than
 * a pipe buffer holds and requires every runner to finish. Another expects cloneHome on an invalid
 * home and copyDirectory over a broken link to throw RuntimeException. The last checks that
 * writeRollbackFile replaces the old content of the file.
 */
package oracle.opatchauto.oms.nzdtfwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OMSUtil's command runners, home clone and rollback file, on a temporary folder.
 */
public class OMSUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * If a runner drained only one stream while the other's pipe filled up, the child would block
     * and the test would hang; the 60-second timeout turns that into a failure.
     */
    @Test(timeout = 60000)
    public void commandsWithMoreOutputThanAPipeHoldsFinish() throws Exception
    {
        // 2000 lines of 80 characters on stdout and then on stderr: more than a 64 KiB pipe.
        File script = tmp.newFile("big.sh");
        // The line has 79 characters, so each output line is 80 bytes with its newline. 2000 lines
        // make 160,000 bytes per stream, well over 65,536.
        String line = "0123456789012345678901234567890123456789012345678901234567890123456789012345678";
        Files.write(script.toPath(), ("yes " + line + " | head -n 2000\nyes " + line + " | head -n 2000 >&2\n")
            .getBytes("UTF-8"));
        String command = "/bin/sh " + script.getPath();

        assertTrue(OMSUtil.executeCommand(command, (String[]) null));
        // The runner is called once with a null environment array and once with an array holding
        // only PATH from this JVM's environment; both calls must return true.
        assertTrue(OMSUtil.executeCommand(command, new String[] { "PATH=" + System.getenv("PATH") }));

        Map<String, BufferedReader> output = OMSUtil.getCommandOutput(command);
        // Every line written to each stream must reach the reader under its key.
        assertEquals(2000, output.get("input.stream").lines().count());
        assertEquals(2000, output.get("error.stream").lines().count());
    }

    @Test
    public void aFailedCloneReachesTheCaller() throws Exception
    {
        // A home without sysman/config/emInstanceMapping.properties fails validation.
        File home = tmp.newFolder("oms");
        try {
            OMSUtil.cloneHome(home.getPath());
            // fail throws AssertionError, which is not a RuntimeException, so it escapes the catch
            // below and fails the test.
            fail("clone of an invalid home reported as completed");
        } catch (RuntimeException expected) {
        }

        // An entry that cannot be copied: a link whose target is missing.
        File src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "a".getBytes("UTF-8"));
        // The copy cannot follow this link, so copyDirectory must report the error instead of
        // skipping it.
        Files.createSymbolicLink(new File(src, "broken").toPath(), new File(src, "missing").toPath());
        try {
            OMSUtil.copyDirectory(src.getPath(), new File(tmp.getRoot(), "dest").getPath());
            fail("copy that skipped an entry reported as completed");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void rollbackFileHoldsOnlyTheNewContent() throws Exception
    {
        File rollback = tmp.newFile("rollback.sql");
        Files.write(rollback.toPath(), "@&PATCH_HOME/old_one.sql\n@&PATCH_HOME/old_two.sql\n".getBytes("UTF-8"));
        OMSUtil.writeRollbackFile(rollback.getPath(), new StringBuffer("@&PATCH_HOME/new.sql\n"));
        // The whole file is compared, so any line left over from the old content fails the test.
        assertEquals("@&PATCH_HOME/new.sql\n", new String(Files.readAllBytes(rollback.toPath()), "UTF-8"));
    }
}
