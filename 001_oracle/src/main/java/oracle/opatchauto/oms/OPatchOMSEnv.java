/*
 * Holds the whole state of one patching session in static fields, behind static getters and
 * setters, so every caller reads the same values without passing them around. The state covers
 * command-line options, resolved home and inventory locations, credentials, lists of failed and
 * processed patch IDs kept per home, and the SDK context, target and reports. Beyond storage, it
 * derives paths under a home's patch storage directories, whose name depends on the current
 * patcher name, and creates some of those directories and files on demand. It also runs yes/no
 * prompts over one shared stdin reader, answering them itself in silent mode, and builds the
 * session log file name. It resolves the home by command-line, environment and system-property
 * precedence, and builds JDBC connection properties from the instance's secure repository
 * configuration. Set the patcher, agent flag, session name and home before asking for paths or log
 * names, because those methods read them when called.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.nodeframework.OracleHomeLogMap;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.sysman.core.sec.config.omr.SSOWalletCredentialStore;
import oracle.sysman.core.sec.config.omr.SecureOMRConfig;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;

/**
 * This module houses all the data members and other static methods that OPatchOMS operates on. Anything common to the application
 * flow which has enough alacrity to introduce itself into a user space is a strong member of this module and will thus be made available as and
 * when required.
 *
 */
public class OPatchOMSEnv
{


    private static boolean createEdition = true;
    private static String clonedHome = "";
    private static String origHome = "";
    private static boolean isNzdtMode = false;
    /**
     * Stays null until setExecCommandType is called, so getExecCommandType can return null early
     * in a session.
     */
    private static String cmdType = null;
    private static String sysPasswd = "";
    private static String dbPasswd = "";
    private static final String FS = java.io.File.separator;
    /**
     * These public flags can be written directly from outside; isPrimaryOms is also set to true by
     * getHostName when the instance mapping file names an instance file.
     */
    public static boolean isPrimaryOms = false;
    public static boolean isPDBASqlsExist = false;
    public static boolean isAutoFlag = false;
    /**
     * Read once at class load. This field must be declared and initialized before oraInstLoc
     * below, because that field's initializer calls getDefault_OraInst, which calls isWindows and
     * so reads osName; a null here would fail during class initialization.
     */
    private static String osName =
            System.getProperties().getProperty("os.name");
    //Get the default inventory location from the Platform Impl
    private static String oraInstLoc = getDefault_OraInst();
    /**
     * The three reports and the SDK context and target start as null and are only stored and
     * returned here; callers must check for null before the matching setter has run.
     */
    private static IAnalysisReport applyReport = null;
    private static IAnalysisReport autoRollbackReport = null;
    private static IAnalysisReport rollbackReport = null;
    private static OPatchContext opatchContext = null;
    private static OPatchTarget opatchTarget = null;
                                                            
    public static void setJobName(String jobName) {
        OPatchOMSEnv.jobName = jobName;
    }
    public static String getJobName() {
        return jobName;
    }

    /**
     * Declared after its accessors, but all static initializers run at class load before any
     * method can be called, so getJobName returns "jobname" until setJobName replaces it.
     */
    private static String jobName = "jobname";
    /**
     * Null until setEnvInfo is called, so getEnvInfo can return null.
     */
    private static Properties envVariables = null;
    /**
     * One map for the whole process, created at class load; getOMSOHLogMap always hands back this
     * same instance, so entries added by one caller are seen by all others.
     */
    private static OracleHomeLogMap ohLogMap = new OracleHomeLogMap();
    private static boolean autoDone = false;
    private static boolean rollbackAll = true;
    private static boolean delayCleanUp = false;
    /**
     * The Console Log Level to be used
     */
    private static int consoleLogLevel = 0;

    /**
     * The File log level to be used.
     */
    private static int fileLogLevel = 0;

    /**
     * This will store the original command that was invoked.
     */
    private static String originalCommand = "";

    /**
     * Whether OPatchOMS will be using the OPatch SDK for patch application and roll back.
     */
    private static boolean isOPatchSDKApplyRollback = false;

    /**
     * This will store the patch ID's which are to be skipped while doing an auto install.
     */
    private static String[] skipPatchIDs = new String[0];

    /**
     * The ESys patch ID.
     */
    private static String eSysPatchID = "";

    /**
     * This will be used while supporting the use case of -id option specified
     */
    private static String[] patchIDs = new String[0];

    /**
     * Whether log file was specified or not in the command line.
     */
    private static boolean logFileLocationSpecified = false;

    /**
     * If log file location specified in the command line. This will be its value.
     */
    private static String specifiedLogFileLocation = "";

    /*
     * The Store that stores the User provided Variables as Key as in key
     * "oracleHome" to "/u01/app/oracle/product/11.2.0/asm_1" perhaps
     */
    private static Map interviewVariables = new HashMap();

    /**
     * This will be used in case syntax error is true to store a meaningful error message for usage display. 
     */
    private static String syntaxErrorMsg = "";

    /**
     * The three deploy-only flags are set independently; no method here clears one when another is
     * set.
     */
    private static boolean deployOnly = false;
    private static boolean preDeployOnly = false;
    private static boolean postDeployOnly = false;

    /**
     * In case the patch cannot deliver both Pre and Post operations then its an ERROR unless specified by
     * -offline override.
     */
    private static String patchApplicationState = "pre";


    /**
     * Raw list that only grows through addFailedApplyPatchIds; nothing in this class clears it, so
     * IDs from every failed apply in the process build up here, duplicates included.
     */
    private static List failedApplyPatchIds = new ArrayList();

    /*
        this should be done in a better way by doing a DS like a class wrapping the patch ID and an error code
        and that should go into the list
     */
    private static Map failedRestorePatchIds = new HashMap();

    /**
     * Same growth rule as the failed-apply list: appended by addFailedRollbackPatchIds and never
     * cleared here.
     */
    private static List failedRollbackPatchIds = new ArrayList();


    /**
     * In case of a patch being succesfully applied(both pre and post deploy though) then store it here. This will be
     * useful whe we need to identify if the patch already existing in OHs belongs to OPatchAuto installed one
     */
    private static Map processedCookedPatchIds = new HashMap();


    /**
     * Whether or not any error was seen in the syntax/usage of arguments in the command line.
     */
    private static boolean syntaxError = false;

    /**
     * The NonRolling flag.
     */
    private static boolean nonRolling = false;

    /**
     * How long do the logging module pause and sleep before flaging a timeout for user inputs. This is the gap b/w 2 equal answers.
     */
    private static int SILENT_PAUSE = 3;

    /**
     * Patch location topmost
     */
    private static String patchTopLoc = "";

    /**
     * Changed only by setAutoMode and resetAutoMode and read through getisAuto.
     */
    private static boolean isAuto = false;

    /**
     * The actual session log file location for this command-line Session.
     */
    private static String cmdlineSessionLogFileLocation = "";

    /**
     * Init date to be used for the session and everything else as well.
     */
    private static Date initDate = new Date();

    /**
     * When the user has explicit requested that you need to get some action performed, from annoying him/her ... and in general
     * the action is NO
     */
    private static boolean exitWithUserReq = false;

    private static boolean standby = false;

    /*
        Temp patch directory location to be used while unzipping
     */

    private static String tempPatchLocation = "";

    /*
     * This will store all the subpatches for an abstract patch application, as a nonrepetitive list.
     */


    private static List<String> eSysPatchIDList = new ArrayList<String>();

    /**
     * The config file location
     */
    private static String configFile = "";

    /**
     * Set to TRUE only in case of OPAtchInstaller where we are not assuming anything automatically
     */
    private static boolean bitOnly = false;

    /**
     * Whether this is an agent patch or not.
     */
    private static boolean agent = false;

    /**
     * The name of the patcher tool.
     */
    private static String patcher = "OMSPatcher";
    private static String topComp = "oracle.sysman.top.oms";
    private static String prod = "OMS";
    private static boolean isSystemPatchReln = false;
    private static boolean isPatchOHMap = false;
    private static String patchloc = "";
    private static String tempDir = "";
    /*
     * This will store the OH from the environment
     */
    private static String envOracleHome = "";
    /**
     * Holds the value as cleaned by setMiddlewareHome, that is, trimmed and without trailing
     * separators.
     */
    private static String envMiddlewareHome = "";

    /**
     * Highest-precedence source for getOracleHome, stored already trimmed and stripped of trailing
     * separators by setCmdOracleHome.
     */
    private static String cmdOracleHome = "";   // cmdline -- oh
    /**
     * Cache of the resolved home. Once it is non-empty, getOracleHome returns it without looking
     * at the command-line or environment values again, so later calls to setCmdOracleHome or
     * setEnvOracleHome no longer change the result.
     */
    private static String oracleHome = "";
    /**
     * Replaced as a whole by setOPatchProperties rather than merged, so a caller holding the old
     * object no longer sees the current properties.
     */
    private static Properties opatchProperties = new Properties();
    /**
     * Becomes true as a side effect of setExecutionHtmlPath, even when the path passed is null.
     */
    private static boolean executionHtmlGenerated = false;
    private static String executionHtmlPath = null;
    private static boolean report = false;
    private static boolean restoreFailed = false;
    private static boolean isFileReferenceLoc = false;
    /**
     * The patch location string.
     */
    private static String phBaseFileLoc = "";
    /**
     * The jree location string.
     */    
    private static String jreLoc ="";
    /**
     * The jdk location string.
     */
    private static String jdkLoc ="";
     

    private static boolean help = false;
    private static boolean verbose = false;
    private static String sessionType = "";

    /**
     * Whether the command line option has been spewed or worse.
     */
    private static String argErrorMsg = "";
    private static boolean argError = false;

    /**
     * Whether or not OPatchAuto Script was used to initiate the session
     */

    private static boolean fromOPatchAutoScript = false;

    /**
     * Whether or not tool is running in silent mode or not.
     */
    private static boolean silent = false;

    /**
     * The prepare flag.
     */
    private static boolean prepare = false;

    /**
     * The success flag.
     */
    private static boolean operSuccess = false;

    /**
     * Whether to skip starting the OMS.
     */
    private static boolean skipstartoms=false;
    
    /**
     * Whether to skip the downtime.
     */
    private static boolean skipdowntime = false;

    private static boolean spbPatch = false;

    private static boolean jdkUpgrade = false;

    /**
     * The command line property File option
     */
    private static String propertyFile = "";

    /**
     * Whether the property file option was given in command line
     */
    static boolean propertyFileSpecified = false;

    /**
     * Whether the repository product driver mode is on.
     */
    static boolean repoProductDriverMode = false;

    /**
     * To store whether the current session is an apply, rollback operation.
     */
   
    private static String sessionName = "";

    /**
     * The patch location option given while using the special mode for OLoggerUsage. This IS ONLY FOR OPATCH EXECUTION
     */
    private static String specifiedOLoggerPatchLoc = "";

