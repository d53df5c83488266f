package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Adds extra command vertices under a given source vertex of the execution graph. Each vertex
 * hangs off src by its own edge, and the edges carry dependency link numbers that count up from
 * the caller's order.
 */
public class BuildExecutionGraph {

    /**
     * Steps queued for insertParentMRSNodeAndEdge, which reverses this shared list in place and
     * then empties it, so each batch is used only once.
     */
    private static List<ExecutionStep> stepToChangeOrder = new ArrayList<ExecutionStep>();

    /**
     * Set once deployment has queued the admin-only start node.
     */
    private static boolean isAdminServerStarted = false;

    /**
     * Queues one undeploy command per library key in undeployLibFile. On Windows the undeploys are
     * preceded by an admin-only start node and followed by a stop node.
     */
    private static void addUndeployLibraryForOMSNode(String refOH,
            AdjacencyListGraph alg, GraphVertex src, int order, String cohp,
            Map<String, GraphVertex> allExtraNodes, String undeployLibFile) {
        NodeExecuteVisitor visitor = null;
        Attributes nodeAttr = null;
        Attributes edgeAttr = null;
        GraphEdge edge = null;
        // Builds the prefix refOH/bin/emctl (emctl.bat on Windows) with a trailing space. Each
        // command appends its own arguments to this prefix.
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
        // The first dependency link number goes to the start node, so on Windows the undeploy
        // nodes begin at order + 1.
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
            nodeAttr.setAttribute("actOnHost", cohp);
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
            // Properties is hash-based, so the keys come back in no fixed order and the library
            // nodes may not follow the order of the file.
            properties.load(new FileInputStream(undeployLibFile));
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
                nodeAttr.setAttribute("actOnHost", cohp);
                nodeAttr.setAttribute("command", cmd);
                nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
                alg.insertVertex(vertex);
                edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
                alg.insertDirectedEdge(src, vertex, edge);
                // The key is the same for every library, so the map keeps only the last undeploy
                // vertex.
                allExtraNodes.put("undeploy_library", vertex);
                order++;
            }
            if ( OPatchOMSEnv.isWindows() ) {
                OPatchAutoLogger.println("************Adding the node to stop the oms*********");
                // Passes the current order and then increments it, so the stop node gets the
                // number after the last undeploy.
                insertStopOMSNodesAndEdge(refOH,alg,src,order++,cohp,allExtraNodes);
            }
        } catch (Exception e) {
            // Any failure while reading the file or building the nodes surfaces as an unchecked
            // exception that carries only the original message.
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Always queues an admin-only start node, then one deploy node per entry in the patch's
     * deploy-library file, if the patch has one. The order is local, so the caller's counter does
     * not advance.
     */
    private static void addDeployLibraryForOMSNode(String refOH,
                                                     AdjacencyListGraph alg, GraphVertex src, int order, String cohp,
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
        nodeAttr.setAttribute("actOnHost", cohp);
        nodeAttr.setAttribute("command", cmd);
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        GraphVertex vertex = BuildExecutionGraphUtil.getNode(nodeAttr, visitor, null, "Generic_Command_node");
        alg.insertVertex(vertex);
        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, vertex, edgeAttr, "Generic_Command_edge");
        alg.insertDirectedEdge(src, vertex, edge);
        allExtraNodes.put("start_admin", vertex);
        order++;
        // This flag is set when the start node is added to the graph, not after it has run.
        isAdminServerStarted = true;
        String deployLibFile = StringConstants.getDeployLibraryFile(OPatchOMSEnv.getPatchloc());
        // With no deploy-library file only the admin start node is queued.
        if(! deployLibFile.equals("")) {
            try {
                Properties properties = new Properties();
                properties.load(new FileInputStream(deployLibFile));
                Enumeration enumeration = properties.keys();
                while (enumeration.hasMoreElements()) {
                    String library_name = (String) enumeration.nextElement();
                    String jar_name = properties.getProperty(library_name);
                    OPatchAutoLogger.println("************Adding the node to deploy library *********" + library_name);

                    // Each property value is a jar path relative to refOH. For example, key libA
                    // with value lib/a.jar becomes "-jar_name <refOH>/lib/a.jar".
                    cmd = command.toString() + " config oms deploy_library -library_name " + library_name + " -jar_name " + refOH + File.separator + jar_name;
                    // A multi-OMS NZDT run deploys on the first OMS only. The additional OMSs are
                    // handled by addDeployLibraryForAddOMSNode.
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
                    nodeAttr.setAttribute("actOnHost", cohp);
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
     * Same as the deploy loop above, but it adds -additional_oms_only and queues no admin start
     * node. The file must exist, or building fails with a RuntimeException.
     */
    private static void addDeployLibraryForAddOMSNode(String refOH,
            AdjacencyListGraph alg, GraphVertex src, int order, String cohp,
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
            properties.load(new FileInputStream(deployLibFile));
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
                nodeAttr.setAttribute("actOnHost", cohp);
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
     * Queues an optional disconnected-mode start of the patching edition, then a forced stop for
     * each additional OMS name.
     */
    private static void startOmsDisconnect(String refOH, AdjacencyListGraph alg, GraphVertex src, int order, String cohp,
            Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes nodeAttr = null;
        Attributes edgeAttr = null;
        GraphEdge edge = null;
        OPatchAutoLogger.println("************Adding the node to start the oms in disconnect*********");
        GraphVertex vertex = null;
        // The emctl here comes from the original home, while node ownership and the user still
        // come from refOH.
        StringBuffer command = new StringBuffer(OPatchOMSEnv.getOriginalHome());
        command.append(File.separator);
        command.append("bin");
        command.append(File.separator);
        if (OMSUtil.isWindows())
            command.append("emctl.bat ");
        else
            command.append("emctl ");

        String cmd = "";
        // When starting is skipped, the stop nodes take the first dependency link number.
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
            nodeAttr.setAttribute("actOnHost", cohp);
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
        // The start command was already copied into cmd, so extending the shared prefix here
        // affects only the stop commands.
        command.append("stop oms -force -oms_name ");
        // add oms names are separated by '|'
        String allAddOmsNames = OMSSessionHelper.getAddOmsNames();
        // An empty name list adds no stop nodes.
        if (allAddOmsNames.length() > 0) {
            OPatchAutoLogger.println("************Adding the node to stop the add oms *********");
            // StringTokenizer skips empty tokens, so "oms2||oms3" yields two stop nodes, for oms2
            // and oms3.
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
                nodeAttr.setAttribute("actOnHost", cohp);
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
     * Turns each queued step into an MRS deregister-update vertex marked as rollback. The steps
     * are linked in reverse of the order they were queued, starting at order.
     */
    private static void insertParentMRSNodeAndEdge(String refOH, AdjacencyListGraph alg, GraphVertex src,
                                                   int order, String actOnHost, boolean leafNode, String phase,
                                                   Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        // create an MRS node and one edge per step.
        String nodeName = "";
        String edgeName = "";
        // The reversal changes the shared list itself, and the list is cleared at the end. A
        // second call without new steps adds nothing.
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
            nodeAttr.setAttribute("ActionType", "rollback");
            Attributes edgeAttr;
            edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            ActionType action = step.getAutomationAction();
            // Every queued step must carry an OmsDeregister action, or this cast throws
            // ClassCastException.
            OmsDeregister deregisterAction = (OmsDeregister) (Object) action;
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
            // Global variables are resolved against refOH before the emptiness checks. A value
            // that is null or empty after resolving is left off the node.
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
            // Appending order gives each MRS node and edge a distinct name within one call.
            GraphVertex tmpvertex = BuildExecutionGraphUtil
                    .getNode(nodeAttr, visitor, null, nodeName
                            + order);
            alg.insertVertex(tmpvertex);
            GraphEdge edge = BuildExecutionGraphUtil.getEdge
                    (src, tmpvertex, edgeAttr, edgeName + order);
            alg.insertDirectedEdge(src, tmpvertex, edge);
            // Keys include the order, so unlike the command nodes above, every MRS vertex stays in
            // the map.
            allExtraNodes.put("deploy "+order, tmpvertex);
            order++;
        }
        // Emptying the list keeps these steps out of later batches.
        stepToChangeOrder.clear();
    }

}
