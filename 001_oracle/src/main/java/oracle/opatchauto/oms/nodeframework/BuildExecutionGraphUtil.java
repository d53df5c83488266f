package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Helpers of BuildExecutionGraph: vertices and edges, the steps of an OPlan execution plan, the
 * OMS topology questions, and every command line a node carries in its "command" attribute.
 *
 * The command lines are the ones written to execution.txt and restoreSteps.txt, which a resume or
 * restore session replays: OPatch lines (opatch napply|nrollback), copy lines (cp -Rf src dest),
 * emctl lines, and "omspatcher executeCommand -cmdType <NZDT state>" lines for the repository steps
 * that a node runs through SimpleJDBCOperation.
 */
public class BuildExecutionGraphUtil
{
  /**
   * Static, so the value holds for the whole JVM until set again.
   */
  private static boolean rollingModeCompatible = false;
  /**
   * Never null: getPrereqExecutionStepCommandString reads its length without a check.
   */
  private static String[] patchIdsToBeRolledBack = new String[0];

  public static GraphVertex getNode(Attributes nodeAttributes, NodeExecuteVisitor visitor, Object unused,
                                    String nodeName)
  {
    return new GenericNode(nodeName, nodeAttributes, visitor);
  }

  public static GraphEdge getEdge(GraphVertex src, GraphVertex dst, Attributes edgeAttributes, String edgeName)
  {
    return new GraphEdge(src, dst, edgeAttributes, edgeName);
  }

  public static void setRollingModeCompatible(boolean compatible)
  {
    rollingModeCompatible = compatible;
  }

  public static boolean isRollingModeCompatible()
  {
    return rollingModeCompatible;
  }

  public static void setPatchIdsToBeRolledBack(String[] autoRbPatchIds)
  {
    // null is stored as an empty array to keep the field non-null.
    patchIdsToBeRolledBack = autoRbPatchIds == null ? new String[0] : autoRbPatchIds;
  }

  //---------------------------------------------------------------- OMS topology

  private static OMSSystem getOMSSystem(SystemInstance instance)
  {
    // No instance or no entities gives null, which the callers below turn into false or into a
    // message without hosts.
    if (instance == null || instance.getEntities() == null) {
      return null;
    }
    // The first OMSSystem entity wins.
    for (BaseClass entity : instance.getEntities()) {
      if (entity instanceof OMSSystem) {
        return (OMSSystem) entity;
      }
    }
    return null;
  }

  private static String getHost(OMS oms)
  {
    // The host of an OMS is the listen address from getWLServer(); getEMplatform() and
    // getWLServer() must not be null.
    return oms.getEMplatform().getWLServer().getListenAddress();
  }

  private static boolean hasLocalOMS(List<OMS> omsList)
  {
    if (omsList == null) {
      return false;
    }
    for (OMS oms : omsList) {
      // True as soon as one OMS of the list runs on this host.
      if (ProductDriverWrapper.isLocalHost(getHost(oms))) {
        return true;
      }
    }
    return false;
  }

  /** More than one primary OMS. */
  public static boolean isMultiOMS(SystemInstance instance)
  {
    OMSSystem omsSystem = getOMSSystem(instance);
    // Zero or one primary OMS is not multi-OMS.
    return omsSystem != null && omsSystem.getPrimaryOMSs() != null && omsSystem.getPrimaryOMSs().size() > 1;
  }

  public static boolean isStandByOMSConfigured(SystemInstance instance)
  {
    OMSSystem omsSystem = getOMSSystem(instance);
    return omsSystem != null && omsSystem.getStandByOMSs() != null && omsSystem.getStandByOMSs().size() > 0;
  }

  /** This host runs one of the standby OMSs. */
  public static boolean isOperatedOnStandBy(SystemInstance instance)
  {
    OMSSystem omsSystem = getOMSSystem(instance);
    return omsSystem != null && hasLocalOMS(omsSystem.getStandByOMSs());
  }

  /**
   * A standby session (-standby) must run on a standby OMS, any other on a primary OMS.
   */
  public static boolean isOperatedOnCorrectInstance(SystemInstance instance)
  {
    OMSSystem omsSystem = getOMSSystem(instance);
    if (omsSystem == null) {
      return false;
    }
    // With -standby only the standby list counts, otherwise only the primaries.
    if (OPatchOMSEnv.isStandBy()) {
      return hasLocalOMS(omsSystem.getStandByOMSs());
    }
    return hasLocalOMS(omsSystem.getPrimaryOMSs());
  }

