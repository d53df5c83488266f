package oracle.opatchauto.oms;

import java.io.File;
import java.util.Properties;
import java.util.Queue;
import java.util.Stack;

import model.SystemInstance;
import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;
import oracle.oplan.oms.intg.OMSOPlanIntgFactory;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanAccess;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.patch.PatchPackageFactory;
import oracle.oplan.sdk.patch.PatchPackagesBag;

/**
 * Rolls back installed sub-patches given by id ("rollback -id"), the mirror of the apply session:
 * rollback prerequisites, the OMS domain and repository credentials (unless bit-only), an OPlan
 * rollback plan from the automation kept in the patch backup, then one execution graph that
 * stops, rolls back, undeploys and restarts. The static helpers are shared with the other
 * sessions that open a home, run a graph or connect to the OMS domain.
 */
public class OMSRollbackSession extends OMSPatchingSession implements Help
{
  protected OMSRollbackSession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  /**
   * Rolls back the given patch ids from the home. The first argument (a patch location) is not
   * used, since rollback works from the inventory and the backups in the home.
   */
  protected void process(String patchLocation, String[] userSuppliedPatchIDs,
      String oracleHomePath) throws RuntimeException, Error
  {
    OLogger.debug("OMSRollbackSession::process()");
    boolean silent = OPatchOMSEnv.isSilent();
    try {
      // Leftovers of an earlier session are checked before any session state is set.
      OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
      OPatchOMSEnv.setRollbackAll(false);
      OPatchOMSEnv.setDelayCleanUp(true);
      OPatchOMSEnv.setOriginalHome(oracleHomePath);
      PatchingSummaryUtil.setSessionType("rollback");

      String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
          "SystemPatch", null, true);
      OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
      NodeUtils.setCoreOracleHome(oracleHomePath);
      NodeUtils.setLogFileLocation(OPatchOMSEnv.getLogFileLocation(oracleHomePath));

      OPatchAutoStateManagerFactory.getInstance().setCurrentState(
          "Run sub-patch(es) binary prerequisite checks");
      OPatchPatch[] patches = OMSRollbackPrerequisiteSession.checkPrerequisites(
          userSuppliedPatchIDs, oracleHomePath);

      // The deployment steps come from the first patch whose backup carries rollback automation.
      // A bit-only rollback never runs them.
      boolean auto = false;
      boolean rollingModeCompatible = true;
      String automationLoc = null;
      for (OPatchPatch patch : patches) {
        // The plan is rolling only when every patch supports OMS rolling; one that does not makes
        // it non-rolling.
        rollingModeCompatible &= new OPatchOMSPatch(patch).isOMSRolling();
        String backupLoc = OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath,
            patch.getCookedPatchID());
        // The first backup with rollback automation wins, and only that patch's backup is updated.
        // Bit-only never sets auto.
        if (!auto && !OPatchOMSEnv.isBitOnly()
            && ESysPatchSDKHandler.isAutoPatch(backupLoc, false)) {
          auto = true;
          automationLoc = backupLoc;
          NodeUtils.updateBackupForOMS(patch.getPatchId(), oracleHomePath);
        }
      }
      OPatchOMSEnv.setAutoFlag(auto);
      // The flag is kept both in the session environment and in the StringConstants global.
      StringConstants.G_AUTO_FLAG = auto;
      BuildExecutionGraphUtil.setRollingModeCompatible(rollingModeCompatible);

