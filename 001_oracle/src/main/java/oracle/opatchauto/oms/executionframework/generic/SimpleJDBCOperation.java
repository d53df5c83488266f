/*
 * Runs one step of a patching graph against the repository database. The visitor reads connection
 * details and a command type from a graph vertex's attributes, opens a log file named after that
 * command, and switches on the NZDTFwkState value. Depending on the state it creates or switches
 * an edition, calls a stored procedure, runs a SQL file, takes or releases a lock, or hands the
 * work to an OMSSessionHelper call. Edition names it finds are stored in OPatchOMSEnv, so later
 * vertices read the same values. Failures are recorded through the inherited error-handler setters
 * and rethrown as a RuntimeException.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ExitOPatchautoException;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Visitor that the execution framework calls once per vertex; its outcome (vertex, success flag,
 * exception trace, done flag) is kept in the OperationErrorHandler base rather than returned.
 */
public class SimpleJDBCOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public SimpleJDBCOperation() {

        // The label string is handed to the base class exactly as written here.
        super("Simpe JDBC Operation");
    }

    @Override
    public void visit(Object vertex, Object thread) {

        if (vertex instanceof GraphVertex) {
            try {
                GraphVertex gv = (GraphVertex) vertex;
                Thread t = null;
                if (thread != null && thread instanceof Thread) {
                    t = (Thread) thread;
                }
                // Each attribute is cast to String, so a value of any other type raises
                // ClassCastException, which the catch block turns into a failure. Any attribute
                // may be null; only the three repository credentials are checked further down.
                String oracleHomePath = (String) gv.getAttributes().getAttribute("SET_CORE_HOME");
                String repoConnStr = (String) gv.getAttributes().getAttribute("connectionString");
                String repoUserName = (String) gv.getAttributes().getAttribute("username");
                String repoPasswd = (String) gv.getAttributes().getAttribute("reposkey");
                String cmdType = (String) gv.getAttributes().getAttribute("nzdtCommandType");
                String hostName = (String) gv.getAttributes().getAttribute("actOnHost");
                String patchLoc = (String) gv.getAttributes().getAttribute("patchLoc");
                String skipStartOms = (String) gv.getAttributes().getAttribute("skipstartoms");
                String operType = "apply";

                // patchLoc must be non-null, because indexOf runs on it with no check. A value
                // that contains the separator selects apply and a bare value selects rollback.
                // With "/" as separator, "/stage/p1" gives apply and "p1" gives rollback.
                if (patchLoc.indexOf(File.separator) == -1) {
                    operType = "rollback";
                }

                // A null command type becomes "" so that toLowerCase works. valueOf("") then
                // throws IllegalArgumentException, so a missing command type still fails the
                // vertex, through the catch block.
                cmdType = cmdType == null ? "" : cmdType;

                // The log file is opened before any validation, so every failure below is written
                // into this command's log.
                NodeUtils.initLogFile(cmdType.toLowerCase(), OLogger.getFormatTimeStamp(),
                        t, false, true);

                // valueOf needs the exact, case-sensitive constant name; an unknown name throws
                // IllegalArgumentException and the vertex fails.
                NZDTFwkState state = NZDTFwkState.valueOf(cmdType);

                // These checks also run in report mode, so a report still fails when the
                // connection string, username or password is null or empty.
                throwExceptionIfInvalid("Repository Connection String", repoConnStr);
                throwExceptionIfInvalid("Repository Username", repoUserName);
                throwExceptionIfInvalid("Repository Password", repoPasswd);

                String execJdbcOpString = "NZDT Fwk calls";
                if (OPatchOMSEnv.isReport())
                    execJdbcOpString = "[REPORT] " + execJdbcOpString;

                // In report mode the method returns after validation and does nothing else. It
                // closes the log file first, and done is still set by the finally block.
                if (OPatchOMSEnv.isReport()) {
                    NodeUtils.closeLogFile(t);
                    return;
                }

                String editionName = "";
                Connection connection = null;
                // Shared by the lock acquire and release cases so that both use the same client
                // id.
                int clientId = StringConstants.PATCH_CLIENT_ID;

                // The path is computed for every state, but only the two lock cases read or write
                // this file.
                String lockIdFilePath = StringConstants.getLCMLockIdFile(OPatchOMSEnv.getOriginalHome());
                File lockIdFile = new File(lockIdFilePath);


                switch (state) {
                    // Edition names come from OPatchOMSEnv first. When unset, they are read from
                    // the home, and the parent name from its .omspatcher_storage subdirectory.
                    // Both are then stored back into the environment for later vertices.
                    case NZDT_PREDOWNTIME_CREATE_EDITION:

                        editionName = OPatchOMSEnv.getPatchingEditionName();
                        String parentEdName = OPatchOMSEnv.getParentEditionName();

                        // Only the patching edition name is validated below; parentEdName is
                        // passed to createEdition as retrieved.
                        if (editionName == null) {  // Retrieve the edition name from the oracle home
                            editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
                            OPatchAutoLogger.println("Edition name retrieved from OH :" + editionName);
                            OPatchOMSEnv.setPatchingEditionName(editionName);
                        }

                        if (parentEdName == null) {  // Retrieve the edition name from the oracle home
                            parentEdName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath + File.separator +
                                    ".omspatcher_storage");
                            OPatchAutoLogger.println("parent Edition name retrieved from OH :" + parentEdName);
                            OPatchOMSEnv.setParentEditionName(parentEdName);
                        }


                        // A null or empty name stops the case before any database connection is
                        // opened.
                        if (! isValidEditionName(editionName))
                            throw new Exception("Unable to retrieve valid Edition Name");

                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);

                        // Create the new edition
                        OPatchAutoLogger.println("Creating the edition in the database ....");
                        OMSSessionHelper.createEdition(connection, editionName, parentEdName);
                        OPatchAutoLogger.println("Create edition at db-level is successful !!");

                        connection.close();

                        break;

                    case NZDT_DOWNTIME_SWITCH_EDITION:
                        editionName = OPatchOMSEnv.getPatchingEditionName();
                        if (editionName == null) {  // Retrieve the edition name from the oracle home
                            editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
                            OPatchAutoLogger.println("Edition name retrieved from OH :" + editionName);
                            OPatchOMSEnv.setPatchingEditionName(editionName);
                        }

                        if (! isValidEditionName(editionName))
                            throw new Exception("Unable to retrieve valid Edition Name");

                        // Unlike most cases, this connects as the database user held in
                        // OPatchOMSEnv, using the repository password from the vertex.
                        connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(),
                                repoPasswd);

                        OPatchAutoLogger.println("Switching the edition in the database ....");
                        OMSSessionHelper.changeEdition(connection, editionName);
                        OPatchAutoLogger.println("Switch edition with new edition name is sucessful ");
                        connection.close();

                        break;

                    // Runs the stored procedure over a connection opened with the vertex's
                    // repository credentials.
                    case NZDT_DOWNTIME_ACTIVATE_MRS:
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("Executing activate mrs callback ....");
                        String activateMRS =
                                "call MGMT_TARGET.unhide_tgt_type_updates()";
                        OMSSessionHelper.execProc(connection, activateMRS);
                        OPatchAutoLogger.println("activate MRS completed ");
                        connection.close();
                        break;

                    // A failed script only marks the vertex unsuccessful. No exception is thrown,
                    // so the catch block does not run, no exception trace is recorded, and visit
                    // returns normally.
                    case NZDT_DOWNTIME_RECOMPILE:
                        connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(),
                                repoPasswd);
                        OPatchAutoLogger.println("running  admin_nzdt_recompile ....");
                        String recompileScript = StringConstants.getAdminRecompileFile(oracleHomePath);

                        if (OMSSessionHelper.executeSqlFile(connection, recompileScript)) {
                            OPatchAutoLogger.println("executing script: Succesfully done");
                        } else {
                            OPatchAutoLogger.println("executing script: FAILED");
                            setSuccess(false);
                        }
                        connection.close();
                        break;
                    // Passes the vertex's host, patch location, derived operation type and
                    // skip-start flag to the helper, which submits the job.
                    case MULTIOMS_SUBMIT_JOB:
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("executing submit job ....");
                        OMSSessionHelper.submitJobOnAddOMS(connection, hostName, patchLoc, operType, skipStartOms);
                        OPatchAutoLogger.println("Successfully completed the job submission ");
                        connection.close();
                        break;
                    // Both blackout cases open a repository connection and leave the work to the
                    // matching helper call.
                    case START_BLACKOUT_TARGETS:
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("Executing Stop agent ....");
                        OMSSessionHelper.startBlackoutTargets(connection);
                        OPatchAutoLogger.println("Successfully stopped the agent ");
                        connection.close();
                        break;
                    case STOP_BLACKOUT_TARGETS:
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("Executing Start agent ....");
                        OMSSessionHelper.stopBlackoutTargets(connection);
                        OPatchAutoLogger.println("Successfully started the agent ");
                        connection.close();
                        break;

                    // Both post-action cases call a stored procedure through execProc, as the
                    // activate case does.
                    case MGMT_PATCH_POST_NZDT_ACTION:
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("\nexecuting disable dbms jobs ....");
                        String runPostNzdtAction =
                                "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_NZDT_ACTION()";
                        OMSSessionHelper.execProc(connection, runPostNzdtAction);
                        OPatchAutoLogger.println("Successfully disabled dbms jobs ");
                        connection.close();
                        break;

                    case MGMT_PATCH_POST_DOWNTIME_ACTION:
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("\nexecuting enable dbms jobs ....");
                        String runPostDowntimeAction =
                                "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_DOWNTIME_ACTION()";
                        OMSSessionHelper.execProc(connection, runPostDowntimeAction);
                        OPatchAutoLogger.println("Successfully enabled dbms jobs ");
                        connection.close();
                        break;

                    // The package is validated against the cloned home before the lock is
                    // requested. A failed validation closes the connection and throws before
                    // getLock is called.
                    case NZDT_ACQUIRE_LOCK:
                        OPatchAutoLogger.println("The lockId file path :: " + lockIdFilePath);
                        connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        OPatchAutoLogger.println("trying to acquire the lock ....");
                        if (!OMSSessionHelper.validateLCMPackage(connection, OPatchOMSEnv.getClonedHome())) {
                            OLogger.println("Could not acquire the lock :: Exiting");
                            connection.close();
                            throw new Exception("There was an exception while validating the package");
                        }
                        OPatchAutoLogger.println("LCM package validated ....");

                        Map<String, Integer> lockMap = OMSSessionHelper.getLock(connection, "NZDT", clientId);
                        // A lockStatus of 0 means the lock was granted. The map values unbox, so a
                        // missing lockStatus or lockNum key ends in a NullPointerException and the
                        // catch block.
                        if (lockMap.get("lockStatus") != 0) {
                            OLogger.println("Could not acquire the lock :: Exiting");
                            connection.close();
                            throw new Exception("Could not acquire the lock :: Exiting");
                        }
                        OPatchAutoLogger.println("Acquired lock successfully ....");
                        int lockNum = lockMap.get("lockNum");
                        OPatchAutoLogger.println("Acquired lock successfully :: " + lockNum);
                        // The lock number is stored in this file so that a later NZDT_RELEASE_LOCK
                        // vertex can find it, even in another run.
                        OMSSessionHelper.writeLockIdToFile(lockIdFile, lockIdFilePath, lockNum);

                        // Since now the MRS will be run from cloned home, we need to update the omsHome in emctl
                        OPatchAutoLogger.println("Updating oms to cloneHome in emctl to execute MRS");
                        OMSUtil.changeOMStoCloneHome(OPatchOMSEnv.getClonedHome());

                        connection.close();

                        break;

                    case NZDT_RELEASE_LOCK:
                        OPatchAutoLogger.println("releasing the lock ....");
                        OPatchAutoLogger.println("The lockId file path :: " + lockIdFilePath);
                        // With no lockId file no lock was recorded, so release is skipped without
                        // an error and the vertex still succeeds.
                        if (!lockIdFile.exists()) {
                            OPatchAutoLogger.println("As the lockId file does not exist ....skipping the release lock");
                            break;
                        }

                        // releaseLock gets the credentials and the file path instead of a
                        // connection, and reads the lock id itself; a false result fails the
                        // vertex.
                        if (!OMSSessionHelper.releaseLock(repoConnStr, repoUserName, repoPasswd, lockIdFilePath, clientId)) {
                            OLogger.println("Could not release the lock :: Exiting");
                            throw new Exception("Could not release the lock :: Exiting");
                        }

                        OPatchAutoLogger.println("Released lock successfully....");

                        // File.delete reports failure by returning false rather than throwing, so
                        // this catch only sees exceptions such as a SecurityException. A file that
                        // is left behind makes the next release try again.
                        try {
                            lockIdFile.delete();
                        } catch (Exception e) {
                            OPatchAutoLogger.println("\nCould not create the lockIdFile");
                        }

                        break;

                    // As with recompile, a failed script marks the vertex unsuccessful without
                    // throwing.
                    case UPD_FLAG_VALUE:

                        String updFlagFile = StringConstants.getUpdateFlagFile(oracleHomePath);
                        connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName, repoPasswd);

                        if (OMSSessionHelper.executeSqlFile(connection, updFlagFile)) {
                            OPatchAutoLogger.println("executing " + updFlagFile + " : Succesfully done");
                        } else {
                            OPatchAutoLogger.println("executing " + updFlagFile + " : FAILED");
                            setSuccess(false);
                        }
                        connection.close();
                        break;
                    case RESET_FLAG_VALUE:

                        String resetFlagFile = StringConstants.getResetFlagFile(oracleHomePath);
                        connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName, repoPasswd);

                        if (OMSSessionHelper.executeSqlFile(connection, resetFlagFile)) {
                            OPatchAutoLogger.println("executing " + resetFlagFile + " : Succesfully done");
                        } else {
                            OPatchAutoLogger.println("executing " + resetFlagFile + " : FAILED");
                            setSuccess(false);
                        }
                        connection.close();

                        // This runs after the connection is closed and whatever the reset script's
                        // result was.
                        OMSSessionHelper.executeAuthToken(oracleHomePath, repoPasswd);
                        break;
                    // This case and the next two open no connection here; the helpers work from
                    // the connection string or the home path.
                    case RESET_JOB_QUEUE:
                        OMSSessionHelper.resetJobQueueProcess(repoConnStr, oracleHomePath);
                        break;
                    case NZDT_SET_JOB_QUEUE_TO_ZERO:
                         OMSSessionHelper.setJobQueueToZero(oracleHomePath);
                        break;
                    case RUN_TMCLIENT_API:
                        OMSSessionHelper.runTMClientRestCall(oracleHomePath, patchLoc, operType, hostName);
                        break;
                    case NZDT_PROMPT_FOR_BACKUP:
                        // Answering no prints the two backup options and throws
                        // ExitOPatchautoException. The Throwable catch below still converts it
                        // into a RuntimeException with the same message.
                        if (!OPatchOMSEnv.proceedWithOperationDefaultYes("The OMS(s) are down. Take a backup of the repository DB now\n Press 'Y' = Once you are done with repository DB backup.\n Press 'N' = For omspatcher to list the available options.\n Do you want to continue (Y/N)?")) {
                            OLogger.println("\nOption1: If you have the steps to backup the repository DB then " +
                                    "take the backup, come back and use the 'omspatcher resume' command " +
                                    "to resume the update operation to complete the patching.");
                            OLogger.println(StringConstants.getDbBackupOption2Msg(oracleHomePath));
                            OPatchAutoLogger.println("Patcher stopped on user request.");
                            throw new ExitOPatchautoException("Patcher stopped on user request.");
                        }
                        break;
                    case REGISTER_START_OP:
                            // The helper receives the credentials rather than a connection; the
                            // two register cases differ only in the marker string.
                            OMSSessionHelper.registerOperationInDB(repoConnStr, repoUserName, repoPasswd, "startOP");
                        break;
                    case REGISTER_END_OP:
                            OMSSessionHelper.registerOperationInDB(repoConnStr, repoUserName, repoPasswd, "endOP" );
                        break;
                    case UPDATE_LCM_USER:
                        // Uses the database user and sys password held in OPatchOMSEnv, not the
                        // vertex attributes.
                        OMSSessionHelper.updateLCMUser(OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getSysPassword());
                        break;
                    // Any other state opens and closes the log file and does nothing else.
                    default:
                        break;
                }
                // When an exception escapes the switch, the catch closes the log file.
                NodeUtils.closeLogFile(t);
            } catch (Throwable t) {
                // Exceptions without a message are logged as an empty string.
                OPatchAutoLogger.error(t.getMessage() == null ? "" : t.getMessage());
                // The try block's Thread variable is out of scope here, and the catch parameter
                // reuses its name, so the thread argument is checked again.
                NodeUtils.closeLogFile(thread instanceof Thread ? (Thread) thread : null);
                // The outer instanceof check ensures this cast succeeds.
                setVertex((GraphVertex) vertex);
                setSuccess(false);
                // Callers always receive a RuntimeException carrying the original message and
                // stack trace; the original exception is not attached as its cause.
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                setExceptionTrace(re);
                throw re;
            } finally {
                // Runs after the report-mode return, a normal finish and a rethrow alike, so the
                // framework sees the vertex as done in each case.
                setDone(true);
            }
        } else {
            // This path throws before the try, so it sets no vertex, success flag, trace or done
            // flag.
            throw new RuntimeException("Parameter <v1> for <"
                    + SimpleJDBCOperation.class.getSimpleName() + "> is not a GraphVertex.");
        }
    }

    /**
     * Returns true for any non-null, non-empty name; whitespace-only names count as valid.
     */
    private boolean isValidEditionName(String edName) throws Exception{
        if (edName != null && !"".equals(edName)) {
            return true;
        } else
            return false;
    }

    /**
     * Uses the same null-or-empty rule and throws an unchecked exception, so callers need no
     * throws clause; the key only names the value in the message.
     */
    private void throwExceptionIfInvalid(String key, String value) {
        if (value == null || "".equals(value)) {
            throw new RuntimeException("Unable to retrieve " + key);
        }

    }
}