  /**
   * Tells which OMS instances of the other site still have to be patched after this one.
   */
  public static String getRecommendedOperationWithStandBy(SystemInstance instance, String oracleHomePath,
                                                          boolean standBy)
  {
    OMSSystem omsSystem = getOMSSystem(instance);
    StringBuffer buff = new StringBuffer();
    // standBy true lists the primaries, false the standbys; with no OMS system the sentence ends
    // without hosts.
    List<OMS> others = omsSystem == null ? null : (standBy ? omsSystem.getPrimaryOMSs() : omsSystem.getStandByOMSs());
    // e.g. standBy false with standbys h1 and h2: "run the same operation with the same patch on
    // the stand by OMS instance(s): h1 h2".
    buff.append("run the same operation with the same patch on the ").append(standBy ? "primary" : "stand by")
        .append(" OMS instance(s)");
    if (others != null && others.size() > 0) {
      buff.append(":");
      for (OMS oms : others) {
        buff.append(" ").append(getHost(oms));
      }
    }
    return buff.toString();
  }

  //---------------------------------------------------------------- execution plans

  private static boolean isLifecycleStep(ExecutionStep step, String type)
  {
    // Only OmsLifecycleAction steps count, and the type must match exactly, e.g. "stop".
    return step.getAutomationAction() instanceof OmsLifecycleAction
        && type.equals(step.getAutomationAction().getType());
  }

  private static ExecutionStep findStep(ExecutionPlan plan, String lifecycleType, String commandPart)
  {
    if (plan == null) {
      return null;
    }
    for (ExecutionPhase phase : plan.getExecutionPhase()) {
      for (ExecutionStep step : phase.getExecutionStep()) {
        // The first match in phase order, then step order, wins; the lifecycle test is made before
        // the command text.
        if (lifecycleType != null && isLifecycleStep(step, lifecycleType)) {
          return step;
        }
        // Command text is matched only in steps without an automation action, so a lifecycle step
        // whose command contains the text is never matched by text.
        if (commandPart != null && step.getAutomationAction() == null) {
          for (ExecutionStep.Command command : step.getCommand()) {
            // A substring test: the search texts carry spaces (" prereq ", "cp -Rf ") so they do
            // not match inside longer words.
            if (command.getValue() != null && command.getValue().contains(commandPart)) {
              return step;
            }
          }
        }
      }
    }
    return null;
  }

  private static ExecutionStep findStep(ExecutionPlan[] autoRbPlans, ExecutionPlan applyPlan, String lifecycleType)
  {
    // Auto-rollback plans are searched in array order before the apply plan; a null array is
    // skipped.
    for (int i = 0; autoRbPlans != null && i < autoRbPlans.length; i++) {
      ExecutionStep step = findStep(autoRbPlans[i], lifecycleType, null);
      if (step != null) {
        return step;
      }
    }
    return findStep(applyPlan, lifecycleType, null);
  }

  /** The engine step of the plan that copies the patch (a "cp -Rf" command), or null. */
  public static ExecutionStep computeCopyPatchNode(ExecutionPlan applyPlan)
  {
    // getCopyPatchExecutionStepCommandString writes lines with this same prefix; change both
    // together.
    return findStep(applyPlan, null, "cp -Rf ");
  }

  /** The engine step of the plan that runs the patch prerequisites, or null. */
  public static ExecutionStep computePrereqNode(ExecutionPlan applyPlan)
  {
    return findStep(applyPlan, null, " prereq ");
  }

  /** The OMS stop step, searched in the auto-rollback plans first, then in the apply plan. */
  public static ExecutionStep computeStopNode(ExecutionPlan[] autoRbPlans, ExecutionPlan applyPlan)
  {
    return findStep(autoRbPlans, applyPlan, "stop");
  }

  /** The OMS start step, searched in the auto-rollback plans first, then in the apply plan. */
  public static ExecutionStep computeStartNode(ExecutionPlan[] autoRbPlans, ExecutionPlan applyPlan)
  {
    return findStep(autoRbPlans, applyPlan, "start");
  }

