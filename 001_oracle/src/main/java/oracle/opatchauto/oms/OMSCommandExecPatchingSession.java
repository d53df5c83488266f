/*
 * Runs one repository-side step of a patching session, picked by the NZDTFwkState given to
 * process. process first starts the patcher log and reads the repository connect string, user and
 * host, then takes credentials and session settings from OPatchOMSEnv after
 * OMSUtil.readExecuteFile has run. A switch on the state then prompts on standard input for any
 * missing password and either opens a JDBC connection itself or hands the work to
 * OMSSessionHelper. Any failure is logged and rethrown as a RuntimeException that keeps the
 * original stack trace, and a finally block always asks OMSSessionHelper to close its connection.
 * The help methods only forward to the superclass.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Scanner;

import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Session type whose work is done entirely in process; session naming and the read-only flag come
 * from OMSPatchingSession through the constructor.
 */
public class OMSCommandExecPatchingSession extends OMSPatchingSession implements Help{

    /**
     * Protected, so only subclasses and classes in this package can create the session; both
     * arguments go straight to the superclass.
     */
    protected OMSCommandExecPatchingSession(String sessionName,
            boolean readOnly) {
        super(sessionName, readOnly);
    }

    /**
     * Has no result: it either finishes the step for the given state or throws. States the switch
     * does not list reach the default branch and do nothing, but the log, connection details and
     * env reads before the switch still happen.
     */
    public void process(NZDTFwkState state) throws RuntimeException, Error {
        // The password locals are later tested with "".equals, so an empty string triggers a
        // prompt, while a null value skips the prompt loops entirely.
        String repoConnStr = null,repoUserName=null,sysPassword=null,repoPasswd = null,editionName = null,parentEdName = null;
        String hostName=null,patchLoc=null,operType=null,skipStartOms=null;
        // Both start as empty strings but are replaced by the OPatchOMSEnv values read before the
        // switch.
        String dbPassword = "", dbUser ="";
        String opatchAutoLogFileName = null;
        String opatchAutoLogFile = null;
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        Connection connection = null;
        String lockIdFilePath = null;
        File lockIdFile = null;
        // The same client id goes to getLock and releaseLock, so the acquire and release steps
        // refer to the same client.
        int clientId = 1;

        // The lock-id file path depends only on the home, so the acquire step, which writes the
        // file, and the release step, which checks for and deletes it, find the same file even
        // when run as separate invocations.
        lockIdFilePath = StringConstants.getLCMLockIdFile(oracleHomePath);
        lockIdFile = new File(lockIdFilePath);

        // Initialising the log file for the current OMSPatcher command
        opatchAutoLogFileName = oracleHomePath+File.separator+"resumeLogFile";
        try {
            // Returns the path of the log file that is printed below; if setup fails the method
            // stops here, before any repository work.
            opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
                    "SystemPatch", null, true);
        } catch (Exception e) {
            // Exceptions may carry a null message, so a fixed text is logged instead.
            OPatchAutoLogger.error(e.getMessage() == null ? "error in initialising log file" : e.getMessage());
            throw new RuntimeException(e);
        }
        OLogger.println("OMSPatcher log file: "+opatchAutoLogFile + "\n");

        try {
            // The helper returns an Object array with the connect string at index 0, the
            // repository user at 1 and the host name at 2; the host is also stored in OPatchOMSEnv
            // for later helper calls.
            Object[] repoConnDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            repoConnStr = (String) repoConnDetails[0];
            repoUserName = (String) repoConnDetails[1];
            hostName = (String) repoConnDetails[2];
            OPatchOMSEnv.setLocalHost(hostName);
        } catch (IOException e) {
            // An IOException while reading the details is logged in two lines and rethrown
            // unchecked, so the switch never runs without connection details.
            OPatchAutoLogger.error("Unable to retrieve repository connection Details: ");
            OPatchAutoLogger.error((e.getMessage() == null ? "" : e.getMessage()));
            throw new RuntimeException(e);
        }

