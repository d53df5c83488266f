/*
 * Each case passes an argument array to CmdLineParser.parse. It checks the returned session
 * constant (null on error) together with the error flags and values left in OPatchOMSEnv. That
 * state is static and outlives a parse. setUp and reset clear the error flags, patch location,
 * IDs, properties and help flags before each case. tearDown removes both home properties, so later
 * tests in the same JVM do not inherit them.
 */
package oracle.opatchauto.oms.cmdlineparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OPatchOMSEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line rules of CmdLineParser.parse, run as the patcher runs it: the Oracle home (and
 * the middleware home, read when MW_HOME is not set) come from the OMSPatcher.ORACLE_HOME and
 * OMSPatcher.MW_HOME properties and point at an empty temporary home (parse reads nothing from
 * it). Errors are reported through OPatchOMSEnv's syntax and argument error flags.
 */
public class CmdLineParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException
    {
        File home = tmp.newFolder("oms_home");
        System.setProperty("OMSPatcher.ORACLE_HOME", home.getAbsolutePath());
        System.setProperty("OMSPatcher.MW_HOME", home.getAbsolutePath());
        // reset runs after the home properties are set, so every test starts with no error
        // recorded.
        reset();
    }

    @After
    public void tearDown()
    {
        System.clearProperty("OMSPatcher.ORACLE_HOME");
        System.clearProperty("OMSPatcher.MW_HOME");
    }

    @Test
    public void sessionTypeMustBeASupportedCommand()
    {
        // An unknown session word returns null and sets a syntax error, not an argument error.
        assertNull(CmdLineParser.parse(new String[] { "install" }));
        assertTrue(OPatchOMSEnv.isSyntaxError());
        assertTrue(OPatchOMSEnv.getSyntaxErrorMsg().startsWith("Wrong session type."));

        reset();
        // The mixed-case "LsPatches" still gives LSPATCHES, so the session word is matched without
        // regard to case.
        assertSame(OMSPatchingSession.LSPATCHES, CmdLineParser.parse(new String[] { "LsPatches" }));
        assertFalse(OPatchOMSEnv.isSyntaxError());
    }

    @Test
    public void unknownOptionOrMissingValueIsASyntaxError()
    {
        assertNull(CmdLineParser.parse(new String[] { "lspatches", "-nosuchoption" }));
        assertTrue(OPatchOMSEnv.isSyntaxError());
        // The message names the offending option, so the user sees which argument was rejected.
        assertTrue(OPatchOMSEnv.getSyntaxErrorMsg().startsWith("Unrecognized Command or Option"));
        assertTrue(OPatchOMSEnv.getSyntaxErrorMsg().contains("-nosuchoption"));

        reset();
        // -id with no value after it is a syntax error.
        assertNull(CmdLineParser.parse(new String[] { "rollback", "-id" }));
        assertTrue(OPatchOMSEnv.isSyntaxError());
    }

    @Test
    public void optionsThePatcherScansBeforeParsingAreAccepted()
    {
        // -addomsstatus is a flag and -sysman_pwd takes its value, as the scan before parsing reads them.
        CmdLineParser.parse(new String[] { "status", "-addomsstatus" });
        // The error message is the assertion message, so an unexpected rejection shows its reason.
        assertFalse(OPatchOMSEnv.getSyntaxErrorMsg(), OPatchOMSEnv.isSyntaxError());
        CmdLineParser.parse(new String[] { "lspatches", "-sysman_pwd", "secret" });
        assertFalse(OPatchOMSEnv.getSyntaxErrorMsg(), OPatchOMSEnv.isSyntaxError());
    }

    @Test
    public void aCustomCertificatePathKeepsHostnameVerification()
    {
        CmdLineParser.parse(new String[] { "lspatches", "-custCertPath", "/tmp/cert.p12" });
        assertFalse(OPatchOMSEnv.getSyntaxErrorMsg(), OPatchOMSEnv.isSyntaxError());
        // After parsing -custCertPath, the system property must read "false". The test leaves the
        // property set after it ends.
        assertEquals("false", System.getProperty("weblogic.security.SSL.ignoreHostnameVerification"));
    }

    @Test
    public void patchIdsMustMatchThePattern()
    {
        // Each value contains a character the ID pattern refuses, while 456/ABC_DEF in the next
        // test passes.
        for (String ids : new String[] { "12a", "123,abc", "123/abc_" }) {
            reset();
            assertNull(ids, CmdLineParser.parse(new String[] { "rollback", "-id", ids }));
            assertTrue(ids, OPatchOMSEnv.isArgumentError());
            assertTrue(ids, OPatchOMSEnv.getArgumentErrorMsg().contains("pattern"));
        }
    }

    @Test
    public void validPatchIdsAreKeptOnceEachInOrder()
    {
        assertSame(OMSPatchingSession.OMS_ROLLBACK,
                   CmdLineParser.parse(new String[] { "rollback", "-id", "123,456/ABC_DEF,123" }));
        assertFalse(OPatchOMSEnv.isArgumentError());
        assertArrayEquals(new String[] { "123", "456/ABC_DEF" }, OPatchOMSEnv.getUserSuppliedPatchIDs());

        reset();
        CmdLineParser.parse(new String[] { "rollback", "-id", "789" });
        assertFalse(OPatchOMSEnv.isArgumentError());
        // A single ID is also stored as the rollback patch ID.
        assertEquals("789", OPatchOMSEnv.getRollbackPatchid());
    }

    @Test
    public void keyValueArgumentsBecomeProperties() throws IOException
    {
        File patch = tmp.newFolder("patch");
        CmdLineParser.parse(new String[] { "apply", patch.getPath(),
                                           "OMSPatcher.TREAT_AS_SINGLE_OMS=true", "my.prop=a=b" });
        assertFalse(OPatchOMSEnv.isSyntaxError() || OPatchOMSEnv.isArgumentError());
        Properties p = OPatchOMSEnv.getOPatchProperties();
        assertEquals("true", p.getProperty("OMSPatcher.TREAT_AS_SINGLE_OMS"));
        assertEquals("a=b", p.getProperty("my.prop"));
        // the properties are not taken for a second patch location
        assertEquals(patch.getCanonicalPath(), OPatchOMSEnv.getPatchloc());
    }

    @Test
    public void applyTakesTheGivenPatchLocationOrTheCurrentDirectory() throws IOException
    {
        File patch = tmp.newFolder("patch");
        assertSame(OMSPatchingSession.OMS_APPLY,
                   CmdLineParser.parse(new String[] { "apply", patch.getPath() }));
        // The patch location is stored in canonical form, not as typed.
        assertEquals(patch.getCanonicalPath(), OPatchOMSEnv.getPatchloc());

        reset();
        CmdLineParser.parse(new String[] { "apply" });
        // With no location given, apply uses the canonical path of the current directory.
        assertEquals(new File(".").getCanonicalPath(), OPatchOMSEnv.getPatchloc());
    }

    @Test
    public void applyRejectsAMissingOrASecondPatchLocation() throws IOException
    {
        File missing = new File(tmp.getRoot(), "no_such_patch");
        // A folder that does not exist is an argument error, not a syntax error.
        assertNull(CmdLineParser.parse(new String[] { "apply", missing.getPath() }));
        assertTrue(OPatchOMSEnv.isArgumentError());
        assertTrue(OPatchOMSEnv.getArgumentErrorMsg().contains("patch location is not valid"));

        reset();
        File one = tmp.newFolder("one");
        File two = tmp.newFolder("two");
        // A second folder after the first is a syntax error with this exact message.
        assertNull(CmdLineParser.parse(new String[] { "apply", one.getPath(), two.getPath() }));
        assertTrue(OPatchOMSEnv.isSyntaxError());
        assertEquals("Unrecognized Option for apply", OPatchOMSEnv.getSyntaxErrorMsg());
    }

    /** Clears the error state between the cases of one test. */
    private void reset()
    {
        // Both error flags are cleared with empty messages, so a later isSyntaxError or
        // isArgumentError reflects only the next parse.
        OPatchOMSEnv.setSyntaxError(false, "");
        OPatchOMSEnv.setArgumentError(false, "");
        OPatchOMSEnv.setPatchloc("");
        OPatchOMSEnv.setUserSuppliedPatchIDs(new String[0]);
        OPatchOMSEnv.setOPatchProperties(new Properties());
        OPatchOMSEnv.setHelp(false);
        OPatchOMSEnv.setPhBaseFileReference(false);
    }
}
