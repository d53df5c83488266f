/*
 * Runs one system-patch apply on an OMS home, from environment checks through planning to
 * execution. The deploy and update session types are mapped onto apply with the NZDT and downtime
 * flags. Nearly all state travels through static OPatchOMSEnv, helper and util classes, so the
 * order of steps matters: the interview runs before the product driver reads its answers, the
 * product driver starts before repository queries, the OPatch context exists before patch objects
 * are read, and OPlan plans exist before the graphs that take them. Each stage builds a node graph
 * and runs it with GraphExecution, and a non-empty returned queue is treated as failure. The
 * finally block of process runs on success, early return and failure alike. It records logs,
 * writes HTML and text step output and the summary, and can leave a resume script. checkFormat
 * normalizes plugin dependency text, and displayHelp prints a bundled help resource picked by
 * patcher and session type.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import model.SystemInstance;
import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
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
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.CurrentDeployPlugin;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;
import oracle.oplan.oms.intg.OMSOPlanIntgFactory;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanAccess;
import oracle.oplan.sdk.OPlanFacade;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.patch.PatchPackageFactory;
import oracle.oplan.sdk.patch.PatchPackagesBag;
import oracle.oplan.sdk.readme.ReadmeFactory;

/**
 * Apply-type session. Its Help side only picks a bundled text resource and prints it, while all
 * patching work happens in process.
 */
public class OMSApplySession extends OMSPatchingSession implements Help
{
  /**
   * Passes the session name and read-only flag straight to OMSPatchingSession. This class keeps no
   * fields of its own: process works through OPatchOMSEnv and the inherited isStatusSupported
   * flag.
   */
  protected OMSApplySession(String sessionName, boolean readOnly)
  {
    super(sessionName, readOnly);
  }

  /**
   * Applies the system patch at the given location.
   */
  protected void process(String patchLocation, OPatchPatch[] patchObjects,
      String oracleHomePath) throws RuntimeException, Error
  {
    // The patch top that is actually read comes from OPatchOMSEnv.getPatchTopLocation.
    // patchLocation serves the software library check, pluginDep.txt, the backup copy and the
    // deploy record. The patchObjects argument is replaced from the SDK before it is used. Only
    // unchecked exceptions leave this method: ExitOPatchautoException when the user stops,
    // RuntimeException for every other failure.
    OLogger.debug("OMSApplySession::process()");
    // sType keeps the type given on the command line even after the env type is rewritten to apply
    // below. Later checks for update and deploy therefore still see the original value.
    String sType = OPatchOMSEnv.getSessionType();
    if (sType.equalsIgnoreCase("deploy")) {
      // deploy session: run as apply in NZDT mode
      OPatchOMSEnv.setNZDTMode(true);
      OPatchOMSEnv.setDowntimeMode(false);
      OPatchOMSEnv.setSessionType("apply");
    }
    if (sType.equalsIgnoreCase("update")) {
      // update session: run as apply in NZDT downtime mode
      OPatchOMSEnv.setNZDTMode(true);
      OPatchOMSEnv.setDowntimeMode(true);
      OPatchOMSEnv.setSessionType("apply");
    }
    // Check for resources left behind by a previous failed session
    try {
      // Runs before anything is changed, so a remnant of an earlier failed session stops the run.
      // This call sits outside the main try, so the finally block that writes logs and summaries
      // does not run for this failure; the message is printed and rethrown as a plain
      // RuntimeException.
      OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      System.out.println(e.getMessage());
      throw re;
    }

    // Update runs only. The OMS will be brought down, so the user must confirm that a repository
    // backup can be taken. Declining ends with ExitOPatchautoException before anything on the
    // system is changed.
    if (sType.equalsIgnoreCase("update")) {
      System.out.println("Executing downtime patch apply");

      OLogger
          .println("\n********************************************************************************************************************");
      OLogger
          .println("\n1. The update operation will bring down the OMS(s), at which point we will prompt you to backup the repository DB, which is mandatory.");
      OLogger
          .println("2. It's important to take a backup while the OMS(s) are down, so keep the backup steps handy.");
      OLogger
          .println("3. If the update operation fails, you can restore the database from a backup to bring the EM system up for monitoring.");
      OLogger
          .println("\n********************************************************************************************************************\n");

      if (!OPatchOMSEnv
          .proceedWithOperationDefaultYes("If repository DB backup cannot be taken during the 'update' operation, then reschedule your patching again."
              + " Do you want to continue (Y/N)?")) {
        OLogger
            .println("\nomspatcher has not altered the system. Keep the repository backup steps ready and then re-run the 'omspatcher update' command.\n");
        OPatchAutoLogger.println("Patcher stopped on user request.");
        throw new ExitOPatchautoException("Patcher stopped on user request.");
      }
    }

    // Captured once because later steps can change the env silent flag. It is written back with
    // setSilent after each graph or prompt phase and again in the finally block.
    boolean silent = OPatchOMSEnv.isSilent();
    // Starts from the command-line rolling choice and is ANDed below with each patch's rolling
    // flag. A single non-rolling patch therefore makes every OPlan plan non-rolling.
    boolean rollingModeCompatible = !OPatchOMSEnv
        .isNonRolling();
    boolean isMultiOMS = false;
    // In repository driver mode the product driver is started from the repository password answer
    // instead of from the home, and silent runs may go without a property file.
    boolean isRepoProductDriverMode = OMSSessionHelper.isRepoDriverMode();
    boolean isIgnoreAutomationMode = OMSSessionHelper
        .isIgnoreAutomationExecution();
    char[] omsRepPassword = new char[0];
    OMSSessionHelper.getMultiOMSScriptStageDir(oracleHomePath);

    // Both plans stay null unless the automation branch generates them with OPlan. The finally
    // block writes HTML output only when executionPlan is non-null.
    ExecutionPlan executionPlan = null;
    ExecutionPlan rollbackExecutionPlan = null;
    // Insertion order is kept so that consumers see the auto-rollback plans in the order the
    // rollback list was walked. Each plan maps to its patch ID.
    Map<ExecutionPlan, String> autoRbPlans = new LinkedHashMap<ExecutionPlan, String>();
    Properties props = new Properties();
    // Stays null in bit-only runs because target data collection is skipped there. This is why the
    // instance checks below are guarded by isBitOnly.
    SystemInstance tobePatchedSystemInstance = null;
    // A non-null textSteps is what makes the finally block write execution.txt and, for single-OMS
    // runs, the resume script.
    String textSteps = null;

    OPlanIntgFactory omsOPlanIntgFactory = null;
    String opatchAutoLogFile = "";

    try {

      // Setting this variable by default to false.
      OPatchOMSEnv.setRollbackAll(false);
      // using delayed cleanup
      OPatchOMSEnv.setDelayCleanUp(true);
      // Copies the local mode into the env so that helper classes called later read the same
      // value.
      OPatchOMSEnv.setRepoProductDriverMode(isRepoProductDriverMode);
      PatchingSummaryUtil.setSessionType("apply");
      String patchTop = OPatchOMSEnv.getPatchTopLocation();

      // Only a system patch layout at the patch top is accepted. Any other path stops the run
      // before a session log file is created.
      if (!ESysPatchSDKHandler.isSystemPatchLoc(patchTop)) {
        OLogger
            .println(OPatchOMSEnv.getPatcher()
                + " supports only System patch. Please check patch location input.");
        throw new RuntimeException(
            OPatchOMSEnv.getPatcher()
                + " supports only System patch. Please check patch location input.");
      }
      String eSysPatchID = "";
      eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchTop);
      // The env receives the raw ID, which may be null. Only the local copy falls back to
      // SystemPatch, and that copy names the session log at initOPatchAutoLogger.
      OPatchOMSEnv.setESysPatchID(eSysPatchID);

      if (eSysPatchID==null)
        eSysPatchID="SystemPatch";
      
      // Sets the single-OMS property for OMSPatcher. Multi-OMS handling below is decided
      // separately, from the system instance and the single-OMS switch.
      OPatchOMSEnv.getOPatchProperties().setProperty(
          "OMSPatcher.TREAT_AS_SINGLE_OMS", "true");

      // True when the patch top carries automation. It is cleared further down for bit-only runs,
      // and a patch without automation is refused in deploy and update flows.
      boolean auto = ESysPatchSDKHandler.isAutoPatch(patchTop, true);
      OPatchOMSEnv.setOriginalHome(oracleHomePath);

      if ((!auto) && (OPatchOMSEnv.isNZDTMode())) {
        System.out
            .println("The deploy is not supported for java patches.\n Run the omspatcher apply to apply this patch.");
        // Exits the JVM with status zero. No exception reaches the caller, and the finally block
        // does not run.
        System.exit(0);
      }

      // Checked after setOriginalHome has already stored the value. An empty home path cannot be
      // patched and ends the run.
      if ("".equals(oracleHomePath)) {
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " was not able to get the oraclehome to patch.");
      }

      // When not in downtime and default apply check JDBC patch
      if (OMSSessionHelper.isJDBCPatchPrereqSupported
          && !(OPatchOMSEnv.isDowntimeMode())
          && !(OPatchOMSEnv.isSkipJDBCPatchPrereq())) {
        // Skipped in downtime (update) runs and when the user asked to skip it. The return value
        // is not used here.
        LsPatchesSession.bugFixAppliedOnOH(oracleHomePath);
      }

      if ((OPatchOMSEnv.isNZDTMode()) && !(OPatchOMSEnv.isDowntimeMode())) {
        // Rolling deploy only. The same condition later clones this home and moves all patching
        // onto the clone.
        OMSUtil.createHome(oracleHomePath);
      } // We need to perform RCU component check only in non-downtime/nzdt mode
        // on windows
      if (OPatchOMSEnv.isWindows() && (!OPatchOMSEnv.isDowntimeMode())
          && (!OPatchOMSEnv.isBitOnly())) {
        // Windows runs that are neither downtime nor bit-only need the RCU one-off named in the
        // message. Without it the run stops before logging starts.
        String rcu_oneoff_error_msg = "A one-off patch for the Repository Create Utility (RCU) component "
            + "does not exist in the current Oracle Home for OMS Patching. "
            + "Apply the required one-off patch 33053642 and then retry the OMS patching.";
        OLogger
            .println("Checking if Repository Create Utility (RCU) component patch exist in the current Oracle Home.");
        if (!LsPatchesSession.isPatchApplied(oracleHomePath, "33053642")) {
          throw new RuntimeException(rcu_oneoff_error_msg);
        }
      }
      
