package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import model.SystemInstance;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.InterviewOperation;
import oracle.opatchauto.oms.executionframework.oms.AdminServerLockPrerequisite;
import oracle.opatchauto.oms.executionframework.oms.RepInterview;
import oracle.opatchauto.oms.executionframework.oms.StopAdminServerForWindowsOperation;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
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
   */
  protected static int                     processPatchCount = 0;
  private static List<ExecutionStep>       stepToBeRemoved   = new ArrayList<ExecutionStep>();
  private static List<ExecutionStep>       stepToChangeOrder = new ArrayList<ExecutionStep>();
  private static String                    pluginDepStr      = "";
  private static String                    fileList          = "";
  private static boolean                   nzdtNode          = true;
  private static boolean                   nonNzdtNode       = true;
  private static boolean                   notAcquired       = true;
  private static boolean                   notGranted        = true;
  private static boolean                   notPrompted       = true;
  private static boolean                   jqpSetToZero      = true;
  private static boolean                   runUpdate         = true;
  private static boolean                   runReset          = true;
  private static boolean                   isAutoNodeAdded   = false;
  private static boolean                   startDisconnect   = true;
  private static boolean                   isAdminServerStarted = false;
  private static List<String>              subPatchesList    = new ArrayList<String>();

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
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);
    int order = 0;
    List<SystemPatch> applicableSysPatchList = new ArrayList<SystemPatch>();
    List<SubPatch> applicableSubPatchList = new ArrayList<SubPatch>();
    // Only applicable patches get nodes. Both arrays must be non-null, and if they are empty the
    // returned graph holds only the root vertex.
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
      String sysPatchApplyCmd = OMSSessionHelper.constructOPatchAutoApplyCommandForExecution(patchLoc, 
                                                                                             refOH, 
                                                                                             ignoreAutomation,
                                                                                             bitOnly, 
                                                                                             oa);
      commandArr.add(sysPatchApplyCmd);
      String commitCmd = "";
      String commandStr = OLogger.getString("OUI-68066", new Object[]{patchLoc});
      // The order counter runs on across both loops, so system patches take the first link numbers
      // and one-offs continue after them. For example, two system patches and three one-offs give
      // 0 and 1, then 2, 3 and 4. new String(repPwd) throws a NullPointerException when repPwd is
      // null, so a caller must pass a non-null array whenever at least one system patch is
      // applicable.
      insertSimpleCommandNode(refOH, patchLoc, commandArr, commandStr, alg, 
                              order++, root, "", true, "", true, "", new String(repPwd), sysPatchID, oa);
    }
    for(int i = 0; i < applicableSubPatchList.size(); i++)
    {
      List<String> commandArr = new ArrayList<String>(); 
      SubPatch sub = applicableSubPatchList.get(i);
      String patchLoc = sub.getSubPatchLocation();
      String patchID = sub.getSubPatchID();
      String oh = sub.getOHRelationship().getOracleHome();
      String subPatchApplyCmd = OMSSessionHelper.constructOPatchNApplyCommandForExecution(patchLoc, 
                                                                                          refOH, 
                                                                                          oh,
                                                                                          oa);
      commandArr.add(subPatchApplyCmd);
      String commitCmd = "";
      String commandStr = OLogger.getString("OUI-68069", new Object[]{patchLoc});
      // One-offs pass an empty password, unlike system patches. Each one-off is applied against
      // the Oracle home in its own relationship, while refOH still goes along as the reference
      // home.
      insertSimpleCommandNode(refOH, patchLoc, commandArr, commandStr, alg, 
                              order++, root, "", true, "", true, "", "", patchID, oa);
    }
    // Index 0 is the graph and index 1 is its root vertex. Every builder in this class returns
    // this same two-slot layout, and callers depend on it.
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
    // In repository driver mode only the single repository prompt is added and automation is never
    // read, so it may be null there. Otherwise automation and its variables list must be non-null.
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

  public static void processRepInterview(GraphVertex root, AdjacencyListGraph alg)
  {
    OLogger.debug("BuildExecutionGraph::processRepInterview() called");
    int order = 0;
    //Adding the repository interview node.
    Attributes interviewNodeAttr = AttributeMap.setEmpty();
    String promptMsg = OLogger.getString("OUI-68065");
    interviewNodeAttr.setAttribute("key", "reposkey");
    interviewNodeAttr.setAttribute("prompt", promptMsg);
    // The repository prompt is always required and never marked secured.
    interviewNodeAttr.setAttribute("required", "true");
    interviewNodeAttr.setAttribute("secured", "false");
    // This is the only node, so its name and link number always use 0.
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
        // Flags travel as the strings "true" and "false", not as booleans.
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
        // The counter advances only for variables that get a node, so names and link numbers stay
        // contiguous. For example, variables A (no prompt), B and C give Interview_Node0 for B and
        // Interview_Node1 for C.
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
    OLogger.debug("BuildExecutionGraph::buildDeploymentPrereqGraph() called");
    AdjacencyListGraph alg = new AdjacencyListGraph(true);
    GraphVertex root = null;
    //Insert a top level dummy node for tracking as root node.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);
    // Unlike the other prerequisite builders, this one inserts no OMS_Local_Node, so the
    // deployment prerequisite nodes hang directly from the root.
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
    // The local node is built from the same restore-ignore attributes as the root vertex. attr is
    // reassigned to the edge attributes only afterwards.
    GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
    alg.insertVertex(topLevelNode);
    alg.insertVertex(localOMSNode);
    //Link the local OMS node to the root node:
    attr = AttributeMap.setDependencyLinkNumber(1);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge" + 1);
    OLogger.debug("Edge created: " + omsEdge.toString());
    alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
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
    // This overload fixes autoRb to false. The auto-rollback variant has its own builder, which
    // takes a single patch ID.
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
    // A single patch ID is passed here, unlike the array that the other prerequisite builders
    // take.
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
    int order = 0;
    NodeExecuteVisitor ne = null;
    ne = new AdminServerLockPrerequisite();
    //insert admin server prereq node here.
    Attributes stopAdminServerAttr = null;
    // Apply builds the Oracle home map from the patch objects, while rollback builds it from the
    // patch IDs alone. ActionType is set after the helper call so the node can tell which map
    // layout it received.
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
    // Despite the stop_admin_server name, this node runs AdminServerLockPrerequisite, not the stop
    // operation. Because order is 0, the names come out as "..._Node0" and "..._Edge0", since the
    // post-increment applies after the edge name is built.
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
    // The stop operation receives only the core Oracle home path. It does not receive the patch
    // list or an action type.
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
}