    /**
     * The patch ID option given while using the special mode for OLoggerUsage. This IS ONLY FOR OPATCH EXECUTION
     */
    private static String specifiedOLoggerPatchID = "";


    /**
     * Milliseconds spent blocked in stdin reads, summed over every non-silent call to
     * waitForUserInput; silent-mode pauses are not counted.
     */
    private static long totalTimeSpentOnUserInput = 0;

    /**
     * One reader over stdin for all prompts, so answers it has read ahead are kept for the next one.
     */
    private static java.io.BufferedReader stdin = null;

    /**
     * The exitcode that will be sent out by the OPatchAutomation EXE module.
     */
    private static int opatchExitCode = 0;
    /**
     * Whether inventory pointer location was specified by user or defaulted.
     */
    private static boolean invPtrLocSpecified = false;

    /**
     * User specified inventory pointer location.
     */
    private static String userSpecifiedInvPtrLoc = "";

    /**
     * Empty until the first accepted setInvPtrLoc or the first getGlobalInvPtrLoc call; after that
     * the first value stays, even if setInvPtrLoc later accepts a different file.
     */
    private static String globalOraInstLoc = "";

    private static String fileList = "";

    private static boolean isRcuPatch = false;

    private static String sysmanPwd = "";

    private static String dbPwd = "";

    /**
     * Stored case-normalized by setDbUser, so getDbUser may differ in case from what the caller
     * passed.
     */
    private static String dbUser = "";

    public static void setMultiOMSEnv(boolean in) {
        isMultiOMS = in;
    }

    public static boolean isMultiOMSEnv() {
        return isMultiOMS;
    }

    private static boolean isMultiOMS = false;
    /**
     * Shared, mutable connection properties. getSSLInfoProps creates them on first use and
     * rewrites the user entries on each call, and getAllPwds reads the store passwords from them;
     * they stay null until getSSLInfoProps runs.
     */
    public static Properties jdbcProperties = null;

    private static List <OPatchPatch>applyPatches = new ArrayList<OPatchPatch>();


    private static String patchingEditionName = "";

    /**
     * RepoPwd
     */
    private static String repoPwd = "";

    private static String patchapplyIDs = "";

    private static String parentEditionName = "";
    public static boolean skipdbversion = false;
    public static boolean skipjdbcpatchprereq = false;

    private static boolean skipautopatch_addoms = false;

    /**
     * put replaces an earlier value stored under the same key, and getPatchedList returns null for
     * a key never set; mrsList below follows the same rules.
     */
    private static HashMap<String, String> patchedList =
        new HashMap<String, String>();
    private static HashMap<String, String> mrsList =
        new HashMap<String, String>();

    private static boolean isDowntimeMode = false;

    /**
     * Defaults to true, so the OMS is treated as one to stop unless setStopOMS(false) is called.
     */
    private static boolean stopOMS = true;

    private static boolean ignoreSwLib = false;

    /**
     * Each host added is followed by a newline, so after adding "h1" and "h2" getActiveHosts
     * returns "h1\nh2\n"; inActiveHosts is built the same way.
     */
    private static StringBuffer activeHosts = new StringBuffer();

    private static StringBuffer inActiveHosts = new StringBuffer();

    private static String swLibLocError = "";

    private static String localHost = "";

    private static boolean isRerun = false;

    /**
     * Newline-separated commands with the most recently appended first; see appendSuccessCmd.
     */
    private static String successCmd = "";

    private static boolean restoreSession = false;

    private static String subPatchIDs = "";

    // Set the inventory pointer location at start up.
    static
    {
        // Runs after the static field initializers above it, so oraInstLoc already holds the
        // platform default or "" when the installer property is set.
        System.setProperty("oracle.installer.invPtrLoc", oraInstLoc);
    }

    /**
     * Private so the class is only used through its static members; the class itself creates
     * instances only to reach getClass and to pass a target to OPatchOMSACL.invokeOLogger.
     */
    private OPatchOMSEnv()
    {
        //Nothing here
    }

    public static boolean isPrepare()
    {
        return prepare;
    }

    public static void setPrepareFlag(boolean prepare)
    {
        OPatchOMSEnv.prepare = prepare;
    }

    public static boolean isOperSuccess()
    {
        return operSuccess;
    }

    public static void setOperSuccess(boolean operSuccess)
    {
        OPatchOMSEnv.operSuccess = operSuccess;
    }

    /**
     *@See the SDK Usage for further Information
     */
    public static void setNApplyNRollbackReport(IAnalysisReport applyReport)
    {
        OPatchOMSEnv.applyReport = applyReport;
    }

    /**
     *@See the SDK Usage for Rollback Information
     */
    public static IAnalysisReport getAutoRollbackReport()
    {
        return autoRollbackReport;
    }

    public static boolean isCreateEdition()
    {
        return createEdition;
    }

    public static void setCreateEdition(boolean createEdition)
    {
        OPatchOMSEnv.createEdition = createEdition;
    }

    public static boolean isAutoFlag()
    {
        return isAutoFlag;
    }

    public static void setAutoFlag(boolean isAutoFlag)
    {
        OPatchOMSEnv.isAutoFlag = isAutoFlag;
    }


    public static void setOriginalHome(String home)
    {
        origHome = home;
    }

    public static String getOriginalHome()
    {
        return origHome;
    }

    public static void setClonedHome(String clHome)
    {
        clonedHome = clHome;
    }

    public static String getClonedHome()
    {
        return clonedHome;
    }

    public static void setSysPassword(String sysPwd)
    {
        sysPasswd = sysPwd;
    }

    public static String getSysPassword()
    {
        return sysPasswd;
    }

    public static void setDbPassword(String dbPwd)
    {
        dbPasswd = dbPwd;
    }

    public static String getDbPassword()
    {
        return dbPasswd;
    }

    public static void setDbUser(String dbUser)
    {
        // The user "sys", in any case, is stored in lower case and every other name in upper case,
        // so "SYS" becomes "sys" and "emuser" becomes "EMUSER"; a null argument throws
        // NullPointerException here.
        if (dbUser.equalsIgnoreCase("sys")) {
            OPatchOMSEnv.dbUser = dbUser.toLowerCase();
            return;
        }
        OPatchOMSEnv.dbUser = dbUser.toUpperCase();

    }

    public static String getDbUser()
    {
        return dbUser;
    }


    public static void setRepoPassword(String pwd)
    {
        repoPwd = pwd;
    }

    public static String getRepoPassword()
    {
        return repoPwd;
    }

    public static void setNZDTMode(boolean mode)
    {
        isNzdtMode = mode;
    }

    public static boolean isNZDTMode()
    {
        return isNzdtMode;
    }

    public static void setExecCommandType(String type)
    {
        cmdType = type;
    }

    public static String getExecCommandType()
    {
        return cmdType;
    }

    public static void setPatchingEditionName(String edName)
    {
        patchingEditionName = edName;
    }

    public static String getPatchingEditionName()
    {
        return patchingEditionName;
    }

    public static void setParentEditionName(String edName)
    {
        parentEditionName = edName;
    }

    public static String getParentEditionName()
    {
        return parentEditionName;
    }


    public static IAnalysisReport getNApplyNRollbackReport()
    {
        return applyReport;
    }


    public static OPatchTarget getOPatchTarget()
    {
        return opatchTarget;
    }

    public static void setOPatchTarget(OPatchTarget target)
    {
        opatchTarget = target;
    }

    public static void setOPatchContext(OPatchContext oc)
    {
        opatchContext = oc;
    }

    public static OPatchContext getOPatchContext()
    {
        return opatchContext;
    }


    public static void setAutoRollbackReport(IAnalysisReport autoRollbackReport)
    {
        OPatchOMSEnv.autoRollbackReport = autoRollbackReport;
    }

    public static void setMiddlewareHome(String envMiddlewareHome)
    {
        // Trims first, then strips every trailing separator, so " /u01/mw// " becomes "/u01/mw"
        // and "/" becomes "". A null argument throws NullPointerException from trim.
        String home = envMiddlewareHome;
        home = home.trim();
        while (home.endsWith(java.io.File.separator))
        {
            home = home.substring(0, home.length() - 1);
        }
        OPatchOMSEnv.envMiddlewareHome = home;
    }

    public static String getMiddlewareHome()
    {
        return envMiddlewareHome;
    }

    public static boolean isDelayCleanUp()
    {
        return delayCleanUp;
    }

    /**
     *@See: skipPatchIDs field description
     */

    public static void setSkipPatchIDs(String[] skipPatchIDs)
    {
        OPatchOMSEnv.skipPatchIDs = skipPatchIDs;
    }

    /**
     *@See: skipPatchIDs field description
     */

    public static String[] getSkipPatchIDs()
    {
        return skipPatchIDs;
    }

    public static void setESysPatchID(String eSysPatchID)
    {
        OPatchOMSEnv.eSysPatchID = eSysPatchID;
    }

    public static String getESysPatchID()
    {
        return eSysPatchID;
    }

    public static void setDelayCleanUp(boolean in)
    {
        delayCleanUp = in;
    }

    public static void setSystemPatchReln(boolean in)
    {
        isSystemPatchReln = in;
    }

    static boolean isSystemPatchReln()
    {
        return isSystemPatchReln;
    }

    public static void setPatchOHMap(boolean in)
    {
        isPatchOHMap = in;
    }

    static boolean isPatchOHMap()
    {
        return isPatchOHMap;
    }


    /**
     * See: repoProductDriverMode field description
     */
    public static void setRepoProductDriverMode(boolean in)
    {
        repoProductDriverMode = in;
    }

    /**
     * See: repoProductDriverMode field description
     */
    public static boolean isRepoProductDriverMode()
    {
        return repoProductDriverMode;
    }

    public static void setRestoreFailed(boolean in)
    {
        restoreFailed = in;
    }

    public static boolean getRestoreFailed()
    {
        return restoreFailed;
    }

    public static void resetRestoreFailed()
    {
        restoreFailed = false;
    }

    public static boolean isPhBaseFileReference()
    {
        return isFileReferenceLoc;
    }

    public static void setPhBaseFileReference(boolean fileRef)
    {
        isFileReferenceLoc = fileRef;
    }

    public static void setRCUPatch(boolean rcuPatch)
    {
        isRcuPatch = rcuPatch;
    }

    public static boolean isRcuPatch()
    {
        return isRcuPatch;
    }

    public static boolean isSkipDbVersion()
    {
        return skipdbversion;
    }

    public static void setSkipDbVersion(boolean skipdbversion)
    {
        OPatchOMSEnv.skipdbversion = skipdbversion;
    }

    public static boolean isSkipJDBCPatchPrereq()
    {
        return skipjdbcpatchprereq;
    }

    public static void setSkipJDBCPatchPrereq(boolean skipjdbcpatchprereq)
    {
        OPatchOMSEnv.skipjdbcpatchprereq = skipjdbcpatchprereq;
    }

