/*
 * Builds a small system model: one primary OMS whose platform server listens on localhost and
 * whose home is a temporary folder. It then loads the sample system patch through
 * PatchPackageFactory and asks OPlanAccess for an execution plan. Finally it looks through every
 * phase for the step whose automation action is RcuApply and checks its command. The OracleHome
 * property and the OMSHome path are the same folder, and the expected command is built from that
 * folder.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import model.SystemInstance;
import model.fafmw.WLServer;
import model.oms.EMApplication;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.oms.intg.OMSOPlanIntgFactory;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanAccess;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.patch.PatchPackageFactory;
import oracle.oplan.sdk.patch.PatchPackagesBag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The planning engine, given the OMS integration and the sample system patch (whose apply
 * automation has an rcuApply action), turns that action into the "emctl applypatch repos" step
 * that OmsRcuApplyCommand builds for the local OMS.
 */
public class OmsRcuApplyCommandTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void planHoldsRcuApplyStepOfTheLocalOMS() throws Exception {
    String home = tmp.newFolder("oms_home").getPath();

    WLServer server = new WLServer();
    server.setListenAddress("localhost");
    EMApplication platform = new EMApplication();
    platform.setWLServer(server);
    OMSHome omsHome = new OMSHome();
    omsHome.setPath(home);
    OMS oms = new OMS();
    oms.setEMplatform(platform);
    oms.setOMSHome(omsHome);
    OMSSystem omsSystem = new OMSSystem();
    // Only the primary list gets the OMS; the standby list stays empty.
    omsSystem.getPrimaryOMSs().add(oms);
    SystemInstance system = new SystemInstance();
    system.getEntities().add(omsSystem);

    Properties props = new Properties();
    props.setProperty("OracleHome", home);
    // OMSOPlanEnv holds these properties statically, so they must be set before the plan is
    // generated.
    OMSOPlanEnv.setProperties(props);

    OMSOPlanIntgFactory factory = new OMSOPlanIntgFactory(null);
    PatchPackagesBag bag = PatchPackageFactory.getInstance(factory).getPatchPackageBagInstance();
    PatchPackage patch = PatchPackageFactory.getInstance(factory).getPatchPackageFromDir(samplePatch());
    bag.add(patch);
    // The patch must be both in the bag and set as the bag's primary patch.
    bag.setPrimaryPatchPackage(patch);
    OPlanAccess access = new OPlanAccess(factory, system, DeploymentType.IN_PLACE,
        DeploymentSubType.NON_ROLLING_UPGRADE, Operation.APPLY, Strategy.MANUAL, ExecutionMode.OPATCH);
    access.setPatches(bag);
    ExecutionPlan plan = access.getOplanFacade().generateExecutionPlan();

    // For a home /t/oms_home, the expected text is "/t/oms_home/bin/emctl applypatch repos
    // -patchHome /t/oms_home/sysman/sample/90000011". startsWith lets the command carry more
    // arguments after that.
    String expected = home + File.separator + "bin" + File.separator + "emctl applypatch repos -patchHome "
        + home + File.separator + "sysman" + File.separator + "sample" + File.separator + "90000011";
    ExecutionStep rcuStep = null;
    for (ExecutionPhase phase : plan.getExecutionPhase()) {
      for (ExecutionStep step : phase.getExecutionStep()) {
        if (step.getAutomationAction() instanceof RcuApply) {
          // If more than one step has an RcuApply action, the last one found is kept.
          rcuStep = step;
        }
      }
    }
    assertNotNull("no step for the rcuApply action in " + plan, rcuStep);
    // The step must hold exactly one command, and that command must begin with the expected text.
    assertTrue("unexpected command " + rcuStep.getCommand(),
        rcuStep.getCommand().size() == 1 && rcuStep.getCommand().get(0).getValue().startsWith(expected));
  }

  /** stubs/samples/patches/90000001, looked up from the working directory upwards. */
  private static File samplePatch() {
    // Walks from the working directory up to the file system root, stopping at the first ancestor
    // that holds the sample. The test therefore finds it whether it runs from the module folder or
    // the top folder; getParentFile gives null at the root, which ends the loop.
    for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
      File sample = new File(dir, "stubs" + File.separator + "samples" + File.separator + "patches"
          + File.separator + "90000001");
      if (sample.isDirectory()) {
        return sample;
      }
    }
    throw new IllegalStateException("sample system patch stubs/samples/patches/90000001 not found");
  }
}
