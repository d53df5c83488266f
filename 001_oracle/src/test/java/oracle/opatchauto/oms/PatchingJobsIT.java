/*
 * Each integration test runs the patcher as a separate process in a freshly laid-out home. It
 * judges the patcher by exit code, combined output and files left on disk. Before each test, a
 * free TCP port is picked and passed to the layout script. A credentials file is written beside
 * the home and passed with -property_file to the commands that need it. After each test, the
 * process whose pid the layout left in repository/db.pid is killed. omspatcher puts the launcher
 * path in front of the arguments. run starts any command with merged output, empty input and no
 * ORACLE_HOME in its environment.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs as a user runs them: each test lays out a stand-in home with stubs/standin-home.sh (the
 * built jars, the launcher and a running stand-in repository database) and runs the commands
 * through the launcher, <home>/OMSPatcher/omspatcher, each in its own process.
 */
public class PatchingJobsIT
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The basedir system property is used when set, otherwise the working directory. The samples and
   * the layout script are found one level above it.
   */
  private static final File BASE = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
  private static final File SAMPLES = new File(BASE, "../stubs/samples/patches");
  /**
   * The sample patch folder contains the sub-patches 90000011 and 90000012 that the tests check.
   */
  private static final String PATCH = new File(SAMPLES, "90000001").getPath();

  private File home;
  private String port;
  private String props;

  @Before
  public void layOutHome() throws Exception
  {
    home = tmp.newFolder("oms");
    // Binding port 0 lets the OS choose a free port. The socket closes at once, so the number can
    // be handed to the layout script for the database.
    try (ServerSocket s = new ServerSocket(0)) {
      port = String.valueOf(s.getLocalPort());
    }
    Result layout = run(null, "sh", new File(BASE, "../stubs/standin-home.sh").getPath(), home.getPath(), port);
    // The layout output is the assertion message, so a failed layout shows its reason.
    assertEquals(layout.output, 0, layout.exitCode);
    props = new File(tmp.getRoot(), "oms.props").getPath();
    // These keys are read by the patcher through -property_file. The same file serves every
    // command of the test.
    Files.write(new File(props).toPath(),
        "Sysman_pwd=Welcome1\nSys_pwd=Welcome1\ndbUser=SYS\ndbPassword=Welcome1\n".getBytes("UTF-8"));
  }

  @After
  public void stopDatabase() throws Exception
  {
    File pid = new File(home, "repository/db.pid");
    if (pid.exists()) {
      // The pid text is trimmed before it is passed to kill. The exit code of kill is not checked.
      // If the file is missing, nothing is stopped.
      run(null, "kill", new String(Files.readAllBytes(pid.toPath()), "UTF-8").trim());
    }
  }

  /**
   * The test checks the help texts and an empty listing first. It then applies the sub-patches
   * with OPatch directly and lists them with their component, type, system patch and sub-patch.
   * Next it re-parents them with commit and with updateidenticalpatches. Finally it expects a
   * commit that names an uninstalled ID to fail.
   */
  @Test
  public void helpAndPatchesAppliedThroughThePatchingToolListedAndCommitted() throws Exception
  {
    Result help = omspatcher("-help");
    assertEquals(help.output, 0, help.exitCode);
    assertTrue(help.output, help.output.contains("Usage: omspatcher"));
    Result applyHelp = omspatcher("apply", "-help");
    assertTrue(applyHelp.output, applyHelp.output.contains("Usage: omspatcher apply"));

    Result none = omspatcher("lspatches");
    assertEquals(none.output, 0, none.exitCode);
    assertFalse(none.output, none.output.contains("90000001"));

    // napply goes through the OPatch launcher in the home, not through omspatcher, and takes both
    // sub-patch folders at once.
    Result napply = run(home, new File(home, "OPatch/opatch").getPath(), "napply", PATCH + "/90000011",
        PATCH + "/90000012", "-oh", home.getPath(), "-silent");
    assertEquals(napply.output, 0, napply.exitCode);
    Result list = omspatcher("lspatches");
    // (?s) lets .* cross line breaks. The pattern wants component/version, type, system patch and
    // sub-patch on one line, separated by spaces.
    assertTrue(list.output, list.output.matches("(?s).*oracle\\.sysman\\.top\\.oms/13\\.5\\.0\\.0\\.0 +Core +90000001 +90000011.*"));
    assertTrue(list.output, list.output.matches("(?s).*oracle\\.sysman\\.db\\.oms\\.plugin/13\\.5\\.1\\.0\\.0 +Plugin +90000001 +90000012.*"));

    Result commit = omspatcher("commit", "-id", "90000011,90000012", "-system_patch_id", "90000098", "-silent",
        "-property_file", props);
    assertEquals(commit.output, 0, commit.exitCode);
    list = omspatcher("lspatches");
    // Splitting on " 90000098 " gives one more piece than there are matches. For example, "a
    // 90000098 b 90000098 c" splits into 3 pieces, so 2 means both sub-patches now show 90000098.
    assertEquals(list.output, 2, list.output.split(" 90000098 ").length - 1);
    Result identical = omspatcher("updateidenticalpatches", "-id", "90000011,90000012", "-system_patch_id", "90000099",
        "-silent", "-property_file", props);
    assertEquals(identical.output, 0, identical.exitCode);
    list = omspatcher("lspatches");
    assertEquals(list.output, 2, list.output.split(" 90000099 ").length - 1);

    // 90000077 is not installed, so the whole commit must fail. No success message may appear,
    // even for the installed 90000011.
    Result missing = omspatcher("commit", "-id", "90000011,90000077", "-silent", "-property_file", props);
    assertNotEquals(missing.output, 0, missing.exitCode);
    assertTrue(missing.output, missing.output.contains("[90000077] not installed"));
    assertFalse(missing.output, missing.output.contains("committed successfully"));
  }

  @Test
  public void analyzeApplyStatusRollbackAndTheRollbackPrerequisite() throws Exception
  {
    Result analyze = omspatcher("apply", PATCH, "-analyze", "-silent", "-property_file", props);
    assertEquals(analyze.output, 0, analyze.exitCode);
    // -analyze must not install anything, so no inventory record of the sub-patch may exist
    // afterwards.
    assertFalse(new File(home, "inventory/patches/90000011.properties").exists());

    Result apply = omspatcher("apply", PATCH, "-silent", "-property_file", props);
    assertEquals(apply.output, 0, apply.exitCode);
    assertTrue(apply.output, apply.output.contains("MRS-jobTypes"));
    assertTrue(new File(home, "sysman/sample/90000012/sample.txt").exists());

    Result status = omspatcher("status");
    assertTrue(status.output, status.output.contains("Apply Status: Successful"));

    // Rollback must remove both the inventory record and the file the apply laid down.
    Result rollback = omspatcher("rollback", "-id", "90000011,90000012", "-silent", "-property_file", props);
    assertEquals(rollback.output, 0, rollback.exitCode);
    assertTrue(rollback.output, rollback.output.contains("MRS-jobTypes"));
    assertFalse(new File(home, "inventory/patches/90000011.properties").exists());
    assertFalse(new File(home, "sysman/sample/90000012/sample.txt").exists());

    // Nothing is installed any more, so the rollback prerequisites refuse the patch.
    Result prereq = omspatcher("checkApplicable", "-id", "90000011", "-silent", "-property_file", props);
    assertNotEquals(prereq.output, 0, prereq.exitCode);
    assertTrue(prereq.output, prereq.output.contains("is not installed"));
  }

  /**
   * emctl is made to fail on register, so the apply stops. The resume script named in the apply
   * output is then run after emctl is restored.
   */
  @Test
  public void aFailedApplyIsCompletedByResume() throws Exception
  {
    File emctl = new File(home, "bin/emctl");
    String working = new String(Files.readAllBytes(emctl.toPath()), "UTF-8");
    // The exit is added after the echo and only fires when the first argument is register, so
    // every other emctl call still succeeds.
    Files.write(emctl.toPath(), working.replace("echo \"emctl $*\"", "echo \"emctl $*\"; [ \"$1\" = register ] && exit 1")
        .getBytes("UTF-8"));
    Result apply = omspatcher("apply", PATCH, "-silent", "-property_file", props);
    assertNotEquals(apply.output, 0, apply.exitCode);
    // The script path is the run of non-space characters ending in run_resume_script.sh that
    // follows the message text.
    Matcher script = Pattern.compile("running the script (\\S+run_resume_script\\.sh)").matcher(apply.output);
    assertTrue(apply.output, script.find());

    Files.write(emctl.toPath(), working.getBytes("UTF-8"));
    Result resume = run(home, "sh", script.group(1), "-silent", "-property_file", props);
    assertEquals(resume.output, 0, resume.exitCode);
    assertTrue(resume.output, resume.output.contains("register oms metadata -service jobTypes"));
    // A completed resume must leave no failure marker behind.
    assertFalse(new File(home, ".omspatcher_storage/.patch_failure.properties").exists());
  }

  /**
   * deploy patches a clone in the temporary root and leaves the home unchanged. rollback deploy
   * removes the clone. A second deploy followed by update brings the change into the home, and
   * cleanup removes the clone again.
   */
  @Test
  public void deployIsRolledBackOrCompletedByUpdateAndCleanedUp() throws Exception
  {
    Result deploy = omspatcher("deploy", PATCH, "-silent", "-property_file", props);
    assertEquals(deploy.output, 0, deploy.exitCode);
    // The clone lies beside the home in the temporary root, not inside it.
    File clone = new File(tmp.getRoot(), "cloneOMSHome_13500");
    assertTrue(new File(clone, "sysman/sample/90000012/sample.txt").exists());
    assertFalse(new File(home, "sysman/sample/90000012/sample.txt").exists());

    Result restore = omspatcher("rollback", "deploy", "-silent", "-property_file", props);
    assertEquals(restore.output, 0, restore.exitCode);
    assertFalse(clone.exists());

    assertEquals(0, omspatcher("deploy", PATCH, "-silent", "-property_file", props).exitCode);
    Result update = omspatcher("update", "-silent", "-property_file", props);
    assertEquals(update.output, 0, update.exitCode);
    assertTrue(new File(home, "sysman/sample/90000012/sample.txt").exists());
    // update must not leave the predowntime_success marker in the home.
    assertFalse(new File(home, "predowntime_success").exists());

    Result cleanup = omspatcher("cleanup");
    assertEquals(cleanup.output, 0, cleanup.exitCode);
    assertFalse(clone.exists());
  }

  /**
   * This test runs prerequisites, apply, snapshot and edition update through the launcher. It then
   * runs two utility classes directly with java on the launcher's jlib folder.
   */
  @Test
  public void prerequisitesSnapshotEditionAndTheUtilities() throws Exception
  {
    Result prereq = omspatcher("checkApplicable", "-ph", PATCH, "-silent", "-property_file", props);
    assertEquals(prereq.output, 0, prereq.exitCode);
    assertTrue(prereq.output, prereq.output.contains("prerequisite checks passed"));
    assertEquals(0, omspatcher("apply", PATCH, "-silent", "-property_file", props).exitCode);

    Result snapshot = omspatcher("saveConfigurationSnapshot", "-silent", "-property_file", props);
    assertEquals(snapshot.output, 0, snapshot.exitCode);
    assertTrue(snapshot.output, snapshot.output.contains("OMS repository connect descriptor"));
    Result edition = omspatcher("updateedition", "-silent", "-property_file", props);
    assertEquals(edition.output, 0, edition.exitCode);
    assertTrue(edition.output, edition.output.contains("updated to ORA$BASE"));

    String jlib = new File(home, "OMSPatcher/jlib").getPath() + "/*";
    File lcmProps = tmp.newFile("lcm.props");
    Files.write(lcmProps.toPath(), "sysPassword=Welcome1\ndbUser=SYSMAN_LCMADMIN\ndbPassword=Lcm_Admin123#x\n".getBytes("UTF-8"));
    // CreateLCMUser takes the user name and passwords from its own properties file, not from the
    // credentials file of the other commands.
    Result lcm = run(home, "java", "-cp", jlib, "oracle.opatchauto.oms.CreateLCMUser", "-oh", home.getPath(),
        "-silent", "-property_file", lcmProps.getPath());
    assertEquals(lcm.output, 0, lcm.exitCode);
    assertTrue(lcm.output, lcm.output.contains("LCM user 'SYSMAN_LCMADMIN' created successfully"));

    // The exit code is not checked. Only the clone left in the temporary root with the applied
    // sample file is asserted.
    run(home, "java", "-cp", jlib, "oracle.opatchauto.oms.nzdtfwk.OMSUtil", home.getPath(), "x");
    assertTrue(new File(tmp.getRoot(), "cloneOMSHome_13500/sysman/sample/90000012/sample.txt").exists());
  }

  @Test
  public void stackPatchBundleIsAppliedAndRolledBack() throws Exception
  {
    // The bundle's prerequisites read the installed patches, so the home holds one first.
    assertEquals(0, omspatcher("apply", PATCH, "-silent", "-property_file", props).exitCode);
    String bundle = new File(SAMPLES, "spb_90000100").getPath();
    // The trailing key=value argument is passed as a property. Here it sets os.platform.name for
    // the bundle's JDK check.
    Result apply = omspatcher("apply", bundle, "-spb_patch", "-jdk_update", "-silent", "-property_file", props,
        "os.platform.name=linux_x64");
    assertEquals(apply.output, 0, apply.exitCode);
    assertTrue(new File(home, "sysman/sample/90000101/spb.txt").exists());

    Result rollback = omspatcher("rollback", "-id", "90000101", "-spb_patch", "-silent", "-property_file", props);
    assertEquals(rollback.output, 0, rollback.exitCode);
    assertFalse(new File(home, "sysman/sample/90000101/spb.txt").exists());
  }

  @Test
  public void additionalOmsStatusAfterAMultiOmsApply() throws Exception
  {
    // The test opens the database in H2's Oracle mode on the port chosen for this test and adds a
    // second OMS.
    String url = "jdbc:h2:tcp://localhost:" + port + "/sysman;MODE=Oracle";
    try (Connection c = DriverManager.getConnection(url, "SYSMAN", "Welcome1")) {
      // MERGE with KEY (SERVER_NAME) inserts the EMGC_OMS2 row or updates it if it already exists.
      c.createStatement().execute("MERGE INTO SYSMAN.GC_OMS_INFO KEY (SERVER_NAME) VALUES ('EMGC_OMS2', 'otherhost', 'false')");
    }
    Result apply = omspatcher("apply", PATCH, "-silent", "-property_file", props);
    assertEquals(apply.output, 0, apply.exitCode);
    // With a second OMS registered, the apply output must point the user to status -addomsstatus.
    assertTrue(apply.output, apply.output.contains("status -addomsstatus"));

    Result status = omspatcher("status", "-addomsstatus");
    assertEquals(status.output, 0, status.exitCode);
    // The line must hold a non-space name, then Patching and Submitted each after tabs, and later
    // a tab followed by NA.
    assertTrue(status.output, status.output.matches("(?s).*\\n\\S+\\tPatching\\t+Submitted\\t+.*\\tNA.*"));
    assertTrue(status.output, status.output.contains("tm_client_rest_"));
  }

  private Result omspatcher(String... args) throws Exception
  {
    List<String> cmd = new ArrayList<String>();
    cmd.add(new File(home, "OMSPatcher/omspatcher").getPath());
    cmd.addAll(Arrays.asList(args));
    return run(home, cmd.toArray(new String[0]));
  }

  private static Result run(File dir, String... cmd) throws Exception
  {
    // Standard error is merged into standard output. Input comes from /dev/null, so any prompt
    // reads end of input instead of waiting.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
    // Removing ORACLE_HOME keeps a value from the test's own environment from reaching the
    // command.
    pb.environment().remove("ORACLE_HOME");
    if (dir != null) {
      pb.directory(dir);
    }
    Process p = pb.start();
    // The whole output is read before waitFor, so the child never blocks on a full pipe while the
    // test waits for it to exit.
    String output = new String(p.getInputStream().readAllBytes(), "UTF-8");
    return new Result(p.waitFor(), output);
  }

  /**
   * The output doubles as the assertion message in every check.
   */
  private static class Result
  {
    final int exitCode;
    final String output;

    Result(int exitCode, String output)
    {
      this.exitCode = exitCode;
      this.output = output;
    }
  }
}