      SystemInstance instance = null;
      ExecutionPlan rollbackPlan = null;
      // In bit-only mode there is no product driver, no credentials and no plan, so instance and
      // rollbackPlan reach buildGraph as null.
      if (!OPatchOMSEnv.isBitOnly()) {
        instance = initProductDriver(oracleHomePath,
            OMSSessionHelper.loadAutomation(automationLoc, false));
        OMSSessionHelper.getDbUser();
        OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getSessionVarFilePath(), "dbUser",
            OPatchOMSEnv.getDbUser());
        OMSSessionHelper.getDbPwd();
        if (!OPatchOMSEnv.isReport()) {
          OMSSessionHelper.checkIfMultiOMS();
        }
        if (auto) {
          OPatchAutoStateManagerFactory.getInstance().setCurrentState(
              "Generate execution steps to rollback and undeploy the patch(es)");
          rollbackPlan = generateRollbackPlan(oracleHomePath, automationLoc, instance,
              rollingModeCompatible);
        }
      }
      // Silent mode is restored to its value at entry before the prompt below. The finally block
      // restores it again on every exit.
      OPatchOMSEnv.setSilent(silent);

      // The same plan (null unless auto) fills both plan arguments.
      Object[] obj = BuildExecutionGraph.buildGraph(null, userSuppliedPatchIDs, oracleHomePath,
          rollbackPlan, null, rollbackPlan, instance, auto, false, false,
          OMSSessionHelper.isIgnoreAutomationExecution());
      if (!OPatchOMSEnv.isReport()) {
        OPatchAutoStateManagerFactory.getInstance().printFollowingStates(oracleHomePath,
            patches, false);
        // The default answer is yes. "No" ends the session through ExitOPatchautoException, which
        // the catch below rethrows unwrapped.
        if (!(OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer("")))) {
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
        // Status reporting is turned on only for a non-report run that is not bit-only.
        isStatusSupported = !OPatchOMSEnv.isBitOnly();
      }

      OPatchAutoStateManagerFactory.getInstance().setCurrentState(
          "Rollback and undeploy artifacts");
      Queue<NodeExecuteVisitor> q = runGraph(obj, true);
      if (q != null && q.size() != 0) {
        GraphExecution.printErrorNodesMessage(q);
        Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
        remainNodeStack.push((GenericNode) obj[1]);
        OPatchAutoLogger.println(GraphExecution.getRemainSteps(patches,
            (AdjacencyListGraph) obj[0], remainNodeStack));
        // The caller records "Successful" whenever the status flag is still set.
        if (isStatusSupported) {
          endTime = OLogger.getStatusCurrentTimeString();
          OMSUtil.generateStatusJson(oracleHomePath, "rollback", "Failed");
          isStatusSupported = false;
        }
        throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed to execute some of the "
            + OPatchOMSEnv.getProd() + " operations. Please refer log file(s) for details.");
      }
    } catch (ExitOPatchautoException e) {
      throw e;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    } finally {
      OPatchOMSEnv.setSilent(silent);
      OLogger.setOPatchCmdLineMode(true);
      PatchingSummaryUtil.getPatchingSummaryMessage(true);
      OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
    }
  }

  /**
   * Builds the OPlan rollback plan from a temporary copy of the backed-up patch, as the apply
   * session does for patches it rolls back automatically.
   */
  private static ExecutionPlan generateRollbackPlan(String oracleHomePath, String backupLoc,
      SystemInstance instance, boolean rollingModeCompatible) throws Exception
  {
    // Console output stays off while planning; the finally block turns it back on even when
    // planning fails.
    OLogger.disableConsoleOutput();
    try {
      String patchForOplan = ESysPatchSDKHandler.createTempPatchForOplan(backupLoc,
          OPatchOMSEnv.getTempMergedPatchPath(oracleHomePath), false);
      OPlanIntgFactory factory = new OMSOPlanIntgFactory(ProductDriverWrapper.getProductDriver());
      PatchPackagesBag patchesBag = PatchPackageFactory.getInstance(factory)
          .getPatchPackageBagInstance();
      PatchPackage patch = PatchPackageFactory.getInstance(factory).getPatchPackageFromDir(
          new File(patchForOplan));
      patchesBag.add(patch);
      // The only package in the bag is also its primary package.
      patchesBag.setPrimaryPatchPackage(patch);
      OPlanAccess oplanAccess = new OPlanAccess(factory, instance, DeploymentType.IN_PLACE,
          rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
              : DeploymentSubType.NON_ROLLING_UPGRADE, Operation.ROLLBACK, Strategy.MANUAL,
          ExecutionMode.OPATCH);
      oplanAccess.setPatches(patchesBag);
      Properties props = new Properties();
      props.setProperty("OracleHome", oracleHomePath);
      props.setProperty("BundlePatchLocation", patchForOplan);
      // The properties are set before generating the plan.
      OMSOPlanEnv.setProperties(props);
      return oplanAccess.getOplanFacade().generateExecutionPlan();
    } catch (Exception e) {
      // Any failure sets error code 239 and is replaced by a fixed message; the cause is only
      // logged.
      OPatchAutoStateManagerFactory.getInstance().setErrorCode(239);
      OLogger.printStackTrace(e);
      throw new RuntimeException(OLogger.getString("OUI-67968",
          new Object[] { OPatchOMSEnv.getPatcher() }));
    } finally {
      OLogger.enableConsoleOutput(true);
    }
  }

  /**
   * Binds the patching SDK to the home (its own oraInst.loc) and keeps context and target in
   * OPatchOMSEnv, where the node operations look them up.
   */
  static void openHome(String oracleHomePath)
  {
    try {
      OLogger.disableConsoleOutput();
      // The earlier reference is dropped first so that the context and target stored below are
      // bound to this home.
      OPatchContext.destroyContextReference();
      OPatchContext oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath
          + File.separator + "oraInst.loc");
      OPatchOMSEnv.setOPatchContext(oc);
      OPatchOMSEnv.setOPatchTarget(new OPatchTarget(oc));
    } catch (Throwable t) {
      OLogger.printStackTrace(t);
      throw new RuntimeException(OPatchOMSEnv.getPatcher()
          + " was not able to instantiate OPatchContext Object");
    } finally {
      OLogger.enableConsoleOutput();
    }
  }

  /**
   * Runs a graph built by BuildExecutionGraph ({graph, root}) and returns its failed nodes.
   */
  static Queue<NodeExecuteVisitor> runGraph(Object[] obj, boolean stopOnFailure)
  {
    // obj[0] is the graph and obj[1] its root node.
    AdjacencyListGraph alg = (AdjacencyListGraph) obj[0];
    Stack<GenericNode> s = new Stack<GenericNode>();
    s.push((GenericNode) obj[1]);
    OLogger.debug(alg.toString());
    return GraphExecution.executeGraphByOrderingLinks(alg, s, stopOnFailure, "");
  }

  /**
   * Runs a prerequisite graph of the operation ("apply" or "rollback"); failed checks are listed
   * and fail the session, naming the kind of checks that failed.
   */
  static void runPrerequisiteGraph(Object[] obj, String operation, String kind)
  {
    // Checks do not stop on failure, so all failing checks are listed together.
    Queue<NodeExecuteVisitor> q = runGraph(obj, false);
    if (q != null && q.size() != 0) {
      OLogger.println("\n" + OPatchOMSEnv.getPatcher()
          + " failed with following " + operation + " prerequisite checks:");
      GraphExecution.printErrorNodesMessage(q);
      throw new RuntimeException(OPatchOMSEnv.getPatcher()
          + " failed to validate some or all of patches " + kind + " prerequisite checks. "
          + "Please refer log file(s) for more details.");
    }
  }

  /**
   * Asks the interview questions of the automation, starts the product driver for the OMS domain
   * and returns the domain model, as the apply session does before its graphs.
   */
  static SystemInstance initProductDriver(String oracleHomePath, Automation automation)
      throws Exception
  {
    boolean isRepoProductDriverMode = OMSSessionHelper.isRepoDriverMode();
    OPatchOMSEnv.setRepoProductDriverMode(isRepoProductDriverMode);
    // A silent run cannot prompt, so it needs a property file or the repository driver mode.
    if (OPatchOMSEnv.isSilent() && !OPatchOMSEnv.isPropertyFileSpecified()
        && !isRepoProductDriverMode) {
      throw new RuntimeException(OLogger.getString("OUI-68048", null));
    }
    OPatchAutoStateManagerFactory.getInstance().setCurrentState("Prereq validations");
    Queue<NodeExecuteVisitor> q = runGraph(BuildExecutionGraph.buildInterviewGraph(
        oracleHomePath, automation, isRepoProductDriverMode), true);
    OLogger.println("");
    // Error code 231 is set before failing.
    if (q != null && q.size() != 0) {
      OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
      throw new RuntimeException("OMSPatcher failed to process the interview inputs. Please refer "
          + "'OMSPatcher' log file for details.");
    }
    OPatchOMSSessionHelper.loadFMWRelatedLibFile();
    if (isRepoProductDriverMode) {
      // In repository mode the key comes from the interview variable "reposkey".
      ProductDriverWrapper.initRepoDriver(oracleHomePath, OPatchOMSEnv.getInterviewVariable(
          "reposkey").toCharArray());
    } else {
      ProductDriverWrapper.init(oracleHomePath);
    }
    // The repository password is read only after the driver has been initialised.
    OPatchOMSEnv.setSysmanPwd(ProductDriverWrapper.getReposPassword());
    OMSOPlanEnv.setPS3OMSHome(ProductDriverWrapper.isPS3OMSHome(oracleHomePath));
    try {
      return ProductDriverWrapper.getSystemInstance();
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      // Error code 232 is set when the domain model cannot be read; the cause is only logged.
      OPatchAutoStateManagerFactory.getInstance().setErrorCode(232);
      throw new RuntimeException(OLogger.getString("OUI-67967"));
    }
  }

  @Override
  public void displayHelp()
  {
    displayHelp(StringConstants.HELP_OMS_ROLLBACK_FILE);
  }
}
