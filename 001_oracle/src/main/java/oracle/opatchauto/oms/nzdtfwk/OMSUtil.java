/*
 * Builds a cloned copy of an Oracle home, runs external commands, and reads and writes the
 * property, text and JSON files that carry patching state between runs. cloneHome drives cloning:
 * it deletes any recorded clone through deleteCloneHome, then createClonedHome runs its checks
 * before createClone copies the home, attaches the copy and records its path in a properties file
 * and in OPatchOMSEnv. The command helpers wrap Runtime.exec with stderr drained on its own
 * thread, and the OPatch wrappers pass getCommandOutput's readers to parseOpatchOuput.
 * writeOmspatcherStatusJson records the action history and latestOmspatcherStatus prints it.
 * Static state is shared by every caller: the copy progress counter, the search name and result
 * list, and one Gson.
 */
package oracle.opatchauto.oms.nzdtfwk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Stream;

import oracle.opatch.OPatchSDK;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OMSSPBPatchingSession;
import oracle.opatchauto.oms.OMSSPBPrerequisiteUtil;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSUtil {
    /**
     * Platform separator used to join paths inside the command strings built for the attach and
     * detach scripts, so Windows commands get backslash paths.
     */
    private static final String FS = File.separator;
    /**
     * Progress counter shared by every copy call. It is static and no caller resets it, so the
     * cadence of progress dots carries on from one copyDirectory run into the next.
     */
    private static int count = 0;
    /**
     * Set by searchDirectory and read by search during the recursion. Matching compares it with
     * lowercased file names, so it only matches when it is given in lowercase.
     */
    private static String fileNameToSearch;
    /**
     * Matches collect here across every searchDirectory call, and nothing in this class clears the
     * list. validatePatch's count therefore includes paths found by any earlier search in the same
     * JVM.
     */
    private static List<String> result = new ArrayList<>();
    /**
     * One Gson instance serves both the action status JSON and the add-OMS status JSON, for
     * reading and for writing.
     */
    private static Gson gson = new Gson();


    /**
     * Runs the clone step on its own: it builds the clone of args[0] beside it through
     * createClonedHome and, on success, returns normally, with the clone path already recorded by
     * createClone.
     */
    public static void main (String[] args) {
        OMSUtil obj = new OMSUtil();
        // Two arguments are required, or reading them throws. A failed clone exits with status 1.
        String oldOracleHome = args[0];
        String newOracleHome = args[1];
        boolean returnVal;
        try{
            returnVal = createClonedHome(oldOracleHome);
            if(!returnVal) {
                System.exit(1);
            }
        } catch (Exception e) {
            OLogger.println("Creating the clone home failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Method to get the patch id by reading the name of the parent folder from the location passed in the function
     * @param parentAbsPath Absolute path of the folder containing the parent folder
     * @return parentFolderName that is the name of folder under the dir passed in the function
     * @throws IOException
     */
    public static String getPatchId(String parentAbsPath) throws IOException {
        // Each of the failure cases below logs and returns null instead of throwing, and
        // spbPatchApplyUtil skips the post patch when it gets null.
        if (!Files.exists(Paths.get(parentAbsPath))) {
            OPatchAutoLogger.println(parentAbsPath + " does not exist");
            return null;
        } else if (!Files.isDirectory(Paths.get(parentAbsPath))) {
            OPatchAutoLogger.println(parentAbsPath + " is not a directory");
            return null;
        }
        // Only subdirectories count; plain files beside them are ignored. The folder name is the
        // result, so a patch staged as base/p1 with one folder p1 yields "p1". listFiles returns
        // null on an I/O error, and that case, like zero or two or more folders, takes the
        // invalid-patch branch.
        File[] directories = new File(parentAbsPath).listFiles(File::isDirectory);
        if (directories != null && directories.length == 1) { // Ensure only one directory exists
            return directories[0].getName();
        } else {
            OPatchAutoLogger.println("Invalid patch : " + parentAbsPath);
            return null;
        }
    }

    /**
     * Function to get the path for the cloned home for the new OH to be created for patching
     * @param oracleHomePath to get the path for the cloned home based on given OH
     * @return path of the cloned oracle home
     * @throws IOException
     */
    public static String getClonedHomePathForPatching(String oracleHomePath) throws IOException {
        // Returns "" when the NZDT properties file does not exist, which cloneHome takes as "no
        // clone recorded". When the file exists but lacks CLONED_HOME_PATH, Properties.getProperty
        // returns null. createClone writes this key with forward slashes, so Properties.load does
        // not read backslashes as escape characters.
        String omspatcherPropFile = StringConstants.getNZDTPatchingPropertyFile(oracleHomePath);
        File propFile = new File(omspatcherPropFile);
        String clonedHomePath = "";
        if(propFile.exists()) {
            FileInputStream fis = new FileInputStream(propFile);
            Properties prop = new Properties();
            prop.load(fis);
            fis.close();
            clonedHomePath = prop.getProperty("CLONED_HOME_PATH");
        }
        return clonedHomePath;
    }
    /*This method is for creating cloned directory*/
    private static boolean createClonedHome(String oldOracleHome) throws IOException {
        OPatchAutoLogger.println("Checking if the " + oldOracleHome + " is valid");
        if(!OMSUtil.checkValidHome(oldOracleHome)) {
            return false;
        }

        System.out.println("Checking if the required space is available");
        OPatchAutoLogger.println("Checking if the required space is available");
        if(!checkSpace(oldOracleHome)) {
            return false;
        }

        if(!isParentDirAccesible(oldOracleHome)) {
            return false;
        }
        System.out.println("Creating the home for the patching "+" -- Start Time (" +getTimeStamp()+")");
        OPatchAutoLogger.println("Creating the home for the patching -- Start Time(" +getTimeStamp()+")");
        if(!createClone(oldOracleHome)) {
            return false;
        }

        // The path comes from OPatchOMSEnv, which createClone sets as its last step, so this read
        // must follow createClone. The check then confirms that the copy contains the instance
        // mapping file.
        String newOracleHome = OPatchOMSEnv.getClonedHome();
        OPatchAutoLogger.println("Checking if the " + newOracleHome + " is valid");
        if(!OMSUtil.checkValidHome(newOracleHome)) {
            return false;
        }
        return true;
    }

    /**
     * This method will fetch all the list of plugins deployed for sources from gc_oms_info and sysman.gc_current_deployed_plugin tables
     * @param password
     * @return list of CurrentDeployPlugin from DB
     * @throws IOException
     */
    public static List<CurrentDeployPlugin> getListOfPluginsFromDB(String password)  throws IOException{
        // Each row becomes one CurrentDeployPlugin holding the first six columns. A SQLException
        // is printed and not rethrown, so the caller gets the plugins read before the failure,
        // possibly an empty list. When the loop throws, the close below is skipped.
        ArrayList<CurrentDeployPlugin> pluginList = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = OMSSessionHelper.executeQuery("select distinct PLUGIN_ID,VERSION,PLUGIN_NAME,DESTINATION_TYPE,CONTENT_TYPE,PLUGIN_HOME,REV_VERSION from gc_oms_info,sysman.gc_current_deployed_plugin where destination_type = 'OMS' and DESTINATION_NAME = host_url and server_name = 'EMGC_OMS1'", "sysman",password);
            while (rs.next()) {
                CurrentDeployPlugin plugin = new CurrentDeployPlugin();
                plugin.setPluginID(rs.getString(1));
                plugin.setVersion(rs.getString(2));
                plugin.setPlugin_Name(rs.getString(3));
                plugin.setDestination_type(rs.getString(4));
                plugin.setContent_Type((rs.getString(5)));
                plugin.setPlugin_Home(rs.getString(6));
                pluginList.add(plugin);

            }
            // Closing the connection that executeQuery opened closes its statement and result set.
            rs.getStatement().getConnection().close();

        }catch(SQLException e) {

            e.printStackTrace();
        }



        return pluginList;
    }
    /**
     * This method checks if the oracle home is valid and contains emInstanceMapping.properties
     * @param path
     * @return true if the oraclehome is valid
     */
    public static boolean checkValidHome(String path) {
        // A home counts as valid when its sysman/config/emInstanceMapping.properties exists. The
        // path is joined with forward slashes, which java.io.File also accepts on Windows.
        String filePath = path + "/sysman/config/emInstanceMapping.properties";
        if(checkValidPath(filePath)) {
            OPatchAutoLogger.println("Valid Oracle Home: "+path);
            return true;
        } else {
            OPatchAutoLogger.println("Not a valid Oracle Home: "+path);
            return false;
        }
    }

    public static boolean isWindows() {
        // Lowercases os.name and looks for "win" anywhere in it, so "Windows Server" and "windows
        // 10" both give true. Every command builder here uses this to choose between .sh scripts
        // and .cmd scripts run through cmd.exe /C.
        String OS = System.getProperty("os.name").toLowerCase();
        return (OS.indexOf("win") >= 0);
    }
    /**
     * This method executes the command and always returns true; if the command fails it only prints that it has failed without failing omspatcher
     */
    private static boolean executeCommand(String command, boolean showOnConsole) {
        // Runtime.exec with one string splits it at whitespace and starts the program directly,
        // with no shell. On Windows the cmd.exe /C prefix supplies a shell. The child's exit
        // status is not checked and exceptions only print a message, so callers get true on every
        // path.
        if(isWindows())
            command = "cmd.exe /C " + command ;
        OPatchAutoLogger.println("The command after checking the OS is " + command);
        String line;

        try{
            Runtime run = Runtime.getRuntime();
            Process pr = run.exec(command);
            // The output is read before the wait, and stderr is read and dropped alongside, so a
            // command with more output than a pipe holds does not block on it.
            drainErrorStream(pr, OutputStream.nullOutputStream());
            BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream ()));
            while ( (line = buf.readLine()) != null) {
                if (showOnConsole) {
                    System.out.println(line);
                }
                OPatchAutoLogger.println(line);
            }
            pr.waitFor();
        } catch (Exception e) {
            System.out.println("The command : " + command + " failed");
        }
        return true;
    }
    /* Reads the error stream of the process into out in a thread of its own */
    private static Thread drainErrorStream(Process pr, OutputStream out) {
        // The thread copies stderr until the process closes it, while the caller reads stdout on
        // its own thread; reading both ends in one thread could stall once either pipe fills. An
        // IOException just ends the thread, and the returned Thread lets getCommandOutput join it
        // before using the bytes.
        Thread errorReader = new Thread(() -> {
            try {
                pr.getErrorStream().transferTo(out);
            } catch (IOException e) {
            }
        });
        errorReader.start();
        return errorReader;
    }
    /**
     * With a null envArr (what checkForTempDir returns when no temp folder is set) the call goes
     * to the other overload without console echo. Otherwise Runtime.exec uses envArr as the
     * child's complete environment in place of the parent's, so the child sees only the entries
     * given.
     */
    public static boolean executeCommand(String command, String[] envArr) {
        if(envArr == null) {
            return executeCommand(command, false);
        }
        if(isWindows())
        {
            command = "cmd.exe /C " + command ;
        }
        OPatchAutoLogger.println("The command after checking the OS is " + command);

        OPatchAutoLogger.println("Env variables passed are " + String.join(",", envArr));

        String line;

        try {
            Runtime run = Runtime.getRuntime();
            Process pr = run.exec(command, envArr);
            drainErrorStream(pr, OutputStream.nullOutputStream());
            BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            while ((line = buf.readLine()) != null) {
                OPatchAutoLogger.println(line);
            }
            pr.waitFor();
        } catch (Exception e) {
            System.out.println("Excpetion is : " + e);
            System.out.println("The command : " + command + " failed");
        }
        return true;
    }

    /**
     * This method runs a passes command and returns a map. Map contains the input stream and error stream if any.
     * It expects the exit value of the command to be true(0). If the value is not true(0), It logs and exception
     * @param command
     * @return
     * @throws Exception
     */
    public static Map<String, BufferedReader> getCommandOutput(String command) throws Exception {
        // Returns readers under the keys "input.stream" and "error.stream", each over bytes
        // already held in memory, so they can be read after the process has gone. Any failure, a
        // non-zero exit included, ends as a RuntimeException whose message names the command; the
        // inner throw is caught below and replaced with one carrying the same message.
        if(isWindows())
            command = "cmd.exe /C " + command ;
        OPatchAutoLogger.println("The command after checking the OS is " + command);

        try{
            Runtime run = Runtime.getRuntime();
            Process pr = run.exec(command);
            // Both streams are read to their end while the command runs, as a command waits once
            // a full pipe is not read; callers read the output after the command has exited.
            ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
            // stdout is read to its end on this thread while the helper thread drains stderr. The
            // join waits for that thread before errorOut is copied, so the error reader gets all
            // of stderr.
            Thread errorReader = drainErrorStream(pr, errorOut);
            byte[] inputOut = pr.getInputStream().readAllBytes();
            int exitValue = pr.waitFor();
            errorReader.join();
            BufferedReader errorBuf = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errorOut.toByteArray())));
            BufferedReader inputBuf = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(inputOut)));
            Map<String, BufferedReader> outputMap = new HashMap<String, BufferedReader>();
            outputMap.put("input.stream", inputBuf);
            outputMap.put("error.stream", errorBuf);
            // On a non-zero exit only stdout is written to the log, and reading it uses up the
            // input reader in the map. The map is not returned in that case.
            if (exitValue != 0) {
                OPatchAutoLogger.println("The exit value of the command : " + command + " is " +  exitValue + " \n");
                parseOpatchOuput(outputMap, true, false);
                throw new RuntimeException("The command : " + command + " failed");
            }
            return outputMap;

        } catch (Exception e) {
            OPatchAutoLogger.println("The command : " + command + " failed");
            OLogger.println("The command : " + command + " failed");
            throw new RuntimeException("The command : " + command + " failed");
        }
    }

    /**
     * Function to get the current timestamp for the log and console messages
     * @return timestamp
     */
    private static String getTimeStamp() {
        //Get the timestamp
        Date date = new Date();
        Timestamp ts=new Timestamp(date.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return formatter.format(ts);
    }
    /*Method for creation of target home*/
    public static void createHome(String oracleHomePath) {
        String cloneHomeName = "cloneOMSHome_13500";
        String cloneOracleHome = new File(oracleHomePath).getParent() + File.separator + cloneHomeName;
        String[] envArgs = checkForTempDir();
        if(new File(cloneOracleHome).exists()) {

            // Detach the existing clone home
            String execCmd = oracleHomePath+ FS+"oui"+FS+"bin"+FS+"detachHome.sh ORACLE_HOME="+cloneOracleHome;
            if(isWindows())
                execCmd = oracleHomePath+ FS+"oui"+FS+"bin"+FS+"detachHome.cmd ORACLE_HOME="+cloneOracleHome + " -nowait";

            executeCommand(execCmd, envArgs);
        } else {
            //create the location for cloned home if not exist
            new File(cloneOracleHome).mkdir();
        }

        //Attach the existing clone home
        String cloneCmd = oracleHomePath + FS + "oui" + FS+"bin" + FS+"attachHome.sh ORACLE_HOME="+cloneOracleHome+" ORACLE_HOME_NAME="+cloneHomeName+" -invPtrLoc "+oracleHomePath+FS+"oraInst.loc";
        if(isWindows())
            cloneCmd = oracleHomePath + FS + "oui" + FS+"bin" + FS+"attachHome.cmd ORACLE_HOME="+cloneOracleHome+" ORACLE_HOME_NAME="+cloneHomeName + " -nowait";

        executeCommand(cloneCmd, envArgs);
    }


    /**
     * Function to create the cloned oracle home. Copies the current oh and attaches the copy as the cloned oh
     * @param orgOracleHome current oracle home
     * @return true if cloning was successful else throws exception
     * @throws IOException
     */
    /*Check for the clone directory in Oracle base and cloning to that directory*/
    private static boolean createClone(String orgOracleHome) throws IOException {
        // The clone always goes to a folder with a fixed name under the original home's parent;
        // for /u01/app/oms that is /u01/app/cloneOMSHome_13500. Attaching uses the copied script
        // and the copied oraInst.loc, so it must follow the copy. The method returns true or
        // throws, as copyDirectory and the property write let their exceptions through.
        Date date = new Date();
        Timestamp ts = new Timestamp(date.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String cloneOracleHome;
        cloneOracleHome = new File(orgOracleHome).getParent() + File.separator+ "cloneOMSHome_13500";
        String cloneHomeName = "cloneoms_13500";
        OPatchAutoLogger.println("Copy the bits from " + orgOracleHome + " to " + cloneOracleHome);
        System.out.println("Copy the bits from " + orgOracleHome + " to " + cloneOracleHome);
        copyDirectory(orgOracleHome, cloneOracleHome);
        System.out.println("Completed the bits copy to " + cloneOracleHome);
        OPatchAutoLogger.println("Completed the bits copy to " + cloneOracleHome);
        String cloneCmd = cloneOracleHome + FS+"oui" + FS+"bin" + FS + "attachHome.sh ORACLE_HOME="+cloneOracleHome+" ORACLE_HOME_NAME="+cloneHomeName+" -invPtrLoc "+cloneOracleHome+FS+"oraInst.loc";
        if(isWindows())
            cloneCmd = cloneOracleHome + FS+"oui" + FS+"bin" + FS+"attachHome.cmd ORACLE_HOME="+cloneOracleHome + " ORACLE_HOME_NAME="+cloneHomeName + " -nowait";
        OPatchAutoLogger.println("Attaching the home " + cloneOracleHome);
        String[] envArgs = checkForTempDir();
        executeCommand(cloneCmd, envArgs);

        //path to add the new cloned home path
        OPatchAutoLogger.println("Writing the clonehome value into properties file");
        String omspatcherPropFile = StringConstants.getNZDTPatchingPropertyFile(orgOracleHome);
        // The path is stored with forward slashes because Properties.load treats a backslash as an
        // escape character; C:\app\cloneOMSHome_13500 is written as C:/app/cloneOMSHome_13500 and
        // reads back intact in getClonedHomePathForPatching.
        cloneOracleHome = cloneOracleHome.replace(File.separator, "/");
        // A home that no patching session has run on yet has no storage folder.
        new File(omspatcherPropFile).getParentFile().mkdirs();
        // PrintWriter truncates the file, so the file ends up holding only this one key, whatever
        // it held before.
        PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
        pw.println("CLONED_HOME_PATH=" + cloneOracleHome);
        pw.close();
        OPatchAutoLogger.println("CLONED_HOME_PATH="+ cloneOracleHome);
        OPatchOMSEnv.setClonedHome(cloneOracleHome);
        return true;
    }

    /**
     * This method will delete the cloned home that is the passed argument by detaching and deleting the directory
     * @param cloneHome
     * @return boolean true if th operation went well else throws exception
     * @throws IOException
     */
    public static boolean deleteCloneHome(String cloneHome) throws IOException {
        // The detach uses the clone's own script, so it must run before removeDir deletes the
        // folder. executeCommand reports success whatever happens, so removal goes ahead even when
        // the detach fails, and the method returns true unless an exception escapes.
        String execCmd = cloneHome+FS+"oui"+FS+"bin"+FS+"detachHome.sh ORACLE_HOME="+cloneHome;
        if(OMSUtil.isWindows()) {
            execCmd = cloneHome + FS + "oui" + FS + "bin" + FS + "detachHome.cmd ORACLE_HOME=" + cloneHome + " -nowait";
        }

        //call the detach clone home
        OPatchAutoLogger.println("Detaching the old clone home " + cloneHome);
        String[] envArgs = checkForTempDir();
        OMSUtil.executeCommand(execCmd, envArgs);

        //delete clone home
        OPatchAutoLogger.println("Deleting the old clone home " + cloneHome);
        System.out.println("Deleting the old clone home " + cloneHome);
        removeDir(new File(cloneHome));
        return true;
    }
    /*Check for space before cloning directory*/
    private static boolean checkSpace(String path) {
        String parentPath = new File(path).getParent();
        OPatchAutoLogger.println("parentpath" + parentPath);
        String mw_size = null;
        Long l_mwsize;
        long spaceused, spaceavail;
        try {
            // Windows skips the measurement and passes. Anything that throws below, including
            // output that is not a number and fails parseLong, also passes through the catch.
            if(OMSUtil.isWindows()) {
                return true;
            }

            // execCmd returns the first tab-separated field of du's output. For the output
            // "2048<TAB>/u01/app/oms" it returns "2048", which becomes 2048 * 1024 = 2,097,152
            // bytes to compare with the free space usable on the parent's file system.
            mw_size = execCmd("du -s " + path);
            l_mwsize = Long.parseLong(mw_size);
            OPatchAutoLogger.println("size" + l_mwsize);
            /*Since output of du command is in blocks */
            spaceused = l_mwsize * 1024;

            spaceavail = new File(parentPath).getUsableSpace();
            OPatchAutoLogger.println("old mw size " + l_mwsize +" available space: "+spaceavail);
            OPatchAutoLogger.println("old mw size space " + spaceused +" available space: "+spaceavail);
            if(spaceavail >= spaceused) {
                OPatchAutoLogger.println("Sufficient space available for cloning");
                return true;
            }
            else {
                OPatchAutoLogger.println("Required space is not available");
                System.out.println("\nRequired space is not available. Check the logs for more information");
                System.out.println("");
                return false;

            }

        } catch (Exception e) {
            OPatchAutoLogger.println("Error in checkSpace function during running Exec command");
            // Catching any Exception externally to avoid any issue with Exec command
            // This way we won't have to suppress a disk space check but rather have it continue

            return true;
        }
    }
    /*Check for parent directory permissions*/
    private static boolean isParentDirAccesible(String src) {
        // The clone folder is created inside the home's parent, so that parent must be readable,
        // writable and searchable (execute) for the copy and the attach to work.
        Path path = Paths.get(new File(src).getParent());
        if (Files.isReadable(path) && Files.isWritable(path) && Files.isExecutable(path)) {
            return true;
        } else {
            OLogger.println("ClonedHome cannot be created as the parent directory of the omshome " + src +" does not have the required permission");
            return false;
        }
    }

    private static boolean checkValidPath(String path) {
        // Existence alone decides the result: a file or a directory at the path both count, and
        // nothing is checked about permissions or content.
        OPatchAutoLogger.println("checkValidPath function "+path);
        if(new File(path).exists()) {OPatchAutoLogger.println(path + " Dir is exist");
            return true;
        } else {
            OPatchAutoLogger.println("Error: " + path + " Dir does not exist.");
            return false;
        }
    }
    /*Method called before execute operation to store patchloc value in property file*/
    public static void writeExecuteFile(String orgOracleHome, String txtFileLocation) {
        // Writes key=value lines that readExecuteFile reads back to resume a session. On Windows,
        // separators in patch_loc and in execution_txt are turned into forward slashes, because
        // Properties.load reads a backslash as an escape.
        String omspatcherPropFile = StringConstants.getResumePropertyFile(orgOracleHome);
        StringBuffer strBuff = new StringBuffer();
        try
        {
            if (OPatchOMSEnv.isWindows() && OPatchOMSEnv.getPatchloc().contains(File.separator))
            {
                strBuff.append("patch_loc=" + OPatchOMSEnv.getPatchloc().replace(File.separator, "/"));
            }
            else
            {
                strBuff.append("patch_loc=" + OPatchOMSEnv.getPatchloc());
            }
            strBuff.append("\noper_type=" + OPatchOMSEnv.getSessionType());
            strBuff.append("\nskip_start=" + OPatchOMSEnv.isSkipStartOms());
            strBuff.append("\nedition=" + OPatchOMSEnv.getPatchingEditionName());
            strBuff.append("\nexecution_txt=" + txtFileLocation.replace(File.separator, "/"));
            strBuff.append("\nscript_loc=" + OMSSessionHelper.scriptName);
            Properties p = OPatchOMSEnv.getOPatchProperties();
            // Boolean.valueOf is true only for "true" in any case. So "TRUE" is written as it
            // stands, while "yes", any other value, or a missing key all become false.
            String hostKeyCheck = p.getProperty("OMSPatcher.OMS_DISABLE_HOST_CHECK");
            if (hostKeyCheck != null)
            {
                Boolean b = Boolean.valueOf(hostKeyCheck);
                if (b.booleanValue()) {
                    strBuff.append("\nOMSPatcher.OMS_DISABLE_HOST_CHECK=" + hostKeyCheck);
                }
                else
                {
                    strBuff.append("\nOMSPatcher.OMS_DISABLE_HOST_CHECK=false");
                }
            }
            else
            {
                strBuff.append("\nOMSPatcher.OMS_DISABLE_HOST_CHECK=false");
            }
            // Every exception in building the content is swallowed, for example a null patch
            // location on Windows, and writeIntoFile swallows its own errors too. The resume file
            // is then left as it was.
            writeIntoFile(omspatcherPropFile, strBuff.toString());
        }
        catch (Exception e) {}
    }
    public static void writeRestoreFile(String oracleHome)
    {
        // Overwrites the restore text file with the trimmed success command held in OPatchOMSEnv;
        // errors are ignored.
        String restoreFile = StringConstants.getRestoreTextFile(oracleHome);
        try
        {
            writeIntoFile(restoreFile, OPatchOMSEnv.getSuccessCmd().trim());
        }
        catch (Exception e) {}
    }
    public static void writeIntoFile(String fileName, String content)
    {
        try
        {
            // PrintWriter creates or truncates the file and encodes with the platform default
            // charset; println adds one line separator at the end. A missing parent folder or any
            // other error is swallowed, so the caller cannot tell whether the write happened.
            PrintWriter pw = new PrintWriter(fileName);
            pw.println(content);
            pw.close();
        }
        catch (Exception e) {}
    }

    public static void writeRestoreCmdFile(String oracleHome, ArrayList<String> cmdList)
    {
        String restoreCmdFile = StringConstants.getRestoreCmdFile(oracleHome);
        try
        {
            // The file is truncated first. Each command is printed with println and then
            // System.lineSeparator() is printed with println, so every command is followed by
            // three line separators: ["a","b"] gives a, two empty lines, b, two empty lines.
            PrintWriter pw = new PrintWriter(restoreCmdFile);
            for (String e : cmdList)
            {
                pw.println(e);
                pw.println(System.lineSeparator());
            }
            pw.close();
        }
        catch (Exception e) {}
    }

    public static void writeRestoreCmdSucFile(String oracleHome, StringBuffer sucCmds)
    {
        String restoreFile = StringConstants.getRestoreCmdSucFile(oracleHome);
        try
        {
            // Appends, creating the file when it is missing, and adds no separator, so the
            // caller's StringBuffer must carry its own line breaks. Errors are ignored.
            Files.write(Paths.get(restoreFile), sucCmds.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (Exception e) {}
    }

    public static void writeRollbackFile(String rollbackFile, StringBuffer sqls) {
        try {
            // CREATE with TRUNCATE_EXISTING replaces any earlier content with these SQL
            // statements, written as UTF-8.
            Files.write(Paths.get(rollbackFile), sqls.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) {
        }
    }

    public static void readExecuteFile(String orgOracleHome)
    {
        String omspatcherPropFile = StringConstants.getResumePropertyFile(orgOracleHome);
        try
        {
            // Reads back the keys written by writeExecuteFile. On Windows patch_loc is not
            // restored, so OPatchOMSEnv keeps whatever patch location it already has. A missing
            // skip_start parses as false, and a missing file is printed as a stack trace instead
            // of being thrown.
            FileInputStream fis = new FileInputStream(omspatcherPropFile);
            Properties prop = new Properties();
            prop.load(fis);
            fis.close();
            if (!isWindows()) {
                OPatchOMSEnv.setPatchloc(prop.getProperty("patch_loc"));
            }
            OPatchOMSEnv.setSessionType(prop.getProperty("oper_type"));
            OPatchOMSEnv.setSkipStartOms(Boolean.parseBoolean(prop.getProperty("skip_start")));
            OPatchOMSEnv.setPatchingEditionName(prop.getProperty("edition"));
        }
        catch (Exception e)
        {
            System.out.println("The exception ");
            e.printStackTrace();
        }
    }

    public static String getProperty(String key, String fileName)
    {
        String value = "";
        try{
            if(new File(fileName).exists()){
                FileInputStream fis = new FileInputStream(fileName);
                Properties prop = new Properties();
                prop.load(fis);
                fis.close();
                value = prop.getProperty(key);
            } else {
                OPatchAutoLogger.println("The file does not exist "+ fileName);
            }
        } catch (Exception e) {
            OPatchAutoLogger.println("Error in reading the file "+ fileName);
        }
        return value;
    }

    /*Method to read any file*/
    public static String readFile(String fileName) {
        String content = "";
        try
        {
            // Decodes with the platform default charset and returns "" after printing the stack
            // trace when reading fails.
            content = new String(Files.readAllBytes(Paths.get(fileName)));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return content;
    }

    /* Method to execute any command*/
    public static String execCmd(String cmd) throws java.io.IOException {
        // The command is split at whitespace and run without a shell, and the method does not wait
        // for the process. Scanner with a space delimiter takes everything up to the first space,
        // and the split keeps the part before the first tab. Empty output returns "".
        Process proc = Runtime.getRuntime().exec(cmd);
        InputStream is = proc.getInputStream();
        Scanner s = new Scanner(is).useDelimiter(" ");

        if(s.hasNext()) {
            String [] val = s.next().split("\t");
            OPatchAutoLogger.println("val  "+val[0]);
            return val[0];
        } else {
            return "";
        }
    }

    /*used for deleting clone home before cloning*/
    public static void removeDir(File element) {
        // Children are removed before their parent because File.delete only removes empty
        // directories. The boolean results of delete are not checked, so anything that cannot be
        // deleted stays without notice.
        if (element.isDirectory()) {
            for (File sub : element.listFiles()) {
                removeDir(sub);
            }
        }
        element.delete();
    }

    public static void cloneHome(String oracleHomePath) throws IOException {
        String clonedHomePath = OMSUtil.getClonedHomePathForPatching(oracleHomePath);
        // When a clone path is recorded, the old clone is detached and deleted before a new one is
        // built. A clone that fails throws; otherwise both branches record the source as the
        // original home.
        if(!clonedHomePath.equals("")) {

            //delete the old clone home
            OPatchAutoLogger.println("Started deleting clone home "+clonedHomePath+" -- Start Time("+getTimeStamp()+")");
            System.out.println("Started deleting clone home "+clonedHomePath+" -- Start Time(" + getTimeStamp() + ")");
            OMSUtil.deleteCloneHome(clonedHomePath);
            OPatchAutoLogger.println("Completed deleting the clone home "+clonedHomePath+" -- End Time("+getTimeStamp()+")");
            System.out.println("Completed deleting the clone home "+clonedHomePath+" -- End Time("+getTimeStamp()+")");

            OPatchAutoLogger.println("Clone home creation started -- Start Time(" +getTimeStamp()+")");
            System.out.println("Clone home creation started  -- Start Time(" +getTimeStamp()+")");
            // create the clone home
            if(!OMSUtil.createClonedHome(oracleHomePath)) {
                throw new RuntimeException("Clone home creation failed for " + oracleHomePath);
            }
            System.out.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome() +" -- End Time("+getTimeStamp()+")");
            OPatchAutoLogger.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome() +" -- End Time("+getTimeStamp()+")");
        } else {
            System.out.println("The Clonehome does not exist or is not a vaild one. Creating one now");
            OPatchAutoLogger.println("Clone home creation started -- Start Time(" +getTimeStamp()+")");
            System.out.println("Clone home creation started  -- Start Time(" +getTimeStamp()+")");
            //Create the clone home
            if(!OMSUtil.createClonedHome(oracleHomePath)) {
                throw new RuntimeException("Clone home creation failed for " + oracleHomePath);
            }
            System.out.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome() +" -- End Time("+getTimeStamp()+")");
            OPatchAutoLogger.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome() +" -- End Time("+getTimeStamp()+")");
        }
        // Recording the original home lets generateStatusJson, in NZDT mode, write its status JSON
        // under the original home instead of the clone.
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
    }

    /**
     * Copies recursively without options, so a destination file that already exists makes
     * Files.copy throw; that file is logged and skipped. mkdir is called only inside the loop, so
     * a source directory with no entries creates no destination folder, and it creates one level
     * only.
     */
    public static void copyFolder(File sourceFolder, File destinationFolder) throws IOException {
        if (sourceFolder.isDirectory())
        {
            for (String file : sourceFolder.list())
            {
                if (sourceFolder.isDirectory() && !destinationFolder.exists()) {
                    destinationFolder.mkdir();
                }
                copyFolder(new File(sourceFolder, file), new File(destinationFolder, file));
            }
        } else {
            try {
                Files.copy(sourceFolder.toPath(), destinationFolder.toPath());
            } catch (IOException io) {
                OPatchAutoLogger.println("Could not copy " + sourceFolder.toPath().toString() + " to " + destinationFolder.toPath());
            }
        }
    }

    public static void copyDirectory(String src, String dest) throws IOException {
        Path srcp = Paths.get(src);
        Path destp = Paths.get(dest);


        // Files.walk visits a directory before its entries, so each directory is created
        // (Files.copy of a directory makes an empty one) before its files are copied into it. An
        // entry that fails to copy stops the walk with a RuntimeException, so the folder that
        // receives the copy is created first: Files.copy makes no missing parent folder.
        new File(dest).getAbsoluteFile().getParentFile().mkdirs();
        Stream<Path> stream = Files.walk(srcp);Throwable primaryError = null;try { stream.forEach(source -> {
                // Each walked path is mapped to the same relative position under dest: with src
                // /a/oms and source /a/oms/bin/x, relativize gives bin/x and the target is
                // dest/bin/x. The walk's first entry is src itself, whose relative path is empty,
                // so dest is created first.
                copy(source, destp.resolve(srcp.relativize(source))); });
            // Ends the line of progress dots printed by copy.
            System.out.println(" ");
        } catch (Throwable caught) { primaryError = caught;throw caught;
        } finally {
            // The stream is always closed. If the walk already failed, a failure while closing is
            // attached to the first error as a suppressed exception instead of replacing it.
            if (stream != null) if (primaryError != null) try { stream.close(); } catch (Throwable closeError) { primaryError.addSuppressed(closeError); } else { stream.close();
            }
        }
    }
    private static void copy(Path source, Path dest) {
        try {
            // The counter runs from 0 to 999 and starts again, and a dot is printed when it is 0,
            // so the 1st, 1001st, 2001st entry and so on each print one dot.
            if (count == 1000) {
                count = 0;
            }
            if (count == 0)
                System.out.print(".");
            count++;
            // REPLACE_EXISTING lets a copy over a leftover clone directory overwrite files that
            // are already there; a directory that is already there is kept.
            if (!(Files.isDirectory(source) && Files.isDirectory(dest))) {
                Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (Exception e) {
            // Wrapping in an unchecked exception lets the failure leave the forEach lambda in
            // copyDirectory, which stops the walk at the first file that cannot be copied.
            throw new RuntimeException("Could not copy " + source + " to " + dest + ": " + e);
        }
    }

    public static void printStatus(String patchLoc, String predowntimeStatus, String updateStatus, boolean rollDepFailed)
    {
        try
        {
            // Prints a four- or five-line summary; the rollback line appears only when
            // rollDepFailed is true, and any exception silently cuts the summary short.
            System.out.println("Patch ID: " + getPatchIdFromLoc(patchLoc));
            System.out.println("Patch location: " + patchLoc);
            System.out.println("Omspatcher Deploy Status: " + predowntimeStatus);
            if (rollDepFailed) {
                System.out.println("Omspatcher Rollback Deploy Status: Failed");
            }
            System.out.println("Omspatcher Update Status: " + updateStatus);
        }
        catch (Exception e) {}
    }

    public static String getPatchIdFromLoc(String patchLoc)
    {
        String patchId = "";
        try
        {
            // The location is trimmed and split at the platform separator, and the last piece is
            // the patch ID. String.split takes a regex, so on Windows the backslash is doubled.
            // Trailing empty pieces are dropped, so "/stage/p1/" and "/stage/p1" both give "p1",
            // and C:\stage\p1 gives "p1".
            patchLoc = patchLoc.trim();
            String splitter = File.separator;
            if (isWindows()) {
                splitter = File.separator.replace("\\", "\\\\");
            }
            String[] patchArr = patchLoc.split(splitter);
            patchId = patchArr[(patchArr.length - 1)];
        }
        catch (Exception e)
        {
            OPatchAutoLogger.println("There was an error while getting the patch id");
        }
        return patchId;
    }

    /**
     * Appends the header followed by the content of the source file to the target file
     */
    public static void cumulateApplyFiles(String sourceFileName, String targetFileName, String sqlHeader)
    {
        try
        {
            String rawDowntimeSqlContent = OMSSessionHelper.readFile(sourceFileName);
            // The header is placed after a newline and the source content directly after the
            // header, with no separator between them. The target is created when missing and
            // appended to otherwise, so repeated calls build up one cumulative file.
            StringBuffer downtimeSqlContent = new StringBuffer("\n" + sqlHeader);
            downtimeSqlContent.append(rawDowntimeSqlContent);
            Files.write(Paths.get(targetFileName), downtimeSqlContent.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (Exception e)
        {
            OPatchAutoLogger.println("Could not generate the cumulative apply files");
            e.printStackTrace();
        }
    }
    /*Update emInstanceMapping and emgc properties with new clone home*/
    public static void changeOMStoCloneHome(String cloneHome) {
        // The order matters: the old EMGC_OMS1 value is read before it is replaced, so the copy
        // below still has the original properties file as its source. Properties.store rewrites
        // the whole mapping file in Properties format, so comments in it are not kept.
        try {
            String emInstanceFileLoc = StringConstants.getEmInstanceMappingProperties(cloneHome);
            String newEMGCPropLoc = StringConstants.generateEMGCProperties(cloneHome);
            FileInputStream fis = new FileInputStream(emInstanceFileLoc);
            Properties prop = new Properties();
            prop.load(fis);
            String emgcPropLoc = prop.getProperty("EMGC_OMS1");
            fis.close();
            FileOutputStream fous = new FileOutputStream(emInstanceFileLoc);
            prop.setProperty("EMGC_OMS1", newEMGCPropLoc);
            prop.store(fous, null);
            fous.close();
            OPatchAutoLogger.println("Updated emgc property in EmInstanceMapFile");
            // If this copy or a later step fails, the mapping file already points at the new
            // location; the exception is only printed, and the emctl update is skipped.
            Files.copy(Paths.get(emgcPropLoc), Paths.get(newEMGCPropLoc), StandardCopyOption.REPLACE_EXISTING);
            String emgcPropContent = readFile(newEMGCPropLoc);
            String cloneHomeProp = StringConstants.getCloneHomeProp(cloneHome);
            // The clone-home line is appended straight after the copied content; writeIntoFile
            // adds the final line separator.
            emgcPropContent = emgcPropContent + cloneHomeProp;
            writeIntoFile(newEMGCPropLoc, emgcPropContent);
            OPatchAutoLogger.println("Updated emgc property file with cloneHome as oracle_home");
            updateOracleHomeEmctl(cloneHome);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void updateOracleHomeEmctl(String cloneHome)
    {
        try
        {
            String emctlFileLoc = StringConstants.getEMCTLFile(cloneHome);
            // Only the first line containing ORACLE_HOME= that does not start with the comment
            // marker is replaced: REM on Windows, with a set prefix, and # elsewhere. A commented
            // line that begins with whitespace is treated as code. If no line matches, the file is
            // written back unchanged.
            List<String> fileContent = new ArrayList<>(Files.readAllLines(Paths.get(emctlFileLoc), StandardCharsets.UTF_8));
            if (OPatchOMSEnv.isWindows()) {
                for (int i = 0; i < fileContent.size(); i++)
                {
                    if (!fileContent.get(i).startsWith("REM")) {
                        if (fileContent.get(i).contains("ORACLE_HOME=")) {
                            fileContent.set(i, "set " + StringConstants.getCloneHomeProp(cloneHome));
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < fileContent.size(); i++)
                {
                    if (!fileContent.get(i).startsWith("#")) {
                        if (fileContent.get(i).contains("ORACLE_HOME=")) {
                            fileContent.set(i, StringConstants.getCloneHomeProp(cloneHome));
                            break;
                        }
                    }
                }
            }
            // The file must already exist, as TRUNCATE_EXISTING is given without CREATE; lines are
            // written with the system line separator.
            Files.write(Paths.get(emctlFileLoc), fileContent, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING);
            OPatchAutoLogger.println("Updated emgc file with cloneHome as oracle_home");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileNameToSearch() {
        return fileNameToSearch;
    }

    public static void setFileNameToSearch(String fileNameToSearch) {
        OMSUtil.fileNameToSearch = fileNameToSearch;
    }

    /**
     * Returns the live shared list itself, so callers see later additions and any change they make
     * to it.
     */
    public static List<String> getResult() {
        return result;
    }

    /**
     * Stores the name in static state before the recursion, so concurrent searches would overwrite
     * each other's name. A path that is not a directory is only logged and adds nothing.
     */
    public static void searchDirectory(File directory,String fileNameToSearch) {

        setFileNameToSearch(fileNameToSearch);

        if (directory.isDirectory()) {
            search(directory);
        }
        else {
            OPatchAutoLogger.println(directory.getAbsoluteFile() + " is not a directory!");
        }

    }

    private static void search(File file) {

        if (file.isDirectory()) {

            if (file.canRead()) {
                // Unreadable directories are logged and skipped, and the search goes on with their
                // siblings.
                for (File temp : file.listFiles()) {
                    if (temp.isDirectory()) {
                        search(temp);
                    } else {
                        // The file name is lowercased before an exact comparison: with the stored
                        // name "foo.txt", Foo.TXT matches but nothing matches a stored "Foo.txt".
                        if (getFileNameToSearch().equals(temp.getName().toLowerCase())) {
                            result.add(temp.getAbsoluteFile().toString());
                        }
                    }
                }

            } else {
                OPatchAutoLogger.println(file.getAbsoluteFile() + "Permission Denied");
            }
        }
    }

    /**
     * The patch counts as fully extracted when a file with this marker name exists anywhere under
     * patchLoc. With no match the JVM exits with status 1; otherwise every match is logged. The
     * local count hides the static copy counter.
     */
    public static void validatePatch(String patchLoc) {
        searchDirectory(new File(patchLoc), "em_install_install_check_checksum_for_validate_patch_on_windows.txt");
        int count = getResult().size();
        if (count == 0) {
            OPatchAutoLogger.println("\nThe patch is not extracted properly and some contents are missing. Ensure to extract the patch using 7zip utility.");
            System.out.println("\nThe patch is not extracted properly and some contents are missing. Ensure to extract the patch using 7zip utility.");
            System.exit(1);
        } else {
            OPatchAutoLogger.println("\nPatch contents are fine. Continuing patching session");
            System.out.println("\nPatch contents are fine. Continuing patching session");
            OPatchAutoLogger.println("\nFound " + count + " result!\n");
            for (String matched : getResult()) {
                OPatchAutoLogger.println("Found : " + matched);
            }
        }
    }

    public static void generateStatusJson(String oracleHomePath, String action, String status)
    {
        try
        {
            // The patch number depends on the action: a rollback uses
            // OMSPatchingSession.rollbackPatchId, a resume keeps a single space, an apply takes
            // the last segment of the current patch location, and any other action takes it from
            // the location saved in the home's tempFile.
            String patchNum = " ";
            if (OPatchOMSEnv.isNZDTMode()) {
                oracleHomePath = OPatchOMSEnv.getOriginalHome();
            }
            if ((action.equalsIgnoreCase("rollback")) || (action.equalsIgnoreCase("resume"))) {
                if (action.equalsIgnoreCase("rollback")) {
                    patchNum = OMSPatchingSession.rollbackPatchId;
                } else {
                    patchNum = " ";
                }
            } else {
                String patchLocation = "";
                if (action.equalsIgnoreCase("apply")) {
                    patchLocation = OPatchOMSEnv.getPatchloc();
                } else {
                    patchLocation = OMSSessionHelper.readFile(oracleHomePath + File.separator + "tempFile");
                }
                patchLocation = patchLocation.trim();
                patchNum = OMSUtil.getPatchIdFromLoc(patchLocation);
            }
            ActionAttemptPOJO attemptPojo = new ActionAttemptPOJO(OMSPatchingSession.startTime, OMSPatchingSession.endTime, status);
            LinkedList<ActionAttemptPOJO> attemptList = new LinkedList<>();
            attemptList.add(attemptPojo);
            // This overwrites the shared OMSPatchingSession.totalPatchTime with "NA" for a failed
            // run or a resume, which formatStatus reads as "print no execution time".
            if ((status.equalsIgnoreCase("Failed")) || (action.equalsIgnoreCase("resume"))) {
                OMSPatchingSession.totalPatchTime = "NA";
            }
            OMSPatcherActionPOJO actionPojo = new OMSPatcherActionPOJO(patchNum, action, OPatchOMSEnv.isNZDTMode(), OMSPatchingSession.totalPatchTime, attemptList);
            writeOmspatcherStatusJson(actionPojo, oracleHomePath);
            // In a multi-OMS setup patched with the skip flag, a marker entry is also written to
            // the add-OMS JSON, which getRestStatus turns into its invalid-option error.
            if ((OPatchOMSEnv.isMultiOMSEnv()) && (OPatchOMSEnv.isSkipAutoPatchAddOMS())) {
                writeJsonNoAddoms(oracleHomePath);
            }
        }
        catch (Exception e)
        {
            OPatchAutoLogger.println("Could not generate the status json");
            e.printStackTrace();
        }
    }
    /*Writing status of each action(apply, rollback, resume) to json*/
    public static void writeOmspatcherStatusJson(OMSPatcherActionPOJO action, String oracleHomePath) throws Exception
    {
        String jsonFileLoc = StringConstants.getOmspatcherStatusJsonFile(oracleHomePath);
        File jsonFile = new File(jsonFileLoc);
        List<OMSPatcherActionPOJO> actions = null;
        boolean isResume = false;
        if (action.getAction().equalsIgnoreCase("resume")) {
            isResume = true;
        }
        // A resume entry is merged when it follows another resume: [apply p1, resume with one
        // attempt] plus a resume gives [apply p1, resume with two attempts]. After any other
        // action a new resume entry takes the patch number and NZDT flag of the entry before it. A
        // resume is never written as the first entry.
        if (jsonFile.exists())
        {
            actions = readOmspatcherStatusJson(oracleHomePath);
            if (isResume)
            {
                OMSPatcherActionPOJO lastActionEntry = actions.get(actions.size() - 1);
                if (lastActionEntry.getAction().equalsIgnoreCase("resume"))
                {
                    LinkedList<ActionAttemptPOJO> attempts = lastActionEntry.getAttempts();
                    attempts.add(action.getAttempts().get(0));
                    lastActionEntry.setAttempts(attempts);
                }
                else
                {
                    action.setPatchNumber(lastActionEntry.getPatchNumber());
                    action.setNZDT(lastActionEntry.isNZDT());
                    actions.add(action);
                }
            }
            else
            {
                actions.add(action);
            }
        }
        else
        {
            if (isResume)
            {
                System.out.println("The first entry in the json file cannot be resume");
                return;
            }
            actions = new ArrayList<OMSPatcherActionPOJO>();
            actions.add(action);
        }

        // newBufferedWriter truncates the file, so the whole action list is rewritten on every
        // call.
        Writer writer = Files.newBufferedWriter(Paths.get(jsonFileLoc));
        gson.toJson(actions, writer);
        writer.close();
    }
    /*Reading update json file*/
    public static List<OMSPatcherActionPOJO> readOmspatcherStatusJson(String oracleHomePath) throws Exception
    {
        List<OMSPatcherActionPOJO> actions = null;
        String jsonFileLoc = StringConstants.getOmspatcherStatusJsonFile(oracleHomePath);
        File jsonFile = new File(jsonFileLoc);
        if (jsonFile.exists())
        {
            Reader reader = Files.newBufferedReader(Paths.get(jsonFileLoc));
            // Arrays.asList returns a fixed-size list, so it is copied into a LinkedList so that
            // writeOmspatcherStatusJson can add to it. The method returns null when the file does
            // not exist.
            actions = new LinkedList<>(Arrays.asList(gson.fromJson(reader, OMSPatcherActionPOJO[].class)));
            reader.close();
        }
        return actions;
    }
    public static void latestOmspatcherStatus(String oracleHomePath) throws Exception
    {
        List<OMSPatcherActionPOJO> actions = readOmspatcherStatusJson(oracleHomePath);
        if ((actions != null) && (actions.size() > 0))
        {
            OMSPatcherActionPOJO lastActionEntry = actions.get(actions.size() - 1);
            // A trailing resume entry is reported through the action it resumed, the entry before
            // it; writeOmspatcherStatusJson never writes a resume first, so that entry exists. A
            // successful last resume attempt marks that action's first attempt successful in
            // memory only; the file is not rewritten.
            if (lastActionEntry.getAction().equalsIgnoreCase("resume"))
            {
                LinkedList<ActionAttemptPOJO> attempts = lastActionEntry.getAttempts();
                ActionAttemptPOJO lastAttempt = attempts.get(attempts.size() - 1);
                OMSPatcherActionPOJO lastActualAction = actions.get(actions.size() - 2);
                if (lastAttempt.getStatus().equalsIgnoreCase("Successful")) {
                    lastActualAction.getAttempts().get(0).setStatus("Successful");
                }
                formatStatus(lastActualAction, actions);
            }
            else
            {
                formatStatus(lastActionEntry, actions);
            }
        }
        else
        {
            System.out.println("Please use lspatches instead of status to see the applied patches");
        }
    }

    public static void formatStatus(OMSPatcherActionPOJO statusPojo, List<OMSPatcherActionPOJO> actions)
    {
        try
        {
            System.out.println("Patch ID: " + statusPojo.getPatchNumber());

            String rawAction = statusPojo.getAction();
            // Upper-cases the first letter only: "rollback deploy" becomes "Rollback deploy". An
            // empty action makes substring throw, and the catch below ends the output silently.
            String action = rawAction.substring(0, 1).toUpperCase() + rawAction.substring(1);
            System.out.println("Action: " + action);

            String mode = statusPojo.isNZDT() ? "Rapid Platform Update" : "Traditional";
            if (action.equalsIgnoreCase("Rollback deploy")) {
                mode = "Rapid Platform Update";
            }
            System.out.println("Deployment Mode: " + mode);

            String status = statusPojo.getAttempts().get(0).getStatus();
            System.out.println(action + " Status: " + status);

            if (action.equalsIgnoreCase("deploy")) {
                System.out.println("Update Status: Pending");
            }
            if (action.equalsIgnoreCase("update")) {
                System.out.println("Deploy Status: Completed");
            }
            System.out.println("Start Time: " + statusPojo.getAttempts().get(0).getStartTime());
            System.out.println("End Time: " + statusPojo.getAttempts().get(0).getEndTime());
            // "NA" suppresses all timing lines. An update shows the deploy time only when the
            // entry before it is a deploy, deploy shows its own time, and any other action shows
            // the total.
            if (!statusPojo.getTotalPatchExecutionTime().equalsIgnoreCase("NA"))
            {
                if (action.equalsIgnoreCase("update"))
                {
                    String deployTime = getDeployExecutionTime(actions);
                    if (!deployTime.equalsIgnoreCase("NA"))
                    {
                        System.out.println("Deploy Execution Time: " + deployTime);
                        System.out.println("Update Execution Time: " + statusPojo.getTotalPatchExecutionTime());
                    }
                }
                else if (action.equalsIgnoreCase("deploy"))
                {
                    System.out.println("Deploy Execution Time: " + statusPojo.getTotalPatchExecutionTime());
                }
                else
                {
                    System.out.println("Total Patch Execution Time: " + statusPojo.getTotalPatchExecutionTime());
                }
            }
        }
        catch (Exception e) {}
    }

    public static String getDeployExecutionTime(List<OMSPatcherActionPOJO> actions)
    {
        // Looks only at the entry just before the last, so a deploy time is returned only when the
        // update directly follows its deploy. The list needs at least two entries.
        OMSPatcherActionPOJO lastDeployAction = actions.get(actions.size() - 2);
        if (lastDeployAction.getAction().equalsIgnoreCase("deploy")) {
            return lastDeployAction.getTotalPatchExecutionTime();
        }
        return "NA";
    }
    private static String[] checkForTempDir()
    {
        // The stored value "n/a" means an earlier call found no temp folder, so later calls return
        // null at once. The first call falls back to OMSPatcher.TEMP_DIR and caches the answer,
        // either the folder or "n/a", so the console message appears at most once per cached
        // setting.
        String tempDir = OPatchOMSEnv.getTempDir();
        if ((tempDir != null) && (tempDir.equalsIgnoreCase("n/a"))) {
            return null;
        }
        if ((tempDir != null) && (!tempDir.isEmpty())) {
            return formulateEnvArr(tempDir);
        }
        Properties p = OPatchOMSEnv.getOPatchProperties();
        tempDir = p.getProperty("OMSPatcher.TEMP_DIR");
        if ((tempDir != null) && (!tempDir.isEmpty()))
        {
            System.out.println("Temp dir passed has been set and will be used for attach/detach activities " + tempDir);
            OPatchOMSEnv.setTempDir(tempDir);
            return formulateEnvArr(tempDir);
        }
        OPatchOMSEnv.setTempDir("n/a");
        return null;
    }

    private static String[] formulateEnvArr(String tempDir)
    {
        // For a temp folder /scratch this gives the single entry
        // JVM_ARGS=-Djava.io.tmpdir=/scratch, which becomes the whole environment of the attach or
        // detach script.
        String tempDirStr = "JVM_ARGS=-Djava.io.tmpdir=" + tempDir;
        String[] envArray = { tempDirStr };
        return envArray;
    }

    public static void deObfuscatePatchContent(String coreHome, String oh)  throws Exception {
        // The flag is read from the core home's OPatch property file, and getProperty's null for a
        // missing key falls through as false. The user's patch IDs are joined with commas; without
        // them the sub-patch ID string is used. executeCommand's result does not report failure.
        String obfuscateFlag = getProperty("PS_OBFUSCATION", StringConstants.getOpatchPropertyFile(coreHome));
        if ((obfuscateFlag != null) && (obfuscateFlag.equalsIgnoreCase("true"))) {
            String patchIds = "";
            OLogger.println("Deobfuscating the related patch content....\n");
            String[] patchIdArray = OPatchOMSEnv.getUserSuppliedPatchIDs();
            if ((patchIdArray != null) && (patchIdArray.length > 0)) {
                patchIds = String.join(",", patchIdArray);
            } else {
                patchIds = OPatchOMSEnv.getSubPatchIDs();
            }
            String command = OMSSessionHelper.constructOPatchDeobfuscateCommand(patchIds, coreHome, oh);
            executeCommand(command, false);
        }
    }

    public static LinkedHashMap<String, Map<String, String>> readAddOmsJson(String oracleHomePath)
            throws Exception
    {
        LinkedHashMap<String, Map<String, String>> restCalls = null;
        String jsonFileLoc = StringConstants.getAddOmsPatchingStatusJsonFile(oracleHomePath);
        File jsonFile = new File(jsonFileLoc);
        if (jsonFile.exists())
        {
            Reader reader = Files.newBufferedReader(Paths.get(jsonFileLoc));
            Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
            // The file maps a rest ID to a map of OMS host ID to a #-separated step record. Gson's
            // map keeps the file's key order and the LinkedHashMap copy keeps it too, so
            // getRestStatus can take the last key as the newest run. A missing file gives null.
            restCalls = new LinkedHashMap<>((Map<String, Map<String, String>>)gson.fromJson(reader, type));
            reader.close();
        }
        return restCalls;
    }


    public static void getRestStatus(String oracleHomePath)
            throws Exception
    {
        LinkedHashMap<String, Map<String, String>> restCalls = readAddOmsJson(oracleHomePath);
        if (restCalls != null)
        {
            List<Map.Entry<String, Map<String, String>>> entryList = new ArrayList<>(restCalls.entrySet());
            // Only the most recent run is shown. A key starting with skipflag comes from
            // writeJsonNoAddoms and turns into an error instead of a table.
            String restId = entryList.get(entryList.size() - 1).getKey();
            if (restCalls.containsKey(restId))
            {
                if (restId.startsWith("skipflag"))
                {
                    OLogger.println("The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is executed with skipautopatch_addoms flag. Use the normal omspatcher lspatches command to check the status.");
                    throw new RuntimeException("Invalid command argument passed");
                }
                System.out.println("----------------------------------------------------------------------------------");
                System.out.println("OMS hostID\t\t\tStep\t\tStatus\t\tStart_Time\t\tEnd_Time");
                System.out.println("----------------------------------------------------------------------------------");

                Map<String, String> agentMap = restCalls.get(restId);
                int i = 0;
                for (Map.Entry<String, String> entry : agentMap.entrySet())
                {
                    String agentId = entry.getKey().trim();
                    String agentstatusStr = entry.getValue();

                    // Each value splits at #, one column per field, and a field equal to execution
                    // in any case is shown as Patching: "execution#Running#t1#t2" prints Patching,
                    // Running, t1, t2 after the host ID.
                    String[] statusArr = agentstatusStr.split("#");
                    if (i > 0) {
                        System.out.println();
                    }
                    System.out.print(agentId + "\t");

                    for (String w : statusArr)
                    {
                        if (w.equalsIgnoreCase("execution")) {
                            w = "Patching";
                        }
                        System.out.print(w + "\t\t");
                    }
                    i++;
                }
                System.out.println("\n----------------------------------------------------------------------------------\n");
                System.out.println("Please find more info on the log :: " + StringConstants.getAddOmsPatchingLog(oracleHomePath, restId));
            }
            else
            {
                System.out.println("Wrong rest Id " + restId);
            }
        }
        else
        {
            OLogger.println("The 'addomsstatus' parameter option in omspatcher utility is valid only for multi-OMS setup when applying RU99 or later RUs. Use this parameter to check the status of an additional OMS in a multi-OMS environment after applying an RU.");
            throw new RuntimeException("Invalid command argument passed");
        }
    }

    private static synchronized void writeJsonNoAddoms(String oracleHomePath)
            throws Exception
    {
        try
        {
            File jsonFile = new File(StringConstants.getAddOmsPatchingStatusJsonFile(oracleHomePath));
            LinkedHashMap<String, Map<String, String>> jsonContent = null;
            Map<String, String> jsonAgentMap = null;
            // The key contains the current time in milliseconds, so each call normally adds a new
            // entry instead of reusing one; the one placeholder entry marks a run with add-OMS
            // patching skipped.
            String restId = "skipflag_" + System.currentTimeMillis();
            if (jsonFile.exists())
            {
                jsonContent = readAddOmsJson(oracleHomePath);
                if (jsonContent.containsKey(restId)) {
                    jsonAgentMap = jsonContent.get(restId);
                } else {
                    jsonAgentMap = new HashMap<>();
                }
            }
            else
            {
                jsonContent = new LinkedHashMap<>();
                jsonAgentMap = new HashMap<>();
            }
            jsonAgentMap.put("no_agent_na", "NA");
            jsonContent.put(restId, jsonAgentMap);
            // The whole map is rewritten, earlier rest IDs included. Exceptions are printed and
            // not rethrown, although the signature declares them.
            Writer writer = Files.newBufferedWriter(Paths.get(StringConstants.getAddOmsPatchingStatusJsonFile(oracleHomePath)));
            gson.toJson(jsonContent, writer);
            writer.close();
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
    private static void applyPatch(String oracleHomePath, String cmd)
    {
        OPatchAutoLogger.println("Command passed to apply post_hp is " + cmd);
        SystemCall.ExecReturn rs = null;
        // For opatch.bat the whole command goes through SystemCall as one array element, with this
        // JVM's full environment passed explicitly as KEY=VALUE strings; other commands use the
        // single-string form.
        if (cmd.indexOf("opatch.bat") != -1)
        {
            Map<String, String> envMap = System.getenv();
            String[] envArray = envMap.entrySet().stream().flatMap(entry -> Stream.of(new String[] { entry.getKey() + "=" + entry.getValue() })).toArray(String[]::new);
            rs = SystemCall.runtimeExec(new String[] { cmd }, envArray, null);
        }
        else
        {
            rs = SystemCall.runtimeExec(cmd);
        }
        // Success needs a result that reports OK and output that does not contain FAILED in any
        // case; anything else is logged and ends in a RuntimeException.
        if ((rs != null) && (rs.isOK()) && (!rs.toString().toUpperCase().contains("FAILED")))
        {
            OPatchAutoLogger.println(rs.toString());
            OPatchAutoLogger.println("Executed post_hp apply successfully.");
        }
        else
        {
            OPatchAutoLogger.println("Could not apply post_hp patch.");
            OPatchAutoLogger.println(rs.toString());
            throw new RuntimeException("Error in applying the post_hp patch.");
        }
    }

    public static void spbPatchApplyUtil(String oracleHomePath, OPatchTarget ot)
            throws Exception
    {
        try
        {
            // The command string is built only to be logged; the apply itself runs through
            // OPatchSDK.NApply with the string built below, using the absolute-path list written
            // by createAbsPathPatchListFile.
            String phbaseFileLoc = StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);
            String command = OMSSessionHelper.constructOPatchNApplyCommandForExecWithPhBaseFile(phbaseFileLoc, oracleHomePath, oracleHomePath, false);
            OLogger.println("Running the command :: " + command + "\n");
            try
            {
                String applyStr = StringConstants.getOpatchNApplyCmd(oracleHomePath, phbaseFileLoc, false);
                OPatchAutoLogger.println("Apply string passed to OpatchSDK is " + applyStr);

                OPatchSDK.NApply(oracleHomePath, applyStr);
                String logFileLocation = ot.getLastSessionLogFile();
                OLogger.println("Log file to be checked to get the list of applied patches : " + logFileLocation + "\n");
                OPatchAutoLogger.println("ApplyReport Log file: " + logFileLocation);
                // The post patch, left out of the list file, is applied afterwards on its own,
                // unless the session has already applied it or its folder does not hold exactly
                // one patch folder.
                if (!OMSSPBPatchingSession.isPostPatchApplied)
                {
                    String absPathOfPostPatch = StringConstants.getAbsPostPatchPath();
                    String postPatchId = getPatchId(absPathOfPostPatch);
                    if (postPatchId != null)
                    {
                        String cmd = StringConstants.getNApplyCmdForPatchLoc(oracleHomePath, absPathOfPostPatch + File.separator + postPatchId);
                        applyPatch(oracleHomePath, cmd);
                    }
                }
            }
            catch (Throwable e)
            {
                OPatchAutoLogger.println("Exception is " + e);
                // Any failure here, Errors included, becomes an empty-message RuntimeException,
                // which the outer catch logs and replaces with another; the cause appears only in
                // the log.
                throw new RuntimeException("");
            }
            OLogger.println("Command ran successfully\n");
        }
        catch (Exception e)
        {
            OPatchAutoLogger.println("Exception is " + e);
            OLogger.println("\nThere was an error while executing Opatch Apply command");
            throw new RuntimeException("");
        }
    }
    public static void upgradeOpatch(String oracleHomePath)
            throws Exception
    {
        try
        {
            String command = OMSSessionHelper.constructOPatchUpgradeCommand(oracleHomePath, oracleHomePath, OMSSPBPrerequisiteUtil.opatchNumber);
            OLogger.println("Upgrading the Opatch.........\n");
            // getCommandOutput throws on a non-zero exit. Otherwise stdout is only logged, without
            // error checking, and any failure becomes an empty-message RuntimeException after the
            // console message.
            Map<String, BufferedReader> outputMap = getCommandOutput(command);
            parseOpatchOuput(outputMap, true, false);
        }
        catch (Exception e)
        {
            OPatchAutoLogger.println("Exception is " + e);
            OLogger.println("\nThere was an error while executing Opatch Upgrade command");

            throw new RuntimeException("");
        }
    }


    public static void spbPatchApplyAnalyzeUtil(String oracleHomePath, OPatchTarget ot)
            throws Exception
    {
        try
        {
            String phbaseFileLoc = StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);

            // The three commands run in order: lspatches, no-op analysis, conflict analysis. Each
            // must exit with 0 or the rest are skipped. The list file comes from
            // createAbsPathPatchListFile, so that must run first.
            String command = OMSSessionHelper.constructOPatchLspatchesCommand(oracleHomePath, oracleHomePath);
            OLogger.println("\nRunning the command :: " + command + "\n");
            Map<String, BufferedReader> outputMap = getCommandOutput(command);
            parseOpatchOuput(outputMap, true, false);
            OLogger.println("Command ran successfully\n");

            command = OMSSessionHelper.constructOPatchNoOpPatchesCommand(oracleHomePath, oracleHomePath, phbaseFileLoc);
            OLogger.println("Running the command :: " + command + "\n");
            outputMap = getCommandOutput(command);
            // (?s) lets . match line breaks and \b marks word boundaries; matches() needs the
            // whole line to fit, so the line must hold the words final, no-op and patches in that
            // order.
            parseOpatchOuput(outputMap, "(?s).*\\bfinal\\b.*\\bno-op\\b.*\\bpatches\\b.*");
            OLogger.println("Command ran successfully\n");

            command = OMSSessionHelper.constructOPatchConflictPatchesCommand(oracleHomePath, oracleHomePath, phbaseFileLoc);
            OLogger.println("Running the command :: " + command + "\n");
            outputMap = getCommandOutput(command);
            parseOpatchOuput(outputMap, "(?s).*\\bPrereq\\b.*\\bcheckConflictAgainstOH\\b.*\\bfailed\\b.*");
            OLogger.println("Command ran successfully\n");
        }
        catch (Exception e)
        {
            OPatchAutoLogger.println("Exception is " + e);
            OLogger.println("\nThere was an error while executing Opatch commands");
            throw new RuntimeException("");
        }
    }
    /**
     * Every stdout line is logged, and only the first line matching regexStr is also shown on the
     * console between star rows. A match does not fail the call; a missing reader is only logged.
     */
    public static void parseOpatchOuput(Map<String, BufferedReader> map, String regexStr)
            throws Exception
    {
        BufferedReader buf = map.get("input.stream");
        String line = "";
        boolean strFound = false;
        if (buf != null)
        {
            while ((line = buf.readLine()) != null)
            {
                OPatchAutoLogger.println(line);
                if ((!strFound) &&
                        (line.matches(regexStr)))
                {
                    OLogger.println("\n***************************************************************");
                    OLogger.println(line);
                    OLogger.println("\n***************************************************************");
                    strFound = true;
                }
            }
        }
        else
        {
            OPatchAutoLogger.println("parseOpatchOuput :: There was an error while getting the output of command");
        }
    }
    /**
     * Reads stdout or stderr to its end, which uses up that reader in the map. With checkForError
     * each line is also shown on the console, and the first line containing error or exception in
     * any case throws, leaving the remaining lines unread. A missing reader always throws.
     */
    public static void parseOpatchOuput(Map<String, BufferedReader> map, boolean readInputStream, boolean checkForError)
            throws Exception
    {
        BufferedReader buf = null;
        if (readInputStream) {
            buf = map.get("input.stream");
        } else {
            buf = map.get("error.stream");
        }
        String line = "";
        if (buf != null)
        {
            while ((line = buf.readLine()) != null)
            {
                OPatchAutoLogger.println(line);
                if (checkForError)
                {
                    OLogger.println(line);
                    if ((line.toLowerCase().contains("error")) || (line.toLowerCase().contains("exception")))
                    {
                        OPatchAutoLogger.println("There was an error/exception while running the command");
                        OLogger.println("\nThere was an error/exception while running the command");
                        throw new RuntimeException("");
                    }
                }
            }
        }
        else
        {
            OPatchAutoLogger.println("There ouput of Opatch command is null");
            OLogger.println("\nThere ouput of Opatch command is null");
            throw new RuntimeException("");
        }
    }

    public static void createAbsPathPatchListFile(String oracleHomePath) throws Exception {
        String source = StringConstants.getPlatformPatchListFile(OMSSPBPrerequisiteUtil.inputPlatform);
        String dest = StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);
        try {
            File input = new File(source);
            // Uses the platform's list when present and otherwise the generic list. The output
            // file is created or truncated.
            if (!input.exists()) {
                source = StringConstants.getGenericPatchListFile();
                input = new File(source);
            }
            OPatchAutoLogger.println("Copying the file " + source);
            File output = new File(dest);

            Scanner sc = new Scanner(input);
            PrintWriter printer = new PrintWriter(output);
            String absCompPathstr = OPatchOMSEnv.getPatchloc() + FS + "binary_patches" + FS;

            while (sc.hasNextLine()) {
                String s = sc.nextLine();
                // Lines mentioning pre_hp or post_hp are dropped, and spbPatchApplyUtil applies
                // the post patch on its own. Every other line is prefixed with the patch location
                // and binary_patches, so p1 becomes <patch_loc>/binary_patches/p1.
                if ((s != null) && ((s.contains("pre_hp")) || (s.contains("post_hp")))) {
                    continue;
                }
                printer.write(absCompPathstr + s + "\n");
            }
            printer.close();
            sc.close();
            OPatchAutoLogger.println("phbaseFileLoc is " + dest);
        } catch (Exception e) {
            OPatchAutoLogger.println("Exception is " + e);
            OLogger.println("\nCould not copy the file " + source);

            throw new RuntimeException("");
        }
    }

    public static String getAgentHome(String emInstallFileLoc)
            throws Exception
    {
        // The file must exist, be readable and hold a non-empty AGENT_HOME, or a RuntimeException
        // is thrown; only the empty-property case also prints to the console.
        if (!new File(emInstallFileLoc).exists())
        {
            throw new RuntimeException("\nUnable to locate file :" + emInstallFileLoc);
        }
        if (!new File(emInstallFileLoc).canRead())
        {
            throw new RuntimeException("Could not read the file :" + emInstallFileLoc + "\n Please check file permissions.");
        }
        FileInputStream fis = new FileInputStream(new File(emInstallFileLoc));
        Properties props = new Properties();
        props.load(fis);
        fis.close();
        String agentHomeProp = props.getProperty("AGENT_HOME");
        if ((agentHomeProp == null) || ("".equals(agentHomeProp)))
        {
            OLogger.println("\nCould not locate agent home property file in " + emInstallFileLoc);
            OPatchAutoLogger.println("Could not locate agent home property file in " + emInstallFileLoc);

            throw new RuntimeException("");
        }
        return agentHomeProp;
    }
    @SuppressWarnings("deprecation")
    public static void rollbackStackPatchesUsingOpatch(String oracleHomePath, boolean isAnalyze)
            throws Exception
    {


        // An OMS stop runs only for a real rollback on a configured home. checkForError makes any
        // output line containing error or exception abort before the rollback begins.
        if ((!isAnalyze) && (OMSSessionHelper.isConfiguredHome(oracleHomePath)) )
        {

            OLogger.println("Stopping the oms....\n");
            OPatchAutoLogger.println("Stopping the oms....");
            String cmd = StringConstants.getStopOMSForceAllCommand(oracleHomePath);
            Map<String, BufferedReader> outputMap = getCommandOutput(cmd);
            parseOpatchOuput(outputMap, true, true);
            OMSPatchingSession.isStatusSupported = true;
        }
        OPatchContext oc = null;
        OPatchTarget target = null;
        try
        {
            // Console output stays off while the OPatch context is rebuilt and is restored in
            // finally, so it comes back whether or not the setup fails. Destroying the old context
            // reference first makes getInstance build a new one for this home.
            OLogger.disableConsoleOutput();
			OPatchContext.destroyContextReference();
            oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath + File.separator + "oraInst.loc");
            target = new OPatchTarget(oc);
            OPatchOMSEnv.setOPatchTarget(target);
        }
        catch (Throwable t)
        {
            OLogger.printStackTrace(t);
            throw new RuntimeException(OPatchOMSEnv.getPatcher() + " The oms home is not configured properly. Please check the oraInst properties.");
        }
        finally
        {
            OLogger.enableConsoleOutput();
        }
        String patchIds = String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs());

        // The command string is only printed; the rollback itself runs through
        // OPatchSDK.NRollback, and any Throwable becomes one RuntimeException.
        String nrollbackCmd = StringConstants.getOpatchNRollbackCmd(oracleHomePath, patchIds, isAnalyze);
        System.out.println("Running the command :: " + nrollbackCmd + "\n");
        try
        {
            String rollbackStr = StringConstants.getOpatchNRollbackStrForAPI(oracleHomePath, patchIds, isAnalyze);
            OPatchAutoLogger.println("Rollback string passed to OpatchSDK is " + rollbackStr);
            OPatchSDK.NRollback(oracleHomePath, rollbackStr);
            String logFileLocation = target.getLastSessionLogFile();
            OLogger.println("Log file to be checked to get the list of rolled-back patches : " + logFileLocation + "\n");
            OPatchAutoLogger.println("RollbackReport Log file: " + logFileLocation);
        }
        catch (Throwable e)
        {
            OPatchAutoLogger.println("Exception is " + e);
            throw new RuntimeException("There was an exception while running rollback");
        }
        OLogger.println("Command ran successfully\n");
    }

    /**
     *
     * Method to rectify the stack patches. It will take action according to the patches
     * passed by the user and compare it with the stack patches applied in the system
     *
     * @param oracleHomePath The Oracle Home Path
     * @param isSpb Flag to mark if the patching session is SPB or not. If isSpb is true,
     * then every passed patch must be in the stack patch list of the system.
     * If isSpb is false, then none of the passed patches may be in the stack patch list.
     * @throws Exception If the stack patch list cannot be read or a passed patch does not match the session type.
     */

    public static void rectifyStackPatches(String oracleHomePath, boolean isSpb) throws Exception {
        File spbListFile = new File(StringConstants.getStackPatchMapFile(oracleHomePath));
        // The stack patch map is a properties file keyed by patch ID. Without it no check is made.
        // Checking stops at the first mismatch: with isSpb true, a map holding only p1 and passed
        // IDs p1,p2, p1 passes and p2 throws.
        if(spbListFile.exists()) {
            FileInputStream fileIn = new FileInputStream(spbListFile);
            Properties props = new Properties();
            props.load(fileIn);
            String[] passedPatchIds = OPatchOMSEnv.getUserSuppliedPatchIDs();
            for( String patch :   passedPatchIds) {
                String patchFoundInMap = props.getProperty(patch);
                if(patchFoundInMap == null && isSpb ) {
                    System.out.println("\nThe passed patch " + patch + " does not belong stack patch list in the system. Pass only stack patches which were applied using -spb_patch flag.");
                    throw new RuntimeException("");
                } else if (patchFoundInMap != null && !isSpb) {
                    System.out.println("\nThe passed patch " + patch + " belongs to stack patch list in the system. Try rollback the patch using -spb_patch flag.");
                    throw new RuntimeException("");
                }
                OPatchAutoLogger.println("\nThe passed patch " + patch + " looks good with the stack patch master file.");
            }
        } else {
            OPatchAutoLogger.println("No Stack Patch Master list to verify the patches passed.");
        }
    }
}
