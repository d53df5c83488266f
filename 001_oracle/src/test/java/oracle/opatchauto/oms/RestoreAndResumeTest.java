/*
 * Three tests call sessions inside the test JVM against small homes built in the temporary folder.
 * They replace System.in or System.out and set static OPatchOMSEnv state. restoreEnv runs after
 * each test and puts back the original streams. It also clears the credentials, the silent flag
 * and the context, and destroys the OPatchContext reference, so no test sees another's state. One
 * emctl script appends its arguments to calls.txt, and the test reads that file to check which
 * steps ran. Private logic is reached by reflection where no public entry exists.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.opatch.opatchsdk.OPatchContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resume of a failed session, the clean-up of a failed deploy and the listing of a home with an
 * interrupted rollback, each on a small home of its own in a temporary folder.
 */
public class RestoreAndResumeTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * These are captured when the test instance is built, before any test replaces the streams.
   */
  private final InputStream in = System.in;
  private final PrintStream out = System.out;

  @After
  public void restoreEnv()
  {
    System.setIn(in);
    System.setOut(out);
    OPatchOMSEnv.setSilent(false);
    OPatchOMSEnv.setDbUser("");
    OPatchOMSEnv.setDbPassword("");
    OPatchOMSEnv.setSysmanPwd("");
    OPatchOMSEnv.setOPatchContext(null);
    OPatchContext.destroyContextReference();
  }

  private static void write(File file, String text) throws Exception
  {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  private static void resume(File home, String answer)
  {
    // The answer becomes the whole standard input for the prompts of this one resume.
    System.setIn(new ByteArrayInputStream(answer.getBytes()));
    new OMSResumeSession("resume", false).process(home.getPath());
  }

  /**
   * execution.txt lists three steps: start in admin-only mode, the backup prompt, and the full
   * start. The first resume runs step one, then gets "n" at the prompt and throws. The second
   * resume gets "y" and must go on from the prompt.
   */
  @Test
  public void resumeKeepsTheStepsDoneBeforeADeclinedBackupAndRunsAStepContainedInADoneOne() throws Exception
  {
    File home = tmp.newFolder("oms");
    File calls = new File(home, "calls.txt");
    File emctl = new File(home, "bin/emctl");
    write(emctl, "#!/bin/sh\necho \"$*\" >> " + calls + "\nexit 0\n");
    emctl.setExecutable(true);
    File steps = new File(home, "steps/execution.txt");
    write(steps, emctl + " start oms -admin_only\n" + home + "/OMSPatcher/omspatcher executeCommand -cmdType "
        + "NZDT_PROMPT_FOR_BACKUP -oh " + home + " -dbUser sys\n" + emctl + " start oms\n");
    // The resume property file names the patch, the operation and the execution list that the
    // resume walks.
    write(new File(StringConstants.getResumePropertyFile(home.getPath())),
        "patch_loc=/patches/90000001\noper_type=apply\nexecution_txt=" + steps + "\n");
    OPatchOMSEnv.setDbUser("sys");
    OPatchOMSEnv.setDbPassword("Welcome1");
    OPatchOMSEnv.setSysmanPwd("Welcome1");
    OPatchOMSEnv.setSilent(false);

    try {
      resume(home, "n\n");
      fail("a declined backup stops the resume");
    } catch (RuntimeException e) {
      assertEquals("Confirm the db backup", e.getMessage());
    }
    resume(home, "y\n");

    // the step done before the declined backup is not run again; "start oms" runs although its
    // text is contained in the recorded "start oms -admin_only"
    assertEquals(Arrays.asList("start oms -admin_only", "start oms"), Files.readAllLines(calls.toPath()));
    // A resume that finishes must delete the resume property file.
    assertFalse(new File(StringConstants.getResumePropertyFile(home.getPath())).exists());
  }

  /**
   * rollback_files.sql lists two scripts, and a backup exists only for changed.sql. After
   * calculateDelta, only the script with a backup may stay in the list.
   */
  @Test
  public void pluginRollbackScriptsWithABackupStayInTheRollbackList() throws Exception
  {
    File root = tmp.getRoot();
    File patchHome = new File(root, "clone/.omspatcher_storage/90000012/original_patch");
    write(new File(patchHome, "rollback_files.sql"), "@&PLUGIN_HOME/sql/changed.sql\n@&PLUGIN_HOME/sql/added.sql\n");
    String plugin = "oracle.sysman.db.oms.plugin_13.5.1.0.0";
    // the backup of the one file the patch changed, in the layout files/<plugin>/<version>/...
    write(new File(root, "clone/.patch_storage/90000012/files/oracle.sysman.db.oms.plugin/13.5.1.0.0/"
        + "em.plugin.common.symbol/" + plugin + "/sql/changed.sql"), "");
    // The emctl rollbackpatch command carries -patchHome, the folder of the edited
    // rollback_files.sql, and -pluginHome, whose last folder is the plugin_version name.
    String cmd = root + "/oms/bin/emctl rollbackpatch repos -patchHome " + patchHome + " -pluginHome " + root
        + "/clone/plugins/" + plugin + "  -dbUser sys";

    // calculateDelta is private and static, so it is made accessible and invoked with a null
    // receiver.
    Method calculateDelta = OMSRestoreSession.class.getDeclaredMethod("calculateDelta", String.class, String.class);
    calculateDelta.setAccessible(true);
    calculateDelta.invoke(null, new File(root, "oms").getPath(), cmd);

    assertEquals(Arrays.asList("@&PLUGIN_HOME/sql/changed.sql"),
        Files.readAllLines(new File(patchHome, "rollback_files.sql").toPath()));
  }

  /**
   * Three one-off patches are recorded in the inventory. The resume file records an interrupted
   * rollback of 90000022, and lspatches must leave out only that patch.
   */
  @Test
  public void lspatchesHidesOnlyTheOneOffPatchOfAnInterruptedRollback() throws Exception
  {
    File home = tmp.newFolder("oms");
    write(new File(home, "inventory/featuresets.properties"), "oracle.sysman.top.oms=oracle.sysman.top.oms:13.5.0.0.0\n");
    new File(home, "inventory/Components/oracle.sysman.top.oms/13.5.0.0.0").mkdirs();
    write(new File(home, "oraInst.loc"), "inventory_loc=" + tmp.newFolder("oraInventory") + "\n");
    for (String id : new String[] { "90000021", "90000022", "90000023" }) {
      write(new File(home, "inventory/patches/" + id + ".properties"), "id=" + id + "\ndescription=One-off " + id
          + "\ncomponents=oracle.sysman.top.oms:13.5.0.0.0\ncooked.id=" + id + "_1\nlocation=/patches/" + id + "\n");
    }
    // For a rollback, patch_loc holds the patch ID, not a folder.
    write(new File(StringConstants.getResumePropertyFile(home.getPath())), "patch_loc=90000022\noper_type=rollback\n");
    ByteArrayOutputStream listing = new ByteArrayOutputStream();
    // The listing is captured by replacing System.out. restoreEnv puts the original back.
    System.setOut(new PrintStream(listing, true, "UTF-8"));

    new LsPatchesSession("lspatches", true).process(home.getPath());

    String text = listing.toString("UTF-8");
    // The spaces around each ID keep a match from landing inside the cooked ID such as 90000022_1
    // or the location path.
    assertTrue(text, text.contains(" 90000021 "));
    assertFalse(text, text.contains(" 90000022 "));
    assertTrue(text, text.contains(" 90000023 "));
  }
}