        // The values read on the following lines are taken from OPatchOMSEnv after this call.
        OMSUtil.readExecuteFile(oracleHomePath);
        dbUser = OPatchOMSEnv.getDbUser();
        dbPassword = OPatchOMSEnv.getDbPassword();
        sysPassword = OPatchOMSEnv.getSysPassword();
        repoPasswd = OPatchOMSEnv.getSysmanPwd();
        patchLoc = OPatchOMSEnv.getPatchloc();
        operType = OPatchOMSEnv.getSessionType();
        // The boolean is turned into the text "true" or "false" because submitJobOnAddOMS and the
        // log line below take it as a String.
        skipStartOms = String.valueOf(OPatchOMSEnv.isSkipStartOms());
        try{
            String sqlFile = null;
            // One Scanner on standard input serves every prompt below; nextLine blocks until the
            // user enters a line.
            Scanner in = new Scanner(System.in);
            // Each case gathers only the passwords it needs, does one step and breaks; a case that
            // opens a connection closes it on its own success path.
            switch(state)
            {
                // Creates a database edition named after the home. A null or empty name aborts
                // with a RuntimeException, which the generic catch below turns into error code
                // 240.
                case NZDT_PREDOWNTIME_CREATE_EDITION:
                    editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
                    OPatchAutoLogger.println("Edition name retrieved from OH ["+(editionName)+"]");
                    if(editionName == null || "".equals(editionName))
                        throw new RuntimeException("Unable to retrieve valid Edition Name");
                    // Repeats the prompt until a non-empty line is read; for example two empty
                    // lines and then a password cause three prompts. The same loop pattern appears
                    // in most cases below.
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    // The patch location is passed to the helper before connecting and creating
                    // the edition.
                    OMSSessionHelper.setSupporedRUVersion(patchLoc);
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    // parentEdName is never assigned in this method, so it is null here and
                    // createEdition receives null as the parent.
                    OPatchAutoLogger.println("Creating edition [" + editionName + "] .... with parent edition " +parentEdName);

                    OMSSessionHelper.createEdition(connection,editionName,parentEdName);
                    OPatchAutoLogger.println("Create edition at db-level is successful !!");
                    connection.close();
                    break;

                // Switches to the edition from the home, connecting as the database user from
                // OPatchOMSEnv rather than the repository user.
                case NZDT_DOWNTIME_SWITCH_EDITION:
                    editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
                    OPatchAutoLogger.println("Edition name retrieved from OH ["+(editionName)+"]");
                    if(editionName == null || "".equals(editionName))
                        throw new RuntimeException("Unable to retrieve valid Edition Name");
                    while("".equals(dbPassword))
                    {
                        System.out.println("Enter the '"+OPatchOMSEnv.getDbUser()+"' Password.");
                        dbPassword = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,dbUser, dbPassword);
                    // This case alone checks for a null connection, printing to the console and
                    // throwing instead of failing inside changeEdition.
                    if(connection==null)
                    {
                        System.out.println("not able to connect to the repository");
                        throw new RuntimeException("not able to connect to the repository");
                    }
                    OMSSessionHelper.changeEdition(connection,editionName);
                    System.out.println(" Switch edition with new edition name is sucessful ********");
                    OPatchAutoLogger.println("Switch edition with new edition name is sucessful ");
                    connection.close();
                    break;

                // Runs a fixed stored-procedure call as the repository user through execProc.
                case NZDT_DOWNTIME_ACTIVATE_MRS:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Executing activate mrs callback ....");
                    String activateMRS ="call MGMT_TARGET.unhide_tgt_type_updates()";
                    OMSSessionHelper.execProc(connection, activateMRS);
                    OPatchAutoLogger.println("activate MRS completed ");
                    connection.close();
                    break;
                }

                // Runs the admin recompile SQL file from the home as the database user.
                // executeSqlFile reports failure only through its boolean result, so a failed
                // script is logged and the method still returns normally.
                case NZDT_DOWNTIME_RECOMPILE:
                {
                    while("".equals(dbPassword))
                    {
                        System.out.println("Enter the '"+OPatchOMSEnv.getDbUser()+"' Password.");
                        dbPassword = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,dbUser, dbPassword);
                    OPatchAutoLogger.println("Running  admin_nzdt_recompile ....");
                    String recompileScript = StringConstants.getAdminRecompileFile(oracleHomePath);
                    if (OMSSessionHelper.executeSqlFile(connection, recompileScript))
                        OPatchAutoLogger.println("executing script: Succesfully done");
                    else
                        OPatchAutoLogger.println("executing script: FAILED");
                    connection.close();
                    break;
                }

                // Submits a job using the host from the connection details plus the patch
                // location, operation type and skip-start flag from OPatchOMSEnv, then prints
                // details for the job name held in OPatchOMSEnv.
                case MULTIOMS_SUBMIT_JOB:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Executing submit job ....");
                    System.out.println("The hostName "+hostName+ " patchLoc "+patchLoc + " operType "+operType + " skipStartOms "+skipStartOms);
                    OMSSessionHelper.submitJobOnAddOMS(connection, hostName, patchLoc, operType, skipStartOms);
                    OPatchAutoLogger.println("Successfully completed the job submission ");
                    OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
                    connection.close();
                    break;
                }

