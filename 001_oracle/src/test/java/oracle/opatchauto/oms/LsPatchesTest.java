package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import oracle.opatch.OPatchSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Applies the sub-patches of the sample system patch to a stand-in home through the patching SDK
 * and lists them with "omspatcher lspatches", started the way the launcher starts it.
 */
public class LsPatchesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void lspatchesListsTheAppliedSamplePatch() throws Exception
  {
    File pl = new File(System.getProperty("basedir", "."), "../stubs/samples/patches/90000001");
    Properties bundle = load(new File(pl, "bundle.properties"));
    String[] subDirs = bundle.getProperty("subpatches").split(",");

    // Stand-in home: core version gate, instance mapping, inventory pointer, feature sets.
    File oh = tmp.newFolder("oms");
    new File(oh, "inventory/Components/oracle.sysman.top.oms/13.5.0.0.0").mkdirs();
    write(new File(oh, "sysman/config/emInstanceMapping.properties"),
        "EMGC_OMS1=" + new File(oh, "gc_inst/em/EMGC_OMS1/emgc.properties") + "\n");
    File oraInst = new File(oh, "oraInst.loc");
    write(oraInst, "inventory_loc=" + tmp.newFolder("oraInventory") + "\n");
    StringBuilder featureSets = new StringBuilder("oracle.sysman.top.oms=oracle.sysman.top.oms:13.5.0.0.0\n");
    StringBuilder patchList = new StringBuilder();
    String[] subIds = new String[subDirs.length];
    for (int i = 0; i < subDirs.length; i++) {
      File sub = new File(pl, subDirs[i].trim());
      Properties p = load(new File(sub, "etc/config/patch.properties"));
      subIds[i] = p.getProperty("id");
      for (String comp : p.getProperty("components", "").split(",")) {
        if (comp.contains(":") && !comp.startsWith("oracle.sysman.top.oms:")) {
          featureSets.append(comp.substring(0, comp.indexOf(':'))).append('=').append(comp).append('\n');
        }
      }
      patchList.append(sub.getAbsolutePath()).append('\n');
    }
    write(new File(oh, "inventory/featuresets.properties"), featureSets.toString());
    File phBaseFile = new File(tmp.getRoot(), "patchlist.txt");
    write(phBaseFile, patchList.toString());

    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int rc;
    try {
      PrintStream capture = new PrintStream(buf, true);
      System.setOut(capture);
      System.setErr(capture);
      OPatchSDK.NApply(oh.getPath(), "-oh " + oh + " -phbasefile " + phBaseFile + " -silent");
      System.setProperty("OMSPatcher.ORACLE_HOME", oh.getPath());
      System.setProperty("OMSPatcher.MW_HOME", oh.getPath());
      rc = OMSPatcher.run(new String[] { "lspatches", "-invptrloc", oraInst.getPath() });
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    String listing = buf.toString();
    System.out.println(listing);
    assertEquals(0, rc);
    // One table row per sub-patch, holding the system patch id and the sub-patch id.
    String sysId = bundle.getProperty("system.patch.id");
    for (String id : subIds) {
      boolean listed = false;
      for (String line : listing.split("\\R")) {
        listed |= line.contains(sysId) && line.contains(id);
      }
      assertTrue("sub-patch " + id + " of " + sysId + " not listed", listed);
    }
  }

  private static Properties load(File f) throws Exception
  {
    Properties p = new Properties();
    try (FileReader r = new FileReader(f)) {
      p.load(r);
    }
    return p;
  }

  private static void write(File f, String text) throws Exception
  {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }
}
