package oracle.opatchauto.oms.nodeframework;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchSDKHandler;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.artifactprereq.SwlibPrerequisite;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyConflictPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.AdminServerStatusPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.CommitApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.IdenticalPatchesUpdateApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.RepositoryStatusPrerequisites;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionPlan;

/**
 * Builds directed execution graphs that all hang off a "Top_Level_GC_Node" root. The static fields
 * fileList and processPatchCount are shared by every build in the process.
 */
public class BuildExecutionGraph
{
  private static String fileList = "";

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
    // The order counter numbers both the vertex names and the dependency link numbers of the
    // root's children. The admin server node takes 0 when present, so the repository node gets 1
    // with it and 0 without it.
    int order = 0;
    NodeExecuteVisitor ne = null;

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

    List<BaseClass> entities = instance.getEntities();
    DB db = null;
    for (BaseClass entity : entities) {
      // Only the first OMSSystem entity is used. The repository nodes below call
      // db.getConnectionString(), so the instance must hold an OMSSystem whose primary OMS list is
      // not empty.
      if ((Object) entity instanceof OMSSystem) {
        OMSSystem omsSystem = (OMSSystem) (Object) entity;
        // Only the first primary OMS is considered.
        db = ((OMS) omsSystem.getPrimaryOMSs().get(0)).getDB();
        break;
      } 
    }
    
    
    //**************** Repository Prerequisites Node ************************/
    ne = new RepositoryStatusPrerequisites();
    Attributes reposPrereqAttr = AttributeMap.setEmpty();
    reposPrereqAttr.setAttribute("connectionString", db.getConnectionString());
    reposPrereqAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
    // The same key is reused for the SWLib node and kept in OPatchOMSEnv for later steps.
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
    // Both paths start numbering at 0, because each adds at most one child to the root.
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
    // Only apply adds a conflict prerequisite node, so a rollback leaves the graph unchanged.
    int order = 0;

    // For conflict checks
    
