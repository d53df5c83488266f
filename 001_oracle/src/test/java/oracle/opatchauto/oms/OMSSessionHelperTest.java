/*
 * Two tests drive OPatchOMSEnv and StringConstants directly inside the test JVM. The first
 * replaces System.in with a byte stream, so waitForUserYesNo reads scripted answers, and puts the
 * real stream back in a finally block. The second builds a home with an inventory patch record and
 * its storage folder and installs an OPatchContext for that home. It then asks for the
 * undeploy-library file once as an apply and once as a rollback. Both tests depend on static
 * OPatchOMSEnv state (silent flag, context, patch location, patch IDs), so each test sets what it
 * reads.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.opatch.opatchsdk.OPatchContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The yes/no prompt over piped standard input, and the undeploy-library lookup of a rollback.
 */
public class OMSSessionHelperTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static File write(File f, String text) throws Exception
  {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  public void pipedAnswersReachEachPromptAndTheEndOfInputAnswersNo()
  {
    InputStream in = System.in;
    // The silent flag is static, so it is set here before any answer is read.
    OPatchOMSEnv.setSilent(false);
    System.setIn(new ByteArrayInputStream("n\ny\n".getBytes(StandardCharsets.UTF_8)));
    try {
      // Answers are taken in order: "n" gives false and "y" gives true. The third call finds the
      // input used up, and the test expects false.
      assertFalse(OPatchOMSEnv.waitForUserYesNo());
      assertTrue(OPatchOMSEnv.waitForUserYesNo());
      assertFalse(OPatchOMSEnv.waitForUserYesNo());
    } finally {
      System.setIn(in);
    }
  }

  @Test
  public void undeployLibraryFileComesFromTheRolledBackPatchesNotFromAPatchLocation() throws Exception
  {
    File home = tmp.newFolder("home");
    // inventory_loc points to a folder inside the home. The patch record's cooked.id names the
    // .patch_storage folder that holds the mapping file.
    write(new File(home, "oraInst.loc"), "inventory_loc=" + new File(home, "oraInventory") + "\n");
    write(new File(home, "inventory/patches/90000011.properties"),
        "id=90000011\ncooked.id=90000011_Jan_1_2026_00_00_00\n");
    File mapping = write(new File(home, ".patch_storage/90000011_Jan_1_2026_00_00_00/original_patch/deploy_library_mapping.txt"),
        "lib_a=a.jar\n");
    OPatchOMSEnv.setOPatchContext(OPatchContext.getInstance(home.getPath(), null));

    // apply: the patch location names no installed patch, and there is nothing to undeploy
    OPatchOMSEnv.setPatchloc(tmp.newFolder("patch").getPath());
    // With no patch IDs and a patch location that names no installed patch, the expected result is
    // the empty string.
    OPatchOMSEnv.setUserSuppliedPatchIDs(new String[0]);
    assertEquals("", StringConstants.getUndeployLibraryFile(home.getPath()));

    // rollback -id 90000011
    OPatchOMSEnv.setPatchloc("90000011");
    // For a rollback, the patch location holds the ID itself. The expected path is the mapping
    // file under the storage folder named by that patch's cooked.id.
    OPatchOMSEnv.setUserSuppliedPatchIDs(new String[] { "90000011" });
    assertEquals(mapping.getPath(), StringConstants.getUndeployLibraryFile(home.getPath()));
  }
}
