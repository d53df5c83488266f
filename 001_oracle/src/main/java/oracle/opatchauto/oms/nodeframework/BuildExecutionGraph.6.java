package oracle.opatchauto.oms.nodeframework;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackOperation;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

  public class BuildExecutionGraph
  {
    /**
     * Shared by apply and rollback and incremented only in this class, so it totals patches across
     * every call rather than per graph.
     */
    protected static int processPatchCount = 0;

    // Adds one rollback node per feature-set group of the installed patches, each linked from root.
    private static void processNonAutoRollback(String[] patchIDs, String oh, GraphVertex root,
                                              AdjacencyListGraph alg, String loc, boolean auto, boolean local)
      throws Exception
    {
      String fComponent = null;
      String fVersion = null;
      String refOH = oh;
      String actOnHost = loc;
      HashMap<String, LinkedList<String>> m = new HashMap<>();
      ArrayList<GraphVertex> rollbackNodes = new ArrayList<>();
      GraphVertex gv = null;
      // In auto mode an extra false flag is passed to the map lookup; other modes use the
      // two-argument form.
      if (auto)
        m = OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, patchIDs, false);
      else {
        m = OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, patchIDs);
      }

      String curOH = refOH;
      // An empty map means no group can be built, so the graph is abandoned here rather than left
      // with no rollback node.
      if ((m == null) || (m.size() == 0)) {
        throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. OMSPatcher was not able to get the map.");
      }
      List<OPatchPatch> patchList = new ArrayList<>();
      OPatchContext oc = OPatchOMSEnv.getOPatchContext();
      // The map keys (Oracle homes) are ignored; the patches of all keys are merged into one list
      // and grouped again against oh below.
      for (String key : m.keySet()) {
        LinkedList<String> patchIDList = m.get(key);
        for (String patchID : patchIDList) {
          OPatchPatch opatchPatch = oc.getInstalledActivePatch(patchID);
          patchList.add(opatchPatch);
        }
      }
      OPatchPatch[] patchArr = new OPatchPatch[patchList.size()];
      patchList.toArray(patchArr);
      // Rollback sorts with false and apply with true, so the two directions get different
      // relationship orders.
      patchArr = OMSSessionHelper.sortOnRelationships(patchArr, false);

      List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(oh, patchArr);

      // Incremented before each node is built, so names start at 1: Rollback_Patch_Node1,
      // OMS_Edge1 and so on.
      int count = 0;
      for (FeatureSetPatchMap fpm : fMap) {
        FeatureSetEntity fe = fpm.getFeatureSetEntity();
        fComponent = fe.getFeatureSetName();
        fVersion = fe.getFeatureSetVersion();

        List<OPatchPatch> pArr = fpm.getOPatchPatchList();
        String[] groupPatchIds = new String[pArr.size()];
        int patchCount = 0;
        if (local) {
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback sub-patch(es) [ ");
        }
        for (OPatchPatch p : pArr) {
          String selectedPatch = p.getPatchId();
          groupPatchIds[(patchCount++)] = selectedPatch;
          processPatchCount += 1;
          if (local) {
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPatch);
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
          }
        }

        if (local) {
          if (auto)
          {
            // Keyed by the first requested patch ID, so patchIDs needs at least one element here;
            // every group is put under that same key.
            OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.put(patchIDs[0], 
              BuildExecutionGraphUtil.getPatchingStepCommands(
              refOH, curOH, groupPatchIds, false));
          }
          else {
            OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(
              refOH, curOH, groupPatchIds, false));
          }
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
        }
        count++;
        List<String> filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(groupPatchIds);

        try
        {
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
          // The node takes the patch attributes first; attr is then replaced with the link number
          // that labels the edge.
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
          // Logged and rethrown; vertices and edges from earlier groups stay in alg.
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

        List<String> filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(pArr);

        String[] selectedPoLoc = new String[selectedPo.length];
        for (int index = 0; index < selectedPoLoc.length; index++) {
          // Apply commands use patch locations, while rollback commands use patch IDs.
          selectedPoLoc[index] = selectedPo[index].getPatchLocation();
        }

        processPatchCount += selectedPo.length;
        count++;

        try
        {
          Attributes attr = AttributeMap.setPatchApplyAttr(selectedPo, curOH, refOH);
          attr.setAttribute("ohComp", fComponent);
          attr.setAttribute("ohVersion", fVersion);
          attr.setAttribute("actOnHost", actOnHost);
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

          if (local) {
            // Recorded only after the node and edge are inserted, unlike rollback, where commands
            // are recorded before the node is built.
            OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, 
              selectedPoLoc, true));
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply sub-patch(es) [ ");
            for (int index = 0; index < selectedPo.length; index++) {
              // Filtered-out IDs are left out of the detail line, although the command list above
              // gets every location. Example: group 1 2 3 with 2 filtered gives "Apply
              // sub-patch(es) [ 1 3 ]".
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
  }
