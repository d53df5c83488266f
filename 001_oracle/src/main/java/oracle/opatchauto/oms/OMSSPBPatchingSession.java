/*
 * Runs one apply session for a patch bundle on an OMS home. It sets up logging, checks the patch
 * location and leftovers from earlier sessions, and on a configured, non-Windows first OMS it runs
 * an interview graph and starts the product driver. It then builds the OPatch context and target,
 * runs the bundle prerequisites, stops the OMS (and on Windows the agent), applies the patches and
 * starts them again. For additional OMSes it makes a REST call or writes scripts. Progress is kept
 * in public static flags, in OPatchOMSEnv and in the state manager from
 * OPatchAutoStateManagerFactory, and every failure is logged and rethrown.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchomslogger.OLoggerACL;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

/**
 * startTime, endTime, totalPatchTime and isStatusSupported are not declared here; since process
 * assigns them, they come from a superclass.
 */
public class OMSSPBPatchingSession extends OMSPatchingSession implements Help{
	
	protected OMSSPBPatchingSession(String sessionName,boolean readOnly) {
		super(sessionName,readOnly);
	}
	
	/**
	 * Holds the path returned by initOPatchAutoLogger in process; it is empty until process runs.
	 */
	String opatchAutoLogFile = "";
	public static String omspatcherVersion;
	/**
	 * Set to true only after spbPatchApplyUtil returns, so it stays false for any failure raised
	 * before the patches are applied; process never resets it.
	 */
	public static boolean isSystemAlterred = false; // Has the system been altered yet
	/**
	 * Set from OMSSessionHelper.isFirstOMS at the start of process; it gates the interview graph,
	 * the multi-OMS check and the Windows agent stop and start.
	 */
	public static boolean isFirstOMS = false;
	/**
	 * Set to true just before a silent run outside repo driver mode is rejected for having no
	 * property file.
	 */
	public static boolean propertyFileMissing = false;
	
