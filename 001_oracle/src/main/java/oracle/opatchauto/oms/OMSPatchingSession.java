/*
 * Drives one run of the patching command line. main first scans the raw arguments into the shared
 * OPatchOMSEnv state, checks that the home matches this tool and suits the requested operation,
 * and hands the arguments to CmdLineParser. It then prepares the patch storage directory and
 * environment script, records the invocation in a history file and dispatches on the session type,
 * either to a static session singleton or to the applySession, deploySession, updateSession,
 * rollbackSession and applySPBPatch helpers. Those helpers share one pattern: start timing, check
 * OUI compatibility, initialise a state manager, process, return to a non-change state, and in
 * finally print warnings, release the context, log timings and re-enable console output. Deploy
 * and update are ordered through marker files in the home, and static fields carry the version and
 * status timing values between calls.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatchauto.oms.cmdlineparser.CmdLineParser;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchomslogger.OLoggerACL;
import oracle.oplan.oms.oplan.OMSOPlanEnv;

/**
 * Base type of the session singletons declared below and home of the dispatch logic; as a Help it
 * prints the general help text from a classpath resource.
 */
public class OMSPatchingSession 
implements Help
{
	/**
	 * Shared by every instance and overwritten by each constructor through initVersion, so it
	 * holds the value from the last construction; all constructions read the same resource.
	 */
	private static String version; 
	/**
	 * Session singletons built when the class is loaded; main picks one by session type. The
	 * second constructor argument is the readOnly flag, which is true only for LSPATCHES and HELP.
	 */
	public static final OMSCommandExecPatchingSession OMS_COMMAND_EXEC = new OMSCommandExecPatchingSession("exec_command",false);
	public static final OMSApplySession OMS_APPLY = new OMSApplySession("omsapply",false);
	public static final OMSRollbackSession OMS_ROLLBACK = new OMSRollbackSession("omsrollback",false);
	/**
	 * Used only from the rollback branch of main, and only when OPatchOMSEnv reports a restore
	 * session; it then replaces rollbackSession entirely.
	 */
	public static final OMSRestoreSession OMS_RESTORE = new OMSRestoreSession("omsrollback",false);
	public static final OMSResumeSession OMS_RESUME = new OMSResumeSession("omsresume",false);
	public static final OMSApplyPrerequisiteSession OMS_APPLY_PREREQ = new OMSApplyPrerequisiteSession("omsapplyprereq",false);
	public static final OMSRollbackPrerequisiteSession OMS_ROLLBACK_PREREQ = new OMSRollbackPrerequisiteSession("omsrollbackprereq", false);
	/**
	 * Read-only listing session, driven from the lspatches branch with its own OUI check and
	 * warning summary.
	 */
	public static final LsPatchesSession LSPATCHES = new LsPatchesSession("lspatches", true);
	/**
	 * Driven from the commit branch with a single patch ID taken from
	 * OPatchOMSEnv.getRollbackPatchid.
	 */
	public static final OMSCommitApplyAutomationSession COMMIT = new OMSCommitApplyAutomationSession("commit",false);
        public static final OMSUpdateIdenticalPatchesSession UPDATE_IDENTICAL_PATCHES=new OMSUpdateIdenticalPatchesSession("updateidenticalpatches", false);
        public static final OMSSaveConfigSnapshotSession SAVECONFIGURATIONSNAPSHOT=new OMSSaveConfigSnapshotSession("saveConfigurationSnapshot", false);
	/**
	 * An instance of this base class itself; main calls its displayHelp when no arguments are
	 * given at all.
	 */
	public static final OMSPatchingSession HELP = new OMSPatchingSession("help", true);
	/**
	 * OMS_DEPLOY and OMS_UPDATE share OMS_APPLY's type. deploySession and updateSession tell them
	 * apart through the name and through OPatchOMSEnv.setCreateEdition, which is true only for
	 * deploy.
	 */
	public static final OMSApplySession OMS_DEPLOY = new OMSApplySession("omsdeploy",false);
	public static final OMSApplySession OMS_UPDATE = new OMSApplySession("omsupdate",false);
    /**
     * Stack-patch apply session, called only from applySPBPatch when -spb_patch is given with the
     * apply session type.
     */
    public static final OMSSPBPatchingSession OMS_SPB_APPLY = new OMSSPBPatchingSession("omsapply", false);
    
    /**
     * Session name given to the constructor. process uses it as its exception message, and the
     * no-argument constructor leaves it null.
     */
    private String name;
    boolean readOnly = false;
    /**
     * When true, the finally blocks of apply, deploy, update and rollback, and the start-failure
     * path of applySPBPatch, write a status JSON through OMSUtil.generateStatusJson. updateSession
     * clears it before throwing on a missing marker file, and so no status is written for that
     * run.
     */
    public static boolean isStatusSupported = false;
    
    /**
     * Status timing strings set at the start and end of apply, deploy, update and rollback. Being
     * public statics, they keep the values of the most recent session.
     */
    public static String startTime;
    public static String endTime;
    /**
     * Whole minutes, truncated by Duration.toMinutes: a run of 125 seconds is stored as "2
     * Minutes", and one of 59 seconds as "0 Minutes".
     */
    public static String totalPatchTime;
    /**
     * Set only in the stack-patch branch of rollbackSession, as the user-supplied IDs joined with
     * commas; for example {"111","222"} becomes "111,222".
     */
    public static String rollbackPatchId;
	
    /**
     * Used by the singletons above. Each call re-reads the version resource, so loading the class
     * performs one read per singleton.
     */
    protected OMSPatchingSession(String name, boolean readOnly)
    {
		this.name = name;
		this.readOnly = readOnly;
		version = initVersion();
    }
    
    /**
     * Leaves name null and readOnly false; only the shared version is initialised.
     */
    public OMSPatchingSession()
    {
    	version = initVersion();
    }

    /**
     * Runs a session that works on the given home; sessions that have such a job override it.
     */
    protected void process(String oracleHomePath) throws RuntimeException, Error
    {
    	// Base behaviour: a session type that does not override this fails with
    	// UnsupportedOperationException carrying its name, which is null for an instance built
    	// with the no-argument constructor.
    	throw new UnsupportedOperationException(name);
    }
    
    /**
     * Not static, so it runs on an instance and can pass this to OLoggerACL.invokeOLogger. It
     * works in stages: debug levels and a pre-scan into OPatchOMSEnv, home checks and logger
     * setup, full parsing, storage and environment setup, property merge, history entry, error and
     * help checks, and finally dispatch on the session type. The pre-scan and parse stages depend
     * only on the raw arguments, while everything after parsing reads OPatchOMSEnv.
     */
    public void main(String args[]) throws Throwable	    
    {
		// Set only when the storage directory already exists or was just created; it gates running
		// the environment script.
		boolean shouldRunScript = false;	
		File patchStorageFile = null;
		String patchStorage = "";
		boolean debug = true;
		// Set by -addomsstatus on the status command. The status branch reads it to call
		// OMSUtil.getRestStatus instead of OMSUtil.latestOmspatcherStatus.
		boolean isAddOmsStatus = false;
		// Filled from OPatchOMSEnv.getSessionType only after parsing; the pre-scan keys on
		// getSessionName instead.
		String sType = "";
		//Handle debug environment
		processDebugEnvironment();
		try
		{        	
			// Pre-scan that fills OPatchOMSEnv before CmdLineParser runs. The position checks are
			// not chained to the flag checks, so the first two arguments are also compared against
			// every flag. Only -sysman_pwd advances the index past its value; for the other
			// options the value itself is compared against the flags on the next pass.
			for ( int argIndex = 0; argIndex < args.length; argIndex++ )
			{
				// Position 0 is always the session name; for "apply /tmp/p -silent" it is "apply".
				if(argIndex == 0)
					OPatchOMSEnv.setSessionName(args[argIndex]);
				else
				if(argIndex == 1){  // first is command is name of the path
					// A second argument that is not a flag is taken as the patch location.
					// Otherwise the location becomes the current directory ".", and a later -ph
					// overrides either.
					if(!(args[argIndex].startsWith("-")))
						OPatchOMSEnv.setSpecifiedOLoggerPatchLoc(args[argIndex]);
					else
						OPatchOMSEnv.setSpecifiedOLoggerPatchLoc(".");
				
				}
				// Options that take a value silently do nothing when they are the last argument,
				// because the bounds check fails.
				if( args[argIndex].equalsIgnoreCase("-ph") )
				{
					//take required argument
					if (argIndex + 1 < args.length )
						OPatchOMSEnv.setSpecifiedOLoggerPatchLoc(args[argIndex + 1]);
				}
				else if( args[argIndex].equalsIgnoreCase("-invptrloc") )
				{
					// take required arguemts
					if (argIndex + 1 < args.length )
						OPatchOMSEnv.setInvPtrLoc(args[argIndex + 1]);
				}
				else if( args[argIndex].equalsIgnoreCase("-custCertPath") )
				{
					// take required arguemts
					if (argIndex + 1 < args.length )
						OPatchOMSEnv.setSSLProperties(args[argIndex + 1]);
				}
				else if( args[argIndex].equalsIgnoreCase("-id") )
				{
					// take required arguemts
					if (argIndex + 1 < args.length )
						OPatchOMSEnv.setSpecifiedOLoggerPatchID(args[argIndex + 1]);
				}
				else if( args[argIndex].equalsIgnoreCase("-bitonly") )
				{
					// -bitonly is refused on a first OMS unless the failure_old marker file
					// exists. Any other home, or a first OMS with that marker, turns bit-only mode
					// on. The refusal is both printed and thrown, and the outer catch then logs
					// and rethrows it.
					File failureOldFile = new File(StringConstants.getPatchFailureOldPath(OPatchOMSEnv.getOracleHome()));
					if(OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome()) && !failureOldFile.exists()) //If it is primary oms and failure_old is not exists
					{
						System.out.println("OMSPatcher supports bit only on software only home. The current home is a configured home.");
						throw new RuntimeException("OMSPatcher supports bit only on software only home. The current home is a configured home.");
					}
					else 
					OPatchOMSEnv.setBitOnly(true);
				}
				else if( args[argIndex].equalsIgnoreCase("-bitonlyallow"))
				{
					// -bitonlyallow turns bit-only mode on without the first-OMS check above.
					OPatchOMSEnv.setBitOnly(true);
				}
				else if( args[argIndex].equalsIgnoreCase("-silent") )
				{
					// Silent mode is only recorded here; the shown code does not read it again.
					OPatchOMSEnv.setSilent(true);
				}
				else if( args[argIndex].equalsIgnoreCase("-oh") )
				{
					// take required arguemts
					if (argIndex + 1 < args.length )
						OPatchOMSEnv.setMiddlewareHome(args[argIndex + 1]);
				}
				else if( args[argIndex].equalsIgnoreCase("-property_file") )
				{
				   //take required argument
					if( argIndex + 1 < args.length )
						OPatchOMSEnv.setPropertyFile(args[argIndex + 1]);
				}
				else if( args[argIndex].equalsIgnoreCase("-analyze") )
				{
					// -analyze sets report mode. Later this suppresses add-OMS follow-up in apply
					// and rollback and keeps updateSession from deleting its marker files.
					OPatchOMSEnv.setReport(true);
				}
				else if(args[argIndex].equalsIgnoreCase("-sysman_pwd"))
				{
					// take the password value and skip it
					if (argIndex + 1 < args.length )
						OPatchOMSEnv.setSysmanPwd(args[++argIndex]);
				}
				else if( args[argIndex].equalsIgnoreCase("-skipautopatch_addoms") && OPatchOMSEnv.isWindows()) //Its only for linux
				{
					System.out.println("OMSPatcher does not support -skipautopatch_addoms option on windows");
				}
				else if( OPatchOMSEnv.getSessionName().equals("status") && args[argIndex].equalsIgnoreCase("-addomsstatus"))
				{
					if(OPatchOMSEnv.isWindows())
					{
						OLogger.println("The '-addomstatus' parameter to the omspatcher command is not supported on Windows platform. Use the normal omspatcher lspatches command to check the status.");
						throw new RuntimeException("Invalid Command Type specified for the command");
					}
					isAddOmsStatus = true;					
				}
				else if( args[argIndex].equalsIgnoreCase("-spb_patch"))
				{
					// -spb_patch switches apply and rollback to their stack-patch paths and
					// bypasses the configured-home checks below.
					OPatchOMSEnv.setSpbPatch(true);
				}
				else if( args[argIndex].equalsIgnoreCase("-jdk_update"))
				{
					// -jdk_update is checked later in main and is accepted only together with
					// -spb_patch.
					OPatchOMSEnv.setJdkUpgrade(true);
				}
			}
		
			// The core version file path is derived from the home. If the file is missing, this
			// tool does not match the home, and the run stops before Java logging is initialised.
			String coreVersion = StringConstants.getCoreVersion(OPatchOMSEnv.getOracleHome());
	   		File coreVersionFile = new File(coreVersion);
	   		if (!coreVersionFile.exists())
	   		{
	   			// Printed as well as thrown, because the OLogger Java logging has not been
	   			// initialised at this point.
	   			System.out.println(OPatchOMSEnv.getPatcher()+" : This omspatcher is not compatible with the current omshome " + OPatchOMSEnv.getOracleHome() + " version");
	   			throw new RuntimeException(OPatchOMSEnv.getPatcher()+" : This omspatcher is not compatible with the current omshome " + OPatchOMSEnv.getOracleHome() + " version");
	    	}
	   		
	   		//the following check verifies we are trying to perform apply/rollback or deploy/update on configured homes only
		if(!OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isSpbPatch() && (OPatchOMSEnv.getSessionName().equals("apply")||OPatchOMSEnv.getSessionName().equals("rollback") || OPatchOMSEnv.getSessionName().equals("deploy") || OPatchOMSEnv.getSessionName().equals("update")))
	   	{
	   		//we don't have -bitonly, so we are trying to do normal apply/rollback or deploy/update.
	   		//check is emInstanceMapping.properties absent. if yes, then its a bit-only home
	   		if((new File (StringConstants.getEmInstanceMappingProperties(OPatchOMSEnv.getOracleHome()))).exists())
		   	{//for non bitonly operations, it should be the primary OMS
	   			// For apply, rollback, deploy and update without -bitonly or -spb_patch, the home
	   			// must have emInstanceMapping.properties and must be the first OMS. A configured
	   			// non-first OMS and an unconfigured home both throw.
	   			if(!OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome()))
	   			{
		   			OLogger.println("OMSPatcher supports apply only on primary oms. Please run the apply/rollback on the primary oms only");
		   			throw new RuntimeException("OMSPatcher supports apply only on primary oms. Please run the apply/rollback on the primary oms only");
	   			}
		   	}
	   		else
	   		{
	   			// A missing mapping file means a software-only home, which only bit-only mode may
	   			// patch.
	   			System.out.println("\nYou should use the -bitonly to apply/rollback the patch as home is not configured");
		   		throw new RuntimeException("nYou should use the -bitonly to apply/rollback the patch as home is not configured");
	   		}
	   	}

			//To Initialize Java Logging
			OLoggerACL.invokeOLogger(this, "initJavaLogger", new Object[]{OPatchOMSEnv.getOracleHome(), "INFO", "INFO"});
	    
	    	// In SDK mode console output is turned off here, after logger setup. The error paths
	    	// and the session finally blocks turn it back on.
	    	if(OPatchOMSEnv.isOPatchSDKMode())
	    	{
	    		OLoggerACL.invokeOLogger(this, "disableConsoleOutput", null);
	    	}
		}
		catch( Exception e )
		{
	    	// Any failure in the pre-scan, the home checks or logger setup is logged with this key
	    	// and rethrown. In SDK mode console output is re-enabled first, and a failure to
	    	// re-enable replaces the original exception.
	    	OLogger.error("OUI-67015");
	
	        if(OPatchOMSEnv.isOPatchSDKMode()) {
	    		try {
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				} catch (Exception e1) {
						throw e1;
				}
	    	}
			throw e;
		}

		OMSPatchingSession session = null;
		try
		{	
			// With no arguments the pre-scan did nothing. Console output is re-enabled, the
			// general help from HELP is printed and main returns before patch storage is touched.
			if( args.length < 1 )
			{
				try {
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				} catch (Exception e) {
					throw e;
				}
		    	OLogger.error("OUI-67014",new Object[] {"No command specified."});
		    	HELP.displayHelp();
				return;
			}
		
			// Full parse of the same arguments. Its outcome is read back later through
			// OPatchOMSEnv: session type, syntax and argument error flags, and help requests.
			session = CmdLineParser.parse( args );
		}
		catch(RuntimeException e)
		{
			OLogger.println(e.getMessage());
			// A message equal to the OUI-68015 text is rethrown unchanged before any usage hint is
			// printed. Other parse errors are logged with a pointer to the session help.
			if(e.getMessage().equals(OLogger.getString("OUI-68015")))
				throw e;
			OLogger.error("OUI-67014",new Object[] {e.getMessage()});
			// getSessionNameString returns "" for names outside its list, so the hint then names
			// the patcher with no session.
			String sessionName = getSessionNameString(args[0]);
			OLogger.log(OLogger.INFO, "Please refer '" + OPatchOMSEnv.getPatcher().toLowerCase() + " " + sessionName + " -help' for details");
			
			// In SDK mode the error is rethrown to the caller. Otherwise the JVM exits with status
			// 21, so nothing after this block runs.
			if(OPatchOMSEnv.isOPatchSDKMode())
			{
				try {
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				} catch (Exception e1) {
				}
				throw e;
			}
	
			System.exit( 21 );
		}catch( Throwable t )
		{
			// Other throwables from parsing are only printed, and main continues with whatever
			// OPatchOMSEnv holds.
			t.printStackTrace();
		}
	
		sType = OPatchOMSEnv.getSessionType();
		// Records whether the storage directory existed before this run; it is later passed to
		// UpdateEditionSession.
		boolean alreadyPresent = false;
		//create .patch_storage directory
		//the below block is executed only when the session is not AgentPatcher.
		//for AgentPatcher, the .storage_directory will not be created.
		if( !(OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))) {
			// Storage directory under the home; it is created only when missing.
			patchStorage = OPatchOMSEnv.getPatchStorageDirectoryPath(OPatchOMSEnv.getOracleHome());
			patchStorageFile = new File(patchStorage);
			if(patchStorageFile.exists())
				alreadyPresent = true;
						
			if( !alreadyPresent ) 
		    {
		        StringBuffer errorStrBuff = null;
				boolean gotCreated = false;
				// setupPatchStorage reports success as a boolean. On failure only a log line is
				// written, and the environment script is skipped while the run continues.
				gotCreated = OPatchOMSEnv.setupPatchStorage(OPatchOMSEnv.getOracleHome());
				
				if(!gotCreated)
		        {
					errorStrBuff = new StringBuffer();
			        errorStrBuff.append("OMSPatcher was not able to create .patch_storage directory");
			        errorStrBuff.append("\n");
			        errorStrBuff.append("Unable to get Environent variables for Stand Alone home"); 
			        OLogger.printlnOnLog(OLogger.INFO, errorStrBuff.toString());
		        }
		        else
		        	shouldRunScript = true;
	    	}
			else
			{
		    	shouldRunScript = true;
	    	}
	    	if( shouldRunScript )
	    	{
		    	// Runs the environment script from inside the storage directory, as storage path
		    	// plus separator plus the script name. This happens before the variables below are
		    	// read through OUIReplacer.getEnv.
		    	StringBuffer filePath = new StringBuffer(patchStorage);
		    	filePath.append(File.separator);
		    	filePath.append(StringConstants.getEnvScriptName());
		    	OUIReplacer.runEnvScript(filePath.toString());
	    	}
		}
	
	    	//Setting System Property to pass OPatch related env variables
	    	System.setProperty("OPatch.PATH", OUIReplacer.getEnv("PATH")); 
	    	// The values from OUIReplacer.getEnv are copied into system properties before the
	    	// merge, so they take part in mergeProperties.
	    	System.setProperty("OPatch.PLATFORM_ID", OUIReplacer.getEnv("OPATCH_PLATFORM_ID")); 
	    	System.setProperty("OPatch.NO_FUSER", OUIReplacer.getEnv("OPATCH_NO_FUSER"));
	    	Properties opatchProp = OPatchOMSEnv.getOPatchProperties();
	    	Properties systemProp = System.getProperties();
	    	// The properties from OPatchOMSEnv and the JVM system properties are merged. The
	    	// result becomes both the system properties and OPatchOMSEnv's property set, and
	    	// mergeProperties decides precedence on duplicate keys.
	    	Properties mergedProp = OPatchOMSProperty.mergeProperties(opatchProp,systemProp);
			System.setProperties(mergedProp);
			OPatchOMSEnv.setOPatchProperties(mergedProp);
	    	//To Print the arguments passed to Opatchauto
	    	StringBuffer optLog = new StringBuffer(OPatchOMSEnv.getPatcher()+" invoked as follows: '"); 
	    	for (int i=0; i<args.length; i++) {
	    		optLog.append(args[i]);
	    	    optLog.append(" ");
	    	}
	    	optLog.append("'");
	    	OLogger.justlog(OLogger.INFO, optLog.toString() );
			
		OLogger.log(OLogger.FINEST,OPatchOMSEnv.getProd()+"PatchingSession::main()");
		
	
		// executeCommand and status runs are not recorded in the history file.
		if((sType.equals("executeCommand") || sType.equals("status")))
		{
			//do no processing
		}else
		try
		{
				//We need to store history of omspatcher commands in a file
				//the following code performs these tasks
				StringBuffer historyFilename = null;
			      	   	String logfile="";
			      	   	
			      	   	// History file path is <home>/<CENTRAL_LOG_DIR>/omspatcher_history.txt.
			      	   	historyFilename = new StringBuffer(OPatchOMSEnv.getOracleHome());
			      	   	
			      	   	logfile=OPatchOMSEnv.getLogFileNameAndLocation(OPatchOMSEnv.getOracleHome());
			      	   	
				      	   	historyFilename.append(File.separator);
				      	   	historyFilename.append(StringConstants.CENTRAL_LOG_DIR);
				      	   	historyFilename.append(File.separator);
					    historyFilename.append("omspatcher_history.txt");
			      	   	
			      	   	// Each entry holds the invocation echo, a "Log File" line and a blank
			      	   	// line.
			      	   	StringBuffer buff = new StringBuffer(optLog.toString());
			      	   	buff.append("\n");
			      	   	buff.append("Log File    : ");
			      	   	buff.append(logfile);
			      	   	buff.append("\n\n");
			      	   	
			      	   	try
			      	   	{
			      	   		// Opened in append mode so earlier entries are kept; close runs in
			      	   		// finally even if the write fails.
			      	   		FileWriter historyFile = new FileWriter(historyFilename.toString(), true); // last arg is for appending
			      	   		try {
			      	   			historyFile.write(buff.toString());
			      	   		} finally {
			      	   			historyFile.close();
			      	   		}
					}
			      	   	catch(Exception e)
					{
			      	   		// Failure to open or write the history file is only logged at debug
			      	   		// level and does not stop the run.
			      	   		buff = new StringBuffer(OPatchOMSEnv.getPatcher()+" could not create/open history file to add log filename :\n"+historyFilename.toString());
			      	   		buff.append("\n"+e.getMessage());
							   OLogger.debug(buff);
					}
		}
		catch(NoSuchElementException e)
		{
					// A NoSuchElementException from any call in the history block is also
					// tolerated; it is logged at INFO and debug level.
					OLogger.log(OLogger.INFO, "LogFile name is not written to history file.");
					OLogger.debug(new StringBuffer("LogFile name is not written to history file : " + e.getMessage()));
		}
			
		// Syntax errors recorded by the parser stop the run here, after the history entry is
		// written. lspatches and status get exit code 2 before the exception is thrown.
		if( OPatchOMSEnv.isSyntaxError() )
		{
			OLogger.error("OUI-67014",new Object[] {OPatchOMSEnv.getSyntaxErrorMsg()});
			String sessionName = getSessionNameString(args[0]);
			StringBuffer updateProp = new StringBuffer(sessionName);
			if(sessionName.equals("lspatches") || sessionName.equals("status"))
				OPatchOMSEnv.setOpatchExitCode(2);
			
			OLogger.log(OLogger.INFO, "Please refer '" + OPatchOMSEnv.getPatcher().toLowerCase() + " " + sessionName + " -help' for details");
			throw new UnsupportedOperationException(OLogger.getString("OUI-67014",new Object[] {OPatchOMSEnv.getSyntaxErrorMsg()}));
		}
		
		// Argument errors recorded by the parser stop the run with the OUI-67135 message and a
		// retry hint.
		if( OPatchOMSEnv.isArgumentError() )
		{
	    	OLogger.error("OUI-67135",new Object[] {OPatchOMSEnv.getArgumentErrorMsg()});
	    	OLogger.log(OLogger.INFO, "Please check the arguments and try again.");
	    	throw new UnsupportedOperationException(OLogger.getString("OUI-67135",new Object[] {OPatchOMSEnv.getArgumentErrorMsg()}));
		}
		
		// General help for -help, -h or help. main does not return here, so the session help check
		// and the rest of main still run.
		if(OPatchOMSEnv.getSessionType().equals("-help") || OPatchOMSEnv.getSessionType().equals("-h") || OPatchOMSEnv.getSessionType().equals("help"))
		{
			displayHelp();
		}
		
		// Session-level help returns before the header is printed or any home state is checked.
		if( OPatchOMSEnv.isHelp() )
		{
			displaySessionHelp(OPatchOMSEnv.getSessionType());
			return;
		}
	
		String oracleHomePath = OPatchOMSEnv.getOracleHome();
		
		OPatchOMSEnv.printOPatchAutoHeader();
	
			PatchType omsPatch = null;
	
			try
			{
	    		// Called only for its side effect, and any throwable it raises is ignored.
	    		OPatchOMSEnv.getPatchloc();
			}
			catch( Throwable e ) { }
			// OMSOPlanEnv receives the same InvPtrLoc value that the pre-scan stored in
			// OPatchOMSEnv.
			OMSOPlanEnv.setInvPtrLoc(OPatchOMSEnv.getInvPtrLoc());
			// On Windows, automatic add-OMS patching is forced off whatever the options said.
			if(OMSUtil.isWindows())
				OPatchOMSEnv.setSkipAutoPatchAddOMS(true);
			
			// Marker file written by deploySession through saveEditionName and removed by
			// updateSession outside report mode. While it exists, a deploy is waiting for its
			// update.
			File predowntimeSuccess = new File(oracleHomePath +File.separator + "predowntime_success" );
			File restoreLogFile = new File(oracleHomePath +File.separator + "restoreLogFile" );
		
				try	
				{
			// While restoreLogFile exists in the home, update is refused.
			if(restoreLogFile.exists() && sType.equalsIgnoreCase("update"))
			{
				System.out.println("Cannot run 'update' command while rollback deploy is in failed state. Update can be run only after successful completion of deploy.");
				throw new RuntimeException("Invalid Command Type after rollback deploy failure");	
			}
			else if(predowntimeSuccess.exists() && !sType.equalsIgnoreCase("status") && !sType.equalsIgnoreCase("update") && !sType.equalsIgnoreCase("executeCommand") && !sType.equalsIgnoreCase("omsapplyprereq") && !sType.equalsIgnoreCase("checkApplicable")&& !sType.equalsIgnoreCase("lspatches") && !sType.equalsIgnoreCase("commit") && !sType.equalsIgnoreCase("resume")  && !OPatchOMSEnv.isRestoreSession() && !(OPatchOMSEnv.isBitOnly() && (sType.equalsIgnoreCase("rollback") || sType.equalsIgnoreCase("apply"))))
			{
				// After a deploy, only status, update, executeCommand, omsapplyprereq,
				// checkApplicable, lspatches, commit, resume, restore sessions and bit-only apply
				// or rollback may run. For example, a plain rollback with the marker present is
				// refused here.
				System.out.println("This command "+ sType+ " is not the supported operation in the online patching. Execute either ('lspatches', 'update', 'rollback deploy') command or check 'help' for more details.");
				throw new RuntimeException("Invalid Command Type after patch deploy " + sType);	
			}

			// -jdk_update without -spb_patch prints the reason and throws.
			if(OPatchOMSEnv.isJdkUpgrade() && !OPatchOMSEnv.isSpbPatch())
			{
				System.out.println("Invalid argument passed, -jdk_update flag can be used only during stack patch apply i.e. with -spb_patch flag.");
				throw new RuntimeException("");
			}
		
			if( sType.equalsIgnoreCase("executeCommand") )
		    		{
						String cmdType = OPatchOMSEnv.getExecCommandType();
						boolean validType = false;
						// The command type must match an NZDTFwkState constant name exactly, case
						// included. Checking first keeps NZDTFwkState.valueOf from throwing
						// IllegalArgumentException.
						for(NZDTFwkState state : NZDTFwkState.values())
							if(state.name().equals(cmdType))
								validType = true;
		    		if(!validType)
		    		{
		    			System.out.println("Invalid Command Type specified for the command");
		    			throw new RuntimeException("Invalid Command Type specified for the command");
		    		}
					NZDTFwkState cmd = NZDTFwkState.valueOf(cmdType);
					
					try
					{
						// OMS_COMMAND_EXEC receives the enum value, not a home path.
						OMS_COMMAND_EXEC.process(cmd);
					}
					catch (ExitOPatchautoException e)
					{
						// On ExitOPatchautoException the state manager returns to its non-change
						// state before logging and rethrowing. Plain runtime exceptions and errors
						// are only logged.
						OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
						OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
						 throw e;
					}
					
					catch (RuntimeException e) 
					{
						OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
						   throw e;
					}
					catch (Error e)
					{
						OLogger.error("OUI-67073",  new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});  
						   throw e;
					}
					finally
					{
						// The log location prefers OPatchAutoLogger's file and falls back to
						// OLogger's, then to "", so the printed line never shows null.
						String logFile = OPatchAutoLogger.getLogFileLocation();
						    	  
						    	  if(logFile == null || "".equals(logFile))
						    	  {
						    		  logFile = OLogger.getLogFileLocation();
						    		  logFile = (logFile!=null)?logFile:"";
						    	  }
						    	  OLogger.println("\nLog file location: "+logFile);
						    	  OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					}
		
		       // Returns before the warning summary used by the other branches.
		       return;
		    }
		    else if(sType.equalsIgnoreCase("saveConfigurationSnapshot"))
			       	{
			       		try
							{
			       			SAVECONFIGURATIONSNAPSHOT.process(OPatchOMSEnv.getPatchloc(), oracleHomePath);
							}
			       		catch (UnsupportedOperationException e) 
					        {
								// UnsupportedOperationException is caught ahead of
								// RuntimeException, so it is logged without the stack trace
								// printed in the next handler.
								OLogger.error("OUI-67073",new Object[]{"saveConfigurationSnapshotSession", OPatchOMSEnv.getPatcher(), e.getMessage()});
					        	throw e;
					        }
					        catch (ExitOPatchautoException e)
					        {
								OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					        	OLogger.error("OUI-67005", new Object[]{"saveConfigurationSnapshotSession", OPatchOMSEnv.getPatcher(), e.getMessage()});
					        	  throw e;
					        }
					        catch (RuntimeException e) 
					        {
					        	e.printStackTrace();
					        	// A message equal to the OUI-68015 text records exit code 21 and
					        	// is rethrown without the generic session error.
					        	if(e.getMessage().equals(OLogger.getString("OUI-68015")))
					        	{
						        	OLogger.println(OLogger.getString("OUI-68015"));
		        				// Setting the exit code
		        				OPatchOMSEnv.setOpatchExitCode(21);  // Param Syntax OR usage problem 
					        		throw e;  
					        	}
					        	OLogger.error("OUI-67073", new Object[]{"saveConfigurationSnapshotSession", OPatchOMSEnv.getPatcher(), e.getMessage()});
			       			throw e;
					        }
					        catch (Error e)
					        {
					        	OLogger.error("OUI-67073",  new Object[]{"saveConfigurationSnapshotSession", OPatchOMSEnv.getPatcher(), e.getMessage()});
			       			throw e;
					        }
					        finally{
					   	          try 
					 	          {
								// Need to release the context file destroyContextReference
								try {
							    // Failures in destroyContextReference are swallowed so that the
							    // warning summary and the console restore still run.
							    OPatchContext.destroyContextReference(); 
				    }catch( Throwable ti ){ }
						    				  // The warning count comes back from invokeOLogger as
						    				  // an Object and is parsed from its string form. A
						    				  // nonzero count prints the warnings, and OUI-67008
						    				  // is logged only if no exit code has been set yet.
						    				  if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
        						    {
					         	        OLoggerACL.invokeOLogger(this, "printWarningList", null);
                	 		            if( OPatchOMSEnv.getOpatchExitCode() == 0 )
                	      	                        OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
				    }
						
								StringBuffer ts = new StringBuffer("Finishing saveConfigurationSnapshotSession at ");
								OLogger.logTime(ts);
								// Console output is restored last. An IllegalAccessException from
								// invokeOLogger is rethrown from the finally and replaces any
								// exception already propagating.
								OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
	    				  }
	    				  catch (IllegalAccessException e) {
	    				   	   throw e;
	    				  }
			       		}
	       	    } 
		    else if(sType.equalsIgnoreCase("lspatches"))
			       	{
					try
					{
						StringBuffer ts = new StringBuffer( "Starting LsPatchesSession at " );
						OLogger.logTime(ts);
					
						// The check itself is OMSSessionHelper.isOUICompatible; "13.1" is used
						// only in the message text.
						if (!meetOUIVersionRequired())
						{
							String opatchVer = getVersion();
							String detectedOUI = OPatchAuto.getOUIVersion();
							String requiredOUI = "13.1";
							String msg = OLogger.getString("OUI-67114", new Object[] {opatchVer, detectedOUI, requiredOUI});
							throw new UnsupportedOperationException(msg);
						}
					
						LSPATCHES.process(oracleHomePath);
					}
			       		catch (RuntimeException e) 
					        {
					        	if(e.getMessage().equals(OLogger.getString("OUI-68015")))
					        	{
						        	OLogger.println(OLogger.getString("OUI-68015"));
		        				// Setting the exit code
		        				OPatchOMSEnv.setOpatchExitCode(21);  // Param Syntax OR usage problem 
					        		throw e;  
					        	}
					        	OLogger.error("OUI-67073", new Object[]{"LsPatchesSession", e.getMessage()});
				                        // Other failures set exit code 2 after logging, so the
				                        // OUI-67008 line in finally, which needs exit code 0, is
				                        // not added for them.
				                        OPatchOMSEnv.setOpatchExitCode(2);
			       			throw e;
					        }
					        finally{
								try 
					 	          	{
				    					 if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
							        {
						         	     OLoggerACL.invokeOLogger(this, "printWarningList", null);
                				 	if( OPatchOMSEnv.getOpatchExitCode() == 0 )
                	      	                   	       OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
							}

								// Need to release the context file destroyContextReference
								try {
									// Here the context is released after the warning summary; the
									// prerequisite branches do it before.
									OPatchContext.destroyContextReference();
				    				}catch( Throwable ti ){ }
			        			
								StringBuffer ts = new StringBuffer( "Finishing LsPatchesSession at " );
								OLogger.logTime(ts);
					        	OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
	    				  }
	    				  catch (IllegalAccessException e) {
	    				   	   throw e;
	    				  }
					        }
					        	
	       		    }
		    else if(sType.equalsIgnoreCase("cleanup"))
			{
				 // cleanup deletes the clone home only when it exists and no resume property file
				 // is present. The printed message treats the resume file as the sign of a failed
				 // session.
				 String omspatcherPropFile = StringConstants.getResumePropertyFile(oracleHomePath);
				 File f = new File(omspatcherPropFile);
				
				 String clonedHomePath = OMSUtil.getClonedHomePathForPatching(oracleHomePath);
				 if(new File(clonedHomePath).exists())
				 {
					 System.out.println("The clone home is " + clonedHomePath);
					 if(new File(omspatcherPropFile).exists())
					 {
						 System.out.println("There is a failure in the session, so the clone home can't be cleaned up");
					 }
					 else
					 {
						// The clone home is removed through deleteCloneHome, and removeFile is
						// then called on the same path.
						OMSUtil.deleteCloneHome(clonedHomePath);
						 System.out.println("The clonehome is deleted");
						 OMSSessionHelper.removeFile(clonedHomePath);
					 }
				 }
				 else
				 {
					 System.out.println("The clone home does not exist, so will not be able to delete it");
				 }
			}
	        else if(sType.equalsIgnoreCase("status"))
	        	{
	        		try {
	        			// status reports only on the first OMS; other homes are told to use
	        			// lspatches.
	        			if(OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome()))
	        			{
		        			if(isAddOmsStatus)
		        			{
		        				String resumeFile = StringConstants.getResumePropertyFile(oracleHomePath); 
							File propFile = new File(resumeFile);
							// -addomsstatus is refused while the resume property file exists,
							// which the message ties to failed patching on the first OMS.
							if(propFile.exists())
							{
			        			OLogger.println("The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is failed. Use the normal omspatcher status command to check the patching status.");
			        			throw new RuntimeException("Invalid command argument passed");
							}
		        				else
		        				OMSUtil.getRestStatus(oracleHomePath);
		        			}
		        			else 
		        			OMSUtil.latestOmspatcherStatus(oracleHomePath);
		        		}
	        			else
	        			{
	        				System.out.println("Please use lspatches instead of status to see the applied patches");
	        			}
	        		}
	        		catch (RuntimeException e) 
				{
				    	if(e.getMessage().equals(OLogger.getString("OUI-68015")))
				    	{
					       OLogger.println(OLogger.getString("OUI-68015"));
		        		            // Setting the exit code
		        		            OPatchOMSEnv.setOpatchExitCode(21);  // Param Syntax OR usage problem 
				    	       throw e;  
				    	}
				    	OLogger.error("OUI-67073", new Object[]{"StatusSession", e.getMessage()});
		                // Exit code 2 after logging keeps the finally from adding the OUI-67008
		                // line.
		                OPatchOMSEnv.setOpatchExitCode(2);
			       		throw e;
				}
			        finally{
						try 
						{
					    	   if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
						{
					         	     OLoggerACL.invokeOLogger(this, "printWarningList", null);
			                	 	if( OPatchOMSEnv.getOpatchExitCode() == 0 )
			      	                           	       OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
						}
							OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					    }
					    catch (IllegalAccessException e) {
					   	   throw e;
					    }
			       }
					        	
	        	}
		  
	    	else if (OPatchOMSEnv.isSpbPatch() && sType.equalsIgnoreCase("apply"))
		{
	       			// A stack-patch apply must be tested before the plain apply branch, because
	       			// both match the session type apply.
	       			applySPBPatch(oracleHomePath);
	        }
	        else if(sType.equalsIgnoreCase("apply"))
	        	{
	        		// On Windows the patch is validated only when the patch location holds
	        		// win_props.txt.
	        		if(OMSUtil.isWindows())
	        		{
	        		File manifest = new File(OPatchOMSEnv.getPatchloc()+File.separator+"win_props.txt");
				if(manifest.exists())
				{
					 OMSUtil.validatePatch(OPatchOMSEnv.getPatchloc());
				}
	        		}
		       	OPatchOMSEnv.setStopOMS(false); 
		    		// setStopOMS(false) is reset before both apply and deploy.
		    		applySession(oracleHomePath);
		    	}
		   	else if(sType.equalsIgnoreCase("deploy"))
		   		{
	        		if(OMSUtil.isWindows())
	        		{
	        		File manifest = new File(OPatchOMSEnv.getPatchloc()+File.separator+"win_props.txt");
				if(manifest.exists())
				{
					 OMSUtil.validatePatch(OPatchOMSEnv.getPatchloc());
				}
	        		}
		    		OPatchOMSEnv.setStopOMS(false); 
		    		deploySession(oracleHomePath);
		   		}
		   	else if(sType.equalsIgnoreCase("update"))
		   		{
		   			// Downtime mode is set only after updateSession returns normally; an exception
		   			// skips it.
		   			updateSession(oracleHomePath);
						OPatchOMSEnv.setDowntimeMode(true);
		   		}			    	
						else if( sType.equalsIgnoreCase("rollback") )
			    		{
							// A restore session returns straight after processing, without
							// rollbackSession's timing, status or warning summary.
							if(OPatchOMSEnv.isRestoreSession())
							{
								OMS_RESTORE.process(oracleHomePath);
								return;
							}
							rollbackSession(oracleHomePath);
			    		}
			    		else if( sType.equalsIgnoreCase("resume") )
			    	   	{
			    			OMS_RESUME.process(oracleHomePath);
			    	   	}
				    	else if( sType.equalsIgnoreCase("updateidenticalpatches") )
				    		{
				    			// The identical-patch and commit sessions take one patch ID from
				    			// getRollbackPatchid, wrapped in a one-element array, with an
				    			// empty string as the first argument.
				    			String patchID = OPatchOMSEnv.getRollbackPatchid();
				    			try
								{
				    				StringBuffer ts = new StringBuffer("Starting OMSUpdateIdenticalPatchesSession at ");
									OLogger.logTime(ts);
				    				UPDATE_IDENTICAL_PATCHES.process("", new String[]{patchID}, oracleHomePath);
				    				// On success the state manager returns to non-change state and
				    				// the previous state manager is restored; the error path only
				    				// does the first.
				    				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				    				OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
								}
								catch (ExitOPatchautoException e)
								{
					       		OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
									OLogger.error("OUI-67005", new Object[]{"OMSUpdateIdenticalPatchesSession", e.getMessage()});
					       		 throw e;
								}
								
								catch (RuntimeException e) 
								{
									OLogger.error("OUI-67073", new Object[]{"OMSUpdateIdenticalPatchesSession", e.getMessage()});
					       		   throw e;
								}
								catch (Error e)
								{
									OLogger.error("OUI-67073",  new Object[]{"OMSUpdateIdenticalPatchesSession", e.getMessage()});  
					       		   throw e;
								}
				    			finally
				    			{
									try 
					 	          	{
				    					if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
							        {
						         	    OLoggerACL.invokeOLogger(this, "printWarningList", null);
					         	 	    if( OPatchOMSEnv.getOpatchExitCode() == 0 )
				              		       		            	       OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
							}
									try 
						 	          	{
					    						OPatchContext.destroyContextReference();
					    					}catch( Throwable ti ){ }
							    			
									StringBuffer ts = new StringBuffer( "Finishing OMSUpdateIdenticalPatchesSession at " );
								        OLogger.logTime(ts);
								        // User-input time is kept in milliseconds and divided with
								        // integer arithmetic, so 4500 ms is logged as 4 seconds.
								        long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput()/1000;
								        ts = new StringBuffer( "Total time spent waiting for user-input is " );
								        ts.append(sSpent).append(" seconds .");
								        ts.append( "  Finish at " );
								        OLogger.logTime(ts);
								        // Unlike the apply family, this prints only OLogger's log
								        // location, with no fallback.
								        OLogger.println( "Log file location: "+ OLogger.getLogFileLocation() );
								        OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					    		  }
					    		  catch (IllegalAccessException e) {
					       	      	  throw e;
					    		  }
				    			}
				    		}
			        		else if( sType.equalsIgnoreCase("updateedition") )
				    		{
				    			// UpdateEditionSession receives alreadyPresent, meaning whether
				    			// the storage directory existed before this run, and processes
				    			// with the repository password from ProductDriverWrapper.
				    			new UpdateEditionSession("updateedition",alreadyPresent).process(ProductDriverWrapper.getReposPassword());
				    		}
				    	else if( sType.equalsIgnoreCase("commit") )
				    		{
				    			String patchID = OPatchOMSEnv.getRollbackPatchid();
				    			try
								{
				    				StringBuffer ts = new StringBuffer("Starting OMSCommitApplyAutomationSession at ");
									OLogger.logTime(ts);
				    				COMMIT.process("", new String[]{patchID}, oracleHomePath);
				    				// Same success sequence as the identical-patch branch:
				    				// non-change state first, then fall back to the previous state
				    				// manager.
				    				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				    				OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
								}
								catch (ExitOPatchautoException e)
								{
					       		OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
									OLogger.error("OUI-67005", new Object[]{"OMSCommitApplyAutomationSession", e.getMessage()});
					       		 throw e;
								}
								
								catch (RuntimeException e) 
								{
									OLogger.error("OUI-67073", new Object[]{"OMSCommitApplyAutomationSession", e.getMessage()});
					       		   throw e;
								}
								catch (Error e)
								{
									OLogger.error("OUI-67073",  new Object[]{"OMSCommitApplyAutomationSession", e.getMessage()});  
					       		   throw e;
								}
				    			finally
				    			{
									try 
					 	          	{
				  					if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
							        {
						         	        OLoggerACL.invokeOLogger(this, "printWarningList", null);
					         	 	        if( OPatchOMSEnv.getOpatchExitCode() == 0 )
					      	                           	       OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
								}
									try 
						 	          	{
					    						OPatchContext.destroyContextReference();
					    					}catch( Throwable ti ){ }
							    			
									StringBuffer ts = new StringBuffer( "Finishing OMSCommitApplyAutomationSession at " );
								        OLogger.logTime(ts);
								        long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput()/1000;
								        ts = new StringBuffer( "Total time spent waiting for user-input is " );
								        ts.append(sSpent).append(" seconds .");
								        ts.append( "  Finish at " );
								        OLogger.logTime(ts);
								        OLogger.println( "Log file location: "+ OLogger.getLogFileLocation() );
								        OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					    		  }
					    		  catch (IllegalAccessException e) {
					       	      	  throw e;
					    		  }
				    			}
				    		}
					    		else if( sType.equalsIgnoreCase("omsapplyprereq") )
					    			{
					    				try
				    					{
				    						// Each prerequisite session initialises its own named
				    						// state manager with the patch location before
				    						// processing.
				    						OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsapplyprereq", OPatchOMSEnv.getPatchloc());
				    						OMS_APPLY_PREREQ.process(OPatchOMSEnv.getPatchloc(), oracleHomePath);
				    						OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				    					}
					    				catch (UnsupportedOperationException e) 
								        {
					    					OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
								           	  throw e;
								        }
								        catch (ExitOPatchautoException e)
								        {
					         	        OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					         	        OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
								           	  throw e;
								        }
								        catch (RuntimeException e) 
								        {
								        	OLogger.error("OUI-67073",new Object[]{OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
								           	  throw e;
								        }
								        catch (Error e)
								        {
								        	OLogger.error("OUI-67073",new Object[]{OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
								           	  throw e;
								        }
								        finally{
							        		  try 
							        	  {		
							     			// Need to release the context file destroyContextReference
								 	          		try {
								     					// In the prerequisite branches the context is
								     					// released before the warning summary is printed.
								     					OPatchContext.destroyContextReference();
								     				}catch( Throwable ti ){ }
							        	  	  if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
								        	  {
								         	       OLoggerACL.invokeOLogger(this, "printWarningList", null);
					         	 	               if( OPatchOMSEnv.getOpatchExitCode() == 0 )
					      	                           	       OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
								        	  }
							       			
							       			  StringBuffer ts = new StringBuffer( "Finishing OMSApplyPrerequisiteSession at " );
								     		  OLogger.logTime(ts);
								     		  // The log location comes only from OPatchAutoLogger
								     		  // here, without the OLogger fallback.
								     		  OLogger.println( "Log file location: "+ OPatchAutoLogger.getLogFileLocation() );

								     		  OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
								      	   }
								            catch (IllegalAccessException e) {
								            	throw e;
								        	  
								      }
					    				}							        
					    			}
					    		else if( sType.equalsIgnoreCase("omsrollbackprereq") )
					    		{
					    			try
					    			{
					    				OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsrollbackprereq", OPatchOMSEnv.getPatchloc());
					    				// Rollback prerequisites take the single ID from
					    				// getRollbackPatchid as a one-element array.
					    				OMS_ROLLBACK_PREREQ.process(new String[]{OPatchOMSEnv.getRollbackPatchid()}, oracleHomePath);
					    				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					    			}
					    			catch (UnsupportedOperationException e) 
							        {
									OLogger.error("OUI-67073",new Object[]{OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
							           	  throw e;
							        }
							        catch (ExitOPatchautoException e)
							        {
				         	        OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				         	        OLogger.error("OUI-67005",new Object[]{OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
							           	  throw e;
							        }
							        catch (RuntimeException e) 
							        {
								        OLogger.error("OUI-67073",new Object[]{OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
							           	  throw e;
							        }
							        catch (Error e)
							        {
									OLogger.error("OUI-67073",new Object[]{OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
							           	  throw e;
							        }
							        finally
							        {
							        	try 
					        	    {
							        		try {
							     				OPatchContext.destroyContextReference();
							     			}catch( Throwable ti ){ }
					        	  	  	if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
						        	  {
						         	        OLoggerACL.invokeOLogger(this, "printWarningList", null);
					         	 	        if( OPatchOMSEnv.getOpatchExitCode() == 0 )
					      	                           	       OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
						        	  }
							       			
							       			StringBuffer ts = new StringBuffer( "Finishing OMSRollbackPrerequisiteSession at " );
								     		OLogger.logTime(ts);
								     		OLogger.println( "Log file location: "+ OPatchAutoLogger.getLogFileLocation() );
								     		OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
								      }
						             catch (IllegalAccessException e) {
						            	 throw e;
						        	  
						      }
										
					    			}
					    		}
					    	else
					    	{
					    		// An unrecognised session type only prints a message; main then
					    		// returns normally.
					    		System.out.println("This version of " + OPatchOMSEnv.getPatcher() + " does not support given command. " + 
					    				           "Please check '" + OPatchOMSEnv.getPatcher().toLowerCase() + " -help' for commands.");
					    	}
				}catch( Throwable t )
				{
					// The outer catch rethrows every throwable unchanged.
					throw t;
		    	}
	    } 
		
	/**
	 * Runs a stack-patch apply through OMS_SPB_APPLY. On failure, it chooses what to tell the user
	 * from OMSSPBPatchingSession's static flags: whether the system was altered, whether the
	 * property file was missing and whether this is the first OMS. Every failure is rethrown after
	 * logging.
	 */
	public void applySPBPatch(String oracleHomePath) throws Throwable
	{
		
		try
        {
			OMS_SPB_APPLY.process(oracleHomePath, "apply");
        }
        catch (ExitOPatchautoException e)
        {
        	// Messages containing "JMX" are not echoed to the console, but the exception is still
        	// logged and rethrown.
        	if(!e.getMessage().contains("JMX"))
        	{
        		OLogger.println(e.getMessage());
        	}
        	// The state manager returns to non-change state only on this exit path, not on the
        	// other failure handlers.
        	OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
    		OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
        	  throw e;
        }
		catch (Exception e)
		{
			if((!e.getMessage().contains("JMX")))
    		{
        		OLogger.println(e.getMessage());
        	}
			// If nothing was altered, only the overall failure message is shown, choosing the
			// property-file variant when that file was missing.
			if(!OMSSPBPatchingSession.isSystemAlterred)
			{
				if(OMSSPBPatchingSession.propertyFileMissing)
				{
					OPatchAutoLogger.println(StringConstants.HOLISTIC_PATCHING_FAILED_PROPERTY_FILE_MSG);
					OLogger.println(StringConstants.HOLISTIC_PATCHING_FAILED_PROPERTY_FILE_MSG);
				}
				else
				{
					OPatchAutoLogger.println(StringConstants.HOLISTIC_PATCHING_FAILED_MSG);
					OLogger.println(StringConstants.HOLISTIC_PATCHING_FAILED_MSG);
				}
			}
			else if(!OPatchOMSEnv.isBitOnly())
			{
				// Once the system was altered and the run is not bit-only, the messages treat the
				// failure as a start failure after patching. With status support on, the status is
				// written as "Successful(start oms failed)".
				if(isStatusSupported)
				{
					endTime = OLogger.getStatusCurrentTimeString();
					OMSUtil.generateStatusJson(oracleHomePath, "apply", "Successful(start oms failed)");
				}
				// Windows asks for a manual start of both services, and a first OMS also gets the
				// Windows add-OMS message.
				if(OMSUtil.isWindows())
				{
					OLogger.println("Please start the oms and agent manually after resolving issues.");
					OPatchAutoLogger.println("Please start the oms and agent manually after resolving issues.");
					if(OMSSPBPatchingSession.isFirstOMS)
					{
						OLogger.println("\n------------------------------------------------------------------------------------\n");
						OLogger.println(StringConstants.WINDOWS_ADD_OMS_APPLY_MSG);
						OPatchAutoLogger.println(StringConstants.WINDOWS_ADD_OMS_APPLY_MSG);
						OLogger.println("\n------------------------------------------------------------------------------------\n");
					}
				}
				else
				{
					OLogger.println("Please start the oms manually after resolving issues.");
					OPatchAutoLogger.println("Please start the oms manually after resolving issues.");
					// On other platforms automatic add-OMS patching is turned off, and for a first
					// OMS in a multi-OMS setup the add-OMS scripts are generated.
					OPatchOMSEnv.setSkipAutoPatchAddOMS(true);
					if(OMSSPBPatchingSession.isFirstOMS && OPatchOMSEnv.isMultiOMSEnv())
					{
						OLogger.println("\nGenerating the addoms scripts....");
						OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", OPatchOMSEnv.getPatchloc());
					}
				}
			}
			
    		OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
    		throw e;
		}
		catch (Error e)
		{
			OLogger.println(e.getMessage());
			// Errors show the failure message only when the system was not altered, and never
			// write a status.
			if(!OMSSPBPatchingSession.isSystemAlterred)
			{
				OPatchAutoLogger.println(StringConstants.HOLISTIC_PATCHING_FAILED_MSG);
				OLogger.println(StringConstants.HOLISTIC_PATCHING_FAILED_MSG);
			}
			
			OLogger.error("OUI-67073",  new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
               throw e;
		}
	}
    
        /**
         * Runs a normal apply: checks OUI compatibility, initialises the omsapply state manager
         * and processes OMS_APPLY. For a multi-OMS setup with the auto flag it then prints
         * next-step messages and writes the add-OMS script. The finally block prints warnings,
         * timings and the log location, and writes a "Successful" status whenever
         * isStatusSupported is set.
         */
        public void applySession(String oracleHomePath) throws Throwable
	{
        startTime = OLogger.getStatusCurrentTimeString();
        // Wall-clock start for totalPatchTime; startTime above is the formatted string used for
        // status.
        final Instant start = Instant.now();
		String patchLoc = OPatchOMSEnv.getPatchloc();
		
		try
		{
			StringBuffer ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "ApplySession at " );
			OLogger.logTime(ts);
				
			if (!meetOUIVersionRequired())
			{
				String opatchVer = getVersion();
				String detectedOUI = OPatchAuto.getOUIVersion();
				String requiredOUI = "13.1";
				String msg = OLogger.getString("OUI-67114", new Object[] {opatchVer, detectedOUI, requiredOUI});
				throw new UnsupportedOperationException(msg);
			}
			
			// The state manager is created after the OUI check, so an incompatible OUI fails
			// before any session state exists.
			OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsapply", OPatchOMSEnv.getPatchloc());
				
			// Apply does not create an edition; deploySession sets this to true.
			OPatchOMSEnv.setCreateEdition(false);
			OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
			
					// When the OMS start is skipped and the REST API is supported, automatic
					// add-OMS patching is turned off before processing.
					if(OPatchOMSEnv.isSkipStartOms() && OMSSessionHelper.isRestAPISupported)
						OPatchOMSEnv.setSkipAutoPatchAddOMS(true);
				
					OMS_APPLY.process(patchLoc, null, oracleHomePath);
					// Follow-up for additional OMSs runs only after a real (not -analyze),
					// non-bit-only apply in a multi-OMS setup with the auto flag.
					if(!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly() && OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag())
					{
			
						if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && !OMSUtil.isWindows())
						{
							// A job name other than the default literal "jobname" has its job
							// details printed. Otherwise the user is pointed to status
							// -addomsstatus for progress.
							if(!OPatchOMSEnv.getJobName().equals("jobname"))
						{
			
								OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
							OLogger.println("------------------------------------------------------------------------------------");
								if (!OPatchOMSEnv.isSkipStartOms()) 
							OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will be " + 
							"accessible, however, to fully monitor and utilize all features you " +
							"must wait until all other additional OMSs are patched.");
								else
									OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
											"accessible after the oms is started manually, however, to fully monitor and utilize all features you " +
											"must wait until all other additional OMSs are patched.");
								OLogger.println("------------------------------------------------------------------------------------");
							}
							else
							{
								OLogger.println("------------------------------------------------------------------------------------");
								if (!OPatchOMSEnv.isSkipStartOms())
									OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will be " + 
											"accessible, however, to fully monitor and utilize all features you " +
										"must wait until all other additional OMSs are patched.\n Run '" + oracleHomePath + "/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status"); 
								else
									OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
											"accessible after the oms is started manually, however, to fully monitor and utilize all features you must wait until all other additional OMSs are patched.\n Run '" + oracleHomePath + "/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status");
								OLogger.println("------------------------------------------------------------------------------------");
							}
						}
				
						// With both skip flags set, the pending-start message is printed after the
						// block above.
						if(OPatchOMSEnv.isSkipStartOms() && OPatchOMSEnv.isSkipAutoPatchAddOMS())
						{
							OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
									"accessible after the oms is started manually, however, to fully monitor and utilize all features you must wait " +
									"until all other additional OMSs are patched.");
							OLogger.println("------------------------------------------------------------------------------------");
							
						}
			
						try
						{
							// Failures in add-OMS script creation are ignored; the success line is
							// printed only when creation returns normally.
							OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", patchLoc);
							OLogger.println("Successfully created the add oms script");
						}
						catch (Exception e)
						{
						}
					}
		
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
		}
                catch (ExitOPatchautoException e)
                {
    		        OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
                    OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
                       throw e;
                }
                
                catch (RuntimeException e) 
                {
                    OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
                       throw e;
                }
                catch (Error e)
                {
                	OLogger.error("OUI-67073",  new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});  
                       throw e;
                }
	finally
	{
        try 
        {
            // operSuccess is set only when no warnings were recorded; with warnings it keeps its
            // previous value.
            if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
            {
                OLoggerACL.invokeOLogger(this, "printWarningList", null);
                if( OPatchOMSEnv.getOpatchExitCode() == 0 )
                               OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
            }
            else
            	OPatchOMSEnv.setOperSuccess(true);
            
            StringBuffer ts = new StringBuffer( "Finishing ApplySession at " );
            OLogger.logTime(ts);
			long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput()/1000;
			ts = new StringBuffer( "Total time spent waiting for user-input is " );
			ts.append(sSpent).append(" seconds.");
			ts.append( "  Finish at " );
		    OLogger.logTime(ts);
			endTime = OLogger.getStatusCurrentTimeString();
			final Instant end = Instant.now();
            // Measured from the start Instant, so the total also covers time spent waiting for
            // user input.
            final Duration timeElapsed = Duration.between(start, end);
            totalPatchTime = String.valueOf(timeElapsed.toMinutes()) + " Minutes";  
        	if( isStatusSupported  )
			{
        		OMSUtil.generateStatusJson(oracleHomePath, "apply", "Successful");
			}
		try
    		{
    			// Need to release the context file destroyContextReference
    		    	OPatchContext.destroyContextReference();	
    		}catch( Throwable ti ){ }
		String logFileLoc = "";

		logFileLoc = OPatchAutoLogger.getLogFileLocation();
        
        // If OPatchAutoLogger has no log file, OLogger's location is printed instead.
        if(logFileLoc == null || logFileLoc.equals(""))
        {
        	logFileLoc = OLogger.getLogFileLocation();
        }
        OLogger.println("Log file location: "+ logFileLoc);
        OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
    }
    catch (IllegalAccessException e) {
   	   throw e;
    }
	}
	}

	/**
	 * Runs the first half of a deploy/update pair. It refuses to start if predowntime_success
	 * already exists, processes OMS_DEPLOY with edition creation on, then writes the restore file
	 * and saves the patching edition name into predowntime_success. main and updateSession both
	 * read that marker.
	 */
	public void deploySession(String oracleHomePath) throws Throwable
	{
		startTime = OLogger.getStatusCurrentTimeString();
		final Instant start = Instant.now();
		String patchLoc = OPatchOMSEnv.getPatchloc();
		try
		{
			StringBuffer ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "DeploySession at " );
			OLogger.logTime(ts);
					
			if (!(meetOUIVersionRequired()))
			{
				String opatchVer = getVersion();
				String detectedOUI = OPatchAuto.getOUIVersion();
				String requiredOUI = "13.1";
				String msg = OLogger.getString("OUI-67114", new Object[] {opatchVer, detectedOUI, requiredOUI});
				throw new UnsupportedOperationException(msg);
			}
			
			OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsdeploy", OPatchOMSEnv.getPatchloc());
			File predowntimeSuccess = new File(oracleHomePath +File.separator + "predowntime_success" );
			// An existing marker means a previous deploy was never completed by update, so a
			// second deploy is refused.
			if(predowntimeSuccess.exists()){
				System.out.println("The file 'predowntime_success' already esists in the OMS home. Either the 'omspatcher update' operation is not complete or completed with errors. Please check the omspatcher update logs for more details.");
				OPatchAutoLogger.println("The file 'predowntime_success' already esists in the OMS home. Either the 'omspatcher update' operation is not complete or completed with errors. Please check the omspatcher update logs for more details.");
				throw new RuntimeException("The file 'predowntime_success' already esists in the OMS home.");
			}
			// Deploy is the only session here that turns edition creation on.
			OPatchOMSEnv.setCreateEdition(true);
			OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
			OMS_DEPLOY.process(patchLoc, null, oracleHomePath);
			// The marker is written after processing and after the restore file, so a failure in
			// either leaves no predowntime_success behind.
			OMSUtil.writeRestoreFile(OPatchOMSEnv.getOriginalHome());
			OMSSessionHelper.saveEditionName(oracleHomePath + File.separator+ "predowntime_success",OPatchOMSEnv.getPatchingEditionName());
			OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
			OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
		}
        catch (ExitOPatchautoException e)
        {
    		OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
            OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
               throw e;
        }
        
        catch (RuntimeException e) 
        {
            OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
               throw e;
        }
        catch (Error e)
        {
        	OLogger.error("OUI-67073",  new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});  
               throw e;
        }
		
		finally
		{
			try 
			{
				if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
				{
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if( OPatchOMSEnv.getOpatchExitCode() == 0 )
						OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
				}					
				else
					OPatchOMSEnv.setOperSuccess(true);
				
				StringBuffer ts = new StringBuffer( "Finishing DeploySession at " );
			    OLogger.logTime(ts);
				long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput()/1000;
				ts = new StringBuffer( "Total time spent waiting for user-input is " );
				ts.append(sSpent).append(" seconds.");
				ts.append( "  Finish at " );
			    OLogger.logTime(ts);
				endTime = OLogger.getStatusCurrentTimeString();
				final Instant end = Instant.now();
            	final Duration timeElapsed = Duration.between(start, end);
            	totalPatchTime = String.valueOf(timeElapsed.toMinutes()) + " Minutes";
            	
            	if( isStatusSupported  )
				{
            		// The status string "deploy" distinguishes this run from apply in the status
            		// JSON.
            		OMSUtil.generateStatusJson(oracleHomePath, "deploy", "Successful");
				}
			
				try
				{
					// Need to release the context file destroyContextReference
					OPatchContext.destroyContextReference();	
				}catch( Throwable ti ){ }
			
				String logFileLoc = "";
					
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
					
				if(logFileLoc == null || logFileLoc.equals(""))
				{
					logFileLoc = OLogger.getLogFileLocation();
				}
				OLogger.println("Log file location: "+ logFileLoc);
				OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			}
			catch (IllegalAccessException e) {
				throw e;
			}
		}
	}
	
	/**
	 * Completes a deploy: reads the patch location saved in <home>/tempFile, requires
	 * predowntime_success, runs OMS_UPDATE and commits the patch. It then saves the edition name
	 * under .omspatcher_storage/edition and, outside report mode, removes the deploy markers.
	 */
	public void updateSession(String oracleHomePath) throws Throwable
	{
		startTime = OLogger.getStatusCurrentTimeString();
		final Instant start = Instant.now();
		
		try
		{
			StringBuffer ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "UpdateSession at " );
			OLogger.logTime(ts);
					
			File tempFile = new File(oracleHomePath +File.separator + "tempFile" );
			// isStatusSupported is cleared before throwing, so the finally block writes no status
			// and leaves tempFile in place.
			if(!tempFile.exists()){
				OPatchAutoLogger.println("Could not determine the file 'tempFile' location in the OMS home. Either the 'omspatcher deploy' operation is not complete or completed with errors. Please check the omspatcher deploy logs for more details.");
				System.out.println("Could not determine the file 'tempFile' location in the OMS home. Either the 'omspatcher deploy' operation is not complete or completed with errors. Please check the omspatcher deploy logs for more details.");
				isStatusSupported=false;
				throw new RuntimeException("Could not determine the file 'tempFile' location in the OMS home.");
			}
			String patchLocation=OMSSessionHelper.readFile(oracleHomePath + File.separator + "tempFile");
			// Trimmed, because the file content may end with a newline or spaces.
			patchLocation=patchLocation.trim();
			OPatchOMSEnv.setPatchloc(patchLocation);
			String patchLoc = OPatchOMSEnv.getPatchloc();
			// Initialised only after the patch location is read from tempFile, because it takes
			// that location.
			OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsupdate", OPatchOMSEnv.getPatchloc());
			File predowntimeSuccess = new File(oracleHomePath +File.separator + "predowntime_success" );
			if(!predowntimeSuccess.exists()){
				OPatchAutoLogger.println("Could not determine the file 'predowntime_success' location in the OMS home. Either the 'omspatcher deploy' operation is not complete or completed with errors. Please check the omspatcher deploy logs for more details.");
				System.out.println("Could not determine the file 'predowntime_success' location in the OMS home. Either the 'omspatcher deploy' operation is not complete or completed with errors. Please check the omspatcher deploy logs for more details.");
				isStatusSupported=false;
				throw new RuntimeException("Could not determine the file 'predowntime_success' location in the OMS home.");
			}
			// Delete the cumulative downtime sql file
			OMSSessionHelper.removeFile(StringConstants.getCumulativeDowntimeSqlFilePath(oracleHomePath));
			
			OPatchOMSEnv.setCreateEdition(false);
			OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
			
			OMS_UPDATE.process(patchLoc, null, oracleHomePath);
			
			// The patch is committed only after OMS_UPDATE returns normally.
			OMSSessionHelper.commitPatch(patchLoc, oracleHomePath);
			
            OMSSessionHelper.saveEditionName(oracleHomePath + File.separator + ".omspatcher_storage" +File.separator+ "edition",OPatchOMSEnv.getPatchingEditionName());
			
			if(!OPatchOMSEnv.isReport())
			{
				// After a real update, predowntime_success, subpatches_temp, the restore text
				// file, the resume file and the downtime SQL file are removed, which lets main
				// allow all commands again.
				OMSSessionHelper.removeFile(oracleHomePath + File.separator + "predowntime_success");
				OMSSessionHelper.removeFile(oracleHomePath + File.separator + "subpatches_temp");
				OMSSessionHelper.removeFile(StringConstants.getRestoreTextFile(oracleHomePath));
				OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(oracleHomePath));
				OMSSessionHelper.removeFile(StringConstants.getCumulativeDowntimeSqlFilePath(oracleHomePath));
			}
			
		// Same follow-up as apply for additional OMSs, except that report and bit-only runs are
		// not excluded here.
		if(OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag())
		{

		if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && !OMSUtil.isWindows())
		{
			if(!OPatchOMSEnv.getJobName().equals("jobname"))
			{

				OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
			OLogger.println("------------------------------------------------------------------------------------");
				if (!OPatchOMSEnv.isSkipStartOms())
			OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will be " + 
			"accessible, however, to fully monitor and utilize all features you " +
			"must wait until all other additional OMSs are patched.");
				else
					OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
							"accessible after the oms is started manually, however, to fully monitor and utilize all features you " +
							"must wait until all other additional OMSs are patched.");
				OLogger.println("------------------------------------------------------------------------------------");
			}
			else
			{
				OLogger.println("------------------------------------------------------------------------------------");
				if (!OPatchOMSEnv.isSkipStartOms())
					OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will be " + 
							"accessible, however, to fully monitor and utilize all features you " +
						"must wait until all other additional OMSs are patched.\n Run '" + oracleHomePath + "/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status"); 
				else
					OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
							"accessible after the oms is started manually, however, to fully monitor and utilize all features you must wait until all other additional OMSs are patched.\n Run '" + oracleHomePath + "/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status");
				OLogger.println("------------------------------------------------------------------------------------");
			}
		}

			try
			{
		    	// The add-OMS script is always created with the apply operation and the patch
		    	// location; its failures are ignored.
		    	OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply",patchLoc);
				OLogger.println("Successfully created the add oms script");
			}
			catch (Exception e)
			{
			}
			if(OPatchOMSEnv.isSkipStartOms() && OPatchOMSEnv.isSkipAutoPatchAddOMS())
			{
				OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
						"accessible after the oms is started manually, however, to fully monitor and utilize all features you must wait " +
						"until all other additional OMSs are patched.");
				OLogger.println("------------------------------------------------------------------------------------");
			}

		}

		OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
		OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
		}
        catch (ExitOPatchautoException e)
        {
    		OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
            OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
               throw e;
        }
        
        catch (RuntimeException e) 
        {
            OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});
               throw e;
        }
        catch (Error e)
        {
        	OLogger.error("OUI-67073",  new Object[]{OPatchOMSEnv.getPatcher(), e.getMessage()});  
               throw e;
        }
		
		finally
		{
			try 
			{
				if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
				{
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if( OPatchOMSEnv.getOpatchExitCode() == 0 )
						OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
				}
				else
					{
						// The incompatible list is checked and printed only when there are no
						// warnings.
						if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getincompatibleListLength", null).toString())) != 0)
						{
							OLoggerACL.invokeOLogger(this, "printincompatibleList", null);
						}
					OPatchOMSEnv.setOperSuccess(true);
						}
				
				StringBuffer ts = new StringBuffer( "Finishing UpdateSession at " );
			    OLogger.logTime(ts);
				long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput()/1000;
				ts = new StringBuffer( "Total time spent waiting for user-input is " );
				ts.append(sSpent).append(" seconds.");
				ts.append( "  Finish at " );
			    OLogger.logTime(ts);
				endTime = OLogger.getStatusCurrentTimeString();
				final Instant end = Instant.now();
            	final Duration timeElapsed = Duration.between(start, end);
            	totalPatchTime = String.valueOf(timeElapsed.toMinutes()) + " Minutes";
            	
            	if( isStatusSupported  )
				{
            		OMSUtil.generateStatusJson(oracleHomePath, "update", "Successful");
            		// tempFile is removed only when status support is on.
            		OMSSessionHelper.removeFile(oracleHomePath + File.separator + "tempFile");
				}
				try
				{
					// Need to release the context file destroyContextReference
					OPatchContext.destroyContextReference();	
				}catch( Throwable ti ){ }
				String logFileLoc = "";
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
				
				if(logFileLoc == null || logFileLoc.equals(""))
				{
					logFileLoc = OLogger.getLogFileLocation();
				}
				OLogger.println("Log file location: "+ logFileLoc);

			    OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			}
			catch (IllegalAccessException e) {
				throw e;
			}
		}
		
	}
	
	/**
	 * Rolls back user-supplied patch IDs. A stack patch (-spb_patch) goes through
	 * OMSUtil.rollbackStackPatchesUsingOpatch with its own log file and timings. Other patches go
	 * through OMS_ROLLBACK and, in a multi-OMS auto setup, get add-OMS scripts listing the IDs.
	 */
	public void rollbackSession(String oracleHomePath) throws Throwable
	{
		startTime = OLogger.getStatusCurrentTimeString();
		final Instant start = Instant.now();
		String patchLoc = "";
	
		OPatchOMSEnv.getRollbackPatchid();
		
		try
		{
			StringBuffer ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "RollbackSession at " );
			OLogger.logTime(ts);

			if (!meetOUIVersionRequired())
			{
				String opatchVer = getVersion();
				String detectedOUI = OPatchAuto.getOUIVersion();
				String requiredOUI = "13.1";
				String msg = OLogger.getString("OUI-67114", new Object[] {opatchVer, detectedOUI, requiredOUI});
				throw new UnsupportedOperationException(msg);
			}
			OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsrollback", OPatchOMSEnv.getPatchloc());
			
			OPatchOMSEnv.setCreateEdition(false);
			OPatchOMSEnv.setStopOMS(false);
		
		 	// Rollback reads the RU version file path from the OMS home, while apply, deploy and
		 	// update use getRUVersionFilePath.
		 	OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePathFromOMSHome());
			
			if(OPatchOMSEnv.isSpbPatch())
			{
				// Remnants of earlier sessions are checked before the stack rollback log is set
				// up.
				OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
        		
				String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, 
                		"SystemPatch", null, true);
        		OLogger.println(OPatchOMSEnv.getPatcher()+" log file: "+ opatchAutoLogFile+ "\n");
        		// Stored in the static rollbackPatchId before rolling back; report mode is passed
        		// through to the rollback call.
        		rollbackPatchId = String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs());
        		
        		OMSUtil.rollbackStackPatchesUsingOpatch(oracleHomePath, OPatchOMSEnv.isReport());
        		if(OPatchOMSEnv.isWindows())
        			OLogger.println(StringConstants.ADD_OMS_ROLLBACK_MSG_WINDOWS);
        		else
        		OLogger.println(StringConstants.ADD_OMS_ROLLBACK_MSG);
            	// The stack path records end and total time here, and the finally block overwrites
            	// them moments later. With status support on, the status JSON is written in both
            	// places.
            	endTime = OLogger.getStatusCurrentTimeString();
				final Instant end = Instant.now();
            	final Duration timeElapsed = Duration.between(start, end);
        		totalPatchTime = String.valueOf(timeElapsed.toMinutes()) + " Minutes";
        		if(isStatusSupported)
        			OMSUtil.generateStatusJson(oracleHomePath, "rollback", "Successful");
			}
			else
			{
				
				OMS_ROLLBACK.process("",OPatchOMSEnv.getUserSuppliedPatchIDs(),oracleHomePath);
				
				if(!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly() )
				{

					if(OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag())
					{
						// Joins the IDs with commas and deletes the trailing one, so {"111","222"}
						// becomes "111,222". This needs at least one ID: with an empty array the
						// delete call gets -1 and throws StringIndexOutOfBoundsException.
						StringBuffer strBuf=new StringBuffer();
						String[] patchIds=OPatchOMSEnv.getUserSuppliedPatchIDs();
				
						for( int i=0 ; i< patchIds.length ; i++)
						{
							strBuf.append(patchIds[i]+",");
						}
						strBuf.delete(strBuf.length()-1, strBuf.length());
						if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && !OMSUtil.isWindows())
						{
							if(!OPatchOMSEnv.getJobName().equals("jobname"))
							{
				 				OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
							}
							else
							{
							OLogger.println("------------------------------------------------------------------------------------");

								if (!OPatchOMSEnv.isSkipStartOms())
							OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will be " + 
							"accessible, however, to fully monitor and utilize all features you " +
										"must wait until all other additional OMSs are patched.\n Run '" + oracleHomePath + "/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status"); 
								else
									OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
											"accessible after the oms is started manually, however, to fully monitor and utilize all features you must wait until all other additional OMSs are patched.\n Run '" + oracleHomePath + "/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status");
							OLogger.println("------------------------------------------------------------------------------------");
							}
						}
					
						// The add-OMS script receives the joined IDs in place of a patch location,
						// and its failures are not caught here.
						OMSSessionHelper.createAddOMSScript(oracleHomePath, "rollback",strBuf.toString());
						OLogger.println("Successfully created the add oms script");
					}
						// Printed for any non-report, non-bit-only rollback with both skip flags,
						// even outside a multi-OMS setup.
						if(OPatchOMSEnv.isSkipStartOms() && OPatchOMSEnv.isSkipAutoPatchAddOMS())
						{
							OLogger.println("\n****************Start oms is pending, as the skipstartoms flag was passed*******************\nSuccessfully completed Primary OMS patching. The EM console will be " + 
									"accessible after the oms is started manually, however, to fully monitor and utilize all features you must wait " +
									"until all other additional OMSs are patched.");
						OLogger.println("------------------------------------------------------------------------------------");
					}
				}
			}

			OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
			OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
		}
        catch (ExitOPatchautoException e)
        {
        	
           	OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
            OLogger.error("OUI-67005", new Object[]{OPatchOMSEnv.getProd() + "RollbackSession", e.getMessage()});
               throw e;
        }
        
        catch (RuntimeException e) 
        {
        	// A message equal to the OUI-68015 text records exit code 21 and is rethrown without
        	// the generic rollback error.
        	if(e.getMessage().equals(OLogger.getString("OUI-68015")))
        	{
        		OLogger.println(OLogger.getString("OUI-68015"));
        		// Setting the exit code
        		OPatchOMSEnv.setOpatchExitCode(21);  // Param Syntax OR usage problem 
        		throw e;  
        	}
            OLogger.error("OUI-67073", new Object[]{OPatchOMSEnv.getProd() + "RollbackSession", e.getMessage()});
               throw e;
        }
        catch (Error e)
        {
        	OLogger.error("OUI-67073",  new Object[]{OPatchOMSEnv.getProd() + "RollbackSession", e.getMessage()});  
               throw e;
        }
		finally
		{
			try 
			{
				if((Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString())) != 0)
				{
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if( OPatchOMSEnv.getOpatchExitCode() == 0 )
						OLogger.error("OUI-67008",new Object[]{OPatchOMSEnv.getPatcher()});
				}
				else
					OPatchOMSEnv.setOperSuccess(true);
				
				// Need to release the context file destroyContextReference
				try 
				{
					OPatchContext.destroyContextReference(); 
				} catch( Throwable ti ) { }
		            
				StringBuffer ts = new StringBuffer( "Finishing " + OPatchOMSEnv.getProd() + "RollbackSession at ");
				OLogger.logTime(ts);
				long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput()/1000;
				ts = new StringBuffer( "Total time spent waiting for user-input is " );
				ts.append(sSpent).append(" seconds .");
				ts.append( "  Finish at " );
			    OLogger.logTime(ts);
				endTime = OLogger.getStatusCurrentTimeString();
				final Instant end = Instant.now();
	            final Duration timeElapsed = Duration.between(start, end);
	            totalPatchTime = String.valueOf(timeElapsed.toMinutes()) + " Minutes";
	            
	            if( isStatusSupported  )
	    			OMSUtil.generateStatusJson(oracleHomePath, "rollback", "Successful");
	    		
				String logFileLoc = "";
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
				if(logFileLoc == null || logFileLoc.equals(""))
					logFileLoc = OLogger.getLogFileLocation();
				OLogger.println("Log file location: "+ logFileLoc);
				// The HTML execution report path is printed only when OPatchOMSEnv reports that
				// the report was generated.
				if(OPatchOMSEnv.isExecutionHtmlGenerated())
				{
					OLogger.println("\nPlease refer \"" + OPatchOMSEnv.getExecutionHtmlPath() + "\" for HTML output of the execution steps in detail.");
				}
				
				OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			}
		            catch (IllegalAccessException e) {
		            	throw e;
		      }
		}
	}
	
	/**
	 * Switches both console and file logging to FINEST when the system property OMSPatcher.DEBUG
	 * equals "true" in any letter case. Any other value, or no value, leaves the levels unchanged.
	 * An OLogger failure is rethrown as a RuntimeException carrying only its message.
	 */
	public static void processDebugEnvironment()
    throws RuntimeException
	{
			String debugStr = System.getProperty( "OMSPatcher.DEBUG" );
			if( debugStr != null && debugStr.compareToIgnoreCase( "true" ) == 0 )
			{
				// Reset the log levels to the most verbose one
				OPatchOMSEnv.setConsoleLogLevel( OLogger.FINEST );
				OPatchOMSEnv.setFileLogLevel( OLogger.FINEST );
				try
				{
					OLogger.setLogLevel( OLogger.FINEST );
					OLogger.setLogFileLevel( OLogger.FINEST );
					return;
				}
				catch( Exception e )
				{
					throw new RuntimeException( e.getMessage() );
				}
			}

	}
	
	/**
	 * Routes session help to the matching singleton. apply, deploy, update and status all use
	 * OMS_APPLY, with the session type passed through. Types not listed print nothing.
	 */
	public static void displaySessionHelp(String sessionType)
	{
		OLogger.debug(OPatchOMSEnv.getProd()+"PatchingSession::displaySessionHelp() -- Session type is : "+sessionType);
		if(sessionType.equalsIgnoreCase("apply") || sessionType.equalsIgnoreCase("deploy") || sessionType.equalsIgnoreCase("update") || sessionType.equalsIgnoreCase("status"))
		{
			if( OMS_APPLY instanceof Help && OMS_APPLY.helpPresent() )
				OMS_APPLY.displayHelp(sessionType);
		}
		else if(sessionType.equalsIgnoreCase("omsapplyprereq"))
		{
			if( OMS_APPLY_PREREQ instanceof Help && OMS_APPLY_PREREQ.helpPresent() )
				OMS_APPLY_PREREQ.displayHelp();
		}
		else if( sessionType.equalsIgnoreCase("omsrollbackprereq") )
		{
			if( OMS_ROLLBACK_PREREQ instanceof Help && OMS_ROLLBACK_PREREQ.helpPresent() )
				OMS_ROLLBACK_PREREQ.displayHelp();
		}
		else if( sessionType.equalsIgnoreCase("rollback") )
		{
			if( OMS_ROLLBACK instanceof Help && OMS_ROLLBACK.helpPresent() )
				OMS_ROLLBACK.displayHelp();  	  	 
		}
		else if( sessionType.equalsIgnoreCase("commit") )
		{
			if( COMMIT instanceof Help && COMMIT.helpPresent() )
				COMMIT.displayHelp();  	  	 
		}
		else if( sessionType.equalsIgnoreCase("updateidenticalpatches") )
		{
			if( UPDATE_IDENTICAL_PATCHES instanceof Help && UPDATE_IDENTICAL_PATCHES.helpPresent() )
				UPDATE_IDENTICAL_PATCHES.displayHelp();
		}
		else if( sessionType.equalsIgnoreCase("lspatches") )
		{
			if( LSPATCHES instanceof Help && LSPATCHES.helpPresent() )
			    LSPATCHES.displayHelp();
		}
		else if( sessionType.equalsIgnoreCase("saveConfigurationSnapshot") )
		{
			if( SAVECONFIGURATIONSNAPSHOT instanceof Help && SAVECONFIGURATIONSNAPSHOT.helpPresent() )
			SAVECONFIGURATIONSNAPSHOT.displayHelp();
		}
		else  if( sessionType.equalsIgnoreCase("resume") )
		{
			if( OMS_RESUME instanceof Help && OMS_RESUME.helpPresent() )
				OMS_RESUME.displayHelp();
		}
	
	}
	
	/**
	 * Case-sensitive allow-list used only to build the help hint. Anything else, including deploy
	 * and update, yields "".
	 */
	public static String getSessionNameString(String arg)
	{
		if(arg.equals("apply") || arg.equals("rollback") || arg.equals("util") || arg.equals("prereq") ||
		   arg.equals("version") || arg.equals("lspatches") || arg.equals("commit") || arg.equals("updateidenticalpatches") ||
		   arg.equals("status"))
			return arg;
		return "";
	}
	
	private static boolean meetOUIVersionRequired()
	{
	    // All the OUI checks in this class go through this method.
	    return OMSSessionHelper.isOUICompatible();
	}
	
	protected static String getVersion()
	{
		// Returns the shared value set by the constructors, or "n/a" if no version line was read.
		return version;
	}
	
	/**
	 * Reads the first OMSPATCHER_VERSION line of an embedded resource and returns its value. The
	 * default "n/a" is returned if no such line has a value or if reading fails.
	 */
	protected String initVersion()
	{
		String fileName = "/oracle/opatchauto/oms/version.txt";
		String entry = null;
		String ver = "n/a";
			
		try
		{
			// The absolute name resolves from the classpath root whatever the subclass. A missing
			// resource gives a null stream, the reader construction then throws, and the catch
			// leaves "n/a".
			InputStream is = this.getClass().getResourceAsStream( "/oracle/opatchauto/oms/version.txt" );		
			BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
				
			while( ( entry = br.readLine() ) != null )
			{
				if (entry.startsWith("OMSPATCHER_VERSION")) 
				{
					// The line is split on ":" and the second token is kept after trimming:
					// "OMSPATCHER_VERSION: 1.2" gives "1.2", and "A:B:C" gives "B". A line with no
					// second token is skipped, and the search continues.
					StringTokenizer st = new StringTokenizer(entry, ":");
					
					if (!st.hasMoreTokens()) continue;
					st.nextToken();
					
					if (st.hasMoreTokens())
					{
						ver = st.nextToken();
						ver = ver.trim();
						break;
					}
				}
			}
			
			br.close();
			return ver;
		}
		catch( Throwable t )
		{
			StringBuffer buff = new StringBuffer("OPatchOMSEnv::getOPatchVersion() cannot read embed version file "+fileName);
			OLogger.debug(buff);
		}

		return ver;
	}

	/**
	 * Base answer is true; subclasses that do not override it report their help as present.
	 */
	@Override
	public boolean helpPresent() { return true; }

   /**
    *   Displays general help oms session..
    */

   public void displayHelp( String helpFileName )
   {
   
	    StringBuffer  helpM = new StringBuffer("\n");
	
	    try
		{
			// A relative name such as opatchauto_oms_help.txt is resolved against the package of
			// the runtime class. Lines beginning with "/" are left out, and the text is printed as
			// one block after the whole file is read.
			InputStream is = this.getClass().getResourceAsStream(helpFileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
	 		String thisLine;
	 	
	 		while(( thisLine = br.readLine()) != null)
	 		{
	 			if (thisLine.startsWith("/"))
                                continue;
		        helpM.append(thisLine);
		        helpM.append("\n");
	 		}
	 		OLogger.println(helpM.toString());
	
	 		br.close();
	 		is.close();
		}
		catch( Exception e )
		{
			// Any failure, including a null stream for a missing resource, prints the OUI-67108
			// message with the file name instead of the help.
			String msg = OLogger.getString("OUI-67108", new Object[] {helpFileName});
			OLogger.println(msg);
		}
   }

   /**
    *   Displays general help of all the opatchauto sessions.
    */
   @Override
   public void displayHelp()
   {
	   	// AgentPatcher runs, matched in any letter case, get the agent help file; all others get
	   	// the OMS help file.
	   	if(OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
	   		displayHelp("opatchauto_agent_help.txt");
	   	else 
	   		displayHelp("opatchauto_oms_help.txt");
   }
}
