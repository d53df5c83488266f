package oracle.opatchauto.oms.nodeframework;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.artifactprereq.ProceduresPrerequisite;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.executionframework.oms.CommitApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.IdenticalPatchesUpdateApplyAutomation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Builds the execution graph nodes for OMS patch sessions. Every node is linked from a root
 * vertex, with a dependency link number that sets its order.
 */
public class BuildExecutionGraph {
    /**
     * Static, so shared by all calls of this class. It is cleared at the start of every phase's
     * step loop.
     */
    private static List<ExecutionStep> stepToBeRemoved = new ArrayList<>();
    private static boolean nzdtNode = true;
    private static boolean nonNzdtNode = true;

    /**
     * Hangs one active-procedures check node off root for each "procedures" deregister step in
     * every plan. All other steps add nothing.
     */
    private static void processDeploymentPrereqs(OPatchPatch[] po, String[] patchIDs, String refOH,
                                                 ExecutionPlan applyPlan, Map<ExecutionPlan, String> autoRbPlanMap,
                                                 SystemInstance instance, GraphVertex root,
                                                 AdjacencyListGraph alg, boolean apply) throws Exception
    {
        // With no map, the empty array makes the loop below handle only the apply plan.
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];
        if(autoRbPlanMap!=null)
        {
            // The auto-rollback plans keep the map's key iteration order, which sets their order
            // in the graph.
            autoRbPlans = new ExecutionPlan[autoRbPlanMap.keySet().size()];
            autoRbPlanMap.keySet().toArray(autoRbPlans);
        }
        List<BaseClass> entities = instance.getEntities();
        DB db = null;
        for (BaseClass entity : entities) {
            if (entity instanceof OMSSystem) {
                OMSSystem omsSystem = (OMSSystem) entity;
                // db comes from the first primary OMS of the first OMSSystem entity. It stays null
                // when there is none, and the procedures check below reads it.
                db = ((OMS) omsSystem.getPrimaryOMSs().get(0)).getDB();
                break;
            }
        }
        int order =0;
        // The loop runs one more time than there are auto-rollback plans, so the apply plan is
        // handled last. With two rollback plans, i is 0 and 1 for them and 2 for the apply plan.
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
                    nodeAttr.setAttribute("ActionType", (apply) ? "apply" : "rollback");
                    // order only grows when a node is added. The first check node and edge get
                    // suffix 0, the next ones 1.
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
                        // The deregister service must be non-null here.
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
                    // Each check node hangs directly off root. They are ordered only by their
                    // increasing link numbers.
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
        // host may be null. Then no step is filtered out by host, and nodes built from it get a
        // null actOnHost.
        String host = (String) root.getAttributes().getAttribute("actOnHost");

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

            // The session type must be non-null, since equalsIgnoreCase is called on it.
            String operType = OPatchOMSEnv.getSessionType();
            OPatchAutoLogger.println("local " + local + " operType " + operType);
            NodeExecuteVisitor nev1 = null;
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;
            // Local apply in online NZDT mode (create edition, not downtime) gets the
            // create-edition SQL node. Any other local apply stops the OMS and starts a blackout,
            // each with its own link number.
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
                // order is passed unchanged and only advanced when a vertex comes back. A step
                // that yields no node therefore uses no dependency link number.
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
                // preEnd and shouldAddPatchNode are reset for every plan, so each plan gets at
                // most one patch node. A plan whose phases are all PRE_PATCH gets none.
                boolean preEnd = false;
                boolean shouldAddPatchNode = false;


