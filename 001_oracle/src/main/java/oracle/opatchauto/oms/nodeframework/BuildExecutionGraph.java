/*
 * Builds directed execution graphs for OMS patch sessions. Every public build method creates a
 * root vertex, lets private process and insert helpers hang vertices below it, and returns an
 * Object[] holding the graph and the root. Each vertex gets a NodeExecuteVisitor, or none for
 * grouping vertices, plus an Attributes bag, and each edge gets a dependency link number from a
 * running order counter. In buildGraph, processAllNodes puts the local OMS first, processOneNode
 * walks the auto-rollback plans and then the apply plan for each OMS, and when rolling mode is off
 * it chains role-keyed vertices of consecutive OMSs. Static fields carry flags, step queues and
 * MRS bookkeeping from one call to the next, and helpers also write register list files and append
 * to shared OracleHomePatchMapUtil buffers.
 */
package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchSDKHandler;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.artifactprereq.ProceduresPrerequisite;
import oracle.opatchauto.oms.executionframework.artifactprereq.SwlibPrerequisite;
import oracle.opatchauto.oms.executionframework.generic.InterviewOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyConflictPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.executionframework.oms.AdminServerLockPrerequisite;
import oracle.opatchauto.oms.executionframework.oms.AdminServerStatusPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.CommitApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.IdenticalPatchesUpdateApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.OMSLifecycleOperation;
import oracle.opatchauto.oms.executionframework.oms.OMSRepManagerOperation;
import oracle.opatchauto.oms.executionframework.oms.RepInterview;
import oracle.opatchauto.oms.executionframework.oms.RepositoryStatusPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.StopAdminServerForWindowsOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateRcuOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Builds the execution graphs for interview, prerequisite and admin-server steps.
 */
public class BuildExecutionGraph
{
  /**
   * These fields are static, so every call in the JVM shares one copy. Their values carry over
   * from one graph build to the next.
   *
   * This counter is static, so it carries over between OMSs and between builds. The chaining step
   * reads it and resets it to 0.
   *
   * Shared by apply and rollback and incremented only in this class, so it totals patches across
   * every call rather than per graph.
   */
  protected static int                     processPatchCount = 0;
  /**
   * Static, so shared by all calls of this class. It is cleared at the start of every phase's
   * step loop.
   *
   * Steps that get no vertex because their work was merged into another step or is not needed.
   */
  private static List<ExecutionStep>       stepToBeRemoved   = new ArrayList<ExecutionStep>();
  /**
   * Parent deregister steps held back so that they run after their children.
   *
   * Steps queued for insertParentMRSNodeAndEdge, which reverses this shared list in place and
   * then empties it, so each batch is used only once.
   */
  private static List<ExecutionStep>       stepToChangeOrder = new ArrayList<ExecutionStep>();
  /**
   * Key "service:pluginID" of the last deregister step held back in stepToChangeOrder. When a
   * later local deregister step has a different key, insertAutomationNodeAndEdge first flushes the
   * held-back steps through insertParentMRSNodeAndEdge and only then handles the new step.
   */
  private static String                    pluginDepStr      = "";
  /**
   * Copy of OPatchOMSEnv.getFileList(), taken at the start of buildGraph and searched by substring
   * in the register and deregister branches. Example: for service s, plugin core and register file
   * f.xml, a fileList containing "s:core:f.xml" marks the step as a parent. One that contains
   * "s:core" but not that full entry marks it as a child.
   */
  private static String                    fileList          = "";
  /**
   * Stays true until insertDowntimeNodesAndEdge runs, and processOneNode checks it before calling
   * that helper. The downtime chain is therefore added at most once, however many plans and OMSs
   * are processed. No method in this class sets it back to true.
   */
  private static boolean                   nzdtNode          = true;
  /**
   * One-shot guard for insertNonNzdtNodesAndEdge. It is cleared at the end of that helper, so only
   * the first plan that reaches the check in processOneNode gets the closing non-NZDT vertices.
   */
  private static boolean                   nonNzdtNode       = true;
  /**
   * Cleared once the first RCU apply step in NZDT mode outside downtime adds the acquire-lock
   * vertex, so later RCU apply steps in the same run add no second lock vertex.
   */
  private static boolean                   notAcquired       = true;
  /**
   * Guards the post-op SQL handling of register steps. It turns false only when the post-op apply
   * SQL file is found. Until then every qualifying register step looks for the file again, and
   * afterwards none does.
   */
  private static boolean                   notGranted        = true;
  private static boolean                   notPrompted       = true;
  private static boolean                   jqpSetToZero      = true;
  /**
   * Cleared once the first RCU apply step outside downtime mode adds the update-flag vertex, which
   * limits that vertex to one per run.
   */
  private static boolean                   runUpdate         = true;
  private static boolean                   runReset          = true;
  /**
   * Set by the first register or RCU apply step after it adds its setup vertices (deploy library,
   * disconnected start, backup prompt, job queue, start op). The first local deregister step also
   * sets it, after its undeploy-library vertices. Once set, it also stops the rollback start-op
   * registration.
   */
  private static boolean                   isAutoNodeAdded   = false;
  /**
   * Set after a deregister or RCU rollback step registers the start op, so a run gets that vertex
   * at most once on the rollback path.
   */
  private static boolean                   startOpRegistered = false;
  private static boolean                   startDisconnect   = true;
  /**
   * Set when addDeployLibraryForOMSNode adds its admin-only start vertex.
   * insertNonNzdtNodesAndEdge reads it when starting the OMS is skipped: if the admin server was
   * already started, it adds no start vertex at all.
   */
  private static boolean                   isAdminServerStarted = false;
  /**
   * Sub-patch IDs read lazily from the subpatches_temp file in downtime NZDT mode. Each RCU apply
   * step removes the ID it matched, so the next step is matched against the IDs that remain.
   */
  private static List<String>              subPatchesList    = new ArrayList<String>();
  /**
   * Register list file keys that already have a vertex: service_plugin, plus _parent or _child
   * when fileList marks them. A repeated key only appends its register file to the existing list
   * file, and its step is dropped.
   */
  private static List mrsPlugins = new ArrayList();
  /**
   * Base keys service_plugin, without the parent or child suffix, for which a register vertex has
   * already received file_list and the re-read command strings.
   */
  private static List mrsPluginsList = new ArrayList();
  /**
   * Services already reported as registered in the deployment detail text, so each service is
   * named at most once per run.
   */
  private static List mrsArtifacts = new ArrayList();
  /**
   * Services already reported as deregistered in the deployment detail text. The list is kept
   * apart from the register list, so one service can appear once in each.
   */
  private static List<String> mrsDeRegArtifacts = new ArrayList<String>();