    public static String getPhBaseFile()
    {
        return phBaseFileLoc;
    }

    public static void setPhBaseFile(String phBaseFileLoc)
    {
        OPatchOMSEnv.phBaseFileLoc = phBaseFileLoc;
    }
    
    /**
     * The Backup location to backpup the files that are going to be replaced. 
     *
     * @param oracleHomePath
     * @param cookedPatchID
     *
     * @return
     */
    public static String getOPatchRollbackDirectoryPath(String oracleHomePath,
                                                        String cookedPatchID)
    {
        // Builds <home>/.patch_storage/<cookedPatchID>/files, always under the fixed storage name
        // used by OPatch and never under the patcher's own storage directory.
        String backupDir =
            getOPatchPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(java.io.File.separator);
        buff.append("files");


        return buff.toString();
    }

    /**
     * This activity ID needs to be unique across the time/OHs/Hosts.
     * @return
     */
    public static String generateOMSActivityID()
    {
        // Uses the current time in milliseconds since the epoch, written as a decimal string.
        return Long.toString(new Date().getTime());
    }


    public static String getPatchStorageDirectoryPath(String oracleHomePath,
                                                      String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(java.io.File.separator);
        // The match is case-insensitive, so a patcher name of "agentpatcher" also selects the
        // agent storage directory; any other name, including the default "OMSPatcher", selects
        // .omspatcher_storage.
        if (getPatcher().equalsIgnoreCase("AgentPatcher")) {
            buff.append(".agentpatcher_storage");
        } else {
            buff.append(".omspatcher_storage");
        }
        buff.append(java.io.File.separator);
        buff.append(cookedPatchID);

        return buff.toString();
    }

    /**
     * Same layout as getPatchStorageDirectoryPath, but the storage name is the fixed
     * ".patch_storage" whatever the patcher is, e.g. ("/oh", "p1") gives "/oh/.patch_storage/p1".
     */
    public static String getOPatchPatchStorageDirectoryPath(String oracleHomePath,
                                                            String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(java.io.File.separator);
        buff.append(".patch_storage");
        buff.append(java.io.File.separator);
        buff.append(cookedPatchID);


        return buff.toString();
    }

    public static String getPatchTopLocation()
    {
        // Lazily copies patchloc on the first call made while patchTopLoc is empty and caches it.
        // Later changes to patchloc are not seen unless setPatchTopLocation clears or replaces the
        // cached value; if patchloc is still empty, the check repeats on the next call.
        if (patchTopLoc.equals("")) {
            return patchTopLoc = getPatchloc();
        }
        return patchTopLoc;
    }

    public static void setPatchTopLocation(String in)
    {
        patchTopLoc = in;
    }

    /**
     * Always under .omspatcher_storage, even when the patcher is AgentPatcher, e.g. "/oh" gives
     * "/oh/.omspatcher_storage/.automation_temp".
     */
    public static String getTempMergedPatchPath(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(java.io.File.separator);
        buff.append(".omspatcher_storage");
        buff.append(java.io.File.separator);
        buff.append(".automation_temp");

        return buff.toString();
    }

    public static void setPatchApplicationState(String in)
    {
        patchApplicationState = in;
    }

    public static String getPatchApplicationState()
    {
        return patchApplicationState;
    }

    public static void addFailedApplyPatchIds(String[] patchid)
    {
        // Appends every element in order, keeping duplicates; a null array throws
        // NullPointerException from Arrays.asList.
        failedApplyPatchIds.addAll(Arrays.asList(patchid));
    }

    public static String[] getFailedApplyPatchIds()
    {
        // Returns a new array each time, so changing it does not affect the stored list.
        String[] patchids = new String[failedApplyPatchIds.size()];
        failedApplyPatchIds.toArray(patchids);
        return patchids;
    }

    public static boolean getisAuto()
    {
        return isAuto;
    }

    public static String[] getFailedRollbackPatchIds()
    {
        String[] patchids = new String[failedRollbackPatchIds.size()];
        failedRollbackPatchIds.toArray(patchids);
        return patchids;
    }

    public static void addFailedRollbackPatchIds(String[] patchid)
    {
        failedRollbackPatchIds.addAll(Arrays.asList(patchid));
    }

    /**
     * Backup of the original patch under the fixed OPatch storage name, e.g. ("/oh", "p1") gives
     * "/oh/.patch_storage/p1/original_patch"; getPatchBackupDirectoryPath below uses the patcher's
     * own storage instead.
     */
    public static String getOPatchPatchBackupDirectoryPath(String oracleHomePath,
                                                           String cookedPatchID)
    {
        String backupDir =
            getOPatchPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(java.io.File.separator);
        buff.append("original_patch");


        return buff.toString();

    }

    public static String getPatchBackupDirectoryPath(String oracleHomePath,
                                                     String cookedPatchID)
    {
        String backupDir =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(java.io.File.separator);
        buff.append("original_patch");


        return buff.toString();
    }

    public static void addFailedRestorePatchIds(String oracleHomePath,
                                                String[] patchid)
    {
        // The list for a home is created on the first failure recorded for it; later calls append
        // to the same list, so the map goes from each home path to all its failed restore IDs.
        if (failedRestorePatchIds.get(oracleHomePath) == null)
            failedRestorePatchIds.put(oracleHomePath, new ArrayList());

        ((ArrayList)failedRestorePatchIds.get(oracleHomePath)).addAll(Arrays.asList(patchid));
    }

    public static Map getFailedRestorePatchIds()
    {
        return failedRestorePatchIds;
    }

    public static void addProcessedCookedPatchID(String oracleHomePath,
                                                 String cookedPatchID)
    {
        // Same per-home lazy list as for failed restores; the same cooked ID added twice appears
        // twice.
        if (processedCookedPatchIds.get(oracleHomePath) == null)
            processedCookedPatchIds.put(oracleHomePath, new ArrayList());

        ((ArrayList)processedCookedPatchIds.get(oracleHomePath)).add(cookedPatchID);
    }

    public static Map getProcessedCookedPatchIds()
    {
        return processedCookedPatchIds;
    }

    public static String[] getProcessedCookedPatchIdsForOracleHome(String oracleHomePath)
    {
        // Returns null, not an empty array, for a home with nothing recorded, so callers must
        // check for null before reading the length.
        if (processedCookedPatchIds.get(oracleHomePath) == null)
            return null;

        ArrayList processedCookedPatchIdsForOracleHome =
            (ArrayList)processedCookedPatchIds.get(oracleHomePath);
        String[] ids = new String[processedCookedPatchIdsForOracleHome.size()];

        processedCookedPatchIdsForOracleHome.toArray(ids);

        return ids;


    }

    protected static void setTempPatchLocation(String in)
    {
        tempPatchLocation = in;
    }

    protected static String getTempPatchLocation()
    {
        return tempPatchLocation;
    }

    public static void setTempDir(String in)
    {
        tempDir = in;
    }

    public static String getTempDir()
    {
        return tempDir;
    }

    /**
     * Returns the live list, so callers that add to it change the shared session state.
     */
    public static List<String> getESysPatchIDList()
    {
        return eSysPatchIDList;
    }

    protected static void setESYsPatchIDList(List<String> eSysPatchIDList)
    {
        OPatchOMSEnv.eSysPatchIDList = eSysPatchIDList;
    }

    public static String getInitDateStr()
    {
        // The session start time is formatted as month abbreviation, day, year, hour, minute and
        // second joined by underscores. Locale.ENGLISH keeps month names the same whatever the
        // default locale, and every call formats the same initDate, so the value is stable for the
        // whole process.
        DateFormat dateFormat =
            new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss", Locale.ENGLISH);
        return dateFormat.format(initDate);
    }

    public static boolean isNonRolling()
    {
        return nonRolling;
    }

    public static void setNonRolling(boolean in)
    {
        nonRolling = in;
    }

    public static boolean isExitWithUserReq()
    {
        return exitWithUserReq;
    }

    public static boolean isExecutionHtmlGenerated()
    {
        return executionHtmlGenerated;
    }

    public static String getExecutionHtmlPath()
    {
        return executionHtmlPath;
    }

    public static void setExecutionHtmlPath(String path)
    {
        // Marks the HTML as generated even if the path is null; the flag is never reset here.
        executionHtmlGenerated = true;
        executionHtmlPath = path;
    }

    /**
     * The StringBuffer overloads wrap the text in message OUI-67057 together with "[y|n]", while
     * the String overloads print the question as given; the suffix picks the answer used in silent
     * mode.
     */
    public static boolean proceedWithOperationDefaultNo(StringBuffer buff)
    {
        return proceedWithOperation(buff, false);
    }

    public static boolean proceedWithOperationDefaultYes(StringBuffer buff)
    {
        return proceedWithOperation(buff, true);
    }

    public static boolean proceedWithOperationDefaultNo(String question)
    {
        return proceedWithOperation(question, false);
    }

    public static boolean proceedWithOperationDefaultYes(String question)
    {
        return proceedWithOperation(question, true);
    }

    private static boolean proceedWithOperation(StringBuffer buff,
                                                boolean silentResult)
    {
        boolean result = false;


        String str =
            OLogger.getString("OUI-67057", new Object[]{ buff.toString(),
                                                         "[y|n]" });
        OLogger.println(str);


        // Silent mode waits StringConstants.SILENT_PAUSE seconds (not the SILENT_PAUSE field of
        // this class) and then uses silentResult. An interrupt or any other Throwable during the
        // sleep is ignored.
        if (isSilent()) {
            String autoAns = "";
            try {
                Thread.sleep(StringConstants.SILENT_PAUSE * 1000);
            } catch (Throwable e) {
            }
            result = silentResult;

            autoAns =
                    result ? "Y (auto-answered by -silent)" : "N (auto-answered by -silent)";
            OLogger.println(autoAns);
        } else {
            result = waitForUserYesNo();
        }

        if (result) {
            // Reassigns only the local parameter, so the caller's question buffer is left
            // unchanged.
            buff = new StringBuffer("User Responded with: Y");
            OLogger.log(OLogger.INFO, buff.toString());
        } else {
            buff = new StringBuffer("User Responded with: N");
            OLogger.log(OLogger.INFO, buff.toString());
        }

        // Sticky: once any prompt has been answered No, exitWithUserReq stays true, and later Yes
        // answers cannot clear it.
        if (!OPatchOMSEnv.exitWithUserReq) {
            OPatchOMSEnv.exitWithUserReq = !result;
        }

        return result;
    }