                for (ExecutionPhase phase : phases) {
                    // Post-deploy-only keeps just POST_PATCH phases and pre-deploy-only keeps just
                    // PRE_PATCH phases. With pre-deploy-only, no phase triggers a patch node.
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
                    stepToBeRemoved.clear();
                    for (ExecutionStep step : steps) {
                        Host actOnHost = step.getHost();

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
                            if (apply) {
                                // In an apply session, the last plan (the apply plan) gets the
                                // apply node. Each auto-rollback plan gets a rollback node for the
                                // single patch ID that the map holds for that plan. In a rollback
                                // session, every plan rolls back all of patchIDs.
                                if(i == autoRbPlans.length) {
                                    GraphVertex applyVertex = insertApplyOperationNode(po, refOH, root, alg, actOnHost.getHostName(), local, order);
                                    patchVertex = applyVertex;
                                }
                                else
                                {
                                    String[] autoRbPatchIDs = new String[1];
                                    autoRbPatchIDs[0] = autoRbPlanMap.get(plan);
                                    GraphVertex rollbackVertex = insertRollbackOperationNode(autoRbPatchIDs, refOH, root, alg, actOnHost.getHostName(), local, order, true);
                                    patchVertex = rollbackVertex;
                                }
                            } else {
                                GraphVertex rollbackVertex = insertRollbackOperationNode(patchIDs, refOH, root, alg, actOnHost.getHostName(), local, order);
                                patchVertex = rollbackVertex;
                            }
                            // The plan index keeps keys apart. With two auto-rollback plans, the
                            // nodes land under "patch0", "patch1" and "patch2".
                            allExtraNodes.put("patch"+i, patchVertex);
                            lastVertex = patchVertex;
                            order++;
                            shouldAddPatchNode = false;
                        }
                        // Only POST_PATCH phases are labelled "post"; every other phase counts as
                        // "pre". The apply flag is true only for the apply plan of an apply
                        // session.
                        GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH, step, checkPlan, instance, action, alg, root, order, actOnHost.getHostName(), local, phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH) ? "post" : "pre",
                                apply&&i == autoRbPlans.length, false, false, isIgnoreAutomationMode,allExtraNodes);
                        if (null != autoVertex) {
                            // Every automation vertex must carry the "multi" attribute, and the
                            // chained-to vertex the "auto" attribute, because equals is called on
                            // them. Multi nodes are kept under "deploy " plus the plan index. A
                            // later multi node in the same plan replaces the earlier one.
                            if (autoVertex.getAttributes().getAttribute("multi")
                                    .equals("true")) {
                                allExtraNodes.put("deploy " +i, autoVertex);
                            } else if (lastVertex != null && !lastVertex.getAttributes().getAttribute("auto").equals("false")) {
                                // The extra edge always has link number 1 and the name
                                // "Extra_Edge1". It orders a non-multi step after the previous
                                // automation or patch vertex, unless that vertex has "auto" set to
                                // "false".
                                int dependencyNumber = 1;
                                Attributes extraAttr = AttributeMap.setDependencyLinkNumber(dependencyNumber);
                                GraphEdge extraEdge = BuildExecutionGraphUtil.getEdge(lastVertex, autoVertex, extraAttr, "Extra_Edge" + dependencyNumber);
                                //add edge to graph
                                alg.insertDirectedEdge(lastVertex, autoVertex, extraEdge);
                            }
                            // lastVertex is updated even for "multi" nodes and is not reset
                            // between plans. The next non-multi node, even in the following plan,
                            // therefore chains to it.
                            lastVertex = autoVertex;
                            order++;
                        }
                    }
                    // Removal waits until the loop over the same list has finished, because
                    // removing from it during the for-each loop would throw
                    // ConcurrentModificationException.
                    if (stepToBeRemoved.size() > 0) {
                        for (ExecutionStep step : stepToBeRemoved) {
                            phase.getExecutionStep().remove(step);
                        }
                    }
                }
                // These checks run after each plan, not once per session. With N auto-rollback
                // plans, they are evaluated N+1 times.
                if (operType.equalsIgnoreCase("apply") && OPatchOMSEnv.isDowntimeMode()
                        && nzdtNode) {
                    insertDowntimeNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                } else if (!OPatchOMSEnv.isNZDTMode() && nonNzdtNode) {
                    insertNonNzdtNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                }
                if(i == autoRbPlans.length) {
                    if (startStep != null) {
                        // order is advanced in this call and again after success. For example,
                        // with order 7 the start node is linked as 7, and the next node gets 9.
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
                        String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                        boolean isCompositePresent = false;
                        for (OPatchPatch patch : po) {
                            if (patch.isComposite()) {
                                isCompositePresent = true;
                            }
                        }
                        // The non-short-circuit | evaluates both sides. The node is added when
                        // skipped patch IDs exist or any patch is composite. The non-automated
                        // path checks skipped IDs only.
                        if ((skipPatchIDs != null && skipPatchIDs.length != 0) | isCompositePresent) {
                            nev = new IdenticalPatchesUpdateApplyAutomation();
                            attr = AttributeMap.setSubmitAutomationNodes(refOH);
                            attr.setAttribute("patchingPhase", "identical-patches-skip");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
                            // The patch objects are attached only on this automated path.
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
                        // The commit node is added for non-NZDT sessions and for the NZDT downtime
                        // phase. It is left out of the online NZDT phase.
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
                allExtraNodes.put("patch", applyVertex);
                String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                /**
                 * Add the corresponding node if there are identical patches available in the list
                 */
                if (skipPatchIDs != null && skipPatchIDs.length != 0) {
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
                GraphVertex rollbackVertex = insertRollbackOperationNode(patchIDs, refOH, root, alg, host, local, order++);
                allExtraNodes.put("patch", rollbackVertex);
            }
        }
        // Keys depend on the path. Automated sessions use "patch" plus the plan index, and
        // non-automated ones use plain "patch". Either may add "identical-patches-skip", and
        // automated sessions may also add "commit", "start-oms" and others.
        return allExtraNodes;
    }
}