  /** Whether the plan stops or starts the OMS. */
  public static boolean isOMSBounceDefined(ExecutionPlan executionPlan)
  {
    // A plan with only a stop or only a start step counts as defined.
    return findStep(executionPlan, "stop", null) != null || findStep(executionPlan, "start", null) != null;
  }

  public static boolean isOMSBounceDefined(Map<ExecutionPlan, String> autoRbPlans)
  {
    if (autoRbPlans == null) {
      return false;
    }
    // Plans are visited in the map's own iteration order.
    for (ExecutionPlan plan : autoRbPlans.keySet()) {
      if (isOMSBounceDefined(plan)) {
        return true;
      }
    }
    return false;
  }

  /**
   * One plan with the phases of the auto-rollback plans followed by those of the apply plan. With
   * addBounce, an OMS stop step is put first and a start step last when the merged plan has
   * steps but neither.
   */
  public static ExecutionPlan mergeAndModifyExecutionPlansForOplan(String oracleHomePath, SystemInstance instance,
                                                                   ExecutionPlan executionPlan,
                                                                   Map<ExecutionPlan, String> autoRbPlans,
                                                                   boolean addBounce, boolean standBy)
  {
    ExecutionPlan merged = new ExecutionPlan();
    if (autoRbPlans != null) {
      // Auto-rollback phases come first, in the map's iteration order; pass an ordered map for a
      // fixed order.
      for (ExecutionPlan plan : autoRbPlans.keySet()) {
        merged.getExecutionPhase().addAll(plan.getExecutionPhase());
      }
    }
    if (executionPlan != null) {
      merged.getExecutionPhase().addAll(executionPlan.getExecutionPhase());
    }
    // The bounce is added only when asked, when there is at least one phase, and when no stop or
    // start lifecycle step exists anywhere. An empty merge stays empty, and a plan with only a
    // stop gets no start.
    if (addBounce && !merged.getExecutionPhase().isEmpty() && !isOMSBounceDefined(merged)) {
      String emctl = StringConstants.getEMCTLFile(oracleHomePath);
      // Stop goes in at index 0, so it runs before every phase; start is appended after every
      // phase.
      merged.getExecutionPhase().add(0, lifecyclePhase(ExecutionPhase.PhaseType.PRE_PATCH, "stop",
          emctl + " stop oms"));
      merged.getExecutionPhase().add(lifecyclePhase(ExecutionPhase.PhaseType.POST_PATCH, "start",
          emctl + " start oms"));
    }
    return merged;
  }

  private static ExecutionPhase lifecyclePhase(ExecutionPhase.PhaseType type, String lifecycleType, String command)
  {
    OmsLifecycleAction action = new OmsLifecycleAction();
    action.setType(lifecycleType);
    ExecutionStep step = new ExecutionStep(action);
    // One command per step, which getExecutionStepExecCommand relies on.
    step.getCommand().add(new ExecutionStep.Command(command));
    ExecutionPhase phase = new ExecutionPhase(type);
    phase.getExecutionStep().add(step);
    return phase;
  }

  /** The command lines of the step, one per line (as listed in execution.txt). */
  public static String getExecutionStepCommandString(ExecutionStep step)
  {
    StringBuffer buff = new StringBuffer();
    for (ExecutionStep.Command command : step.getCommand()) {
      // Newlines go only between commands, none trailing: commands a and b give "a\nb".
      if (buff.length() > 0) {
        buff.append("\n");
      }
      buff.append(command.getValue());
    }
    return buff.toString();
  }

  /** The command line run for the step: its first command (steps carry one). */
  public static String getExecutionStepExecCommand(ExecutionStep step)
  {
    // A step without commands gives "", not null; any command after the first is ignored.
    return step.getCommand().isEmpty() ? "" : step.getCommand().get(0).getValue();
  }

  /** Whether the MRS register file (absolute, or relative to the home) exists. */
  public static boolean isOmsRegisterPresented(String omsOracleHomePath, String registerFile)
  {
    // A null or empty register file counts as absent.
    if (registerFile == null || registerFile.equals("")) {
      return false;
    }
    File file = new File(registerFile);
    if (!file.isAbsolute()) {
      // A relative name is resolved against the home: "x/reg.xml" becomes <OH>/x/reg.xml.
      file = new File(omsOracleHomePath, registerFile);
    }
    return file.exists();
  }

