package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.oms.OMSLifecycleOperation;
import oracle.opatchauto.oms.executionframework.oms.OMSRepManagerOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateRcuOperation;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * All fields are static and persist across calls. Guards such as isAutoNodeAdded and the MRS lists
 * make nodes once per run, until reset.
 */
public class BuildExecutionGraph {
    /**
     * Steps that get no vertex because their work was merged into another step or is not needed.
     */
    private static List<ExecutionStep> stepToBeRemoved = new ArrayList<ExecutionStep>();
    /**
     * Parent deregister steps held back so that they run after their children.
     */
    private static List<ExecutionStep> stepToChangeOrder = new ArrayList<ExecutionStep>();
    /**
     * The service:pluginId of the last deferred parent deregister step.
     */
    private static String pluginDepStr = "";
    /**
     * Searched for "service:pluginId" and "service:pluginId:fileName" substrings.
     */
    private static String fileList = "";
    private static boolean notAcquired = true;
    private static boolean notGranted = true;
    private static boolean runUpdate = true;
    private static boolean isAutoNodeAdded = false;
    private static List<String> subPatchesList = new ArrayList<String>();

    /**
     * List-file names that have already been written by a register step.
     */
    private static List mrsPlugins = new ArrayList();
    /**
     * Base service_pluginId names whose node already carries file_list.
     */
    private static List mrsPluginsList = new ArrayList();

    /**
     * Builds the automation vertex for one execution step (lifecycle, repository manager,
     * MRS register/deregister or RCU apply/rollback) and links it from src.
     */
    private static GraphVertex insertAutomationNodeAndEdge(String omsOracleHomePath, ExecutionStep step, ExecutionPlan checkPlan, SystemInstance instance, ActionType action, AdjacencyListGraph alg, GraphVertex src, int order, String host, boolean local, String patchingPhase, boolean apply, boolean allowStop, boolean allowStart, boolean isIgnoreAutomationMode, Map<String, GraphVertex> allExtraNodes) {


        // Returns before any static state or shared detail text is touched.
        if (isIgnoreAutomationMode) {
            // Do not insert node if ignore automation
            return (GraphVertex) null;
        }

        NodeExecuteVisitor ne = null;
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

        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);

        String nodeString = "";
        String edgeString = "";
        // A lifecycle action makes a node only when its type is allowed by allowStop or
        // allowStart.
        if (action instanceof OmsLifecycleAction &&
                ((allowStop && action.getType().equals("stop")) ||
                        (allowStart && action.getType().equals("start")))) {
            // OMS stop/start lifecycle node
            OmsLifecycleAction la = (OmsLifecycleAction) action;
            nodeAttr.setAttribute("lifecycleType", la.getType());
            // A start with a standby OMS configured is flagged so its status is treated as already
            // checked.
            if ((action.getType().equals("start")) && (BuildExecutionGraphUtil.isStandByOMSConfigured(instance))) {
                nodeAttr.setAttribute("omsStatusChecked", "true");
            }
            ne = new OMSLifecycleOperation();
            nodeString = "Oms_Lifecycle_Node";
            edgeString = "OMS_Lifecycle_Edge";


            OracleHomePatchMapUtil.patchAndDeploymentDetail.append((la.getType().equals("stop") ? "Stop" : "Start"))
                    .append(" OMS instance on host \"").append(host).append("\";\n");

        }