  /**
   * Builds the execution graph for the wrapper patch.
   * In the wrapper patch execution graph,
   * all the nodes are dependent on root node.
   */
  public static Object[] buildWrapperExecutionGraph(String refOH,
                                                    SystemPatch[] sysPatches,
                                                    SubPatch[] oneoffs,
                                                    char[] repPwd,
                                                    boolean ignoreAutomation,
                                                    OMSActivity oa)
  {
    OLogger.debug("BuildExecutionGraph::buildWrapperExecutionGraph()");
    // Every graph in this class is created with the same constructor argument, and edges always go
    // from parent to child through insertDirectedEdge.
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    // The root has no visitor, so it runs nothing itself. It only anchors the command vertices and
    // is handed back to the caller as the graph's entry point.
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);
    // Both loops below share this counter: system patches take the first link numbers and one-offs
    // continue from there. Example: two applicable system patches and one applicable one-off give
    // link numbers 0, 1 and 2 and vertices Generic_Command_node0 to Generic_Command_node2.
    int order = 0;
    List<SystemPatch> applicableSysPatchList = new ArrayList<SystemPatch>();
    List<SubPatch> applicableSubPatchList = new ArrayList<SubPatch>();
    // Non-applicable patches are dropped before any vertex is made. If neither array has an
    // applicable entry, the returned graph holds only the root. Both arrays must be non-null,
    // because their lengths are read directly.
    for(int i = 0; i < sysPatches.length; i++)
    {
      SystemPatch sp = sysPatches[i];
      if(sp.isApplicable())
      {
        applicableSysPatchList.add(sp);
      }
    }
    for(int i = 0; i < oneoffs.length; i++)
    {
      SubPatch sp = oneoffs[i];
      if(sp.isApplicable())
      {
        applicableSubPatchList.add(sp);
      }
    }
    for(int i = 0; i < applicableSysPatchList.size(); i++)
    {
      List<String> commandArr = new ArrayList<String>(); 
      SystemPatch sp = applicableSysPatchList.get(i);
      String patchLoc = sp.getLocation();
      String sysPatchID = sp.getSysPatchID();
      boolean bitOnly = sp.isBitOnly();
      // Builds one command string per system patch from its location, the reference home, the
      // ignore-automation flag, the patch's bit-only flag and the activity. The
      // SimpleCommandOperation vertex runs this string.
      String sysPatchApplyCmd = OMSSessionHelper.constructOPatchAutoApplyCommandForExecution(patchLoc, 
                                                                                             refOH, 
                                                                                             ignoreAutomation,
                                                                                             bitOnly, 
                                                                                             oa);
      commandArr.add(sysPatchApplyCmd);
      String commandStr = OLogger.getString("OUI-68066", new Object[]{patchLoc});
      // System patch vertices run with an empty host, with local and apply set, and with the
      // repository password turned into a String as feederPwd. The system patch ID serves as the
      // log's unique ID.
      insertSimpleCommandNode(refOH, patchLoc, commandArr, commandStr, alg, 
                              order++, root, "", true, "", true, "", new String(repPwd), sysPatchID, oa);
    }
    for(int i = 0; i < applicableSubPatchList.size(); i++)
    {
      List<String> commandArr = new ArrayList<String>(); 
      SubPatch sub = applicableSubPatchList.get(i);
      String patchLoc = sub.getSubPatchLocation();
      String patchID = sub.getSubPatchID();
      // Each one-off carries its own Oracle home through its OH relationship. The n-apply command
      // receives that home alongside the reference home.
      String oh = sub.getOHRelationship().getOracleHome();
      String subPatchApplyCmd = OMSSessionHelper.constructOPatchNApplyCommandForExecution(patchLoc, 
                                                                                          refOH, 
                                                                                          oh,
                                                                                          oa);
      commandArr.add(subPatchApplyCmd);
      String commandStr = OLogger.getString("OUI-68069", new Object[]{patchLoc});
      // Unlike system patch vertices, one-off vertices get an empty feederPwd and use the
      // sub-patch ID as their log ID.
      insertSimpleCommandNode(refOH, patchLoc, commandArr, commandStr, alg, 
                              order++, root, "", true, "", true, "", "", patchID, oa);
    }
    // Callers read index 0 as the AdjacencyListGraph and index 1 as the root vertex. Every build
    // method in this class returns this same two-element shape.
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }

  /**
   * Create the execution graph for Interview.
   */
  public static Object[] buildInterviewGraph(String refOH, Automation automation, boolean repoDriverMode)
  {
    OLogger.debug("BuildExecutionGraph::buildInterviewGraph() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);
    // Repository driver mode replaces the per-variable prompts with a single repository password
    // prompt, and in that mode the automation argument is not read.
    if(!repoDriverMode)
    {
      processInterviewNodes(root, alg, refOH, automation);
    }
    else
    {
      processRepInterview(root, alg);
    }
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }

  /**
   * Adds a single RepInterview vertex below root that asks for the value stored under key
   * reposkey, marked required and not secured. Its edge has link number 0, and the vertex and edge
   * names both end in 0.
   */
  public static void processRepInterview(GraphVertex root, AdjacencyListGraph alg)
  {
    OLogger.debug("BuildExecutionGraph::processRepInterview() called");
    int order = 0;
    //Adding the repository interview node.
    Attributes interviewNodeAttr = AttributeMap.setEmpty();
    String promptMsg = OLogger.getString("OUI-68065");
    interviewNodeAttr.setAttribute("key", "reposkey");
    interviewNodeAttr.setAttribute("prompt", promptMsg);
    interviewNodeAttr.setAttribute("required", "true");
    interviewNodeAttr.setAttribute("secured", "false");
    NodeExecuteVisitor ne = new RepInterview();
    GraphVertex interviewNode = BuildExecutionGraphUtil.getNode(interviewNodeAttr, ne, null,
        "Interview_Rep_Node" + order);
    alg.insertVertex(interviewNode);
    //Adding edge between root node and the interview node.
    Attributes interviewEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge interviewEdge = BuildExecutionGraphUtil.getEdge(root, interviewNode, interviewEdgeAttr,
        "Interview_Rep_Edge" + order);
    alg.insertDirectedEdge(root, interviewNode, interviewEdge);
    order++;
  }

  /**
   * Adds one InterviewOperation vertex below root for each automation variable with a non-blank
   * prompt, so no prompt depends on another. The automation must carry an AutomationVariables
   * element, since it is read without a null check.
   */
  public static void processInterviewNodes(GraphVertex root, AdjacencyListGraph alg, String refOH, Automation automation)
  {
    int order = 0;
    AutomationVariables autoVariable = automation.getAutomationVariables();
    List<Variable> variables = autoVariable.getVariable();
    for(Variable variable : variables)
    {
      //Getting the variables which need to be interviewed.
      if((variable.getPromptUser() != null) && (variable.getPromptUser().getValue() != null && !variable.getPromptUser().getValue().trim().equals("")))
      {
        //Adding nodes to interview flow.
        Attributes interviewNodeAttr = AttributeMap.setEmpty();
        interviewNodeAttr.setAttribute("key", variable.getName());
        interviewNodeAttr.setAttribute("prompt", variable.getPromptUser().getValue());
        // The secured and required flags are stored as the strings "true" and "false".
        interviewNodeAttr.setAttribute("secured", variable.isSecured() ? "true" : "false");
        interviewNodeAttr.setAttribute("required", variable.isRequired() ? "true" : "false");
        NodeExecuteVisitor ne = new InterviewOperation();
        GraphVertex interviewNode = BuildExecutionGraphUtil.getNode(interviewNodeAttr, ne, null,
                                                                    "Interview_Node" + order);
        alg.insertVertex(interviewNode);
        //Adding edges between root node to variable interview nodes.
        Attributes interviewEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
        GraphEdge interviewEdge = BuildExecutionGraphUtil.getEdge(root, interviewNode, interviewEdgeAttr,
                                                                  "Interview_Edge" + order);
        alg.insertDirectedEdge(root, interviewNode, interviewEdge);
        order++;
      }
    }
  }

  /**
   * Builds the execution graph for deployment prerequisites.
   * @param apply If true then prereq graph for apply
   *          else prereq graph for rollback
   */
  public static Object[] buildDeploymentPrereqGraph(OPatchPatch[] po, String[] patchIDs, String refOH,
                                                    ExecutionPlan applyPlan,
                                                    Map<ExecutionPlan, String> autoRbPlanMap,
                                                    SystemInstance instance,
                                                    boolean apply) throws Exception
  {
    // Unlike the other prerequisite builders, this one hangs the deployment checks directly off
    // root, with no intermediate local OMS vertex.
    OLogger.debug("BuildExecutionGraph::buildDeploymentPrereqGraph() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);
    processDeploymentPrereqs(po, patchIDs, refOH, applyPlan, autoRbPlanMap, instance, topLevelNode, alg, apply);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }

  /**
   * Builds the execution graph for pre-deployment prerequisites.
   */
  public static Object[] buildPreDeploymentPrereqGraph(OPatchPatch[] po, String[] patchIDs, String refOH,
                                                       ExecutionPlan plan,
                                                       SystemInstance instance,
                                                       boolean auto,
                                                       boolean local,
                                                       boolean apply,
                                                       boolean repoDriverMode) throws Exception
  {
    OLogger.debug("BuildExecutionGraph::buildPreDeploymentPrereqGraph() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
    alg.insertVertex(topLevelNode);
    alg.insertVertex(localOMSNode);
    //Link the local OMS node to the root node:
    attr = AttributeMap.setDependencyLinkNumber(1);
    // The local OMS vertex is reached with link number 1, and every prerequisite vertex the helper
    // adds hangs below it rather than below root.
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge" + 1);
    OLogger.debug("Edge created: " + omsEdge.toString());
    alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
    // auto, apply and repoDriverMode decide which prerequisite vertices the helper adds below the
    // local OMS vertex.
    processLocalPreDeploymentPrereqs(po, patchIDs, refOH, plan, instance, localOMSNode, alg, auto, apply, repoDriverMode);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }

  /**
   * Builds the execution graph for AdminServerLockPrerequisite:
   */
  public static Object[] buildAdminServerLockPrereqGraphForWindows(OPatchPatch[] po,
                                                                   String[] patchIDs,
                                                                   String refOH,
                                                                   boolean apply) throws Exception
  {
    OLogger.debug("BuildExecutionGraph::buildAdminServerOperationGraphForWindows() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
    alg.insertVertex(topLevelNode);
    alg.insertVertex(localOMSNode);
    //Link the local OMS node to the root node:
    attr = AttributeMap.setDependencyLinkNumber(1);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge" + 1);
    OLogger.debug("Edge created: " + omsEdge.toString());
    alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
    // Adds only the lock prerequisite vertex. apply decides whether it is described by the apply
    // OH map of po or by the rollback map of patchIDs.
    processLocalAdminServerLockPrereqForWindows(po, patchIDs, refOH, localOMSNode, alg, apply);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }
  
  /**
   * Builds the execution graph for AdminServerOperation:
   */
  public static Object[] buildAdminServerOperationGraphForWindows(String refOH) throws Exception
  {
    OLogger.debug("BuildExecutionGraph::buildAdminServerOperationGraphForWindows() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
    alg.insertVertex(topLevelNode);
    alg.insertVertex(localOMSNode);
    //Link the local OMS node to the root node:
    attr = AttributeMap.setDependencyLinkNumber(1);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge" + 1);
    OLogger.debug("Edge created: " + omsEdge.toString());
    alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
    // Adds a single StopAdminServerForWindowsOperation vertex below the local OMS vertex. It uses
    // only the reference home and no patch data.
    processLocalAdminServerOperationForWindows(refOH, localOMSNode, alg);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }

  /**
   * Builds the execution graph for prereq check of all patches.
   */
  public static Object[] buildPatchPrereqGraph(OPatchPatch[] po,
                                               String[] patchIDs,
                                               String refOH,
                                               ExecutionPlan plan,
                                               SystemInstance instance,
                                               boolean auto,
                                               boolean local,
                                               boolean apply,
                                               boolean skipCreation) throws Exception
  {
    // Overload for callers without auto-rollback: forwards every argument and sets autoRb to
    // false.
    return buildPatchPrereqGraph(po, patchIDs, refOH, plan, instance, auto, local, apply, false, skipCreation);
  }
  
  public static Object[] buildPatchPrereqGraph(OPatchPatch[] po,
      String[] patchIDs,
      String refOH,
      ExecutionPlan plan,
      SystemInstance instance,
      boolean auto,
      boolean local,
      boolean apply,
      boolean autoRb,
      boolean skipCreation) throws Exception
  {
    OLogger.debug("BuildExecutionGraph::buildPrerequisiteGraph() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
    alg.insertVertex(topLevelNode);
    alg.insertVertex(localOMSNode);
    //Link the local OMS node to the root node:
    attr = AttributeMap.setDependencyLinkNumber(1);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge" + 1);
    OLogger.debug("Edge created: " + omsEdge.toString());
    alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
    // apply chooses between the apply and the rollback prerequisite vertex. autoRb changes how the
    // rollback map is looked up, and skipCreation decides whether any vertex is created.
    processLocalPatchPrereqs(po, patchIDs, refOH, plan, instance, localOMSNode, alg, auto, apply, autoRb, skipCreation);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }
  
  /**
   * Builds the execution graph for prereq check of all autorollbackable patches.
   */
  public static Object[] buildPatchAutoRollbackablePrereqGraph(OPatchPatch[] po,
                                               String patchID,
                                               String refOH,
                                               ExecutionPlan plan,
                                               SystemInstance instance,
                                               boolean auto,
                                               boolean local,
                                               boolean apply,
                                               boolean skipCreation) throws Exception
  {
    OLogger.debug("BuildExecutionGraph::buildPatchAutoRollbackablePrerqGraph() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
    alg.insertVertex(topLevelNode);
    alg.insertVertex(localOMSNode);
    //Link the local OMS node to the root node:
    attr = AttributeMap.setDependencyLinkNumber(1);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge" + 1);
    OLogger.debug("Edge created: " + omsEdge.toString());
    alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
    // Only apply sessions get a vertex here, built from the po array; with apply false the
    // returned graph holds just the root and the local OMS vertex.
    processLocalPatchAutoRollbackablePrereqs(po, patchID, refOH, plan, instance, localOMSNode, alg, auto, apply, skipCreation);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;
    return obj;
  }
  
  /**
   * Helper method to insert AdminServerLockPrerequisite node into the graph
   */
  private static void processLocalAdminServerLockPrereqForWindows(OPatchPatch[] po,
                                                                  String[] patchIDs,
                                                                  String refOH,
                                                                  GraphVertex root,
                                                                  AdjacencyListGraph alg,
                                                                  boolean apply) throws Exception
  {
    // The vertex and its edge both use order 0, so their names end in 0 and the link number is 0.
    int order = 0;
    NodeExecuteVisitor ne = null;
    ne = new AdminServerLockPrerequisite();
    //insert admin server prereq node here.
    Attributes stopAdminServerAttr = null;
    // For apply, the OH-to-patch map comes from the patch objects. For rollback, it maps each
    // Oracle home to the list of patch IDs to roll back. The ActionType attribute tells the lock
    // prerequisite which kind of map it received.
    if(apply)
    {
      OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);
      stopAdminServerAttr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
      stopAdminServerAttr.setAttribute("ActionType", "apply");
    }
    else
    {
      HashMap<String, LinkedList<String>> m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
      stopAdminServerAttr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
      stopAdminServerAttr.setAttribute("ActionType", "rollback");
    }
    GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr, ne, null,
                                                                      "stop_admin_server_for_windows_Node" + order);
    alg.insertVertex(stopAdminServerNode);
    Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode,
                                                                     stopAdminServerEdgeAttr,
                                                                     "stop_admin_server_for_windows_Edge" + order++);
    alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);
  }
  
  /**
   * Helper method to insert AdminServerOperation node into the graph
   */
  private static void processLocalAdminServerOperationForWindows(String refOH,
                                                                 GraphVertex root,
                                                                 AdjacencyListGraph alg) throws Exception
  {
    int order = 0;
    NodeExecuteVisitor ne = null;
    ne = new StopAdminServerForWindowsOperation();
    //insert admin server node here.
    Attributes stopAdminServerAttr = AttributeMap.setEmpty();
    // The operation receives only the reference Oracle home; no patch list is attached.
    stopAdminServerAttr.setAttribute("coreOracleHomePath", refOH);
    GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr, ne, null,
                                                                      "stop_admin_server_for_windows_Node" + order);
    alg.insertVertex(stopAdminServerNode);
    Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode,
                                                                     stopAdminServerEdgeAttr,
                                                                     "stop_admin_server_for_windows_Edge" + order++);
    alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);
  }


  /**
   * 
   * @param po
   *                   OPatchPatch[]
   * @param patchIDs
   *                   String[]
   * @param refOH
   *                   String
   * @param plan
   *                   ExecutionPlan
   * @param instance
   *                   SystemInstance
   * @param root
   *                   GraphVertex
   * @param alg
   *                   AdjacencyListGraph
   * @param auto
   *                   boolean
   * @param apply
   *                   boolean
   * @param repoDriverMode
   *                   OPatch is being invoked in repository driver mode.
   * @throws Exception
   */
  private static void processLocalPreDeploymentPrereqs(OPatchPatch[] po, String[] patchIDs, String refOH,
      ExecutionPlan plan, SystemInstance instance, GraphVertex root, AdjacencyListGraph alg, boolean auto,
      boolean apply, boolean repoDriverMode) throws Exception
  {
    int order = 0;
    NodeExecuteVisitor ne = null;

    // Repository driver mode skips the admin server status check, which moves the later link
    // numbers down by one. Example: normal mode gives admin 0, repository 1 and swlib 2, while
    // repository driver mode gives repository 0 and swlib 1.
    if (!repoDriverMode) {
      ne = new AdminServerStatusPrerequisites();
      Attributes adminServerPrereqAttr = AttributeMap.setEmpty();
      GraphVertex adminServerPrereqNode = BuildExecutionGraphUtil.getNode(adminServerPrereqAttr, ne, null,
          "Admin_Server_Prerequisites_Node" + order);
      alg.insertVertex(adminServerPrereqNode);

      Attributes adminServerPrereqEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
      GraphEdge adminServerPrereqEdge = BuildExecutionGraphUtil.getEdge(root, adminServerPrereqNode,
          adminServerPrereqEdgeAttr, "Admin_Server_Prerequisites_Edge" + order++);
      alg.insertDirectedEdge(root, adminServerPrereqNode, adminServerPrereqEdge);

    }

    // The repository connection comes from the first primary OMS of the first OMSSystem entity, so
    // the instance must hold an OMSSystem with at least one primary OMS. Otherwise db stays null,
    // and reading its connection string below throws a NullPointerException.
    List<BaseClass> entities = instance.getEntities();
    DB db = null;
    for (BaseClass entity : entities) {
      if (entity instanceof OMSSystem) {
        OMSSystem omsSystem = (OMSSystem) entity;
        // Only the first primary OMS is considered.
        db = omsSystem.getPrimaryOMSs().get(0).getDB();
        break;
      } 
    }
    
    
    //**************** Repository Prerequisites Node ************************/
    ne = new RepositoryStatusPrerequisites();
    Attributes reposPrereqAttr = AttributeMap.setEmpty();
    // The repository check vertex carries the connection string, the repository user name and the
    // repository password. The swlib check reuses the same three values.
    reposPrereqAttr.setAttribute("connectionString", db.getConnectionString());
    reposPrereqAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
    String reposKey = ProductDriverWrapper.getReposPassword();
    reposPrereqAttr.setAttribute("reposkey", reposKey);
    //Saving sysman password in OPatchOMSEnv 
    OPatchOMSEnv.setSysmanPwd(reposKey);

    GraphVertex reposPrereqNode = BuildExecutionGraphUtil.getNode(reposPrereqAttr, ne, null,
        "Repository_Prerequisites_Node" + order);
    alg.insertVertex(reposPrereqNode);

    Attributes reposPrereqEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge reposPrereqEdge = BuildExecutionGraphUtil.getEdge(root, reposPrereqNode, reposPrereqEdgeAttr,
        "Repository_Prerequisites_Edge" + order++);
    alg.insertDirectedEdge(root, reposPrereqNode, reposPrereqEdge);
    //***************************************************************/
    
    //**************** SWLib Prerequisites Node ************************/
    if (auto && ESysPatchSDKHandler.doesSystemPatchContainMRSArtifacts(po, apply)) {
      ne = new SwlibPrerequisite();
      Attributes swlibPrereqAttr = AttributeMap.setEmpty();
      swlibPrereqAttr.setAttribute("connectionString", db.getConnectionString());
      swlibPrereqAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
      swlibPrereqAttr.setAttribute("reposkey", reposKey);

      GraphVertex swlibPrereqNode = BuildExecutionGraphUtil.getNode(swlibPrereqAttr, ne, null,
          "Check_Swlib_Configuration_Node" + order);
      alg.insertVertex(swlibPrereqNode);

      Attributes swlibPrereqEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
      GraphEdge swlibPrereqEdge = BuildExecutionGraphUtil.getEdge(root, swlibPrereqNode, swlibPrereqEdgeAttr,
          "Check_Swlib_Configuration_Edge" + order++);
      alg.insertDirectedEdge(root, swlibPrereqNode, swlibPrereqEdge);

    }
    //***************************************************************/
  }

  /**
   * 
   * @param po
   *                   OPatchPatch[]
   * @param patchIDs
   *                   String[]
   * @param refOH
   *                   String
   * @param plan
   *                   ExecutionPlan
   * @param instance
   *                   SystemInstance
   * @param root
   *                   GraphVertex
   * @param alg
   *                   AdjacencyListGraph
   * @param auto
   *                   boolean
   * @param apply
   *                   boolean
   * @param autoRb
   *                   boolean
   * @param skipCreation
   *                   boolean
   * @throws Exception
   */
  private static void processLocalPatchPrereqs(OPatchPatch[] po, String[] patchIDs, String refOH,
      ExecutionPlan plan, SystemInstance instance, GraphVertex root, AdjacencyListGraph alg, boolean auto,
      boolean apply, boolean autoRb, boolean skipCreation) throws Exception
  {
    // Every prerequisite vertex here starts at order 0. apply picks the apply helper; otherwise
    // the rollback helper, which also honours autoRb, is used.
    int order = 0;

    if (apply) {
      processLocalNonAutoApplyPrereqs(po, refOH, root, alg, order, skipCreation);
    } else {
      processLocalNonAutoRollbackPrereqs(patchIDs, refOH, root, alg, order, autoRb, skipCreation);
    }
  }
  
  /**
   * 
   * @param po
   *                   OPatchPatch[]
   * @param patchID
   *                   String
   * @param refOH
   *                   String
   * @param plan
   *                   ExecutionPlan
   * @param instance
   *                   SystemInstance
   * @param root
   *                   GraphVertex
   * @param alg
   *                   AdjacencyListGraph
   * @param auto
   *                   boolean
   * @param apply
   *                   boolean
   * @param skipCreation
   *                   boolean
   * @throws Exception
   */
  private static void processLocalPatchAutoRollbackablePrereqs(OPatchPatch[] po, String patchID, String refOH,
      ExecutionPlan plan, SystemInstance instance, GraphVertex root, AdjacencyListGraph alg, boolean auto,
      boolean apply, boolean skipCreation) throws Exception
  {
    int order = 0;

    // For conflict checks
    
    if (apply) {
      // For apply, the conflict prerequisite vertex is the only one this helper adds.
      processLocalNonAutoApplyAutoRollbackablePrereqs(po, refOH, root, alg, order, skipCreation);
    }

  }

  /**
   * Adds one LocalRollbackPrerequisites vertex below root, holding the OH-to-patch-ID map for the
   * rollback, unless skipCreation is set.
   */
  private static void processLocalNonAutoRollbackPrereqs(String[] patchIDs, String refOH, GraphVertex root,
      AdjacencyListGraph alg, int startOrder, boolean autoRb, boolean skipCreation) throws Exception
  {
    HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
    // autoRb selects the three-argument map lookup with false as its last argument; every other
    // rollback uses the two-argument form.
    if (autoRb) {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs, false);
    } else {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
    }

    // The map is looked up before skipCreation is checked, so a lookup failure still surfaces even
    // when no vertex will be created.
    if (skipCreation) {
      return;
    }
    // A null or empty map ends the build with a RuntimeException. The apply helper, by contrast,
    // returns quietly when it finds no homes.
    if (m != null && m.size() != 0) {
      Attributes attr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
      // omsAnalyze holds OPatchOMSEnv.isReport() as the string "true" or "false".
      attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
      NodeExecuteVisitor nev = new LocalRollbackPrerequisites();
      GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Prerequisites_Node"
          + startOrder);
      attr = AttributeMap.setDependencyLinkNumber(startOrder);
      alg.insertVertex(gv);
      GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + startOrder);
      alg.insertDirectedEdge(root, gv, omsEdge);
      OLogger.debug("Edge created: " + omsEdge.toString());
    } else {
      throw new RuntimeException(
          "OracleHome-Patch Map object is <null> or empty. OPatch was not able to get the map.");
    }
  }

  /**
   * Adds one LocalApplyPrerequisites vertex below root for the apply OH map of po, unless creation
   * is skipped or the map has no homes.
   */
  private static void processLocalNonAutoApplyPrereqs(OPatchPatch[] po, String refOH, GraphVertex root,
      AdjacencyListGraph alg, int startOrder, boolean skipCreation) throws Exception
  {
    // The OH map is computed before skipCreation is checked, so the lookup runs in every case.
    OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);

    if (skipCreation) {
      OLogger
          .debug("BuildExecutionGraph::processLocalNonAutoApplyPrereqs(): Do not process the localapply preqrequisites.");
      OLogger.log(OLogger.INFO, "Skip running apply prerequisites");
      return;
    }
    // A null map, a null home list or an empty home list leaves the graph without an apply
    // prerequisite vertex and raises no error.
    if (ohp == null) {
      return;
    }

    if (ohp.getAllHomes() == null || ohp.getAllHomes().length == 0) {
      return;
    }

    // create a Vertex for ohp/patchlist.
    Attributes attr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
    attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
    NodeExecuteVisitor nev = new LocalApplyPrerequisites();
    GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_Prerequisites_Node"
        + startOrder);
    // Vertex name, edge name and link number all come from startOrder. Example: startOrder 0 gives
    // Apply_Patch_Prerequisites_Node0 and edge OMS_Edge0 with link number 0.
    attr = AttributeMap.setDependencyLinkNumber(startOrder);
    alg.insertVertex(gv);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + startOrder++);
    alg.insertDirectedEdge(root, gv, omsEdge);
    OLogger.debug("Edge created: " + omsEdge.toString());
  }

  /**
   * Adds one LocalApplyConflictPrerequisites vertex below root for the apply OH map of po, which
   * is used for auto-rollbackable conflict checks.
   */
  private static void processLocalNonAutoApplyAutoRollbackablePrereqs(OPatchPatch[] po, String refOH,
      GraphVertex root, AdjacencyListGraph alg, int startOrder, boolean skipCreation) throws Exception
  {
    OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);

    if (skipCreation) {
      return;
    }
    // A null map throws a RuntimeException. Any non-null map, even one with no homes, gets a
    // vertex.
    if (ohp == null) {
      throw new RuntimeException("OracleHome-PatchMap object is <null>.");
    }

    Attributes attr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
    attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
    NodeExecuteVisitor nev = new LocalApplyConflictPrerequisites();
    GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null,
        "AUTO_Rollbackable_Prerequisites_Node" + startOrder);
    attr = AttributeMap.setDependencyLinkNumber(startOrder);
    alg.insertVertex(gv);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + startOrder++);
    alg.insertDirectedEdge(root, gv, omsEdge);
    OLogger.debug("Edge created: " + omsEdge.toString());

  }

  /**
   * @param refOH
   *                   String
   * @return Object[] holding the graph and its root vertex
   */
  public static Object[] buildIdenticalPatchesUpdateAutomationGraph(String refOH)
  {

    OLogger.debug("BuildExecutionGraph::buildIdenticalPatchesUpdateAutomationGraph() called");

    // Adjacency list graph description will go here
    AdjacencyListGraph alg = new AdjacencyListGraph(true);

    // Top Level vertex
    GraphVertex root = null;

    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);

    // Adds one IdenticalPatchesUpdateApplyAutomation vertex, with phase identical-patches-update,
    // directly below the new root.
    processIdenticalPatchesUpdateAutomationNodes(topLevelNode, alg, refOH);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;

    return obj;
  }

  /**
   * Wraps a single CommitApplyAutomation vertex, with phase commit, under a fresh root.
   */
  public static Object[] buildCommitAutomationGraph(String refOH)
  {

    OLogger.debug("BuildExecutionGraph::buildCommitAutomationGraph() called");

    // Adjacency list graph description will go here
    AdjacencyListGraph alg = new AdjacencyListGraph(true);

    // Top Level vertex
    GraphVertex root = null;

    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);

    processCommitAutomationNodes(topLevelNode, alg, refOH);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;

    return obj;
  }

  private static void processIdenticalPatchesUpdateAutomationNodes(GraphVertex root, AdjacencyListGraph alg,
      String refOH)
  {
    // Attributes start from AttributeMap.setSubmitAutomationNodes for the reference home. The only
    // difference from the commit vertex below is the patchingPhase value.
    NodeExecuteVisitor nev = new IdenticalPatchesUpdateApplyAutomation();
    Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
    attr.setAttribute("patchingPhase", "identical-patches-update");
    GraphVertex identicalPatchesUpdateNode = BuildExecutionGraphUtil.getNode(attr, nev, null,
        "Apply_Identical_Patches_Update_Node");

    alg.insertVertex(identicalPatchesUpdateNode);
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(0);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, identicalPatchesUpdateNode, edgeAttr,
        "Apply_Identical_Patches_Update_Node");
    alg.insertDirectedEdge(root, identicalPatchesUpdateNode, omsEdge);
  }

  /**
   * Same pattern as the identical-patches vertex, but with phase commit; the vertex and its edge
   * are both named Apply_Patch_OH_Map_Commit_Node and the link number is 0.
   */
  private static void processCommitAutomationNodes(GraphVertex root, AdjacencyListGraph alg, String refOH)
  {
    NodeExecuteVisitor nev = new CommitApplyAutomation();
    Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
    attr.setAttribute("patchingPhase", "commit");
    GraphVertex commitNode = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_OH_Map_Commit_Node");

    alg.insertVertex(commitNode);
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(0);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, commitNode, edgeAttr,
        "Apply_Patch_OH_Map_Commit_Node");
    alg.insertDirectedEdge(root, commitNode, omsEdge);
  }

  /**
   * Does not define how to create the graph, Defines the structure using the
   * library. The base directed graph is created here.
   * 
   * @param po
   *                   OPatchPatch[]
   * @param patchIDs
   *                   String[]
   * @param refOH
   *                   String
   * @param applyPlan
   *                   ExecutionPlan
   * @param autoRbPlanMap
   *                   Map
   * @param checkPlan
   *                   ExecutionPlan
   * @param instance
   *                   SystemInstance
   * @param auto
   *                   boolean
   * @param local
   *                   boolean
   * @param apply
   *                   boolean
   * @param isIgnoreAutomationMode
   *                   boolean
   * @throws Exception
   * @return Object[] holding the graph and its root vertex
   */
  public static Object[] buildGraph(OPatchPatch[] po,
      String[] patchIDs, // patch list to rollback
      String refOH, // reference Oracle Home
      ExecutionPlan applyPlan,
      Map<ExecutionPlan, String> autoRbPlanMap,
      ExecutionPlan checkPlan, SystemInstance instance, boolean auto,
      boolean local, // is local mode
      boolean apply, // is apply
      boolean isIgnoreAutomationMode) throws Exception
  {

    OLogger.debug("BuildExecutionGraph::buildGraph() called");
    // fileList is a static field that the register and deregister branches of
    // insertAutomationNodeAndEdge read. It is refreshed here before any vertex is built; other
    // build methods leave the value stored by the last buildGraph.
    fileList = OPatchOMSEnv.getFileList();

    // Adjacency list graph description will go here
    AdjacencyListGraph alg = new AdjacencyListGraph(true);

    // Top Level vertex
    GraphVertex root = null;

    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);

    // All per-OMS vertices hang below topLevelNode. The graph is filled in place, and this method
    // only wraps it together with its root.
    processAllNodes(po, patchIDs, refOH, instance, applyPlan, autoRbPlanMap, checkPlan, topLevelNode, alg, auto,
        local, apply, isIgnoreAutomationMode);

    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;

    return obj;
  }


  /**
   * 
   * @param po
   *                   OPatchPatch[]
   * @param patchIDs
   *                   String[]
   * @param refOH
   *                   String
   * @param instance
   *                   SystemInstance
   * @param applyPlan
   *                   ExecutionPlan
   * @param autoRbPlanMap
   *                   Map
   * @param checkPlan
   *                   ExecutionPlan
   * @param root
   *                   GraphVertex
   * @param alg
   *                   AdjacencyListGraph
   * @param auto
   *                   boolean
   * @param local
   *                   boolean
   * @param apply
   *                   boolean
   * @param isIgnoreAutomationMode
   *                   boolean
   * @throws Exception
   */
  private static void processAllNodes(OPatchPatch[] po, String[] patchIDs, String refOH,
      SystemInstance instance, ExecutionPlan applyPlan, Map<ExecutionPlan, String> autoRbPlanMap,
      ExecutionPlan checkPlan, GraphVertex root, AdjacencyListGraph alg, boolean auto, boolean local,
      boolean apply, boolean isIgnoreAutomationMode) throws Exception
  {

    // This is just a distinguisher for other host nodes. To make sure
    // that dependencies exists.
    int order = 0;
    // When rolling mode is not compatible, the role-keyed extra vertices of consecutive OMSs are
    // chained below. Each role on one OMS then waits for the same role on the previous OMS.
    boolean isRollingCompatible = BuildExecutionGraphUtil.isRollingModeCompatible();
    // Without a system instance, the graph gets just one apply or rollback grouping vertex for the
    // local host, and no plan steps are read.
    if (instance != null) {
      Map<String, GraphVertex> lastExtraNodes = null;
      Map<String, GraphVertex> currentExtraNodes = null;
      List<BaseClass> entities = instance.getEntities();
      OMSSystem omsSystem = null;
      OMS localOMS = null;

      List<BaseClass> halfSortedEntities = new ArrayList<BaseClass>();
      List<BaseClass> sortedEntities = new ArrayList<BaseClass>();
      // Only the first OMSSystem entity is used: the loop breaks after collecting its OMSs, and
      // entities of other types are skipped.
      for (BaseClass entity : entities) {
        if (!(entity instanceof OMSSystem)) {
          continue;
        }

        omsSystem = (OMSSystem) entity;
        // In standby sessions the standby OMS list is used instead of the primaries. The OMS with
        // a local listen address is held aside, and the others keep their list order.
        if (!OPatchOMSEnv.isStandBy()) {
          for (OMS oms : omsSystem.getPrimaryOMSs()) {
            String host = oms.getEMplatform().getWLServer().getListenAddress();
            if (ProductDriverWrapper.isLocalHost(host)) {
              localOMS = oms;
              continue;
            }
            halfSortedEntities.add(oms);
          }
        } else {
          for (OMS oms : omsSystem.getStandByOMSs()) {
            String host = oms.getEMplatform().getWLServer().getListenAddress();
            if (ProductDriverWrapper.isLocalHost(host)) {
              localOMS = oms;
              continue;
            }
            halfSortedEntities.add(oms);
          }
        }
        break;
      }

      // The local OMS goes first, followed by the remote ones.
      if (null != localOMS) {
        sortedEntities.add(localOMS);
      }

      for (BaseClass oms : halfSortedEntities) {
        sortedEntities.add(oms);
      }

      for (BaseClass entity : sortedEntities) {
        if (entity instanceof OMS) {
          OMS oms = (OMS) entity;
          String host = oms.getEMplatform().getWLServer().getListenAddress();

          // In local mode remote OMSs are skipped entirely. The continue also skips the chaining
          // and the order increment, so the next processed OMS chains to the last one that was
          // processed.
          if (!ProductDriverWrapper.isLocalHost(host) && local) {
            /*
             * Ignore all remote if local is set
             */
            continue;
          }

          // Create a Vertex for each OMS.
          Attributes attr = AttributeMap.setRestoreIgnore();
          // processOneNode reads actOnHost from this vertex as the target host for every vertex it
          // builds for this OMS.
          attr.setAttribute("actOnHost", host);

          GraphVertex OMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node" + order);
          alg.insertVertex(OMSNode);
          attr = AttributeMap.setDependencyLinkNumber(order);
          GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, OMSNode, attr, "OMS_Edge" + order);
          // Each OMS vertex hangs off root with link number order. processOneNode then builds that
          // OMS's vertices below it and returns them keyed by role. Its local flag comes from the
          // listen address, not from the local argument.
          alg.insertDirectedEdge(root, OMSNode, omsEdge);
          // After creating the node for the OMS we need to create
          // nodes for every patch in that OMS. Call next function
          // for creating graph for each OMS and it's patches

          currentExtraNodes = processOneNode(po, patchIDs, refOH, applyPlan, autoRbPlanMap, checkPlan,
              instance, OMSNode, alg, auto, ProductDriverWrapper.isLocalHost(host), apply,
              isIgnoreAutomationMode);

        }

        // Chaining is skipped for standby OMSs and for the first processed OMS, which has no
        // previous map. Only role keys present in both maps get an edge, running from the previous
        // OMS's vertex to the current one.
        if (!isRollingCompatible) {
          if (null != lastExtraNodes
              && (omsSystem.getStandByOMSs() == null || (omsSystem.getStandByOMSs() != null && !omsSystem
                  .getStandByOMSs().contains(entity)))) {
            // Chain the extra nodes of the previous OMS to those of this OMS.
            for (String vertexKey : lastExtraNodes.keySet()) {
              GraphVertex lastExtraNode = lastExtraNodes.get(vertexKey);
              GraphVertex currentExtraNode = currentExtraNodes.get(vertexKey);

              if (lastExtraNode != null && currentExtraNode != null) {
                // Since local node will be always the first node,
                // use 2 here for all other OMS nodes
                int dependencyNumber = 2;

                // Patch grouping vertices carry auto "false". Their edge takes processPatchCount +
                // 1 and resets the counter, while every other role uses link number 2. Example:
                // with the counter at 3, the patch edge gets 4 and the counter returns to 0. Every
                // mapped vertex must carry an auto attribute, since it is read without a null
                // check.
                if (lastExtraNode.getAttributes().getAttribute("auto").equals("false")) {
                  dependencyNumber = processPatchCount + 1;
                  processPatchCount = 0;
                }

                Attributes extraAttr = AttributeMap.setDependencyLinkNumber(dependencyNumber);
                GraphEdge extraEdge = BuildExecutionGraphUtil.getEdge(lastExtraNode, currentExtraNode,
                    extraAttr, "Extra_Edge" + dependencyNumber);
                alg.insertDirectedEdge(lastExtraNode, currentExtraNode, extraEdge);
              }
            }
          }
        }

        // The current map becomes the previous one for the next OMS, and order advances only for
        // OMSs that were processed.
        lastExtraNodes = currentExtraNodes;
        order++;
      }
    } else {
      // No remote nodes to be considered.
      InetAddress.getLocalHost().getCanonicalHostName();
      // Create the node for executing in the localhost
      if (apply) {
        // Without an instance, the grouping vertex gets a null target host and is treated as
        // local.
        insertApplyOperationNode(po, refOH, root, alg, null, true, order++);
      } else {
        insertRollbackOperationNode(patchIDs, refOH, root, alg, null, true, order++);
      }
    }

  }


    /**
     * Adds a ProceduresPrerequisite check vertex below root for each procedures deregistration
     * step found in the auto-rollback plans and the apply plan. No other step produces a vertex.
     */
    private static void processDeploymentPrereqs(OPatchPatch[] po, String[] patchIDs, String refOH,
                                                 ExecutionPlan applyPlan, Map<ExecutionPlan, String> autoRbPlanMap,
                                                 SystemInstance instance, GraphVertex root,
                                                 AdjacencyListGraph alg, boolean apply) throws Exception
    {
        // A null map means there are no auto-rollback plans. Otherwise the plans are the map's
        // keys, in the map's own iteration order.
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];
        if(autoRbPlanMap!=null)
        {
            autoRbPlans = new ExecutionPlan[autoRbPlanMap.keySet().size()];
            autoRbPlanMap.keySet().toArray(autoRbPlans);
        }
        List<BaseClass> entities = instance.getEntities();
        DB db = null;
        for (BaseClass entity : entities) {
            if (entity instanceof OMSSystem) {
                OMSSystem omsSystem = (OMSSystem) entity;
                // db is used only for the procedures deregistration, and it follows the same
                // first-primary lookup and null rule as the pre-deployment checks.
                db = omsSystem.getPrimaryOMSs().get(0).getDB();
                break;
            }
        }
        int order =0;
        // i runs one step past the auto-rollback plans, so the final pass reads the apply plan.
        // Example: two auto-rollback plans give passes 0 and 1 for them and pass 2 for the apply
        // plan, which must not be null.
        for(int i=0;i<=autoRbPlans.length;i++)
        {
            // the auto-rollback plans come first, the apply plan last
            ExecutionPlan plan = null;
            if(i<autoRbPlans.length)
            {
                plan = autoRbPlans[i];
            }
            else
            {
                plan = applyPlan;
            }
            List<ExecutionPhase> phases = plan.getExecutionPhase();
            for(ExecutionPhase phase:phases)
            {
                List<ExecutionStep> steps = phase.getExecutionStep();
                for(ExecutionStep step:steps)
                {
                    ActionType action = step.getAutomationAction();
                    NodeExecuteVisitor ne=null;
                    Attributes nodeAttr = AttributeMap.setEmpty();
                    nodeAttr.setAttribute("leafNode", "true");
                    nodeAttr.setAttribute("coreOracleHomePath", refOH);
                    // ActionType follows the session flag for every plan, including the
                    // auto-rollback plans.
                    nodeAttr.setAttribute("ActionType", (apply) ? "apply" : "rollback");
                    // The edge attributes are built before it is known whether the step yields a
                    // vertex. order grows only when one is added, so the check vertices get
                    // consecutive link numbers 0, 1, 2 and so on.
                    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                    String nodeString ="";
                    String edgeString = "";
                    /*
                        The below block checks whether the action is a deregistration
                        of the "procedures" service. In that case the JDBC attributes are
                        set on the node and an active procedures check node is added
                        to the graph.
                     */
                    if (action instanceof OmsDeregister) {
                        OmsDeregister ra = (OmsDeregister) action;
                        // A procedures deregistration yields a check vertex carrying the
                        // repository connection string, user name and password. Every other step
                        // leaves ne null and is skipped by the check below.
                        if (ra.getService().equals("procedures")) {
                            nodeAttr.setAttribute("connectionString", db.getConnectionString());
                            nodeAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
                            String reposKey = ProductDriverWrapper.getReposPassword();
                            nodeAttr.setAttribute("reposkey", reposKey);
                            ne = new ProceduresPrerequisite();
                            nodeString = "Check_Active_Procedures_Node";
                            edgeString = "Check_Active_Procedures_Edge";
                        }
                    }
                    if (ne == null) {
                        continue;
                    }
                    GraphVertex deploymentVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
                    //add node to graph
                    alg.insertVertex(deploymentVertex);
                    //add edge to graph
                    GraphEdge deploymentEdge = BuildExecutionGraphUtil.getEdge(root,
                            deploymentVertex, edgeAttr, edgeString + order++);
                    alg.insertDirectedEdge(root, deploymentVertex, deploymentEdge);
                }
            }
        }
    }


    /* This method will add all the necessary nodes required to
    * apply/rollback the given list of patches and returns the extra
    * nodes that were added, keyed by their role.
    */
    private static Map<String, GraphVertex> processOneNode(OPatchPatch[] po, String[] patchIDs, String refOH,
                                      ExecutionPlan applyPlan, Map<ExecutionPlan, String> autoRbPlanMap, ExecutionPlan checkPlan, SystemInstance instance,
                                      GraphVertex root, AdjacencyListGraph alg,
                                      boolean auto, boolean local, boolean apply, boolean isIgnoreAutomationMode) throws Exception {
        /*
            Following variable will store the number of nodes inserted
            and will be used to decide the dependency link number.
         */
        int order = 0;
        // Every vertex for this OMS targets the host that processAllNodes stored on the OMS
        // vertex, unless a plan step names its own host.
        String host = (String) root.getAttributes().getAttribute("actOnHost");

        // Each role key keeps only the last vertex stored under it, because later puts replace
        // earlier ones. For example, several execute-sql-cmd helpers leave only the last of them
        // to be chained to the next OMS.
        Map<String, GraphVertex> allExtraNodes = new HashMap<String, GraphVertex>();
        GraphVertex lastVertex = null;

        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];
        if(autoRbPlanMap!=null )
        {
            autoRbPlans = new ExecutionPlan[autoRbPlanMap.keySet().size()];
            autoRbPlanMap.keySet().toArray(autoRbPlans);
        }

        /*
        The below block will be executed if the patch operation
        is an automated patch operation
         */
        if (auto) {

            // The session type from OPatchOMSEnv, not the apply argument, decides the opening
            // steps below. It is compared with "apply" and "rollback" ignoring case.
            String operType = OPatchOMSEnv.getSessionType();
            OPatchAutoLogger.println("local " + local + " operType " + operType);
            NodeExecuteVisitor nev1 = null;
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;
            // Only a local apply gets these opening steps. Outside downtime mode with edition
            // creation on, it gets a create-edition SQL vertex; otherwise it gets a stop-OMS
            // vertex followed by a start-blackout vertex.
            if (local && operType.equalsIgnoreCase("apply")) {
                if (OPatchOMSEnv.isCreateEdition() && !OPatchOMSEnv.isDowntimeMode()) {
                    OPatchAutoLogger.println("************Adding the node to create edition *********");
                    // Add Create Edition node NZDT_CREATE_EDITION_NODE
                    nev1 = new SimpleJDBCOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(refOH);
                    attr1.setAttribute("patchingPhase", "execute-sql-cmd");
                    attr1.setAttribute("auto", "true");
                    attr1.setAttribute("leafNode", "true");
                    attr1.setAttribute("actOnHost", host);
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                    attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                    attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
                    attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                    // The create-edition command is built from the original home, while the user
                    // and the connection details come from the reference home and the repository.
                    attr1.setAttribute("command", BuildExecutionGraphUtil.getNZDTCreateEditionCommand(OPatchOMSEnv.getOriginalHome()));
                    attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_PREDOWNTIME_CREATE_EDITION.name());
                    attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
                    GraphVertex nZDTCreateEditionNode = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "NZDT_CREATE_EDITION_NODE");
                    //add node to graph
                    alg.insertVertex(nZDTCreateEditionNode);
                    //add edge to graph
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(root,
                            nZDTCreateEditionNode, edgeAttr1, "NZDT_CREATE_EDITION_NODE");
                    alg.insertDirectedEdge(root, nZDTCreateEditionNode, omsEdge1);
                    allExtraNodes.put("execute-sql-cmd", nZDTCreateEditionNode);
                    order++;
                } else {
                    // Stops the oms if opatch is running in normal mode
                    OPatchAutoLogger.println("************Adding the node to stop the oms*********");
                    // Passing order++ gives each helper its own link number; the helper's internal
                    // increments never reach this counter.
                    insertStopOMSNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                    // For start of black out insert nodes
                    OPatchAutoLogger.println("************Adding the node to stop agent *********");
                    insertStartBlackoutNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                }
            }
            //For rollback insert black out nodes
            if (operType.equalsIgnoreCase("rollback")) {
                OPatchAutoLogger.println("************Adding the node to stop agent *********");
                insertStartBlackoutNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);

            }

            // Add the copy patch node if the apply plan has a copy patch step.
            ExecutionStep copyPatchStep = BuildExecutionGraphUtil.computeCopyPatchNode(applyPlan);
            if (null != copyPatchStep) {
                GraphVertex copyPatchVertex = insertCopyPatchNodeAndEdge(refOH, copyPatchStep, alg, root, order, host, local, "pre", apply);
                if(null != copyPatchVertex) {
                    allExtraNodes.put("CopyGCPatch", copyPatchVertex);
                    order++;
                }
            }
            // If there are Prereqs, then search for the prereq step in the whole plan. Add node accordingly
            ExecutionStep prereqStep = BuildExecutionGraphUtil.computePrereqNode(applyPlan);
            if (null != prereqStep) {
                GraphVertex prereqVertex = insertAllPrereqNodeAndEdge(refOH, prereqStep, alg, root, order, host, local, "pre", apply);
                if(null != prereqVertex){
                    allExtraNodes.put("all-prereqs", prereqVertex);
                    order++;
                }
            }

            // The stop/start steps are searched in the auto-rollback plans and the apply plan
            ExecutionStep stopStep = BuildExecutionGraphUtil.computeStopNode(autoRbPlans,applyPlan);
            ExecutionStep startStep = BuildExecutionGraphUtil.computeStartNode(autoRbPlans,applyPlan);

            if (null != stopStep) {
                // Only this call passes allowStop, so this is the one place a stop lifecycle step
                // becomes a vertex. In ignore-automation mode it returns null and no stop-oms role
                // is stored.
                GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH, stopStep, checkPlan, instance, stopStep.getAutomationAction(), alg, root, order, host, local, "pre",
                        apply, true, false, isIgnoreAutomationMode,allExtraNodes);
                if (null != autoVertex) {
                    allExtraNodes.put("stop-oms", autoVertex);
                    order++;
                }
            }
            // now traverse the each plan to add other steps except those added above.
            for(int i=0;i<=autoRbPlans.length;i++)
            {
                ExecutionPlan plan = null;
                if(i<autoRbPlans.length)
                {
                    plan = autoRbPlans[i];
                }
                else
                {
                    plan = applyPlan;
                }
                List<ExecutionPhase> phases = plan.getExecutionPhase();
                // preEnd records that the pre-patch phases are over. shouldAddPatchNode then
                // requests the patch vertex just before the first step of the next phase that has
                // a step for this host.
                boolean preEnd = false;
                boolean shouldAddPatchNode = false;


                for (ExecutionPhase phase : phases) {
                    // Post-deploy-only runs skip every non-post-patch phase, and pre-deploy-only
                    // runs skip every non-pre-patch phase. A skipped phase neither changes preEnd
                    // nor clears stepToBeRemoved.
                    if ((OPatchOMSEnv.isPostDeployOnly() && !phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH)) ||
                            (OPatchOMSEnv.isPreDeployOnly() && !phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH))) {
                        continue;
                    }
                    //first phase after the pre-patch phases: the patch node goes before its steps
                    if (!phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH) && !preEnd) {
                        preEnd = true;
                        shouldAddPatchNode = true;
                    }

                    List<ExecutionStep> steps = phase.getExecutionStep();
                    // Steps that insertAutomationNodeAndEdge decides to drop are collected during
                    // the loop and removed after it, because removing them from the list being
                    // iterated would break the iteration.
                    stepToBeRemoved.clear();
                    for (ExecutionStep step : steps) {
                        Host actOnHost = step.getHost();
                        // a step that names no host runs on the host of this OMS node
                        String actOnHostName = (actOnHost != null) ? actOnHost.getHostName() : host;

                        ActionType action = step.getAutomationAction();
                        //skip steps that belong to another host
                        if(host != null && actOnHost!= null && !host.equals(actOnHost.getHostName()))
                        {
                            continue;
                        }

                        /**
                         * Create the patch node unless only the deployment
                         * is requested
                         */
                        if (shouldAddPatchNode && !OPatchOMSEnv.isDeployOnly()) {
                            GraphVertex patchVertex = null;
                            // In an apply session, the last pass applies po, and each earlier pass
                            // rolls back the single patch ID that autoRbPlanMap stores for its
                            // plan. A rollback session rolls back patchIDs.
                            if (apply) {
                                if(i == autoRbPlans.length) {
                                    patchVertex = insertApplyOperationNode(po, refOH, root, alg, actOnHostName, local, order);
                                }
                                else
                                {
                                    String[] autoRbPatchIDs = new String[1];
                                    autoRbPatchIDs[0] = autoRbPlanMap.get(plan);
                                    patchVertex = insertRollbackOperationNode(autoRbPatchIDs, refOH, root, alg, actOnHostName, local, order, true);
                                }
                            } else {
                                patchVertex = insertRollbackOperationNode(patchIDs, refOH, root, alg, actOnHostName, local, order);
                            }
                            // Each plan stores its patch vertex under its own key (patch0, patch1
                            // and so on), so cross-OMS chaining links them plan by plan. The
                            // vertex becomes lastVertex, but its auto "false" keeps the next
                            // automation vertex from being linked under it.
                            allExtraNodes.put("patch"+i, patchVertex);
                            lastVertex = patchVertex;
                            order++;
                            shouldAddPatchNode = false;
                        }
                        // Steps of auto-rollback plans are built with apply false, so their
                        // ActionType is rollback. Stop and start lifecycle steps yield nothing
                        // here, because both allow flags are false.
                        GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH, step, checkPlan, instance, action, alg, root, order, actOnHostName, local, phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH) ? "post" : "pre",
                                apply&&i == autoRbPlans.length, false, false, isIgnoreAutomationMode,allExtraNodes);
                        if (null != autoVertex) {
                            // Vertices marked multi "true" are stored under the plan's deploy key
                            // and are not linked to the previous vertex. Local-only vertices, such
                            // as MRS, RCU and RepManager updates, get an extra edge with link
                            // number 1 from the previous vertex unless that vertex is a patch
                            // vertex, which puts them in sequence.
                            if (autoVertex.getAttributes().getAttribute("multi")
                                    .equals("true")) {
                                allExtraNodes.put("deploy " +i, autoVertex);
                            } else if (lastVertex != null && !lastVertex.getAttributes().getAttribute("auto").equals("false")) {
                                int dependencyNumber = 1;
                                Attributes extraAttr = AttributeMap.setDependencyLinkNumber(dependencyNumber);
                                GraphEdge extraEdge = BuildExecutionGraphUtil.getEdge(lastVertex, autoVertex, extraAttr, "Extra_Edge" + dependencyNumber);
                                //add edge to graph
                                alg.insertDirectedEdge(lastVertex, autoVertex, extraEdge);
                            }
                            lastVertex = autoVertex;
                            order++;
                        }
                    }
                    // The dropped steps are removed from the plan itself, so later walks of the
                    // same plan, for example for the next OMS, no longer see them.
                    if (stepToBeRemoved.size() > 0) {
                        for (ExecutionStep step : stepToBeRemoved) {
                            phase.getExecutionStep().remove(step);
                        }
                    }
                }
                // These closing vertices follow the first plan processed in the run; once their
                // flag is cleared, later plans and OMSs add none. Apply sessions in downtime mode
                // get the downtime chain, and sessions outside NZDT mode get the non-NZDT chain.
                if (operType.equalsIgnoreCase("apply") && OPatchOMSEnv.isDowntimeMode()
                        && nzdtNode) {
                    insertDowntimeNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                } else if (!OPatchOMSEnv.isNZDTMode() && nonNzdtNode) {
                    insertNonNzdtNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                }
                if(i == autoRbPlans.length) {
                    // Only this call passes allowStart, so the OMS start step becomes a vertex
                    // only once, after the apply plan's steps.
                    if (startStep != null) {
                        GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH, startStep, checkPlan, instance, startStep.getAutomationAction(), alg, root, order++, host, local, "post",
                                apply, false, true, isIgnoreAutomationMode,allExtraNodes);
                        if (null != autoVertex) {
                            if (local || !autoVertex.getAttributes().getAttribute("multi").equals("true")) {
                                allExtraNodes.put("start-oms", autoVertex);
                            } else {
                                allExtraNodes.put("start-oms", autoVertex);
                            }
                            lastVertex = autoVertex;
                            order++;
                        }
                    }

                    /**
                     * Node which will update the patch OH map everytime a new patch is getting
                     * applied to an OH
                     */
                    if (apply) {
                        NodeExecuteVisitor nev = null;
                        Attributes attr = null;
                        Attributes edgeAttr = null;
                        GraphEdge omsEdge = null;
                        // An identical-patches vertex is added when there are patch IDs to skip or
                        // when any patch in po is composite.
                        String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                        boolean isCompositePresent = false;
                        for (OPatchPatch patch : po) {
                            if (patch.isComposite()) {
                                isCompositePresent = true;
                            }
                        }
                        if ((skipPatchIDs != null && skipPatchIDs.length != 0) | isCompositePresent) {
                            nev = new IdenticalPatchesUpdateApplyAutomation();
                            attr = AttributeMap.setSubmitAutomationNodes(refOH);
                            attr.setAttribute("patchingPhase", "identical-patches-skip");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
                            // Unlike the non-auto case, this vertex also carries the patch objects
                            // themselves under patch_objects.
                            attr.setAttribute("patch_objects", po);
                            attr.setAttribute("command", BuildExecutionGraphUtil.getIdenticalPatchesUpdateCommandString(refOH, po));
                            attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                            GraphVertex identicalPatchesNode = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Identical_Patches_Update_Node");
                            //add node to graph
                            alg.insertVertex(identicalPatchesNode);
                            //add edge to graph
                            edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                            omsEdge = BuildExecutionGraphUtil.getEdge(root,
                                    identicalPatchesNode, edgeAttr, "Apply_Identical_Patches_Update_Node");
                            alg.insertDirectedEdge(root, identicalPatchesNode, omsEdge);
                            allExtraNodes.put("identical-patches-skip", identicalPatchesNode);
                        }

                        /*Add the commit node in case the session isn't an NZDT session or runs in downtime mode*/
                        OLogger.enableConsoleOutput(true);
                        // The commit vertex is added unless the session is in NZDT mode and
                        // outside downtime mode.
                        if (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode()) {
                            nev = new CommitApplyAutomation();
                            attr = AttributeMap.setSubmitAutomationNodes(refOH);
                            attr.setAttribute("patchingPhase", "commit");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
                            attr.setAttribute("command", BuildExecutionGraphUtil.getCommitStepCommandString(refOH, po));
                            attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                            GraphVertex commitNode = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_OH_Map_Commit_Node");
                            //add node to graph
                            alg.insertVertex(commitNode);
                            //add edge to graph
                            edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                            omsEdge = BuildExecutionGraphUtil.getEdge(root,
                                    commitNode, edgeAttr, "Apply_Patch_OH_Map_Commit_Node");
                            alg.insertDirectedEdge(root, commitNode, omsEdge);
                            allExtraNodes.put("commit", commitNode);
                        }
                    }
                }
            }
        }

        //Non-Auto Requests start here
        else {
            //handling the non-automated apply/rollback operations
            if (apply) {
                //Add the patch node
                GraphVertex applyVertex = insertApplyOperationNode(po, refOH, root, alg, host, local, order++);
                // Without automation only the patch grouping vertex is built. It is stored under
                // the plain key patch, so chaining across OMSs links patch to patch.
                allExtraNodes.put("patch", applyVertex);
                String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                /**
                 * Add the corresponding node if there are identical patches available in the list
                 */
                if (skipPatchIDs != null && skipPatchIDs.length != 0) {
                    // Here only skip IDs trigger the identical-patches vertex; composite patches
                    // are not checked, and patch_objects is not set.
                    NodeExecuteVisitor nev = new IdenticalPatchesUpdateApplyAutomation();
                    Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
                    attr.setAttribute("patchingPhase", "identical-patches-skip");
                    attr.setAttribute("auto", "true");
                    attr.setAttribute("leafNode", "true");
                    attr.setAttribute("actOnHost", host);
                    attr.setAttribute("command", BuildExecutionGraphUtil.getIdenticalPatchesUpdateCommandString(refOH, po));
                    attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                    GraphVertex identicalPatchesNode = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Identical_Patches_Update_Node");
                    //add node to graph
                    alg.insertVertex(identicalPatchesNode);
                    //add edge to graph
                    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root,
                            identicalPatchesNode, edgeAttr, "Apply_Identical_Patches_Update_Node");
                    alg.insertDirectedEdge(root, identicalPatchesNode, omsEdge);
                    allExtraNodes.put("identical-patches-skip", identicalPatchesNode);
                }
            } else
            {
                // A non-automated rollback builds just the rollback grouping vertex for patchIDs,
                // stored under patch.
                GraphVertex rollbackVertex = insertRollbackOperationNode(patchIDs, refOH, root, alg, host, local, order++);
                allExtraNodes.put("patch", rollbackVertex);
            }
        }
        // processAllNodes receives this map and chains each entry to the next OMS's entry with the
        // same key.
        return allExtraNodes;
    }


  /**
   * Builds one SimpleCommandOperation vertex that runs the given command list, marked multi, leaf
   * and auto, and hangs it off root with the given link number. The vertex and edge names both end
   * in order. It also appends one line to the shared deployment detail text.
   */
  private static GraphVertex insertSimpleCommandNode(String omsOracleHomePath,
                                                     String patchLoc,
                                                     List<String> commands,
                                                     String commandStr,
                                                     AdjacencyListGraph alg,
                                                     int order,
                                                     GraphVertex root,
                                                     String host,
                                                     boolean local,
                                                     String patchingPhase,
                                                     boolean apply, String customStateMsg, String password , String logUniqueID, OMSActivity oa) {
    Attributes nodeAttr = AttributeMap.setEmpty();
    NodeExecuteVisitor ne = null;
    nodeAttr.setAttribute("logUniqueID",logUniqueID);
    // The password reaches the command vertex as the feederPwd attribute; callers pass an empty
    // string when no password is needed.
    nodeAttr.setAttribute("feederPwd",password);
    nodeAttr.setAttribute("actOnHost", host);
    nodeAttr.setAttribute("command", commands);
    nodeAttr.setAttribute("msgOnScreen", commandStr);
    nodeAttr.setAttribute("patchLoc", patchLoc);
    // The OMSActivity object itself, not an ID string, is stored under omsActivityID.
    nodeAttr.setAttribute("omsActivityID",oa);
    nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    nodeAttr.setAttribute("multi", "true");
    nodeAttr.setAttribute("leafNode", "true");
    nodeAttr.setAttribute("auto", "true");
    nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
    nodeAttr.setAttribute("patchingPhase", patchingPhase);
    nodeAttr.setAttribute("ActionType", apply ? "apply" :
        "rollback");
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
    ne = new SimpleCommandOperation();
    GraphVertex gv = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, "Generic_Command_node" + order);

    alg.insertVertex(gv);
    GraphEdge ge = BuildExecutionGraphUtil.getEdge(root, gv, edgeAttr, "Generic_Command_edge" + order);
    OLogger.debug("Edge created: " + ge.toString());
    alg.insertDirectedEdge(root, gv, ge);
    // The detail line is customStateMsg, a quote, the host and a closing quote with a semicolon.
    // Example: the wrapper graph passes empty strings for both, which appends two quotes, a
    // semicolon and a newline.
    OracleHomePatchMapUtil.patchAndDeploymentDetail.append("" + customStateMsg + "\"");
    OracleHomePatchMapUtil.patchAndDeploymentDetail.append(host);
    OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
    return gv;
  }

  /**
   * Adds a grouping vertex with no visitor and auto "false" below root. processNonAutoApply then
   * hangs one apply vertex per feature-set group beneath it. The chaining code recognises patch
   * vertices by that auto value.
   */
  private static
  GraphVertex insertApplyOperationNode(OPatchPatch[] po,
                                       String refOH,
                                       GraphVertex root,
                                       AdjacencyListGraph alg, String actOnHost, boolean local, int order) throws Exception {
    //here either we have a local apply or remote apply
    Attributes attr = AttributeMap.setRestoreIgnore();
    attr.setAttribute("auto", "false");
    GraphVertex applyVertex = null;
    if (local) {
      // The vertex name only tells local from remote. The real target host reaches the apply
      // vertices through actOnHost.
      applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Apply_Node");
    } else {
      applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Remote_Apply_Node");
    }
    alg.insertVertex(applyVertex);
    attr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge applyEdge = BuildExecutionGraphUtil.getEdge(root, applyVertex, attr, "OMS_Edge" + order);
    OLogger.debug("Edge created: " + applyEdge.toString());
    alg.insertDirectedEdge(root, applyVertex, applyEdge);
    processNonAutoApply(po, refOH, applyVertex, alg, actOnHost, local);
    return applyVertex;
  }

  /**
   * Overload for ordinary rollbacks: forwards everything with autoRb set to false.
   */
  private static GraphVertex insertRollbackOperationNode(String[] patchIDs,
                                                         String refOH,
                                                         GraphVertex root,
                                                         AdjacencyListGraph alg, String actOnHost, boolean local, int order) throws Exception {
    return insertRollbackOperationNode(patchIDs,refOH,root,alg,actOnHost,local,order, false);
  }
  /**
   * Mirrors insertApplyOperationNode for rollback: adds a visitor-less grouping vertex with auto
   * "false" below root, then one rollback vertex per feature-set group beneath it. autoRb changes
   * how the rollback map is looked up and where the patching commands are recorded.
   */
  private static GraphVertex insertRollbackOperationNode(String[] patchIDs,
                                                         String refOH,
                                                         GraphVertex root,
                                                         AdjacencyListGraph alg, String actOnHost, boolean local, int order,boolean autoRb) throws Exception {
    Attributes attr = AttributeMap.setRestoreIgnore();
    attr.setAttribute("auto", "false");
    GraphVertex rollbackVertex = null;
    if (local) {
      rollbackVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Rollback_Node");
    } else {
      rollbackVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Remote_Rollback_Node");
    }
    alg.insertVertex(rollbackVertex);
    attr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge applyEdge = BuildExecutionGraphUtil.getEdge(root, rollbackVertex, attr, "OMS_Edge" + order);
    OLogger.debug("Edge created: " + applyEdge.toString());
    alg.insertDirectedEdge(root, rollbackVertex, applyEdge);
    processNonAutoRollback(patchIDs, refOH, rollbackVertex, alg, actOnHost, autoRb, local);

    return rollbackVertex;
  }
  /**
   * Adds one prerequisite vertex with no visitor under src. It holds the whole ExecutionStep and a
   * command string from getPrereqExecutionStepCommandString for the apply or rollback direction.
   */
  private static GraphVertex insertAllPrereqNodeAndEdge(String omsOracleHomePath,
                                                        ExecutionStep step,
                                                        AdjacencyListGraph alg,
                                                        GraphVertex src,
                                                        int order, String host, boolean local,String patchingPhase,boolean apply) {
    Attributes nodeAttr = AttributeMap.setEmpty();
    nodeAttr.setAttribute("actOnHost", host);
    nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(omsOracleHomePath,apply));
    nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    nodeAttr.setAttribute("leafNode", "true");
    nodeAttr.setAttribute("auto", "true");
    // omsAnalyze holds OPatchOMSEnv.isReport() as "true" or "false", as it does on the non-auto
    // prerequisite vertices.
    nodeAttr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
    nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
    nodeAttr.setAttribute("ExecutionStep", step);
    nodeAttr.setAttribute("patchingPhase", patchingPhase);
    nodeAttr.setAttribute("ActionType", apply ?
        "apply" : "rollback");
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
    GraphVertex prereqVertex = BuildExecutionGraphUtil.getNode(nodeAttr, null, null, "OMS_Prereq_Node" + order);
    alg.insertVertex(prereqVertex);
    GraphEdge prereqEdge = BuildExecutionGraphUtil.getEdge(src, prereqVertex, edgeAttr, "omS_Prereq_Edge" + order);
    alg.insertDirectedEdge(src, prereqVertex, prereqEdge);
    return prereqVertex;
  }

  /**
   * Adds one visitor-less copy-patch vertex under src, with the command from
   * getCopyPatchExecutionStepCommandString and the step itself.
   */
  private static GraphVertex insertCopyPatchNodeAndEdge(String omsOracleHomePath,
                                                        ExecutionStep step,
                                                        AdjacencyListGraph alg,
                                                        GraphVertex src,
                                                        int order, String host, boolean local,String patchingPhase,boolean apply) {
    GraphVertex copyPatchVertex = null;
    Attributes nodeAttr = AttributeMap.setEmpty();
    String cmd = BuildExecutionGraphUtil.getCopyPatchExecutionStepCommandString();
    // Remote copies are tagged local = "remote" and marked as leaves. Local copies carry no local
    // attribute and have leafNode "false".
    if (!local) {
      nodeAttr.setAttribute("local", "remote");
    }
    nodeAttr.setAttribute("actOnHost", host);
    nodeAttr.setAttribute("command", cmd);
    nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    nodeAttr.setAttribute("leafNode", local? "false":"true");
    nodeAttr.setAttribute("auto", "true");
    nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
    nodeAttr.setAttribute("ExecutionStep", step);
    nodeAttr.setAttribute("patchingPhase", patchingPhase);
    nodeAttr.setAttribute("ActionType", apply ?
        "apply" : "rollback");
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
    copyPatchVertex = BuildExecutionGraphUtil.getNode(nodeAttr, null, null, "OMS_Copy_Patch_Node" + order);
    alg.insertVertex(copyPatchVertex);
    GraphEdge copyPatchEdge = BuildExecutionGraphUtil.getEdge(src, copyPatchVertex, edgeAttr, "OMS_Copy_Patch_Edge" + order);
    alg.insertDirectedEdge(src, copyPatchVertex, copyPatchEdge);
    return copyPatchVertex;
  }




    /**
     * Builds the automation vertex for one execution step (lifecycle, repository manager,
     * MRS register/deregister or RCU apply/rollback) and links it from src.
     */
    private static GraphVertex insertAutomationNodeAndEdge(String omsOracleHomePath, ExecutionStep step, ExecutionPlan checkPlan, SystemInstance instance, ActionType action, AdjacencyListGraph alg, GraphVertex src, int order, String host, boolean local, String patchingPhase, boolean apply, boolean allowStop, boolean allowStart, boolean isIgnoreAutomationMode, Map<String, GraphVertex> allExtraNodes) {


        // Returning before any attribute is built means ignore-automation mode also skips every
        // side effect below: no helper vertices, register files, step rewrites or flag changes.
        if (isIgnoreAutomationMode) {
            // Do not insert node if ignore automation
            return null;
        }

        NodeExecuteVisitor ne = null;
        // multi starts as "true", which lets the vertex run on every OMS. The RepManager, MRS and
        // RCU branches switch it to "false", and the final check turns that into a local-only
        // vertex.
        Attributes nodeAttr = AttributeMap.setEmpty();
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
        nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        nodeAttr.setAttribute("leafNode", "true");
        nodeAttr.setAttribute("multi", "true");
        nodeAttr.setAttribute("auto", "true");
        nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
        nodeAttr.setAttribute("ExecutionStep", step);
        nodeAttr.setAttribute("patchingPhase", patchingPhase);
        nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");

        // The edge's link number is fixed here from the incoming order. Helper vertices added by
        // the branches below take their own numbers from order onward.
        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);

        String nodeString = "";
        String edgeString = "";
        // A lifecycle step yields a vertex only when the caller allows its type: stop needs
        // allowStop and start needs allowStart. Any other lifecycle step leaves ne null, and the
        // method returns null.
        if (action instanceof OmsLifecycleAction &&
                ((allowStop && action.getType().equals("stop")) ||
                        (allowStart && action.getType().equals("start")))) {
            // OMS stop/start lifecycle node
            OmsLifecycleAction la = (OmsLifecycleAction) action;
            nodeAttr.setAttribute("lifecycleType", la.getType());
            // When a standby OMS is configured for the instance, a start vertex is also marked
            // omsStatusChecked.
            if ((action.getType().equals("start")) && (BuildExecutionGraphUtil.isStandByOMSConfigured(instance))) {
                nodeAttr.setAttribute("omsStatusChecked", "true");
            }
            ne = new OMSLifecycleOperation();
            nodeString = "Oms_Lifecycle_Node";
            edgeString = "OMS_Lifecycle_Edge";


            // Example: a stop on host h appends Stop OMS instance on host "h"; plus a newline to
            // the deployment detail text.
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append((la.getType().equals("stop") ? "Stop" : "Start"))
                    .append(" OMS instance on host \"").append(host).append("\";\n");

        }

        // RepManager steps are skipped in standby sessions. They take the repository connection
        // from the first primary OMS, with the same null rule as elsewhere, and they are
        // local-only.
        if ((action instanceof OmsRepManager) && (!OPatchOMSEnv.isStandBy())) {
            List<BaseClass> entities = instance.getEntities();
            DB db = null;
            for (BaseClass entity : entities) {
                if (entity instanceof OMSSystem) {
                    OMSSystem omsSystem = (OMSSystem) entity;
                    db = omsSystem.getPrimaryOMSs().get(0).getDB();
                    break;
                }
            }
            AttributeMap.setEmpty();
            nodeAttr.setAttribute("multi", "false");
            nodeAttr.setAttribute("connectionString", db.getConnectionString());
            nodeAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
            nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());

            OmsRepManager ra = (OmsRepManager) action;
            nodeAttr.setAttribute("action", ra.getAction());
            ne = new OMSRepManagerOperation();
            nodeString = "OMS_Rep_Manager_Node";
            edgeString = "OMS_Rep_Manager_Edge";

            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Run \"RepManager\" command with action \"")
                    .append(ra.getAction()).append("\";\n");

        }

        // The first register or RCU apply step of the run, on any OMS, adds setup vertices under
        // src before its own vertex. These setup vertices remain even if the step's own vertex is
        // later dropped because the OMS is remote.
        if ((action instanceof OmsRegister || action instanceof RcuApply) && !isAutoNodeAdded) {
            // Library deployment runs unless the session is in NZDT mode and outside downtime
            // mode.
            if (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode()) {
                addDeployLibraryForOMSNode(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            }
            if (OPatchOMSEnv.isStopOMSSet()) {
                startOmsDisconnect(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            }
            // Downtime mode adds a backup prompt and then sets the job queue to zero, in that
            // order.
            if (OPatchOMSEnv.isDowntimeMode()) {
                promptForBackup(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                setJQPToZeroNZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            }
            // The condition holds unless the session is both NZDT and downtime. In every other
            // case the start op is registered when isPDBASupported is true.
            if (!OPatchOMSEnv.isNZDTMode() || !OPatchOMSEnv.isDowntimeMode()) {
                // don't register the lcm start op for downtime
                if (OMSSessionHelper.isPDBASupported) {
                    OPatchAutoLogger.println("********Register start op operation in DB*******");
                    registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                }
            }
            isAutoNodeAdded = true;
        }

        // Register steps become vertices only for the local OMS and only outside standby sessions;
        // on a remote OMS this branch is skipped and the step yields no vertex.
        if ((action instanceof OmsRegister) && local && (!OPatchOMSEnv.isStandBy())) {
            OmsRegister ra = (OmsRegister) action;
            nodeAttr.setAttribute("multi", "false");
            nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            nodeAttr.setAttribute("updateType", "register");
            nodeAttr.setAttribute("service", ra.getService());
            nodeAttr.setAttribute("homeType", ra.getStripe().getHomeType());

            String registerFile = ra.getRegister();
            String registerFileList = ra.getRegisterList();
            String pluginID = ra.getPluginId();
            String serviceName = ra.getService();
            // A missing or empty plugin ID means the core plugin. Example: service s with no
            // plugin ID gives the key s_core.
            if (null == pluginID || pluginID.equals("")) {
                pluginID = "core";
            }
            String mrsPlugin = serviceName + "_" + pluginID;
            StringBuffer tempBuf = new StringBuffer();
            // The list files live under OracleHome/.omspatcher_storage/registerFile/<system patch
            // ID>, with an _analyze suffix on the directory in report mode. The directory is
            // created while the graph is being built.
            tempBuf.append(OPatchOMSEnv.getOracleHome());
            tempBuf.append(File.separator);
            tempBuf.append(".omspatcher_storage");
            tempBuf.append(File.separator);
            tempBuf.append("registerFile");
            tempBuf.append(File.separator);
            tempBuf.append(OPatchOMSEnv.getESysPatchID());
            if (OPatchOMSEnv.isReport()) {
                tempBuf.append("_analyze");
            }
            File dir = new File(tempBuf.toString());
            dir.mkdirs();
            tempBuf.append(File.separator);
            // pluginTxtPatch keeps the directory path with a trailing separator, so the list file
            // name can be rebuilt below once the parent or child suffix is known.
            String pluginTxtPatch = tempBuf.toString();
            tempBuf.append(mrsPlugin);
            tempBuf.append(".txt");
            StringBuffer command = new StringBuffer();
            command.append(OPatchOMSEnv.getOracleHome());
            command.append(File.separator);
            command.append("bin").append(File.separator);

            if (!OPatchOMSEnv.isWindows()) {
                command.append("emctl").append(" ");
            } else {
                command.append("emctl.bat").append(" ");
            }

            command.append("register");
            command.append(" oms metadata");
            command.append(" -service ");
            command.append(ra.getService());
            command.append(" -file_list ");
            command.append(tempBuf);
            if (pluginID.equals("core")) {
                command.append(" -core ");
            } else {
                command.append(" -pluginId ");
                command.append(pluginID);
            }

            // Only the first command of the step is rewritten
            List<ExecutionStep.Command> commandList = step.getCommand();
            StringBuffer buff = new StringBuffer("");
            Iterator iterator = commandList.iterator();
            if (iterator.hasNext()) {
                ExecutionStep.Command commandObj = (ExecutionStep.Command) iterator.next();
                // The step's first command is rewritten. getCommand swaps its -file argument for
                // -file_list pointing at the service_plugin.txt list file, and the result replaces
                // the command assembled above.
                command = getCommand(commandObj.getValue(), tempBuf.toString());
                // The post-op SQL file is looked for only while notGranted holds and the session
                // is not NZDT outside downtime. Once the file is found, a normal run adds the flag
                // to the register command. A downtime run instead folds the SQL into the
                // cumulative downtime file.
                if (notGranted && (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode())) {
                    String sqlFile = StringConstants.getPostOpApplySql(OPatchOMSEnv.getPatchloc());
                    File f = new File(sqlFile);
                    if (f.exists()) {
                        OPatchAutoLogger.println("*********POSTOP_APPLY SQL EXISTS************");
                        notGranted = false;
                        if (!OPatchOMSEnv.isDowntimeMode()) {
                            OPatchAutoLogger.println("MRS register command is appended with execute_postop_sql string");
                            command.append(" -excute_postop_sql");
                        } else {
                            String cumulativeDowntimeSqlLoc = StringConstants.getCumulativeDowntimeSqlFilePath(
                                    OPatchOMSEnv.getOriginalHome());
                            String sqlHeader = StringConstants.getSQLHeader(OPatchOMSEnv.getOriginalHome(),
                                    OPatchOMSEnv.getPatchloc(), "", true);
                            OMSUtil.cumulateApplyFiles(sqlFile, cumulativeDowntimeSqlLoc, sqlHeader);
                        }
                    }
                }
                // Writing the command back changes the ExecutionStep inside the plan. Command
                // strings read from this step afterwards, here and in later walks, show the
                // rewritten form.
                commandObj.setValue(command.toString());
            }
            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            String mrsFileName = mrsPlugin;
            // When fileList names this service and plugin, the key gets a _parent suffix if the
            // register file's name is also listed, and _child otherwise. Parent and child files
            // are thus registered through separate list files.
            if (fileList.indexOf(serviceName + ":" + pluginID) != -1) {
                String fileName = (new File(registerFile)).getName();
                String checkStr = serviceName + ":" + pluginID + ":" + fileName;
                if (fileList.indexOf(checkStr) != -1) {
                    mrsPlugin = serviceName + "_" + pluginID + "_parent";
                } else {
                    mrsPlugin = serviceName + "_" + pluginID + "_child";
                }
            }
            tempBuf = new StringBuffer(pluginTxtPatch);
            tempBuf.append(mrsPlugin);
            tempBuf.append(".txt");
            String fileName = tempBuf.toString();
            // A key that already has a vertex only gains one more line in its list file, and its
            // step is dropped. Example: two register steps for service s on core give one vertex,
            // and s_core.txt lists both register files.
            if (mrsPlugins.contains(mrsPlugin)) {
                writeIntoFile(fileName, registerFile, "");
                stepToBeRemoved.add(step);
                return null;
            } else {
                mrsPlugins.add(mrsPlugin);
            }
            // Delete this file if it exists from apply and register
            File file = new File(fileName);
            file.delete();
            OPatchOMSEnv.setPatchedList(fileName, "");
            OPatchOMSEnv.setMrsList(fileName, "");
            writeIntoFile(fileName, registerFile, "");
            // Only add mrs node once if there are multiple registerfile for same service and plugin_id
            if (!mrsPluginsList.contains(mrsFileName)) {
                mrsPluginsList.add(mrsFileName);
                nodeAttr.setAttribute("file_list", fileName);
                nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
                nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
            }
            String packagePatchLoc = OPatchOMSEnv.getPatchTopLocation() + File.separator + "files";
            OracleHomePatchMapUtil.resolveGlobalVariables(packagePatchLoc, registerFile);

            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);
            // The register file is attached in both directions, but the presence check runs only
            // for rollback, when apply is false.
            if ((null != registerFile) && !registerFile.equals("")) {
                nodeAttr.setAttribute("registerFile", registerFile);
                // If the register jar is not present, no need to register
                if (!apply && !BuildExecutionGraphUtil.isOmsRegisterPresented(omsOracleHomePath, registerFile)) {
                    stepToBeRemoved.add(step);
                    return null;
                }
            }
            if ((null != registerFileList) && !registerFileList.equals("")) {
                nodeAttr.setAttribute("registerFileList", registerFileList);
            }
            if ((null != pluginID) && !pluginID.equals("")) {
                nodeAttr.setAttribute("pluginID", pluginID);
            }

            ne = new UpdateMRSOperation();
            nodeString = "MRS_Update_Node";
            edgeString = "OMS_MRS_Update_Edge";
            // The service is named in the detail text only on its first register step.
            if (isNewMRSArtifact(ra.getService())) {
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Register MRS artifact \"")
                        .append(ra.getService()).append("\";\n");
            }
        }
        // This branch does not set isAutoNodeAdded, which the deregister branch below still needs
        // for its undeploy-library check; its own flag adds the start op node once.
        if ((action instanceof OmsDeregister || action instanceof RcuRollback) && OMSSessionHelper.isPDBASupported && !isAutoNodeAdded && !startOpRegistered) {
            OPatchAutoLogger.println("************Register start op operation in DB for rollback *******");
            registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            startOpRegistered = true;

        }
        // Like register steps, deregister steps are local-only and skipped in standby sessions.
        if ((action instanceof OmsDeregister) && local && (!OPatchOMSEnv.isStandBy())) {
            // The first deregister of the run adds undeploy-library vertices, but only when
            // StringConstants returns a non-empty file path. The flag is set in either case.
            if (!isAutoNodeAdded) {
                String undeployLibFile = StringConstants.getUndeployLibraryFile(omsOracleHomePath);
                if (!undeployLibFile.equals("")) {
                    addUndeployLibraryForOMSNode(omsOracleHomePath, alg, src, order++, host, allExtraNodes,
                            undeployLibFile);
                }
                isAutoNodeAdded = true;
            }
            OmsDeregister ra = (OmsDeregister) action;
            nodeAttr.setAttribute("multi", "false");
            nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            nodeAttr.setAttribute("updateType", "deregister");
            nodeAttr.setAttribute("service", ra.getService());
            nodeAttr.setAttribute("homeType", ra.getStripe().getHomeType());

            String registerFile = ra.getRegister();
            String registerFileList = ra.getRegisterList();
            String pluginID = ra.getPluginId();
            String serviceName = ra.getService();
            if (null == pluginID || pluginID.equals("")) {
                pluginID = "core";
            }
            String mrsPlugin = serviceName + "_" + pluginID;
            List<ExecutionStep.Command> commandList = step.getCommand();
            StringBuffer buff = new StringBuffer("");
            Iterator iterator = commandList.iterator();
            if (iterator.hasNext()) {
                ExecutionStep.Command commandObj = (ExecutionStep.Command) iterator.next();
                buff.append(commandObj.getValue());
            }
            // A deregister for a different service and plugin first flushes the held-back parent
            // steps, placing their vertices under src starting from the current order.
            if (!(pluginDepStr.equals(serviceName + ":" + pluginID)) && (stepToChangeOrder.size() > 0)) {
                insertParentMRSNodeAndEdge(omsOracleHomePath, alg, src, order, host, local, patchingPhase,
                        allExtraNodes);
            }
            // A deregister whose register file fileList lists as a parent is held back in
            // stepToChangeOrder instead of getting a vertex. It is not added to stepToBeRemoved,
            // so it stays in the plan.
            if (fileList.indexOf(serviceName + ":" + pluginID) != -1) {
                String fileName = (new File(registerFile)).getName();
                String checkStr = serviceName + ":" + pluginID + ":" + fileName;
                if (fileList.indexOf(checkStr) != -1) {
                    pluginDepStr = serviceName + ":" + pluginID;
                    stepToChangeOrder.add(step);
                    return null;
                }
            }
            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);

            if ((null != registerFile) && !registerFile.equals("")) {
                nodeAttr.setAttribute("registerFile", registerFile);
            }
            if ((null != registerFileList) && !registerFileList.equals("")) {
                nodeAttr.setAttribute("registerFileList", registerFileList);
            }
            if ((null != pluginID) && !pluginID.equals("")) {
                nodeAttr.setAttribute("pluginID", pluginID);
            }

            ne = new UpdateMRSOperation();
            nodeString = "MRS_Update_Node";
            edgeString = "OMS_MRS_Update_Edge";

            // The service is named in the detail text only on its first deregister step.
            if (isNewMRSDeRegArtifact(ra.getService())) {
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("De-register MRS artifact \"")
                        .append(ra.getService()).append("\";\n");
            }
        }

        // RCU apply steps are local-only and skipped in standby sessions. Outside downtime mode
        // they first add the NZDT lock acquisition and the update-flag vertex, each at most once,
        // plus an LCM user update when the checks below allow it.
        if ((action instanceof RcuApply) && local && (!OPatchOMSEnv.isStandBy())) {
            if (!OPatchOMSEnv.isDowntimeMode()) {
                if (OPatchOMSEnv.isNZDTMode() && notAcquired) {
                    acquireLCMLock(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                    notAcquired = false;
                }
                // The LCM user update needs NZDT mode, a database user other than sys (compared
                // ignoring case), PDBA support and the update-required flag. It is added for every
                // RCU apply step that meets these conditions.
                if (OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.getDbUser().equalsIgnoreCase("sys")
                        && OMSSessionHelper.isPDBASupported && OMSSessionHelper.isLCMUserUpdateRequire) {
                    OPatchAutoLogger.println("**********Update LCM User*********");
                    updateLCMUser(omsOracleHomePath, alg, src, order, host, allExtraNodes);
                }
                if (runUpdate) {
                    updateFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                    runUpdate = false;
                }
            }

            RcuApply ra = (RcuApply) action;
            nodeAttr.setAttribute("multi", "false");
            // RCU vertices take the database password from OPatchOMSEnv, whereas MRS vertices use
            // the repository password.
            nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
            nodeAttr.setAttribute("updateType", "applypatch");

            String reference = ra.getRcuReference();
            reference = OracleHomePatchMapUtil.resolveGlobalVariables(
                    omsOracleHomePath,
                    reference);
            nodeAttr.setAttribute("rcuReference", reference);
            String pluginHome = ra.getPluginHome();
            pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(
                    omsOracleHomePath,
                    pluginHome);
            nodeAttr.setAttribute("pluginHome", pluginHome);

            // In downtime NZDT mode the RCU SQL is folded into one cumulative downtime file.
            if (OPatchOMSEnv.isDowntimeMode() && OPatchOMSEnv.isNZDTMode()) {
                try {
                    // The list is read once from subpatches_temp in the original home and split on
                    // commas, with surrounding spaces trimmed. Example: "a , b" gives a and b.
                    if (subPatchesList.isEmpty()) {
                        String subPatchesStr = OMSSessionHelper.readFile(
                                OPatchOMSEnv.getOriginalHome() + File.separator + "subpatches_temp");
                        subPatchesList.addAll(Arrays.asList(subPatchesStr.trim().split("\\s*,\\s*")));
                        OPatchAutoLogger.println("Populated the subpatches list " + subPatchesList.size());
                    }
                    String curRcuPatchId = "";
                    // The first listed ID found inside the reference string is taken and then
                    // removed, so the next RCU step is matched against the remaining IDs.
                    for (String patchId : subPatchesList) {
                        patchId = patchId.trim();
                        if (reference.contains(patchId)) {
                            curRcuPatchId = patchId;
                            OPatchAutoLogger.println("Found the patch " + patchId + " in reference " + reference);
                            break;
                        }
                    }
                    // current subpatch is found
                    // remove that from the list
                    subPatchesList.remove(curRcuPatchId);
                    String downTimeSqlLoc = StringConstants.getDowntimeSqlFilePath(OPatchOMSEnv.getPatchloc(),
                            curRcuPatchId);
                    File downTimeSqlFile = new File(
                            downTimeSqlLoc);
                    boolean addRcuStep = true;
                    // A sub-patch without downtime SQL drops the step and yields no vertex.
                    if (!downTimeSqlFile.exists()) {
                        OPatchAutoLogger.println("Downtime RCU does not exists for " + curRcuPatchId);
                        stepToBeRemoved.add(step);
                        return null;
                    } else {
                        OPatchAutoLogger.println("Downtime RCU exists for " + curRcuPatchId);
                        String cumulativeDowntimeSqlLoc = StringConstants.getCumulativeDowntimeSqlFilePath(
                                OPatchOMSEnv.getOriginalHome());
                        // Check if we have already cumulated. if yes, set addRcuStep as false
                        File cumulativeDowntimeSqlFile = new File(cumulativeDowntimeSqlLoc);
                        // If the cumulative file already existed before this call, the SQL is
                        // still appended but the step is dropped. Only a step that finds no
                        // cumulative file keeps its vertex.
                        if (cumulativeDowntimeSqlFile.exists()) {
                            addRcuStep = false;
                        }
                        String sqlHeader = StringConstants.getSQLHeader(OPatchOMSEnv.getOriginalHome(), reference,
                                pluginHome, addRcuStep);
                        // Cumulate the downtime sql into the cumulative file
                        OMSUtil.cumulateApplyFiles(downTimeSqlLoc, cumulativeDowntimeSqlLoc,
                                sqlHeader);
                        // we dont want to add this step to any where. currently returning null
                        if (!addRcuStep) {
                            stepToBeRemoved.add(step);
                            return null;
                        }
                    }
                } catch (Exception e) {
                    OPatchAutoLogger.println("There was an exception while trying to cumulate downtime sqls");
                    throw new RuntimeException(e.getMessage());
                }
            }

            ne = new UpdateRcuOperation();
            nodeString = "Rcu_Update_Node";
            edgeString = "OMS_Rcu_Update_Edge";

            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply RCU artifact with patch \"")
                    .append(reference).append("\";\n");

        }

        // RCU rollback steps are local-only and skipped in standby sessions, and they add no setup
        // vertices.
        if ((action instanceof RcuRollback) && local && (!OPatchOMSEnv.isStandBy())) {
            RcuRollback ra = (RcuRollback) action;
            nodeAttr.setAttribute("multi", "false");
            nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
            nodeAttr.setAttribute("updateType", "rollbackpatch");

            String reference = ra.getRcuReference();
            String tempOmsPath = ".omspatcher_storage/opatchauto_oms";
            // The reference is moved from patch storage to the omspatcher storage area before its
            // variables are resolved. Example: H/.patch_storage/x becomes
            // H/.omspatcher_storage/opatchauto_oms/x.
            reference = reference.replaceFirst(".patch_storage",
                    tempOmsPath);
            reference = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, reference);
            nodeAttr.setAttribute("rcuReference", reference);
            String pluginHome = ra.getPluginHome();
            pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(
                    omsOracleHomePath,
                    pluginHome);
            nodeAttr.setAttribute("pluginHome", pluginHome);

            ne = new UpdateRcuOperation();
            nodeString = "Rcu_Update_Node";
            edgeString = "OMS_Rcu_Update_Edge";

            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback RCU artifact with patch \"")
                    .append(reference).append("\";\n");

        }

        // A step that matched no branch, or matched only on another host or in a standby session,
        // gets no vertex, and its step stays in the plan.
        if (ne == null) {
            return null;
        }
        // Local-only vertices are dropped on remote OMSs. By this point any helper vertices and
        // list files above have already been created.
        if (nodeAttr.getAttribute("multi").equals("false")) {
            if (!local) {
                return null;
            }
        }

        // Add the automation vertex and link it from src
        GraphVertex automationVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
        alg.insertVertex(automationVertex);

        GraphEdge automationEdge = BuildExecutionGraphUtil.getEdge(src, automationVertex, edgeAttr, edgeString + order);
        alg.insertDirectedEdge(src, automationVertex, automationEdge);

        return automationVertex;
    }



  // Adds one rollback node per feature-set group of the installed patches, each linked from root.
  private static void processNonAutoRollback(String[] patchIDs, String oh, GraphVertex root,
                                            AdjacencyListGraph alg, String loc, boolean autoRb, boolean local)
    throws Exception
  {
    String fComponent = null;
    String fVersion = null;
    String refOH = oh;
    String actOnHost = loc;
    HashMap<String, LinkedList<String>> m = new HashMap<>();
    ArrayList<GraphVertex> rollbackNodes = new ArrayList<>();
    GraphVertex gv = null;
    // In auto-rollback mode an extra false flag is passed to the map lookup; other modes use the
    // two-argument form.
    if (autoRb)
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, patchIDs, false);
    else {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, patchIDs);
    }

    String curOH = refOH;
    // A null or empty map stops the build with a RuntimeException.
    if ((m == null) || (m.size() == 0)) {
      throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. OMSPatcher was not able to get the map.");
    }
    List<OPatchPatch> patchList = new ArrayList<>();
    OPatchContext oc = OPatchOMSEnv.getOPatchContext();
    // Every patch ID of every home in the map is resolved to its installed active patch through
    // the OPatch context. The patches are then sorted on relationships before grouping.
    for (String key : m.keySet()) {
      LinkedList<String> patchIDList = m.get(key);
      for (String patchID : patchIDList) {
        OPatchPatch opatchPatch = oc.getInstalledActivePatch(patchID);
        patchList.add(opatchPatch);
      }
    }
    OPatchPatch[] patchArr = new OPatchPatch[patchList.size()];
    patchList.toArray(patchArr);
    patchArr = OMSSessionHelper.sortOnRelationships(patchArr, false);

    // Patches are grouped by feature set, and each group becomes one rollback vertex.
    List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(oh, patchArr);

    // count is raised before each vertex is made, so names and link numbers start at 1. Example:
    // two groups give Rollback_Patch_Node1 and Rollback_Patch_Node2 with link numbers 1 and 2.
    // Both hang off root, with no edge between them.
    int count = 0;
    for (FeatureSetPatchMap fpm : fMap) {
      FeatureSetEntity fe = fpm.getFeatureSetEntity();
      fComponent = fe.getFeatureSetName();
      fVersion = fe.getFeatureSetVersion();

      List<OPatchPatch> pArr = fpm.getOPatchPatchList();
      String[] groupPatchIds = new String[pArr.size()];
      int patchCount = 0;
      // Only the local OMS writes detail text and records commands. Example: a group with patches
      // a and b appends Rollback sub-patch(es) [ a b ] and a newline.
      if (local) {
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback sub-patch(es) [ ");
      }
      for (OPatchPatch p : pArr) {
        String selectedPatch = p.getPatchId();
        groupPatchIds[(patchCount++)] = selectedPatch;
        // Each rolled-back patch adds one to the static processPatchCount, which processAllNodes
        // uses for cross-OMS link numbers.
        processPatchCount += 1;
        if (local) {
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPatch);
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
        }
      }

      if (local) {
        if (autoRb)
        {
          // Keyed by the first requested patch ID, so patchIDs needs at least one element here;
          // every group adds its commands under that same key.
          if (!OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.containsKey(patchIDs[0])) {
            OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.put(patchIDs[0], new ArrayList<String>());
          }
          OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.get(patchIDs[0]).addAll(
            BuildExecutionGraphUtil.getPatchingStepCommands(
            refOH, curOH, groupPatchIds, false));
        }
        else {
          // Ordinary rollbacks append their patching commands to the shared
          // modifiedPatchingStepCommands list.
          OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(
            refOH, curOH, groupPatchIds, false));
        }
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
      }
      count++;
      // The patch IDs that getFilterOutPatchIdsForPatchingCmd returns are passed to the command
      // builder along with the group.
      List<String> filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(groupPatchIds);

      try
      {
        // curOH always equals refOH here, so the patch home and the reference home handed to the
        // attributes are the same.
        Attributes attr = AttributeMap.setPatchRollbackAttr(groupPatchIds, curOH, refOH);
        attr.setAttribute("patchingPhase", "patch");
        attr.setAttribute("ohComp", fComponent);
        attr.setAttribute("ohVersion", fVersion);
        attr.setAttribute("actOnHost", actOnHost);
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("command", 
          BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, 
          groupPatchIds, false, local, filteroutList));
        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

        NodeExecuteVisitor nev = new LocalRollbackOperation();
        gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Node" + count);
        attr = AttributeMap.setDependencyLinkNumber(count);
        alg.insertVertex(gv);
        rollbackNodes.add(gv);

        GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
        alg.insertDirectedEdge(root, gv, omsEdge);
        OLogger.debug("Edge created: " + omsEdge.toString());
      }
      catch (Exception e)
      {
        OLogger.printStackTrace(e);
        throw e;
      }
    }
  }

  // Adds one apply node per feature-set group of the given patches, each linked from root.
  private static void processNonAutoApply(OPatchPatch[] po, String oh, GraphVertex root,
                                         AdjacencyListGraph alg, String loc, boolean local)
    throws Exception
  {
    List<GraphVertex> applyNodes = new ArrayList<>();
    String fComponent = null;
    String fVersion = null;
    String refOH = oh;
    String actOnHost = loc;
    OPatchPatch[] selectedPo = null;
    // Patches are sorted on relationships (with true, where rollback passes false) and grouped by
    // feature set. Each group becomes one LocalApplyOperation vertex.
    po = OMSSessionHelper.sortOnRelationships(po, true);
    List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(oh, po);

    int count = 0;
    for (FeatureSetPatchMap fpm : fMap) {
      FeatureSetEntity fe = fpm.getFeatureSetEntity();
      String curOH = refOH;
      fComponent = fe.getFeatureSetName();
      fVersion = fe.getFeatureSetVersion();

      List<OPatchPatch> pArr = fpm.getOPatchPatchList();
      selectedPo = new OPatchPatch[pArr.size()];
      pArr.toArray(selectedPo);

      // The filter list is built from the group's patch objects. Filtered IDs are also left out of
      // the detail text below.
      List<String> filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(pArr);

      // The apply command works from patch locations rather than IDs, so the group's locations are
      // gathered first.
      String[] selectedPoLoc = new String[selectedPo.length];
      for (int index = 0; index < selectedPoLoc.length; index++) {
        selectedPoLoc[index] = selectedPo[index].getPatchLocation();
      }

      // The static counter grows by the group size. count starts the vertex names at 1, as in the
      // rollback case.
      processPatchCount += selectedPo.length;
      count++;

      try
      {
        Attributes attr = AttributeMap.setPatchApplyAttr(selectedPo, curOH, refOH);
        attr.setAttribute("ohComp", fComponent);
        attr.setAttribute("ohVersion", fVersion);
        attr.setAttribute("actOnHost", actOnHost);
        // Each apply vertex stores the local flag as a string.
        attr.setAttribute("local", local ? "true" : "false");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("command", 
          BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, 
          selectedPoLoc, true, local, filteroutList));
        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        attr.setAttribute("patchingPhase", "patch");

        NodeExecuteVisitor nev = new LocalApplyOperation();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_Node" + count);
        attr = AttributeMap.setDependencyLinkNumber(count);
        alg.insertVertex(gv);
        applyNodes.add(gv);

        GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
        alg.insertDirectedEdge(root, gv, omsEdge);

        // Only the local OMS records commands and detail text. Example: a group of a and b with b
        // filtered out appends Apply sub-patch(es) [ a ] and a newline.
        if (local) {
          OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, 
            selectedPoLoc, true));
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply sub-patch(es) [ ");
          for (int index = 0; index < selectedPo.length; index++) {
            if (!filteroutList.contains(selectedPo[index].getPatchId())) {
              OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPo[index].getPatchId());
              OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
            }
          }
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
        }
        OLogger.debug("Edge created: " + omsEdge.toString());
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
        throw e;
      }
    }
  }




	