                // registerOperationInDB takes the connect string and credentials instead of a
                // Connection, so no connection is opened in this case; the marker passed is
                // "startOP".
                case REGISTER_START_OP:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    OMSSessionHelper.registerOperationInDB(repoConnStr,repoUserName,repoPasswd,"startOP");
                    OPatchAutoLogger.println("Successfully registered start operation in DB. ");
                    break;
                }

                // Same as the start case, with the marker "endOP".
                case REGISTER_END_OP:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    OMSSessionHelper.registerOperationInDB(repoConnStr,repoUserName,repoPasswd,"endOP");
                    OPatchAutoLogger.println("Successfully registered End operation in DB. ");
                    break;
                }

                // Acquires the lock in a fixed order: validate the LCM package against the cloned
                // home path, request the lock, write its number to the lock-id file, then point
                // the OMS at the cloned home. Each failure closes the connection and throws before
                // later steps run, so the file is written only after a successful acquire.
                case NZDT_ACQUIRE_LOCK:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    int lockNum = 0;
                    OPatchAutoLogger.println("The lockId file path :: "+lockIdFilePath);

                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Trying to acquire the lock ....");

                    // Validating the LCM package to check if the Lock stored procedure is avialable
                    if(!OMSSessionHelper.validateLCMPackage(connection, OMSUtil.getClonedHomePathForPatching(oracleHomePath))){
                        OLogger.println("Could not acquire the lock :: Exiting");
                        connection.close();
                        // This plain Exception is caught by the generic catch below and rethrown
                        // as a RuntimeException with error code 240.
                        throw new Exception("There was an exception while validating the package");
                    }

                    OPatchAutoLogger.println("LCM package validated ....");

                    // The map is read by the keys "lockStatus" and "lockNum"; status 0 means the
                    // lock was granted. A missing key gives null, and unboxing it throws a
                    // NullPointerException that the generic catch handles.
                    Map<String, Integer> lockMap = OMSSessionHelper.getLock(connection, "NZDT", clientId);
                    if(lockMap.get("lockStatus") != 0){
                        OLogger.println("Could not acquire the lock :: Exiting");
                        connection.close();
                        throw new Exception("Could not acquire the lock :: Exiting");
                    }

                    OPatchAutoLogger.println("Acquired lock successfully ....");
                    lockNum = lockMap.get("lockNum");
                    OPatchAutoLogger.println("Acquired lock successfully :: "+ lockNum);

                    // Persists the lock number so the release step can find the lock later.
                    OMSSessionHelper.writeLockIdToFile(lockIdFile, lockIdFilePath, lockNum);

                    OPatchAutoLogger.println("Updating oms to cloneHome in emctl to execute MRS");
                    // Runs only after the lock is held and its number saved.
                    OMSUtil.changeOMStoCloneHome(OPatchOMSEnv.getClonedHome());

                    connection.close();
                    break;
                }

                // Releases the lock recorded in the lock-id file. If the file is absent the case
                // ends without error, even though the password prompt has already run.
                case NZDT_RELEASE_LOCK:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }

                    OPatchAutoLogger.println("Releasing the lock ....");
                    OPatchAutoLogger.println("The lockId file path :: "+lockIdFilePath);
                    if(!lockIdFile.exists()){
                        OLogger.println("As the lockId file does not exist ....skipping the release lock");
                        break;
                    }

                    // releaseLock is given the file path rather than a lock number; a false result
                    // throws, so the file is kept when release fails.
                    if(!OMSSessionHelper.releaseLock(repoConnStr, repoUserName, repoPasswd, lockIdFilePath, clientId)){
                        OLogger.println("Could not release the lock :: Exiting");
                        throw new Exception("Could not release the lock :: Exiting");
                    } else OPatchAutoLogger.println("Released lock successfully....");

                    // File.delete reports failure through its boolean result, which is not
                    // checked; the catch only sees thrown exceptions such as SecurityException.
                    try{
                        lockIdFile.delete();
                    }catch(Exception ioe){
                       OPatchAutoLogger.println("\nCould not create the lockIdFile");
                    }
                    break;
                }

                // Needs only the SYS password, which is passed with the database user name from
                // OPatchOMSEnv.
                case UPDATE_LCM_USER:
                {
                    while("".equals(sysPassword))
                    {
                        System.out.println("Enter the SYS Password.");
                        sysPassword = in.nextLine();
                    }
                    OMSSessionHelper.updateLCMUser(OPatchOMSEnv.getDbUser(), sysPassword);

                    break;
                }
                // Stores the local host again before startBlackoutTargets; the log messages for
                // this case speak of stopping the agent.
                case START_BLACKOUT_TARGETS:
                {
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Executing Stop agent ....");
                    OPatchOMSEnv.setLocalHost(hostName);
                    OMSSessionHelper.startBlackoutTargets(connection);
                    OPatchAutoLogger.println("Successfully stopped the agent");
                    connection.close();
                    break;        
                }
                // Mirror of the previous case calling stopBlackoutTargets; its log messages speak
                // of starting the agent.
                case STOP_BLACKOUT_TARGETS:
                { 
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Executing Start agent ....");
                    OPatchOMSEnv.setLocalHost(hostName);
                    OMSSessionHelper.stopBlackoutTargets(connection);
                    OPatchAutoLogger.println("Successfully started the agent");
                    connection.close();
                    break;        
                }
                // Prompts just once, and only when the OPatchOMSEnv value is empty, so an empty
                // line entered here is used as the password; then runs the fixed post-NZDT
                // procedure call.
                case MGMT_PATCH_POST_NZDT_ACTION:
                {
                    if("".equals(OPatchOMSEnv.getSysmanPwd()))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Executing disable dbms jobs ....");
                    String runPostNzdtAction = "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_NZDT_ACTION()";
                    OMSSessionHelper.execProc(connection, runPostNzdtAction);
                    OPatchAutoLogger.println("Successfully disabled dbms jobs ");
                    connection.close();
                    break;        
                }
                // Same single-prompt pattern, running the post-downtime procedure call.
                case MGMT_PATCH_POST_DOWNTIME_ACTION:
                {
                    if("".equals(OPatchOMSEnv.getSysmanPwd()))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    OPatchAutoLogger.println("Executing enable dbms jobs ....");
                    String runPostDowntimeAction = "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_DOWNTIME_ACTION()";
                    OMSSessionHelper.execProc(connection, runPostDowntimeAction);
                    OPatchAutoLogger.println("Successfully enabled dbms jobs ");
                    connection.close();
                    break;        
                }
                // Runs the update-flag SQL file from the home as the repository user; a failed
                // script is only logged.
                case UPD_FLAG_VALUE:   
                    if("".equals(OPatchOMSEnv.getSysmanPwd()))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    String updFlagFile = StringConstants.getUpdateFlagFile(oracleHomePath);
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    if (OMSSessionHelper.executeSqlFile(connection, updFlagFile))
                        OPatchAutoLogger.println("executing "+ updFlagFile +" : Succesfully done");
                    else
                        OPatchAutoLogger.println("executing "+ updFlagFile +" : FAILED");
                    
                    connection.close();
                    break;
                // Asks with a default of yes whether the repository backup is done. Answering no
                // prints the two options for resuming and throws ExitOPatchautoException to stop
                // the run.
                case NZDT_PROMPT_FOR_BACKUP:
                    if(!OPatchOMSEnv.proceedWithOperationDefaultYes("The OMS(s) are down. Take a backup of the repository DB now\n Press 'Y' = Once you are done with repository DB backup.\n Press 'N' = For omspatcher to list the available options.\n Do you want to continue (Y/N)?")) {
                        OLogger.println("\nOption1: If you have the steps to backup the repository DB then take the backup, come back and use the 'omspatcher resume' command to resume the update operation to complete the patching.");
                        OLogger.println(StringConstants.getDbBackupOption2Msg(oracleHomePath));                            
                        OPatchAutoLogger.println("Patcher stopped on user request.");
                        throw new ExitOPatchautoException("Patcher stopped on user request.");
                    }
                    break;
                // Runs the reset-flag SQL file, closes the connection, then generates the auth
                // token with the repository password, in that order.
                case RESET_FLAG_VALUE:
                    if("".equals(OPatchOMSEnv.getSysmanPwd()))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    String resetFlagFile = StringConstants.getResetFlagFile(oracleHomePath);
                    connection = OMSSessionHelper.getConnection(repoConnStr,repoUserName,repoPasswd);
                    if (OMSSessionHelper.executeSqlFile(connection, resetFlagFile))
                        OPatchAutoLogger.println("executing "+ resetFlagFile +" : Succesfully done");
                    else
                        OPatchAutoLogger.println("executing "+ resetFlagFile +" : FAILED");
                    
                    connection.close();
                    // Generating the auth token
                    OMSSessionHelper.executeAuthToken(oracleHomePath, repoPasswd);
                    break;
                // A single entry may carry both passwords split at the first space: "abc def"
                // gives a repository password "abc" and a database password "def", while "a b c"
                // gives "a" and "b c". A database password still missing after the split is
                // prompted for.
                case NZDT_SET_JOB_QUEUE_TO_ZERO:
                    if("".equals(OPatchOMSEnv.getSysmanPwd()))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    // Input may hold both passwords separated by a space
                    if (repoPasswd.indexOf(" ") != -1)
                    {
                        String bothPwd = repoPasswd;
                        repoPasswd = bothPwd.substring(0,bothPwd.indexOf(" "));
                        dbPassword = bothPwd.substring(bothPwd.indexOf(" ")+1);
                    }
                    while("".equals(dbPassword))
                    {
                        System.out.println("Enter the '"+OPatchOMSEnv.getDbUser() + "' Password.");
                        dbPassword = in.nextLine();
                    }
                    // Both passwords are stored in OPatchOMSEnv before setJobQueueToZero, which is
                    // given only the home path.
                    OPatchOMSEnv.setDbPassword(dbPassword);
                    OPatchOMSEnv.setSysmanPwd(repoPasswd);
                    OMSSessionHelper.setJobQueueToZero(oracleHomePath);

                    break;
                // Stores the repository password in OPatchOMSEnv before runTMClientRestCall, which
                // receives no password argument, then tells the user the command that shows
                // multi-OMS patching status.
                case RUN_TMCLIENT_API:
                    while("".equals(repoPasswd))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    OPatchOMSEnv.setSysmanPwd(repoPasswd);
                    OMSSessionHelper.runTMClientRestCall(oracleHomePath, patchLoc, operType, hostName);
                    OLogger.println("------------------------------------------------------------------------------------");
                    OLogger.println("\nRun '"+oracleHomePath+"/OMSPatcher/omspatcher status -addomsstatus"+"' for multioms patching status");
                    OLogger.println("------------------------------------------------------------------------------------");
                    break;
                    
                // Same two-password split and storing as the job-queue-to-zero case, then
                // resetJobQueueProcess is called with the connect string and the home.
                case RESET_JOB_QUEUE:
                    if("".equals(OPatchOMSEnv.getSysmanPwd()))
                    {
                        System.out.println("Enter the SYSMAN pwd");
                        repoPasswd = in.nextLine();
                    }
                    if (repoPasswd.indexOf(" ") != -1)
                    {
                        String bothPwd = repoPasswd;
                        repoPasswd = bothPwd.substring(0,bothPwd.indexOf(" "));
                        dbPassword = bothPwd.substring(bothPwd.indexOf(" ")+1);
                    }
                    while("".equals(dbPassword))
                    {
                        System.out.println("Enter the '"+OPatchOMSEnv.getDbUser() + "' Password.");
                        dbPassword = in.nextLine();
                    }
                    OPatchOMSEnv.setDbPassword(dbPassword);
                    OPatchOMSEnv.setSysmanPwd(repoPasswd);
                    OMSSessionHelper.resetJobQueueProcess(repoConnStr,oracleHomePath);
                    break;
                // Unlisted states return without any repository work.
                default:
                    break;
            }

        }
        catch(SQLException e)
        {
            // SQL failures are logged and rethrown without setting an error code, unlike the
            // branch below; copying the stack trace makes the wrapper show where the SQLException
            // was thrown.
            OPatchAutoLogger.error((e.getMessage() == null ? "" : e.getMessage()));
            RuntimeException re = new RuntimeException(e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch(Exception e)
        {
            // Any other Exception, including RuntimeExceptions thrown inside the switch, sets
            // error code 240 on the state manager before it is logged and rethrown.
            OPatchAutoStateManagerFactory.getInstance().setErrorCode(240);
            OPatchAutoLogger.error((e.getMessage() == null ? "" : e.getMessage()));
            RuntimeException re = new RuntimeException(e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        } finally{
            try {
                // Runs after success and after failure. A close failure is logged and the log file
                // is closed, but nothing is rethrown, so the original exception or normal return
                // still applies.
                OMSSessionHelper.closeConnection();
            } catch (SQLException e) {
                String errorMsg = "Unable to close repo connection";
                errorMsg += (e.getMessage() == null ? "" : e.getMessage());
                OPatchAutoLogger.error(errorMsg);
                OPatchAutoLogger.closeLogFile();
            }
        }
    }
    /**
     * All three help methods forward to OMSPatchingSession and add no behavior of their own.
     */
    @Override
    public boolean helpPresent() {
        return super.helpPresent();
    }

    @Override
    public void displayHelp(String helpFileName) {
        super.displayHelp(helpFileName);
    }
    @Override
    public void displayHelp() {
        super.displayHelp();
    }
}
