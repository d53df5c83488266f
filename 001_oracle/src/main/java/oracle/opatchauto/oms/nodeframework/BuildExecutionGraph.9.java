package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.Map;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Builds the execution graph for the OMS patching flow. The helpers below each
 * add one step node and its dependency edge to the graph, such as lock handling,
 * flag updates, backup prompts and OP registration.
 */
public class BuildExecutionGraph
{
  /**
   * Adds a SQL step node that releases the lock. It runs the command from getReleaseLockCommand
   * against the EM repository as the OMS user on the given host, and links it from src.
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
    // The boolean is turned into its text form, "true" or "false", because attributes are stored
    // as strings.
    attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_RELEASE_LOCK_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    // The edge carries the caller's order value as its dependency link number. It always starts at
    // src, so steps added by separate helpers each hang directly off src rather than off one
    // another.
    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "NZDT_RELEASE_LOCK_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    // Every SQL helper stores its node under the same "execute-sql-cmd" key, so the map keeps only
    // the node from the most recent SQL helper called. A caller that needs each SQL step
    // separately cannot look them up here.
    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }


  /**
   * Adds a SQL step node that runs the update-flag command from getUpdateFlagCommand. It uses the
   * same connection attributes as the lock release step and is tagged UPD_FLAG_VALUE.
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

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPD_FLAG_VALUE_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "UPD_FLAG_VALUE_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }

  /**
   * Adds a SQL step node that runs the reset-flag command from getResetFlagCommand, tagged
   * RESET_FLAG_VALUE. Its attributes match the update-flag step apart from the command and the
   * tag.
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

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "RESET_FLAG_VALUE_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "RESET_FLAG_VALUE_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }

  /**
   * Adds a SQL step node whose command comes from getPromptForBackup, tagged
   * NZDT_PROMPT_FOR_BACKUP. Like the other SQL steps, it is built with a SimpleJDBCOperation
   * visitor.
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

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_PROMPT_BACKUP_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "NZDT_PROMPT_BACKUP_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }


  /**
   * Adds a SQL step node that registers the start of the OP, tagged REGISTER_START_OP. The shared
   * attributes come from setCommonAttr instead of being set one by one.
   */
  private static void registerStartOP(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    visitor = new SimpleJDBCOperation();

    attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
    // setCommonAttr does not set "command" or "nzdtCommandType", so both must still be set below.
    attributes = setCommonAttr(attributes, omsOracleHomePath,  host);
    attributes.setAttribute("command", BuildExecutionGraphUtil.registerStartOpCommand(OPatchOMSEnv.getOriginalHome()));
    attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_START_OP.name());

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_START_OP_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "REGISTER_START_OP_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }

  /**
   * Adds a SQL step node that registers the end of the OP, tagged REGISTER_END_OP. The visitor is
   * created after the attributes, which has no effect on the node built.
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

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_END_OP_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "REGISTER_END_OP_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }

  /**
   * Adds a SQL step node that runs the updateLCMUser command, tagged UPDATE_LCM_USER. The same
   * name is used for both its node and its edge.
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

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPDATE_LCM_USER");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "UPDATE_LCM_USER");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }

  /**
   * Fills in every attribute the SQL step nodes share except "command" and "nzdtCommandType",
   * which each caller sets afterwards. The same object is changed in place and returned.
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
   * Adds a SQL step node that runs the job queue command from getJobQueueToZeroCommand, tagged
   * NZDT_SET_JOB_QUEUE_TO_ZERO.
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

    GraphVertex nZDTActivateMrsNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
    alg.insertVertex(nZDTActivateMrsNode);

    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
    edge = BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttributes, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
    alg.insertDirectedEdge(src, nZDTActivateMrsNode, edge);

    allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
    order += 1;
  }

  /**
   * Adds a command step node that stops the OMS from refOH with emctl, forcing the stop on all
   * components, and links it from src. Unlike the SQL steps, it carries no repository connection
   * attributes.
   */
  private static void insertStopOMSNodesAndEdge(String refOH, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes) {
    NodeExecuteVisitor visitor = null;
    Attributes attributes = null;
    Attributes edgeAttributes = null;
    GraphEdge edge = null;

    // The emctl path is built from refOH, not from getOriginalHome, so the stop runs from the home
    // passed in.
    StringBuffer commandBuf = new StringBuffer(refOH);
    commandBuf.append(File.separator).append("bin").append(File.separator);

   // Windows needs the .bat launcher. The trailing space separates the executable from the
   // arguments appended below.
   if (OMSUtil.isWindows()){
     commandBuf.append("emctl.bat ");
   }else{
     commandBuf.append("emctl ");
   }

   // The pieces join with two spaces before "stop". For example, refOH "/oms" on a non-Windows
   // host gives "/oms/bin/emctl  stop oms -force -all".
   String command = commandBuf.toString() + (" stop oms -force -all");

    // A plain command visitor is used here, since this step runs a shell command instead of JDBC.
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

    // This node goes under its own "stop-oms" key, so it is not replaced by the SQL step nodes.
    allExtraNodes.put("stop-oms", gv);
    order += 1;
  }

  
}
