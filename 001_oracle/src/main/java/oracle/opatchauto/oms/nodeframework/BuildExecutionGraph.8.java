package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Builds the OMS patching graph by hanging SQL and command nodes off a source vertex, each on its
 * own directed edge tagged with a dependency link number.
 */
public class BuildExecutionGraph {
    private static boolean nonNzdtNode = true;

    private static boolean isAdminServerStarted = false;

    /**
     * Adds a SQL node that stops blackouts on targets and links it from src with the given link
     * number. The command is built from the original home, not omsOracleHomePath.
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
        // Side effect: the host is stored in the shared OPatchOMSEnv as the local host while the
        // node is built.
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
        // allExtraNodes is keyed by phase. Every SQL node overwrites the same "execute-sql-cmd"
        // entry, so only the last one added stays in the map.
        allExtraNodes.put("execute-sql-cmd", stopBlackoutTargetNode);
        order++;
    }

    /**
     * Adds the SQL node that resets the job queue, linked from src like the stop-blackout node. It
     * also overwrites the "execute-sql-cmd" entry in allExtraNodes.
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
     * Adds the post-patch nodes under src. The order is: optional multi-OMS submit job, stop
     * blackout, flag reset (apply only), reset job queue, optional end-op registration, optional
     * OMS start, and optional TMClient call.
     */
    private static void insertNonNzdtNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge omsEdge = null;
        String patchLoc = OPatchOMSEnv.getPatchloc();

        String operType = "apply";
        // In a rollback session, the submit-job node gets the patch IDs joined by commas in place
        // of the patch location. Example: {"123","456"} gives "123,456".
        if(OPatchOMSEnv.getSessionType().equals("rollback") ){
            StringBuffer strBuf = new StringBuffer();
            String patchIds[]=OPatchOMSEnv.getUserSuppliedPatchIDs();
            for (int i=0;i<patchIds.length;i++){
                strBuf.append(patchIds[i]+",");
            }
            // Removes the trailing comma. With no patch IDs, the start index is -1 and delete
            // throws StringIndexOutOfBoundsException.
            strBuf.delete(strBuf.length()-1, strBuf.length());
            patchLoc = strBuf.toString();
            operType = "rollback";
        }

        // The JDBC submit-job node is used only when the REST API is unavailable. When REST is
        // supported, the TMClient node further down takes its place.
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
                // This increment is on the local copy, so it shifts the link numbers of every node
                // added after it in this method.
                order++;
            }
        }
        OPatchAutoLogger.println("************Adding the node to start agent *********");
        // Each call gets the current order and then advances it. Increments made inside the callee
        // never reach back here.
        insertStopBlackoutNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        // resetFlagStep runs only for apply. Rollback skips it.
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

        // On Windows the batch wrapper emctl.bat is called instead of emctl.
        if(OMSUtil.isWindows()) {
            command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl.bat start oms";
        }

        // With skipstartoms set, only the admin server is started, and only while
        // isAdminServerStarted is false. Otherwise no start node is added.
        if (OPatchOMSEnv.isSkipStartOms()) {
            if (!isAdminServerStarted) {
                command = command + " -admin_only";
                needStartOMS = true;
            }
        } else {
            needStartOMS = true;
        }
        // A rollback on a single-OMS setup never gets a start node.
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
            // Reached only when a start node was added. In this branch isMultiOMSEnv is already
            // known to be true.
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
                    GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(
                            attributes,
                            nodeVisitor,
                            null,
                            "RUN_TMCLIENT_API_NODE");
                    alg.insertVertex(nZDTSubmitJobNode);

                    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttributes, "RUN_TMCLIENT_API_NODE");
                    alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge);
                    allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
                    order++;
                }
            }
        }

        // Marks that the non-NZDT nodes have been built.
        nonNzdtNode = false;
    }

    private static List mrsArtifacts = new ArrayList();
    private static List mrsPlugins = new ArrayList();
    private static List mrsPluginsList = new ArrayList();

    /**
     * Records the artifact on first sight and returns true; a repeat, compared with equals,
     * returns false. The list is static, so it persists for the life of the class.
     */
    private static boolean isNewMRSArtifact(String mrsArtifact) {
        if (!mrsArtifacts.contains(mrsArtifact)) {
            mrsArtifacts.add(mrsArtifact);
            return true;
        }
        return false;
    }

    private static List<String> mrsDeRegArtifacts = new ArrayList<String>();

    /**
     * Same first-sight check as isNewMRSArtifact, but over a separate list for deregistration
     * artifacts.
     */
    private static boolean isNewMRSDeRegArtifact(String mrsArtifact) {
        if (!mrsDeRegArtifacts.contains(mrsArtifact)) {
            mrsDeRegArtifacts.add(mrsArtifact);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the whole file from the lists kept in OPatchOMSEnv for this file name. The file
     * always holds the patched list first, then the MRS list, each followed by a newline when
     * non-empty.
     */
    private static void writeIntoFile(String fileName, String content, String data) {
        try {
            //Writing into a file
            File file = new File(fileName);
            // Opening the FileWriter truncates the file before the lists are updated. A failure
            // later in this block can leave the file empty.
            FileWriter fw = new FileWriter(file);
            StringBuffer patchedList = new StringBuffer();
            StringBuffer mrsList = new StringBuffer();
            // Any content containing "patched_metadata" goes to the patched list; everything else
            // goes to the MRS list. Example: patched list "a" plus "patched_metadata b" gives
            // "a\npatched_metadata b".
            if (content.indexOf("patched_metadata") != -1) {
                //append to the patched artifact list
                String patchedContent = OPatchOMSEnv.getPatchedList(fileName);
                patchedList.append(patchedContent);
                // The separator is added only after existing entries, so the first entry gets no
                // leading blank line.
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
        } catch (Exception e) {
            System.out.println(e);
        }
    }


    /**
     * Rewrites a command so that "-file <x>" becomes "-file_list <fileName>" and keeps every other
     * token. Example: "emctl register -file a.xml -v" becomes "emctl register -file_list list.txt
     * -v " with a trailing space. Tokens are split on whitespace and rejoined with single spaces.
     */
    private static StringBuffer getCommand(String command, String fileName) {
        String str = "";
        StringBuffer newCmd = new StringBuffer();
        StringTokenizer strToken = new StringTokenizer(command);
        while (strToken.hasMoreTokens()) {
            str = strToken.nextToken().trim();
            if (str.equals("-file")) {
                str = "-file_list " + fileName;
                // Drops the argument after "-file". If "-file" is the last token, nextToken throws
                // NoSuchElementException.
                strToken.nextToken();
            }
            newCmd.append(str);
            newCmd.append(" ");
        }
        return newCmd;
    }

    /**
     * Adds the SQL node that acquires the lock, using the original home for the command. It
     * replaces any earlier "execute-sql-cmd" entry in allExtraNodes.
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
        GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(
                attributes,
                nodeVisitor,
                null,
                "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertVertex(nZDTActivateMrsNode);

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertDirectedEdge(src, nZDTActivateMrsNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
        order++;
    }

}