  //---------------------------------------------------------------- command lines

  private static String getOMSPatcher(String oracleHomePath)
  {
    // e.g. <OH>/OMSPatcher/omspatcher, or omspatcher.bat on Windows.
    return oracleHomePath + File.separator + "OMSPatcher" + File.separator
        + (OPatchOMSEnv.isWindows() ? "omspatcher.bat" : "omspatcher");
  }

  private static String getOPatch(String oracleHomePath)
  {
    return oracleHomePath + File.separator + "OPatch" + File.separator
        + (OPatchOMSEnv.isWindows() ? "opatch.bat" : "opatch");
  }

  /**
   * omspatcher executeCommand line that runs one repository step (the same step a
   * SimpleJDBCOperation node runs for this state) as the session's DB user; passwords are read
   * from standard input.
   */
  private static String getExecuteCommand(String oracleHomePath, NZDTFwkState state)
  {
    String dbUser = OPatchOMSEnv.getDbUser();
    // e.g. NZDT_ACQUIRE_LOCK with user SYSMAN: "<OH>/OMSPatcher/omspatcher executeCommand -cmdType
    // NZDT_ACQUIRE_LOCK -oh <OH> -dbUser SYSMAN". -dbUser is left out when the user is null or
    // empty. The enum constant name is written into lines that are replayed, so renaming a
    // constant changes what a replay asks for.
    return getOMSPatcher(oracleHomePath) + " executeCommand -cmdType " + state.name() + " -oh " + oracleHomePath
        + ((dbUser == null || dbUser.equals("")) ? "" : " -dbUser " + dbUser);
  }

