package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Applies the sample system patch to a stand-in home laid out by stubs/standin-home.sh, with the
 * stand-in repository database running, then lists, reports and rolls it back: each command is
 * its own patcher process, started as the launcher starts it.
 */
public class PatchingJobsTest
{
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static final String CP = System.getProperty("java.class.path");
  private static final File BASE = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
  private static final String PATCH = new File(BASE, "../stubs/samples/patches/90000001").getPath();

  private static File home;
  private static String props;
  private static Process database;

  @BeforeClass
  public static void layOutHomeAndStartDatabase() throws Exception
  {
    home = tmp.newFolder("oms");
    String port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = String.valueOf(s.getLocalPort());
    }
    assertEquals(0, run(Arrays.asList("sh", new File(BASE, "../stubs/standin-home.sh").getPath(),
        home.getPath(), port, "-nodb"), null).exitCode);
    Properties emgc = new Properties();
    try (FileReader r = new FileReader(new File(home, "gc_inst/em/EMGC_OMS1/emgc.properties"))) {
      emgc.load(r);
    }
    database = new ProcessBuilder("java", "-cp", CP, "standin.repository.RepositoryDatabase", port,
        new File(home, "repository").getPath(), emgc.getProperty("EM_INSTANCE_HOST"),
        new File(home, "agent").getPath()).redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(database.getInputStream()));
    String line;
    while ((line = out.readLine()) != null && !line.contains("listening")) {
    }
    assertTrue("repository stand-in did not start", line != null);
    props = tmp.newFile("oms.props").getPath();
    java.nio.file.Files.write(new File(props).toPath(),
        "Sysman_pwd=Welcome1\nSys_pwd=Welcome1\ndbUser=SYS\ndbPassword=Welcome1\n".getBytes("UTF-8"));
  }

  @AfterClass
  public static void stopDatabase()
  {
    if (database != null) {
      database.destroy();
    }
  }

  @Test
  public void applyListStatusAndRollBackTheSamplePatch() throws Exception
  {
    Result apply = omspatcher("apply", PATCH, "-silent", "-property_file", props);
    assertEquals(apply.output, 0, apply.exitCode);
    assertTrue(apply.output, apply.output.contains("Successfully deployed artifacts"));
    assertTrue(apply.output, apply.output.contains("MRS-jobTypes"));
    assertTrue(new File(home, "inventory/patches/90000011.properties").exists());
    assertTrue(new File(home, "sysman/sample/90000012/sample.txt").exists());

    Result list = omspatcher("lspatches");
    assertTrue(list.output, list.output.matches("(?s).*oracle\\.sysman\\.top\\.oms/13\\.5\\.0\\.0\\.0 +Core +90000001 +90000011.*"));

    Result status = omspatcher("status");
    assertTrue(status.output, status.output.contains("Apply Status: Successful"));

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

  private static Result omspatcher(String... args) throws Exception
  {
    List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", CP,
        "-DOMSPatcher.ORACLE_HOME=" + home, "-DOMSPatcher.MW_HOME=" + home, "oracle.opatchauto.oms.OMSPatcher"));
    cmd.addAll(Arrays.asList(args));
    return run(cmd, home);
  }

  private static Result run(List<String> cmd, File dir) throws Exception
  {
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
    if (dir != null) {
      pb.directory(dir);
    }
    Process p = pb.start();
    String output = new String(p.getInputStream().readAllBytes(), "UTF-8");
    return new Result(p.waitFor(), output);
  }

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