    if (apply) {
      processLocalNonAutoApplyAutoRollbackablePrereqs(po, refOH, root, alg, order, skipCreation);
    }

  }

  private static void processLocalNonAutoRollbackPrereqs(String[] patchIDs, String refOH, GraphVertex root,
      AdjacencyListGraph alg, int startOrder, boolean autoRb, boolean skipCreation) throws Exception
  {
    HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
    if (autoRb) {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs, false);
    } else {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
    }

    // The map lookup runs even when creation is skipped, so any exception it throws still reaches
    // the caller.
    if (skipCreation) {
      return;
    }
    // In rollback, a null or empty map is an error. In apply, the same case just returns without
    // adding a node.
    if (m != null && m.size() != 0) {
      Attributes attr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
      // The report flag is stored as the string "true" or "false", not as a Boolean.
      attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
      NodeExecuteVisitor nev = new LocalRollbackPrerequisites();
      GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Prerequisites_Node"
          + startOrder);
      // attr is reassigned only after the vertex is built, so the vertex keeps the prerequisite
      // attributes and the edge gets the link number.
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

  private static void processLocalNonAutoApplyPrereqs(OPatchPatch[] po, String refOH, GraphVertex root,
      AdjacencyListGraph alg, int startOrder, boolean skipCreation) throws Exception
  {
    OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);

    if (skipCreation) {
      OLogger
          .debug("BuildExecutionGraph::processLocalNonAutoApplyPrereqs(): Do not process the localapply preqrequisites.");
      OLogger.log(OLogger.INFO, "Skip running apply prerequisites");
      return;
    }
    // A null map or one with no homes adds no apply prerequisite node, and the root keeps no child
    // from this step.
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
    attr = AttributeMap.setDependencyLinkNumber(startOrder);
    alg.insertVertex(gv);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + startOrder++);
    alg.insertDirectedEdge(root, gv, omsEdge);
    OLogger.debug("Edge created: " + omsEdge.toString());
  }

  private static void processLocalNonAutoApplyAutoRollbackablePrereqs(OPatchPatch[] po, String refOH,
      GraphVertex root, AdjacencyListGraph alg, int startOrder, boolean skipCreation) throws Exception
  {
    OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);

    if (skipCreation) {
      return;
    }
    // Unlike plain apply, a null map fails here, and there is no check for an empty home list.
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

    // The root has no visitor and is marked to be ignored on restore. It only anchors the
    // dependency edges.
    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);

    // The result is always a two-element array, with the graph at index 0 and the root at index 1.
    processIdenticalPatchesUpdateAutomationNodes(topLevelNode, alg, refOH);
    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;

    return obj;
  }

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
    NodeExecuteVisitor nev = new IdenticalPatchesUpdateApplyAutomation();
    Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
    // The phase attribute is the only thing that tells this node apart from the commit node, since
    // both start from the same submit attributes.
    attr.setAttribute("patchingPhase", "identical-patches-update");
    GraphVertex identicalPatchesUpdateNode = BuildExecutionGraphUtil.getNode(attr, nev, null,
        "Apply_Identical_Patches_Update_Node");

    alg.insertVertex(identicalPatchesUpdateNode);
    // This is the root's only child, so its link number is 0.
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(0);
    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, identicalPatchesUpdateNode, edgeAttr,
        "Apply_Identical_Patches_Update_Node");
    alg.insertDirectedEdge(root, identicalPatchesUpdateNode, omsEdge);
  }

  private static void processCommitAutomationNodes(GraphVertex root, AdjacencyListGraph alg, String refOH)
  {
    NodeExecuteVisitor nev = new CommitApplyAutomation();
    Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
    // Same submit attributes as the identical-patches node, set apart only by the "commit" phase.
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
    // This is refreshed on every build, so it holds the file list of the latest call.
    fileList = OPatchOMSEnv.getFileList();

    // Adjacency list graph description will go here
    AdjacencyListGraph alg = new AdjacencyListGraph(true);

    // Top Level vertex
    GraphVertex root = null;

    Attributes attr = AttributeMap.setRestoreIgnore();
    GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
    root = topLevelNode;
    alg.insertVertex(topLevelNode);

    processAllNodes(po, patchIDs, refOH, instance, applyPlan, autoRbPlanMap, checkPlan, topLevelNode, alg, auto,
        local, apply, isIgnoreAutomationMode);

    Object[] obj = new Object[2];
    obj[0] = alg;
    obj[1] = topLevelNode;

    return obj;
  }

  /**
   * This counter is static, so it carries over between OMSs and between builds. The chaining step
   * reads it and resets it to 0.
   */
  protected static int processPatchCount = 0;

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
    // This is read once, so every OMS in this build uses the same chaining decision.
    boolean isRollingCompatible = BuildExecutionGraphUtil.isRollingModeCompatible();
    if (instance != null) {
      Map<String, GraphVertex> lastExtraNodes = null;
      Map<String, GraphVertex> currentExtraNodes = null;
      List<BaseClass> entities = instance.getEntities();
      OMSSystem omsSystem = null;
      OMS localOMS = null;

      List<BaseClass> halfSortedEntities = new ArrayList<BaseClass>();
      List<BaseClass> sortedEntities = new ArrayList<BaseClass>();
      // Primary or standby OMSs are chosen by the standby flag, and only the first OMSSystem is
      // read. The OMS on this host is held back so it can be placed first.
      for (BaseClass entity : entities) {
        if (!((Object) entity instanceof OMSSystem)) {
          continue;
        }

        omsSystem = (OMSSystem) (Object) entity;
        if (!OPatchOMSEnv.isStandBy()) {
          for (OMS oms : omsSystem.getPrimaryOMSs()) {
            String host = oms.getEMplatform().getWLServer().getListenAddress();
            if (ProductDriverWrapper.isLocalHost(host)) {
              localOMS = oms;
              continue;
            }
            ((List) halfSortedEntities).add((Object) oms);
          }
        } else {
          for (OMS oms : omsSystem.getStandByOMSs()) {
            String host = oms.getEMplatform().getWLServer().getListenAddress();
            if (ProductDriverWrapper.isLocalHost(host)) {
              localOMS = oms;
              continue;
            }
            ((List) halfSortedEntities).add((Object) oms);
          }
        }
        break;
      }

      // The local OMS goes first, followed by the remote ones.
      if (null != localOMS) {
        ((List) sortedEntities).add((Object) localOMS);
      }

      for (BaseClass oms : halfSortedEntities) {
        sortedEntities.add(oms);
      }

      for (BaseClass entity : sortedEntities) {
        if ((Object) entity instanceof OMS) {
          OMS oms = (OMS) (Object) entity;
          String host = oms.getEMplatform().getWLServer().getListenAddress();

          // In local mode, remote OMSs are skipped before order++ and before lastExtraNodes is
          // updated. Chaining and numbering therefore see only the OMSs that get nodes.
          if (!ProductDriverWrapper.isLocalHost(host) && local) {
            /*
             * Ignore all remote if local is set
             */
            continue;
          }

          // Create a Vertex for each OMS.
          Attributes attr = AttributeMap.setRestoreIgnore();
          // The OMS vertex records its host in actOnHost. It has no visitor of its own and only
          // groups that OMS's patch nodes.
          attr.setAttribute("actOnHost", host);

          GraphVertex OMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node" + order);
          alg.insertVertex(OMSNode);
          attr = AttributeMap.setDependencyLinkNumber(order);
          GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, OMSNode, attr, "OMS_Edge" + order);
          alg.insertDirectedEdge(root, OMSNode, omsEdge);
          // After creating the node for the OMS we need to create
          // nodes for every patch in that OMS. Call next function
          // for creating graph for each OMS and it's patches

          currentExtraNodes = processOneNode(po, patchIDs, refOH, applyPlan, autoRbPlanMap, checkPlan,
              instance, OMSNode, alg, auto, ProductDriverWrapper.isLocalHost(host), apply,
              isIgnoreAutomationMode);

        }

        // Extra nodes of consecutive OMSs are chained only when rolling mode is not compatible. A
        // standby OMS is never chained to the OMS before it.
        if (!isRollingCompatible) {
          if (null != lastExtraNodes
              && (omsSystem.getStandByOMSs() == null || (omsSystem.getStandByOMSs() != null && !omsSystem
                  .getStandByOMSs().contains(entity)))) {
            // Chain the extra nodes of the previous OMS to those of this OMS.
            for (String vertexKey : lastExtraNodes.keySet()) {
              GraphVertex lastExtraNode = lastExtraNodes.get(vertexKey);
              // Keys are matched across the two OMSs, and a key present on only one side gets no
              // edge.
              GraphVertex currentExtraNode = currentExtraNodes.get(vertexKey);

              if (lastExtraNode != null && currentExtraNode != null) {
                // Since local node will be always the first node,
                // use 2 here for all other OMS nodes
                int dependencyNumber = 2;

                // Every previous extra node must carry an "auto" attribute, or this throws a
                // NullPointerException. When it is "false", the link number becomes
                // processPatchCount + 1 and the counter is reset inside this key loop. So with a
                // count of 3 the first such key gets link 4, and any later non-auto key in the
                // same map gets link 1.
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

        // After the edges are made, this OMS's extra nodes become the source for chaining the next
        // OMS.
        lastExtraNodes = currentExtraNodes;
        order++;
      }
    } else {
      // No remote nodes to be considered.
      InetAddress.getLocalHost().getCanonicalHostName();
      // Create the node for executing in the localhost
      if (apply) {
        // Without an instance, a single local apply or rollback node becomes the root's only
        // child, with link number 0.
        insertApplyOperationNode(po, refOH, root, alg, null, true, order++);
      } else {
        insertRollbackOperationNode(patchIDs, refOH, root, alg, null, true, order++);
      }
    }

  }
}