    private static boolean proceedWithOperation(String question,
                                                boolean silentResult)
    {
        boolean result = false;


        OLogger.println(question);


        String autoAns = "";


        // Same silent-mode handling as the StringBuffer variant: a fixed pause, then the given
        // default with a note that it was answered automatically.
        if (isSilent()) {
            try {
                Thread.sleep(StringConstants.SILENT_PAUSE * 1000);
            } catch (Throwable e) {
            }
            result = silentResult;

            autoAns =
                    result ? "Y (auto-answered by -silent)" : "N (auto-answered by -silent)";
            OLogger.println(autoAns);
        } else {
            result = waitForUserYesNo();
        }

        if (result) {
            StringBuffer buff = new StringBuffer("User Responded with: Y");
            OLogger.log(OLogger.INFO, buff.toString());
        } else {
            StringBuffer buff = new StringBuffer("User Responded with: N");
            OLogger.log(OLogger.INFO, buff.toString());
        }

        // Sticky in the same way as the other overload: one No anywhere in the session keeps
        // exitWithUserReq true.
        if (!OPatchOMSEnv.exitWithUserReq) {
            OPatchOMSEnv.exitWithUserReq = !result;
        }

        return result;
    }

    /**
     * Loops until the answer is Y, YES, N or NO in any case. Any other text re-prompts; the end of
     * input counts as No.
     */
    protected static boolean waitForUserYesNo()
    {
        String result = "";
        while (true) {
            result = waitForUserInput();
            if (result == null)
                return false;
            // Input is upper-cased but not trimmed, so "yes" becomes "YES" and is accepted, while
            // " y" with a leading space is not recognized and the prompt repeats.
            result = result.toUpperCase();
            if (result.equals("Y") || result.equals("YES"))
                return true;
            else if (result.equals("N") || result.equals("NO"))
                return false;

            OLogger.println("Could not recognize input. Please re-enter.");
            continue;
        }
    }

    protected static String waitForUserInput()
    {
        String result = "";

        // In silent mode nothing is read: after the pause the empty string is returned and the
        // reader is never created.
        if (isSilent()) {
            try {
                Thread.sleep(StringConstants.SILENT_PAUSE * 1000);
            } catch (Throwable e) {
            }

            return result;
        }

        // Created on the first non-silent read and kept in the static field for later prompts.
        if (stdin == null)
            stdin = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        try {
            StringBuffer ts = new StringBuffer("Start to wait for user-input at ");
            OLogger.logTime(ts);

            long then = System.currentTimeMillis();

            // readLine returns null at the end of input, and that null is returned to the caller.
            result = stdin.readLine();

            long now = System.currentTimeMillis();

            ts = new StringBuffer("Finish waiting for user-input at ");
            OLogger.logTime(ts);

            // Timing covers only the blocking read, and adds to the session-wide total returned by
            // getTotalTimeSpentOnUserInput.
            long elapsedTime = (now - then);
            totalTimeSpentOnUserInput += elapsedTime;

        } catch (java.io.IOException e) {
            // On an I/O failure the error is logged and result keeps its initial value, so the
            // caller receives "" rather than null.
            OLogger.error(getPatcher() + "OUI-67016");
        }
        return result;
    }


    public static String getLogFileLocation(String baseDir)
    {
        StringBuffer logFileLoc = new StringBuffer(baseDir);
        logFileLoc.append(java.io.File.separator);


        // The agent flag picks the sub-directory: baseDir plus CENTRAL_AGENT_LOG_DIR for agents,
        // otherwise baseDir plus CENTRAL_LOG_DIR.
        if (isAgent()) {
            //Its from Agent  ...
            logFileLoc.append(StringConstants.CENTRAL_AGENT_LOG_DIR);
        } else {
            logFileLoc.append(StringConstants.CENTRAL_LOG_DIR);
        }

        File f = new File(logFileLoc.toString());
        // The directory tree is created if missing; the result of mkdirs is ignored, so the path
        // is returned even when creation failed.
        if (!f.exists())
            f.mkdirs();

        return logFileLoc.toString();
    }

    /*
     * We are keeping the Log Filenames constant till the program exists.
     */

    public static String getLogFileNameAndLocation(String baseDir)
    {
        // A log location given on the command line wins and is returned as is; in that case
        // cmdlineSessionLogFileLocation is not updated by this method.
        if (logFileLocationSpecified)
            return specifiedLogFileLocation;

        String logFileLoc = getLogFileLocation(baseDir);
        String fileName = "";
        try {
            // Gets the default file name through OPatchOMSACL.invokeOLogger, passing a fresh
            // instance and the operation name; an IllegalAccessException becomes an unchecked
            // RuntimeException carrying only its message.
            fileName =
                    OPatchOMSACL.invokeOLogger(new OPatchOMSEnv(),
                                               "getLogFileName",
                                               null).toString();
        } catch (IllegalAccessException e1) {
            throw new RuntimeException(e1.getMessage());
        }
        StringBuffer fileNamePath = new StringBuffer(logFileLoc);
        fileNamePath.append(java.io.File.separator);


        boolean valid = false;
        StringBuffer patchIDTimeStamp = new StringBuffer("");

        // Only apply and rollback sessions, matched case-insensitively, can get a per-patch
        // sub-directory; every other session name uses the default file name.
        if (sessionName.equalsIgnoreCase("apply") ||
            sessionName.equalsIgnoreCase("rollback")) {
            valid = true;


            if (sessionName.equalsIgnoreCase("apply")) {
                String tmpPatchLoc = "";
                try {
                    java.io.File specifiedPatchFile =
                        new java.io.File(specifiedOLoggerPatchLoc);
                    // Prefers the canonical path and falls back to the absolute path when
                    // resolving it fails with an IOException.
                    tmpPatchLoc = specifiedPatchFile.getCanonicalPath();
                } catch (IOException e) {
                    java.io.File specifiedPatchFile =
                        new java.io.File(specifiedOLoggerPatchLoc);
                    tmpPatchLoc = specifiedPatchFile.getAbsolutePath();
                }

                try {
                    // Reads the patch ID by constructing an OPatchPatch from the location. Any
                    // exception, such as an unreadable patch, leaves valid false, and the default
                    // file name is used instead.
                    OPatchPatch po = new OPatchPatch(tmpPatchLoc);
                    patchIDTimeStamp.append(po.getPatchId());
                    patchIDTimeStamp.append("_");
                    patchIDTimeStamp.append(getInitDateStr());
                } catch (Exception e) {
                    valid = false;
                }
            } else {
                try {
                    OPatchPatch op = null;
                    try {
                        valid = false;
                    } catch (Throwable e) {
                    }

                    if (op != null) {
                        patchIDTimeStamp.append(op.getPatchId());
                        patchIDTimeStamp.append("_");
                    }

                    patchIDTimeStamp.append(getInitDateStr());
                } catch (Exception e) {
                    valid = false;
                }
            }


        }

        // For patch ID "p1", the directory becomes <logdir>/p1_<init date>/, and the file name
        // inside it is appended next.
        if (valid) {
            fileNamePath.append(patchIDTimeStamp.toString());

            fileNamePath.append(java.io.File.separator);

            //Create the patch log directory if it does not exist.

            File tmpFile = new File(fileNamePath.toString());
            // mkdir creates one level only; its parent exists because getLogFileLocation created
            // it above.
            if (!tmpFile.exists())
                tmpFile.mkdir();

            // The file name is the lower-cased session name, then OLogger's formatted timestamp,
            // "_", the thread ID and ".log", so an "Apply" session gives
            // "apply<timestamp>_<thread>.log".
            fileNamePath.append(sessionName.toLowerCase());
            fileNamePath.append(OLogger.getFormatTimeStamp() + "_" + OLogger.getThreadID());
            fileNamePath.append(".log");
        } else
            fileNamePath.append(fileName);

        // Records the chosen path so this session's log location can be looked up later.
        cmdlineSessionLogFileLocation = fileNamePath.toString();
        return fileNamePath.toString();
    }


    public static boolean isArgumentError()
    {
        return argError;
    }

    public static String getArgumentErrorMsg()
    {
        return argErrorMsg;
    }

    public static long getTotalTimeSpentOnUserInput()
    {
        return totalTimeSpentOnUserInput;
    }

    public static void printOPatchAutoHeader()
    {
        OiiiVersion ver = null;
        // Any failure loading the OUIVersion bundle or its INSTALLER_VERSION key is logged, and
        // the version then shows as "n/a".
        try {
            ResourceBundle oResBundle =
                ResourceBundle.getBundle("OUIVersion");
            ver =
                    new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
        } catch (Throwable t) {
            OLogger.printlnOnLog("Exception occured while getting the OUI version.");
        }

        String ouiVer = (ver != null ? ver.getVerString() : "n/a");
        String opatchautoVersion = retrieveOPatchVersion();
        // getOracleHome throws NoSuchElementException when no home is known, and that exception
        // propagates out of this method.
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        // Computing the log path has side effects: it may create the central log directory and,
        // for apply sessions, the per-patch log directory.
        String logfileLocation = getLogFileNameAndLocation(oracleHomePath);

        // Agents and OMS get different header messages; both take the same four arguments: tool
        // version, installer version, home and log file.
        if (isAgent()) {
            OLogger.printlnres("OUI-68072",
                               new Object[]{ opatchautoVersion, ouiVer,
                                             oracleHomePath,
                                             logfileLocation });
        } else {
            OLogger.printlnres("OUI-68040",
                               new Object[]{ opatchautoVersion, ouiVer,
                                             oracleHomePath,
                                             logfileLocation });
        }

    }

    private static String retrieveOPatchVersion()
    {
        String fileName = "/oracle/opatchauto/oms/version.txt";
        String ver = "n/a";
        try {
            // Loads the version file from the classpath. If it is missing the stream is null, the
            // reader fails, and the Throwable handler keeps "n/a".
            InputStream is =
                new OPatchOMSEnv().getClass().getResourceAsStream("/oracle/opatchauto/oms/version.txt");
            BufferedReader br =
                new BufferedReader(new InputStreamReader(is));
            String entry = null;
            while ((entry = br.readLine()) != null) {
                // Uses the first line that starts with OMSPATCHER_VERSION and has a second
                // colon-separated token. That token is trimmed, so "OMSPATCHER_VERSION: X" gives
                // "X", while a value that contains a colon is cut at it.
                if (!entry.startsWith("OMSPATCHER_VERSION"))
                    continue;
                StringTokenizer st = new StringTokenizer(entry, ":");
                if (!st.hasMoreTokens())
                    continue;
                //token1
                st.nextToken();
                if (st.hasMoreTokens()) {
                    ver = st.nextToken();
                    ver = ver.trim();
                    break;
                }
            }
            br.close();
            return ver;
        } catch (Throwable t) {
            StringBuffer buff =
                new StringBuffer("OPatchOMSEnv::getOPatchVersion() cannot read embed version file " +
                                 fileName);
            OLogger.debug(buff);
        }

        return ver;
    }

    public static int getConsoleLogLevel()
    {
        return consoleLogLevel;
    }

    public static void setConsoleLogLevel(int logLevel)
    {
        consoleLogLevel = logLevel;
    }