  public static String getNZDTCreateEditionCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.NZDT_PREDOWNTIME_CREATE_EDITION);
  }

  public static String getNZDTSwitchEditionCommand(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.NZDT_DOWNTIME_SWITCH_EDITION);
  }

  public static String getNZDTActivateMrsCommand(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.NZDT_DOWNTIME_ACTIVATE_MRS);
  }

  public static String getNZDTRecompileCommand(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.NZDT_DOWNTIME_RECOMPILE);
  }

  public static String getPatchPostNzdtAction(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.MGMT_PATCH_POST_NZDT_ACTION);
  }

  public static String getPatchPostDowntimeAction(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.MGMT_PATCH_POST_DOWNTIME_ACTION);
  }

  public static String getTMClientCommand(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.RUN_TMCLIENT_API);
  }

  public static String getSubmitCommand(String omsOracleHomePath)
  {
    return getExecuteCommand(omsOracleHomePath, NZDTFwkState.MULTIOMS_SUBMIT_JOB);
  }

  public static String getStartBlackoutTargetCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.START_BLACKOUT_TARGETS);
  }

  public static String getStopBlackoutTargetCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.STOP_BLACKOUT_TARGETS);
  }

  public static String getResetJobQueueCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.RESET_JOB_QUEUE);
  }

  public static String getJobQueueToZeroCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.NZDT_SET_JOB_QUEUE_TO_ZERO);
  }

  public static String getAcquireLockCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.NZDT_ACQUIRE_LOCK);
  }

  public static String getReleaseLockCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.NZDT_RELEASE_LOCK);
  }

  public static String getUpdateFlagCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.UPD_FLAG_VALUE);
  }

  public static String getResetFlagCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.RESET_FLAG_VALUE);
  }

  public static String getPromptForBackup(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.NZDT_PROMPT_FOR_BACKUP);
  }

  public static String registerStartOpCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.REGISTER_START_OP);
  }

  public static String registerEndOpCommand(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.REGISTER_END_OP);
  }

  public static String updateLCMUser(String originalHome)
  {
    return getExecuteCommand(originalHome, NZDTFwkState.UPDATE_LCM_USER);
  }

  private static String joinPatchIds(OPatchPatch[] po)
  {
    StringBuffer ids = new StringBuffer();
    for (int i = 0; po != null && i < po.length; i++) {
      // Comma-joined without spaces, e.g. "1,2"; a null or empty array gives "".
      ids.append(i == 0 ? "" : ",").append(po[i].getPatchId());
    }
    return ids.toString();
  }

  /** omspatcher commit line recording the patches as applied in the home. */
  public static String getCommitStepCommandString(String refOH, OPatchPatch[] po)
  {
    return getOMSPatcher(refOH) + " commit -id " + joinPatchIds(po) + " -oh " + refOH + " -silent";
  }

  /** omspatcher updateidenticalpatches line for the patches already present in the home. */
  public static String getIdenticalPatchesUpdateCommandString(String refOH, OPatchPatch[] po)
  {
    String[] skip = OPatchOMSEnv.getSkipPatchIDs();
    // A non-empty skip list from the session replaces the ids of po entirely.
    String ids = (skip != null && skip.length > 0) ? String.join(",", skip) : joinPatchIds(po);
    return getOMSPatcher(refOH) + " updateidenticalpatches -id " + ids + " -oh " + refOH + " -silent";
  }

  /**
   * omspatcher checkApplicable line: the patch location for apply; for rollback the ids of the
   * patches to auto-rollback, else those given with -id.
   */
  public static String getPrereqExecutionStepCommandString(String omsOracleHomePath, boolean apply)
  {
    StringBuffer buff = new StringBuffer(getOMSPatcher(omsOracleHomePath)).append(" checkApplicable");
    if (apply) {
      // The patch location comes from the session, not from a parameter.
      buff.append(" -ph ").append(OPatchOMSEnv.getPatchloc());
    } else {
      // Ids set for auto-rollback take precedence over those given with -id; null user ids give an
      // empty list.
      String[] ids = patchIdsToBeRolledBack.length > 0 ? patchIdsToBeRolledBack : OPatchOMSEnv.getUserSuppliedPatchIDs();
      buff.append(" -id ").append(ids == null ? "" : String.join(",", ids));
    }
    return buff.append(" -oh ").append(omsOracleHomePath).append(" -silent").toString();
  }

  /** Copy of the patch to the location propagated to the other OMS instances. */
  public static String getCopyPatchExecutionStepCommandString()
  {
    String dest = OPatchOMSEnv.getOPatchProperties() == null ? null
        : OPatchOMSEnv.getOPatchProperties().getProperty("AUTO_FILE_LOC");
    if (dest == null) {
      dest = OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
          + OPatchOMSEnv.getESysPatchID();
    }
    // Always the "cp -Rf " form; computeCopyPatchNode finds the step by this prefix.
    return "cp -Rf " + OPatchOMSEnv.getPatchloc() + " " + dest;
  }

  /**
   * The OPatch command lines of one patching step (all patches of the group, none filtered).
   */
  public static List<String> getPatchingStepCommands(String refOH, String curOH, String[] groupPatchIds,
                                                     boolean apply)
  {
    List<String> commands = new ArrayList<String>();
    // No filter list, so every patch of the group is on the line.
    commands.add(getPatchingStepCommandString(refOH, curOH, groupPatchIds, apply, true, null));
    return commands;
  }

  /**
   * refOH/OPatch/opatch napply <patch location>... -oh curOH -silent, or
   * refOH/OPatch/opatch nrollback -id <id,id...> -oh curOH -silent. Patches in filteroutList
   * (sub-patches of a composite in the same group; compared by id, or by the directory name of a
   * location) are left out.
   */
  public static String getPatchingStepCommandString(String refOH, String curOH, String[] groupPatchIds,
                                                    boolean apply, boolean local, List<String> filteroutList)
  {
    List<String> selected = new ArrayList<String>();
    // groupPatchIds must not be null.
    for (String id : groupPatchIds) {
      // For apply the entries are patch locations, matched by their last path element: <stage>/123
      // matches "123". For rollback the ids are matched as given.
      String name = apply ? new File(id).getName() : id;
      if (filteroutList == null || !filteroutList.contains(name)) {
        selected.add(id);
      }
    }
    StringBuffer buff = new StringBuffer(getOPatch(refOH));
    if (apply) {
      buff.append(" napply");
      for (String loc : selected) {
        buff.append(" ").append(loc);
      }
    } else {
      buff.append(" nrollback -id ").append(String.join(",", selected));
    }
    return buff.append(" -oh ").append(curOH).append(" -silent").toString();
  }
}