	public static boolean isPostPatchApplied = false;
	/**
	 * Throws Exception and Error as they are, so the catch clauses at the end can log each with
	 * its message key before rethrowing; it returns early with exit code 0 when OPatch must be
	 * upgraded first.
	 */
	protected void process(String oracleHomePath, String sessionName) throws Exception, Error {
		OLogger.debug("OMSSPBPatchingSession::process()"); 
		// The log has to be set up before any OPatchAutoLogger.println below.
		opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,"SPB_PATCH",null, true);
		OLogger.println(OPatchOMSEnv.getPatcher()+" log file: "+ opatchAutoLogFile + "\n");
		startTime = OLogger.getStatusCurrentTimeString();
		String patchLoc = OPatchOMSEnv.getPatchloc();
		// Paired with end below to give totalPatchTime in whole minutes, e.g. 754 seconds gives
		// toMinutes() = 12, so "12 Minutes".
		Instant start = Instant.now();
		try {
			// For a directory, canExecute reports whether it can be traversed; without it the run
			// stops here, before anything is changed.
			if(!(new File(patchLoc).canExecute())) {
				throw new RuntimeException(OPatchOMSEnv.getPatcher()+" will not apply the patch from the location \""+ patchLoc +"\" unless until the patch location will not have execute permission.\n");
			}	
			try {
				OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
			} catch (Exception e) {
				OLogger.printStackTrace(e);
				// Only the message is carried into the new RuntimeException, so the outer
				// RuntimeException clause logs it under OUI-67073.
				RuntimeException re=new RuntimeException(e.getMessage());
				System.out.println(e.getMessage());
				throw re;
			}
			boolean silent = OPatchOMSEnv.isSilent();
			isFirstOMS = OMSSessionHelper.isFirstOMS(oracleHomePath);
			
			// if it is not configured home then always operate in bit only mode
			if(!OMSSessionHelper.isConfiguredHome(oracleHomePath)) {
				OPatchAutoLogger.println("Setting the bitonly flag to true as the oms home is not a configured home");
				OPatchOMSEnv.setBitOnly(true);
			} else {
				// The flag is set in both branches, so later isBitOnly checks reflect this home
				// and not any earlier value.
				OPatchOMSEnv.setBitOnly(false);
			}
			omspatcherVersion = getVersion();
			OPatchAutoLogger.println("Analyze flag :: "+ OPatchOMSEnv.isReport());
			// The interview and product driver setup happens only on a non-Windows, first,
			// configured OMS; elsewhere no sysman password is set here.
			if(!OMSUtil.isWindows() && isFirstOMS && !OPatchOMSEnv.isBitOnly()) {
				String patchTop = "";
				Object[] obj = null;
				AdjacencyListGraph alg = null;
				GenericNode root = null;
				Queue<NodeExecuteVisitor> q = null;
				
				boolean isRepoProductDriverMode = OMSSessionHelper.isRepoDriverMode();
				patchTop = OPatchOMSEnv.getPatchTopLocation();
				Stack<GenericNode> s = new Stack<GenericNode>();
				Automation automation = OMSSessionHelper.loadAutomation(patchTop,true);
				
				// if property file is not there
				if(silent && !OPatchOMSEnv.isPropertyFileSpecified() && !isRepoProductDriverMode) {
					// The flag is set before the throw, so it still reads true after process exits
					// with this error.
					propertyFileMissing = true;
					throw new RuntimeException(OLogger.getString("OUI-68048", null));
				}
				
				OPatchAutoStateManagerFactory.getInstance().setCurrentState("Prereq validations");
				// buildInterviewGraph returns an array holding the graph at index 0 and the root
				// node at index 1; the root is pushed as the start of the walk.
				obj = BuildExecutionGraph.buildInterviewGraph(oracleHomePath,automation,isRepoProductDriverMode);
				alg = (AdjacencyListGraph) obj[0];
				root = (GenericNode)obj[1];
				s.push(root);
				// A null or empty queue means the interview passed; any queued entry sets error
				// code 231 and ends the session.
				q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
				OLogger.println("");
				if (q == null || q.size() == 0 ) {
					
				} else {
					OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
					OLogger.println("");
					OPatchAutoLogger.println("OMSPatcher failed to process the interview inputs. Please refer 'OMSPatcher' log file for details.");
					throw new RuntimeException("OMSPatcher failed to process the interview inputs. Please refer 'OMSPatcher' log file for details.");
				}
				// init Product driver wrapper here
				OPatchOMSSessionHelper.loadFMWRelatedLibFile();
				// Repo driver mode takes its password from the interview variable "reposkey";
				// either way the driver's repository password then becomes the sysman password.
				if (isRepoProductDriverMode) {
					String repPwd = OPatchOMSEnv.getInterviewVariable("reposkey");
					ProductDriverWrapper.initRepoDriver(oracleHomePath, repPwd.toCharArray());
				} else {
					ProductDriverWrapper.init(oracleHomePath);
				}
				OPatchOMSEnv.setSysmanPwd(ProductDriverWrapper.getReposPassword());
			}
			OPatchContext oc = null;
			OPatchTarget target	= null;
			Map<String, BufferedReader> outputMap = null;
			try {
				// initialize oc and target
				OLogger.disableConsoleOutput();
				// The old context reference is dropped first so getInstance builds one for this
				// home from "<home>/oraInst.loc"; console output comes back on in finally even if
				// this fails, and any Throwable becomes a RuntimeException.
				OPatchContext.destroyContextReference();
				oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath+File.separator+"oraInst.loc");
				target = new OPatchTarget(oc);
				OPatchOMSEnv.setOPatchTarget(target);
			}catch (Throwable t) {
				OLogger.printStackTrace(t);
				throw new RuntimeException(OPatchOMSEnv.getPatcher()+ " The oms home is not configured properly. Please check the oraInst properties.");
			} finally {
				OLogger.enableConsoleOutput();
			}
			// The installed active patches are read once and handed to performSpbPrereqs.
			OPatchPatch[] patches = oc.getInstalledActivePatches();
			if(!OMSUtil.isWindows() && isFirstOMS) {
				// The multi-OMS flag is worked out only on a non-Windows first OMS; it later
				// decides whether additional OMSes are handled.
				OMSSessionHelper.checkIfMultiOMS();
			}
			OPatchAutoLogger.println("Multi oms flag is "+OPatchOMSEnv.isMultiOMSEnv());
			