    public static int getFileLogLevel()
    {
        return fileLogLevel;
    }

    public static void setFileLogLevel(int logLevel)
    {
        fileLogLevel = logLevel;
    }


    /**
     * Storage root for a home without a patch ID, e.g. "/oh" with the default patcher gives
     * "/oh/.omspatcher_storage".
     */
    public static String getPatchStorageDirectoryPath(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(java.io.File.separator);
        buff.append(getPatchStorageName());
        return buff.toString();
    }

    public static String getOPatchPatchStorageName()
    {
        return ".patch_storage";
    }

    public static String getPatchStorageName()
    {
        // Case-insensitive, like getPatchStorageDirectoryPath, so both methods always agree on the
        // directory name.
        if (getPatcher().equalsIgnoreCase("AgentPatcher")) {
            return ".agentpatcher_storage";
        }
        return ".omspatcher_storage";
    }


    public static String getPatchBackupName()
    {
        return "original_patch";
    }


    /**
     * Gets the Config File loaion
     */
    public static String getConfigFile()
    {
        return configFile;
    }

    /**
     * Sets the Config File loaion
     */
    public static void setConfigFile(String configFile)
    {
        OPatchOMSEnv.configFile = configFile;
    }

    public static String getOriginalCommand()
    {
        return originalCommand;
    }

    public static void setOriginalCommand(String s)
    {
        originalCommand = s;
    }

    /**
     * Gets the Backup Loc for the Backed up Files at the reference provided. The referencePath is the path relative
     * to the ORACLE_HOME
     *
     */
    public static String getBackupFile(String oracleHomePath,
                                       String cookedPatchId,
                                       String referencePath)
    {
        // Joins the patcher's backup directory and a path relative to the home, e.g. ("/oh", "p1",
        // "lib/a.jar") gives "/oh/.omspatcher_storage/p1/original_patch/lib/a.jar"; the reference
        // path is appended unchanged.
        StringBuffer buff = new StringBuffer("");
        buff.append(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath,
                                                             cookedPatchId));
        buff.append(java.io.File.separator);
        buff.append(referencePath);