/**
 * Adds the downtime closing chain below src on consecutive link numbers: post-NZDT action, edition
 * switch, MRS activation, recompile, lock release, stop blackout, post-downtime action, flag reset
 * and job queue reset. The end op follows when PDBA is supported, then the OMS start and add-OMS
 * steps unless starting is skipped. execute-sql-cmd ends up holding the last SQL vertex.
 */
@SuppressWarnings("unused")
	private static void insertDowntimeNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order,  String host, Map<String, GraphVertex> allExtraNodes) {

		NodeExecuteVisitor nodeVisitor = null;
		Attributes attributes = null;
		Attributes edgeAttributes = null;
		GraphEdge edge = null;
		
        //add new node
        // storing new Map value for the database related steps
        
        //disable jobs
        OPatchAutoLogger.println("************Adding the node to run to run disable the jobs *********");
        nodeVisitor = new SimpleJDBCOperation();

        // Every SQL vertex in this chain starts from setSubmitAutomationNodes and runs through
        // SimpleJDBCOperation. nzdtCommandType holds the NZDTFwkState name for the step.
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getPatchPostNzdtAction(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.MGMT_PATCH_POST_NZDT_ACTION.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex postNzdtActionNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "PATCH_POST_NZDT_ACTION_NODE");
        alg.insertVertex(postNzdtActionNode);


        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, postNzdtActionNode, edgeAttributes, "PATCH_POST_NZDT_ACTION_NODE");
        alg.insertDirectedEdge(src, postNzdtActionNode, edge);

        allExtraNodes.put("execute-sql-cmd", postNzdtActionNode);
        order++;
        
        // storing new Map value for the database related steps
        
        OPatchAutoLogger.println("************Adding the node to run the switch the edition*********");
        nodeVisitor = new SimpleJDBCOperation();

        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        // The edition switch runs as the database user from OPatchOMSEnv, not as the repository
        // user that the neighbouring steps use.
        attributes.setAttribute("username",  OPatchOMSEnv.getDbUser());
        attributes.setAttribute("reposkey",  OPatchOMSEnv.getDbPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getNZDTSwitchEditionCommand(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_SWITCH_EDITION.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex nZDTSwitchEditionNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "NZDT_SWITCH_EDITION_NODE");
        alg.insertVertex(nZDTSwitchEditionNode);


        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, nZDTSwitchEditionNode, edgeAttributes, "NZDT_SWITCH_EDITION_NODE");
        alg.insertDirectedEdge(src, nZDTSwitchEditionNode, edge);

        allExtraNodes.put("execute-sql-cmd", nZDTSwitchEditionNode);
        order++;


        // storing new Map value for the database related steps
        nodeVisitor = new SimpleJDBCOperation();

        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command",BuildExecutionGraphUtil.getNZDTActivateMrsCommand(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_ACTIVATE_MRS.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        
        GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "NZDT_ACTIVATE_MRS_NODE");
        alg.insertVertex(nZDTActivateMrsNode);


        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "NZDT_ACTIVATE_MRS_NODE");
        alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

        allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
        order++;

        
        // storing new Map value for the database related steps
        nodeVisitor = new SimpleJDBCOperation();

        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        // The recompile step also runs as the OPatchOMSEnv database user.
        attributes.setAttribute("username",  OPatchOMSEnv.getDbUser());
        attributes.setAttribute("reposkey",  OPatchOMSEnv.getDbPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getNZDTRecompileCommand(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_RECOMPILE.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        
        GraphVertex nZDTRecompileNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "NZDT_RECOMPILE_NODE");
        alg.insertVertex(nZDTRecompileNode);


        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, nZDTRecompileNode, edgeAttributes, "NZDT_RECOMPILE_NODE");
        alg.insertDirectedEdge(src, nZDTRecompileNode, edge);

        allExtraNodes.put("execute-sql-cmd", nZDTRecompileNode);
        order++;
        
        // The release-lock vertex and every vertex after it take link numbers continuing from
        // order.
        releaseLCMLock(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        
		OPatchAutoLogger.println("************Adding the node to Start agent *********");
        insertStopBlackoutNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        
        // enable the jobs
        OPatchAutoLogger.println("************Adding the node to run to run enable the jobs *********");
        nodeVisitor = new SimpleJDBCOperation();

        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getPatchPostDowntimeAction(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.MGMT_PATCH_POST_DOWNTIME_ACTION.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex postDowntimeActionNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "PATCH_POST_DOWNTIME_ACTION_NODE");
        alg.insertVertex(postDowntimeActionNode);


        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, postDowntimeActionNode, edgeAttributes, "PATCH_POST_DOWNTIME_ACTION_NODE");
        alg.insertDirectedEdge(src, postDowntimeActionNode, edge);

        allExtraNodes.put("execute-sql-cmd", postDowntimeActionNode);
        order++;

        resetFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        
        insertResetJobQueueNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        
        
        if(OMSSessionHelper.isPDBASupported) {
        	OPatchAutoLogger.println("********Register End op operation in DB*******");
        	registerEndOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        	
        }

        // When skipstartoms is set, the OMS start is skipped entirely, and so are the add-OMS
        // library and job steps nested below it.
        if(!OPatchOMSEnv.isSkipStartOms()) {
        	OPatchAutoLogger.println("************Adding the node to start the oms*********");
        	String command=omsOracleHomePath+ File.separator+"bin"+File.separator+"emctl start oms";
        	if(OMSUtil.isWindows()) {
        		command=omsOracleHomePath+ File.separator+"bin"+File.separator+"emctl.bat start oms";
        	}

        	// In a multi-OMS setup the start command gains -connected.
        	if(OPatchOMSEnv.isMultiOMSEnv())
        		command = command+" -connected";

        	nodeVisitor =new SimpleCommandOperation();
        	attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        	attributes.setAttribute("patchingPhase", "start-oms");
        	attributes.setAttribute("logUniqueID", "start_oms");
            attributes.setAttribute("coreOracleHomePath", omsOracleHomePath);
            attributes.setAttribute("msgOnScreen", "Starting the oms ");
            attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());

        	//Setting the details up to invoke the host agent
        	attributes.setAttribute("auto", "true" );
        	attributes.setAttribute("leafNode", "true");
        	attributes.setAttribute("actOnHost", host);
        	attributes.setAttribute("command", command);
        	attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));

        	GraphVertex gv = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "Generic_Command_node");
        	alg.insertVertex(gv);

        	edgeAttributes=AttributeMap.setDependencyLinkNumber(order);              
        	edge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes,"Generic_Command_edge");
        	alg.insertDirectedEdge(src, gv, edge);    
        	allExtraNodes.put("start-oms", gv);

        	order ++;
        	// With stopOMS set, library deployment for additional OMSs follows when a
        	// deploy-library file path is returned. The stopOMS setting is then switched off
        	// through OPatchOMSEnv.
        	if(OPatchOMSEnv.isStopOMSSet()){
                String deployLibFile = StringConstants.getDeployLibraryFile(OPatchOMSEnv.getPatchloc());

                if(!deployLibFile.equals(""))
                {
                    addDeployLibraryForAddOMSNode(omsOracleHomePath, alg, src, order, host, allExtraNodes, deployLibFile);

                }

                OPatchOMSEnv.setStopOMS(false);
            }

        	//submit the jobs
            OPatchAutoLogger.println("OPatchOMSEnv.isSkipAutoPatchAddOMS() "+OPatchOMSEnv.isSkipAutoPatchAddOMS()+ "-------------------- OMSSessionHelper.isRestAPISupported "+OMSSessionHelper.isRestAPISupported);
        	// Unless add-OMS patching is skipped, a multi-OMS setup gets either the TMClient REST
        	// call or, without REST support, the submit-job vertex.
        	if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OPatchOMSEnv.isMultiOMSEnv()) {
        		
        		if(OMSSessionHelper.isRestAPISupported){
        			OPatchAutoLogger.println("************Adding the node to run the TMClient Rest API for add oms patching*********");
        	        nodeVisitor = new SimpleJDBCOperation();

        	        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        	        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        	        attributes.setAttribute("auto", "true");
        	        attributes.setAttribute("leafNode", "true");
        	        attributes.setAttribute("actOnHost", host);
        	        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        	        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        	        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        	        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());
        	        attributes.setAttribute("command", BuildExecutionGraphUtil.getTMClientCommand(omsOracleHomePath));
        	        attributes.setAttribute("nzdtCommandType", NZDTFwkState.RUN_TMCLIENT_API.name());
        	        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        	        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        	        GraphVertex tmClientNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "RUN_TMCLIENT_API_NODE");
        	        alg.insertVertex(tmClientNode);

        	        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        	        edge = BuildExecutionGraphUtil.getEdge(src, tmClientNode, edgeAttributes, "RUN_TMCLIENT_API_NODE");
        	        alg.insertDirectedEdge(src, tmClientNode, edge);

        	        allExtraNodes.put("execute-sql-cmd", tmClientNode);

        	        order++;
        		}        		else {

        			OPatchAutoLogger.println("************Adding the node to submit the job*********");
        			
        	        nodeVisitor = new SimpleJDBCOperation();



        	        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        	        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        	        attributes.setAttribute("auto", "true");
        	        attributes.setAttribute("leafNode", "true");
        	        attributes.setAttribute("actOnHost", host);
        	        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        	        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        	        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        	        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());
        	        attributes.setAttribute("command", BuildExecutionGraphUtil.getSubmitCommand(omsOracleHomePath));
        	        attributes.setAttribute("nzdtCommandType", NZDTFwkState.MULTIOMS_SUBMIT_JOB.name());
        	        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        	        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        	        GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "NZDT_SUBMIT_JOB_NODE");
        	        alg.insertVertex(nZDTSubmitJobNode);


        	        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        	        edge = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttributes, "NZDT_SUBMIT_JOB_NODE");
        	        alg.insertDirectedEdge(src, nZDTSubmitJobNode, edge);

        	        allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);

        		}
        	}
            
            
        }
		// Clearing the flag stops processOneNode from adding this chain again for later plans or
		// OMSs.
		nzdtNode = false ;
	}
	/**
	 * Adds one START_BLACKOUT_TARGETS SQL vertex under src, with its command built from the
	 * original home. As a side effect, it records host as the local host in OPatchOMSEnv.
	 */
	private static void insertStartBlackoutNodesAndEdge(String omsOracleHomePath ,AdjacencyListGraph alg , GraphVertex src , int order , String host, Map<String, GraphVertex> allExtraNodes) {

		NodeExecuteVisitor nodeVisitor = null;
		Attributes attributes = null;
		Attributes edgeAttributes = null;
		GraphEdge edge = null;
				
		//start blackout
		
		nodeVisitor = new SimpleJDBCOperation();

        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());

        attributes.setAttribute("command", BuildExecutionGraphUtil.getStartBlackoutTargetCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.START_BLACKOUT_TARGETS.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex startBlackoutTargetNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "START_BLACKOUT_TARGETS_NODE");
        alg.insertVertex(startBlackoutTargetNode);


        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, startBlackoutTargetNode, edgeAttributes, "START_BLACKOUT_TARGETS_NODE");
        alg.insertDirectedEdge(src, startBlackoutTargetNode, edge);

        allExtraNodes.put("execute-sql-cmd", startBlackoutTargetNode);
        order++;
	}
	



    /**
     * Counterpart of the start helper: adds one STOP_BLACKOUT_TARGETS SQL vertex and also records
     * host in OPatchOMSEnv.
     */
    private static void insertStopBlackoutNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge omsEdge = null;

        nodeVisitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getStopBlackoutTargetCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.STOP_BLACKOUT_TARGETS.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex stopBlackoutTargetNode = BuildExecutionGraphUtil.getNode(
                attributes,
                nodeVisitor,
                null,
                "STOP_BLACKOUT_TARGETS_NODE");
        alg.insertVertex(stopBlackoutTargetNode);

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, stopBlackoutTargetNode, edgeAttributes, "STOP_BLACKOUT_TARGETS_NODE");
        alg.insertDirectedEdge(src, stopBlackoutTargetNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", stopBlackoutTargetNode);
        order++;
    }

    /**
     * Adds one RESET_JOB_QUEUE SQL vertex under src, with its command built from the original
     * home, and records host in OPatchOMSEnv.
     */
    private static void insertResetJobQueueNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge omsEdge = null;

        nodeVisitor = new SimpleJDBCOperation();
        OPatchAutoLogger.println("************Adding the node to reset the job queue process*********");
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getResetJobQueueCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.RESET_JOB_QUEUE.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex targetNode = BuildExecutionGraphUtil.getNode(
                attributes,
                nodeVisitor,
                null,
                "RESET_JOB_QUEUE_NODE");
        alg.insertVertex(targetNode);

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, targetNode, edgeAttributes, "RESET_JOB_QUEUE_NODE");
        alg.insertDirectedEdge(src, targetNode, omsEdge);

        allExtraNodes.put("execute-sql-cmd", targetNode);
        order++;
    }

    /**
     * Adds the closing chain for sessions outside NZDT mode: an optional submit-job vertex, stop
     * blackout, a flag reset for apply, job queue reset, the end op when PDBA is supported, and
     * then an OMS start and an optional TMClient call. Link numbers continue from order, and
     * nonNzdtNode is cleared at the end.
     */
    private static void insertNonNzdtNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge omsEdge = null;
        String patchLoc = OPatchOMSEnv.getPatchloc();

        // For rollback, the patchLoc given to the submit-job vertex becomes the comma-joined user
        // patch IDs. Example: IDs a and b give "a,b".
        String operType = "apply";
        if(OPatchOMSEnv.getSessionType().equals("rollback") ){
            StringBuffer strBuf = new StringBuffer();
            String patchIds[]=OPatchOMSEnv.getUserSuppliedPatchIDs();
            for (int i=0;i<patchIds.length;i++){
                strBuf.append(patchIds[i]+",");
            }
            // Removes the trailing comma. With no patch IDs there is none, and patchLoc stays "".
            if (patchIds.length > 0) {
                strBuf.delete(strBuf.length()-1, strBuf.length());
            }
            patchLoc = strBuf.toString();
            operType = "rollback";
        }

        // The submit-job vertex is used only in multi-OMS setups without REST support and with
        // add-OMS patching not skipped. The REST variant is added after the OMS start instead.
        if (!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OPatchOMSEnv.isMultiOMSEnv()) {
            if (!OMSSessionHelper.isRestAPISupported) {
                OPatchAutoLogger.println("************Adding the node to submit the job*********");
                nodeVisitor = new SimpleJDBCOperation();
                attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                attributes.setAttribute("patchingPhase", "execute-sql-cmd");
                attributes.setAttribute("auto", "true");
                attributes.setAttribute("leafNode", "true");
                attributes.setAttribute("actOnHost", host);
                attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
                attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                attributes.setAttribute("command", BuildExecutionGraphUtil.getSubmitCommand(omsOracleHomePath));
                attributes.setAttribute("nzdtCommandType", NZDTFwkState.MULTIOMS_SUBMIT_JOB.name());
                attributes.setAttribute("patchLoc", patchLoc);
                attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
                GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(
                        attributes,
                        nodeVisitor,
                        null,
                        "NZDT_SUBMIT_JOB_NODE");
                alg.insertVertex(nZDTSubmitJobNode);

                edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
                omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttributes, "NZDT_SUBMIT_JOB_NODE");
                alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge);
                allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
                order++;
            }
        }
        OPatchAutoLogger.println("************Adding the node to start agent *********");
        insertStopBlackoutNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        // The upgrade flag is reset only in apply sessions.
        if (operType.equalsIgnoreCase("apply")) {
            resetFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        }
        insertResetJobQueueNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        if (OMSSessionHelper.isPDBASupported) {
            OPatchAutoLogger.println("********Register End op operation in DB *******");
            registerEndOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        }
        boolean needStartOMS = false;
        String command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl start oms";

        if(OMSUtil.isWindows()) {
            command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl.bat start oms";
        }

        // When starting is skipped, the OMS is still started admin-only unless
        // addDeployLibraryForOMSNode already started the admin server; otherwise a full start is
        // used. Example: with skipping on and the admin server not started, a non-Windows run gets
        // refOH/bin/emctl start oms -admin_only.
        if (OPatchOMSEnv.isSkipStartOms()) {
            if (!isAdminServerStarted) {
                command = command + " -admin_only";
                needStartOMS = true;
            }
        } else {
            needStartOMS = true;
        }
        // The start vertex is added only for apply sessions or multi-OMS setups, so a single-OMS
        // rollback gets no start here.
        if (needStartOMS
                && (operType.equalsIgnoreCase("apply") || OPatchOMSEnv.isMultiOMSEnv())){
            OPatchAutoLogger.println("************Adding the node to start the oms*********");
            OPatchAutoLogger.println("Command used is " + command);
            nodeVisitor = new SimpleCommandOperation();
            attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attributes.setAttribute("patchingPhase", "start-oms");
            attributes.setAttribute("logUniqueID", "start_oms");
            attributes.setAttribute("coreOracleHomePath", omsOracleHomePath);
            attributes.setAttribute("msgOnScreen", "Starting the oms");
            attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attributes.setAttribute("auto", "true");
            attributes.setAttribute("leafNode", "true");
            attributes.setAttribute("actOnHost", host);
            attributes.setAttribute("command", command);
            attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            GraphVertex genericCommandNode = BuildExecutionGraphUtil.getNode(
                    attributes,
                    nodeVisitor,
                    null,
                    "Generic_Command_node");
            alg.insertVertex(genericCommandNode);

            edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
            omsEdge = BuildExecutionGraphUtil.getEdge(src, genericCommandNode, edgeAttributes, "Generic_Command_edge");
            alg.insertDirectedEdge(src, genericCommandNode, omsEdge);
            allExtraNodes.put("start-oms", genericCommandNode);
            order++;



            OPatchAutoLogger.println("OPatchOMSEnv.isSkipAutoPatchAddOMS() " + OPatchOMSEnv.isSkipAutoPatchAddOMS() + " OPatchOMSEnv.isMultiOMSEnv() " + OPatchOMSEnv.isMultiOMSEnv() + " -------------------- OMSSessionHelper.isRestAPISupported " + OMSSessionHelper.isRestAPISupported);
            // The TMClient call follows the start only in a multi-OMS setup with REST support and
            // with add-OMS patching not skipped.
            if (!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OPatchOMSEnv.isMultiOMSEnv()) {
                if(OMSSessionHelper.isRestAPISupported) {
                    OPatchAutoLogger.println("************Adding the node to run the TMClient Rest API for add oms patching*********");
                    nodeVisitor = new SimpleJDBCOperation();
                    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
                    attributes.setAttribute("auto", "true");
                    attributes.setAttribute("leafNode", "true");
                    attributes.setAttribute("actOnHost", host);
                    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
                    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                    attributes.setAttribute("command", BuildExecutionGraphUtil.getTMClientCommand(omsOracleHomePath));
                    attributes.setAttribute("nzdtCommandType", NZDTFwkState.RUN_TMCLIENT_API.name());
                    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
                    GraphVertex tmClientNode = BuildExecutionGraphUtil.getNode(
                            attributes,
                            nodeVisitor,
                            null,
                            "RUN_TMCLIENT_API_NODE");
                    alg.insertVertex(tmClientNode);

                    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge = BuildExecutionGraphUtil.getEdge(src, tmClientNode, edgeAttributes, "RUN_TMCLIENT_API_NODE");
                    alg.insertDirectedEdge(src, tmClientNode, omsEdge);
                    allExtraNodes.put("execute-sql-cmd", tmClientNode);
                    order++;
                }
            }
        }

        // Clearing the flag limits this chain to one per run.
        nonNzdtNode = false;
    }


    /**
     * Returns true the first time a service is seen and records it, then false on every later
     * call; the list lasts for the whole run.
     */
    private static boolean isNewMRSArtifact(String mrsArtifact) {
        if (!mrsArtifacts.contains(mrsArtifact)) {
            mrsArtifacts.add(mrsArtifact);
            return true;
        }
        return false;
    }


    /**
     * The same first-seen test for deregistered services, kept in a separate list.
     */
    private static boolean isNewMRSDeRegArtifact(String mrsArtifact) {
        if (!mrsDeRegArtifacts.contains(mrsArtifact)) {
            mrsDeRegArtifacts.add(mrsArtifact);
            return true;
        }
        return false;
    }

    /**
     * Adds content to one of two in-memory lists that OPatchOMSEnv keeps per file name, then
     * rewrites the whole file from both. Content containing patched_metadata goes to the patched
     * list, and anything else goes to the MRS list. The file holds the patched list and then the
     * MRS list, each followed by a newline when non-empty.
     */
    private static void writeIntoFile(String fileName, String content, String data) {
        try {
            //Writing into a file
            File file = new File(fileName);
            // Opening the FileWriter truncates the file, which is why both lists are written out
            // in full every time. Example: writing a and then b to the MRS list leaves the file as
            // a, newline, b, newline.
            FileWriter fw = new FileWriter(file);
            StringBuffer patchedList = new StringBuffer();
            StringBuffer mrsList = new StringBuffer();
            if (content.indexOf("patched_metadata") != -1) {
                //append to the patched artifact list
                String patchedContent = OPatchOMSEnv.getPatchedList(fileName);
                patchedList.append(patchedContent);
                if (!patchedContent.equals("")) {
                    patchedList.append("\n");
                }
                patchedList.append(content);
                OPatchOMSEnv.setPatchedList(fileName, patchedList.toString());
            } else {
                //append to the mrs artifact list
                String mrsContent = OPatchOMSEnv.getMrsList(fileName);
                mrsList.append(mrsContent);
                if (!mrsContent.equals("")) {
                    mrsList.append("\n");
                }
                mrsList.append(content);
                OPatchOMSEnv.setMrsList(fileName, mrsList.toString());
            }
            // Writing both list patched and mrs to file
            String str = OPatchOMSEnv.getPatchedList(fileName);
            fw.write(str);
            if (!str.equals("")) {
                fw.write("\n");
            }
            str = OPatchOMSEnv.getMrsList(fileName);
            fw.write(str);
            if (!str.equals("")) {
                fw.write("\n");
            }
            fw.close();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            System.out.println(e);
        }
    }


    /**
     * Splits the command on whitespace and replaces the pair -file x with -file_list fileName,
     * keeping every other token. Example: register -file a.xml -service s with fileName L gives
     * register -file_list L -service s with a trailing space. A trailing -file with no value makes
     * nextToken throw NoSuchElementException.
     */
    private static StringBuffer getCommand(String command, String fileName) {
        String str = "";
        StringBuffer newCmd = new StringBuffer();
        StringTokenizer strToken = new StringTokenizer(command);
        while (strToken.hasMoreTokens()) {
            str = strToken.nextToken().trim();
            if (str.equals("-file")) {
                str = "-file_list " + fileName;
                strToken.nextToken();
            }
            newCmd.append(str);
            newCmd.append(" ");
        }
        return newCmd;
    }

    /**
     * Adds one NZDT_ACQUIRE_LOCK SQL vertex under src, with repository credentials and a command
     * built from the original home. The notAcquired check in the caller keeps it to one per run.
     */
    private static void acquireLCMLock(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge omsEdge = null;

        OPatchAutoLogger.println("************Proceeding to acquire the lock*********");
        nodeVisitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getAcquireLockCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_ACQUIRE_LOCK.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex acquireLockNode = BuildExecutionGraphUtil.getNode(
                attributes,
                nodeVisitor,
                null,
                "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertVertex(acquireLockNode);

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, acquireLockNode, edgeAttributes, "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertDirectedEdge(src, acquireLockNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", acquireLockNode);
        order++;
    }


  /*
   * Builds the execution graph for the OMS patching flow. The helpers below each
   * add one step node and its dependency edge to the graph, such as lock handling,
   * flag updates, backup prompts and OP registration.
   */
  private static void releaseLCMLock(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    OPatchAutoLogger.println("************Proceeding to release the lock*********");
    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
    attributes.setAttribute("command", BuildExecutionGraphUtil.getReleaseLockCommand(OPatchOMSEnv.getOriginalHome()));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_RELEASE_LOCK.name());
    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    GraphVertex releaseLockNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_RELEASE_LOCK_NODE");
    alg.insertVertex(releaseLockNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, releaseLockNode, edgeAttributes, "NZDT_RELEASE_LOCK_NODE");
    alg.insertDirectedEdge(src, releaseLockNode, edge);

    allExtraNodes.put("execute-sql-cmd", releaseLockNode);
    order += 1;
  }


  /**
   * Adds one UPD_FLAG_VALUE SQL vertex. RCU apply processing outside downtime mode calls it once
   * per run.
   */
  private static void updateFlagStep(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    OPatchAutoLogger.println("************ Updating the Upgrade Flag *********");
    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
    attributes.setAttribute("command", BuildExecutionGraphUtil.getUpdateFlagCommand(OPatchOMSEnv.getOriginalHome()));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.UPD_FLAG_VALUE.name());
    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    GraphVertex updateFlagNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPD_FLAG_VALUE_NODE");
    alg.insertVertex(updateFlagNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, updateFlagNode, edgeAttributes, "UPD_FLAG_VALUE_NODE");
    alg.insertDirectedEdge(src, updateFlagNode, edge);

    allExtraNodes.put("execute-sql-cmd", updateFlagNode);
    order += 1;
  }

  /**
   * Adds one RESET_FLAG_VALUE SQL vertex. Both closing chains call it, the non-NZDT chain only for
   * apply.
   */
  private static void resetFlagStep(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    OPatchAutoLogger.println("************ Resetting the upgrade flag value *********");
    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
    attributes.setAttribute("command", BuildExecutionGraphUtil.getResetFlagCommand(OPatchOMSEnv.getOriginalHome()));
     attributes.setAttribute("nzdtCommandType", NZDTFwkState.RESET_FLAG_VALUE.name());
     attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
     attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    GraphVertex resetFlagNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "RESET_FLAG_VALUE_NODE");
    alg.insertVertex(resetFlagNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, resetFlagNode, edgeAttributes, "RESET_FLAG_VALUE_NODE");
    alg.insertDirectedEdge(src, resetFlagNode, edge);

    allExtraNodes.put("execute-sql-cmd", resetFlagNode);
    order += 1;
  }

  /**
   * Adds one NZDT_PROMPT_FOR_BACKUP SQL vertex. In downtime mode it comes just before the
   * job-queue-to-zero vertex.
   */
  private static void promptForBackup(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    OPatchAutoLogger.println("************Adding the node to prompt for backup*********");
    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
    attributes.setAttribute("command", BuildExecutionGraphUtil.getPromptForBackup(OPatchOMSEnv.getOriginalHome()));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_PROMPT_FOR_BACKUP.name());
    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    GraphVertex promptBackupNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_PROMPT_BACKUP_NODE");
    alg.insertVertex(promptBackupNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, promptBackupNode, edgeAttributes, "NZDT_PROMPT_BACKUP_NODE");
    alg.insertDirectedEdge(src, promptBackupNode, edge);

    allExtraNodes.put("execute-sql-cmd", promptBackupNode);
    order += 1;
  }


  /**
   * Adds one REGISTER_START_OP SQL vertex, taking the shared SQL attributes from setCommonAttr.
   */
  private static void registerStartOP(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes = setCommonAttr(attributes, omsOracleHomePath,  host);
    attributes.setAttribute("command", BuildExecutionGraphUtil.registerStartOpCommand(OPatchOMSEnv.getOriginalHome()));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_START_OP.name());

    GraphVertex registerStartOpNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_START_OP_NODE");
    alg.insertVertex(registerStartOpNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, registerStartOpNode, edgeAttributes, "REGISTER_START_OP_NODE");
    alg.insertDirectedEdge(src, registerStartOpNode, edge);

    allExtraNodes.put("execute-sql-cmd", registerStartOpNode);
    order += 1;
  }

  /**
   * Adds the matching REGISTER_END_OP vertex, which either closing chain places when PDBA is
   * supported.
   */
  private static void registerEndOP(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes = setCommonAttr(attributes, omsOracleHomePath,  host);
    attributes.setAttribute("command",BuildExecutionGraphUtil.registerEndOpCommand((OPatchOMSEnv.getOriginalHome())));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_END_OP.name());

    visitor = new SimpleJDBCOperation();

    GraphVertex registerEndOpNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_END_OP_NODE");
    alg.insertVertex(registerEndOpNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, registerEndOpNode, edgeAttributes, "REGISTER_END_OP_NODE");
    alg.insertDirectedEdge(src, registerEndOpNode, edge);

    allExtraNodes.put("execute-sql-cmd", registerEndOpNode);
    order += 1;
  }

  /**
   * Adds one UPDATE_LCM_USER SQL vertex with the shared attributes from setCommonAttr.
   */
  private static void updateLCMUser(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes = setCommonAttr(attributes, omsOracleHomePath,  host);
    attributes.setAttribute("command",BuildExecutionGraphUtil.updateLCMUser((OPatchOMSEnv.getOriginalHome())));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.UPDATE_LCM_USER.name());

    visitor = new SimpleJDBCOperation();

    GraphVertex updateLCMUserNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPDATE_LCM_USER");
    alg.insertVertex(updateLCMUserNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, updateLCMUserNode, edgeAttributes, "UPDATE_LCM_USER");
    alg.insertDirectedEdge(src, updateLCMUserNode, edge);

    allExtraNodes.put("execute-sql-cmd", updateLCMUserNode);
    order += 1;
  }

  /**
   * Sets the attributes shared by every repository SQL vertex on the given object and returns that
   * same object. The caller still has to add command and nzdtCommandType.
   */
  private static Attributes setCommonAttr(Attributes attributes, String omsOracleHomePath, String host)
  {
    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    return attributes;
  }

  /**
   * Adds one NZDT_SET_JOB_QUEUE_TO_ZERO SQL vertex in downtime mode. The closing chains later add
   * the reset-job-queue vertex.
   */
  private static void setJQPToZeroNZDT(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    OPatchAutoLogger.println("************Adding the node to set the Job Queue Process to zero*********");
    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    attributes.setAttribute("patchingPhase", "execute-sql-cmd");
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
    attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
    attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());

    attributes.setAttribute("command", BuildExecutionGraphUtil.getJobQueueToZeroCommand(OPatchOMSEnv.getOriginalHome()));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SET_JOB_QUEUE_TO_ZERO.name());
    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    GraphVertex jobQueueToZeroNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
    alg.insertVertex(jobQueueToZeroNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, jobQueueToZeroNode, edgeAttributes, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
    alg.insertDirectedEdge(src, jobQueueToZeroNode, edge);

    allExtraNodes.put("execute-sql-cmd", jobQueueToZeroNode);
    order += 1;
  }

  /**
   * Adds a SimpleCommandOperation vertex that runs emctl stop oms -force -all from the reference
   * home. It is stored under stop-oms, so processAllNodes can chain the stops of consecutive OMSs.
   */
  private static void insertStopOMSNodesAndEdge(String refOH, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes) {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    StringBuffer commandBuf = new StringBuffer(refOH);
    commandBuf.append(File.separator).append("bin").append(File.separator);

   // Windows uses emctl.bat; other platforms use emctl.
   if (OMSUtil.isWindows()){
     commandBuf.append("emctl.bat ");
   }else{
     commandBuf.append("emctl ");
   }

   String command = commandBuf.toString() + (" stop oms -force -all");

    visitor = new SimpleCommandOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(refOH);
    attributes.setAttribute("patchingPhase", "stop-oms");
    attributes.setAttribute("logUniqueID", "stop_oms");
    attributes.setAttribute("coreOracleHomePath", refOH);
    attributes.setAttribute("msgOnScreen", "Stopping the OMS.....");
    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
    attributes.setAttribute("auto", "true");
    attributes.setAttribute("leafNode", "true");
    attributes.setAttribute("actOnHost", host);
    attributes.setAttribute("command", command);
    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

    GraphVertex gv = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "Generic_Command_node");
    alg.insertVertex(gv);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
    alg.insertDirectedEdge(src, gv, edge);

    allExtraNodes.put("stop-oms", gv);
    order += 1;
  }

  




    /**
     * On Windows, first starts the admin server only. Then adds one undeploy vertex for each
     * library named as a key in the given properties file; the values are not read. On Windows, a
     * stop-OMS vertex follows at the end. All vertices take consecutive link numbers from order.
     */
    private static void addUndeployLibraryForOMSNode(String refOH,
            AdjacencyListGraph alg, GraphVertex src, int order, String host,
            Map<String, GraphVertex> allExtraNodes, String undeployLibFile) {
        NodeExecuteVisitor visitor = null;
        Attributes nodeAttr = null;
        Attributes edgeAttr = null;
        GraphEdge edge = null;
        StringBuffer command = new StringBuffer(refOH);
        command.append(File.separator);
        command.append("bin");
        command.append(File.separator);
        if (OMSUtil.isWindows())
            command.append("emctl.bat ");
        else
            command.append("emctl ");


        GraphVertex vertex = null;
        String cmd = "";
        if (OPatchOMSEnv.isWindows()) {
            OPatchAutoLogger.println("************Adding the node to start the admin*********");

            cmd=command.toString() + " start oms -admin_only";
            visitor=new SimpleCommandOperation();
            nodeAttr=AttributeMap.setSubmitAutomationNodes(refOH);
            nodeAttr.setAttribute("patchingPhase", "start_admin");
            nodeAttr.setAttribute("logUniqueID", "start_admin");
            nodeAttr.setAttribute("coreOracleHomePath", refOH);
            nodeAttr.setAttribute("msgOnScreen", "Starting the ADMIN .....");
            nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            nodeAttr.setAttribute("auto", "true");
            nodeAttr.setAttribute("leafNode", "true");
            nodeAttr.setAttribute("actOnHost", host);
            nodeAttr.setAttribute("command", cmd);
            nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
            vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
            alg.insertVertex(vertex);
            edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
            alg.insertDirectedEdge(src, vertex, edge);
            allExtraNodes.put("start_admin", vertex);
            order++;
        }
        try {
            Properties properties = new Properties();
            // Any failure reading the file is rethrown as a RuntimeException carrying the message.
            try (FileInputStream fis = new FileInputStream(undeployLibFile)) {
                properties.load(fis);
            }
            // Properties keys come back in no fixed order, so the order of the undeploy vertices
            // is not tied to the line order in the file.
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                String library_name = (String) enumeration.nextElement();
                properties.getProperty(library_name);
                OPatchAutoLogger.println("************Adding the node to undeploy library *********" + library_name);

                cmd = command.toString() + " config oms undeploy_library -library_name  " + library_name;
                visitor = new SimpleCommandOperation();
                nodeAttr = AttributeMap.setSubmitAutomationNodes(refOH);
                nodeAttr.setAttribute("patchingPhase", "undeploy_library");
                nodeAttr.setAttribute("logUniqueID", "undeploy_library");
                nodeAttr.setAttribute("coreOracleHomePath", refOH);
                nodeAttr.setAttribute("msgOnScreen", "Undeploying Library  ....." + library_name);
                nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                nodeAttr.setAttribute("auto", "true");
                nodeAttr.setAttribute("leafNode", "true");
                nodeAttr.setAttribute("actOnHost", host);
                nodeAttr.setAttribute("command", cmd);
                nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
                alg.insertVertex(vertex);
                edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
                alg.insertDirectedEdge(src, vertex, edge);
                allExtraNodes.put("undeploy_library", vertex);
                order++;
            }
            if ( OPatchOMSEnv.isWindows() ) {
                OPatchAutoLogger.println("************Adding the node to stop the oms*********");
                insertStopOMSNodesAndEdge(refOH,alg,src,order++,host,allExtraNodes);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Always starts the admin server only and marks it as started. When StringConstants returns a
     * deploy-library file path, it then adds one deploy vertex per entry, where the key is the
     * library name and the value is the jar path relative to refOH.
     */
    private static void addDeployLibraryForOMSNode(String refOH,
                                                     AdjacencyListGraph alg, GraphVertex src, int order, String host,
                                                     Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes nodeAttr = null;
        Attributes edgeAttr = null;
        GraphEdge edge = null;
        StringBuffer command = new StringBuffer(refOH);
        command.append(File.separator);
        command.append("bin");
        command.append(File.separator);
        if (OMSUtil.isWindows())
            command.append("emctl.bat ");
        else
            command.append("emctl ");

        OPatchAutoLogger.println("************Adding the node to start the admin*********");

        String cmd=command.toString() + " start oms -admin_only";
        visitor=new SimpleCommandOperation();
        nodeAttr=AttributeMap.setSubmitAutomationNodes(refOH);
        nodeAttr.setAttribute("patchingPhase", "start_admin");
        nodeAttr.setAttribute("logUniqueID", "start_admin");
        nodeAttr.setAttribute("coreOracleHomePath", refOH);
        nodeAttr.setAttribute("msgOnScreen", "Starting the ADMIN .....");
        nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        nodeAttr.setAttribute("auto", "true");
        nodeAttr.setAttribute("leafNode", "true");
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command", cmd);
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        GraphVertex vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
        alg.insertVertex(vertex);
        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
        alg.insertDirectedEdge(src, vertex, edge);
        allExtraNodes.put("start_admin", vertex);
        order++;
        isAdminServerStarted = true;
        String deployLibFile = StringConstants.getDeployLibraryFile(OPatchOMSEnv.getPatchloc());
        if(! deployLibFile.equals("")) {
            try {
                Properties properties = new Properties();
                try (FileInputStream fis = new FileInputStream(deployLibFile)) {
                    properties.load(fis);
                }
                Enumeration enumeration = properties.keys();
                while (enumeration.hasMoreElements()) {
                    String library_name = (String) enumeration.nextElement();
                    String jar_name = properties.getProperty(library_name);
                    OPatchAutoLogger.println("************Adding the node to deploy library *********" + library_name);

                    // Example: entry L=lib/x.jar gives refOH/bin/emctl with config oms
                    // deploy_library -library_name L -jar_name refOH/lib/x.jar. Multi-OMS NZDT
                    // runs append -first_oms_only.
                    cmd = command.toString() + " config oms deploy_library -library_name " + library_name + " -jar_name " + refOH + File.separator + jar_name;
                    if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isNZDTMode()) {
                        cmd += " -first_oms_only";
                    }
                    OPatchAutoLogger.println("**The command is " + cmd);
                    visitor = new SimpleCommandOperation();
                    nodeAttr = AttributeMap.setSubmitAutomationNodes(refOH);
                    nodeAttr.setAttribute("patchingPhase", "deploy_library");
                    nodeAttr.setAttribute("logUniqueID", "deploy_library");
                    nodeAttr.setAttribute("coreOracleHomePath", refOH);
                    nodeAttr.setAttribute("msgOnScreen", "Deploying Library  ....." + library_name);
                    nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                    nodeAttr.setAttribute("auto", "true");
                    nodeAttr.setAttribute("leafNode", "true");
                    nodeAttr.setAttribute("actOnHost", host);
                    nodeAttr.setAttribute("command", cmd);
                    nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                    vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
                    alg.insertVertex(vertex);
                    edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                    edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
                    alg.insertDirectedEdge(src, vertex, edge);
                    allExtraNodes.put("deploy_library", vertex);
                    order++;
                }
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Same as the deploy helper above but without the admin start, and every command ends with
     * -additional_oms_only. A read failure becomes a RuntimeException.
     */
    private static void addDeployLibraryForAddOMSNode(String refOH,
            AdjacencyListGraph alg, GraphVertex src, int order, String host,
            Map<String, GraphVertex> allExtraNodes, String deployLibFile) {
        NodeExecuteVisitor visitor = null;
        Attributes nodeAttr = null;
        Attributes edgeAttr = null;
        GraphEdge edge = null;
        StringBuffer command = new StringBuffer(refOH);
        command.append(File.separator);
        command.append("bin");
        command.append(File.separator);
        if (OMSUtil.isWindows())
            command.append("emctl.bat ");
        else
            command.append("emctl ");

        try {
            Properties properties = new Properties();
            try (FileInputStream fis = new FileInputStream(deployLibFile)) {
                properties.load(fis);
            }
            String cmd = "";
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                String library_name = (String) enumeration.nextElement();
                String jar_name = properties.getProperty(library_name);
                OPatchAutoLogger.println("************Adding the node to deploy library for add oms *********" + library_name);

                cmd = command.toString() + " config oms deploy_library -library_name " + library_name + " -jar_name " + refOH + File.separator + jar_name + " -additional_oms_only";
                visitor = new SimpleCommandOperation();
                nodeAttr = AttributeMap.setSubmitAutomationNodes(refOH);
                nodeAttr.setAttribute("patchingPhase", "deploy_library");
                nodeAttr.setAttribute("logUniqueID", "deploy_library");
                nodeAttr.setAttribute("coreOracleHomePath", refOH);
                nodeAttr.setAttribute("msgOnScreen", "Deploying Library  ....." + library_name);
                nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                nodeAttr.setAttribute("auto", "true");
                nodeAttr.setAttribute("leafNode", "true");
                nodeAttr.setAttribute("actOnHost", host);
                nodeAttr.setAttribute("command", cmd);
                nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                GraphVertex vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
                alg.insertVertex(vertex);
                edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
                alg.insertDirectedEdge(src, vertex, edge);
                allExtraNodes.put("deploy_library", vertex);
                order++;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Unless starting is skipped, starts the OMS disconnected on the patching edition, using emctl
     * from the original home. It then stops each additional OMS by name.
     */
    private static void startOmsDisconnect(String refOH, AdjacencyListGraph alg, GraphVertex src, int order, String host,
            Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes nodeAttr = null;
        Attributes edgeAttr = null;
        GraphEdge edge = null;
        OPatchAutoLogger.println("************Adding the node to start the oms in disconnect*********");
        GraphVertex vertex = null;
        StringBuffer command = new StringBuffer(OPatchOMSEnv.getOriginalHome());
        command.append(File.separator);
        command.append("bin");
        command.append(File.separator);
        if (OMSUtil.isWindows())
            command.append("emctl.bat ");
        else
            command.append("emctl ");

        String cmd = "";
        if(!(OPatchOMSEnv.isSkipStartOms())) {
            cmd = command.toString() + " start oms -disconnected -edition "
                    + OPatchOMSEnv.getPatchingEditionName();
            visitor = new SimpleCommandOperation();
            nodeAttr = AttributeMap.setSubmitAutomationNodes(refOH);
            nodeAttr.setAttribute("patchingPhase", "start-disconnect");
            nodeAttr.setAttribute("logUniqueID", "start_disconnect");
            nodeAttr.setAttribute("coreOracleHomePath", refOH);
            nodeAttr.setAttribute("msgOnScreen", "Starting the OMS in disconnected mode ...");
            nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            nodeAttr.setAttribute("auto", "true");
            nodeAttr.setAttribute("leafNode", "true");
            nodeAttr.setAttribute("actOnHost", host);
            nodeAttr.setAttribute("command", cmd);
            nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
            vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
            alg.insertVertex(vertex);
            edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
            alg.insertDirectedEdge(src, vertex, edge);
            allExtraNodes.put("start-disconnect", vertex);
            order++;
        }
        // The stop command is appended to the same buffer, so it follows the emctl path directly.
        command.append("stop oms -force -oms_name ");
        // add oms names are separated by '|'
        String allAddOmsNames = OMSSessionHelper.getAddOmsNames();
        // The names are split on '|'. Example: a|b gives two stop vertices, for a and then b, each
        // with the repository password as feederPwd. An empty string gives none.
        if (allAddOmsNames.length() > 0) {
            OPatchAutoLogger.println("************Adding the node to stop the add oms *********");
            StringTokenizer strToken = new StringTokenizer(allAddOmsNames, "|");
            while (strToken.hasMoreTokens()) {
                String omsname = strToken.nextToken().trim();
                cmd = command.toString() + " " + omsname;
                visitor = new SimpleCommandOperation();
                nodeAttr = AttributeMap.setSubmitAutomationNodes(refOH);
                nodeAttr.setAttribute("patchingPhase", "stop-addoms");
                nodeAttr.setAttribute("logUniqueID", "stop_addoms");
                nodeAttr.setAttribute("coreOracleHomePath", refOH);
                nodeAttr.setAttribute("msgOnScreen", "Stopping the add oms : " + omsname);
                nodeAttr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                nodeAttr.setAttribute("auto", "true");
                nodeAttr.setAttribute("leafNode", "true");
                nodeAttr.setAttribute("actOnHost", host);
                nodeAttr.setAttribute("command", cmd);
                nodeAttr.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
                alg.insertVertex(vertex);
                edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
                alg.insertDirectedEdge(src, vertex, edge);
                allExtraNodes.put("stop-addoms", vertex);
                order++;
            }
        }
    }





    /**
     * Builds the held-back parent deregister steps in reverse order of arrival, one local-only
     * UpdateMRSOperation vertex each under src, with link numbers and deploy keys counting up from
     * order, and then empties the queue. Only deregister steps are ever queued, so the cast holds.
     * Example: queued P1 and P2 give P2 at order and P1 at order+1.
     */
    private static void insertParentMRSNodeAndEdge(String refOH, AdjacencyListGraph alg, GraphVertex src,
                                                   int order, String actOnHost, boolean leafNode, String phase,
                                                   Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        // create an MRS node and one edge per step.
        String nodeName = "";
        String edgeName = "";
        Collections.reverse(stepToChangeOrder);
        for (ExecutionStep step : stepToChangeOrder) {
            Attributes nodeAttr = AttributeMap.setEmpty();
            nodeAttr.setAttribute("actOnHost", actOnHost);
            nodeAttr.setAttribute("command",
                    BuildExecutionGraphUtil.getExecutionStepCommandString(step));
            nodeAttr.setAttribute("exec_command",
                    BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
            nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
            nodeAttr.setAttribute("leafNode", "true");
            nodeAttr.setAttribute("multi", "true");
            nodeAttr.setAttribute("auto", "true");
            nodeAttr.setAttribute("coreOracleHomePath",refOH);
            nodeAttr.setAttribute("ExecutionStep", step);
            nodeAttr.setAttribute("patchingPhase", phase);
            // These vertices are always marked as rollback actions, whatever the session type.
            nodeAttr.setAttribute("ActionType", "rollback");
            Attributes edgeAttr;
            edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            ActionType action = step.getAutomationAction();
            OmsDeregister deregisterAction = (OmsDeregister) action;
            nodeAttr.setAttribute("multi", "false");
            nodeAttr.setAttribute("reposkey", ProductDriverWrapper
                    .getReposPassword());
            nodeAttr.setAttribute("updateType", "deregister");
            nodeAttr.setAttribute("service", deregisterAction.getService());
            nodeAttr.setAttribute("homeType", deregisterAction
                    .getStripe().getHomeType());
            String registerFile = deregisterAction.getRegister();
            String registerFileList = deregisterAction.getRegisterList();
            String pluginID = deregisterAction.getPluginId();
            deregisterAction.getService();
            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(
                    refOH, registerFile);
            registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(
                    refOH, registerFileList);
            if (null != registerFile && !registerFile.equals("")) {
                nodeAttr.setAttribute("registerFile", registerFile);
            }
            if (null != registerFileList && !registerFileList.equals("")) {
                nodeAttr.setAttribute("registerFileList", registerFileList);
            }
            if (null != pluginID && !pluginID.equals("")) {
                nodeAttr.setAttribute("pluginID", pluginID);
            }
            visitor =  new UpdateMRSOperation();
            nodeName = "MRS_Update_Node";
            edgeName = "OMS_MRS_Update_Edge";
            GraphVertex mrsVertex = BuildExecutionGraphUtil
                    .getNode(nodeAttr, visitor, null, nodeName
                            + order);
            alg.insertVertex(mrsVertex);
            GraphEdge edge = BuildExecutionGraphUtil.getEdge
                    (src, mrsVertex, edgeAttr, edgeName + order);
            alg.insertDirectedEdge(src, mrsVertex, edge);
            allExtraNodes.put("deploy "+order, mrsVertex);
            order++;
        }
        stepToChangeOrder.clear();
    }

}