			// now perform the prereqs for spb patch
			OMSSPBPrerequisiteUtil.performSpbPrereqs(oracleHomePath, patches);
			
			// Both stay empty unless this is a Windows first OMS, and they are used only under
			// that same condition.
			String emInstallInfoLoc = "";
			String agentHome = "";
			// In report (analyze) mode nothing is stopped, applied or started; only the
			// prerequisites and the cleanup below run.
			if(!OPatchOMSEnv.isReport()) {
				// exit this session when the OPatch in the OMS home has to be upgraded first
				if(OMSSPBPrerequisiteUtil.upgradeOpatchFlag)
				{
					// upgradeOpatchFlag is set by performSpbPrereqs; this return ends the session
					// before the OMS is stopped, skips the temp cleanup and status file, and still
					// reaches finally.
					OPatchAutoLogger.println("Exiting from this apply session as we see the OMS Opatch version is not latest as needed to apply this patch."
							+ " Perform the below actions."
							+ "\nGet the Opatch zip from the patch location."
							+ "\nUse the above Opatch zip and run appropriate opatch upgrade command to upgrade the Opatch in OMS."
							+ "\nRun the same omspatcher apply -spb_patch command again to complete the patching process.\n");
					OLogger.println("Exiting from this apply session as we see the OMS Opatch version is not latest as needed to apply this patch."
							+ " Perform the below actions."
							+ "\nGet the Opatch zip from the patch location."
							+ "\nUse the above Opatch zip and run appropriate opatch upgrade command to upgrade the Opatch in OMS."
							+ "\nRun the same omspatcher apply -spb_patch command again to complete the patching process.\n");
					OPatchOMSEnv.setOpatchExitCode(0);
					return;
				}
				if(OMSUtil.isWindows() && isFirstOMS) {
					emInstallInfoLoc = StringConstants.getEmInstallInfoFile(oracleHomePath);
					OPatchAutoLogger.println("EM Install info file loc is "+emInstallInfoLoc);
					agentHome = OMSUtil.getAgentHome(emInstallInfoLoc);
					OPatchAutoLogger.println("Agent home is "+agentHome);
				}
				if(!OPatchOMSEnv.isBitOnly()) {
					// Order matters on a Windows first OMS: the agent is stopped before the OMS
					// here and started again only after the OMS below.
					if(OMSUtil.isWindows() && isFirstOMS) {
						String agentStopCmd = StringConstants.getStopAgentCommand(agentHome);
						outputMap = OMSUtil.getCommandOutput(agentStopCmd);
						OMSUtil.parseOpatchOuput(outputMap,true,true);
					}
					OLogger.println("Stopping the oms....\n");
					OPatchAutoLogger.println("Stopping the oms....");
					String cmd = StringConstants.getStopOMSForceAllCommand(oracleHomePath);
					outputMap = OMSUtil.getCommandOutput(cmd);
					OMSUtil.parseOpatchOuput(outputMap,true,true);
					
				}
				
			}
			if(!OPatchOMSEnv.isReport()) {
				// Set to true only when a real apply runs, so the status JSON is written only for
				// such runs.
				isStatusSupported = true;
				//------------------------------- applying patches --------------------------------------//
				OPatchAutoLogger.println("Applying Patches :: Start");
				OMSUtil.spbPatchApplyUtil(oracleHomePath,target);
				OPatchAutoLogger.println("Applying Patches :: End");
				isSystemAlterred = true;
				if(!OPatchOMSEnv.isBitOnly()) {
					OLogger.println("Starting the oms....\n");
					OPatchAutoLogger.println("Starting the oms....");
					String cmd = StringConstants.getStartOMSCommand(oracleHomePath);
					outputMap = OMSUtil.getCommandOutput(cmd);
					OMSUtil.parseOpatchOuput(outputMap,true,true);

					if(OMSUtil.isWindows() && isFirstOMS) {
						String agentStartCmd = StringConstants.getStartAgentCommand(agentHome);
						outputMap = OMSUtil.getCommandOutput(agentStartCmd);
						OMSUtil.parseOpatchOuput(outputMap,true,true);
						
						OLogger.println("\n------------------------------------------------------------------------------------\n");
						OLogger.println(StringConstants.WINDOWS_ADD_OMS_APPLY_MSG);
						OPatchAutoLogger.println(StringConstants.WINDOWS_ADD_OMS_APPLY_MSG);
						OLogger.println("\n------------------------------------------------------------------------------------\n");
						
					} 
					//Patch the additional OMSes through the REST call when supported and not skipped,
					//otherwise generate the addomsScript
					if(OPatchOMSEnv.isMultiOMSEnv()) 
					{
						// The supported RU version is set before isRestAPISupported is read on the
						// next line.
						OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
						if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OMSSessionHelper.isRestAPISupported )
						{
							OPatchAutoLogger.println("Patching the add omses....");
							OLogger.println("Patching the add omses....");
							// Index 2 of the repository connection details is taken as the host
							// name, stored as the local host and passed to the REST call.
							Object[] reposConnDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
							String hostName = (String) reposConnDetails[2];
							OPatchOMSEnv.setLocalHost(hostName);
							OMSSessionHelper.runTMClientRestCall(oracleHomePath, patchLoc, "apply", hostName);
							OPatchAutoLogger.println("Patching the add omses....END");
						} 
						else
						{
							OPatchAutoLogger.println("We will not be patching the add omses......generating the addomsScripts");
							OLogger.println("We will not be patching the add omses.......generating the addomsScripts");
							// Scripts are written when the skip flag is on or the REST API is not
							// supported, so additional OMSes are left for a later run of those
							// scripts.
							OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", patchLoc);
						}
					}
				}
			}
			
			// Cleanup also runs in report mode: the unzipped OPatch folder, opatch_update_temp and
			// the patch list file for inputPlatform are removed.
			OMSUtil.removeDir(new File(StringConstants.getUnzippedOpatchLoc(oracleHomePath)));
			OMSUtil.removeDir(new File(oracleHomePath + File.separator + "opatch_update_temp"));
			OMSSessionHelper.removeFile(StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath,OMSSPBPrerequisiteUtil.inputPlatform));
			endTime = OLogger.getStatusCurrentTimeString();
			Instant end = Instant.now();
			Duration timeElapsed = Duration.between(start, end);
			totalPatchTime = String.valueOf(timeElapsed.toMinutes())+" Minutes";
			if(isStatusSupported) {
				OMSUtil.generateStatusJson(oracleHomePath,"apply","Successful");
			}
			// The apply is done: nothing is being changed any more.
			OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
		
			
			// destroy opatch context references
			try {
				// Throwable is ignored here so that a finished apply is not turned into a failure
				// while the context is released.
				OPatchContext.destroyContextReference();
			} catch (Throwable t) {

			}
			
		} catch (ExitOPatchautoException e) {
			// A stop on user request resets the state manager to a non-change state before
			// rethrowing; the other failures keep the state's error code.
			OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
			OLogger.error("OUI-67005", new Object[] { OPatchOMSEnv.getPatcher(), e.getMessage() });
			throw e;
		} catch (RuntimeException e) {
			// RuntimeException, Exception and Error are each logged under OUI-67073 and rethrown
			// unchanged; the ExitOPatchautoException clause is listed first, so it runs before
			// these broader ones.
			OLogger.error("OUI-67073", new Object[] { OPatchOMSEnv.getPatcher(), e.getMessage() });
			throw e;
		} catch (Exception e) {
			OLogger.error("OUI-67073", new Object[] { OPatchOMSEnv.getPatcher(), e.getMessage() });
			throw e;
		} catch (Error e) {
			OLogger.error("OUI-67073", new Object[] { OPatchOMSEnv.getPatcher(), e.getMessage() });
			throw e;
		} finally {
			// The OPatchAutoLogger location is used when set; otherwise OLogger's location, and if
			// that is null too, an empty string is printed.
			String logFile = OPatchAutoLogger.getLogFileLocation();
			if (logFile == null || "".equals(logFile)) {
				logFile = OLogger.getLogFileLocation();
				logFile = logFile != null ? logFile : "";
			}
			OLogger.println("\nLog file location: " + logFile);
			// Console output is turned back on through OLoggerACL, which is passed this session
			// and the method name enableConsoleOutput.
			OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
		}
	}

}