        return buff.toString();
    }


    public static String[] getPerlScriptSessionLogFiles(String oracleHomePath)
    {
        // Both paths use the same timestamp, so the session file and its log can be paired;
        // neither file nor directory is created here.
        String[] files = new String[2];
        String timeStamp = OLogger.getFormatTimeStamp();
        String sessionDir = getOMSSessionDirectory(oracleHomePath);

        StringBuffer sessionFile = new StringBuffer(sessionDir);
        sessionFile.append(java.io.File.separator);
        sessionFile.append("oms_session_");
        sessionFile.append(timeStamp);

        files[0] = sessionFile.toString();

        StringBuffer sessionLogFile = new StringBuffer(sessionDir);
        sessionLogFile.append(java.io.File.separator);
        sessionLogFile.append("oms_session_log_");
        sessionLogFile.append(timeStamp);

        files[1] = sessionLogFile.toString();

        return files;
    }


    /**
     * Synchronized on the class, so concurrent callers do not race while creating the activity
     * directory and file.
     */
    public synchronized static String getPatchActivityMasterFile(String oracleHomePath) throws Exception
    {
        boolean isPatchStorageCreated = setupOMSPatchStorage(oracleHomePath);
        String omsPatchStorageLoc =
            getPatchStorageDirectoryPath(oracleHomePath);

        // For AgentPatcher setupOMSPatchStorage reports success without creating anything; mkdirs
        // below then creates any missing parents anyway.
        if (!isPatchStorageCreated)
            throw new Exception("\nFailed to create directory \"" +
                                omsPatchStorageLoc +
                                "\". Please check if OMS administrator has permission to create this directory.");

        StringBuffer buff = new StringBuffer(omsPatchStorageLoc);
        buff.append(java.io.File.separator);
        buff.append("oms_activity_dir");
        buff.append(java.io.File.separator);
        java.io.File f = new File(buff.toString());
        // Both failure paths throw a plain Exception whose message names the directory and the
        // permission to check, so callers receive text they can show to the user.
        if (!f.exists()) {
            boolean ok = f.mkdirs();
            if (!ok)
                throw new Exception("\nFailed to create directory \"" +
                                    buff.toString() +
                                    "\". Please check if OMS administrator has permission to create this directory.");
        }

        buff.append(java.io.File.separator);
        buff.append("oms_activity_file");

        try
        {
          File fNewFile = new File(buff.toString());
          // createNewFile returns false when the file already exists, so an existing activity file
          // and its contents are kept; only an exception is turned into the error below.
          fNewFile.createNewFile();
        }
        catch(Exception e)
        {
          throw new Exception("\nFailed to create activity fle \"" + buff.toString() +  "\". Please check if OMS administrator has permission to create this file.");
        }
        return buff.toString();
    }


    /**
     * @param oracleHomePath
     * @return
     */
    public static String getPatchStageDirBaseFileForUnzip(String oracleHomePath) throws Exception {

      // Each call makes a fresh sub-directory named by OLogger's formatted timestamp under
      // oms_patch_stage_dir; two calls that get the same timestamp share one directory.
      boolean isPatchStorageCreated = setupOMSPatchStorage(oracleHomePath);
      String omsPatchStorageLoc = getPatchStorageDirectoryPath(oracleHomePath);
      if(!isPatchStorageCreated) {
        throw new Exception("\nFailed to create directory \"" +
                                    omsPatchStorageLoc +
                                    "\". Please check if OMS administrator has permission to create this directory.");
      }

      String timeStamp = OLogger.getFormatTimeStamp();
      StringBuffer buff = new StringBuffer(omsPatchStorageLoc);
      buff.append(java.io.File.separator);
      buff.append("oms_patch_stage_dir");
      buff.append(java.io.File.separator);
      buff.append(timeStamp);


      File f = new File(buff.toString());
      if (!f.exists()) {
        boolean ok = f.mkdirs();
        if (!ok){
          throw new Exception("\nFailed to create directory \"" +
                                buff.toString() +
                                "\". Please check if OMS administrator has permission to create this file.");
        }
      }

      return buff.toString();

    }

    /**
     * Returns the path of a resume script under a timestamped scripts directory in the session
     * directory; nothing is created here.
     */
    public static String getSingleOMSScriptFileName(String oracleHomePath)
    {
        String timeStamp = OLogger.getFormatTimeStamp();
        String sessionDir = getOMSSessionDirectory(oracleHomePath);

        StringBuffer buff = new StringBuffer(sessionDir);
        buff.append(java.io.File.separator);
        buff.append("scripts_");
        buff.append(timeStamp);
        buff.append(java.io.File.separator);
        buff.append("run_resume_script.sh");


        return buff.toString();

    }

    public static String getOMSSessionDirectory(String oracleHomePath)
    {
        StringBuffer sessionDir =
            new StringBuffer(getPatchStorageDirectoryPath(oracleHomePath));
        sessionDir.append(java.io.File.separator);
        sessionDir.append("oms_session");


        return sessionDir.toString();
    }

    /**
     * The tracker path is <storage>/oms_session/execution_tracker; setupExecutionTracker creates
     * it when passed this path.
     */
    public static String getExecutionTrackerFilePath(String oracleHomePath)
    {
        StringBuffer executionTracker =
            new StringBuffer(getOMSSessionDirectory(oracleHomePath));
        executionTracker.append(java.io.File.separator);
        executionTracker.append("execution_tracker");


        return executionTracker.toString();

    }

    /**
     * THe OMS_PATCH_STORAGE  will be created for all patching session
     *
     * @return
     */
    public static boolean setupOMSPatchStorage(String oracleHomePath)
    {
        boolean ok = true;


        // AgentPatcher sessions skip creation and report success.
        if (getPatcher().equalsIgnoreCase("AgentPatcher")) {
            return ok;
        }
        String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);

        File f = new File(patchStorage);
        // mkdirs returns false both on failure and when another process creates the directory at
        // the same moment; an already existing directory is skipped and counts as success.
        if (!f.exists())
            ok = f.mkdirs();

        return ok;
    }

    /*
            The Execution tracker must be created at the beginning of the session.
        */
    public static void setupExecutionTracker(String oracleHomePath,
                                             String executionTrackerFile) throws Exception
    {
        StringBuffer executionTracker =
            new StringBuffer(getOMSSessionDirectory(oracleHomePath));

        String sessionDir = executionTracker.toString();
        java.io.File fDir = new java.io.File(sessionDir);
        // The session directory is made first so that creating the file below can succeed; the
        // result of mkdirs is ignored, and a failure shows up as the IOException below.
        fDir.mkdirs();

        java.io.File f = new java.io.File(executionTrackerFile);


        // An existing tracker is left untouched, so a rerun keeps its recorded progress; only a
        // new file gets its permissions set.
        if (!f.exists()) {
            try {
                f.createNewFile();
                // The permission value is passed unchanged to OUIReplacer.changePermission right
                // after creation.
                OUIReplacer.changePermission(executionTrackerFile,
                                             432);

            } catch (java.io.IOException e) {
                OLogger.printStackTrace(e);
                // The stack trace goes to the log and the caller gets a plain Exception naming the
                // file.
                throw new Exception("OMSPatcher was not able to create execution tracker file \"" +
                                    executionTrackerFile + "\"");
            }
        }


    }

    /**
     * The patcher's patch storage will be created for all patching session
     *
     * @return
     */
    public static boolean setupPatchStorage(String oracleHomePath)
    {
        // Does the same as setupOMSPatchStorage: AgentPatcher returns true at once, otherwise the
        // patcher storage directory is created if missing.
        boolean ok = true;

        if (getPatcher().equalsIgnoreCase("AgentPatcher")) {
            return ok;
        }
        String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);

        File f = new File(patchStorage);
        if (!f.exists())
            ok = f.mkdirs();

        return ok;
    }

    public static int getOpatchExitCode()
    {
        // While the state manager's current state has order 0, the stored code is returned; in any
        // later state the current state's error code wins.
        if (OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateOrder()==
            0) {
            return opatchExitCode;
        } else {
            return OPatchAutoStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
        }

    }

    public static void setOpatchExitCode(int opatchExitCode)
    {
        // Once the current state's order is not 0, the argument is ignored and the state's current
        // error code is stored instead.
        if (OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateOrder()==
            0)
            OPatchOMSEnv.opatchExitCode = opatchExitCode;
        else
            OPatchOMSEnv.opatchExitCode= OPatchAutoStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();

    }

    /**
     * The java.log that will be stored in the central directory
     */
    public static String getLogFileForJavaLog(String baseDir)
    {
        // Uses the same naming logic as the session log, with the same directory side effects.
        return getLogFileNameAndLocation(baseDir);
    }

    public static String getSpecifiedOLoggerPatchLoc()
    {
        return specifiedOLoggerPatchLoc;
    }

    public static void setSpecifiedOLoggerPatchLoc(String specifiedOLoggerPatchLoc)
    {
        OPatchOMSEnv.specifiedOLoggerPatchLoc = specifiedOLoggerPatchLoc;
    }

    public static String getSpecifiedOLoggerPatchID()
    {
        return specifiedOLoggerPatchID;
    }

    public static void setSpecifiedOLoggerPatchID(String specifiedOLoggerPatchID)
    {
        OPatchOMSEnv.specifiedOLoggerPatchID = specifiedOLoggerPatchID;
    }

    public static String getSessionName()
    {
        return sessionName;
    }

    public static void setSessionName(String sessionName)
    {
        OPatchOMSEnv.sessionName = sessionName;
    }

    protected static boolean isLinux()
    {
        // Exact, case-insensitive match, so os.name "Linux" qualifies and any longer name does
        // not.
        return (osName.equalsIgnoreCase("linux"));
    }

    public static void setUserSuppliedPatchIDs(String[] ids)
    {
        patchIDs = ids;
    }

    public static boolean isUserSuppliedPatchIDs()
    {
        // A null or zero-length array both count as no IDs supplied.
        if (patchIDs == null || patchIDs.length == 0)
            return false;

        return true;
    }

    public static String[] getUserSuppliedPatchIDs()
    {
        return patchIDs;
    }

    public static void setPatchapplyIDs(String ids)
    {
        patchapplyIDs = ids;
    }

    public static String getPatchapplyIDs()
    {
        return patchapplyIDs;
    }

    public static String getCentralInvLoc(String oraInstLocFile)
    {
        new OiipgPropertyLoader();
        String centralInvLoc = "n/a";
        try {
            // On Windows the location comes from OiipgPropertyLoader; elsewhere the given pointer
            // file is read as a properties file and its inventory_loc key is used.
            if (isWindows()) {
                centralInvLoc = OiipgPropertyLoader.getLocationFileLoc();
            } else {
                Properties props = new Properties();
                java.io.FileInputStream fis =
                    new java.io.FileInputStream(oraInstLocFile);
                props.load(fis);
                String key = "inventory_loc";
                centralInvLoc = props.getProperty(key);
                fis.close();
            }
        } catch (Throwable t) {
            OLogger.printlnOnLog("Exception occured while getting the central inventory location.");
        }

        // A missing key (null), an empty value, or any exception above all give "n/a", so callers
        // never receive null or "".
        if (centralInvLoc == null || centralInvLoc.equals(""))
            centralInvLoc = "n/a";

        return centralInvLoc;
    }

    /**
     * Getting a patch id from it
     */

    public static String getRollbackPatchid()
    {
        // Shares the patchIDs array with the user-supplied IDs, so this returns the first ID given
        // with -id, or "" when there are none.
        if (patchIDs.length > 0)
            return patchIDs[0];
        return "";
    }

    /**
     * Setting a patch id
     */
    public static void setRollbackPatchid(String givenID)
    {
        // Null or "" clears the shared patchIDs array; any other value replaces all user-supplied
        // IDs with this single ID.
        if (givenID == null || givenID.equals("")) {
            patchIDs = new String[0];
        } else {
            patchIDs = new String[1];
            patchIDs[0] = givenID;
        }
    }

    /**
     * Check if the jar.exe exists
     */
    public static boolean isJarCommandAvailable(String baseDir)
    {
        if (baseDir == null)
            return false;

        StringBuffer jar = new StringBuffer(baseDir);
        // The platform's jar command path constant is appended directly to baseDir, without adding
        // a separator; only the file's existence is checked.
        if (OPatchOMSEnv.isWindows())
            jar.append(StringConstants.JDK_BIN_JAR_CMD_WINDOWS);
        else
            jar.append(StringConstants.JDK_BIN_JAR_CMD_UNIX);

        java.io.File f = new java.io.File(jar.toString());
        return f.exists();
    }


    public static boolean isInvPtrLocSpecified()
    {
        return invPtrLocSpecified;
    }

    public static void setInvPtrLocSpecified()
    {
        invPtrLocSpecified = true;
    }

    public static String getUserSpecifiedInvPtrLoc()
    {
        return userSpecifiedInvPtrLoc;
    }

    public static void setUserSpecifiedInvPtrLoc(String input)
    {
        userSpecifiedInvPtrLoc = input;
    }

    /**
     * Returns the platform default chosen at class load, or the last value set through
     * setInvPtrLoc, which is "" when that value was rejected.
     */
    public static String getInvPtrLoc()
    {
        return oraInstLoc;
    }

    public static String getGlobalInvPtrLoc()
    {
        // Falls back to the platform default the first time it is needed, then keeps that value.
        if (globalOraInstLoc.equals(""))
            globalOraInstLoc = getDefault_OraInst();

        return globalOraInstLoc;
    }

    public static void setInvPtrLoc(String invPtrLoc)
    {

        // Null or "" clears the active location without recording anything as user-specified.
        if (invPtrLoc == null || invPtrLoc.equals("")) {
            oraInstLoc = "";
        } else {
            // The value is recorded as user-specified before it is checked, so a rejected path is
            // still returned by getUserSpecifiedInvPtrLoc.
            setUserSpecifiedInvPtrLoc(invPtrLoc);
            File f = new File(invPtrLoc);
            // Accepted when it is an existing readable file, or on Windows when it is the literal
            // "n/a" used as the platform default; anything else leaves the active location "".
            if ((f.exists() && f.canRead()) ||
                (isWindows() && invPtrLoc.equals("n/a"))) {
                oraInstLoc = invPtrLoc;
                // The first accepted location also becomes the global one; later accepted values
                // change only oraInstLoc.
                if (globalOraInstLoc.equals(""))
                    globalOraInstLoc = invPtrLoc;
            } else
                oraInstLoc = "";
        }



    }

    /**
     * Return the default oraInst.loc file in the current platform
     */
    protected static String getDefault_OraInst()
    {
        String oraInstLoc = "";
        try {
            // Windows returns "n/a" right away, without any file check.
            if (isWindows())
            {
              oraInstLoc = "n/a";
              return oraInstLoc;
            }
            else
            {
                // The platform code from OUIReplacer.Platform picks the default pointer file;
                // codes not listed fall to /var/opt/oracle/oraInst.loc.
                switch (OUIReplacer.Platform.getCurrentPlatform())
                {
                   // Platforms that keep oraInst.loc under /etc
                   case 46:
                   oraInstLoc = "/etc/oraInst.loc";
                   break;
                   case 198:
                   case OUIReplacer.Platform.LINUX_X86_64:
                   case OUIReplacer.Platform.AIX:
                   oraInstLoc = "/etc/oraInst.loc";
                   break;
                default:
                    oraInstLoc = "/var/opt/oracle/oraInst.loc";
                }
            }

            if (oraInstLoc == null)
                return "";

            // A default that does not exist or cannot be read gives "", the same result as an
            // exception.
            File f = new File(oraInstLoc);
            if (!f.exists() || !f.canRead())
                return "";
        } catch (Exception e) {
            OLogger.printlnOnLog("Exception occured while getting the default oraInst.loc");
            return "";
        }
        return oraInstLoc;
    }


    /**
     * @return the value of propertyFile
     */
    public static String getPropertyFile()
    {
        return propertyFile;
    }

    /**
     * @param propertyFile the value of propertyFile
     */
    public static void setPropertyFile(String propertyFile)
    {
        // Marks the file as specified on every call, even when the value is "".
        propertyFileSpecified = true;
        OPatchOMSEnv.propertyFile = propertyFile;
    }

    /**
     * Whether or not the property file was specified in command line
     */
    public static boolean isPropertyFileSpecified()
    {
        return propertyFileSpecified;
    }

    /**
     * Get the value of silent
     */
    public static boolean isSilent()
    {
        return silent;
    }

    /**
     * Set the value of silent
     */
    public static void setSilent(boolean silent)
    {
        OPatchOMSEnv.silent = silent;
    }

    /**
     * Get the value of skipstartoms
     */
    public static boolean isSkipStartOms()
    {
        return skipstartoms;
    }

    /**
     * Set the value of skipstartoms
     */
    public static void setSkipStartOms(boolean skipstartoms)
    {
        OPatchOMSEnv.skipstartoms = skipstartoms;
    }

    /**
     * Get the value of spb patch
     */
    public static boolean isSpbPatch ()
    {
        return spbPatch;
    }

    /**
     * Set the value of spb patch
     */
    public static void setSpbPatch (boolean spbPatch)
    {
        OPatchOMSEnv.spbPatch = spbPatch;
    }

    /**
     * Get the value of jdk upgrade
     */
    public static boolean isJdkUpgrade ()
    {
        return jdkUpgrade;
    }

    /**
     * Set the value of jdk upgrade
     */
    public static void setJdkUpgrade (boolean jdkUpgrade)
    {
        OPatchOMSEnv.jdkUpgrade = jdkUpgrade;
    }

    /**
     * Get the value of skipdowntime
     */
    public static boolean isSkipDowntime()
    {
        return skipdowntime;
    }

    /**
     * Set the value of skipdowntime
     */
    public static void setSkipDowntime(boolean skipdowntime)
    {
        OPatchOMSEnv.skipdowntime = skipdowntime;
    }

    public static boolean isSkipAutoPatchAddOMS()
    {
        return skipautopatch_addoms;
    }

    public static void setSkipAutoPatchAddOMS(boolean flag)
    {
        skipautopatch_addoms = flag;
    }

    public static void setFromOPatchAutoScript(boolean in)
    {
        fromOPatchAutoScript = in;
    }

    public static boolean isFromOPatchAutoScript()
    {
        return fromOPatchAutoScript;
    }

    /**
     * Used for the setting the error for Cmd-line options.
     */
    public static void setArgumentError(boolean argError)
    {
        OPatchOMSEnv.argError = argError;
    }

    /**
     * Used for the setting the error for Cmd-line options.
     */
    public static void setArgumentErrorMsg(String msg)
    {
        argErrorMsg = msg;
    }

    /**
     * Used for the setting the error for Cmd-line options.
     */
    public static void setArgumentError(boolean argError, String msg)
    {
        // Sets the flag first and then the message; the two can also be set separately through
        // their own setters.
        setArgumentError(argError);
        setArgumentErrorMsg(msg);
    }

    /**
     * Set the session type to be either initiated by a OPatchProcessor or The
     * cmd line User
     */
    public static void setSessionType(String sessionType)
    {
        OPatchOMSEnv.sessionType = sessionType;
    }

    /**
     *@See setSessionType
     */
    public static String getSessionType()
    {
        return sessionType;
    }

    /**
     * @param key
     * @param data
     */
    public static void addInterviewVariable(String key, String data)
    {
        // put overwrites an earlier answer for the same key.
        OPatchOMSEnv.interviewVariables.put(key, data);
    }

    /**
     * Get the varaibles specified by User during Usage
     */
    public static Map getInterviewVariables()
    {
        return interviewVariables;
    }

    /**
     * Returns the inquiry for the key passed
     */
    public static String getInterviewVariable(String key)
    {
        // Returns null for a key never added; a non-String value stored in the raw map would fail
        // here with ClassCastException.
        return (String)interviewVariables.get(key);
    }


    public static boolean isHelp()
    {
        return help;
    }

    public static void setHelp(boolean help)
    {
        OPatchOMSEnv.help = help;
    }

    public static boolean isVerbose()
    {
        return verbose;
    }

    public static void setVerbose(boolean verbose)
    {
        OPatchOMSEnv.verbose = verbose;
    }    

    public static String getJdkLoc()
    {
        return jdkLoc;
    }

    public static void setJdkLoc(String jdkloc)
    {
        OPatchOMSEnv.jdkLoc = jdkloc;
    }
    
    public static boolean isJdkOptionSpecified()
    {        
        boolean checkJdkOption = false ;
        // Counts as specified only when jdkLoc is non-empty; a null set through setJdkLoc throws
        // NullPointerException here.
        if(!jdkLoc.equals("")){
            checkJdkOption = true ;
        }
        return checkJdkOption;
    }

    /**
     * @return the value of report
     */
    public static boolean isReport()
    {
        return report;
    }

    /**
     * @param report the value of report
     */
    public static void setReport(boolean b)
    {
        report = b;
    }

    /**
     * @return the value of jreLoc
     */

    public static String getJreLoc()
    {
        return jreLoc;
    }

    /**
     * @param jreLoc the value of jreLoc
     */
    public static void setJreLoc(String jreLoc)
    {
        OPatchOMSEnv.jreLoc = jreLoc;
    }

    /**
     * Get the ORACLE_HOME, the user supplied OH takes precedence over the
     * environment provided.
     *
     * Order of ORACLE_HOME Precedence:
     * Command-line - 1       [highest precedence]
     * environment - 2
     * OMSPatcher.ORACLE_HOME - 3 [lowest precedence]
     *
     */
    public static String getOracleHome() throws NoSuchElementException
    {
        // The OMSPatcher.ORACLE_HOME system property is the lowest-precedence source, and null is
        // turned into "" so the checks below can use equals.
        String oraHome = System.getProperty("OMSPatcher.ORACLE_HOME");
        
        if (oraHome == null)
            oraHome = "";
        
        //If OracleHome is already resolved then return
        if (!oracleHome.equals("")) return oracleHome;
        
        //No available oracle home
        if (cmdOracleHome.equals(""))
            if (envOracleHome.equals(""))
                    if (oraHome.equals("")) {
                        // All three sources are empty, so the method fails instead of returning an
                        // empty path.
                        throw new NoSuchElementException("Cannot get any Oracle Home from cmd-line or environment");
                    }
        
        // With command-line "/a" and environment "/b" this picks "/a" and caches it; with only the
        // environment set, "/b" is cached instead.
        if(!cmdOracleHome.equals("")){
            oracleHome = cmdOracleHome;
        }
        
        if(oracleHome.equals("") && !envOracleHome.equals("") ){
            oracleHome = envOracleHome;
        }
                                        
        // The system-property value is used only when neither the command line nor the environment
        // gave a home, and it is not cached, so it is read again on each call.
        return (oracleHome.equals("") ? oraHome : oracleHome);
        
    }

    public static String agentBaseDirPath(String oracleHome) {
        String agentBaseDirPath = "";
        // The value is read from <home>/install/eminstall.info; a missing file or key gives "",
        // because getValueFromFile handles I/O errors itself.
        String instanceFile = oracleHome+FS+"install"+FS+"eminstall.info";
            try
            {
                agentBaseDirPath = getValueFromFile(instanceFile, "AGENT_BASE_DIR");  
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        return agentBaseDirPath;
    }

    public static String getHostName(String oracleHome)
    {
        String hostName = "";
        // The mapping file's EMGC_OMS1 entry points to another properties file, which holds
        // EM_INSTANCE_HOST.
        String instanceFile = oracleHome+FS+"sysman"+FS+"config"+FS+"emInstanceMapping.properties";
            try
            {
                String emgcFilePath = getValueFromFile(instanceFile, "EMGC_OMS1");
                if (emgcFilePath.equals("")) {
                  return hostName;
                } 
                else {
                  // Side effect: finding the EMGC_OMS1 entry marks this OMS as primary, even if
                  // the host lookup that follows returns "".
                  isPrimaryOms = true;
                  hostName = getValueFromFile(emgcFilePath, "EM_INSTANCE_HOST");
                }  
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        
        return hostName;
    }

    /**
     * gets the value for the name specified from the given properties file
     */
    public static String getValueFromFile(String fileName, String propertyKey) throws NoSuchElementException
    {
        String value = "";
        try
        {
            File file = new File(fileName);
            FileInputStream fileInput = new FileInputStream(file);
            Properties properties = new Properties();
        
            String key;
            //load file into properties
            properties.load(fileInput);
            fileInput.close();
        
            // Keys are compared case-insensitively and the loop stops at the first match in
            // Hashtable enumeration order, so when keys differ only in case the chosen one is not
            // defined.
            for (Enumeration enuKeys = properties.keys (); enuKeys.hasMoreElements ();)
            { 
                key = (String) enuKeys.nextElement ();
                if(propertyKey.equalsIgnoreCase(key))
                {
                    value = properties.getProperty(key);
                    break;
                }
            }
            // The matched value is trimmed; when no key matches, value stays "". A null
            // propertyKey throws NullPointerException in the loop.
            value = value.trim();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
           
            return value;
    }

    /**
     * Return the ORACLE_HOME given in the command line
     */
    public static String getCmdOracleHome()
    {
        return cmdOracleHome;
    }

    /**
     * Set the ORACLE_HOME given in the command line
     */
    public static void setCmdOracleHome(String cmdOracleHome)
    {
        // Same cleanup as setMiddlewareHome: " /u01/oms// " becomes "/u01/oms". A value made only
        // of separators becomes "" and so counts as unset in getOracleHome.
        String home = cmdOracleHome;
        home = home.trim();
        while (home.endsWith(java.io.File.separator)) {
            home = home.substring(0, home.length() - 1);
        }

        OPatchOMSEnv.cmdOracleHome = home;
    }


    /**
     * Get the ORACLE_HOME given in the environment
     */
    public static String getEnvOracleHome()
    {
        return envOracleHome;
    }

    /**
     * Set the ORACLE_HOME given in the environment
     */
    public static void setEnvOracleHome(String envOracleHome)
    {
        // Same trimming and separator stripping as setCmdOracleHome.
        String home = envOracleHome;
        home = home.trim();
        while (home.endsWith(java.io.File.separator)) {
            home = home.substring(0, home.length() - 1);
        }

        OPatchOMSEnv.envOracleHome = home;
    }

    /**
     * Get the patch location
     */
    public static String getPatchloc()
    {
        return patchloc;
    }

    /**
     * Get OPatch global properties
     */
    public static Properties getOPatchProperties()
    {
        return opatchProperties;
    }

    /**
     * Set OPatch global properties
     */
    public static void setOPatchProperties(Properties opatchProperty)
    {
        opatchProperties = opatchProperty;

    }

    /**
     * This basically check the $OH/inventory/oneoffs/$PATCHID directory
     */
    public static String getPatchFilemapInfoLoc(String oracleHomePath,
                                                String patchID)
    {
        // A null home is treated as "", so ("null", "p1") gives a path that starts with the
        // separator, such as "/inventory/oneoffs/p1".
        String oh = null;
        if (oracleHomePath == null) {
            oh = "";
        } else {
            oh = oracleHomePath;
        }
        StringBuffer buff = new StringBuffer(oh);
        buff.append(java.io.File.separator);
        buff.append("inventory");
        buff.append(java.io.File.separator);
        buff.append("oneoffs");
        buff.append(java.io.File.separator);
        buff.append(patchID);
        return buff.toString();
    }

    /**
     * @param patchloc the value of patchloc
     */
    public static void setPatchloc(String patchloc)
    {
        OPatchOMSEnv.patchloc = patchloc;
    }

    public static void setBitOnly(boolean in)
    {
        bitOnly = in;
    }

    public static boolean isBitOnly()
    {
        return bitOnly;
    }

    public static void setStandBy(boolean in)
    {
        standby = in;
    }

    public static boolean isStandBy()
    {
        return standby;
    }


    public static boolean isSyntaxError()
    {
        return syntaxError;
    }

    public static String getSyntaxErrorMsg()
    {
        return syntaxErrorMsg;
    }


    public static boolean isDeployOnly()
    {
        return deployOnly;
    }

    public static void setDeployOnly(boolean in)
    {
        deployOnly = in;
    }

    public static boolean isPreDeployOnly()
    {
        return preDeployOnly;
    }

    public static void setPreDeployOnly(boolean in)
    {
        preDeployOnly = in;
    }

    public static boolean isPostDeployOnly()
    {
        return postDeployOnly;
    }

    public static void setPostDeployOnly(boolean in)
    {
        postDeployOnly = in;
    }

    public static void setAutoMode()
    {
        isAuto = true;
    }

    public static void resetAutoMode()
    {
        isAuto = false;
    }


    /**
     * Sets the Syntax flag to be either true or false. To be used while setting the
     * syntax for command line options as well as config file based parsing.
     */
    public static void setSyntaxError(boolean syntaxError)
    {
        OPatchOMSEnv.syntaxError = syntaxError;
    }

    public static void setSyntaxErrorMsg(String msg)
    {
        OPatchOMSEnv.syntaxErrorMsg = msg;
    }

    /**
     * Sets the Syntax flag to be either true or false. To be used while setting the
     * syntax for command line options as well as config file based parsing.
     */
    public static void setSyntaxError(boolean syntaxError, String msg)
    {
        setSyntaxError(syntaxError);
        setSyntaxErrorMsg(msg);
    }

    /**
     * Stores the environment properties.
     */
    public static void setEnvInfo(Properties p)
    {
        OPatchOMSEnv.envVariables = p;
    }

    /**
     * Gets the environentment properties
     */
    public static Properties getEnvInfo()
    {
        return envVariables;
    }

    public static void setAutoDone(boolean in)
    {
        OPatchOMSEnv.autoDone = in;
    }

    public static boolean isAutoDone()
    {
        return autoDone;
    }

    public static void setRollbackAll(boolean in)
    {
        OPatchOMSEnv.rollbackAll = in;
    }

    public static boolean isRollbackAll()
    {
        return OPatchOMSEnv.rollbackAll;
    }

    public static OracleHomeLogMap getOMSOHLogMap()
    {
        return ohLogMap;
    }

    /**
     * Sets whether the OPatch SDK is used for apply and rollback.
     */

    public static void setOPatchSDKMode(boolean in)
    {
        OPatchOMSEnv.isOPatchSDKApplyRollback = in;
    }


    /**
     * Gets whether the OPatch SDK is used for apply and rollback.
     */

    public static boolean isOPatchSDKMode()
    {
        return OPatchOMSEnv.isOPatchSDKApplyRollback;
    }


    public static boolean isLogFileLocationSpecified()
    {
        return logFileLocationSpecified;
    }

    public static void setLogFileLocationSpecified(boolean in)
    {
        logFileLocationSpecified = in;
    }

    /**
     * @return the value of specifiedLogFileLocation
     */
    public static String getSpecifiedLogFileLocation()
    {
        return specifiedLogFileLocation;
    }

    /**
     * @param specifiedLogFileLocation the value of specifiedLogFileLocation
     */
    public static void setSpecifiedLogFileLocation(String specifiedLogFileLocation)
    {
        OPatchOMSEnv.specifiedLogFileLocation = specifiedLogFileLocation;
    }

    public static String getSpaceString(int size)
    {
        StringBuffer buff = new StringBuffer("");
        // Zero or a negative size gives "".
        for (int i = 0; i < size; i++)
            buff.append(" ");

        return buff.toString();
    }


    /**
     * checks for this jvm running with windows
     *
     * @return
     */
    public static boolean isWindows()
    {
        // The whole os.name must match, so any name starting with "Windows" or "windows", such as
        // "Windows Server", qualifies.
        return (osName.matches("[W|w]indows*.*"));
    }

    public static void setSSLProperties(String keyStorePath)
    {
        //set the java properties for ssl.
        System.setProperty("javax.net.ssl.trustStore", keyStorePath);
        // Sets both JVM-wide properties to the same key store path, so every later SSL connection
        // in the process uses it as its trust store.
        System.setProperty("weblogic.security.SSL.trustedCAKeyStore",
                           keyStorePath);

    }


    public static void setSysmanPwd(String pwd)
    {
        sysmanPwd = pwd;
    }

    public static String getSysmanPwd()
    {
        return sysmanPwd;
    }

    public static void setFileList(String list)
    {
        fileList = list;
    }

    public static String getFileList()
    {
        return fileList;
    }

    public static void setPatchedList(String key, String value)
    {
        patchedList.put(key, value);
    }

    public static String getPatchedList(String key)
    {
        return patchedList.get(key);
    }

    public static void setMrsList(String key, String value)
    {
        mrsList.put(key, value);
    }

    public static String getMrsList(String key)
    {
        return mrsList.get(key);

    }

    public static void setDowntimeMode(boolean mode)
    {
        isDowntimeMode = mode;
    }

    public static boolean isDowntimeMode()
    {
        return isDowntimeMode;
    }

    public static void setStopOMS(boolean setFlag)
    {
        stopOMS = setFlag;
    }

    public static boolean isStopOMSSet()
    {
        return stopOMS;
    }

    public static void setIgnoreSwLib(boolean in)
    {
        ignoreSwLib = in;
    }

    public static boolean isIgnoreSwLib()
    {
        return ignoreSwLib;
    }

    public static void addActiveHosts(String hostName)
    {
        activeHosts.append(hostName);
        activeHosts.append("\n");
    }

    public static String getActiveHosts()
    {
        return activeHosts.toString();
    }

    public static void addInActiveHosts(String hostName)
    {
        inActiveHosts.append(hostName);
        inActiveHosts.append("\n");
    }

    public static String getInActiveHosts()
    {
        return inActiveHosts.toString();
    }

    public static void setSwLibLocError(String error)
    {
        swLibLocError = error;
    }

    public static String getSwLibLocError()
    {
        return swLibLocError;
    }

    public static void setLocalHost(String name)
    {
        localHost = name;
    }

    public static String getLocalHost()
    {
        return localHost;
    }

    public static void setRerun(boolean isrerun)
    {
        isRerun = isrerun;
    }

    public static boolean getRerun()
    {
        return isRerun;
    }

    public static void setAgent(boolean agent)
    {
        OPatchOMSEnv.agent = agent;
    }

    public static boolean isAgent()
    {
        return agent;
    }


    public static void setPatcher(String patcher)
    {
        OPatchOMSEnv.patcher = patcher;
    }

    public static String getPatcher()
    {
        return patcher;
    }
    
    public static void setTopComp(String topComp)
    {
        OPatchOMSEnv.topComp = topComp;
    }

    public static String getTopComp()
    {
        return topComp;
    }
    public static void setProd(String prod)
    {
        OPatchOMSEnv.prod = prod;
    }

    public static String getProd()
    {
        return prod;
    }
   

    public static void appendSuccessCmd(String cmd)
    {
        // Skips the command when its text already appears anywhere in the list, so a command that
        // is a substring of one already recorded is skipped too.
        if (!getSuccessCmd().contains(cmd)) {
            // New commands are put first: starting from "", adding "a" then "b" gives "b\na\n".
            StringBuffer strBuf = new StringBuffer(cmd);
            strBuf.append("\n");
            strBuf.append(getSuccessCmd());
            successCmd = strBuf.toString();
        }
    }

    public static String getSuccessCmd()
    {
        return successCmd;
    }

    public static void setRestoreSession(boolean flag)
    {
        restoreSession = flag;
    }

    public static boolean isRestoreSession()
    {
        return restoreSession;
    }

    private static void setSSLInfoProps()
    {
    
        // getOracleHome may throw NoSuchElementException here; the instance home is the parent
        // directory of the first EMGC_OMS entry in the mapping file.
        String instanceHome = getEMInstanceHome(getOracleHome());
        // The configuration is loaded from emgc.properties in the instance home, with credentials
        // from the omrWallets directory next to it; normalize removes the ".." step from that
        // path.
        SecureOMRConfig secureOMRConfig =
            SecureOMRConfig.load(() -> Paths.get(instanceHome, "emgc.properties"),
                () -> new SSOWalletCredentialStore (Paths.get(instanceHome, "..", "omrWallets").normalize()));

        OLogger.printlnOnLog("Checking omrconfig object for props.");

        // A null configuration leaves jdbcProperties as the empty object created by
        // getSSLInfoProps.
        if (secureOMRConfig != null) {
            OLogger.printlnOnLog("SecureOMRConfig info found to set into props. ");
            jdbcProperties = secureOMRConfig.toJdbcProperties();
        }

    }

    public static Properties getSSLInfoProps(String userName, String password)
    {

        // The secure configuration is loaded only on the first call; later calls reuse and change
        // the same object.
        if (jdbcProperties == null) {
            OLogger.printlnOnLog("First time setting jdbcproperties");
            jdbcProperties = new Properties();
            setSSLInfoProps();
        }
        //append sys user props
        jdbcProperties.put("password", password);

        // An empty name or "sys" in any case logs on as "sys" with the internal_logon sysdba
        // setting; any other name is used as given and that setting is removed.
        if (userName.equals("") ||
            userName.equalsIgnoreCase("sys")) {
            jdbcProperties.put("user", "sys");
            jdbcProperties.put("internal_logon", "sysdba");
        } else {
            jdbcProperties.put("user", userName);
            jdbcProperties.remove("internal_logon");

        }

        // Returns the shared object itself, so a later call with another user changes the values
        // seen by anyone still holding this reference.
        return jdbcProperties;
    }

    private static String getEMInstanceHome(String oracleHomePath) {
        // Only names starting with EMGC_OMS are considered. The first one in enumeration order
        // wins, and its value's parent directory becomes the instance home, e.g.
        // ".../gc_inst/em/EMGC_OMS1" gives ".../gc_inst/em".
        String emgcMappingFile = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        Properties properties = new Properties();
        FileInputStream inputStream = null;
        String instanceHomePath = null;
        try {
          inputStream = new FileInputStream(emgcMappingFile);
          properties.load(inputStream);
          inputStream.close();
          Enumeration<?> e = properties.propertyNames();

          while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if (name.startsWith("EMGC_OMS")) {
              instanceHomePath = new File(properties.getProperty(name)).getParent();
              break;
            }
          }
        }
        catch (Exception e) {
          // Any failure, or no matching name, leaves the result null.
          e.printStackTrace();
        }
        return instanceHomePath;
    }

    public static String getAllPwds(String reposKey)
    {
        // Joins the repository key and the store passwords with single spaces: both present gives
        // "K ks ts", only the trust store gives "K ts", and neither gives "K " (with a trailing
        // space).
        StringBuilder inputs = new StringBuilder(reposKey);
        inputs.append(" ");
        if (jdbcProperties != null &&
            jdbcProperties.getProperty("javax.net.ssl.keyStorePassword") !=
            null)
            inputs.append(jdbcProperties.getProperty("javax.net.ssl.keyStorePassword") +
                          " ");
        if (jdbcProperties != null &&
            jdbcProperties.getProperty("javax.net.ssl.trustStorePassword") !=
            null)
            inputs.append(jdbcProperties.getProperty("javax.net.ssl.trustStorePassword"));
        return inputs.toString();
    }

    public static void setSubPatchIDs(String subPatches)
    {
        subPatchIDs = subPatches;
    }

    public static String getSubPatchIDs()
    {
        return subPatchIDs;
    }
    /**
     * Get the absolute file loc of the Session Var File
     */
    public static String getSessionVarFilePath()
    {
        // Relative to the resolved home, so this and the path getters below throw
        // NoSuchElementException when no home is known.
        return getOracleHome()+File.separator+StringConstants.SESSION_VAR_FILE_PATH;
    }

    /**
     * Get the absolute file path of the Operation Status File
     */
    public static String getOperationStatusFilePath()
    {
        return getOracleHome()+File.separator+StringConstants.OPERATION_STATUS_FILE_PATH;
    }
    /**
     * Get the version file from RU Location: staged location for verifying whether incoming patch is of same RU
     */
    public static String getRUVersionFilePath()
    {
        // Unlike the getters around it, this is based on the patch location rather than the home,
        // so it returns a path rooted at the separator when patchloc is still "".
        return getPatchloc()+ File.separator+"version.txt";
    }

   /**
     * Get the version file from OMS HOME install folder: staged location for verifying whether incoming patch is of same RU
     */
    public static String getRUVersionFilePathFromOMSHome()
    {
        return getOracleHome()+ File.separator+"install"+ File.separator +"version.txt";
    }
    
    /**
     * Get the absolute file path of the install file
     */
    public static String getInstallFilePath()
    {
        return getOracleHome()+File.separator+StringConstants.INSTALL_FILE_PATH;
    }
    
    public static String getLCMUserVersionFilePath()
    {
      // The patcher name is used as a directory, so with the default patcher this is
      // <home>/OMSPatcher/adminConfig/lcmUserVersion.properties.
      return getOracleHome()+File.separator+patcher+File.separator+"adminConfig"+File.separator+"lcmUserVersion.properties";
    }

}
