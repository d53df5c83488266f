/*
 * Resumes a failed OMS patching run by replaying a saved list of command lines and skipping those
 * already recorded as done. process sets up logging, checks that the resume property file and the
 * execution list it names both exist, and fills in any empty passwords. It then calls
 * executeResumeCmds and removes marker files. executeResumeCmds handles some lines in Java,
 * rewrites opatch lines into omspatcher calls, and runs the rest as processes, each fed the
 * passwords its keyword calls for. Progress is kept in a sibling "_suc" file, and a status JSON is
 * written at most once per run through the shared isStatusSupported flag.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.stream.Stream;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Resume session that also supplies its own help text through Help.
 */
public class OMSResumeSession extends OMSPatchingSession implements Help {

    /**
     * Passes the session name and read-only flag on to OMSPatchingSession unchanged.
     */
    protected OMSResumeSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    /**
     * Drives a resume for the given home. Both System.exit(0) calls happen before any status JSON
     * can be written, because isStatusSupported is still false at that point. Any exception,
     * including the one executeResumeCmds throws when a step fails, reaches the catch below, which
     * sets exit code 1 and rethrows a RuntimeException carrying only the message.
     */
    protected void process(String oracleHomePath) throws RuntimeException, Error {
        OLogger.debug("OMSResumeSession::process()");
        // Reset first, so a failure before the report/bit-only check below writes no status JSON.
        isStatusSupported = false;
        startTime = OLogger.getStatusCurrentTimeString();

        String opatchAutoLogFile = "";
        String opatchAutoLogFileName = oracleHomePath + File.separator + "resumeLogFile";

        try {
            // This file will be generated to remember the omspatcher logfile name
            if (new File(opatchAutoLogFileName).exists()) {
                // Reopens logging under the file name saved by an earlier failed resume, so
                // repeated attempts write to one log. That name is stored by the catch block
                // below.
                opatchAutoLogFile = OPatchAutoLogger
                    .initOPatchAutoLogger(oracleHomePath, OMSSessionHelper.readFile(opatchAutoLogFileName).trim());
            } else {
                // No saved name means this is the first resume attempt, so a fresh log is started.
                opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
            }

            OLogger.println("OMSPatcher log file: " + opatchAutoLogFile+ "\n");

            File resumeFile = new File(StringConstants.getResumePropertyFile(oracleHomePath));
            // check that the resume property file exists
            if (!resumeFile.exists()) {
                OLogger.println("The resume cannot be executed as there is no failure");
                System.exit(0);
            }

            // The execution list path is a property inside the resume property file, and each of
            // its lines is one step to replay.
            File executionTxt = new File(
                    OMSUtil.getProperty("execution_txt", StringConstants.getResumePropertyFile(oracleHomePath)));
            if (!executionTxt.exists()) {
                OLogger.println("The resume execution steps are not created");
                System.exit(0);
            }

            // Values already set in the environment are kept. Only empty ones trigger the helper
            // calls that fill them in.
            if ("".equals(OPatchOMSEnv.getDbUser())) {
                OMSSessionHelper.getUserFromSessionFile();
            }

            if ("".equals(OPatchOMSEnv.getDbPassword())) {
                OMSSessionHelper.getDbPwd();
            }

            if ("".equals(OPatchOMSEnv.getSysmanPwd())) {
                OMSSessionHelper.getSysmanPwd();
            }

            String executionTxtFilePath = OMSUtil.getProperty("execution_txt", StringConstants
                    .getResumePropertyFile(oracleHomePath));
            // The SYS password is requested only when some step contains UPDATE_LCM_USER, the one
            // step that executeResumeCmds runs with it as input. The line stream is closed by
            // try-with-resources.
            try (Stream<String> lines = Files.lines(Paths.get(executionTxtFilePath))) {
                boolean found = lines.anyMatch(line -> line.contains("UPDATE_LCM_USER"));
                if(found && "".equals(OPatchOMSEnv.getSysPassword())){
                    OMSSessionHelper.getSysPwd();
                }
            }

            // Report and bit-only runs never write a status JSON. Every other run writes one,
            // Successful or Failed.
            if (OPatchOMSEnv.isReport() || OPatchOMSEnv.isBitOnly()) {
                // DO NOT support
            } else {
                isStatusSupported  = true;
            }

            // Restore object details
            String restoreFile = StringConstants.getRestoreTextFile(oracleHomePath);
            // Objects recorded by an earlier run are added back to the success command list before
            // new steps are appended to it.
            if (new File(restoreFile).exists()) {
                OPatchOMSEnv.appendSuccessCmd(OMSSessionHelper.readFile(restoreFile));
            }

            executeResumeCmds(oracleHomePath);

            // With a cloned home, the restore data and edition name are kept for later use.
            // Without one, the temporary patch files are deleted.
            File CloneHomeFile = new File(oracleHomePath + File.separator + "CloneHome");
            if (CloneHomeFile.exists()) {
                OMSUtil.writeRestoreFile(oracleHomePath);
                OMSSessionHelper.saveEditionName(oracleHomePath + File.separator + "predowntime_success",
                    OMSUtil.getProperty("edition", StringConstants.getResumePropertyFile(oracleHomePath)));
            } else {
                OMSSessionHelper.removeFile(oracleHomePath + File.separator + "predowntime_success");
                OMSSessionHelper.removeFile(oracleHomePath + File.separator + "tempFile");
                OMSSessionHelper.removeFile(oracleHomePath + File.separator + "subpatches_temp");
                OMSSessionHelper.removeFile(restoreFile);
                OMSSessionHelper.removeFile(StringConstants.getCumulativeDowntimeSqlFilePath(oracleHomePath));
            }

            // Deleting the resume property file makes a later resume stop at the existence check
            // above with the no-failure message. Deleting resumeLogFile makes the next session
            // start a fresh log.
            OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(oracleHomePath));
            OMSSessionHelper.removeFile(opatchAutoLogFileName);

            endTime = OLogger.getStatusCurrentTimeString();

            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Successful");
                // Cleared so the status is never written twice for one run.
                isStatusSupported = false;
            }
        } catch (Exception e) {
            // Saves the current log file name so the next resume attempt reopens the same log.
            OMSUtil.writeIntoFile(opatchAutoLogFileName, opatchAutoLogFile);

            // executeResumeCmds clears the flag after writing its own Failed status, so this write
            // only happens for failures raised outside it.
            if(isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                isStatusSupported = false;
            }

            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Replays each line of the execution list in order and stops at the first failure. Because the
     * method is static, the isStatusSupported and endTime fields it shares with process must be
     * static. resumeSucCmd starts with the old _suc content and gains one ';'-terminated entry per
     * completed step. It is written back to _suc only when the run stops early, on a declined
     * backup prompt or a failed command.
     */
    private static void executeResumeCmds(String oracleHomePath) {
        System.out.println("Inside the execute Resume cmd method");
        StringBuffer resumeSucCmd = new StringBuffer();
        String executionTxtFile = OMSUtil.getProperty("execution_txt", StringConstants
                .getResumePropertyFile(oracleHomePath));
        File resumeSucFile = new File(executionTxtFile + "_suc");
        String opatchCmd = "";
        String sucCmd = "";
        String patchloc = OMSUtil.getProperty("patch_loc", StringConstants.getResumePropertyFile(oracleHomePath))
                .trim();
        if (resumeSucFile.exists()) {
            sucCmd = OMSSessionHelper.readFile(executionTxtFile + "_suc").trim();
        }
        // Example: a _suc file holding "stepA;stepB;" gives ";stepA;stepB;", so the line "stepB"
        // is found as ";stepB;" but the line "step" is not. Only entries loaded here are checked,
        // so a line repeated in the execution list runs each time it appears.
        StringBuffer cmdStrBuf = new StringBuffer(";" + sucCmd);
        resumeSucCmd.append(sucCmd);
        try (BufferedReader br = new BufferedReader(new FileReader(executionTxtFile))) {
            String command;
            SystemCall.ExecReturn rs = null;
            while ((command = br.readLine()) != null) {

                // Skip any line already recorded in the _suc file, so steps that succeeded before
                // the failure are not run again. Each recorded entry ends with ';', so the line is
                // matched against whole entries only.
                if (cmdStrBuf.indexOf(";" + command + ";") == -1) {
                    rs = null;
                    System.out.println("command " + command);
                    // The line goes into the success command list before it runs, whether or not
                    // it then succeeds.
                    OPatchOMSEnv.appendSuccessCmd(command);
                    // An echo line is not executed. Instead the patch location is written into the
                    // file named after '>>'; for "echo x >> /tmp/list" that file is /tmp/list.
                    if (command.indexOf("echo ") != -1) {
                        String fileList = command.substring(command.indexOf(">>") + 2).trim();
                        System.out.println(" The filelist is " + fileList);
                        OMSUtil.writeIntoFile(fileList, patchloc);
                        resumeSucCmd.append(command + ";");
                        continue;
                    } else if (command.indexOf("rm ") != -1) {
                           String fileList = command.substring(command.indexOf("rm") + 2).trim();

                            // Removal lines are recorded as done without starting a process.
                            resumeSucCmd.append(command + ";");
                            continue;

                    } else if (command.indexOf("NZDT_PROMPT_FOR_BACKUP") != -1) {
                        // Let the user confirm the repository DB backup before resuming
                        if(!OPatchOMSEnv.isSilent()) {
                            Scanner scanner = new Scanner(System.in);  // Create a Scanner object
                            String value = "";
                            // Asks again until a non-empty answer is typed. Only 'y' or 'Y'
                            // continues, and any other answer stops the run.
                            do{
                                OLogger.println("The OMS(s) are down. Take a backup of the repository DB now\n Press 'Y' = Once you are done with repository DB backup.\n Press 'N' = For omspatcher to list the available options.\n Do you want to continue (Y/N)?");
                                value = scanner.nextLine();
                            }while(value.equals(""));
                            if (value.equalsIgnoreCase("y")){
                                resumeSucCmd.append(command + ";");
                                continue;
                            }
                            else {
                                OLogger.println("\nOption1: If you have the steps to backup the repository DB then take the backup, come back and use the 'omspatcher resume' command to resume the update operation to complete the patching.");
                                OLogger.println(StringConstants.getDbBackupOption2Msg(oracleHomePath));
                                System.out.println("\nAs the passed value is not 'y'. Exiting the execution ");
                                // The steps completed so far are saved to _suc before this throw,
                                // without the backup prompt line, so the next resume asks again.
                                OMSUtil.writeIntoFile(executionTxtFile + "_suc", resumeSucCmd.toString());
                                OMSUtil.writeRestoreFile(oracleHomePath);
                                // Caught by the final catch (Exception) of this method, which
                                // writes the Failed status and sets exit code 1.
                                throw new RuntimeException("Confirm the db backup");
                            }
                        }
                        else {
                                // In silent mode the backup prompt is treated as already
                                // confirmed.
                                resumeSucCmd.append(command + ";");
                                continue;
                        }
                    } else if (command.indexOf("cp -Rf ") != -1) {
                        // The offset of 6 keeps the space after -Rf, which trim then removes.
                        // Source and destination are split at the first space, so "cp -Rf /a/b
                        // /c/d" copies /a/b to /c/d in Java rather than through a shell.
                        String copyArgs = command.substring(command.indexOf("cp -Rf ") + 6);
                        copyArgs = copyArgs.trim();
                        String srcLoc = copyArgs.substring(0, copyArgs.indexOf(" ")).trim();
                        String destLoc = copyArgs.substring(copyArgs.indexOf(" ")).trim();
                        OMSUtil.copyDirectory(srcLoc, destLoc);
                        resumeSucCmd.append(command + ";");
                        continue;
                    } else {
                        StringBuffer buff = new StringBuffer("");
                        // A line naming opatch is replaced by an omspatcher call built from the
                        // patch_loc property. Example: home /u01/oms, an apply line, patch_loc
                        // /stage/p1 and no CloneHome give "/u01/oms/OMSPatcher/omspatcher apply
                        // /stage/p1 -bitonlyallow -oh /u01/oms -silent". Any opatch line without
                        // "apply" becomes a rollback -id call.
                        if (command.indexOf("opatch") != -1) {
                            buff = new StringBuffer(oracleHomePath + File.separator + "OMSPatcher" + File.separator);
                            if (OPatchOMSEnv.isWindows()) {
                                buff.append("omspatcher.bat "); 
                            } else {
                                buff.append("omspatcher ");
                            }

                            if (command.indexOf("apply") != -1) {
                                    buff.append("apply "); 
                            } else {
                                buff.append("rollback -id "); 
                            }
                                
                            buff.append(OMSUtil.getProperty("patch_loc", StringConstants.getResumePropertyFile(oracleHomePath)).trim());
                            
                            // When a CloneHome marker exists, the patch targets the cloned home
                            // path instead of the running home.
                            File CloneHomeFile = new File(oracleHomePath + File.separator + "CloneHome");
                            if (!CloneHomeFile.exists()) {
                                buff.append(" -bitonlyallow -oh " + oracleHomePath + " -silent");
                            } else {
                                buff.append(" -bitonlyallow -oh " + OMSUtil.getClonedHomePathForPatching(oracleHomePath) + " -silent");
                            }
                            
                            opatchCmd = command;
                            command = buff.toString();
                            // .skipResume holds the rebuilt command while it runs and is deleted
                            // only after it succeeds, so the file remains after a failed opatch
                            // step.
                            OMSUtil.writeIntoFile(oracleHomePath + File.separator + ".skipResume", command);
                        }

                        // The branches below choose the process input by keyword, checked in this
                        // order, and the first match wins. Any line containing "deregister" also
                        // contains "register", so it takes this first branch.
                        if (command.indexOf("register") != -1) {
                            if (command.contains("-excute_postop_sql")) {
                                // Run the postop SQL separately and strip the flag from the command
                                command = command.replace("-excute_postop_sql", "");
                                OPatchAutoLogger.println("MRS command after removing execute_postop_sql is " + command);
                                OPatchAutoLogger.println("calling the postops sql  " + oracleHomePath + " " + patchloc);
                                // The postop SQL runs before the registration command. On success,
                                // the command with the flag stripped is the one recorded in _suc.
                                OMSSessionHelper.executePostopSql(patchloc, oracleHomePath);
                            }
                            rs = SystemCall.runtimeExec(new String[]{command}, null, null, OPatchOMSEnv
                                    .getSysmanPwd(), false);
                        } else if (command.indexOf("deregister") != -1 ||
                                        command.indexOf("NZDT_PREDOWNTIME_CREATE_EDITION") != -1 ||
                                        command.indexOf("NZDT_DOWNTIME_ACTIVATE_MRS") != -1 ||
                                        command.indexOf("MULTIOMS_SUBMIT_JOB") != -1 ||
                                        command.indexOf("NZDT_ACQUIRE_LOCK") != -1 ||
                                        command.indexOf("NZDT_RELEASE_LOCK") != -1 ||
                                        command.indexOf("MGMT_PATCH_POST_DOWNTIME_ACTION") != -1 ||
                                        command.indexOf("MGMT_PATCH_POST_NZDT_ACTION") != -1 ||
                                        command.indexOf("UPD_FLAG_VALUE") != -1 ||
                                        command.indexOf("RESET_FLAG_VALUE") != -1 ||
                                        command.indexOf("START_BLACKOUT_TARGETS") != -1 ||
                                        command.indexOf("STOP_BLACKOUT_TARGETS") != -1 ||
                                        command.indexOf("-force -oms_name") != -1 ||
					command.indexOf("REGISTER_START_OP") != -1 ||
					command.indexOf("REGISTER_END_OP") != -1 ||
					command.indexOf("RUN_TMCLIENT_API") != -1) {
                            rs = SystemCall.runtimeExec(new String[]{command}, null, null, OPatchOMSEnv
                                    .getSysmanPwd(), false);
                        } else if (command.indexOf("applypatch") != -1 ||
                                        command.indexOf("rollbackpatch") != -1) {
                            // Patch apply and rollback steps get the combined string that
                            // getAllPwds builds from the DB password.
                            String pwd = OPatchOMSEnv.getAllPwds(OPatchOMSEnv
                                    .getDbPassword());
                            rs = SystemCall.runtimeExec(new String[]{command}, null, null, pwd, false);
                        } else if (command.indexOf("NZDT_DOWNTIME_SWITCH_EDITION") != -1 ||
                                command.indexOf("NZDT_DOWNTIME_RECOMPILE") != -1) {
                            rs = SystemCall.runtimeExec(new String[]{command}, null, null, OPatchOMSEnv
                                    .getDbPassword(), false);
                        } else if(command.indexOf("UPDATE_LCM_USER") != -1){
                            // Uses the SYS password that process requested after finding this
                            // keyword in the execution list.
                            rs = SystemCall.runtimeExec(new String[]{command}, null, null, OPatchOMSEnv
                                    .getSysPassword(), false);
                        } else if (command.indexOf("RESET_JOB_QUEUE") != -1 ||
                                command.indexOf("NZDT_SET_JOB_QUEUE_TO_ZERO") != -1) {
                            // These steps get two input lines: the SYSMAN password first, then the
                            // DB password.
                            StringBuffer inputStr = new StringBuffer(OPatchOMSEnv.getSysmanPwd());
                            inputStr.append("\n");
                            inputStr.append(OPatchOMSEnv.getDbPassword());
                            rs = SystemCall.runtimeExec(new String[]{command}, null, null, inputStr.toString(), false);
                        } else if (command.indexOf("deploy_library") != -1) {
                            String hostKeyCheck = OMSUtil.getProperty("OMSPatcher.OMS_DISABLE_HOST_CHECK", StringConstants
                                                        .getResumePropertyFile(oracleHomePath));
                            if(!hostKeyCheck.equals("")){
                                    // new Boolean(String) is true only for "true" in any letter
                                    // case, so any other non-empty value runs without the extra
                                    // environment.
                                    Boolean b = new Boolean(hostKeyCheck);
                                    if (b) {
                                        // Passes SSL options that turn off hostname verification
                                        // and constraint enforcement to the deploy script through
                                        // WLST_PROPERTIES.
                                        String[] envp = {"WLST_PROPERTIES=-Dweblogic.security.SSL.ignoreHostnameVerification=true -Dweblogic.security.SSL.enforceConstraints=off"};
                                        rs = SystemCall.runtimeExec(new String[]{command}, envp, null);
                                    } else {
                                        rs = SystemCall.runtimeExec(command);
                                    }
                            }
                            else{
                                    rs = SystemCall.runtimeExec(command);
                            }
                        } else {
                            rs = SystemCall.runtimeExec(command);
                        }

                        // A step counts as successful only if the call reports OK and its string
                        // form contains no "FAILED"; isOK alone is not enough.
                        if (rs.isOK() && !rs.toString().contains("FAILED")) {
                            String normalOutput = rs.getNormalMessage();
                            String successMsg = OLogger.getString(command + " is Successfully run",
                                    new Object[]{normalOutput});
                            if (command.indexOf("MULTIOMS_SUBMIT_JOB") != -1) {
                                // Prints the job name taken from the output: from the last "The
                                // job name is MultiOMS_Patching_" through the end of the last "of
                                // the job". The +10 is the length of that phrase.
                                String output = rs.toString().substring(
                                        rs.toString().lastIndexOf("The job name is MultiOMS_Patching_"),
                                        rs.toString().lastIndexOf("of the job") + 10);
                                System.out.println("**********************\n" + output);
                                System.out.println("\n**********************\n");
                            }
                            System.out.println(successMsg + "\n");
                            OPatchAutoLogger.println(rs.toString());
                            // Record the original opatch line rather than the rebuilt omspatcher
                            // command, so the check against the _suc file matches this line on the
                            // next resume.
                            if (opatchCmd.equals("")) {
                                resumeSucCmd.append(command);
                            } else {
                                resumeSucCmd.append(opatchCmd);
                            }
                            // Every recorded entry, executed or not, ends with the ';' separator.
                            resumeSucCmd.append(";");
                            // Cleared so the next line records its own text unless it is another
                            // opatch line.
                            opatchCmd = "";
                            if (new File(oracleHomePath + File.separator + ".skipResume").exists()) {
                                OMSSessionHelper.removeFile(oracleHomePath + File.separator + ".skipResume");
                            }
                            continue;
                        } else {
                            // Null outputs become empty strings so the combined message never
                            // contains "null".
                            String normalOutput = rs.getNormalMessage();
                            String errorOutput = rs.getErrorMessage();

                            if (normalOutput == null) {
                                normalOutput = "";
                            }

                            if (errorOutput == null) {
                                errorOutput = "";
                            }

                            String msg = normalOutput + errorOutput;

                            String errorMsg = OLogger.getString(command + " is failed to run", new Object[]{msg});
                            System.out.println(errorMsg);
                            OPatchAutoLogger.println(errorMsg);
                            OPatchAutoLogger.println(rs.toString());
                            // The completed steps are saved so the next resume starts again at
                            // this failed line.
                            OMSUtil.writeIntoFile(executionTxtFile
                                    + "_suc", resumeSucCmd.toString());
                            OMSUtil.writeRestoreFile(oracleHomePath);
                            
                            endTime = OLogger.getStatusCurrentTimeString();

                            // Clearing the flag here stops the catch blocks below, and the catch
                            // in process, from writing a second status.
                            if (isStatusSupported) {
                                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                                isStatusSupported = false;
                            }

                            OPatchOMSEnv.setOpatchExitCode(1);
                            throw new RuntimeException(errorMsg);
                        }
                    }

                }
            }
        } catch (IOException e) {
            // Reached when opening or reading the execution list fails. Like any other failure, it
            // sets exit code 1 and rethrows only the message.
            endTime = OLogger.getStatusCurrentTimeString();

            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                isStatusSupported = false;
            }

            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            // Also receives the RuntimeExceptions thrown above for a declined backup or a failed
            // step. For those, the status has already been written and the flag cleared.
            endTime = OLogger.getStatusCurrentTimeString();

            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                isStatusSupported = false;
            }

            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Reports that this session has help text, which displayHelp supplies.
     */
    @Override
        public boolean helpPresent() {
            return true;
        }

        @Override
        public void displayHelp(String sessionType) {
            // Read the bundled help text and log it
            StringBuffer helpM = new StringBuffer("\n");
            // A relative name, so getResourceAsStream looks for it in this class's package
            // directory.
            String helpFile = "oms_resume_help.txt";
            try {
                // If the resource is missing, the null stream makes the reader construction fail,
                // and the catch prints the OUI-67108 message with the file name.
                InputStream is = getClass().getResourceAsStream(helpFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String thisLine;
                while ((thisLine = br.readLine()) != null) {
                    helpM.append(thisLine);
                    helpM.append("\n");
                }
                // The whole text goes to the log at INFO level in one call, with each line ending
                // in a newline.
                OLogger.log(OLogger.INFO, helpM.toString());

                br.close();
                is.close();
            } catch (Exception e) {
                String msg = OLogger.getString("OUI-67108", new Object[]{helpFile});
                OLogger.println(msg);
                throw new RuntimeException(e.getMessage());
            }
        }
}
