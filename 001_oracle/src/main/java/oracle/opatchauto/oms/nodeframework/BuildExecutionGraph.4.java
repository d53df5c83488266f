package oracle.opatchauto.oms.nodeframework;

import java.util.List;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Static helpers that add OMS patching vertices and their dependency edges to an
 * AdjacencyListGraph.
 */
public class BuildExecutionGraph {

  /**
   * Builds a leaf command vertex run by SimpleCommandOperation, links it from root with the given
   * order, and records the host in the deployment detail buffer.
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
    nodeAttr.setAttribute("feederPwd",password);
    nodeAttr.setAttribute("actOnHost", host);
    nodeAttr.setAttribute("command", commands);
    nodeAttr.setAttribute("msgOnScreen", commandStr);
    nodeAttr.setAttribute("patchLoc", patchLoc);
    nodeAttr.setAttribute("omsActivityID",oa);
    nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    nodeAttr.setAttribute("multi", "true");
    nodeAttr.setAttribute("leafNode", "true");
    nodeAttr.setAttribute("auto", "true");
    nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
    nodeAttr.setAttribute("patchingPhase", patchingPhase);
    // ActionType is always either apply or rollback, depending on the flag.
    nodeAttr.setAttribute("ActionType", apply ? "apply" :
        "rollback");
    // The dependency link number on the edge from root is the only place this node's order is
    // recorded.
    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
    String nodeString = "";
    String edgeString = "";
    ne = new SimpleCommandOperation();
    // The order number keeps vertex and edge names distinct only while every call under the same
    // graph passes a different order.
    GraphVertex gv = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, "Generic_Command_node" + order);

    alg.insertVertex(gv);
    GraphEdge ge = BuildExecutionGraphUtil.getEdge(root, gv, edgeAttr, "Generic_Command_edge" + order);
    OLogger.debug("Edge created: " + ge.toString());
    alg.insertDirectedEdge(root, gv, ge);
    // Appends one record per call to the shared static buffer, in the form
    // <customStateMsg>"<host>";\n. For example, customStateMsg state= and host h1 give state="h1";
    // and a null customStateMsg is written as the text null.
    OracleHomePatchMapUtil.patchAndDeploymentDetail.append("" + customStateMsg + "\"");
    OracleHomePatchMapUtil.patchAndDeploymentDetail.append(host);
    OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
    return gv;
  }

  private static
  GraphVertex insertApplyOperationNode(OPatchPatch[] po,
                                       String refOH,
                                       GraphVertex root,
                                       AdjacencyListGraph alg, String actOnHost, boolean local, int order) throws Exception {
    //here either we have a local apply or remote apply
    Attributes attr = AttributeMap.setRestoreIgnore();
    attr.setAttribute("auto", "false");
    GraphVertex applyVertex = null;
    // Local and remote differ only in the vertex name. The attributes are the same.
    if (local) {
      applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Apply_Node");
    } else {
      applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Remote_Apply_Node");
    }
    alg.insertVertex(applyVertex);
    attr = AttributeMap.setDependencyLinkNumber(order);
    GraphEdge applyEdge = BuildExecutionGraphUtil.getEdge(root, applyVertex, attr, "OMS_Edge" + order);
    OLogger.debug("Edge created: " + applyEdge.toString());
    alg.insertDirectedEdge(root, applyVertex, applyEdge);
    // Child nodes are hung under applyVertex after it is already linked to root, so the whole
    // apply subtree is reached through this vertex.
    processNonAutoApply(po, refOH, applyVertex, alg, actOnHost, local);
    return applyVertex;
  }

  private static GraphVertex insertRollbackOperationNode(String[] patchIDs,
                                                         String refOH,
                                                         GraphVertex root,
                                                         AdjacencyListGraph alg, String actOnHost, boolean local, int order) throws Exception {
    // This overload fixes autoRb to false.
    return insertRollbackOperationNode(patchIDs,refOH,root,alg,actOnHost,local,order, false);
  }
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
    // The autoRb flag is passed through to the child-building step. It does not change the
    // container vertex built here.
    processNonAutoRollback(patchIDs, refOH, rollbackVertex, alg, actOnHost, autoRb, local);

    return rollbackVertex;
  }
  /**
   * Builds a leaf prereq vertex whose command depends on apply versus rollback, and links it from
   * src.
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
    // The report flag is stored as the text true or false.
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
   * Builds a copy-patch vertex for the host and links it from src.
   */
  private static GraphVertex insertCopyPatchNodeAndEdge(String omsOracleHomePath,
                                                        ExecutionStep step,
                                                        AdjacencyListGraph alg,
                                                        GraphVertex src,
                                                        int order, String host, boolean local,String patchingPhase,boolean apply) {
    GraphVertex copyPatchVertex = null;
    Attributes nodeAttr = AttributeMap.setEmpty();
    String cmd = BuildExecutionGraphUtil.getCopyPatchExecutionStepCommandString();
    if (!local) {
      // The local attribute is set only for remote copies and is absent on local ones.
      nodeAttr.setAttribute("local", "remote");
    }
    nodeAttr.setAttribute("actOnHost", host);
    nodeAttr.setAttribute("command", cmd);
    nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
    // A local copy node is not a leaf, while a remote one is.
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

}
