package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JDK check of a stack patch bundle on the platform that runs it: the home's java reports its
 * vendor and version, and the bundle's spb_jdk_info.json lists the supported ones.
 */
public class OMSSPBPrerequisiteUtilTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static void write(File file, String text) throws Exception
  {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void theJdkIsCheckedAgainstTheVersionObjectThatListsIt() throws Exception
  {
    File home = tmp.newFolder("oms");
    File java = new File(home, "oracle_common/jdk/bin/java");
    // The stub java prints vendor and version to standard error, as indented "key = value" lines
    // like a JDK settings listing.
    write(java, "#!/bin/sh\necho '    java.vm.vendor = Acme' >&2\necho '    java.version = 1.8.0_311' >&2\n");
    java.setExecutable(true);
    File bundle = tmp.newFolder("spb");
    write(new File(bundle, "spbat-bundle.properties"), "SPB_SUPPORTED_RELEASE=13.5.0.0.0\nSPB_MIN_OPATCH_VERSION=1\n"
        + "SPB_MIN_OMSPATCHER_VERSION=1\nSPB_MIN_OMS_RU_VERSION=1\n");
    File json = new File(bundle, "tools/jdk/generic/spb_jdk_info.json");
    // The JSON nests release, then vendor, then platform, then a list of one-key version objects.
    // 1.7.0 comes first, so the check must look past the first object to find 1.8.0.
    String versions = "{\"13.5.0.0.0\":[{\"Acme\":[{\"aix64\":[{\"1.7.0\":{\"min_version\":100}},"
        + "{\"1.8.0\":{\"min_version\":%d}}]}]}]}";
    write(json, String.format(versions, 301));
    OPatchOMSEnv.setPatchloc(bundle.getPath());
    // The platform is set directly, so the aix64 entry is used whatever the host is.
    OMSSPBPrerequisiteUtil.inputPlatform = "aix64";
    OMSSPBPrerequisiteUtil.getJavaProperties(home.getPath());
    OMSSPBPrerequisiteUtil.loadSPBProperties(home.getPath());

    // 1.8.0 is listed in the second version object: release 311 meets its minimum 301
    OMSSPBPrerequisiteUtil.validateJdkVersion();

    // Only the file changes and nothing is reloaded, so validateJdkVersion reads the JSON again on
    // each call. Release 311 is now below the minimum 321.
    write(json, String.format(versions, 321));
    try {
      OMSSPBPrerequisiteUtil.validateJdkVersion();
      fail("release 311 is below the minimum 321");
    } catch (RuntimeException e) {
      assertEquals("UnSupported Java Version", e.getMessage());
    }
  }
}
