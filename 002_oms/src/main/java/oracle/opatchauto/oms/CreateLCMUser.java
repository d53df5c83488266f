/*
 * Creates or updates an LCM user in a repository database by running the rcu tool's
 * applyRepositoryPatch operation, either from the command line through main or from another
 * program through updateLCMUser. A run parses -oh, -silent and -property_file, opens a timestamped
 * log under the home, and treats the home as configured when
 * sysman/config/emInstanceMapping.properties exists. It then gathers the user name, passwords,
 * connect descriptor and SSL store settings from the console, a property file or emgc.properties,
 * validates them, and connects as SYS with SYSDBA. For creation it stops if a non-SYS OEM_DBA
 * grantee already exists, then runs rcu with passwords on standard input and checks that the
 * SYSMAN_NO_DROP_LCM_ADMIN trigger exists. All state lives in static fields that each step reads
 * from earlier steps, so the steps must run in the order createOrUpdateLCMUser uses.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import oracle.sysman.core.sec.config.omr.SSOWalletCredentialStore;
import oracle.sysman.core.sec.config.omr.SecureOMRConfig;

public class CreateLCMUser {

    /**
     * Raw list of command-line tokens, filled once by argValidation and then scanned, and
     * optionally pruned, by checkArgExists and getOptionValueFromCmdLineArgs.
     */
    static ArrayList _args = new ArrayList();
    public static String propFilePath = "";
    public static String host = "";
    public static String port = "";
    public static String sid = "";
    public static String conStr = "";
    public static String sysPassword = "";
    public static String dbUser = "";
    public static String dbPassword = " ";
    /**
     * Property file contents loaded by one of the property-file readers; validate reads from it,
     * so it must be loaded before validate is called.
     */
    public static Properties prop = null;
    public static String protocol = "TCP";
    public static String TRUSTSTORE_LOCATION = "";
    public static String TRUSTSTORE_PASSWORD = "";
    public static String TRUSTSTORE_TYPE = "";
    public static String KEYSTORE_LOCATION = "";
    public static String KEYSTORE_PASSWORD = "";
    public static String KEYSTORE_TYPE = "";
    public static String IS_ONEWAYSSL = "";
    public static String IS_TWOWAYSSL = "";
    /**
     * True when sysman/config/emInstanceMapping.properties exists under the home; chooses between
     * reading the connect descriptor from emgc.properties and reading CONN_DESC from the property
     * file.
     */
    public static Boolean isConfiguredHome = false;
    public static Boolean isSilent = false;
    /**
     * Set only on the software-only property-file path, from the protocol in CONN_DESC;
     * addSSLInfoIntoPropertyFile copies store settings into info only when it is true.
     */
    public static Boolean isTCPS = false;
    public static String instanceHomePath = "";
    public static String omsHome = "";
    public static String utlPath = "";
    public static String utlLogPath = "";
    /**
     * JDBC connection properties built by getConnection; in a configured home the object is
     * replaced by the one SecureOMRConfig returns. constructRCUCommand later reads the keystore
     * and truststore passwords from it to feed rcu.
     */
    public static Properties info = new Properties();
    /**
     * 0 for a plain connection, 1 after one-way SSL settings are read and 2 after two-way settings
     * are read; in this class it is only logged.
     */
    public static int connectionType = 0;
    public static Properties jdbcProperties = null;
    private static final Logger LOGGER = Logger.getLogger(CreateLCMUser.class.getName());
    private static String logFilePath = "";
    private static String logLocationMsg = "";
    /**
     * Single shared SYS connection opened by getConnection, used by executeQuery and closed in the
     * finally block of createOrUpdateLCMUser.
     */
    private static Connection con = null;
    /**
     * Set by updateLCMUser; when true, input reading, input validation and the repository
     * duplicate check are skipped, and printLogs stops echoing to the console.
     */
    private static Boolean isUpdate = false;

     /**
      * Command-line entry point. Any exception from validation or the run gives exit status 1, and
      * the exception text is not printed here; the usage case returns normally with status 0.
      */
     public static void  main(String[] args)
	{
        try {
                if (argValidation(args)) {
                    createOrUpdateLCMUser();
                }
             }
        catch (Exception e) {
            System.exit(1);
        }
    }

    /**
     * Copies args into _args, then reads -silent and -oh. Example: '-oh /u01/mw -silent
     * -property_file p.txt' gives isSilent true, omsHome '/u01/mw' and propFilePath 'p.txt'. It
     * returns false only for an empty argument array; a missing -oh leaves omsHome empty instead
     * of failing here.
     */
    private static boolean argValidation(String[] args) {
        // If user invokes Utility without passing any argument.
        if(args.length < 1) {
        System.out.println("\nUsage createLCMUser.pl -oh <absolute path of MW home> [-silent -property_file <property_file path>] \n");
        return false;
        }
        for(int argCount = 0; argCount < args.length; argCount++) {
            _args.add(args[argCount]);
        }
        isSilent = checkArgExists("-silent", false);
        omsHome  = getOptionValueFromCmdLineArgs("-oh", false);
        validateSilentOption(isSilent);
        return true;
    }

     /**
      * Programmatic entry point for updating. The map must hold dbUser, sysPassword and omsHome; a
      * missing key gives a NullPointerException from toString before any work starts. The log
      * location text is returned so the caller can show it, because console output is suppressed
      * in update mode.
      */
     public static String updateLCMUser(HashMap map) throws RuntimeException {
          dbUser                = map.get("dbUser").toString();
          sysPassword           = map.get("sysPassword").toString();
          omsHome               = map.get("omsHome").toString();
          // Must be set before createOrUpdateLCMUser, which reads it to name the log file and to
          // choose which steps run.
          isUpdate              = true;
        createOrUpdateLCMUser();
        return logLocationMsg;
    }

    // This method will create ore update lcm user based on isUpdate flag value.
    private static void createOrUpdateLCMUser() throws RuntimeException {
        try {
            // The log path must be fixed before initLogger opens the FileHandler on it and before
            // logLocationMsg is built from it.
            prepareLogFilePath();
            logLocationMsg = "Please check log file for details.\n"+ "Log location : " + logFilePath;
            initLogger();
            String emInstanceMappingProperties = getEmInstanceMappingProperties();
            // Decided before any input is read, because the input source depends on it.
            isConfiguredHome = validateConfiguredHome(emInstanceMappingProperties);
            printLogs(Level.INFO, "Update lcm user flag value is :"+isUpdate, false);
            // In update mode the dbUser and sysPassword passed in are kept and not validated.
            if (! isUpdate) {
                readInputFromPropFileToCreateUser();
                validateDBUser();
                validateDBPassword();
                validateSysPassword(sysPassword);
            }
            // In a configured home this replaces conStr with EM_REPOS_CONNECTDESCRIPTOR and sets
            // instanceHomePath, which getConnection needs to load the SSL settings.
            if (isConfiguredHome) {
                getReposConnectionDetails(emInstanceMappingProperties);
            }
            printLogs(Level.INFO,"Validating connection details.......", true);
            // Opens con as SYS; validateDBUserFromRepo and getNoDropTriggerCount both query
            // through it.
            getConnection();
            // Creation refuses to go ahead when any LCM user exists; an update skips this check.
            if (! isUpdate) {
                printLogs(Level.INFO,"Validating LCM User.......",false);
                validateDBUserFromRepo();
            }
            printLogs(Level.INFO,"Command construction started...... ", false);
            // Runs rcu and then checks for the trigger; any failure surfaces as a RuntimeException
            // after the finally block closes the connection.
            constructRCUCommand();
        }
        finally {
            // Runs on success and on failure. An exception thrown while closing replaces any
            // exception already propagating.
            try {
                if(con != null) {
                    con.close();
                }
            }
            catch(Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    // This method will validate the -silent option.
    private static void validateSilentOption(boolean isSilent) {
        if (isSilent) {
            try {
                // -silent without -property_file ends the process with status 1 rather than
                // throwing.
                if (!checkArgExists("-property_file", false)) {
                    System.out.println("Error : -property_file is mandatory for -silent option.");
                    System.exit(1);
                }
                // The value may be given as '-property_file p' or '-property_file=p'; only the
                // path is stored here, and the file is opened later when input is read.
                propFilePath = getOptionValueFromCmdLineArgs("-property_file", false);
                }
            catch(Exception e) {
                printLogs(Level.INFO, "Error in reading property_file" + propFilePath + "\n", e, true);
                System.exit(1);
            }
        }
    }


    /**
     * Both paths derive from omsHome, so -oh must already be parsed. utlPath holds the XML files
     * passed to rcu; utlLogPath receives both this tool's log and the rcu log through
     * RCU_LOG_LOCATION.
     */
    private static void prepareLogFilePath() {
        utlPath         =   omsHome + File.separator + "OMSPatcher" + File.separator + "createLcmUserUtl";
        utlLogPath      =   omsHome + File.separator + "cfgtoollogs"+File.separator + "lcmlogs";
        File directory  =   new File(utlLogPath);
        // mkdir creates only the last directory, so omsHome/cfgtoollogs must already exist;
        // otherwise the FileHandler in initLogger fails.
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The name is the mode prefix followed directly by a timestamp in the pattern
        // yyyy-MM-dd-HH-mm_ss and then '.log', so runs in different seconds get distinct files.
        logFilePath =  utlLogPath + File.separator + (isUpdate ? "updateLCMUser" : "createLCMUser") + new SimpleDateFormat("yyyy-MM-dd-HH-mm_ss").format(new Date()) +".log";
    }

    // This method is used to call the function to read the input from property to create user.
    private static void readInputFromPropFileToCreateUser() throws RuntimeException {
        // Configured home: silent mode reads sysPassword, dbUser and dbPassword from the file, and
        // interactive mode prompts for them. Software-only home: only the property file is
        // accepted, because the connect descriptor and SSL details have no other source there.
        if (isConfiguredHome) {
            if (isSilent) {
                printLogs(Level.INFO,"Reading and validating inputs from property file:" + propFilePath, true);
                readInputFromPropFileForConfHome(propFilePath);
            }
            else {
                readInputFromConsoleForConfHome();
            }
        }
        else {
            // Without -silent there is no property file, so a software-only home is rejected with
            // usage text.
            if (!isSilent) {
                printLogs(Level.INFO,"\nMissing parameters for software-only configured home. Use the following command to create LCM user \n createLCMUser.pl -oh <absolute path of MW home> -silent -property_file <property_file path> \n", true);
                throw new RuntimeException("\nMissing parameters for software-only configured home. Use the following command to create LCM user \n createLCMUser.pl -oh <absolute path of MW home> -silent -property_file <property_file path> \n");
            }
            readInputFromPropFileForNonConfHome(propFilePath);
        }
    }

    /**
     * Any grantee of OEM_DBA other than SYS counts as an existing LCM user, so at most one can be
     * created. When one is found, the console message depends on whether it matches the requested
     * name, and the run is stopped either way.
     */
    private static void validateDBUserFromRepo() throws RuntimeException {
        printLogs(Level.INFO,"Checking if LCM User already exist in repository.......",false);
        String userName = getLCMUserNameFromRepo();
        String lcmUserExist = "Error : LCM User '" + userName + "' already exist. you can not create LCM user again.\n";
        String otherLCMUserNotAllowed = "Error: LCM User '" + userName + "' already exist. You can not create another LCM user.";
        // An empty string from executeQuery means there is no such grantee, so creation may go
        // ahead.
        if(! userName.isEmpty()) {
            if(userName.equalsIgnoreCase(dbUser)) {
                printLogs(Level.SEVERE, lcmUserExist, true);
            }
            else {
                 printLogs(Level.SEVERE, otherLCMUserNotAllowed, true);
            }
            throw new RuntimeException(otherLCMUserNotAllowed);
    	} 
	}
	
    /**
     * Only the existence of emInstanceMapping.properties is checked; readability and content are
     * checked later in getReposConnectionDetails.
     */
    private static boolean validateConfiguredHome(String emInstanceMappingProperties) {
        if (new File(emInstanceMappingProperties).exists()) {
            printLogs(Level.INFO, "Provided Oracle home is configured home.", false);
            return true;
        }
        else {
            printLogs(Level.INFO, "Provided oracle home is not configured yet.", false);
            return false;
        }
    }

    /**
     * Follows two files: emInstanceMapping.properties gives the path of emgc.properties through
     * EMGC_OMS1, and emgc.properties gives the repository connect descriptor. The directory
     * holding emgc.properties becomes instanceHomePath, which addSSLInfoFromEmgcPropFile uses for
     * the SSL lookup.
     */
    private static void getReposConnectionDetails(String emInstanceMappingProperties) throws RuntimeException {
            if (!new File(emInstanceMappingProperties).canRead()) {
                printLogs(Level.SEVERE, "Could not read the file :" + emInstanceMappingProperties + "\n Please check file permissions.", false);
                throw new RuntimeException("Could not read the file :" + emInstanceMappingProperties + "\n Please check file permissions.");
            }
            try {
                FileInputStream fis = new FileInputStream(new File(emInstanceMappingProperties));
                Properties props = new Properties();
                props.load(fis);
                fis.close();
                // An empty or absent EMGC_OMS1 entry means this home is not the first OMS, and the
                // utility refuses to run there.
                String emgcPropFilePath = props.getProperty("EMGC_OMS1", "").trim();
                if (emgcPropFilePath == null || "".equals(emgcPropFilePath)) {
                    printLogs(Level.SEVERE, "Create LCM User utility can not be run on add oms.", false);
                    throw new RuntimeException("Create LCM User utility can not be run on add oms.");
                }
                File   emgcPropFile = new File(emgcPropFilePath);
                // A missing or unreadable emgc.properties stops the run; the message names the
                // mapping file path.
                if (!(emgcPropFile).exists() || !(emgcPropFile).canRead()) {
                    printLogs(Level.SEVERE, "File does not exist or not having read permisison:" + emInstanceMappingProperties, false);
                    throw new RuntimeException("File does not exist or not having read permisison:" + emInstanceMappingProperties);
                }
                instanceHomePath = new File(emgcPropFilePath).getParent();
                props = new Properties();
                fis = new FileInputStream(emgcPropFile);
                props.load(fis);
                // If the descriptor key is absent, conStr keeps its earlier value.
                if (props.getProperty("EM_REPOS_CONNECTDESCRIPTOR") != null) {
                    conStr = props.getProperty("EM_REPOS_CONNECTDESCRIPTOR").trim();
                }
                fis.close();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
    }

    /**
     * Needs an interactive terminal, because it reads through System.console(). Each prompt
     * repeats until the answer is non-empty. The user name is trimmed and upper-cased, and
     * passwords are kept exactly as typed and are not echoed.
     */
    private static void readInputFromConsoleForConfHome() {
        Console console = System.console();
        do {
            console.printf("Enter dbuser name : ");
            dbUser = console.readLine().trim().toUpperCase();
        } while (dbUser.equals(""));
        do {
            console.printf("Enter dbuser password : ");
            char[] passwordChars = console.readPassword();
            dbPassword = new String(passwordChars);
        } while (dbPassword.equals(""));
        do {
            console.printf("Enter sys password : ");
            char[] passwordChars = console.readPassword();
            sysPassword = new String(passwordChars);
            } while (sysPassword.equals(""));
    }

    /**
     * Matches a token equal to the option, ignoring case, or a token starting with the option
     * followed by '='. It scans the whole list, so removeFromList drops every matching token.
     */
    private static boolean checkArgExists(String passedArg, boolean removeFromList) {
        boolean foundFlag = false;
        Iterator iterator = _args.iterator();
        while (iterator.hasNext()) {
            String nextArg = (String) iterator.next();
            if (nextArg.equalsIgnoreCase(passedArg) ||
        nextArg.startsWith(passedArg + '=')) {
                if (removeFromList) {
                    iterator.remove();
                }
                foundFlag = true;
            }
        }
        return foundFlag;
    }

    /**
     * The three keys are confirmed present before they are read, so the getProperty calls below
     * cannot return null. Values are trimmed; dbUser keeps the case given in the file.
     */
    private static void readInputFromPropFileForConfHome(String filePath) throws RuntimeException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            prop = new Properties();
            prop.load(fis);
            ArrayList<String> keyList = new ArrayList<>();
            keyList.add("sysPassword");
            keyList.add("dbUser");
            keyList.add("dbPassword");
            validate(keyList);
            sysPassword = prop.getProperty("sysPassword").trim();
            dbUser = prop.getProperty("dbUser").trim();
            dbPassword = prop.getProperty("dbPassword").trim();
         }
         catch (Exception e) {
            printLogs(Level.SEVERE, "Error :" + e.getMessage(), e, true);
            throw new RuntimeException(e.getMessage());
         }
         finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e.getMessage());
             }
          }
    }

    /**
     * A key fails when it is absent, because getProperty then falls back to 'noValue', or when its
     * value is literally noValue in any case. An empty value passes. The first failing key in list
     * order stops the run.
     */
    private static void validate(ArrayList<String> inputVarArray) throws RuntimeException {
        for (String inputVar : inputVarArray) {
            if (prop.getProperty(inputVar,"noValue").equalsIgnoreCase("noValue")) {
            printLogs(Level.SEVERE, "Error:Provide '" + inputVar + "' value in property file.", true);
            throw new RuntimeException("Error:Provide '" + inputVar + "' value in property file.");
            }
        }
    }

    /**
     * Builds an rcu command that applies the repository patch for the EM_PATCH_APPLY component as
     * SYS with SYSDBA and passes the LCM user name as ADMIN_USER. Passwords are not placed on the
     * command line; they are written to rcu's standard input. Success needs exit code 0 and
     * exactly one SYSMAN_NO_DROP_LCM_ADMIN trigger in the repository.
     */
    private static void constructRCUCommand() throws RuntimeException {
        int retCode = -1;
        StringBuffer inputs = new StringBuffer();
        String complited_str = isUpdate?"updated":"created";
        String inprogress_str = isUpdate?"updation":"creation";
        String commandArg = "";
        commandArg = commandArg + " -silent -applyRepositoryPatch";
        // Runtime.exec splits the command string on whitespace, so conStr, omsHome and the store
        // paths must not contain spaces if each is to reach rcu as a single argument.
        commandArg = commandArg + " -connectString " + conStr;
        commandArg = commandArg + " -databaseType ORACLE ";
        commandArg = commandArg + " -dbUser SYS";
        commandArg = commandArg + " -dbRole sysdba";
        commandArg = commandArg + " -useDBPasswordAsSchemaPassword true";
        commandArg = commandArg + " -compInfoXMLLocation  "  + utlPath  + File.separator + "emLcmComponentInfo.xml";
        commandArg = commandArg + " -storageXMLLocation  "  + utlPath  + File.separator + "emLcmStorage.xml";
        // ADMIN_USER carries the LCM user name; ORACLE_HOME is passed both here and in the
        // environment.
        commandArg = commandArg + " -variables ADMIN_USER=" + dbUser  ;
        commandArg = commandArg + ",EM_ECHO_SQL=OFF";
        commandArg = commandArg + ",ORACLE_HOME=" + omsHome;
        commandArg = commandArg + " -component EM_PATCH_APPLY";
        // A keystore type means two-way SSL: both stores are passed and both password names are
        // announced. Otherwise a truststore type alone gives one-way SSL, and with neither no SSL
        // arguments are added.
        if(!KEYSTORE_TYPE.isEmpty()) {
         commandArg = commandArg + " -useSSL -sslArgs javax.net.ssl.trustStore=" + TRUSTSTORE_LOCATION +",javax.net.ssl.trustStoreType=" +TRUSTSTORE_TYPE + ",javax.net.ssl.keyStore=" + KEYSTORE_LOCATION + ",javax.net.ssl.keyStoreType=" + KEYSTORE_TYPE + ",oracle.net.ssl_server_dn_match=false -sslPasswordArgNames javax.net.ssl.keyStorePassword,javax.net.ssl.trustStorePassword -schemaPrefix SSL1 -serverDN CN=server,OU=ST,O=Oracle,ST=California,C=US";
        } else if(!TRUSTSTORE_TYPE.isEmpty()) {
         commandArg = commandArg + " -useSSL -sslArgs javax.net.ssl.trustStore=" + TRUSTSTORE_LOCATION +",javax.net.ssl.trustStoreType=" +TRUSTSTORE_TYPE + ",oracle.net.ssl_server_dn_match=false -sslPasswordArgNames javax.net.ssl.trustStorePassword -schemaPrefix SSL1 -serverDN CN=server,OU=ST,O=Oracle,ST=California,C=US";
        }
        String rcuCommandName = "rcu";
        // Any os.name containing 'win' selects the batch script.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            rcuCommandName = "rcu.bat";
        }
        String command = omsHome   + File.separator   +  "oracle_common"  + File.separator + "bin" + File.separator + rcuCommandName  + commandArg ;
        printLogs(Level.INFO, "RCU command is: " + command, false);
        // Runtime.exec with an environment array gives the child only these nine variables, not
        // the parent's environment.
        String[] envs = new String[9];
        envs[0] = "ORACLE_HOME=" + omsHome;
        envs[1] = "RCU_OPERATION1_NAME=ApplyRepositoryPatch";
        envs[2] = "RCU_OPERATION1_CMDLINE=applyRepositoryPatch";
        // SSL mode follows the truststore type, which is set in both the one-way and the two-way
        // case.
        if(!TRUSTSTORE_TYPE.isEmpty()) {
        envs[3] = "RCU_SSL_MODE=true";
        } else {
        envs[3] = "RCU_SSL_MODE=false";
        }
        envs[4] = "RCU_LOG_LOCATION=" + utlLogPath;
        envs[5] = "RCU_LOG_LEVEL=TRACE";
        envs[6] = "LOG_LEVEL=TRACE";
        envs[7] = "CHECKPOINTING=TRUE";
        envs[8] = "canContinueIfLogLevelIsPerformance=FALSE";
        // Standard input order must match -sslPasswordArgNames: keystore password first, then
        // truststore password, then the SYS password for -dbUser SYS, then the LCM user's
        // password, one per line. Example: two-way SSL gives four lines and a plain connection
        // gives two. A password absent from info is skipped.
        if(!KEYSTORE_TYPE.isEmpty()) {
            printLogs(Level.INFO,"KEYSTORE_TYPE available",false);
            if(info != null && info.getProperty("javax.net.ssl.keyStorePassword") != null)
                inputs.append(info.getProperty("javax.net.ssl.keyStorePassword")+"\n");
        }
        if(!TRUSTSTORE_TYPE.isEmpty()) {
            printLogs(Level.INFO,"TRUSTSTORE_TYPE available",false);
            if(info != null && info.getProperty("javax.net.ssl.trustStorePassword") != null)
                inputs.append(info.getProperty("javax.net.ssl.trustStorePassword")+"\n");
        }
        inputs.append(sysPassword);
        inputs.append("\n");
        inputs.append(dbPassword);
        inputs.append("\n");
        printLogs(Level.INFO, "LCM user '" + dbUser + "' " + inprogress_str +" is in progress. Please wait it will take a while......... " , true);
        // Blocks until rcu exits.
        retCode = execCommand(command, envs, inputs.toString());
        printLogs(Level.INFO, "execCommand retCode:" + retCode, false);
        if (retCode == 0) {
            // The trigger check uses con, which is still open because createOrUpdateLCMUser closes
            // it only after this method returns.
            int triggerCount =  getNoDropTriggerCount();
            // A count other than 1 is treated as failure even though rcu returned 0.
            if (triggerCount == 1) {
                printLogs(Level.INFO, "LCM user '" + dbUser +"' " + complited_str + " successfully in the repository database.\nLog location : " + logFilePath , true);
            }
            else {
                printLogs(Level.SEVERE, "Error:LCM user '" + dbUser + "' " + inprogress_str + " failed. Unable to create SYSMAN_NO_DROP_LCM_ADMIN trigger.\n", false);
                throw new RuntimeException("Error:LCM user '"  + dbUser + "' " + inprogress_str + " failed. Unable to create SYSMAN_NO_DROP_LCM_ADMIN trigger.\n");
            }
        }
        else {
            printLogs(Level.SEVERE, "Error:LCM user '" + dbUser +"' " + inprogress_str + " failed." , true);
            throw new RuntimeException("Error:LCM user '" + dbUser + "'"  + inprogress_str + " failed");
         }
    }

    /**
     * Returns the grantee from the last row read, or an empty string when there is none.
     */
    private static String getLCMUserNameFromRepo() {
        String query = "select grantee  from dba_role_privs where granted_role='OEM_DBA' and grantee not in ('SYS')";
        printLogs(Level.INFO,"checking if LCM user already exist or not..",false);
        return executeQuery(query);
    }

    /**
     * Runs the query and keeps column 1 of the last row. Example: rows A then B return 'B'; no
     * rows, or a null con, return ''. SQL errors become a RuntimeException carrying the message
     * only.
     */
    public static String executeQuery(String query) throws RuntimeException {
         PreparedStatement ps = null;
         ResultSet rs = null;
         String result = "";
         try {
            if (con != null) {
                ps = con.prepareStatement(query);
                rs = ps.executeQuery();
                while (rs.next()){
                    result  = rs.getString(1);
                }
            } else {
                printLogs(Level.SEVERE,"Connection not available for:" + query, false);
             }
         }
         catch (Exception e) {
            throw new RuntimeException(e.getMessage());
         }
         finally {
            // Closing a JDBC statement also closes its result set, so the later rs.close acts on
            // an already closed result set.
            try {
                if(ps != null) {
                    ps.close();
                }
                if(rs != null) {
                    rs.close();
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
          }
         return result;
    }

    /**
     * count(*) yields exactly one row, so executeQuery returns its value as text; with no
     * connection the empty result makes parseInt throw NumberFormatException.
     */
    private static int getNoDropTriggerCount() throws RuntimeException {
        String trigger_query = "select count(*) from dba_objects where object_name='SYSMAN_NO_DROP_LCM_ADMIN' and object_type='TRIGGER'";
        printLogs(Level.INFO,"checking if SYSMAN_NO_DROP_LCM_ADMIN trigger exist or not..",false);
        int noDropTriggerCount = Integer.parseInt(executeQuery(trigger_query));
        printLogs(Level.INFO,"noDropTriggerCount:" + noDropTriggerCount,false);
        return noDropTriggerCount;
    }

    /**
     * Loads the thin driver, fills info with SSL settings from the source that matches the home
     * type, then adds SYS credentials with a SYSDBA logon and connects to jdbc:oracle:thin:@
     * followed by conStr.
     */
    private static void getConnection() throws RuntimeException {
        Statement stmt = null;
        String  user = "SYS";
        boolean isConSucc = false;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            // Software-only home: store settings come from the fields read from the property file.
            // Configured home: info is replaced by properties built from emgc.properties and the
            // wallet, which is why the password and user are added after this step.
            if (!isConfiguredHome) {
                addSSLInfoIntoPropertyFile();
            } else {
                addSSLInfoFromEmgcPropFile();
            }
            info.put("password", sysPassword);
            // user is fixed to SYS here, so this branch is taken and the logon is SYSDBA.
            if (user.equals("")  || user.equalsIgnoreCase("sys")) {
                info.put("user", "sys");
                info.put("internal_logon", "sysdba");
            } else {
                info.put("user", user);
            }
            con = DriverManager.getConnection("jdbc:oracle:thin:@" + conStr, info);
            if(con != null ) {
            printLogs(Level.INFO,"DB Connection successful.",true);
        	}
        } catch (SQLException se) {
            // ORA-01017 is the logon-denied error, so it is reported as a wrong SYS password.
            if (se.getMessage().contains("ORA-01017")) {
                printLogs(Level.SEVERE, "Error:Invalid 'SYS' user password; logon denied",se, true);
            }
            else {
                printLogs(Level.SEVERE, se.getMessage(), se,true);
            }
            throw new RuntimeException(se.getMessage());
        } catch (Exception e) {
            printLogs(Level.SEVERE, e.getMessage(), e, true);
            throw new RuntimeException(e.getMessage());
        }
        finally {
           try {
               if (stmt != null) {
                   stmt.close();
               }
            }
            catch (Exception e) {
                    throw new RuntimeException(e.getMessage());
                }
        }
    }

    /**
     * Builds omsHome/sysman/config/emInstanceMapping.properties; the presence of this file marks a
     * configured home.
     */
    private static String getEmInstanceMappingProperties() {
        StringBuffer sb = new StringBuffer(omsHome);
        sb.append(File.separator);
        sb.append("sysman");
        sb.append(File.separator);
        sb.append("config");
        sb.append(File.separator);
        sb.append("emInstanceMapping.properties");
        return sb.toString();
    }

    /**
     * Builds JDBC properties from instanceHomePath/emgc.properties, with credentials from the
     * omrWallets directory beside the instance home. The store locations and types it yields are
     * copied into the static fields so constructRCUCommand adds matching SSL arguments.
     */
    private static void addSSLInfoFromEmgcPropFile() {
       LOGGER.log(Level.INFO,"Checking TCP/TCPS connection details from oms home ...............");
       if(instanceHomePath != null) {
        // Both arguments are suppliers, so the paths are resolved inside load. normalize collapses
        // '..', e.g. /x/inst/em/../omrWallets becomes /x/inst/omrWallets.
        SecureOMRConfig secureOMRConfig = SecureOMRConfig.load(() -> Paths.get(instanceHomePath, "emgc.properties"),
            () -> (new SSOWalletCredentialStore(Paths.get(instanceHomePath, "..", "omrWallets").normalize())));
        // If load returns null, info keeps its earlier contents.
        if (secureOMRConfig != null) {
            info = secureOMRConfig.toJdbcProperties();
        }
        // A truststore entry sets the one-way fields, and a keystore entry sets the two-way fields
        // read by the command builder.
        if(info != null && info.getProperty("javax.net.ssl.trustStore") != null && info.getProperty("javax.net.ssl.trustStore") != "") {
        TRUSTSTORE_LOCATION = info.getProperty("javax.net.ssl.trustStore");
        TRUSTSTORE_TYPE = info.getProperty("javax.net.ssl.trustStoreType");
        }
        if(info != null && info.getProperty("javax.net.ssl.keyStore") != null && info.getProperty("javax.net.ssl.keyStore") != "") {
        KEYSTORE_LOCATION = info.getProperty("javax.net.ssl.keyStore");
        KEYSTORE_TYPE = info.getProperty("javax.net.ssl.keyStoreType");
        }
       }
    }

    /**
     * Only for a TCPS descriptor: copies the one-way and/or two-way store settings from the
     * property file into info, with the store type set to PKCS12 whatever the file's type values
     * say. The passwords put here are the ones later fed to rcu on standard input.
     */
    private static Properties addSSLInfoIntoPropertyFile() {
        LOGGER.log(Level.INFO,"Checking TCP/TCPS connection details ...............");
        if (isTCPS && !TRUSTSTORE_TYPE.isEmpty()) {
            info.put("javax.net.ssl.trustStore", TRUSTSTORE_LOCATION);
            info.put("javax.net.ssl.trustStorePassword", TRUSTSTORE_PASSWORD);
            info.put("javax.net.ssl.trustStoreType", "PKCS12");
        }
        if(isTCPS && !KEYSTORE_TYPE.isEmpty()) {
            info.put("javax.net.ssl.keyStore", KEYSTORE_LOCATION);
            info.put("javax.net.ssl.keyStorePassword", KEYSTORE_PASSWORD);
            info.put("javax.net.ssl.keyStoreType", "PKCS12");
        }
        return info;
    }

    /**
     * Accepts '-name value' or '-name=value'. The '=' form is matched case-sensitively and its
     * token is removed whatever removeFromArgs says; the spaced form is matched ignoring case. If
     * the option appears more than once the last value wins, and an absent option returns ''.
     * Example: '-oh=/u01/mw' gives '/u01/mw'.
     */
    private static String getOptionValueFromCmdLineArgs(String optionName, boolean removeFromArgs) throws RuntimeException {
        String optionValue = "";
        Iterator iterator = _args.iterator();
        while (iterator.hasNext()) {
            String nextArg = (String) iterator.next();
            if (nextArg.startsWith(optionName + '=')) {
                optionValue = nextArg.substring(nextArg.indexOf('=') + 1);
                iterator.remove();
            }
            else if (nextArg.equalsIgnoreCase(optionName)) {
                if (removeFromArgs) {
                    iterator.remove();
                }
                // An option given as the last token has no value, which stops the run.
                if (iterator.hasNext()) {
                    optionValue = (String) iterator.next();
                    if (removeFromArgs) {
                        iterator.remove();
                    }
                }
                else {
                    printLogs(Level.SEVERE, "Error :Specify the value for " + optionName + " option", true);
                    throw new RuntimeException("Error :Specify the value for " + optionName + " option");
                }
            }
        }
        return optionValue;
    }

    /**
     * Software-only home: reads the four base keys, derives TCP or TCPS from CONN_DESC, and for
     * TCPS requires IS_ONEWAYSSL or IS_TWOWAYSSL to be true, adding the store keys each mode needs
     * before validating again. Values are trimmed and dbUser is upper-cased. All errors become a
     * RuntimeException with the message only.
     */
    private static void readInputFromPropFileForNonConfHome(String filePath) throws RuntimeException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            prop = new Properties();
            prop.load(fis);
            ArrayList<String> keyList = new ArrayList<>();
            keyList.add("CONN_DESC");
            keyList.add("sysPassword");
            keyList.add("dbUser");
            keyList.add("dbPassword");
            validate(keyList);
            conStr = prop.getProperty("CONN_DESC","noValue").trim();
            // isTCPSProtocol also sets protocol to TCPS as a side effect.
            isTCPS = isTCPSProtocol(conStr);
            Boolean isSSLInfoAvl = false;
            printLogs(Level.INFO,"Is it secure DB :"+isTCPS,false);
            if (isTCPS) {
                // Both flags missing fails here; a flag that is present but not true is caught by
                // the isSSLInfoAvl check below.
                if (prop.getProperty("IS_ONEWAYSSL","noValue").equalsIgnoreCase("noValue") && prop.getProperty("IS_TWOWAYSSL","noValue").equalsIgnoreCase("noValue")) {
                    printLogs(Level.SEVERE, "Error:It's secure Db connection.Please provide security information details including IS_ONEWAYSSL or IS_TWOWAYSSL.", true);
                    throw new RuntimeException("Error:It's secure Db connection.Please provide security information details including IS_ONEWAYSSL or IS_TWOWAYSSL.");
                }
                // Any letter case of 'true' enables the mode.
                if(prop.getProperty("IS_ONEWAYSSL","noValue").toLowerCase().equalsIgnoreCase("true")) {
                    printLogs(Level.INFO,"DB has oneWaySSL connection enabled",false);
                    isSSLInfoAvl = true;
                    keyList.add("IS_ONEWAYSSL");
                    keyList.add("TRUSTSTORE_LOCATION");
                    keyList.add("TRUSTSTORE_PASSWORD");
                    keyList.add("TRUSTSTORE_TYPE");
                }
                if(prop.getProperty("IS_TWOWAYSSL","noValue").toLowerCase().equalsIgnoreCase("true")) {
                    printLogs(Level.INFO,"DB has twoWaySSL connection enabled",false);
                    isSSLInfoAvl = true;
                    keyList.add("IS_TWOWAYSSL");
                    keyList.add("KEYSTORE_LOCATION");
                    keyList.add("KEYSTORE_PASSWORD");
                    keyList.add("TRUSTSTORE_TYPE");
                    keyList.add("TRUSTSTORE_LOCATION");
                    keyList.add("TRUSTSTORE_PASSWORD");
                    keyList.add("TRUSTSTORE_TYPE");
                }
                printLogs(Level.INFO,"IS_ONEWAYSSL: "+prop.getProperty("IS_ONEWAYSSL","noValue").trim()+" IS_TWOWAYSSL : "+prop.getProperty("IS_TWOWAYSSL","noValue") + " isSSLInfoAvl:"+isSSLInfoAvl,false);
                    if (! isSSLInfoAvl) {
                    printLogs(Level.SEVERE, "Error:It's secure Db connection.Please provide security information details  including IS_ONEWAYSSL or IS_TWOWAYSSL.", true);
                    throw new RuntimeException("Error:It's secure Db connection.Please provide security information details  including IS_ONEWAYSSL or IS_TWOWAYSSL.");
                }
            }
            // This second pass covers the SSL keys added above; for a plain TCP descriptor it
            // repeats the first check.
            validate(keyList);
            // When both flags are true the one-way branch wins, so connectionType is 1 and no
            // keystore values are read.
            if(isSSLInfoAvl && prop.getProperty("IS_ONEWAYSSL","noValue").toLowerCase().equalsIgnoreCase("true")) {
                TRUSTSTORE_LOCATION = prop.getProperty("TRUSTSTORE_LOCATION").trim();
                TRUSTSTORE_PASSWORD = prop.getProperty("TRUSTSTORE_PASSWORD").trim();
                TRUSTSTORE_TYPE = prop.getProperty("TRUSTSTORE_TYPE").trim();
                connectionType = 1;
            }
            else if(isSSLInfoAvl && prop.getProperty("IS_TWOWAYSSL","noValue").toLowerCase().equalsIgnoreCase("true")) {
                KEYSTORE_LOCATION = prop.getProperty("KEYSTORE_LOCATION").trim();
                KEYSTORE_PASSWORD = prop.getProperty("KEYSTORE_PASSWORD").trim();
                KEYSTORE_TYPE = prop.getProperty("KEYSTORE_TYPE").trim();
                TRUSTSTORE_LOCATION = prop.getProperty("TRUSTSTORE_LOCATION").trim();
                TRUSTSTORE_PASSWORD = prop.getProperty("TRUSTSTORE_PASSWORD").trim();
                TRUSTSTORE_TYPE = prop.getProperty("TRUSTSTORE_TYPE").trim();
                connectionType = 2;
            }
            sysPassword = prop.getProperty("sysPassword").trim();
            dbUser = prop.getProperty("dbUser").trim().toUpperCase();
            dbPassword = prop.getProperty("dbPassword").trim();
            printLogs(Level.INFO,"connectionType is : " + connectionType +" conStr "+conStr+" dbUser "+dbUser , false);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    private static boolean isTCPSProtocol(String conStr) {
        String lowerConStr = conStr.toLowerCase();
        // Takes the text between 'protocol=' and ')(host'. Example:
        // '(address=(protocol=tcps)(host=h)(port=1))' after lower-casing; indexOf("protocol")+9
        // skips 'protocol=', and indexOf("host")-2 backs over ')(', leaving 'tcps'. The descriptor
        // must have PROTOCOL directly before HOST in this form.
        String conType = lowerConStr.substring(lowerConStr.indexOf("protocol") + 9 , lowerConStr.indexOf("host") - 2);
        if (conType.toLowerCase().equals("tcps")) {
           protocol = "TCPS";
           return true;
        }
        return false;
    }


     /**
      * The name must be 8 to 30 characters long and start with sysman_ in any case. Example:
      * SYSMAN_LCM (10 characters) passes and SYSMAN_ (7) fails.
      */
     private static void validateDBUser() throws RuntimeException {
          printLogs(Level.INFO, "Validating '" + dbUser + "' user.", false);
          int maxlength  = 30;
          int minlength = 8;
          String userNamePolicyMsg = "Error:An error occurred during the validation of the LCM username. The LCM username should not be shorter than 8 characters or longer than 30 characters. LCM username should always begin with SYSMAN_";
          if (dbUser== null || dbUser.length() > maxlength || dbUser.length() < minlength || !dbUser.toLowerCase().startsWith("sysman_")) {
               printLogs(Level.SEVERE, userNamePolicyMsg, true);
               throw new RuntimeException(userNamePolicyMsg);
         }
    }

     /**
      * Password rules: 8 to 30 characters, a first character that is not a digit or one of _ $ #,
      * at least one digit, and only letters, digits, _, # and $. Example: Abcdefg1 passes,
      * 1bcdefgh fails on the first character, and Abcdefgh fails for lacking a digit.
      */
     public static void validateDBPassword() throws RuntimeException {
          printLogs(Level.INFO,"Varifing with password policy........",false);
          int maxlength =30;
          int minlength =8;
          String firstcharshouldnotbe  ="0123456789_$#";
          String shouldcontain ="0123456789";
          String validChars ="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_#$";
          String userNameStr=(dbUser.toUpperCase().equals("sys")?"SYS user":"db user '"+dbUser+"'");
          String pwdPolicyMsg ="\nError:The password for the " + userNameStr + " did not meet the requirements of the Oracle's password policy. Password must contain at least 8 characters, begin with a letter, include at least one numeric value and you may optionally utilize three special characters $#_";
          // The length checks come before charAt(0), so an empty password fails on length instead
          // of throwing.
          if (dbPassword== null || dbPassword.length() > maxlength || dbPassword.length() < minlength || strContains(firstcharshouldnotbe, dbPassword.charAt(0))) {
              printLogs(Level.SEVERE, pwdPolicyMsg, true);
              throw new RuntimeException(pwdPolicyMsg);
          }
          boolean found=false;
          for (int cindex = 0; cindex < shouldcontain.length(); cindex++) {
              if(strContains(dbPassword, shouldcontain.charAt(cindex))) {
                  found=true;
                break;
              }
          }
          if(!found) {
              printLogs(Level.SEVERE, pwdPolicyMsg, true);
              throw new RuntimeException(pwdPolicyMsg);
          }
          // A space or any other character outside validChars fails here.
          for (int cindex = 0; cindex < dbPassword.length(); cindex++){
             if (strContains(validChars, dbPassword.charAt(cindex))) {
                 continue;
             }
              else{
                  printLogs(Level.SEVERE, pwdPolicyMsg, true);
                  throw new RuntimeException(pwdPolicyMsg);
             }
          }
     }

     /**
      * True when ch occurs anywhere in source.
      */
     public static boolean strContains(String source, char ch) {
          if (source.indexOf(ch) == -1) {
               return false;
          }
          return true;
     }

     /**
      * Applied to sysPassword only when creating.
      */
     public static void validateSysPassword(String pwdString) throws RuntimeException {
          String CHARS_ALLOWED = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ #$";
          String FIRST_CHARS_NOT_ALLOWED = "0123456789_$ #";
          String sysPolicyMsg  = "\nA valid SYS password must be specified. Password should be alpha numeric only and can contain the following special characters: $, # , _ .\nPassword should not start with a number or a special character.\n";
          // An empty password fails here too. Unlike the db password, a space is allowed after
          // the first character and there is no length limit.
          if (pwdString.isEmpty() || strContains(FIRST_CHARS_NOT_ALLOWED, pwdString.charAt(0))) {
              printLogs(Level.SEVERE, sysPolicyMsg, true);
              throw new RuntimeException(sysPolicyMsg);
               }
         // After the first character, digits, _, #, $ and a space are also allowed.
         for (int cindex = 0; cindex < pwdString.length(); cindex++){
             if (strContains(CHARS_ALLOWED, pwdString.charAt(cindex))) {
                   continue;
          }
               else{
                   printLogs(Level.SEVERE, sysPolicyMsg, true);
                   throw new RuntimeException(sysPolicyMsg);
         }
        }
     }

     /**
      * On non-Windows it returns /etc/oraInst.loc when that file exists and is readable, otherwise
      * ''; on Windows it returns 'n/a'.
      */
     protected static String getGlobalInvPtrLoc() {
          String oraInstLoc = "";
          try {
               if (!System.getProperty("os.name").toLowerCase().contains("win")) {
                    oraInstLoc = "/etc/oraInst.loc";
                    if (oraInstLoc == null) {
                         return "";
                    }
                    File f = new File(oraInstLoc);
                    if (!f.exists() || (!f.canRead())) {
                         return "";
                    }
               }
               else {
                    oraInstLoc = "n/a";
               }
          }
          catch (Exception e) {
               System.out.println("Exception occured while getting the default oraInst.loc");
               return "";
          }
          return oraInstLoc;
     }

     /**
      * Starts the command with the given environment, writes inputString to its standard input,
      * waits for it to exit and returns the exit value. Both output streams are drained on
      * separate threads so the child cannot block on a full pipe, and their text is logged
      * afterwards.
      */
     private static int execCommand(String cmd, String[] envVars, String inputString ) throws RuntimeException {
        int exitStatus = 1;
        String errata = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(cmd, envVars);
            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
            errorGobbler.start();
            outputGobbler.start();
            if (process != null) {
                PrintWriter pw = new PrintWriter(process.getOutputStream());
                pw.print(inputString);
                // The flush pushes the buffered passwords to the child before waiting for it.
                pw.flush();
                process.waitFor();
                // Each reader gets up to two seconds to finish after the process exits; text read
                // after that is not in the log.
                errorGobbler.join(2 * 1000L);
                outputGobbler.join(2 * 1000L);
                errata = "STDERR=\n" + errorGobbler.getErrata();
                errata = errata + "\nSTDOUT=\n" + outputGobbler.getErrata();
            }
            // Read after waitFor, so the process has ended and exitValue does not throw.
            exitStatus = process.exitValue();
            LOGGER.log(Level.SEVERE,"exitStatus " + exitStatus + " Errata"+ errata);
            return exitStatus;
        }
        catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
            throw new RuntimeException(ie.getMessage());
        }
    }

  /**
   * Thread that reads a process stream line by line into data until the stream ends; type is only
   * a label. getErrata should be called after join, because data is written by this thread.
   */
  static class StreamGobbler extends Thread {
    InputStream is;

    String type;

    String data = "";

    StreamGobbler(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
    }

    String getErrata()
    {
        return data;
    }

    @Override
    public  void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Each line is prefixed with a newline, so data starts with a newline when there
                // is output and stays '' when there is none.
                data = data + "\n" + line;
            }
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }
  }

    /**
     * Sends every level to the file at logFilePath and turns off parent handlers, so log records
     * do not also reach the console; console text comes only from printLogs.
     */
    private static void initLogger() {
            Handler fileHandler     = null;
            Formatter simpleFormatter =    null;
            try {
                fileHandler     = new FileHandler(logFilePath);
                simpleFormatter = new SimpleFormatter();
                LOGGER.addHandler(fileHandler);
                fileHandler.setFormatter(simpleFormatter);
                fileHandler.setLevel(Level.ALL);
                LOGGER.setLevel(Level.ALL);
                LOGGER.setUseParentHandlers(false);
              }
            catch (IOException exception) {
                LOGGER.log( Level.SEVERE, exception.getMessage());
                throw new RuntimeException(exception.getMessage());
            }
        }
        // Overloading the LOGGER.log with three argument this will help in printing the logs with stack trace.
        private static void printLogs(Level level,String msg, Exception e,boolean printOnConsole) {
            // Same as the three-argument form, but records the stack trace when e is given.
            if(e != null) {
                LOGGER.log(level,msg,e);
            }
            else {
                LOGGER.log(level,msg);
            }
            // Console echo is off in update mode, so a calling program gets only the returned log
            // location.
            if (printOnConsole && !isUpdate) {
                System.out.println(msg);
            }
            // SEVERE messages print the log location in both overloads, even in update mode.
            if (level.equals(Level.SEVERE)) {
                  System.out.println("\n" + logLocationMsg + "\n");
            }
        }
       // Logs the message and optionally prints it on the console.
        private static void printLogs(  Level level,String msg,boolean printOnConsole) {
              LOGGER.log(level,msg);
              if (printOnConsole && !isUpdate) {
                  System.out.println(msg);
              }
            if (level.equals(Level.SEVERE)) {
                  System.out.println("\n" + logLocationMsg + "\n");
            }
}


}
