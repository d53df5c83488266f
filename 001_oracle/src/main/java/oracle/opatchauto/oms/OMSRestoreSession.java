/*
 * Restores an OMS home after an interrupted pre-downtime patching run. process checks marker files
 * in the home and builds a list of restore commands from the recorded restore text. It runs those
 * commands, then releases the repository lock, ends the operation, drops the patching edition,
 * deletes the clone home and removes the session files. getCommandsToRun turns recorded apply
 * lines into rollback commands, with one clone-home rollback first, and register lines into
 * deregister commands; calculateDelta prunes each patch's rollback SQL list on the way. The static
 * fields orgOracleHome, cloneOracleHome and oldRegisterFile are shared state, so process must set
 * the first two before getCommandsToRun runs.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.StringTokenizer;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSRestoreSession extends OMSPatchingSession implements Help {

    protected OMSRestoreSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    /**
     * Original home path, set at the start of process; checkOldFileExist maps cloned file paths
     * back onto it.
     */
    private static String orgOracleHome = "";
    /**
     * Cloned home path, set by process before getCommandsToRun so that deregister commands can map
     * file paths from the clone to the original home.
     */
    private static String cloneOracleHome = "";

    /**
     * Starting point of OMSRestoreSession
     *
     */
    protected void process(String oracleHomePath) throws RuntimeException, Error {

        orgOracleHome = oracleHomePath;
        OLogger.debug("OMSRestoreSession::process()");
        // Stays false through the checks and credential reads, so a failure there writes no status
        // JSON; it is switched on just before the commands run.
        isStatusSupported = false;
        boolean isProcessStarted = false;
        startTime = OLogger.getStatusCurrentTimeString();
        Instant start = Instant.now();
        String opatchAutoLogFile = "";
        StringBuffer restoreSucCmd = new StringBuffer();
        // This file holds the log name of an earlier failed restore, so a rerun continues writing
        // to the same log instead of starting a new one.
        String opatchAutoLogFileName = oracleHomePath + File.separator + "restoreLogFile";

        try {
            OPatchOMSEnv.setSessionType("restore");

            if (new File(opatchAutoLogFileName).exists()) {
                opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, OMSSessionHelper.readFile(opatchAutoLogFileName).trim());
            } else {
                opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
            }
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");

            // Check if the resume was already attempted, then restore cannot be
            // executed
            File resumeExeFile = new File(oracleHomePath + File.separator + "resumeExeFile");
            // System.exit does not return or throw, so the catch block does not run and the exit
            // status is 0 even though nothing was restored.
            if (resumeExeFile.exists()) {
                OLogger.println("The restore cannot be executed as the resume was already attempted");
                System.exit(0);
            }

            // Check if predowntime was successful, if yes then there is no need to
            // restore
            File cloneHomeFile = new File(oracleHomePath + File.separator + "CloneHome");
            // Without the CloneHome marker there is no clone to restore from, so the run ends with
            // status 0.
            if (!cloneHomeFile.exists()) {
                OPatchAutoLogger.println("The restore cannot be executed as there is no predowntime failure");
                System.out.println("The restore cannot be executed as there is no predowntime failure");
                System.exit(0);
            }

            // Must be set before getCommandsToRun, because checkOldFileExist replaces this prefix
            // while deregister commands are built.
            cloneOracleHome = OMSUtil.getClonedHomePathForPatching(oracleHomePath);

            String omspatcherPropFile = oracleHomePath + File.separator + "subpatches_temp";
            // subpatches_temp holds the patch IDs; addRollbackCmd reads the same file again to
            // build the clone-home rollback command.
            String patchid = OMSUtil.readFile(omspatcherPropFile);
            OPatchOMSEnv.setSubPatchIDs(patchid.trim());

            String clonedHomePath = OMSUtil.getClonedHomePathForPatching(oracleHomePath);
            OMSUtil.deObfuscatePatchContent(oracleHomePath, clonedHomePath);

            // Writes the restore command file that executeRestoreCmds reads; any exception here
            // arrives in the catch while isProcessStarted is still false, so no log name is saved.
            getCommandsToRun(oracleHomePath);

            // Passwords will be read only if not already set in OPatchOMSEnv
            OPatchAutoLogger.println("User name will be picked from previous session");
            OMSSessionHelper.getUserFromSessionFile();
            if ("".equals(OPatchOMSEnv.getDbPassword())) {
                OMSSessionHelper.getDbPwd();
            }

            if ("".equals(OPatchOMSEnv.getSysmanPwd())) {
                OMSSessionHelper.getSysmanPwd();
            }

            // From here on, a failure writes a Failed status JSON, and the catch saves the log
            // name for the next attempt.
            isStatusSupported = true;
            isProcessStarted = true;

            // execute the restore commands
            restoreSucCmd = executeRestoreCmds(oracleHomePath);

            // Get the repository connection details
            Object[] repoConnDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            // Index 0 carries the repository connection string and index 1 the repository user
            // name.
            String repoConnStr = (String) repoConnDetails[0];
            String repoUserName = (String) repoConnDetails[1];

            // Check if the lock was acquired, if yes then release the lock
            File lockIdFile = new File(StringConstants.getLCMLockIdFile(oracleHomePath));
            // The lock is released only when the lock-id file exists, and the file is then deleted
            // so a later run does not try to release it again.
            if (lockIdFile.exists()) {
                OMSSessionHelper.releaseLock(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), StringConstants.getLCMLockIdFile(oracleHomePath), 1);
                lockIdFile.delete();
            }


            String editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
            File opStatusFile = new File(OPatchOMSEnv.getOperationStatusFilePath());

            // Set the patching edition name to environment object
            OPatchOMSEnv.setPatchingEditionName(editionName);
            // The end-of-operation record is written only when an operation status file is
            // present.
            if (opStatusFile.exists()) {
                OMSSessionHelper.registerOperationInDB(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), "endOP");
            }
            // The edition is dropped before the clone home is deleted, and the session files are
            // removed after both steps.
            OMSSessionHelper.dropEdition(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), editionName);
            OMSUtil.deleteCloneHome(clonedHomePath);

            // Removing CloneHome here means a later restore stops at the CloneHome check instead
            // of running again.
            OMSSessionHelper.removeFile(oracleHomePath + File.separator + "predowntime_success");
            OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(oracleHomePath));
            OMSSessionHelper.removeFile(oracleHomePath + File.separator + "CloneHome");
            OMSSessionHelper.removeFile(StringConstants.getRestoreCmdFile(oracleHomePath));
            OMSSessionHelper.removeFile(oracleHomePath + File.separator + ".omspatcher_storage" + File.separator + "restoreCmdSuc.txt");
            OMSSessionHelper.removeFile(oracleHomePath + File.separator + "subpatches_temp");

            // Deleting the saved log name makes the next session start a fresh log.
            OMSSessionHelper.removeFile(opatchAutoLogFileName);

            endTime = OLogger.getStatusCurrentTimeString();
            Instant end = Instant.now();
            Duration timeElapsed = Duration.between(start, end);
            // toMinutes truncates, so a run of 90 seconds reports "1 Minutes".
            totalPatchTime = String.valueOf(timeElapsed.toMinutes()) + " Minutes";

            // The flag is cleared after writing, so a status JSON is produced only once per run.
            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Successful");
                isStatusSupported = false;
            }
        } catch (Exception e) {
            // The log name is saved only once the commands have started, so a rerun continues the
            // same log.
            if (isProcessStarted) {
                OMSUtil.writeIntoFile(opatchAutoLogFileName, opatchAutoLogFile);
            }

            OMSUtil.writeRestoreCmdSucFile(oracleHomePath, restoreSucCmd);
            endTime = OLogger.getStatusCurrentTimeString();
            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
                isStatusSupported = false;
            }
            OPatchOMSEnv.setOpatchExitCode(1);
            OPatchAutoLogger.println(" There is an exception " + e.getMessage());
            // Only the message is carried forward and the exit code is already set to 1 for the
            // caller.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The restore text is split with the characters of the line separator as delimiters, so empty
     * lines are skipped, and lines containing neither "applypatch" nor "register oms" are dropped.
     * For lines "applypatch A", "register oms R" and "applypatch B", the output is the clone
     * rollback, "rollbackpatch A", the deregister commands for R, then "rollbackpatch B".
     */
    private static void getCommandsToRun(String oracleHomePath) {
        System.out.println("Inside the getCommand to run method");
        ArrayList<String> allCmds = new ArrayList<String>();
        boolean rollbackCmdIncluded = false;
        String restoreFile = StringConstants.getRestoreTextFile(oracleHomePath);
        String fileContent = OMSSessionHelper.readFile(restoreFile);
        StringTokenizer st = new StringTokenizer(fileContent, System.lineSeparator());
        while (st.hasMoreTokens()) {
            String cmd = st.nextToken();

            // Only the first apply line adds the clone-home rollback, so it runs once and comes
            // before any rollbackpatch command.
            if (cmd.indexOf("applypatch") != -1) {
                if (!rollbackCmdIncluded) {
                    allCmds.add(addRollbackCmd(oracleHomePath));
                    rollbackCmdIncluded = true;
                }

                cmd = cmd.replace("applypatch", "rollbackpatch");
                // "-rpu true" is removed from the stored command; executeRestoreCmds adds it back
                // when running the command.
                cmd = cmd.replace("-rpu true", "");
                // Rewrites this patch's rollback SQL list before its command is stored; it throws
                // when rollback_files.sql is missing, which stops the whole restore.
                calculateDelta(oracleHomePath, cmd);
                allCmds.add(cmd);
            } else if (cmd.indexOf("register oms") != -1) {
                ArrayList<String> cmdList = getDeregisterCommands(cmd);
                for(String e: cmdList) {
                    allCmds.add(e);
                }
            } 
        }

        OMSUtil.writeRestoreCmdFile(oracleHomePath, allCmds);
    }


    /**
     * Set as a side effect of checkOldFileExist and read right after that call returns true, so
     * the two calls must stay paired.
     */
    private static String oldRegisterFile = "";
    /**
     * A "-file " command yields a single deregister command ending in -no_old_file. Otherwise a
     * "-file_list" path followed by another " -" option is required, and each listed file yields
     * its own command. For "X deregister oms -file_list /l.txt -core", file f gives "X deregister
     * oms  -file f -no_old_file -core", or "-old_file <path>" when the matching file exists in the
     * original home.
     */
    private static ArrayList<String> getDeregisterCommands(String cmd) {
        ArrayList<String> cmdList = new ArrayList<String>();
        String orgCmd = cmd.replace("register oms", "deregister oms");

        if(orgCmd.indexOf("-file ") != -1) {
            cmdList.add(orgCmd + " -no_old_file");
        } else {
            cmd = orgCmd.substring(0, orgCmd.indexOf("-file_list"));
            // The offset 10 is the length of "-file_list"; the list path runs up to the next " -",
            // and without one substring throws.
            String subStr = orgCmd.substring(orgCmd.indexOf("-file_list") + 10);
            String fileList = subStr.substring(0, subStr.indexOf(" -")).trim();
            String mrsFileList = OMSSessionHelper.readFile(fileList);
            StringTokenizer st = new StringTokenizer(mrsFileList, System.lineSeparator());
            while (st.hasMoreTokens()) {
                String fileName = st.nextToken();
                StringBuffer strBuff = new StringBuffer(cmd);
                strBuff.append(" -file " + fileName);

                if(checkOldFileExist(fileName)) {
                    strBuff.append(" -old_file " + oldRegisterFile);
                } else {
                    strBuff.append(" -no_old_file");
                }

                // The tail from -core onward is copied, or otherwise the tail from -pluginId; one
                // of the two must be present.
                if(orgCmd.indexOf("-core") != -1) {
                    strBuff.append(" " + orgCmd.substring(orgCmd.indexOf("-core")));
                } else {
                    strBuff.append(" " + orgCmd.substring(orgCmd.indexOf("-pluginId")));
                }
                cmdList.add(strBuff.toString());
            }
        }

        return cmdList;
    }

    /**
     * Replaces every occurrence of the clone path with the original home path and checks whether
     * that file exists; on success it also stores the mapped path in oldRegisterFile.
     */
    private static boolean checkOldFileExist(String filename) {
        filename = filename.replace(cloneOracleHome, orgOracleHome);

        if(new File(filename).exists()) {
            oldRegisterFile = filename;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first text after arg up to the next "-", trimmed, or "" when arg is absent. For
     * "-patchHome /p/h -pluginHome /q" with "-patchHome" the result is "/p/h"; a value that itself
     * contains "-" is cut at that hyphen.
     */
    private static String getValueFromCmd(String arg, String cmd) {
        String value = ""; 

        if(cmd.indexOf(arg) != -1) {
            String subStr = cmd.substring(cmd.indexOf(arg) + arg.length()).trim();
            value = subStr.substring(0, subStr.indexOf("-") != -1 ? subStr.indexOf("-") : subStr.length()).trim();
        }

        return value;
    }

    /**
     * Prunes a patch's rollback SQL list. The source list comes from
     * rollback_files_predowntime.sql if present, or else from rollback_files.sql; it is moved to
     * rollback_files_bkp.sql, filtered, and written back to the file it came from, while the
     * backup keeps the full list.
     */
    private static void calculateDelta(String oracleHomePath, String cmd) {
        String patchHome ="";
        String pluginHome = "";
        patchHome = getValueFromCmd("-patchHome", cmd);
        pluginHome = getValueFromCmd("-pluginHome", cmd);

		String predowntimerollbackScript = patchHome + File.separator + "rollback_files_predowntime.sql";
        String rollbackScript = patchHome + File.separator + "rollback_files.sql";
        String rollbackScriptBkp = patchHome + File.separator +"rollback_files_bkp.sql";

        File rollbackScriptFile = new File(rollbackScript);
        File rollbackScriptBkpFile = new File(rollbackScriptBkp);
        File predowntimeRollbackScriptFile = new File(predowntimerollbackScript); 

        // rollback_files.sql is required even when the predowntime list is the one being filtered.
        if (!rollbackScriptFile.exists()) {
            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException("Could not find file to process rollback for sqls : " + rollbackScript);
        }

        // An old backup is deleted first so the rename below has a free target.
        if (rollbackScriptBkpFile.exists() && !rollbackScriptBkpFile.delete()) {
            throw new RuntimeException("Could not delete file while processing rollback sql ops: " + rollbackScriptBkp);
        }

		boolean predowntimeFlag = false;

		if (predowntimeRollbackScriptFile.exists()) {
			System.out.println("The predowntime rollback sql file exists\n");
            predowntimeRollbackScriptFile.renameTo(rollbackScriptBkpFile);
			predowntimeFlag = true;
        } else if (!rollbackScriptFile.renameTo(rollbackScriptBkpFile)) {
            throw new RuntimeException("Internal error: Could not rename file during processing rollback sql ops: [" + rollbackScript + "] to [" + rollbackScriptBkp + "]");
        }

        String rollbackContent = OMSSessionHelper.readFile(rollbackScriptBkp);
        String rollbackExcFiles = "";
        String pluginPatchStorage = "";
        String ohPatchStorage = "";

        // Maps the patch home into patch storage. For "/oh/.omspatcher_storage/123/original_patch"
        // this gives "/oh/.patch_storage/123/", with the trailing separator kept; the Windows
        // paths below rely on that separator before "files/".
        String patchstorage = patchHome.replace(".omspatcher_storage", ".patch_storage").replace("original_patch", "").trim();
        if(OPatchOMSEnv.isWindows()) {
            patchstorage = patchstorage.replace(File.separator, "/");
        }

		ohPatchStorage = patchstorage + File.separator + "files" +File.separator +"oracle.sysman.top.oms" + File.separator + "13.5.0.0.0"  + File.separator + "oracle.sysman.top.oms.symbol"; 
		if(OPatchOMSEnv.isWindows()) {
        	ohPatchStorage = patchstorage + "files/oracle.sysman.top.oms/13.5.0.0.0/oracle.sysman.top.oms.symbol"; 
		}

        if(!pluginHome.equals("")) {
            // The offset 8 skips "plugins" and one separator. For plugin home
            // "/oh/plugins/abc_1.2", the symbol "abc_1.2" gives
            // files/abc/1.2/em.plugin.common.symbol/abc_1.2; the symbol must contain "_".
            String plugin_symbol = pluginHome.substring(pluginHome.indexOf("plugins") + 8);
            pluginPatchStorage = patchstorage + File.separator + "files" +File.separator +plugin_symbol.substring(0, plugin_symbol.indexOf("_")) + File.separator + plugin_symbol.substring(plugin_symbol.indexOf("_") + 1) + File.separator + "em.plugin.common.symbol" + File.separator + plugin_symbol; 

            if(OPatchOMSEnv.isWindows()) {
                pluginPatchStorage = patchstorage + "files/" + plugin_symbol.substring(0, plugin_symbol.indexOf("_")) + "/" + plugin_symbol.substring(plugin_symbol.indexOf("_") + 1) + "/em.plugin.common.symbol/" + plugin_symbol; 
            }
        }

		// Lists files the patch left unchanged; @&PATCH_HOME scripts found in it are not rolled
		// back.
		String unChgFile = OMSSessionHelper.readFile(patchstorage + File.separator + "unchanged_files.txt");

		if(OPatchOMSEnv.isWindows()) {
			unChgFile = OMSSessionHelper.readFile(patchstorage + "/unchanged_files.txt");
		}

        StringBuffer rollbackFileStr = new StringBuffer();
        StringTokenizer st = new StringTokenizer(rollbackContent, System.lineSeparator());
        while (st.hasMoreTokens()) {
            boolean include = true;
            String sqlName = st.nextToken();
            String exactsql = sqlName;

            // Only the script path before the first space is tested, but the whole line, arguments
            // included, is kept when the script is included.
            if(sqlName.indexOf(" ") != -1) {
                exactsql = sqlName.substring(0, sqlName.indexOf(" ")).trim();
            }

            // Recompile and synonym-cleanup scripts are always kept; this branch leaves include
            // set to true.
            if(exactsql.contains("admin_recompile_invalid") || exactsql.contains("admin_cleanup_synonyms")) {
            } else if( exactsql.startsWith("@&ORACLE_HOME")) {

				File sqlFile = new File(exactsql.replaceFirst("@&ORACLE_HOME", ohPatchStorage));
				if(!sqlFile.exists()) {
					include = false;
				}
            } else if(exactsql.startsWith("@&PLUGIN_HOME")) {
                File sqlFile = new File(exactsql.replaceFirst("@&PLUGIN_HOME", pluginPatchStorage));
                if(!sqlFile.exists()) {
                    include = false;
                }
            } else if( exactsql.startsWith("@&PATCH_HOME")) {
                if(OPatchOMSEnv.isWindows()) {
    				exactsql = exactsql.replaceFirst("@&PATCH_HOME/", "");
                } else {
    				exactsql = exactsql.replaceFirst("@&PATCH_HOME", "");
                }

				// This is a substring test, so a relative path that is part of any entry in the
				// unchanged list drops the script.
				if (unChgFile.contains(exactsql)) {
					include = false;
				}
            } 

            if(include) {
                rollbackFileStr.append(sqlName);
                // Lines are joined with "\n" on every platform, unlike the platform separator used
                // when splitting.
                rollbackFileStr.append("\n");
            } else {
                OPatchAutoLogger.println("----------Removing the file from rollback  " + sqlName);
            }
        }

		if(predowntimeFlag) {
			OMSUtil.writeRollbackFile(predowntimerollbackScript, rollbackFileStr);
		} else {
			OMSUtil.writeRollbackFile(rollbackScript, rollbackFileStr);
		}
    }

    /**
     * Commands already present in the success file are skipped, and the rest run in file order
     * until one fails. The returned buffer holds only the commands that succeeded in this call,
     * joined by ";".
     */
    private static StringBuffer executeRestoreCmds(String oracleHomePath) {

        System.out.println("Inside the execute Restore cmd method");
        StringBuffer restoreSucCmd = new StringBuffer();
        File restoreSucFile = new File(StringConstants.getRestoreCmdSucFile(oracleHomePath));
        String sucCmd = "";
        if (restoreSucFile.exists()) {
            sucCmd = OMSSessionHelper.readFile(StringConstants.getRestoreCmdSucFile(oracleHomePath));
        }
        StringBuffer cmdStrBuf = new StringBuffer(sucCmd);

        try (BufferedReader br = new BufferedReader(new FileReader(StringConstants.getRestoreCmdFile(oracleHomePath)))) {
            String command;
            while ((command = br.readLine()) != null) {

                // This is a substring test; a stored rollbackpatch command still matches its
                // recorded form, which has " -rpu true" appended.
                if (cmdStrBuf.indexOf(command) == -1) {

                    SystemCall.ExecReturn rs = null;
                    System.out.println("command " + command);

                    if (command.indexOf("deregister oms") != -1) {
                       // Deregister commands receive the sysman password, rollbackpatch commands
                       // get all passwords built from the database password, and any other command
                       // runs without one.
                       rs = SystemCall.runtimeExec(new String[]{command}, null,null, OPatchOMSEnv.getSysmanPwd(), false);
                    } else if (command.indexOf("rollbackpatch") != -1) {
                        command = command + " -rpu true";
                        rs = SystemCall.runtimeExec(new String[]{command}, null,null, OPatchOMSEnv.getAllPwds(OPatchOMSEnv.getDbPassword()), false);
                    } else {
                        rs = SystemCall.runtimeExec(command);
                    }

                    // A command counts as failed when its result is not OK or when its result text
                    // contains "FAILED".
                    if (!rs.isOK() || rs.toString().contains("FAILED")) {

                        String normalOutput = rs.getNormalMessage();
                        String errorOutput = rs.getErrorMessage();
                        // treat missing output as empty
                        if (normalOutput == null) { normalOutput = ""; }
                        if (errorOutput == null) { errorOutput = ""; }
                        String msg = normalOutput + errorOutput;

                        String errorMsg = OLogger.getString(command + " is failed to run", new Object[] { msg });
                        OLogger.printlnOnLog(errorMsg);
                        OPatchAutoLogger.println(errorMsg);
                        OPatchAutoLogger.println(rs.toString());
                        // Records the commands that succeeded in this call before throwing, so a
                        // rerun skips them.
                        OMSUtil.writeRestoreCmdSucFile(oracleHomePath, restoreSucCmd);
                        endTime = OLogger.getStatusCurrentTimeString();
                        if (isStatusSupported) {
                            OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
                            isStatusSupported = false;
                        }
                        OPatchOMSEnv.setOpatchExitCode(1);
                        // This exception is caught by the generic handler below, which rethrows
                        // with the same message; the status flag is already cleared, so no second
                        // JSON is written.
                        throw new RuntimeException(errorMsg);
                    } else {
                        String normalOutput = rs.getNormalMessage();
                        String successMsg = OLogger.getString(command + " is Successfully run", new Object[] { normalOutput });
                        OLogger.printlnOnLog(successMsg);
                        OPatchAutoLogger.println(rs.toString());
                        restoreSucCmd.append(command);
                        restoreSucCmd.append(";");
                    }
                }
            }
        } catch (IOException e) {
            // Reached when, for example, the restore command file cannot be opened or read.
            endTime = OLogger.getStatusCurrentTimeString();
            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
                isStatusSupported = false;
            }
            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            endTime = OLogger.getStatusCurrentTimeString();
            if (isStatusSupported) {
                OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
                isStatusSupported = false;
            }
            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        }
        return restoreSucCmd;
    }

    /**
     * Builds "<home>/OMSPatcher/omspatcher  rollback -id <ids> -oh <clone> -silent -bitonlyallow",
     * using omspatcher.bat on Windows. If any step throws, the command built up to that point is
     * returned.
     */
    private static String addRollbackCmd(String oracleHomePath) {
        System.out.println("Creating the rollback command");
        StringBuffer command = new StringBuffer();

        try {
            command.append(oracleHomePath);
            command.append(File.separator);
            command.append("OMSPatcher");
            command.append(File.separator);

            if (OPatchOMSEnv.isWindows()) {
                command.append("omspatcher.bat ");
            } else {
                command.append("omspatcher ");
            }
            command.append(" rollback -id ");
            String omspatcherPropFile = oracleHomePath + File.separator + "subpatches_temp";
            String patchid = OMSUtil.readFile(omspatcherPropFile);
            command.append(patchid.trim());

            command.append(" -oh ");
            String clonedHomePath = OMSUtil.getClonedHomePathForPatching(oracleHomePath);
            command.append(clonedHomePath);
            command.append(" -silent -bitonlyallow");
        } catch (Exception e) {
        }

        System.out.println("The rollback command is " + command.toString());
        return command.toString();
    }
}
