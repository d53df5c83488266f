package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.Map;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Builds the execution graph for OMS patching by adding command and SQL nodes as children of a
 * given vertex. Each node is described by string attributes and run by its visitor.
 */
public class BuildExecutionGraph {


	/**
	 * Process-wide flag shared by all static calls. The downtime insertion below clears it.
	 */
	private static boolean nzdtNode = true;

	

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
        // Stored as the string "true" or "false", because attributes hold string values.
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex postNzdtActionNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "PATCH_POST_NZDT_ACTION_NODE");
        alg.insertVertex(postNzdtActionNode);


        // The link number is how siblings under src are ordered. Each new node gets the current
        // value, and the counter is then advanced before the next node is added.
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, postNzdtActionNode, edgeAttributes, "PATCH_POST_NZDT_ACTION_NODE");
        alg.insertDirectedEdge(src, postNzdtActionNode, edge);

        // Every SQL node in this method is stored under the same "execute-sql-cmd" key, so each
        // put replaces the previous one and only the last SQL node added stays in allExtraNodes.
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
        // Switch edition and recompile log in with OPatchOMSEnv.getDbUser and getDbPassword. The
        // other SQL nodes use the repository username and password from ProductDriverWrapper.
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
        
        releaseLCMLock(omsOracleHomePath, alg, src, order, host, allExtraNodes);
        
		OPatchAutoLogger.println("************Adding the node to Start agent *********");
        // The post-increment passes the current link number to the callee and then advances the
        // local counter by one.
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
        
        
        // The end-op registration node is added only when PDBA is supported. Without it, the
        // start-OMS node takes the next link number.
        if(OMSSessionHelper.isPDBASupported) {
        	OPatchAutoLogger.println("********Register End op operation in DB*******");
        	registerEndOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        	
        }

        // With skip-start-OMS set, no start node is added, and the deploy-library and
        // job-submission steps inside this block are left out as well.
        if(!OPatchOMSEnv.isSkipStartOms()) {
        	OPatchAutoLogger.println("************Adding the node to start the oms*********");
        	// Example: with home H on a non-Windows multi-OMS setup, the final command is
        	// "H/bin/emctl start oms -connected". On Windows, emctl.bat is used and the same
        	// suffix rule applies.
        	String command=omsOracleHomePath+ File.separator+"bin"+File.separator+"emctl start oms";
        	if(OMSUtil.isWindows()) {
        		command=omsOracleHomePath+ File.separator+"bin"+File.separator+"emctl.bat start oms";
        	}

        	if(OPatchOMSEnv.isMultiOMSEnv())
        		command = command+" -connected";

        	nodeVisitor =new SimpleCommandOperation();
        	attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        	attributes.setAttribute("patchingPhase", "start-oms");
        	// The log unique ID and the on-screen message apply only to the command node. SQL
        	// nodes carry connection and credential attributes instead.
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

        	// After this, order points past the start-OMS node. The deploy-library node, if added,
        	// reuses this value.
        	order ++;
        	if(OPatchOMSEnv.isStopOMSSet()){
                String deployLibFile = StringConstants.getDeployLibraryFile(OPatchOMSEnv.getPatchloc());

                // A deploy-library node is added only when the patch location yields a non-empty
                // file name. An empty name skips the node but still clears the flag below.
                if(!deployLibFile.equals(""))
                {
                    addDeployLibraryForAddOMSNode(omsOracleHomePath, alg, src, order, host, allExtraNodes, deployLibFile);

                }

                // Clears the global stop-OMS flag after the deploy-library check, so any later
                // isStopOMSSet call sees false and this branch is not taken again.
                OPatchOMSEnv.setStopOMS(false);
            }

        	//submit the jobs
            OPatchAutoLogger.println("OPatchOMSEnv.isSkipAutoPatchAddOMS() "+OPatchOMSEnv.isSkipAutoPatchAddOMS()+ "-------------------- OMSSessionHelper.isRestAPISupported "+OMSSessionHelper.isRestAPISupported);
        	// Job submission is added only in a multi-OMS setup where automatic patching of added
        	// OMS hosts is not skipped. When the REST API is supported, the TMClient node is used
        	// instead of the SQL submit job, so exactly one of the two is added.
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

        	        GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "RUN_TMCLIENT_API_NODE");
        	        alg.insertVertex(nZDTSubmitJobNode);

        	        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        	        edge = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttributes, "RUN_TMCLIENT_API_NODE");
        	        alg.insertDirectedEdge(src, nZDTSubmitJobNode, edge);

        	        allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);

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
		// Once the downtime nodes have been inserted, the static flag stays false for the rest of
		// the process. No code shown here sets it back to true.
		nzdtNode = false ;
	}
	/**
	 * Adds one repository SQL node that starts the blackout, hung directly off src with dependency
	 * link number order. The increment at the end changes only this method's copy of order,
	 * because Java passes int by value, so callers must advance their own counter.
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
        // Besides building the node, this also records host as the local host in the global
        // OPatchOMSEnv state, so calling this method has an effect outside the graph.
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString",  ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",  ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",  ProductDriverWrapper.getReposPassword());

        // The blackout command is built from OPatchOMSEnv.getOriginalHome(), not from
        // omsOracleHomePath, so the two can differ here.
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
	
}