      // From here on, OPatchAutoLogger writes to a session log named with the system patch ID, and
      // its path is shown to the user.
      opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
          eSysPatchID, null, true);
      OLogger.println(OPatchOMSEnv.getPatcher() + " log file: "
          + opatchAutoLogFile + "\n");

      // Minimum Patching Tool Version Check
      OLogger.debug("Start of Minimum Patching tool version check");
      // An empty or missing minimum version in the patch means no check. Otherwise the running
      // tool version must pass isVersionCompatible, or the run stops with the required version
      // printed.
      String minPatchingToolVer = OMSSessionHelper
          .getMinPatchingToolVersion(patchTop);
      String omspatcherVersion = OMSPatchingSession.getVersion();
      OLogger.debug("Mimimum Patching Tool Version = " + minPatchingToolVer);
      OLogger.debug(OPatchOMSEnv.getPatcher() + " version = "
          + omspatcherVersion);
      if (minPatchingToolVer != null
          && !"".equals(minPatchingToolVer)
          && !OMSSessionHelper.isVersionCompatible(omspatcherVersion,
              minPatchingToolVer)) {
        OLogger
            .println("This version of "
                + OPatchOMSEnv.getPatcher()
                + "("
                + omspatcherVersion
                + ") is not compatible to apply the given patch.\n"
                + "Minimum Required Version of "
                + OPatchOMSEnv.getPatcher()
                + " to apply the patch is "
                + minPatchingToolVer
                + "\nProcure the compatible version from My Oracle Support, and try again.\n");
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " version is not compatible to apply the given patch");
      }
      OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
          + " has successfully verified min_patching_tool_version check");
      OLogger.debug("End of Minimum Patching tool version check");

      // Check for minimum RU compatible version for applying patch in RPU
      // (Rollingmode)
      if ((OPatchOMSEnv.isNZDTMode()) && !(OPatchOMSEnv.isDowntimeMode())) {
        // Rolling (RPU) mode requires install/version.txt in the home. A missing file fails with
        // the same message as a version that is too old.
        String versionFile = oracleHomePath + File.separator + "install"
            + File.separator + "version.txt";

        if (!(new File(versionFile)).exists()) {
          System.out
              .println("The minimum Release Update (RU) check failed for applying this patch in RPU mode.\n"
                  + "Recommended action: If you wish to apply this patch in RPU mode, ensure your OMS is patched with at least RU03");
          throw new RuntimeException(
              "The minimum Release Update (RU) check failed for applying this patch in RPU mode.\n"
                  + "Recommended action: If you wish to apply this patch in RPU mode, ensure your OMS is patched with at least RU03");
        }

        String ruVersion = OMSSessionHelper.readFile(versionFile);
        ruVersion = ruVersion.substring(ruVersion.indexOf("=") + 1);
        if (OMSSessionHelper.compareVersions(ruVersion, "13.5.0.3") < 0) {
          System.out
              .println("The minimum Release Update (RU) check failed for applying this patch in RPU mode.\n"
                  + "Recommended action: If you wish to apply this patch in RPU mode, ensure your OMS is patched with at least RU03");
          throw new RuntimeException(
              "The minimum Release Update (RU) check failed for applying this patch in RPU mode.\n"
                  + "Recommended action: If you wish to apply this patch in RPU mode, ensure your OMS is patched with at least RU03");
        }
        OPatchAutoLogger
            .println("The minimum Release Update (RU) RU03 check PASSED for applying this patch in RPU mode.");
      }

      String srcFile = StringConstants.getSrcPatchCmd(oracleHomePath);
      String destFile = StringConstants.getDestPatchCmd(oracleHomePath);
      // Refreshes the patch command in the home from the source copy when one exists. With no
      // source file, the destination is left as it is.
      if ((new File(srcFile)).exists()) {
        SystemCall.copyFile(new File(srcFile), new File(destFile));
      }

      // If a scripts generation is allowed instead of ZDT mode
      if ((OPatchOMSEnv.isNZDTMode()) && (OPatchOMSEnv.isReport())) {
        // In report mode NZDT is switched off, so the report describes a normal apply and the
        // clone step further down is skipped.
        OPatchOMSEnv.setNZDTMode(false);
      }

      // Non automatics and bit only patches will be treated as non auto
      auto = auto & !OPatchOMSEnv.isBitOnly();
      OPatchOMSEnv.setAutoFlag(auto);
      Object[] obj = null;
      AdjacencyListGraph alg = null;
      GenericNode root = null;
      Queue<NodeExecuteVisitor> q = null;
      // One stack is reused for every graph run below. Each run pushes its own root before
      // executeGraphByOrderingLinks is called.
      Stack<GenericNode> s = new Stack<GenericNode>();
      if (OLogger.isDebug()) {
        OPatchAutoStateManagerFactory.getInstance().printMandatoryStates(
            oracleHomePath, new OPatchPatch[0], false);
      }

      // The automation metadata read from the patch top feeds the interview graph. Bit-only runs
      // skip the interview and the product driver entirely.
      Automation automation = OMSSessionHelper.loadAutomation(patchTop, true);
      if (!OPatchOMSEnv.isBitOnly()) {

        // A silent run needs its answers from a property file, unless the repository driver
        // supplies them.
        if (silent
            && !OPatchOMSEnv.isPropertyFileSpecified()
            && !isRepoProductDriverMode) {
          throw new RuntimeException(OLogger.getString("OUI-68048", null));
        }

        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Prereq validations");
        // Interview node
        obj = BuildExecutionGraph.buildInterviewGraph(oracleHomePath,
            automation, isRepoProductDriverMode);
        // Every builder returns a pair: the graph at index 0 and its root node at index 1. Each
        // later graph call follows the same layout.
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        s.push(root);
        // The interview answers are read later through getInterviewVariable. A non-empty returned
        // queue fails the run here, and the same rule holds for every later graph run.
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
        OLogger.println("");
        if (q != null && q.size() != 0) {
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
          OLogger.println("");
          OPatchAutoLogger
              .println("OMSPatcher failed to process the interview inputs. "
                  + "Please refer 'OMSPatcher' log file for details.");
          throw new RuntimeException(
              "OMSPatcher failed to process the interview inputs. Please refer "
                  + "'OMSPatcher' log file for details.");
        }

        OPatchOMSSessionHelper.loadFMWRelatedLibFile();
        // Initialize ProductDriver.
        if (isRepoProductDriverMode) {
          // Reads the interview answer stored under reposkey, so the interview graph above must
          // have run first.
          String repPwd = OPatchOMSEnv.getInterviewVariable("reposkey");
          ProductDriverWrapper.initRepoDriver(oracleHomePath, repPwd
              .toCharArray());
        }
        else {
          ProductDriverWrapper.init(oracleHomePath);
        }
        // The repository password taken from the driver becomes the sysman password used by the
        // plugin and database queries below.
        OPatchOMSEnv.setSysmanPwd(ProductDriverWrapper.getReposPassword());
        OMSOPlanEnv.setPS3OMSHome(ProductDriverWrapper
            .isPS3OMSHome(oracleHomePath));

        // Storing user into sessionVar.out file
        // for status purpose
        if (sType.equalsIgnoreCase("update")) {
          OPatchAutoLogger.println("Picking user name from session file");
          OMSSessionHelper.getUserFromSessionFile();
        }
        else {
          OMSSessionHelper.getDbUser();
          OPatchAutoLogger.println("Storing dbUser name into sessionVar file.");
          OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getSessionVarFilePath(),
              "dbUser", OPatchOMSEnv.getDbUser());
        }

        OMSSessionHelper.getDbPwd();
      }
      // Collects plugins found in only one of the repository and the home inventory. Sub-patches
      // touching those plugins are dropped before planning.
      List<String> bad_plugins = new ArrayList<String>();
      if (!OPatchOMSEnv.isBitOnly()) {
        String password = OPatchOMSEnv.getSysmanPwd();
        List<CurrentDeployPlugin> dbPlugins = OMSUtil
            .getListOfPluginsFromDB(password);
        List<String> inventoryPlugins = new ArrayList<String>();
        OPatchAutoLogger.println("Printing DB plugins.....");
        for (CurrentDeployPlugin dbpp : dbPlugins) {
          OPatchAutoLogger.println(dbpp.toString());
        }
        Map<String, String> componentsMap = LsPatchesSession
            .getComponentAndType(oracleHomePath);

        // Only inventory components typed Plugin whose name contains oms.plugin take part in the
        // comparison.
        for (Map.Entry<String, String> entry : componentsMap.entrySet()) {
          if (entry.getValue().equals("Plugin")
              && entry.getKey().contains("oms.plugin")) {
            OPatchAutoLogger.println("Key = " + entry.getKey() + ", Value = "
                + entry.getValue());
            inventoryPlugins.add(entry.getKey());
          }
        }

        for (CurrentDeployPlugin pg : dbPlugins) {
          // The plugin name is the last segment of its home directory, cut at the first
          // underscore. Example: a home ending in abc.oms.plugin_1.2 gives abc.oms.plugin.
          String plugin_name_db = new File(pg.getPlugin_Home()).getName();
          if (plugin_name_db == null) {
            continue;
          }
          plugin_name_db = plugin_name_db.split("_")[0];
          // Matches the name as a regex against the list's printed form, e.g. '[abc.oms.plugin,
          // def.oms.plugin]'. A hit removes the name from inventoryPlugins, and a miss marks it
          // bad. Dots in the name match any character in this regex.
          if (!(inventoryPlugins.toString().matches("(.*)"
              + plugin_name_db + "(.*)"))) {
            bad_plugins.add(plugin_name_db);
          }
          else {
            inventoryPlugins.remove(plugin_name_db);
          }

        }

        // Inventory plugins still left had no repository counterpart, so they are treated as bad
        // too.
        if (!inventoryPlugins.isEmpty()) {
          bad_plugins.addAll(inventoryPlugins);
        }

        if (!bad_plugins.isEmpty()) {
          OPatchAutoLogger
              .println(" \n Inconsistency plugins found between DB and inventory. Skipping the follwing plugins "
                  + bad_plugins.toString());
        }

      }

      if (!OPatchOMSEnv.isReport() && (!OPatchOMSEnv.isBitOnly())) {
        // Runs before isMultiOMSEnv is read by the prompt section below. It is skipped in report
        // and bit-only runs.
        OMSSessionHelper.checkIfMultiOMS();
      }

      // The repository version check is skipped with the skip flag, in bit-only runs and in
      // downtime runs.
      if (!OPatchOMSEnv.isSkipDbVersion()
          && (!OPatchOMSEnv.isBitOnly() && !(OPatchOMSEnv.isDowntimeMode()))) {
        OLogger
            .println("Checking if current repository database is a supported version");
        // Check if the OMS Repository is running against an OPatch supported
        // database version
        OMSSessionHelper.isSupportedDBVersion();
        OLogger.println("Current repository database version is supported");
      }

      // The prompt names a one-off that a 19.18 repository needs. Declining exits without a
      // message through ExitOPatchautoException.
      if (OMSSessionHelper.dbSubVersion.startsWith("19.18")) {
        if (!OPatchOMSEnv
            .proceedWithOperationDefaultYes("The repository DB version is 19.18. Ensure you have applied"
                + " the one-off patch 35046819 to the repository DB before proceeding.\n"
                + "Do you want to Proceed (Y/N)?:")) {
          throw new ExitOPatchautoException("");
        }
      }
      if (OMSSessionHelper.isActualizationSupported) {
        // Pre-actualization state is checked and cleared only where the helper flags support for
        // it.
        OMSSessionHelper.checkAndClearPreActualization();
      }
      OPatchAutoLogger
          .println("Checking if current RU version is valid to load LCM package :"
              + OMSSessionHelper.isPDBASupported);

      if (!OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.isReport()
          && (!OPatchOMSEnv.isBitOnly()) && OMSSessionHelper.isPDBASupported) {
        // In a normal run that is not report, NZDT or bit-only, the LCM user is validated only if
        // the LCM package already exists. The job-queue step further down loads the package before
        // validating again.
        if (OMSSessionHelper.isEMLCMPackageExist()) {
          OPatchAutoLogger
              .println("EM LCM Package exist, validating LCM user...");
          OMSSessionHelper.validateLCMUser();
        }
      }

      // Get SYS password before checking LCM version update during apply
      if (OMSSessionHelper.isPDBASupported
          && !OPatchOMSEnv.getDbUser().equalsIgnoreCase("sys")
          && !OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isReport()
          && (!OPatchOMSEnv.isBitOnly())) {
        // The SYS password is gathered up front when the DB user is not SYS, so a later LCM user
        // update can use it. Downtime, report and bit-only runs skip this.
        OMSSessionHelper.getSysPwdIfUpgLCMUserVerExist();
      }

      OPatchOMSEnv.setLocalHost(ProductDriverWrapper.getLocalHostAddress());

      // If the requested ORACLE_HOME is part of multi-OMS
      // show warning to the user to patch all the OMSes together

      /*
       * This check is skipped in downtime mode or if the user specified the
       * -skipautoaddoms option for a multi oms
       */
      if ((OPatchOMSEnv.isMultiOMSEnv()) && (!OPatchOMSEnv.isDowntimeMode())
          && !OPatchOMSEnv.isSkipAutoPatchAddOMS()) {

        // Called before the active and inactive host lists are read. Every OMS listed is patched
        // along with the primary one.
        OMSSessionHelper.getAgentsOnOmsStatus();
        OLogger.println("\n****************************************");
        if ((OPatchOMSEnv.getActiveHosts().length() > 0)
            || (OPatchOMSEnv.getInActiveHosts().length() > 0))
          OLogger
              .println("The below additional oms will be patched along with the primary oms  : ");

        if (OPatchOMSEnv.getActiveHosts().length() > 0) {
          OLogger.println(OPatchOMSEnv.getActiveHosts());
        }

        if (OPatchOMSEnv.getInActiveHosts().length() > 0) {
          OLogger.println(OPatchOMSEnv.getInActiveHosts());
        }

        if (!OPatchOMSEnv.isIgnoreSwLib()) {
          // The query result is split on ':' into base paths. The patch location counts as shared
          // when any path is a substring of it: for example, base /swlib matches /swlib/p1.
          String swlibLoc = OMSSessionHelper
              .executeQuery(
                  "(select BASE_PATH from em_swlib_oms_locations) union (select BASE_PATH from em_swlib_agt_locations)")
              .toString();

          StringTokenizer strToken = new StringTokenizer(swlibLoc, ":");
          String str = null;
          boolean isSharedLoc = false;

          while (strToken.hasMoreTokens()) {
            str = strToken.nextToken();
            if (patchLocation.indexOf(str) > -1) {
              isSharedLoc = true;
              break;
            }
          }

          if (!isSharedLoc) {
            OLogger.println("The software library configured location: "
                + swlibLoc + " The patch location " + patchLocation
                + " is not staged in the software library. \nEnsure the patch "
                + "location : '" + patchLocation
                + "' is available in the software library or shared mount point "
                + "that is accessible from all the additional OMS instances.");
          }

        }
        else {
          // With the software library check ignored, the reminder is stored as the env error text,
          // which the next statement prints.
          OPatchOMSEnv.setSwLibLocError("Make sure the patchlocation : "
              + patchLocation
              + " is accesible from all the additional omses");
        }

        if (OPatchOMSEnv.getSwLibLocError().length() > 0) {
          OLogger.println(OPatchOMSEnv.getSwLibLocError());
        }

        OLogger.println("****************************************\n");
        // Declining ends the run with ExitOPatchautoException, which the outer catch passes
        // through unchanged.
        if (!(OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(""))))
          throw new ExitOPatchautoException("");
      }

      OPatchContext oc = null;
      OPatchTarget target = null;
      try {
        // The console is muted while the OPatch SDK loads, and the finally re-enables it even when
        // loading fails.
        OLogger.disableConsoleOutput();
        // Drops the cached context so that getInstance builds a new one for this home and its
        // oraInst.loc.
        OPatchContext.destroyContextReference();

        oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath
            + File.separator + "oraInst.loc");
        target = new OPatchTarget(oc);
        OPatchOMSEnv.setOPatchContext(oc);
        OPatchOMSEnv.setOPatchTarget(target);

        // The SDK's patch list replaces the patchObjects argument, and an empty list counts as a
        // failure.
        patchObjects = ESysPatchSDKHandler.getPatchObjects();
        if (patchObjects == null || patchObjects.length == 0) {
          throw new RuntimeException(
              "Patch Objects retreived from patchsdk api is zero");
        }
      } catch (Throwable t) {
        OLogger.printStackTrace(t);
        // Every Throwable, including the empty-list exception above, becomes one generic message.
        // The details go only to the log through printStackTrace.
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " was not able to read patches from input patch location.");
      } finally {
        OLogger.enableConsoleOutput();
      }

      // Handle non-auto systempatches intelligently here.
      boolean hasDeployment = ESysPatchSDKHandler.isSystemPatchAutoOperation(
          patchObjects, true);

      // A bit-only run on a patch that has deployment steps only warns and asks to continue,
      // because no automation will run.
      if (OPatchOMSEnv.isBitOnly() && hasDeployment) {
        // Notify USer about running OMSPatcher
        // It will leave with exception if user said no
        OLogger
            .warn(OLogger.getString("OUI-68057", new Object[] {
                OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getPatcher() }));

        if (!(OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer("")))) {
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
      }
      else if (OPatchOMSEnv.isBitOnly()
          && OPatchOMSEnv.getPatcher().equalsIgnoreCase("OMSPatcher")) {
        // Bit-only OMSPatcher runs on a patch without deployment steps only print a notice.
        OLogger.println(OLogger.getString("OUI-68056", new Object[] {
            OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getPatcher(),
            OPatchOMSEnv.getProd() }));
      }
      // When no system patch ID has been collected, the patch top directory name is used as the
      // ID. Example: /stage/12345 gives 12345.
      if (OPatchOMSEnv.getESysPatchIDList().isEmpty()) {
        File patchTopFile = new File(patchTop);
        String patchTopName = patchTopFile.getName();
        OPatchOMSEnv.getESysPatchIDList().add(patchTopName);
      }
      String[] oracleHomes = { oracleHomePath };

      OPatchAutoLogger.println("\nCollect Patch Data: In Progress...");
      List<OPatchPatch> patchObjectList = null;

      // Example: with bad_plugins [abc.oms.plugin], every patch whose first affected component
      // name appears inside that printed list is removed. Only the first component of a patch is
      // looked at.
      if ((bad_plugins != null) && (bad_plugins.size() > 0)) {
        patchObjectList = new ArrayList<OPatchPatch>(Arrays.asList(patchObjects));
        Iterator pchIt = patchObjectList.iterator();

        while (pchIt.hasNext()) {
          OPatchPatch pch = (OPatchPatch) pchIt.next();
          String affectedPlugin = "";
          OPatchComponent[] patchComp = pch.getComponentsAffected();

          if ((patchComp != null) && (patchComp.length > 0)) {
            affectedPlugin = patchComp[0].getName();
          }
          if ((affectedPlugin != null) && (affectedPlugin.length() != 0)) {
            if (bad_plugins.toString().contains(affectedPlugin)) {
              pchIt.remove();
            }
          }
        }

        patchObjects = new OPatchPatch[patchObjectList.size()];
        patchObjects = patchObjectList.toArray(patchObjects);
      }

      // Sorts by patch relationships, then keeps only the sub-patches not yet applied to this home
      // for the system patch IDs. If none are left there is nothing to do.
      patchObjects = OMSSessionHelper.sortOnRelationships(patchObjects, true);
      patchObjectList = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(
          OPatchOMSEnv.getESysPatchIDList(), oracleHomes, patchObjects);
      patchObjects = new OPatchPatch[patchObjectList.size()];
      patchObjectList.toArray(patchObjects);
      if ((patchObjects == null) || (patchObjects.length == 0)) {
        OLogger
            .warn(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        OPatchAutoLogger
            .println(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        // Returning here still runs the finally block, which records logs and prints the summary.
        return;
      }

      OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(
          patchObjects, oracleHomePath);
      // A null map and a map with no homes both mean that no sub-patch applies to this home.
      if (ohp == null) {
        OLogger
            .warn(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        OPatchAutoLogger
            .println(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        return;
      }
      else if (ohp.getAllHomes() == null || ohp.getAllHomes().length == 0) {
        OLogger
            .warn(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        OPatchAutoLogger
            .println(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        return;
      }
      // Keeps only the sub-patches that the map assigns to this home.
      patchObjects = ohp.getOPatchPatches(oracleHomePath);
      OPatchAutoLogger.println("Collect Patch Data: Completed.\n");

      /*
       * clone the OH for ZDT in RPU mode here Of course, we dont need cloning in
       * downtime
       */
      if ((OPatchOMSEnv.isNZDTMode()) && !(OPatchOMSEnv.isDowntimeMode())) {
        // Rolling deploy: the home is cloned and a CloneHome marker is written in the original
        // home. All later patching uses the clone path returned by getClonedHome.
        OMSUtil.cloneHome(oracleHomePath);
        OMSSessionHelper.createCloneFile(oracleHomePath + File.separator
            + "CloneHome");
        oracleHomePath = OPatchOMSEnv.getClonedHome();

        try {
          OLogger.disableConsoleOutput();
          // The OPatch context and patch list are rebuilt for the clone. The load, sort, filter
          // and map steps above are repeated against the new path.
          OPatchContext.destroyContextReference();

          oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath
              + File.separator + "oraInst.loc");
          target = new OPatchTarget(oc);
          OPatchOMSEnv.setOPatchContext(oc);
          OPatchOMSEnv.setOPatchTarget(target);

          patchObjects = ESysPatchSDKHandler.getPatchObjects();
          if (patchObjects == null || patchObjects.length == 0) {
            throw new RuntimeException(
                "Patch Objects retreived from patchsdk api is zero");
          }
        } catch (Throwable t) {
          OLogger.printStackTrace(t);
          throw new RuntimeException(OPatchOMSEnv.getPatcher()
              + " was not able to read patches from input patch location.");
        } finally {
          OLogger.enableConsoleOutput();
        }

        oracleHomes = new String[] { oracleHomePath };
        OPatchAutoLogger.println("\n.............");
        patchObjects = OMSSessionHelper.sortOnRelationships(patchObjects, true);
        patchObjectList = ESysPatchMetadataCommit
            .getPatchObjectListNotYetApplied(OPatchOMSEnv.getESysPatchIDList(),
                oracleHomes, patchObjects);
        patchObjects = new OPatchPatch[patchObjectList.size()];
        patchObjectList.toArray(patchObjects);
        ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(patchObjects,
            oracleHomePath);
        patchObjects = ohp.getOPatchPatches(oracleHomePath);
      }
      else {
        OPatchAutoLogger.println(" OPatchOMSEnv.isSkipStartOms() "
            + OPatchOMSEnv.isSkipStartOms()
            + " OPatchOMSEnv.isMultiOMSEnv() " + OPatchOMSEnv.isMultiOMSEnv());
        // An OMS stop is requested only for multi-OMS downtime runs. All other runs on this path
        // set it false.
        if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isDowntimeMode()) {
          OPatchOMSEnv.setStopOMS(true);
        }
        else {
          OPatchOMSEnv.setStopOMS(false);
        }
        OPatchAutoLogger.println("The setStopOMS " + OPatchOMSEnv.isStopOMSSet());
        // Stores the home being patched as the original home again, the same value that was set at
        // the start for runs without a clone.
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
      }

      // Log locations come from the home that is actually patched, which is the clone in a rolling
      // deploy.
      String logFileLocation = OPatchOMSEnv.getLogFileLocation(oracleHomePath);
      String cookedPatchDir = NodeUtils.getCookedTopLogDirectoryName(
          oracleHomePath, patchTop);

      NodeUtils.setCoreOracleHome(oracleHomePath);
      NodeUtils.setLogFileLocation(logFileLocation);
      if (!OPatchOMSEnv.isBitOnly()) {
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Generate configuration context of OMS instance domain");
        // Collect target data.
        try {
          OPatchAutoLogger.println("\nCollect Target Data: In Progress...");

          // The system instance from the product driver drives the multi-OMS, standby and instance
          // checks below. The single-OMS switch overrides a detected multi-OMS setup.
          tobePatchedSystemInstance = ProductDriverWrapper.getSystemInstance();
          isMultiOMS = BuildExecutionGraphUtil
              .isMultiOMS(tobePatchedSystemInstance)
              && !OMSSessionHelper.isSingleOMSSwitchProvided();
          OPatchAutoLogger.println("Collect Target Data: Completed.");
          OMSSessionHelper.printGCDomainConfigurationGraph(
              oracleHomePath, cookedPatchDir, tobePatchedSystemInstance, true);

        } catch (Exception e) {
          OLogger.printStackTrace(e);
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(232);
          String msg = OLogger.getString("OUI-67967");
          OPatchAutoLogger.println(msg);
          // Rethrown with the generic OUI-67967 text but with the original stack trace, so the log
          // still points at the real failure.
          RuntimeException re = new RuntimeException(msg);
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
      }
      // checking for standby details
      if (!OPatchOMSEnv.isBitOnly()
          && OPatchOMSEnv.isStandBy()
          && !BuildExecutionGraphUtil
              .isStandByOMSConfigured(tobePatchedSystemInstance)) {
        // The standby flag was given, but the system instance has no standby OMS configured.
        OLogger.println(OLogger.getString("OUI-68032"));
        OPatchAutoLogger.println(OLogger.getString("OUI-68032"));

        throw new RuntimeException(OLogger.getString("OUI-68032"));
      }

      if (!OPatchOMSEnv.isBitOnly()
          && !(BuildExecutionGraphUtil
              .isOperatedOnCorrectInstance(tobePatchedSystemInstance))) {
        // The same choice is evaluated for the console, the log and the exception: OUI-68033 when
        // operating on a standby instance, OUI-68034 otherwise.
        OLogger
            .println(OLogger
                .getString(BuildExecutionGraphUtil
                    .isOperatedOnStandBy(tobePatchedSystemInstance) ? "OUI-68033"
                    : "OUI-68034"));
        OPatchAutoLogger
            .println(OLogger
                .getString(BuildExecutionGraphUtil
                    .isOperatedOnStandBy(tobePatchedSystemInstance) ? "OUI-68033"
                    : "OUI-68034"));
        throw new RuntimeException(
            OLogger
                .getString(BuildExecutionGraphUtil
                    .isOperatedOnStandBy(tobePatchedSystemInstance) ? "OUI-68033"
                    : "OUI-68034"));

      }
      // Configuration and deployment prerequisites run only for full, non-downtime runs.
      // executionPlan is still null at this point, so these checks run before any OPlan plan
      // exists.
      if (!OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isDowntimeMode()) {
        // print configuration
        {
          OPatchAutoLogger.println("\n\nValidate Configuration: In Progress...");
        }
        // pre deployment graph
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Run sub-patch(es) deployment prerequisite checks");
        obj = BuildExecutionGraph.buildPreDeploymentPrereqGraph(patchObjects,
            null, oracleHomePath, executionPlan, tobePatchedSystemInstance,
            auto, false, true, isRepoProductDriverMode);
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        s.push(root);
        OLogger.debug("<-------Deployment Prerequisite Graph------->");
        OLogger.debug(alg.toString());
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");

        if (q != null && q.size() != 0) {
          // The failing nodes are printed only to the log. The console gets the short message
          // carried by the exception.
          OLogger
              .printlnOnLog("\n\nOMSPatcher failed with following deployment prerequisites check:");
          GraphExecution.printErrorNodesMessage(q);
          OLogger.printlnOnLog("\nPlease fix those problem(s) and run again.");

          OPatchAutoLogger
              .println("OMSPatcher failed to validate configuration & deployment prerequisite checks. "
                  + "Please refer log file(s) for more details.");

          throw new RuntimeException(
              "OMSPatcher failed to validate configuration & deployment prerequisite checks. "
                  + "Please refer log file(s) for more details.");

        }
        OPatchAutoLogger.println("\nValidate Configuration: Completed.");
        OLogger.println("\nConfiguration Validation: Success\n");
      }

      OPatchOMSEnv.setSilent(silent);

      // Standby runs need explicit confirmation before the binary checks.
      if (OPatchOMSEnv.isStandBy()) {
        if (!(OPatchOMSEnv
            .proceedWithOperationDefaultYes(new StringBuffer(OLogger
                .getString("OUI-68038"))))) {
          OPatchAutoLogger.println("Patcher stopped on user request.");
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
        OLogger.println("");
      }
      // graph for prereq
      OPatchAutoStateManagerFactory.getInstance().setCurrentState(
          "Run sub-patch(es) binary prerequisite checks");
      // Binary prerequisites run in every mode, bit-only included. The last flag is true only for
      // automation multi-OMS runs that are not reports.
      obj = BuildExecutionGraph.buildPatchPrereqGraph(patchObjects, null,
          oracleHomePath, executionPlan, tobePatchedSystemInstance, auto,
          false, true,
          (isMultiOMS && !OPatchOMSEnv.isReport() && auto) ? true : false);
      alg = (AdjacencyListGraph) obj[0];
      root = (GenericNode) obj[1];
      s.push(root);
      OLogger.debug("<-------Patch Prerequisite Graph------->");
      OLogger.debug(alg.toString());
      q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
      if (q != null && q.size() != 0) {
        OLogger.println("");
        OLogger.println(OLogger.getString("OUI-68012"));
        OPatchAutoLogger.println(OLogger.getString("OUI-68012",
            new Object[] { OPatchOMSEnv.getPatcher() }));
        OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
            + " failed to validate some or all of patches binary prerequisite "
            + "checks. Please refer log file(s) for more details.");

        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " failed to validate some or all of patches binary prerequisite checks. "
            + "Please refer log file(s) for more details.");

      }
      // Groups the IDs of sub-patches that passed the checks by the home they map to, for the
      // summary below. validPatchIDList later limits the OPlan patch copy and the deploy record.
      StringBuffer patchOracleHomeSummary = new StringBuffer("");
      Map<String, ArrayList<String>> patchOracleHomeMap = new HashMap<String, ArrayList<String>>();
      Iterator<OPatchPatch> validPatchObject = OracleHomePatchMapUtil
          .getListOfPatchObjects();
      List<OPatchPatch> validPatchObjectList = new ArrayList<OPatchPatch>();
      List<String> validPatchIDList = new ArrayList<String>();
      while (validPatchObject.hasNext()) {
        OPatchPatch validPO = validPatchObject.next();

        validPatchObjectList.add(validPO);
        validPatchIDList.add(validPO.getPatchId());

        String correspondingOracleHomePath = OracleHomePatchMapUtil
            .getCorrespondingOracleHomePath(validPO);
        if (patchOracleHomeMap.get(correspondingOracleHomePath) == null) {
          patchOracleHomeMap.put(correspondingOracleHomePath,
              new ArrayList<String>());
        }

        patchOracleHomeMap.get(correspondingOracleHomePath).add(
            validPO.getPatchId());
      }

      // No sub-patch passed the binary checks, so there is nothing to apply.
      if (validPatchObjectList.size() == 0) {
        OPatchAutoLogger
            .println(OPatchOMSEnv.getPatcher()
                + " failed to validate some or all of patches binary prerequisite "
                + "checks. Please refer log file(s) for more details.");

        throw new RuntimeException(
            OPatchOMSEnv.getPatcher()
                + " failed to validate some or all of patches binary prerequisite checks. "
                + "Please refer log file(s) for more details.");
      }

      patchObjects = new OPatchPatch[validPatchObjectList.size()];
      validPatchObjectList.toArray(patchObjects);

      patchOracleHomeSummary.append("\nSystem patch location: ").append(
          patchTop);
      patchOracleHomeSummary
          .append("\n(Oracle home:sub-patches list to be applied)");

      // Each home becomes one line such as '/home: 111, 222'. The regexes strip the brackets from
      // the list's printed form '[111, 222]'.
      for (String correspondingOracleHomePath : patchOracleHomeMap.keySet()) {
        patchOracleHomeSummary.append("\n")
            .append(correspondingOracleHomePath).append(": ")
            .append(
                patchOracleHomeMap.get(correspondingOracleHomePath).toString()
                    .replaceAll("^\\[", "").replaceAll("\\]$", ""));
      }
      patchOracleHomeSummary.append("\n");
      OPatchAutoLogger.println(patchOracleHomeSummary.toString());

      // The console stays muted during the OPatch apply analysis. Its result decides which
      // sub-patches are applied and which installed ones would need a rollback.
      OLogger.disableConsoleOutput();
      OLogger
          .debug("OMSApplySession::Process(): Executing OPatch Core APIs to construct "
              + "apply report. This report is later used to retrieve valid patches to go and auto-rollback patches");
      // System.out is saved and restored in finally, so whatever stream the report call leaves
      // behind is replaced by the original.
      PrintStream out = System.out;
      IAnalysisReport applyReport = null;
      try {
        OPatchNApplyOptions options = new OPatchNApplyOptions();
        applyReport = target.NApplyReport(patchObjects, options);
      } finally {
        System.setOut(out);
      }

      // The analysis keeps its own OPatch log, and its path goes into the session log.
      String applyReportLogFile = target.getLastSessionLogFile();
      OPatchAutoLogger.println("ApplyReport Log File: " + applyReportLogFile);

      OLogger.enableConsoleOutput();

      OPatchOMSEnv.setNApplyNRollbackReport(applyReport);

      // From here on, the apply list is the report's list, not the list from the checks. An empty
      // list returns with a warning.
      patchObjectList = applyReport.getNApplyPatches();

      if ((patchObjectList == null) || (patchObjectList.size() == 0)) {
        OLogger
            .warn(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));

        OPatchAutoLogger
            .println(OLogger
                .getString("OUI-68044", new Object[] {
                    OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() }));
        return;
      }
      patchObjects = new OPatchPatch[patchObjectList.size()];
      patchObjectList.toArray(patchObjects);
      // Example: with three patches where one reports non-rolling, rollingModeCompatible becomes
      // false and the OPlan plans below are generated as non-rolling.
      for (OPatchPatch po : patchObjects) {
        OPatchOMSPatch topLevelOMSPatch = new OPatchOMSPatch(po);
        rollingModeCompatible &= topLevelOMSPatch.isOMSRolling();
      }
      // Check for patches to auto rollback
      List<OPatchPatch> autoRbPatchList = applyReport.getNRollbackPatches();
      OPatchPatch[] autoRbPatches = null;
      if (autoRbPatchList == null) {
        autoRbPatchList = Collections.emptyList();
      }
      // Installed patches that the analysis would roll back are listed in a banner. The user must
      // roll them back by hand, and the run stops with an exception after the banner.
      if (autoRbPatchList.size() > 0) {
        autoRbPatches = new OPatchPatch[autoRbPatchList.size()];
        autoRbPatchList.toArray(autoRbPatches);

        StringBuffer sb = new StringBuffer("");

        for (OPatchPatch autoRbPatch : autoRbPatchList) {
          sb.append(autoRbPatch.getPatchId()).append(" ");
          // get the isRolling information from the patch object
          OPatchOMSPatch omsPatch = new OPatchOMSPatch(autoRbPatch);

          // Only rollback candidates whose automation has already run affect rolling
          // compatibility.
          if (omsPatch.isAutoDone()) {
            rollingModeCompatible &= omsPatch.isOMSRolling();
          }
        }

        if (autoRbPatchList.size() > 0) {
          // Let the user know and thow exception
          StringBuilder sbr = new StringBuilder();
          // Since we are going to filter out logs, lets use loggerutil to print
          // on screen.

          sbr.append("\n\n");
          sbr.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
          sbr.append("OMSPatcher found following patch(es) to rollback inorder to process the given patch:\n\n");
          sbr.append("[" + sb.toString() + "]");
          sbr.append("\n\n");
          sbr.append("Please rollback these patches manually and try applying the patch again.\n\n");
          sbr.append("Note: If you find any of the incoming patches to rollback, ");
          sbr.append("it would mean that older version of same patch is already installed in the setup. ");
          sbr.append("\nPlease rollback the older version patch(es) manually to install new version patch(es)\n");
          sbr.append("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n");
          // Printed straight to the console and also as an error in the session log.
          OLogger.printlnOnConsole(sbr.toString());
          OPatchAutoLogger.error(sbr.toString());

          RuntimeException re = new RuntimeException(
              "OMSPatcher found some patches to rollback inorder the process the given patch.");

          throw re;
        }

        out = System.out;
        IAnalysisReport autoRbreport = target.NRollbackReport(autoRbPatches);
        OPatchOMSEnv.setAutoRollbackReport(autoRbreport);
        System.setOut(out);
      }
      OPatchAutoLogger.println("calling setRollingModeCompatible : ");
      // Published for the graph builders, which use it to choose between rolling and non-rolling
      // steps.
      BuildExecutionGraphUtil.setRollingModeCompatible(rollingModeCompatible);

      OPatchOMSEnv.setSilent(silent);

      // Report runs stay in the binary check state. Otherwise the state names the step generation
      // phase.
      if (OPatchOMSEnv.isReport()) {
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Run sub-patch(es) binary prerequisite checks");
      }
      else {
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Generate execution steps to apply and deploy the patch(es)");
      }

      List<String> autoRbPatchIdList = new ArrayList<String>();
      String[] autoRbPatchIds;

      OPatchAutoLogger.println("Checking is auto : " + auto);
      // Global copy of auto, read outside this method.
      StringConstants.G_AUTO_FLAG = auto;
      // A patch without automation cannot replace an installed patch whose automation already ran.
      // That case stops with OUI-68049, which lists those IDs.
      if (!auto) {
        boolean isAutoRollback = false;
        StringBuffer buff = new StringBuffer("");
        for (OPatchPatch autoRbPatch : autoRbPatchList) {
          OPatchOMSPatch omsPatch = new OPatchOMSPatch(autoRbPatch);
          if (omsPatch.isAutoDone()) {
            isAutoRollback = true;
            buff.append(autoRbPatch.getPatchId() + "\n");
          }
        }
        if (isAutoRollback) {
          String msg = OLogger.getString("OUI-68049", new Object[] {
              buff.toString(), OPatchOMSEnv.getPatcher().toLowerCase() });
          throw new RuntimeException(msg);
        }
      }
      // Automation runs create or read the edition and cache the patch. They then ask OPlan for
      // apply and rollback plans over a temporary patch copy.
      if (auto) {
        try {

          // Create the edition file for rolling (NZDT) patching
          if (!OPatchOMSEnv.isReport() && OPatchOMSEnv.isNZDTMode()
              && !OPatchOMSEnv.isDowntimeMode()) {
            // The edition file is created only for rolling deploy runs that will execute.
            OMSSessionHelper.createEditionFile();
          }
          // Save the editionName to PatchingEdition
          if (OPatchOMSEnv.isDowntimeMode()) {
            // Downtime runs reuse the edition name recorded in the home.
            OPatchOMSEnv.setPatchingEditionName(OMSSessionHelper
                .getEditionNameFromOH(oracleHomePath));
          }
          // Cache the patch in the OMS backup location
          OMSSessionHelper.savePatchToOMSBackupLocation(patchLocation,
              applyReport.getNApplyPatches(), oracleHomePath);

          OLogger.disableConsoleOutput();
          // The copy is built under the home's temp merged patch path, with validPatchIDList
          // passed in. OPlan therefore works from the sub-patches that passed the binary checks.
          String patchTopForOplan = ESysPatchSDKHandler
              .createTempPatchForOplan(patchTop, OPatchOMSEnv
                  .getTempMergedPatchPath(oracleHomePath), validPatchIDList,
                  true);
          // Create OPlan instance.
          omsOPlanIntgFactory = new OMSOPlanIntgFactory(
              ProductDriverWrapper.getProductDriver());
          // One bag holds the patch copy as its primary patch. The same bag is reused for the
          // rollback plan and grows with each auto-rollback patch.
          PatchPackagesBag patchesBag = PatchPackageFactory.getInstance(
              omsOPlanIntgFactory).getPatchPackageBagInstance();
          PatchPackage patch = PatchPackageFactory.getInstance(
              omsOPlanIntgFactory).getPatchPackageFromDir(
              new File(patchTopForOplan));
          patchesBag.add(patch);
          patchesBag.setPrimaryPatchPackage(patch);
          OPlanAccess oplanAccess = null;
          OPlanFacade oplanFacade = null;
          // Apply plan: in-place deployment, manual strategy, OPatch execution mode. The subtype
          // follows rollingModeCompatible.
          oplanAccess = new OPlanAccess(omsOPlanIntgFactory,
              tobePatchedSystemInstance, DeploymentType.IN_PLACE,
              rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
                  : DeploymentSubType.NON_ROLLING_UPGRADE, Operation.APPLY,
              Strategy.MANUAL, ExecutionMode.OPATCH);
          oplanAccess.setPatches(patchesBag);
          oplanFacade = oplanAccess.getOplanFacade();
          // The home and bundle location are set as OPlan env properties before the plan is
          // generated.
          Properties props1 = new Properties();
          props1.setProperty("OracleHome", oracleHomePath);
          props1.setProperty("BundlePatchLocation", patchTopForOplan);
          OMSOPlanEnv.setProperties(props1);
          executionPlan = oplanFacade.generateExecutionPlan();

          // Generate rollback execution plan.
          oplanAccess = new OPlanAccess(omsOPlanIntgFactory,
              tobePatchedSystemInstance, DeploymentType.IN_PLACE,
              rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
                  : DeploymentSubType.NON_ROLLING_UPGRADE,
              Operation.ROLLBACK, Strategy.MANUAL, ExecutionMode.OPATCH);
          oplanAccess.setPatches(patchesBag);
          oplanFacade = oplanAccess.getOplanFacade();
          // Rollback plan for the same bag. It is kept for the main execution graph.
          rollbackExecutionPlan = oplanFacade.generateExecutionPlan();

          List<OPatchPatch> autoRollbackPatchObjectList = new ArrayList<OPatchPatch>();
          // Every auto-rollback patch is mapped to the current home.
          Map<OPatchPatch, String> patchToOHMap = new HashMap<OPatchPatch, String>(
              5);

          for (OPatchPatch autoRbPatch : autoRbPatchList) {
            autoRollbackPatchObjectList.add(autoRbPatch);
            patchToOHMap.put(autoRbPatch, oracleHomePath);
          }

          // Iterate over the rollback patches map
          for (OPatchPatch autoRbPatch : autoRbPatchList) {
                String correctOracleHomePath = patchToOHMap.get(autoRbPatch);
              String autoRbPatchID = autoRbPatch.getPatchId();
              autoRbPatchIdList.add(autoRbPatchID);

              // The backup path is home/<patch storage>/<cooked ID>/<backup name>, and OPlan reads
              // the patch from there. The inventory path only decides whether the patch has
              // automation.
              String cookedPatchID = OMSSessionHelper
                  .getCookedPatchID(correctOracleHomePath, autoRbPatchID);

              // Backup location of the patch to be rolled back
              StringBuffer autoRbPatchBackupLocation = new StringBuffer(
                  correctOracleHomePath);
              autoRbPatchBackupLocation.append(File.separator);
              autoRbPatchBackupLocation.append(OPatchOMSEnv
                  .getPatchStorageName());
              autoRbPatchBackupLocation.append(File.separator);
              autoRbPatchBackupLocation.append(cookedPatchID);
              autoRbPatchBackupLocation.append(File.separator);
              autoRbPatchBackupLocation.append(OPatchOMSEnv
                  .getPatchBackupName());

              StringBuffer autoRbPatchLocation = new StringBuffer(
                  correctOracleHomePath);
              autoRbPatchLocation.append(File.separator);
              autoRbPatchLocation.append("inventory");
              autoRbPatchLocation.append(File.separator);
              autoRbPatchLocation.append("oneoffs");
              autoRbPatchLocation.append(File.separator);
              autoRbPatchLocation.append(autoRbPatchID);

              String autoRbPatchLoc = autoRbPatchLocation.toString();
              String autoRbPatchBackupLoc = autoRbPatchBackupLocation
                  .toString();

              // Execution Handle a case when both applied patch and
              // incoming patch are not automation patches
              boolean isAutoRollbackAutomationPatch = ESysPatchSDKHandler
                  .isAutoPatch(autoRbPatchLoc, false);

              // If it is not an automation patch we should not add it to
              // any of the agent lists
              if (!isAutoRollbackAutomationPatch) {
                // An installed patch without automation gets no rollback plan, so it adds no steps
                // to the graphs.
                continue;
              }

              String autoRbPatchLocForOplan = ESysPatchSDKHandler
                  .createTempPatchForOplan(autoRbPatchBackupLoc, OPatchOMSEnv
                      .getTempMergedPatchPath(oracleHomePath), false);

              NodeUtils.updateBackupForOMS(autoRbPatchID, correctOracleHomePath);
              // Called before each per-patch rollback plan is built from the shared bag.
              OPlan.getInstance().cleanupThreadContext();
              patch = PatchPackageFactory.getInstance(omsOPlanIntgFactory)
                  .getPatchPackageFromDir(new File(autoRbPatchLocForOplan));
              patchesBag.add(patch);
              patchesBag.setPrimaryPatchPackage(patch);

              oplanAccess = new OPlanAccess(omsOPlanIntgFactory,
                  tobePatchedSystemInstance, DeploymentType.IN_PLACE,
                  rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
                      : DeploymentSubType.NON_ROLLING_UPGRADE, Operation.ROLLBACK,
                  Strategy.MANUAL, ExecutionMode.OPATCH);
              oplanAccess.setPatches(patchesBag);
              // Points the bundle location at this patch's copy while its plan is generated.
              OMSOPlanEnv.setProperty("BundlePatchLocation", autoRbPatchLocForOplan);
              oplanFacade = oplanAccess.getOplanFacade();
              ExecutionPlan autoRollbackExecutionPlan = oplanFacade
                  .generateExecutionPlan();
              // Keyed by plan, with the patch ID as value, in rollback-list order.
              autoRbPlans.put(autoRollbackExecutionPlan, autoRbPatchID);

            }
            
        }catch (Exception e) {
          OLogger.printStackTrace(e);
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(239);
          // Any plan failure becomes error code 239 with a generic message. finally re-enables the
          // console output muted above.
          String msg = OLogger.getString("OUI-67968",
              new Object[] { OPatchOMSEnv.getPatcher() });
          OPatchAutoLogger.println(msg);
          RuntimeException re = new RuntimeException(msg);
          re.setStackTrace(e.getStackTrace());
          throw re;
        } finally {
          OLogger.enableConsoleOutput(true);
        }
      }
      else {
        // Non-automation runs only collect rollback IDs for the prerequisite graph, and no plans
        // are made.
        for (OPatchPatch autoRbPatch : autoRbPatchList) {
          String autoRbPatchID = autoRbPatch.getPatchId();
          autoRbPatchIdList.add(autoRbPatchID);
        }
      }

      if (autoRbPatchIdList.size() > 0) {
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "auto-rollback validity");
        autoRbPatchIds = new String[autoRbPatchIdList.size()];
        autoRbPatchIdList.toArray(autoRbPatchIds);
        try {

          // The rollback IDs are stored in BuildExecutionGraphUtil before the graph is built.
          BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(autoRbPatchIds);

          boolean enableOutput = true;
          // The rollback prerequisite graph gets no incoming patches, only the rollback IDs and
          // the apply plan.
          obj = BuildExecutionGraph.buildPatchPrereqGraph(null, autoRbPatchIds,
              oracleHomePath, executionPlan, tobePatchedSystemInstance, auto,
              true, false, enableOutput,
              (isMultiOMS && !OPatchOMSEnv.isReport() && auto) ? true : false);

          alg = (AdjacencyListGraph) obj[0];
          root = (GenericNode) obj[1];
          s.push(root);
          OLogger.debug("<-------Auto Roll Back Patch Prerequisite Graph------->");
          OLogger.debug(alg.toString());
          q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
          if (q != null && q.size() != 0) {
            OLogger.println("");
            OLogger
                .println("\nSystem patch that are candidates for auto-rollback have "
                    + "failed in some or all of rollback prerequisite checks.");
            GraphExecution.printErrorNodesMessage(q);
            OLogger
                .println("Please check mapped log files in patching summary, resolve "
                    + "issues and try again.");
            OPatchAutoLogger
                .println(OPatchOMSEnv.getPatcher()
                    + " failed to validate some or all of patches binary prerequisite "
                    + "checks. Please refer log file(s) for more details.");

            throw new RuntimeException(
                OPatchOMSEnv.getPatcher()
                    + " failed to validate some or all of patches binary prerequisite "
                    + "checks. Please refer log file(s) for more details.");

          }

          OPatchOMSEnv.setSilent(silent);
        } catch (Exception e) {

          // Every failure here, including the graph failure above, is rethrown with its message
          // and original stack trace.
          OLogger.printStackTrace(e);
          RuntimeException re = new RuntimeException(e.getMessage());
          re.setStackTrace(e.getStackTrace());
          throw re;

        }

      }
      OPatchOMSEnv.setSilent(silent);
      // deployment prereq
      if (auto) {
        // Deployment prerequisites check the apply plan and every auto-rollback plan together.
        // Non-automation runs skip them.
        obj = BuildExecutionGraph.buildDeploymentPrereqGraph(patchObjects, null,
            oracleHomePath, executionPlan, autoRbPlans,
            tobePatchedSystemInstance, true);

        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];

        s.push(root);
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
        if (q != null && q.size() != 0) {
          OLogger.println("\n" + OPatchOMSEnv.getPatcher()
              + " failed to validate some of the deployment prerequisite checks.");
          OPatchAutoLogger
              .println("OMSPatcher failed to validate configuration & "
                  + "deployment prerequisite checks. Please refer log file(s) for "
                  + "more details.");

          throw new RuntimeException(
              "OMSPatcher failed to validate configuration & deployment prerequisite checks. "
                  + "Please refer log file(s) for more details.");

        }
      }
      OPatchOMSEnv.setSilent(silent);
      // Some sub-patches failed their checks. Report runs stop here; other runs may continue with
      // the rest once the user accepts the OUI-68028 prompt naming them.
      if (!OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
        if (OPatchOMSEnv.isReport()) {
          OPatchAutoLogger
              .println(OPatchOMSEnv.getPatcher()
                  + " failed to validate some or all of patches binary prerequisite "
                  + "checks. Please refer log file(s) for more details.");

          throw new RuntimeException(
              OPatchOMSEnv.getPatcher()
                  + " failed to validate some or all of patches binary prerequisite checks. "
                  + "Please refer log file(s) for more details.");

        }
        if (!(OPatchOMSEnv
            .proceedWithOperationDefaultYes(new StringBuffer(OLogger
                .getString("OUI-68028", new Object[] {
                    OracleHomePatchMapUtil.getFailurePatchListMessage(),
                    "apply" }))))) {

          OPatchAutoLogger.println("Patcher stopped on user request.");
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
      }
      // standby validations.
      if (!OPatchOMSEnv.isBitOnly()
          && BuildExecutionGraphUtil
              .isStandByOMSConfigured(tobePatchedSystemInstance)
          && (BuildExecutionGraphUtil.isOMSBounceDefined(executionPlan) || BuildExecutionGraphUtil
              .isOMSBounceDefined(autoRbPlans))) {
        // Systems with a standby OMS whose plans bounce an OMS need confirmation. The first two
        // message arguments swap between standby and primary depending on the standby flag.
        if (!(OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(
            OLogger.getString("OUI-68035",
                OPatchOMSEnv.isStandBy() ? new Object[] {
                    "stand by",
                    "primary",
                    BuildExecutionGraphUtil
                        .getRecommendedOperationWithStandBy(
                            tobePatchedSystemInstance, oracleHomePath,
                            OPatchOMSEnv.isStandBy()) } : new Object[] {
                    "primary",
                    "stand by",
                    BuildExecutionGraphUtil
                        .getRecommendedOperationWithStandBy(
                            tobePatchedSystemInstance, oracleHomePath,
                            OPatchOMSEnv.isStandBy()) })))))
        {
          OPatchAutoLogger.println("Patcher stopped on user request.");
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
      }

      if (!(OPatchOMSEnv.getPatcher()
          .equalsIgnoreCase("AgentPatcher"))) {
        // Reads pluginDep.txt from the patch location, then checkFormat gives each line a
        // targetType: prefix.
        OPatchOMSEnv.setFileList(OMSSessionHelper.readFile(patchLocation
            + File.separator + "pluginDep.txt"));

        checkFormat();

      }
      /*
       * If multioms and autopatching is set, the propagation location is saved
       * so that the same location is propagated to the other OMS instances
       */
      if ((auto && BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance))
          || (!OPatchOMSEnv.isBitOnly() && BuildExecutionGraphUtil
              .isOperatedOnStandBy(tobePatchedSystemInstance))) {

        // Multi-OMS automation runs and runs on a standby instance do not execute here. The graph
        // is built only to render its steps as text, and AUTO_FILE_LOC records the storage folder
        // of the first patch, e.g. <home>/.omspatcher_storage/<cooked ID>.
        StringBuffer tempBuf = new StringBuffer();
        tempBuf.append(OPatchOMSEnv.getOracleHome());
        tempBuf.append(File.separator);
        tempBuf.append(".omspatcher_storage");
        tempBuf.append(File.separator);
        tempBuf.append(patchObjects[0].getCookedPatchID());
        OPatchOMSEnv.getOPatchProperties().setProperty("AUTO_FILE_LOC",
            tempBuf.toString());

        obj = BuildExecutionGraph.buildGraph(patchObjects, null,
            oracleHomePath, executionPlan, autoRbPlans, rollbackExecutionPlan,
            tobePatchedSystemInstance, auto, false, true,
            isIgnoreAutomationMode);
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];

        Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
        remainNodeStack.push(root);

        if (!OPatchOMSEnv.isReport()) {
          // The OUI-67124 warning text switches between the standby wording and the other wording.
          // Report runs print nothing.
          OLogger
              .warn(
                  "OUI-67124",
                  new Object[] { OPatchOMSEnv.isStandBy() ? OLogger
                      .getString("OUI-68037") : OLogger
                      .getString("OUI-67965") });
        }

        textSteps = GraphExecution.getRemainSteps(patchObjects, alg,
            remainNodeStack);
      }
      else {
        // patch location compulsion
        if (!auto && BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)
            && !OPatchOMSEnv.isReport()) {
          // Non-automation patches on multi-OMS need the patch location reachable by every OMS,
          // and the user confirms that.
          if (!(OPatchOMSEnv
              .proceedWithOperationDefaultYes(new StringBuffer(OLogger
                  .getString("OUI-67966"))))) {
            OPatchAutoLogger.println("Patcher stopped on user request.");
            throw new ExitOPatchautoException("Patcher stopped on user request.");
          }
        }

        // Keeps a _bak copy of the home's deploy_library_mapping.txt, replacing any older copy,
        // before the graph runs.
        if (new File(OPatchOMSEnv.getOriginalHome() + File.separator
            + "install" + File.separator + "deploy_library_mapping.txt")
            .exists()) {
          Path pathIn = Paths.get(OPatchOMSEnv.getOriginalHome(),
              "install", "deploy_library_mapping.txt");
          Path pathOut = Paths.get(OPatchOMSEnv.getOriginalHome(),
              "install", "deploy_library_mapping.txt_bak");

          Files.copy(pathIn, pathOut, StandardCopyOption.REPLACE_EXISTING);
        }

        // The graph is built before the prompts below, but it runs only after them.
        obj = BuildExecutionGraph.buildGraph(patchObjects, null,
            oracleHomePath, executionPlan, autoRbPlans, rollbackExecutionPlan,
            tobePatchedSystemInstance, auto, false, true,
            isIgnoreAutomationMode);

        OLogger.println("");
        OPatchOMSEnv.setSilent(silent);
        if (!OPatchOMSEnv.isReport()) {
          if (!OPatchOMSEnv.isBitOnly()) {
            OMSSessionHelper.mergePluginFile();
          }
          // Lists the states that are about to run.
          OPatchAutoStateManagerFactory.getInstance().printFollowingStates(
              oracleHomePath, patchObjects, false);

          /*
           * Ask user permission.
           */
          if (!OPatchOMSEnv.isDowntimeMode()) {
            // Downtime runs were already confirmed at the start. Other runs confirm here, and
            // declining removes the CloneHome marker before exiting.
            if (!(OPatchOMSEnv
                .proceedWithOperationDefaultYes(new StringBuffer("")))) {
              OMSSessionHelper.removeFile(OPatchOMSEnv.getOriginalHome()
                  + File.separator + "CloneHome");
              throw new ExitOPatchautoException("");
            }
          }

          /*
           * If we are going for deploy, then store the deployloc inside the OH
           */
          if (sType
              .equalsIgnoreCase("deploy")) {
            // Deploy runs record in the original home the patch location and the comma-joined
            // valid sub-patch IDs, e.g. '111,222'.
            OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getOriginalHome()
                + File.separator + "tempFile", OPatchOMSEnv.getPatchloc());
            // The sub-patch ids, for update and for rolling the deploy back.
            OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getOriginalHome()
                + File.separator + "subpatches_temp", String.join(",", validPatchIDList));
          }

          // set the job queue to zero before patching
          if (auto && (!OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isNZDTMode())) {
            // The job queue is set to zero for automation apply runs outside NZDT. If a step of
            // the LCM package fails, the queue is reset through the repository connection string
            // and the failure is rethrown.
            OMSSessionHelper.setJobQueueToZero(oracleHomePath);
            try {
              if (OMSSessionHelper.isPDBASupported) {
                OMSSessionHelper.loadEMLCMPackageAndRecompile();
                OMSSessionHelper.validateLCMUser();
                if (!OPatchOMSEnv.getDbUser().equalsIgnoreCase("sys")
                    && OMSSessionHelper.isLCMUserUpdateRequire) {
                  OMSSessionHelper.updateLCMUser(OPatchOMSEnv.getDbUser(),
                      OPatchOMSEnv.getSysPassword());
                }
              }
            } catch (Exception e) {
              Object[] repoConnDetails = OMSSessionHelper
                  .getReposConnectionDetails(oracleHomePath);
              String repoConnStr = (String) repoConnDetails[0];
              // Reset the job queue
              OMSSessionHelper.resetJobQueueProcess(repoConnStr, oracleHomePath);
              throw e;
            }

          }

          // windows and ps3
          if (OPatchOMSEnv.isWindows()
              && new File(StringConstants
                  .getEmInstanceMappingProperties(oracleHomePath)).exists()
              && !auto && !OPatchOMSEnv.isReport()
              && !OPatchOMSEnv.isNZDTMode()) {
            // On Windows, homes with an instance mapping file force-stop all OMS processes before
            // a non-automation apply.
            String stopOMSCmd = StringConstants
                .getStopOMSForceAllCommand(oracleHomePath);

            OMSUtil.executeCommand(stopOMSCmd, null);
          }

          if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
            // Turns on the status JSON for this session. The finally block writes Failed and turns
            // it off again when it writes the resume script.
            isStatusSupported = true;
          }

          if (OPatchOMSEnv.isDowntimeMode()) {
            // Downtime runs use no clone, so any CloneHome marker is removed.
            OMSSessionHelper.removeFile(oracleHomePath + File.separator
                + "CloneHome");
          }

          // Make sure the resumeExeFile deleted if it exists
          OMSSessionHelper.removeFile(OPatchOMSEnv.getOriginalHome()
              + File.separator + "resumeExeFile");
        }

        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Patch and deploy artifacts");
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        // Suppose we are executing, just push the root to stack and
        // call executeGraph
        s.push(root);

        if (OPatchOMSEnv.isReport()) {
          // Report runs capture the steps before execution so that the finally block can write
          // them out.
          textSteps = GraphExecution.getRemainSteps(patchObjects, alg, s);
        }

        s.push(root);

        // Main execution of the patch and deploy steps. A non-empty queue means that some node
        // failed.
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
        if (q != null && q.size() != 0) {

          OLogger.println("");
          String patchingPhase = OPatchOMSEnv.getPatchApplicationState();
          // When the failure came in the patch phase, the IDs that failed to apply are printed,
          // executed nodes are restored, and any restore failures are listed per home.
          if (patchingPhase.equals("patch")) {
            String[] failedApplyPatchIds = OPatchOMSEnv
                .getFailedApplyPatchIds();
            StringBuffer failedApplyPatchIdsMsg = new StringBuffer("");
            // Example: failed IDs 111 and 222 become '"111" "222" ' in the message.
            for (int i = 0; i < failedApplyPatchIds.length; i++) {
              failedApplyPatchIdsMsg.append("\"").append(
                  failedApplyPatchIds[i]).append("\" ");
            }
            String msg = OLogger.getString("OUI-67971", new Object[] {
                failedApplyPatchIdsMsg.toString(), OPatchOMSEnv.getPatcher() });
            OLogger.println(msg);
            OPatchAutoLogger.println(msg);
            // restoring executed instances when there is a failure in apply
            // patch
            GraphExecution.restoreExecutedNode();
            Map failedRestorePatchIds = OPatchOMSEnv
                .getFailedRestorePatchIds();
            Set keys = failedRestorePatchIds.keySet();
            if ((keys != null) && (keys.size() != 0)) {
              StringBuffer failedRestorePatchIdsMsg = new StringBuffer();
              Iterator it = keys.iterator();
              while (it.hasNext()) {
                String failedRestoreOracleHomePath = (String) it.next();
                List failedPatchIds = (ArrayList) failedRestorePatchIds
                    .get(failedRestoreOracleHomePath);
                failedRestorePatchIdsMsg.append("Oracle home: ").append(
                    failedRestoreOracleHomePath).append("\n");
                failedRestorePatchIdsMsg.append("Patch(es): ");
                Iterator idIt = failedPatchIds.iterator();
                while (idIt.hasNext()) {
                  failedRestorePatchIdsMsg.append("").append(
                      (String) idIt.next()).append("  ");
                }
                failedRestorePatchIdsMsg.append("\n");
              }
              OLogger.println(OLogger.getString("OUI-67973", new Object[] { OPatchOMSEnv.getPatcher() }));
              OLogger.println(failedRestorePatchIdsMsg.toString());
              OPatchAutoLogger.println(OLogger.getString("OUI-67973", new Object[] { OPatchOMSEnv.getPatcher() }));
              OPatchAutoLogger.println(failedRestorePatchIdsMsg.toString());
            }
          }

          Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
          remainNodeStack.push(root);

          // The steps remaining from the root are rendered, so the finally block writes them and
          // can offer the resume script.
          textSteps = GraphExecution.getRemainSteps(patchObjects,
              alg, remainNodeStack);

          throw new RuntimeException(OPatchOMSEnv.getPatcher()
              + " failed to execute some of the " + OPatchOMSEnv.getProd()
              + " operations. Please refer log file(s) for details.");
        }

        // if multioms then, write opatchautoplan in the singleoms oh
        if (BuildExecutionGraphUtil
            .isMultiOMS(tobePatchedSystemInstance)) {
          // Multi-OMS runs save the execution plan steps for the other OMS nodes.
          OPatchOMSSessionHelper
              .generatePatchingStepsWithExecutionPlanForRemoteNodes(executionPlan);
        }

        // Execution succeeded, but sub-patches skipped after failed checks still make the run
        // fail.
        if (!OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
          throw new RuntimeException(
              OPatchOMSEnv.getPatcher()
                  + " failed to apply some of the sub-patches of System patch. "
                  + "Please refer log file(s) for details.");
        }
      }
    } catch (ExitOPatchautoException e) {
      // A user stop passes through untouched, so the caller can tell it apart from a failure.
      throw e;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      // Other exceptions and errors become a RuntimeException with the same message and original
      // stack trace, which keeps to the throws clause.
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    } catch (Throwable t) {
      OLogger.printStackTrace(t);
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    }
    finally {

      Map processedCookedPatchIds = OPatchOMSEnv.getProcessedCookedPatchIds();
      Set keys = processedCookedPatchIds.keySet();
      if ((keys != null) && (keys.size() != 0)) {
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String s = (String) it.next();
        }
      }

      // Pairs the patched home with the log location, then copies all logs to the OMS core home.
      // The flag is true for multi-OMS runs that are not reports.
      String logFileLocation = OLogger.getLogFileLocation();

      OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, "");
      // Store all the logs to omscorehome
      NodeUtils.copyAllLogsToOMSCoreHome(isMultiOMS && !OPatchOMSEnv.isReport());
      // Report runs with failed sub-patches print the summary and throw the state manager's error
      // message. Because it is thrown from finally, this exception replaces any other one already
      // in flight.
      if (OPatchOMSEnv.isReport()) {
        if (!OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
          PatchingSummaryUtil.getPatchingSummaryMessage(true);
          OPatchAutoLogger.println(PatchingSummaryUtil
              .getPatchingSummaryMessage(false));
          throw new RuntimeException(OPatchAutoStateManagerFactory.getInstance().getErrorMessage());
        }

      }
      StringBuffer htmlFileLocation = new StringBuffer("");
      if (executionPlan != null
          && (OPatchOMSEnv.isReport()
              || BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)
              || OPatchOMSEnv.isStandBy())) {
        // HTML output is made only when a plan exists and the run is a report, multi-OMS or
        // standby. The apply plan is first merged with the auto-rollback plans and may gain an OMS
        // bounce node.
        try {
          // This new merge handles adding bounce node for executionPlan if
          // needed.
          executionPlan = BuildExecutionGraphUtil
              .mergeAndModifyExecutionPlansForOplan(oracleHomePath,
                  tobePatchedSystemInstance, executionPlan, autoRbPlans, true, OPatchOMSEnv
                      .isStandBy());

          // The OPlan env gets the operation, the OPlan version and the system instance before the
          // plan is written.
          props.setProperty("Operation", "apply");
          props.setProperty("OPlanVersion", OPlan.getInstance()
              .getVersionInfo());
          OPlan.getInstance().getOPlanEnv().setProperties(props);
          OPlan.getInstance().setSystemInstance(tobePatchedSystemInstance);

          // prepare the log directory
          htmlFileLocation = new StringBuffer(NodeUtils.getAbsoluteLogDir());
          htmlFileLocation.append(File.separator);
          htmlFileLocation.append("html_output");

          // Creates html_output under the session log directory when missing. mkdir creates only
          // that last level.
          File htmlDir = new File(htmlFileLocation.toString());
          if (!htmlDir.exists()) {
            htmlDir.mkdir();
          }

          htmlFileLocation.append(File.separator);
          htmlFileLocation.append("execution.html");
          if (!OPatchOMSEnv.isReport()) {
            if (OPatchOMSEnv.isWindows()) {
              OLogger.println(OLogger.getString("OUI-68045"));
              OPatchAutoLogger.println(OLogger.getString("OUI-68045"));
            }
          }
          else {
            OPatchAutoLogger.println(OLogger.getString("OUI-68046", new Object[] { OPatchOMSEnv.getPatcher() }));
          }
          File htmlFile = new File(htmlFileLocation.toString());
          try {
            // Write to HTML file.
            new ReadmeFactory().writePlanToHTML(htmlFile, executionPlan);

            if (!OPatchOMSEnv.isReport() && OPatchOMSEnv.isWindows()) {
              OLogger.println("\nHTML output: " + htmlFileLocation.toString());
            }
            OPatchAutoLogger.println("\nHTML output: "
                + htmlFileLocation.toString());
          } catch (Throwable t) {
            // A write failure is only logged. The HTML path is still announced when a file exists.
            if (htmlFile.exists()) {
              OPatchAutoLogger.println("\nHTML output: "
                  + htmlFileLocation.toString());
            }
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());

            OLogger.printStackTrace(t);
          }
        } catch (Exception e) {
          // Failures while merging plans or preparing the HTML output are logged and do not fail
          // the session.
          OLogger.printStackTrace(e);
        }
      }

      if (!(OPatchOMSEnv.getPatcher()
          .equalsIgnoreCase("AgentPatcher"))) {
        String[] sessionFiles = { "", "" };
        SessionTracker st = null;
        // execution.txt goes under text_output whenever steps were rendered. Unlike the HTML step,
        // an error here fails the session.
        if (textSteps != null) {
          try {
            StringBuffer txtFileLocation = new StringBuffer(
                NodeUtils.getAbsoluteLogDir());
            txtFileLocation.append(File.separator);
            txtFileLocation.append("text_output");

            File txtDir = new File(txtFileLocation.toString());
            if (!txtDir.exists()) {
              txtDir.mkdir();
            }

            txtFileLocation.append(File.separator);
            txtFileLocation.append("execution.txt");
            FileWriter fw = new FileWriter(new File(txtFileLocation.toString()));
            try {
              fw.write(textSteps);
            } finally {
              fw.close();
            }

            // Make a copy to om home
            if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
              // The add-OMS script is made only for automation runs on multi-OMS that are not
              // rolling deploys.
              if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag()
                  && (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv
                      .isDowntimeMode())) {
                OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply",
                    patchLocation);
                OLogger.println("Sucessfully created the add oms script");
              }
              /*
               * We have to make a copy at om home, so that even without
               * cleanup, there should be a way for next session to proceed
               */
              OMSUtil.writeExecuteFile(OPatchOMSEnv.getOriginalHome(),
                  txtFileLocation.toString());
              OMSUtil.writeRestoreFile(OPatchOMSEnv.getOriginalHome());

            }
            OPatchAutoLogger.println("Text file output: "
                + txtFileLocation.toString());

          } catch (Exception e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
          }
        }

      }
      // The summary is printed once to the console and once to the session log.
      OPatchOMSEnv.setSilent(silent);
      OLogger.setOPatchCmdLineMode(true);
      PatchingSummaryUtil.getPatchingSummaryMessage(true);
      OPatchAutoLogger.println(PatchingSummaryUtil
          .getPatchingSummaryMessage(false));

      if (!(OPatchOMSEnv.getPatcher()
          .equalsIgnoreCase("AgentPatcher")) && (textSteps != null) && !(OPatchOMSEnv.isReport()) && !(BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance))
          && !OPatchOMSEnv.isStandBy()) {

        // The script the message names resumes the session on this home.
        String scriptFile = OPatchOMSEnv.getSingleOMSScriptFileName(oracleHomePath);
        // Single-OMS runs that still have steps to run get a small sh script that calls omspatcher
        // resume from this home, passing its own arguments through. Parent directories are created
        // first and the file is marked executable.
        new File(scriptFile).getParentFile().mkdirs();
        OMSUtil.writeIntoFile(scriptFile, "#!/bin/sh\n\"" + oracleHomePath + File.separator
            + "OMSPatcher" + File.separator + "omspatcher\" resume \"$@\"");
        new File(scriptFile).setExecutable(true);
        String msg = OLogger
            .getString("OUI-68062", new Object[] { scriptFile });

        try {
          // If the LCM user was not valid, the resume message is replaced, and the resume property
          // file, the CloneHome marker and the home's edition are removed. Errors during this
          // cleanup are only logged.
          if (!OMSSessionHelper.isValidLcmUser) {
            msg = "OMSPatcher failed to execute some of the patching steps. "
                + "Please check the Patching summary," + "individual logs and try "
                + "to resolve the issue.";
            OPatchAutoLogger.println("Performing cleanup operation...");
            OMSSessionHelper.removeFile(StringConstants
                .getResumePropertyFile(OPatchOMSEnv.getOriginalHome()));
            OMSSessionHelper.removeFile(OPatchOMSEnv.getOriginalHome()
                + File.separator + "CloneHome");
            Object[] repoConnDetails = OMSSessionHelper
                .getReposConnectionDetails(OPatchOMSEnv.getOriginalHome());
            String repoConnStr = (String) repoConnDetails[0];
            String repoUserName = (String) repoConnDetails[1];
            String editionName = OMSSessionHelper
                .getEditionNameFromOH(OPatchOMSEnv.getOriginalHome());
            OPatchAutoLogger.println("Dropping edition with :" + repoConnStr
                + "  repoUserName: " + repoUserName + " editionName: "
                + editionName);
            OMSSessionHelper.dropEdition(repoConnStr, repoUserName,
                OPatchOMSEnv.getSysmanPwd(), editionName);
          }
        } catch (Exception e) {
          OPatchAutoLogger.println("Exception occured during clean up..."
              + e.getMessage());
        }
        OLogger.println(msg);

        // Records the end time. If status support was switched on above, a status JSON marked
        // Failed is written once.
        OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
        if (isStatusSupported) {
          OMSUtil.generateStatusJson(oracleHomePath, sType, "Failed");
          isStatusSupported = false;
        }
      }

    }
  }

  /**
   * Leaves the content alone if targetType: appears anywhere in it. Otherwise every line, split on
   * LF or CRLF, gets the prefix, and the lines are rejoined with LF. Example: 'a\r\nb' becomes
   * 'targetType:a' and 'targetType:b' on two lines, and an empty string becomes 'targetType:'.
   */
  private static void checkFormat() {

    String fileContent = OPatchOMSEnv.getFileList();
    StringBuffer strBuf = new StringBuffer();
    if (fileContent.indexOf("targetType:") == -1) {
      String lines[] = fileContent.split("\\r?\\n");
      String str = "";
      for (int i = 0; i < lines.length; i++) {
        str = "targetType:" + lines[i];
        if (i > 0) {
          strBuf.append("\n");
        }
        strBuf.append(str);
      }
      OPatchOMSEnv.setFileList(strBuf.toString());
    }
  }

  // Help implementation begins here
  public boolean helpPresent()
  {
    // Returns true unconditionally, and displayHelp supplies the text.
    return true;
  }

  /**
   * AgentPatcher runs always get the agent help file. Otherwise the session type picks the file,
   * and an unknown type leaves the name empty.
   */
  public void displayHelp(String sessionType)
  {
    StringBuffer helpM = new StringBuffer("\n");
    String helpFile = "";

    // check here for AgentPatcher also.
    if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
      helpFile = "agent_apply_help.txt";
    }
    else if (sessionType.equalsIgnoreCase("apply")) {
      helpFile = "oms_apply_help.txt";
    }
    else if (sessionType.equalsIgnoreCase("deploy")) {
      helpFile = "oms_deploy_help.txt";
    }
    else if (sessionType.equalsIgnoreCase("update")) {
      helpFile = "oms_update_help.txt";
    }
    else if (sessionType.equalsIgnoreCase("status")) {
      helpFile = "oms_status_help.txt";
    }

    // Read from the file and display the help
    try {

      // The resource name is relative to this class's package. A missing resource gives a null
      // stream, building the reader then fails, and the catch prints OUI-67108 with the file name.
      InputStream is = this.getClass().getResourceAsStream(helpFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String thisLine;

      while ((thisLine = br.readLine()) != null) {
        helpM.append(thisLine);
        helpM.append("\n");
      }

      // The whole text goes out as one INFO log entry, starting with a blank line.
      OLogger.log(OLogger.INFO, helpM.toString());

      br.close();
      is.close();

    } catch (Exception e) {
      String msg = OLogger.getString("OUI-67108",
          new Object[] { helpFile });
      OLogger.println(msg);
    }
  }
}