        // On a standby site no repository manager node is made.
        if ((action instanceof OmsRepManager) && (!OPatchOMSEnv.isStandBy())) {
            List<BaseClass> entities = instance.getEntities();
            DB db = null;
            // The repository DB comes from the first primary OMS of the first OMSSystem entity.
            for (BaseClass entity : entities) {
                if (entity instanceof OMSSystem) {
                    OMSSystem omsSystem = (OMSSystem) entity;
                    db = ((OMS) omsSystem.getPrimaryOMSs().get(0)).getDB();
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

        // The prerequisite nodes hang off src ahead of the first register or RCU apply.
        // isAutoNodeAdded is static, so later calls skip them until the flag is reset.
        if ((action instanceof OmsRegister || action instanceof RcuApply) && !isAutoNodeAdded) {
            if (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode()) {
                // Each added prerequisite node takes the next dependency number. edgeAttr was
                // built from the incoming order, but the vertex and edge names use the incremented
                // value. For example, with order 3, a deploy-library node and a disconnect node
                // give edge number 3 but the name "MRS_Update_Node5".
                addDeployLibraryForOMSNode(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            }
            if (OPatchOMSEnv.isStopOMSSet()) {
                startOmsDisconnect(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            }
            if (OPatchOMSEnv.isDowntimeMode()) {
                promptForBackup(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                setJQPToZeroNZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
            }
            // This is false only when both NZDT and downtime modes are on, which is the case where
            // the start op is not registered.
            if (!OPatchOMSEnv.isNZDTMode() || !OPatchOMSEnv.isDowntimeMode()) {
                // don't register the lcm start op for downtime
                if (OMSSessionHelper.isPDBASupported) {
                    OPatchAutoLogger.println("********Register start op operation in DB*******");
                    registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                }
            }
            isAutoNodeAdded = true;
        }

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
            // A missing or empty plugin id is treated as "core". For example, service "svc"
            // becomes "svc_core", and the command gets -core instead of -pluginId.
            if (null == pluginID || pluginID.equals("")) {
                pluginID = "core";
            }
            String mrsPlugin = serviceName + "_" + pluginID;
            StringBuffer tempBuf = new StringBuffer();
            tempBuf.append(OPatchOMSEnv.getOracleHome());
            tempBuf.append(File.separator);
            tempBuf.append(".omspatcher_storage");
            tempBuf.append(File.separator);
            tempBuf.append("registerFile");
            tempBuf.append(File.separator);
            // Path example: <OracleHome>/.omspatcher_storage/registerFile/<ESysPatchID>, with
            // "_analyze" added in report mode, then /svc_core.txt. Report runs therefore keep
            // separate files.
            tempBuf.append(OPatchOMSEnv.getESysPatchID());
            if (OPatchOMSEnv.isReport()) {
                tempBuf.append("_analyze");
            }
            File dir = new File(tempBuf.toString());
            dir.mkdirs();
            tempBuf.append(File.separator);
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
                // Only the step's first command is rewritten, so that it uses this plugin's list
                // file. Any further commands are left as they are.
                command = getCommand(commandObj.getValue(), tempBuf.toString());
                // Postop SQL is handled at most once, for the first register step that finds the
                // file. Outside downtime mode the register command gets the postop flag. In
                // downtime mode the SQL is merged into the cumulative downtime file instead.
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
                commandObj.setValue(command.toString());
            }
            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            String mrsFileName = mrsPlugin;
            // When fileList names this service and plugin, the list file is split by role. If the
            // register file's own name is listed, the name becomes "svc_core_parent"; otherwise it
            // becomes "svc_core_child". Each role collects its own files.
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
            // Only the first step for a given list-file name writes the file and keeps its node. A
            // later step that resolves to the same name only appends its register file to that
            // list and is dropped. For example, two steps for "svc_core" produce one node whose
            // list holds both files.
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
            if (isNewMRSArtifact(ra.getService())) {
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Register MRS artifact \"")
                        .append(ra.getService()).append("\";\n");
            }
        }
        // This branch does not set isAutoNodeAdded. It repeats for each deregister or RCU rollback
        // until a deregister branch sets the flag.
        if ((action instanceof OmsDeregister || action instanceof RcuRollback) && OMSSessionHelper.isPDBASupported && !isAutoNodeAdded) {
            OPatchAutoLogger.println("************Register start op operation in DB for rollback *******");
            registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        }
        if ((action instanceof OmsDeregister) && local && (!OPatchOMSEnv.isStandBy())) {
            // The flag is set even when there is no undeploy library file, so the check is made
            // once.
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
            // Parent deregister steps are held back in stepToChangeOrder. They are inserted once a
            // step for a different service:pluginId arrives, so the held parent runs after the
            // children of its own plugin.
            if (!(pluginDepStr.equals(serviceName + ":" + pluginID)) && (stepToChangeOrder.size() > 0)) {
                insertParentMRSNodeAndEdge(omsOracleHomePath, alg, src, order, host, local, patchingPhase,
                        allExtraNodes);
            }
            // Steps whose service:pluginId:fileName appears in fileList are deferred and get no
            // node here. indexOf is a substring match, so "svc:core" also matches a longer entry
            // such as "svc:core2".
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

            if (isNewMRSDeRegArtifact(ra.getService())) {
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("De-register MRS artifact \"")
                        .append(ra.getService()).append("\";\n");
            }
        }

        if ((action instanceof RcuApply) && local && (!OPatchOMSEnv.isStandBy())) {
            if (!OPatchOMSEnv.isDowntimeMode()) {
                // In NZDT online mode the LCM lock node is added only once, and the update-flag
                // node below is also added only once. Both flags are static.
                if (OPatchOMSEnv.isNZDTMode() && notAcquired) {
                    acquireLCMLock(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
                    notAcquired = false;
                }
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
            // RCU nodes use the database password, while MRS nodes use the repository password.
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

            // The subpatch list is read once from a comma-separated file and then consumed. Each
            // RCU step claims the first id contained in its reference and removes it. If nothing
            // matches, the id stays "" and the downtime SQL path is built with an empty id.
            if (OPatchOMSEnv.isDowntimeMode() && OPatchOMSEnv.isNZDTMode()) {
                try {
                    if (subPatchesList.isEmpty()) {
                        String subPatchesStr = OMSSessionHelper.readFile(
                                OPatchOMSEnv.getOriginalHome() + File.separator + "subpatches_temp");
                        subPatchesList.addAll(Arrays.asList(subPatchesStr.split(",")));
                        OPatchAutoLogger.println("Populated the subpatches list " + subPatchesList.size());
                    }
                    String curRcuPatchId = "";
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
                        // The first RCU step in downtime NZDT mode finds no cumulative file and
                        // keeps its node. Every later one only adds its SQL to that file and is
                        // dropped, so a single RCU node runs the combined SQL.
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
                    e.printStackTrace();
                }
            }

            ne = new UpdateRcuOperation();
            nodeString = "Rcu_Update_Node";
            edgeString = "OMS_Rcu_Update_Edge";

            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply RCU artifact with patch \"")
                    .append(reference).append("\";\n");

        }

        if ((action instanceof RcuRollback) && local && (!OPatchOMSEnv.isStandBy())) {
            RcuRollback ra = (RcuRollback) action;
            nodeAttr.setAttribute("multi", "false");
            nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
            nodeAttr.setAttribute("updateType", "rollbackpatch");

            String reference = ra.getRcuReference();
            String tempOmsPath = ".omspatcher_storage/opatchauto_oms";
            // replaceFirst takes a regular expression, so the leading "." matches any character.
            // Only the first match is redirected to the OMS storage folder.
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

        // No branch matched, for example a stop action when stopping is not allowed. In that case
        // no vertex is added.
        if (ne == null) {
            return null;
        }
        // Nodes marked multi=false act on the repository and are built only for the local host.
        // Remote calls return null after any side effects above.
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

}
