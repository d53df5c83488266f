/*
 * Static helpers for OMS patching sessions. They run SQL scripts and PL/SQL calls on the
 * repository database through the Oracle JDBC thin driver, manage editions, the LCM lock and
 * job_queue_processes, and collect and check database credentials. They also order patches by
 * overlay and prerequisite links, parse automation XML into action elements and build opatch and
 * omspatcher command lines. Most database methods open their own connection and close it before
 * returning. Shared state lives in OPatchOMSEnv and in the static fields here:
 * setSupporedRUVersion must run before anything reads isPDBASupported, getDbUser before getDbPwd,
 * and createAddOMSScript before runTMClientRestCall reads scriptName.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.stream.Stream;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.LsInventoryFileFormatter;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchPatchFactory;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;
import oracle.opatchauto.oms.patchverbs.CommandActionEl;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;
import oracle.opatchauto.oms.patchverbs.InterviewEl;
import oracle.opatchauto.oms.patchverbs.ParserObject;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.sysman.nzdt.PatchAddOmsesClient;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * The class has no instance methods; instances are created only to be passed as the calling object
 * to OPatchOMSACL.invokeOLogger.
 */
public class OMSSessionHelper
{
  private static OMSSessionHelper markerObj = new OMSSessionHelper();
  private static Connection connection = null;
  /**
   * Holds the Release Update version that isSupportedDBHasRUUpdate parses from the newest matching
   * dba_registry_sqlpatch description; it stays empty until that method runs.
   */
  public static String dbSubVersion = "";
  
  /**
   * Reads the file and sends its whole text as a single Statement.execute call, with no line
   * filtering and no variable substitution, unlike executeSqlFile. A read or execution failure
   * prints the stack trace and returns false; only an exception from Statement.close propagates.
   */
  public static boolean executeSql(Connection conn, String sqlFile) throws SQLException, FileNotFoundException, IOException {
    Statement stmt = null;
    
    boolean isSuccess = false;
    int i = 0;
    String data = "";
    try {
      // new String(byte[]) decodes the file with the platform default charset.
      data = new String(Files.readAllBytes(Paths.get(sqlFile, new String[0])));
      
      stmt = conn.createStatement();
      
      stmt.execute(data);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return isSuccess;
    }
    finally {
      if (stmt != null) {
        stmt.close();
      }
    }
    return true;
  }
  
  /**
   * Loads a SQL*Plus-style script, drops the lines that JDBC cannot execute, substitutes four
   * &-variables with fixed values and runs the result as one statement on conn. Returns true on
   * success. Any exception in reading, parsing or executing is logged and returns false, so
   * callers must check the result rather than catch.
   */
  public static boolean executeSqlFile(Connection conn, String sqlFile) throws SQLException, FileNotFoundException, IOException {
    OPatchAutoLogger.println("The sql file :" + sqlFile);
    boolean isSuccess = false;
    
    String s = new String();
    StringBuffer sb = new StringBuffer();
    String data = "";
    try {
      BufferedReader br = new BufferedReader(new FileReader(new File(sqlFile)));
      
      // skip remarks, terminators, blank lines and SQL*Plus directives
      while ((s = br.readLine()) != null) {
        s = s.trim();
        // Each test is a prefix test on the trimmed line. Any line that begins with Rem, /, DEFINE
        // or PROMPT is dropped whole, whatever follows the prefix on that line.
        if ((!s.startsWith("Rem")) && (!s.startsWith("/")) && (!s.equals("")) && (!s.isEmpty()) && (!s.startsWith("DEFINE")) && (!s.startsWith("PROMPT")))
        {
          sb.append(s);
          // Line breaks are put back so the statement keeps its line structure after trimming.
          sb.append(System.lineSeparator());
        }
      }
      br.close();
      
      data = sb.toString();
      
      // a single statement is sent without its trailing semicolon
      int j = data.indexOf(59);
      int i = data.lastIndexOf(59);
      // Example: for 'select 1 from dual;' j and i point at the same ';', so it is removed. With
      // two statements nothing is removed. With no ';' both are -1, deleteCharAt(-1) throws, and
      // the catch turns that into a false return.
      if (i == j) {
        sb.deleteCharAt(i);
        data = sb.toString();
      }
      
      // The replacements run on data after the semicolon step. The first execution of the
      // recompile script therefore runs with SYSMAN as RECOMPILE_REPOS_USER.
      data = data.replace("&RECOMPILE_REPOS_USER", "SYSMAN");
      data = data.replace("&EM_REPOS_USER", "SYSMAN");
      data = data.replace("&UPGRADE_ACTION", "RUAPPLY");
      data = data.replace("&IS_PLATFORM_UPGRADE", "FALSE");
      
      Statement stmt = conn.createStatement();
      stmt.execute(data);
      
      // Only a path containing admin_recompile_invalid runs twice more, once for SYSMAN_RO and
      // once for MGMT_VIEW, on the same Statement.
      if (sqlFile.contains("admin_recompile_invalid"))
      {
        OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- SYSMAN");
        
        // Built again from sb rather than from data, so in these two runs only
        // RECOMPILE_REPOS_USER is substituted.
        data = sb.toString().replace("&RECOMPILE_REPOS_USER", "SYSMAN_RO");
        OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- SYSMAN_RO");
        stmt.execute(data);
        
        data = sb.toString().replace("&RECOMPILE_REPOS_USER", "MGMT_VIEW");
        OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- MGMT_VIEW");
        stmt.execute(data);
      }
      
      stmt.close();
    } catch (Exception e) {
      e.printStackTrace();
      OPatchAutoLogger.println("Exception while executing sql file " + e.getMessage().toString());
      return isSuccess;
    }
    
    return true;
  }
  
  /**
   * Closes the static connection if it is set; the field keeps its reference afterwards.
   */
  public static void closeConnection() throws SQLException {
    if (connection != null) {
      connection.close();
    }
  }
  
  /**
   * Finds the edition file for the home through StringConstants and returns its last line,
   * trimmed. A file with no lines gives an empty string. A trailing blank line also gives an empty
   * name: for 'A\n\n' readLine returns 'A' and then '', so the result is ''. A missing or
   * unreadable file throws RuntimeException before any read.
   */
  public static String getEditionNameFromOH(String oracleHomePath) throws IOException
  {
    String edFile = StringConstants.getEditionFilePath(oracleHomePath);
    if (!new File(edFile).exists()) {
      throw new RuntimeException("Edition file could not be located: " + edFile);
    }
    if (!new File(edFile).canRead()) {
      throw new RuntimeException("Could not open the file to read: " + edFile + "\n Please check file permissions");
    }
    
    String editionName = "";
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(edFile));
      String line = br.readLine();
      
      // the last line of the file holds the edition name
      while (line != null) {
        editionName = line.trim();
        line = br.readLine();
      }
    }
    finally
    {
      if (br != null) {
        br.close();
      }
    }
    
    return editionName;
  }
  
  /**
   * Follows two property files. The instance mapping file gives the path of the emgc properties
   * file under EMGC_OMS1, and that file gives the repository details. Returns [connect descriptor,
   * repository user, instance host]. Slot 2 may stay null, but an absent or empty descriptor or
   * user throws RuntimeException. Missing or unreadable files also throw RuntimeException rather
   * than IOException.
   */
  public static Object[] getReposConnectionDetails(String oracleHomePath) throws IOException {
    Object[] repoDetails = new Object[3];
    
    String emInstanceMappingProperties = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
    
    if (!new File(emInstanceMappingProperties).exists()) {
      throw new RuntimeException("No OMS is found to be associated with the current Oracle Home. Unable to locate file :" + emInstanceMappingProperties);
    }
    if (!new File(emInstanceMappingProperties).canRead()) {
      throw new RuntimeException("Could not read the file :" + emInstanceMappingProperties + "\n Please check file permissions.");
    }
    
    FileInputStream fis = new FileInputStream(new File(emInstanceMappingProperties));
    Properties props = new Properties();
    props.load(fis);
    fis.close();
    
    // Only the EMGC_OMS1 entry is looked up; other OMS entries in the mapping file are not
    // consulted.
    String emgcProperties = props.getProperty("EMGC_OMS1");
    if ((emgcProperties == null) || (("".equals(emgcProperties)))) {
      throw new RuntimeException("Could not locate emgc.properties file in " + emInstanceMappingProperties);
    }
    if (!new File(emgcProperties).exists()) {
      throw new RuntimeException("File does not exists: " + emgcProperties);
    }
    
    if (!new File(emgcProperties).canRead()) {
      throw new RuntimeException("Could not read the file :" + emgcProperties + "\n Please check file permissions.");
    }
    
    props = new Properties();
    fis = new FileInputStream(new File(emgcProperties));
    props.load(fis);
    fis.close();
    
    if (props.getProperty("EM_REPOS_CONNECTDESCRIPTOR") != null) {
      repoDetails[0] = props.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
    }
    
    if (props.getProperty("EM_REPOS_USER") != null) {
      repoDetails[1] = props.getProperty("EM_REPOS_USER");
    }
    
    if (props.getProperty("EM_INSTANCE_HOST") != null) {
      repoDetails[2] = props.getProperty("EM_INSTANCE_HOST");
    }
    
    // Both the descriptor and the user are needed to connect, so either one missing stops the run
    // here.
    if ((repoDetails[0] == null) || ("".equals(repoDetails[0])) || (repoDetails[1] == null) || ("".equals(repoDetails[1]))) {
      throw new RuntimeException("Unable to retrieve Repository Connection details");
    }
    
    return repoDetails;
  }
  
  /**
   * Overwrites fileToWrite with the name and a line separator, encoded as UTF-8. An empty name
   * leaves any existing file as it is and only logs. A null name passes the check and PrintWriter
   * writes the text null.
   */
  public static void saveEditionName(String fileToWrite, String editionName) throws FileNotFoundException, UnsupportedEncodingException
  {
    if (!"".equals(editionName)) {
      PrintWriter pw = new PrintWriter(fileToWrite, "UTF-8");
      pw.println(editionName);
      pw.close();
    }
    else {
      OPatchAutoLogger.println("The edition is empty");
    }
  }
  
  /**
   * Behaves exactly like saveEditionName for arbitrary text: empty text is only logged, and null
   * text is written as the word null.
   */
  public static void writeStrToFile(String fileToWrite, String str) throws FileNotFoundException, UnsupportedEncodingException
  {
    if (!"".equals(str)) {
      PrintWriter pw = new PrintWriter(fileToWrite, "UTF-8");
      pw.println(str);
      pw.close();
    }
    else {
      OPatchAutoLogger.println("The String is empty");
    }
  }
  
  /**
   * Registers a new OracleDriver with DriverManager on every call, then opens a thin-driver
   * connection. The JDBC properties, built from the user and password, come from
   * OPatchOMSEnv.getSSLInfoProps. The caller owns the returned connection and must close it. Only
   * the user name is logged.
   */
  public static Connection getConnection(String reposConnStr, String repoUserName, String reposPassword)
    throws SQLException
  {
    OPatchAutoLogger.println("DB user name: " + repoUserName + " is used for db connection");
    DriverManager.registerDriver(new OracleDriver());
    // Example: the descriptor host:1521/svc gives the URL jdbc:oracle:thin:@host:1521/svc. A full
    // (DESCRIPTION=...) descriptor is appended the same way.
    String jdbcConnStr = "jdbc:oracle:thin:@" + reposConnStr;
    Properties info = OPatchOMSEnv.getSSLInfoProps(repoUserName, reposPassword);
    return DriverManager.getConnection(jdbcConnStr, info);
  }
  
  /**
   * Creates the edition on conn. If the configured DB user is not SYS, it grants that user USE on
   * the edition. When the RU supports PDBA it then loads the LCM package and validates the user,
   * each on its own new connection. Create or grant failures propagate as SQLException; PDBA-step
   * failures are rethrown as RuntimeException carrying only the message. Returns true otherwise.
   */
  public static boolean createEdition(Connection conn, String editionName, String parentEdition) throws SQLException, Exception
  {
    PreparedStatement pstmt = null;
    try {
      // The edition name is part of the DDL text, because identifiers cannot be bound as JDBC
      // parameters.
      String psql = "create edition " + editionName;
      pstmt = conn.prepareStatement(psql);
      pstmt.execute();
      
      if (!OPatchOMSEnv.getDbUser().equalsIgnoreCase("SYS")) {
        grantEditionPermissionToDBUser(conn, editionName);
      }
      
      try
      {
        // isPDBASupported is set only by setSupporedRUVersion, which must run first for this step
        // to happen.
        if (isPDBASupported)
        {
          loadEMLCMPackageAndRecompile();
          validateLCMUser();
        }
        
        return true;
      } catch (Exception e) {
        OPatchAutoLogger.println("Error:" + e.getMessage());
        throw new RuntimeException(e.getMessage());
      }
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
  }
  
  /**
   * Issues 'grant USE on edition <name> to <db user> with grant option', which also lets the user
   * grant the edition to others. The statement is closed even when the grant fails.
   */
  public static void grantEditionPermissionToDBUser(Connection conn, String editionName) throws SQLException {
    PreparedStatement pstmt = null;
    try {
      String psql = "grant USE on edition " + editionName + " to " + OPatchOMSEnv.getDbUser() + " with grant option";
      
      pstmt = conn.prepareStatement(psql);
      pstmt.execute();
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
  }
  
  /**
   * Opens its own connection, drops the edition with CASCADE, which also drops the objects
   * actualized in it, and closes everything. Returns true or throws SQLException.
   */
  public static boolean dropEdition(String repoConnStr, String repoUserName, String repoPasswd, String editionName)
    throws SQLException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection(repoConnStr, repoUserName, repoPasswd);
      String psql = "drop edition " + editionName + " cascade";
      pstmt = conn.prepareStatement(psql);
      pstmt.execute();
      
      return true;
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
      if (conn != null) {
        conn.close();
      }
    }
  }
  
  /**
   * Sets the database-wide default edition with ALTER DATABASE. New sessions that do not name an
   * edition start in it, while sessions already open keep their current edition. Returns true or
   * throws.
   */
  public static boolean changeEdition(Connection con, String edition) throws SQLException
  {
    PreparedStatement pstmt = null;
    try {
      String query = "alter database default edition=" + edition;
      OPatchAutoLogger.println("changing default edition of db to patching edition, executing query : [" + query + "]");
      
      pstmt = con.prepareStatement(query);
      pstmt.execute();
      
      return true;
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
  }
  
  /**
   * Runs callable text such as '{call pkg.proc}' or an anonymous block with no bound parameters.
   * The statement is closed even when execution throws.
   */
  public static void execProc(Connection conn, String query) throws SQLException {
    CallableStatement statement = null;
    try {
      statement = conn.prepareCall(query);
      statement.execute();
    }
    finally {
      if (statement != null)
        statement.close();
    }
  }
  
  /**
   * Calls em_lcmlock_util.get_lcm_lock and returns a map with lockStatus (the function result) and
   * lockNum (the OUT lock number). Failures never reach the caller: an error before the first put
   * gives an empty map, and an error reading the OUT value gives a map with only lockStatus.
   * Callers must check for the keys rather than catch.
   */
  public static Map<String, Integer> getLock(Connection conn, String nzdtMode, int clientId)
    throws SQLException
  {
    OPatchAutoLogger.println("Trying to acquire the lock, nzdtMode :  " + nzdtMode + ", clientId : " + clientId);
    CallableStatement cs = null;
    Map<String, Integer> lockMap = new HashMap();
    try {
      try {
        // Index 1 is the function return, 2 the client id, 3 the OUT lock number and 4 the mode
        // string, matching the setter calls below.
        cs = conn.prepareCall("{? = call em_lcmlock_util.get_lcm_lock(?,?,?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, clientId);
        cs.registerOutParameter(3, Types.INTEGER);
        cs.setString(4, nzdtMode);
        
        cs.executeUpdate();
        
        lockMap.put("lockStatus", Integer.valueOf(cs.getInt(1)));
        
        OPatchAutoLogger.println("The result of EM_LCMLOCK_UTIL.GET_LCM_LOCK :: " + lockMap.get("lockStatus").intValue());
        lockMap.put("lockNum", Integer.valueOf(cs.getInt(3)));
      }
      catch (Exception e) {
        OPatchAutoLogger.println("Unable to acquire the lock " + e.getMessage().toString());
        throw new Exception("Unable to acquire the lock...");
      }
    } catch (Throwable e) {
      // a failed call yields whatever was collected so far
      if (cs != null) {
        cs.close();
      }
      return lockMap;
    }
    if (cs != null) {
      cs.close();
    }
    return lockMap;
  }
  
  /**
   * Reads the lock number that writeLockIdToFile stored and calls release_lcm_lock(lockNum,
   * clientId). A function result of 0 is the only value that counts as released. Call failures are
   * logged and return false. A missing or non-numeric lock file throws NumberFormatException
   * before the call, because readFile returns '' on error and parseInt('') fails.
   */
  public static boolean releaseLock(String repoConnStr, String repoUserName, String repoPasswd, String lockIdFilePath, int clientId) throws SQLException
  {
    Connection conn = getConnection(repoConnStr, repoUserName, repoPasswd);
    
    String lockString = readFile(lockIdFilePath);
    OPatchAutoLogger.println("\nThe lockString read from file :: " + lockString);
    
    // The file holds only the digits, with no line break, so parseInt can take the text as read.
    int lockNum = Integer.parseInt(lockString);
    OPatchAutoLogger.println("Trying to release the lock, lockNum :  " + lockNum + ", clientId : " + clientId);
    int released = -1;
    boolean isReleased = false;
    CallableStatement cs = null;
    try {
      try {
        cs = conn.prepareCall("{? = call em_lcmlock_util.release_lcm_lock(?,?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, lockNum);
        cs.setInt(3, clientId);
        
        cs.executeUpdate();
        
        released = cs.getInt(1);
        
        OPatchAutoLogger.println("The result of EM_LCMLOCK_UTIL.RELEASE_LCM_LOCK :: " + released);
        
        if (released == 0) {
          isReleased = true;
        }
      }
      catch (Exception e) {
        OPatchAutoLogger.println("Unable to release the lock " + e.getMessage().toString());
        throw new Exception("Unable to release the lock...");
      }
    } catch (Throwable e) {
      if (cs != null) {
        cs.close();
      }
      if (conn != null) {
        conn.close();
      }
      return isReleased;
    }
    if ((cs != null) && (conn != null)) {
      cs.close();
      conn.close();
    }
    return isReleased;
  }
  
  /**
   * Checks that every lock-package script listed by StringConstants exists before running any, so
   * a missing file changes nothing in the schema. It then runs them in list order through
   * executeSqlFile and stops at the first failure. Returns false on either kind of failure and
   * true when all scripts ran.
   */
  public static boolean validateLCMPackage(Connection connection, String oracleHomePath)
    throws Exception
  {
    boolean isSuccess = false;
    OPatchAutoLogger.println("The package EM_LCMLOCK_UTIL does not exist :: Loading the SQL files...");
    
    List<String> sqlFiles = StringConstants.getLCMLockSqlFiles(oracleHomePath);
    
    for (String filePath : sqlFiles) {
      File f = new File(filePath);
      if (!f.exists()) {
        OPatchAutoLogger.println("Sql file does not exist :: " + filePath);
        return isSuccess;
      }
    }
    
    for (String filePath : sqlFiles) {
      if (!executeSqlFile(connection, filePath)) {
        OPatchAutoLogger.println("Sql file could not execute :: " + filePath);
        return isSuccess;
      }
    }
    OPatchAutoLogger.println("Loaded all the sql files properly");
    isSuccess = true;
    return isSuccess;
  }
  
  /**
   * Runs the repository patch SQL through the RCU command built by constructAndExecuteRCUCommand,
   * with SYSMAN as repository user and the configured DB user for the connection. A failure
   * arrives as RuntimeException from that method, so this method returns true or throws.
   */
  public static boolean executePostopSql(String patchLoc, String oracleHomePath) throws Exception
  {
    boolean isSuccess = false;
    
    constructAndExecuteRCUCommand(oracleHomePath, "SYSMAN", OPatchOMSEnv.getDbUser(), patchLoc, StringConstants.getEmSqlRoot(oracleHomePath, ""));
    OPatchAutoLogger.println("postop_apply sql executed successfully");
    isSuccess = true;
    return isSuccess;
  }
  
  /**
   * Makes sure the file exists and is empty, then appends the lock number in decimal with no line
   * break. Example: lockNum 42 leaves exactly '42', which releaseLock later parses. lockIdFile and
   * lockIdFilePath must name the same file. Creation and write errors are only logged.
   */
  public static void writeLockIdToFile(File lockIdFile, String lockIdFilePath, int lockNum)
    throws Exception
  {
    if (lockIdFile.exists()) {
      OPatchAutoLogger.println("\nWarning :: The lcmLockId file should not exist....Deleting it anyway...");
      try {
        lockIdFile.delete();
        lockIdFile.createNewFile();
      } catch (Exception e) {
        OPatchAutoLogger.println("\nCould not delete the lockIdFile\n" + e.getMessage().toString());
      }
    } else {
      try {
        lockIdFile.createNewFile();
      } catch (Exception e) {
        OPatchAutoLogger.println("\nCould not create the lockIdFile\n" + e.getMessage().toString());
      }
    }
    String lockString = "";
    // Concatenating with the empty string turns the int into its decimal text.
    lockString = lockNum + lockString;
    try {
      // APPEND without CREATE needs the file to exist. If the creation steps above failed,
      // Files.write throws NoSuchFileException, an IOException that is logged below.
      Files.write(Paths.get(lockIdFilePath, new String[0]), lockString.getBytes(), StandardOpenOption.APPEND);
    }
    catch (IOException e) {
      OPatchAutoLogger.println("Could not append to the file\n" + e.getMessage().toString());
    }
  }
  
  /**
   * Submits the add-OMS patching job through nzdt_add_oms_job.submit_job_add_oms and stores the
   * returned job name with OPatchOMSEnv.setJobName. The warning lists the hosts recorded through
   * OPatchOMSEnv.addInActiveHosts, which getAgentsOnOmsStatus fills.
   */
  public static void submitJobOnAddOMS(Connection connection, String hostName, String patchLocation, String operType, String skipStartOms)
    throws SQLException
  {
    CallableStatement cstmt = null;
    try {
      cstmt = connection.prepareCall("{? = call nzdt_add_oms_job.submit_job_add_oms(?,?,?,?)}");
      cstmt.registerOutParameter(1, Types.VARCHAR);
      // The patch location is bound as parameter 2 and the host as parameter 3, the reverse of
      // this method's argument order.
      cstmt.setString(2, patchLocation);
      cstmt.setString(3, hostName);
      cstmt.setString(4, operType);
      cstmt.setString(5, skipStartOms);
      cstmt.execute();
      OPatchOMSEnv.setJobName(cstmt.getString(1));
      
      if (OPatchOMSEnv.getInActiveHosts().length() > 0) {
        OLogger.println("\n****************************************");
        OLogger.println("The below add omses will not be patched as the agent is down");
        OLogger.println(OPatchOMSEnv.getInActiveHosts());
        OLogger.println("\n****************************************");
      }
    }
    finally {
      if (cstmt != null) {
        cstmt.close();
      }
    }
  }
  
  /**
   * Queries the agent availability status on every host that runs an OMS other than EMGC_OMS1 and
   * sorts each host into the active or inactive list in OPatchOMSEnv. executeQuery joins rows with
   * ':'. Example: 'h1|1:h2|3:' makes h1 active and h2 inactive. A failed query gives an empty
   * string, so no host is added.
   */
  public static void getAgentsOnOmsStatus() throws SQLException
  {
    String agtDetails = executeQuery("select mt.HOST_NAME||'|'||current_status from em_current_availability eca, mgmt_targets mt, mgmt_targets mt1,mgmt_target_properties mtp  where mt.target_guid = eca.target_guid and mt.TARGET_TYPE = 'oracle_emd' and mt.HOST_NAME = mt1.host_name  and mt1.target_type = 'oracle_oms' and mt1.target_guid = mtp.target_guid and (mtp.property_name = 'omsName' and mtp.property_value != 'EMGC_OMS1')").toString();
    OPatchAutoLogger.println("The agents on the add omses are " + agtDetails);
    StringTokenizer strToken = new StringTokenizer(agtDetails, ":");
    String str = null;
    String agentHost = null;
    String status = null;
    // each token is "host|status"; statuses 1 and 5 count as active
    while (strToken.hasMoreTokens()) {
      str = strToken.nextToken();
      // A token without '|' makes indexOf return -1, and substring then throws
      // StringIndexOutOfBoundsException.
      agentHost = str.substring(0, str.indexOf('|'));
      status = str.substring(str.indexOf('|') + 1);
      if ((status.equals("1")) || (status.equals("5")))
      {
        OPatchOMSEnv.addActiveHosts(agentHost);
      }
      else {
        OPatchOMSEnv.addInActiveHosts(agentHost);
      }
    }
  }
  
  /**
   * Collects the sub-patch ids of every composite patch, in array order. Duplicates are kept, and
   * non-composite patches add nothing.
   */
  public static List<String> getCompositeSubPatchIds(OPatchPatch[] patch)
  {
    List<String> prevCompIds = new ArrayList();
    for (int i = 0; i < patch.length; i++) {
      if (patch[i].isComposite()) {
        prevCompIds.addAll(patch[i].getSubPatchIds());
      }
    }
    return prevCompIds;
  }
  
  /**
   * Returns the ids of the patches in pis that are themselves sub-patches of some composite in
   * pis. Example: composite C with sub-patches A and B, plus A and D in the list, gives [A].
   */
  public static List<String> getFilterOutPatchIdsForPatchingCmd(List<OPatchPatch> pis)
  {
    List<String> filterOutList = new ArrayList();
    List<String> prevCompositeIds = new ArrayList();
    for (OPatchPatch patch : pis) {
      if (patch.isComposite()) {
        prevCompositeIds.addAll(patch.getSubPatchIds());
      }
    }
    for (OPatchPatch patch : pis) {
      if (prevCompositeIds.contains(patch.getPatchId())) {
        filterOutList.add(patch.getPatchId());
      }
    }
    return filterOutList;
  }
  
  /**
   * Applies the same filter as the list version, but looks each id up among the installed active
   * patches of the shared OPatch context. Ids the lookup rejects with OPatchException are skipped,
   * so only installed patches can end up in the result.
   */
  public static List<String> getFilterOutPatchIdsForPatchingCmd(String[] patchIds)
  {
    List<String> filterOutList = new ArrayList();
    List<OPatchPatch> patchObjs = new ArrayList();
    List<String> prevCompIds = new ArrayList();
    OPatchPatch patch = null;
    for (String id : patchIds) {
      try {
        patch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(id);
      } catch (OPatchException e) {
        continue;
      }
      patchObjs.add(patch);
      if (patch.isComposite()) {
        prevCompIds.addAll(patch.getSubPatchIds());
      }
    }
    for (OPatchPatch p : patchObjs) {
      if (prevCompIds.contains(p.getPatchId())) {
        filterOutList.add(p.getPatchId());
      }
    }
    return filterOutList;
  }
  
  /**
   * Returns every composite's sub-patch ids followed by its own id, keeping only ids that also
   * appear among the incoming patches. Returns an empty list when no patch is composite. Example:
   * incoming [C, A], with C composite over [A, B], builds [A, B, C], excludes B and returns [A,
   * C]. Non-composite patches that no composite lists are not included.
   */
  public static List<String> getPatchIdListToUpateESysId(OPatchPatch[] patches)
  {
    List<String> compIdList = new ArrayList();
    List<String> incomingIdList = new ArrayList();
    List<String> excludeList = new ArrayList();
    for (OPatchPatch patch : patches) {
      incomingIdList.add(patch.getPatchId());
      if (patch.isComposite())
      {
        compIdList.addAll(patch.getSubPatchIds());
        compIdList.add(patch.getPatchId());
      }
    }
    if (compIdList.isEmpty()) {
      return compIdList;
    }
    for (String patchid : compIdList) {
      if (!incomingIdList.contains(patchid)) {
        excludeList.add(patchid);
      }
    }
    if (!excludeList.isEmpty()) {
      // excludeList is non-empty and drawn from compIdList, so removeAll removes something and
      // returns true. The exception is reached only if that invariant breaks.
      boolean suc = compIdList.removeAll(excludeList);
      if (!suc)
        throw new RuntimeException("Unable to remove exclude list of patchids from patchidlist while processing post patching steps");
    }
    return compIdList;
  }
  
  /**
   * Loads the package with the system-patch SDK and reads the minimum patching tool version from
   * its bundle XML; null becomes ''. The cast expects an engineered-system patch, and any other
   * package type throws ClassCastException, which is not caught here. PatchPackageException is
   * rethrown as RuntimeException with the original stack trace.
   */
  public static String getMinPatchingToolVersion(String patchLocation)
  {
    String minVersion = "";
    PatchFactory patchFactory = new PatchFactory();
    try {
      PatchPackage patch = patchFactory.getInstance(patchLocation);
      EngineeredSystemPatch esysPatch = (EngineeredSystemPatch)patch;
      minVersion = esysPatch.getSystemPatchBundleXML().getMinPatchingToolVer();
      
      return minVersion != null ? minVersion : "";
    }
    catch (PatchPackageException e)
    {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }
  
  public static boolean isVersionCompatible(String omspatcherVersion, String reqVersion)
  {
    if ((omspatcherVersion != null) && (reqVersion != null)) {
      String matchRegEx = "[0-9]+(\\.[0-9]+)*";
      if ((omspatcherVersion.matches(matchRegEx)) && (reqVersion.matches(matchRegEx))) {
        String[] omspatcherVersionParts = omspatcherVersion.split("\\.");
        String[] reqVersionParts = reqVersion.split("\\.");
        int length = Math.max(omspatcherVersionParts.length, reqVersionParts.length);
        // missing parts count as 0
        for (int i = 0; i < length; i++)
        {
          int omspatcherPart = i < omspatcherVersionParts.length ? Integer.parseInt(omspatcherVersionParts[i]) : 0;
          int reqPart = i < reqVersionParts.length ? Integer.parseInt(reqVersionParts[i]) : 0;
          if (omspatcherPart > reqPart)
            return true;
          if (omspatcherPart < reqPart) {
            return false;
          }
        }
        return true;
      }
      throw new IllegalArgumentException("Invalid version format");
    }
    
    throw new IllegalArgumentException("Version can not be null");
  }
  
  /**
   * Copies each patch's artifact apply/rollback XML from its own etc/config directory, together
   * with the patch-level automation XML files and messages, into etc/config of that patch's backup
   * directory under the Oracle home. Returns silently when the location or home is empty or
   * missing, or the list is null. A source file is copied only if it exists. A copy failure
   * becomes RuntimeException with the original stack trace, and files already copied stay in
   * place.
   */
  public static void savePatchToOMSBackupLocation(String patchLocation, List<OPatchPatch> validPatchList, String oracleHomePath)
  {
    if ((patchLocation == null) || (patchLocation.equals("")) || (!new File(patchLocation).exists())) {
      return;
    }
    if ((oracleHomePath == null) || (oracleHomePath.equals("")) || (!new File(oracleHomePath).exists())) {
      return;
    }
    if (validPatchList == null) { return;
    }
    OPatchPatch[] patchObjects = new OPatchPatch[validPatchList.size()];
    validPatchList.toArray(patchObjects);
    
    // These three sources come from the top-level patch location, so the same files are copied
    // into the backup of every patch in the list.
    String srcApplyAutomation = new StringBuffer(patchLocation).append(File.separator).append("automation").append(File.separator).append("apply_automation.xml").toString();
    
    String srcRollbackAutomation = new StringBuffer(patchLocation).append(File.separator).append("automation").append(File.separator).append("rollback_automation.xml").toString();
    
    String srcPatchMessages = new StringBuffer(patchLocation).append(File.separator).append("automation").append(File.separator).append("messages.properties").toString();
    try
    {
      for (int i = 0; i < patchObjects.length; i++) {
        OPatchPatch opatchPatch = patchObjects[i];
        
        String patchBackupDir = OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, opatchPatch.getCookedPatchID());
        
        String etcConfigBackup = new StringBuffer(patchBackupDir).append(File.separator).append("etc").append(File.separator).append("config").toString();
        
        String backupApplyAutomationXml = new StringBuffer(etcConfigBackup).append(File.separator).append("apply_automation.xml").toString();
        
        String backupRollbackAutomationXml = new StringBuffer(etcConfigBackup).append(File.separator).append("rollback_automation.xml").toString();
        
        String backupMessagesProperties = new StringBuffer(etcConfigBackup).append(File.separator).append("messages.properties").toString();
        
        String backupArtifactApply = new StringBuffer(etcConfigBackup).append(File.separator).append("artifact_apply.xml").toString();
        
        String backupArtifactRollback = new StringBuffer(etcConfigBackup).append(File.separator).append("artifact_rollback.xml").toString();
        
        // The artifact XML, unlike the automation files, comes from each patch's own location.
        String subPatchLoc = opatchPatch.getPatchLocation();
        String subPatchEtcConfigLoc = new StringBuffer(subPatchLoc).append(File.separator).append("etc").append(File.separator).append("config").toString();
        
        String srcArtifactApply = new StringBuffer(subPatchEtcConfigLoc).append(File.separator).append("artifact_apply.xml").toString();
        
        String srcArtifactRollback = new StringBuffer(subPatchEtcConfigLoc).append(File.separator).append("artifact_rollback.xml").toString();
        
        if (new File(srcArtifactApply).exists()) {
          SystemCall.copyFile(new File(srcArtifactApply), new File(backupArtifactApply));
        }
        if (new File(srcArtifactRollback).exists()) {
          SystemCall.copyFile(new File(srcArtifactRollback), new File(backupArtifactRollback));
        }
        
        if (new File(srcApplyAutomation).exists()) {
          SystemCall.copyFile(new File(srcApplyAutomation), new File(backupApplyAutomationXml));
        }
        if (new File(srcRollbackAutomation).exists()) {
          SystemCall.copyFile(new File(srcRollbackAutomation), new File(backupRollbackAutomationXml));
        }
        
        if (new File(srcPatchMessages).exists()) {
          SystemCall.copyFile(new File(srcPatchMessages), new File(backupMessagesProperties));
        }
      }
    }
    catch (Exception e) {
      RuntimeException ex = new RuntimeException(e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      throw ex;
    }
  }
  
  /**
   * Writes the current patching edition name into the edition file under the original home's
   * .omspatcher_storage directory, replacing its content. An empty edition name writes nothing.
   * Errors are logged, not thrown.
   */
  public static void renameEditionPropFile(String oracleHomePath, String operName)
  {
    String editionFileName = OPatchOMSEnv.getOriginalHome() + File.separator + ".omspatcher_storage" + File.separator + "edition";
    
    try
    {
      if (!OPatchOMSEnv.getPatchingEditionName().equals("")) {
        saveEditionName(editionFileName, OPatchOMSEnv.getPatchingEditionName());
      }
    } catch (Exception e) {
      OPatchAutoLogger.println("The exeception in renameEditionPropFile " + e.getMessage());
    }
  }
  
  /**
   * File.delete returns false both when the file is absent and when deletion fails, so the second
   * message covers both cases.
   */
  public static void removeFile(String FileName)
  {
    File file = new File(FileName);
    if (file.delete()) {
      OPatchAutoLogger.println("File deleted successfully : " + file);
    } else
      OPatchAutoLogger.println("File does not exist : " + file);
  }
  
  /**
   * Stores the SYSMAN password in OPatchOMSEnv: in silent mode from the Sysman_pwd key of the
   * property file, otherwise by prompting until the entry is non-empty. It then checks the
   * password by opening and closing a sysman connection. In silent mode a missing key leaves the
   * default 'sysman', which is rejected. A missing or unreadable file only prints a stack trace
   * and leaves the stored password unchanged.
   */
  public static void getSysmanPwd() throws Exception {
    if (OPatchOMSEnv.isSilent())
    {
      FileInputStream fis = null;
      Properties prop = null;
      try
      {
        fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
        prop = new Properties();
        prop.load(fis);
        
        OPatchOMSEnv.setSysmanPwd(prop.getProperty("Sysman_pwd", "sysman"));
      } catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
      finally {
        if (fis != null) {
          fis.close();
        }
      }
      if (OPatchOMSEnv.getSysmanPwd().equals("sysman")) {
        System.out.println("Need to pass the sysman password for this execution");
        throw new RuntimeException("Need to pass the sysman password for this execution");
      }
    }
    else {
      // System.console returns null when no console is attached, for example with redirected
      // input, so interactive mode needs a terminal.
      Console console = System.console();
      do
      {
        console.printf("Enter SYSMAN Password : ", new Object[0]);
        char[] passwordChars = console.readPassword();
        String passwordString = new String(passwordChars);
        
        OPatchOMSEnv.setSysmanPwd(passwordString);
      } while (OPatchOMSEnv.getSysmanPwd().equals(""));
    }
    // The connect descriptor comes from the emgc properties file. Any connection error, not only a
    // wrong password, is reported as an incorrect password.
    Object[] repoDetails = getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
    String conStr = (String)repoDetails[0];
    Connection con = null;
    try {
      con = getConnection(conStr, "sysman", OPatchOMSEnv.getSysmanPwd());
    }
    catch (Exception e) {
      System.out.println("The SYSMAN password entered is not correct");
      throw new RuntimeException("The SYSMAN password entered is not correct");
    }
    finally {
      if (con != null) {
        con.close();
      }
    }
  }
  
  /**
   * Chooses the DB credentials for a silent run and stores them in OPatchOMSEnv. Returns 0 when
   * usable credentials were stored and -1 otherwise. With PDBA support a dbUser/dbPassword pair
   * wins over Sys_pwd, half a pair is rejected, and Sys_pwd alone means user SYS. Without PDBA
   * support only Sys_pwd counts. Example: dbUser=u1 without dbPassword gives -1; only Sys_pwd=x
   * gives SYS/x and 0.
   */
  public static int validatePropertyKeys(Properties prop) throws Exception {
    // Absent keys read as the sentinels nouser and nopwd, so a real value equal to either sentinel
    // counts as absent.
    String dbUser = prop.getProperty("dbUser", "nouser");
    String dbPwd = prop.getProperty("dbPassword", "nopwd");
    String sysPwd = prop.getProperty("Sys_pwd", "nopwd");
    int code = 0;
    
    if (isPDBASupported)
    {
      if ((dbUser.equals("nouser")) && (dbPwd.equals("nopwd")) && (sysPwd.equals("nopwd"))) {
        code = -1;
      } else if (((!dbUser.equals("nouser")) && (dbPwd.equals("nopwd"))) || ((dbUser.equals("nouser")) && (!dbPwd.equals("nopwd")))) {
        code = -1;
      } else
        if ((!dbUser.equals("nouser")) && (!dbPwd.equals("nopwd")))
        {
          OPatchOMSEnv.setDbUser(dbUser);
          OPatchOMSEnv.setDbPassword(dbPwd);
          code = 0;
        }
        else if ((dbUser.equals("nouser")) && (dbPwd.equals("nopwd")) && (!sysPwd.equals("nopwd")))
        {
          OPatchOMSEnv.setDbUser("SYS");
          OPatchOMSEnv.setDbPassword(sysPwd);
          code = 0;
        }
    } else {
      if (sysPwd.equals("nopwd")) {
        code = -1;
      } else {
        OPatchOMSEnv.setDbUser("SYS");
        OPatchOMSEnv.setDbPassword(sysPwd);
      }
    }
    return code;
  }
  
  /**
   * Sets the DB user. In silent mode it reads the property file through validatePropertyKeys,
   * which also stores the password. Interactively it prompts for a non-empty name when PDBA is
   * supported, and otherwise fixes the user to SYS. A missing property file is only printed and
   * the code stays 0, so this method raises nothing for it.
   */
  public static void getDbUser() throws Exception {
    if (OPatchOMSEnv.isSilent()) {
      FileInputStream fis = null;
      Properties prop = null;
      int propsKeyValidateCode = 0;
      try {
        fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
        prop = new Properties();
        prop.load(fis);
        propsKeyValidateCode = validatePropertyKeys(prop);
      } catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } finally {
        if (fis != null) {
          fis.close();
        }
      }
      
      // A negative code means validatePropertyKeys rejected the key combination. The message
      // depends on isPDBASupported, which setSupporedRUVersion must have set first.
      if (propsKeyValidateCode < 0) {
        System.out.println(" isPDBASupported " + isPDBASupported);
        if (isPDBASupported) {
          System.out.println("Need to pass the correct DB user information.(Either provide Sys_pwd or dbUser,dbPassword details)");
          
          throw new RuntimeException("Need to pass the correct DB user information.(Either provide Sys_pwd or dbUser,dbPassword details.");
        }
        
        System.out.println("Need to pass the 'sys' password for this execution.");
        throw new RuntimeException("Need to pass the 'sys' password for this execution.");
      }
    }
    else
    {
      if (isPDBASupported) {
        Console console = System.console();
        do {
          console.printf("Enter DB user name : ", new Object[0]);
          String dbUser = console.readLine().trim();
          OPatchOMSEnv.setDbUser(dbUser);
        } while (OPatchOMSEnv.getDbUser().equals(""));
      }
      else {
        OPatchOMSEnv.setDbUser("SYS");
      }
    }
  }
  
  /**
   * Fills the password for the user chosen by getDbUser and checks it in two steps: first by
   * connecting, then against a format policy (validateSysPwd for SYS, validateDBPassword for other
   * users). A password can therefore connect and still be rejected. Both kinds of rejection clear
   * OMSPatchingSession.isStatusSupported before throwing. In silent mode the file is read only
   * when no password is stored yet.
   */
  public static void getDbPwd() throws Exception {
    if (OPatchOMSEnv.isSilent())
    {
      FileInputStream fis = null;
      Properties prop = null;
      if ((OPatchOMSEnv.getDbPassword() == null) || (OPatchOMSEnv.getDbPassword().isEmpty())) { try {
          fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
          prop = new Properties();
          prop.load(fis);
          
          // Example: user SYS with dbUser=u1 in the file reads Sys_pwd, while user SYS with
          // dbUser=SYS in the file reads dbPassword. Any other user reads dbPassword.
          if ((OPatchOMSEnv.getDbUser().equalsIgnoreCase("SYS")) && (!prop.getProperty("dbUser", "nouser").equalsIgnoreCase("SYS"))) {
            OPatchOMSEnv.setDbPassword(prop.getProperty("Sys_pwd", "nopwd")); } else {
            OPatchOMSEnv.setDbPassword(prop.getProperty("dbPassword", "nopwd"));
          }
        } catch (FileNotFoundException fnfe) {
          fnfe.printStackTrace();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
        finally {
          if (fis != null) {
            fis.close();
          }
        }
      }
      
      // The nopwd sentinel left by the property defaults means the file had no usable password for
      // this user.
      if (OPatchOMSEnv.getDbPassword().equals("nopwd")) {
        System.out.println("Need to pass the " + OPatchOMSEnv.getDbUser() + " user password.");
        throw new RuntimeException("Need to pass the " + OPatchOMSEnv.getDbUser() + " user password.");
      }
    } else {
      Console console = System.console();
      do
      {
        console.printf("Enter '" + OPatchOMSEnv.getDbUser() + "' password : ", new Object[0]);
        char[] passwordChars = console.readPassword();
        String passwordString = new String(passwordChars);
        OPatchOMSEnv.setDbPassword(passwordString);
      } while (OPatchOMSEnv.getDbPassword().equals(""));
    }
    
    Object[] repoDetails = getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
    String conStr = (String)repoDetails[0];
    Connection con = null;
    try {
      OLogger.printlnOnLogAndVerbose("DB user name is:" + OPatchOMSEnv.getDbUser());
      con = getConnection(conStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
    } catch (Exception e) {
      System.out.println("Entered '" + OPatchOMSEnv.getDbUser() + "' user password is not correct.");
      
      OMSPatchingSession.isStatusSupported = false;
      throw new RuntimeException("Entered '" + OPatchOMSEnv.getDbUser() + "' user password is not correct.");
    }
    finally {
      if (con != null) {
        con.close();
      }
    }
    if (OPatchOMSEnv.getDbUser().equalsIgnoreCase("SYS"))
    {
      if (!validateSysPwd(OPatchOMSEnv.getDbPassword())) {
        System.out.println("\n\nA valid password must be specified. Password should be alpha numeric only and can contain the following special characters: $, # , _ .\nPassword should not start with a number or a special character.\n");
        
        OMSPatchingSession.isStatusSupported = false;
        throw new RuntimeException(OPatchOMSEnv.getDbUser() + " password entered is not as per the standard password policies.");
      }
    }
    else if (!validateDBPassword(OPatchOMSEnv.getDbPassword())) {
      System.out.println("\nuser password did not meet the requirements of the Oracle's password policy. Password must contain at least 8 characters, begin with a letter, include at least one numeric value and can contain one of the special characters $#_\n");
      
      OMSPatchingSession.isStatusSupported = false;
      throw new RuntimeException(OPatchOMSEnv.getDbUser() + " password entered is not as per the standard password policies.");
    }
  }
  
  /**
   * Fills the SYS password, kept in OPatchOMSEnv apart from the DB user password, then connects as
   * SYS and applies validateSysPwd. In silent mode a stored non-empty value is kept without
   * reading the file again. Without a Sys_pwd key the text nopwd is tried and fails as an
   * incorrect password. Interactively it prompts only when the stored value is empty or nopwd, and
   * repeats until it is neither.
   */
  public static void getSysPwd() throws Exception {
    String sysPassword; if (OPatchOMSEnv.isSilent()) {
      FileInputStream fis = null;
      Properties prop = null;
      if ((OPatchOMSEnv.getSysPassword() == null) || (OPatchOMSEnv.getSysPassword().isEmpty())) { try {
          fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
          prop = new Properties();
          prop.load(fis);
          OPatchOMSEnv.setSysPassword(prop.getProperty("Sys_pwd", "nopwd"));
        } catch (FileNotFoundException fnfe) {
          fnfe.printStackTrace();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
        finally {
          if (fis != null) {
            fis.close();
          }
        }
      }
    } else {
      sysPassword = OPatchOMSEnv.getSysPassword();
      if ((sysPassword.equals("nopwd")) || (sysPassword.equals(""))) {
        Console console = System.console();
        do {
          console.printf("Enter SYS user Password : ", new Object[0]);
          sysPassword = new String(console.readPassword());
          OPatchOMSEnv.setSysPassword(sysPassword);
        } while ((sysPassword.equals("")) || (sysPassword.equals("nopwd")));
      }
    }
    
    Object[] repoDetails = getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
    String conStr = (String)repoDetails[0];
    Connection con = null;
    try {
      OLogger.printlnOnLogAndVerbose("DB user name is:SYS");
      con = getConnection(conStr, "SYS", OPatchOMSEnv.getSysPassword());
    } catch (Exception e) {
      System.out.println("Entered 'SYS' user password is not correct.");
      throw new RuntimeException("Entered  'SYS' user password is not correct.");
    }
    finally {
      if (con != null) {
        con.close();
      }
    }
    if (!validateSysPwd(OPatchOMSEnv.getSysPassword())) {
      System.out.println("\n\nA valid password must be specified. Password should be alpha numeric only and can contain the following special characters: $, # , _ .\nPassword should not start with a number or a special character.\n");
      
      throw new RuntimeException("SYS password entered is not as per the standard password policies.");
    }
  }
  
  /**
   * Accepts a password whose first character is not a digit, '_', '$', space or '#', and whose
   * characters are all ASCII letters, digits, '_', space, '#' or '$'. Example: a1#b passes, while
   * 1abc and a-b fail. An empty string throws StringIndexOutOfBoundsException at charAt(0).
   */
  public static boolean validateSysPwd(String pwdString) throws Exception { if (strContains("0123456789_$ #", pwdString.charAt(0))) {
      return false;
    }
    for (int cindex = 0; cindex < pwdString.length(); cindex++) {
      if (!strContains("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ #$", pwdString.charAt(cindex))) {
        return false;
      }
    }
    return true;
  }
  /**
   * Requires 8 to 30 characters, a first character that is not a digit, '_', '$' or '#', at least
   * one digit, and only ASCII letters, digits, '_', '#' and '$'. Unlike validateSysPwd, spaces
   * fail and null returns false. Example: Welcome1 passes, Welcome fails for lack of a digit, and
   * 9Welcome fails on its first character.
   */
  public static boolean validateDBPassword(String dbpwd) throws RuntimeException {
    int maxlength = 30;
    int minlength = 8;
    String firstcharshouldnotbe = "0123456789_$#";
    String shouldcontain = "0123456789";
    String validChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_#$";
    // The length test comes before charAt(0), so an empty password returns false here instead of
    // throwing.
    if ((dbpwd == null) || (dbpwd.length() > maxlength) || (dbpwd.length() < minlength) || (strContains(firstcharshouldnotbe, dbpwd.charAt(0))))
    {
      return false;
    }
    boolean found = false;
    for (int cindex = 0; cindex < shouldcontain.length(); cindex++) {
      if (strContains(dbpwd, shouldcontain.charAt(cindex))) {
        found = true;
        break;
      }
    }
    if (!found) {
      return false;
    }
    for (int cindex = 0; cindex < dbpwd.length(); cindex++) {
      if (!strContains(validChars, dbpwd.charAt(cindex))) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Simple membership test; the first argument is searched for the character given second.
   */
  public static boolean strContains(String str, char ch)
  {
    if (str.indexOf(ch) == -1) {
      return false;
    }
    return true;
  }
  
  public static FeatureSetEntity getMatchedEntity(OPatchPatch p, Map<String, FeatureSetEntity> m)
  {
    if ((p == null) || (m == null)) {
      return null;
    }
    OPatchComponent[] oComp = p.getComponentsAffected();
    if (oComp != null)
    {
      for (OPatchComponent oc : oComp) {
        if (oc != null) {
          String patchCompName = oc.getName();
          String patchCompVersion = oc.getVersion();
          if (m.containsKey(patchCompName))
          {
            FeatureSetEntity fse = m.get(patchCompName);
            if (patchCompVersion.equals(fse.getFeatureSetVersion()))
            {
              return fse;
            }
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Reorders patches so that each one comes after the patches it overlays or lists as
   * prerequisites; for rollback the final order is reversed. Null input or arrays of length 0 or 1
   * come back unchanged, and so does the input array when no pair is related. A pair related in
   * both directions throws RuntimeException. Example: [A, B] with A overlaying B gives [B, A] for
   * apply and [A, B] for rollback.
   */
  public static OPatchPatch[] sortOnRelationships(OPatchPatch[] patches, boolean forApply)
  {
    boolean isOverlay = false;
    StringBuffer buff = new StringBuffer("OPatchSessionHelper::sortOnRelationships()");
    
    ArrayList pList = new ArrayList();
    if ((patches == null) || (patches.length == 0) || (patches.length == 1))
    {
      buff.append(" patches is null or 0 or 1, so no sorting.");
      OLogger.debug(buff);
      return patches;
    }
    buff.append(" Given list - ");
    for (int pIter = 0; pIter < patches.length; pIter++) {
      pList.add(patches[pIter]);
      buff.append("  ").append(patches[pIter].getPatchId());
    }
    OLogger.debug(buff);
    
    // move each patch behind the patches it overlays or depends on; re-check the same index after a move
    int i = 0;
    while (i < pList.size()) {
      int moveTo = -1;
      for (int j = 0; j < pList.size(); j++) {
        OPatchPatch p = (OPatchPatch)pList.get(i);
        OPatchPatch q = (OPatchPatch)pList.get(j);
        if ((!p.equals(q)) && (
          (isOverlay(p, q)) || (isPrereqOn(p, q)))) {
          // This local flag, not the method of the same name, records that some relation was found
          // and decides whether a new array is built below.
          isOverlay = true;
          
          if (i > j) moveTo = -1; else {
            // moveTo = j places p right after q: removing p from index i < j shifts q to j-1, and
            // inserting at j puts p just behind it.
            moveTo = j;
          }
          // Checks the same pair in the opposite direction; patches that depend on each other
          // cannot be ordered.
          if ((isOverlay(q, p)) || (isPrereqOn(q, p))) {
            buff = new StringBuffer("Circular overlay/prereq between patch ");
            buff.append(p.getPatchId()).append(" and patch ").append(q.getPatchId());
            throw new RuntimeException(buff.toString());
          }
        }
      }
      if (moveTo != -1) {
        OPatchPatch p = (OPatchPatch)pList.remove(i);
        pList.add(moveTo, p);
      }
      else {
        i++;
      }
    }
    if (isOverlay) {
      OPatchPatch[] sortList = new OPatchPatch[pList.size()];
      buff = new StringBuffer("Final sorted list is : ");
      if (forApply) {
        for (int k = 0; k < pList.size(); k++) {
          sortList[k] = ((OPatchPatch)pList.get(k));
          buff.append(" ").append(sortList[k].getPatchId());
        }
      }
      else {
        // Rollback copies pList from last to first, so the patches placed after their overlays and
        // prerequisites come first.
        int k = pList.size() - 1; for (int j = 0; k >= 0; j++) {
          sortList[j] = ((OPatchPatch)pList.get(k));
          buff.append(" ").append(sortList[j].getPatchId());
          k--;
        }
      }
      OLogger.debug(buff);
      return sortList;
    }
    return patches;
  }
  
  /**
   * True when secondPatch's id is in firstPatch's overlay id list. The relation is one-way, which
   * is why sortOnRelationships also tests the reversed pair. The overlay array must not be null.
   */
  public static boolean isOverlay(OPatchPatch firstPatch, OPatchPatch secondPatch)
  {
    String[] overlayIDs = firstPatch.getOverLayPatchIDs();
    String patchId = secondPatch.getPatchId();
    for (int i = 0; i < overlayIDs.length; i++) {
      if (patchId.equals(overlayIDs[i])) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True when secondPatch's id is in firstPatch's prerequisite id list; one-way like isOverlay.
   * The prerequisite array must not be null.
   */
  public static boolean isPrereqOn(OPatchPatch firstPatch, OPatchPatch secondPatch)
  {
    String[] prereqPatchIDs = firstPatch.getPrereqPatchIDs();
    String patchId = secondPatch.getPatchId();
    for (int i = 0; i < prereqPatchIDs.length; i++) {
      if (patchId.equals(prereqPatchIDs[i])) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Refuses to start while a resume property file from an earlier session exists, unless a
   * .skipResume marker file is present in the Oracle home. The error text comes from message key
   * OUI-68061.
   */
  public static void checkPreviousSessionRemnants(String oracleHomePath)
    throws Exception
  {
    String resumeFile = StringConstants.getResumePropertyFile(oracleHomePath);
    String skipResume = oracleHomePath + File.separator + ".skipResume";
    
    if ((new File(resumeFile).exists()) && (!new File(skipResume).exists())) {
      String errorMsg = OLogger.getString("OUI-68061", null);
      throw new Exception(errorMsg);
    }
  }
  
  /**
   * Returns the canonical path of OMSPatcher.OMS_SCRIPTS_DIR when that property is set and the
   * host is not Windows, after checking that it exists, is a directory and is writable (messages
   * OUI-68052, 68053 and 68054). Otherwise returns the session directory for coreHome, so on
   * Windows the property is ignored. Example: /tmp/../var/s resolves to /var/s.
   */
  public static String getMultiOMSScriptStageDir(String coreHome) {
    Properties p = OPatchOMSEnv.getOPatchProperties();
    String stageDir = p.getProperty("OMSPatcher.OMS_SCRIPTS_DIR");
    String canonicalStageDir = "";
    StringBuffer buff = new StringBuffer("");
    buff = new StringBuffer(OPatchOMSEnv.getOMSSessionDirectory(coreHome));
    if ((!OPatchOMSEnv.isWindows()) && (stageDir != null) && (!stageDir.equals(""))) {
      File f = new File(stageDir);
      try {
        f = f.getCanonicalFile();
        canonicalStageDir = f.getCanonicalPath();
      } catch (IOException e) {
        OLogger.printStackTrace(e);
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      if (!f.exists()) {
        String errorMsg = OLogger.getString("OUI-68052", new Object[] { canonicalStageDir });
        throw new RuntimeException(errorMsg);
      }
      if (!f.isDirectory()) {
        String errorMsg = OLogger.getString("OUI-68053", new Object[] { canonicalStageDir });
        throw new RuntimeException(errorMsg);
      }
      if (!f.canWrite()) {
        String errorMsg = OLogger.getString("OUI-68054", new Object[] { canonicalStageDir });
        throw new RuntimeException(errorMsg);
      }
      return canonicalStageDir;
    }
    return buff.toString();
  }
  
  /**
   * Builds a SubPatch for each location whose variant is a singleton patch and numbers them from
   * serialCount+1; other locations are skipped. Example: serialCount 3 with [singleton, system,
   * singleton] gives counts 4 and 5. serialCount is a primitive, so the caller's counter does not
   * advance. Null input and factory errors become RuntimeException.
   */
  public static SubPatch[] getOneOffPatches(String[] patchLocations, int serialCount)
  {
    List<SubPatch> subPatchList = new ArrayList();
    
    try
    {
      if (patchLocations == null) {
        throw new RuntimeException("The input patchLocations array is <null>. Please check the input values.");
      }
      if (patchLocations.length == 0) { return new SubPatch[0];
      }
      for (int i = 0; i < patchLocations.length; i++)
      {
        PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLocations[i]);
        if ((pv != null) && ((pv instanceof OPatchSingletonVariant)))
        {
          OPatchPatch op = new OPatchPatch(patchLocations[i]);
          SubPatch sp = new SubPatch(op);
          serialCount++;
          sp.setSerialCount(serialCount);
          subPatchList.add(sp);
        }
      }
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    
    SubPatch[] subPatchArr = new SubPatch[subPatchList.size()];
    subPatchList.toArray(subPatchArr);
    return subPatchArr;
  }
  
  /**
   * For each engineered-system location, builds a SystemPatch holding its id, location and one
   * SubPatch per singleton sub-patch location. Serial counts start at 1 and continue across system
   * patches: two system patches with 2 and 3 sub-patches get 1-2 and 3-5. Singleton locations are
   * skipped here; getOneOffPatches handles those.
   */
  public static SystemPatch[] getSystemPatches(String[] patchLocations)
  {
    List<SystemPatch> sysPatchList = new ArrayList();
    
    try
    {
      if (patchLocations == null) {
        throw new RuntimeException("The input patchLocations array is <null>. Please check the input values.");
      }
      if (patchLocations.length == 0) { return new SystemPatch[0];
      }
      int serialCount = 0;
      for (int i = 0; i < patchLocations.length; i++)
      {
        PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLocations[i]);
        
        if ((pv != null) && ((pv instanceof OPatchEngineeredSystemVariant)))
        {
          PatchPackage pp = ESysPatchSDKHandler.getPatchInstance(patchLocations[i]);
          String sysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLocations[i]);
          List<String> subPatchLocs = ESysPatchSDKHandler.getSingletonPatchLocations(pp);
          List<SubPatch> spList = new ArrayList();
          
          for (String subPatchLoc : subPatchLocs)
          {
            OPatchPatch patch = new OPatchPatch(subPatchLoc);
            SubPatch sp = new SubPatch(patch);
            serialCount++;
            sp.setSerialCount(serialCount);
            spList.add(sp);
          }
          
          SystemPatch sysPatch = new SystemPatch(sysPatchID, patchLocations[i], spList);
          sysPatchList.add(sysPatch);
        }
      }
    }
    catch (Exception e)
    {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    
    SystemPatch[] sysPatchArr = new SystemPatch[sysPatchList.size()];
    sysPatchList.toArray(sysPatchArr);
    return sysPatchArr;
  }
  
  /**
   * Parses the apply or rollback automation XML of a patch into an Automation object. A null or
   * empty location goes straight to the bundled default, and a file that cannot be opened falls
   * back the same way. Failures to create the helper or to parse are rethrown as RuntimeException
   * carrying the cause.
   */
  protected static Automation loadAutomation(String patchLocation, boolean apply)
  {
    AutomationHelper helper = null;
    InputStream automationStream = null;
    String automationFileName = "apply_automation.xml";
    if (!apply) {
      automationFileName = "rollback_automation.xml";
    }
    try
    {
      helper = AutomationHelper.getInstance();
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw new RuntimeException(e);
    }
    
    // the etc/config copy is read only when the automation directory has none
    if ((patchLocation != null) && (!patchLocation.equals(""))) {
      String automationFileLocation = patchLocation + File.separator + "automation" + File.separator + automationFileName;
      
      File automationFile = new File(automationFileLocation);
      if (!automationFile.exists()) {
        automationFileLocation = patchLocation + File.separator + "etc" + File.separator + "config" + File.separator + automationFileName;
        
        automationFile = new File(automationFileLocation);
      }
      if (automationFile.exists()) {
        try {
          automationStream = new FileInputStream(automationFile);
        }
        catch (Exception e)
        {
          automationStream = null;
        }
      }
    }
    
    // fall back to the bundled default automation
    if (null == automationStream) {
      try {
        automationStream = OMSSessionHelper.class.getResourceAsStream("/oracle/opatchauto/oms/default_oms_automation.xml");
      } catch (Exception e) {
        OPatchAutoLogger.println(e.getMessage());
      }
    }
    
    try
    {
      return helper.readAutomation(automationStream, true);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Looks the id up among installed active patches in the shared OPatch context and returns its
   * cooked id. An id the context cannot resolve raises OPatchException, which is rethrown as
   * RuntimeException with the same stack trace.
   */
  public static String getCookedPatchID(String oracleHomePath, String patchID) {
    String cookedPatchID = "";
    try {
      OPatchContext oc = OPatchOMSEnv.getOPatchContext();
      OPatchPatch op = oc.getInstalledActivePatch(patchID);
      cookedPatchID = op.getCookedPatchID();
      return cookedPatchID;
    } catch (OPatchException e) {
      OLogger.debug(new StringBuffer("Could not get the patch rollback area"));
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }
  
  /**
   * True when the installer version from the OUIVersion resource bundle is later than or equal to
   * 13.1, as judged by OiiiVersion. A missing bundle or any error returns false, because the
   * Throwable is swallowed.
   */
  public static boolean isOUICompatible()
  {
    boolean compat = false;
    StringBuffer buff = new StringBuffer("OUIVersion::isOUICompatible()\n");
    try {
      OiiiVersion reqVer = new OiiiVersion("13.1");
      OiiiVersion curVer = getCurrentOUIVersion();
      buff = new StringBuffer(" reqVer = ");
      buff.append(reqVer.getVerString());
      OLogger.debug(buff);
      if (curVer != null) {
        buff = new StringBuffer(" curVer = ");
        buff.append(curVer.getVerString());
        OLogger.debug(buff);
        boolean curLaterThan = curVer.laterThan(reqVer);
        boolean curEqual = curVer.equals(reqVer);
        compat = (curVer.laterThan(reqVer)) || (curVer.equals(reqVer));
        
        buff = new StringBuffer(" Current Ver later than required? :");
        buff.append(curLaterThan);
        OLogger.debug(buff);
        
        buff = new StringBuffer(" Current Ver equals required? :");
        buff.append(curEqual);
        OLogger.debug(buff);
      }
    }
    catch (Throwable e) {}
    return compat;
  }
  
  /**
   * Reads INSTALLER_VERSION from the OUIVersion bundle on the class path. Any failure prints the
   * stack trace and returns null, which isOUICompatible treats as incompatible.
   */
  private static OiiiVersion getCurrentOUIVersion()
  {
    OiiiVersion ver = null;
    try {
      ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
      ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
      return ver;
    } catch (Throwable t) { t.printStackTrace(); }
    return null;
  }
  
  /**
   * Shorthand that writes the configuration to OLogger instead of a separate log file.
   */
  public static void printGCDomainConfigurationGraph(SystemInstance instance)
  {
    printGCDomainConfigurationGraph("", "", instance, false);
  }
  
  /**
   * Describes the OMS topology. It finds the OMSSystem entity and, among primary and standby OMS
   * servers, takes the one whose listen address belongs to this machine. It then prints the
   * deployment kind, the primary and standby addresses, the repository descriptor and the platform
   * and plugin homes of the first primary OMS. It throws when there are no entities or no local
   * server. With logOnly the text goes to a new gcdomain_configuration_ log file.
   */
  public static void printGCDomainConfigurationGraph(String oracleHomePath, String cookedPatchDir, SystemInstance instance, boolean logOnly)
  {
    if (null == instance) {
      throw new RuntimeException("System configuration is returned as <null>. OMSPatcher was not able to get OMS configuration.");
    }
    
    List<BaseClass> entities = instance.getEntities();
    if ((entities == null) || (entities.size() == 0)) {
      throw new RuntimeException("OMSPatcher was not able to find any entities from System configuration and hence, not able to get OMS configuration details.");
    }
    
    boolean runOnPrimary = true;
    DB primaryRepos = null;
    DB standByRepos = null;
    WLServer localServer = null;
    List<WLServer> remotePrimaryServerList = new ArrayList();
    List<WLServer> standByServerList = new ArrayList();
    OMSSystem omsSystem = null;
    for (BaseClass object : entities) {
      if (object instanceof OMSSystem) {
        omsSystem = (OMSSystem)object;
        break;
      }
    }
    
    // The primary repository comes from the first primary OMS, so the primary list must not be
    // empty.
    primaryRepos = omsSystem.getPrimaryOMSs().get(0).getDB();
    
    for (OMS oms : omsSystem.getPrimaryOMSs()) {
      WLServer server = oms.getEMConsole().getWLServer();
      if (isLocalHost(server.getListenAddress())) {
        localServer = server;
      } else {
        remotePrimaryServerList.add(server);
      }
    }
    
    if ((null != omsSystem.getStandByOMSs()) && (omsSystem.getStandByOMSs().size() > 0)) {
      standByRepos = omsSystem.getStandByOMSs().get(0).getDB();
      for (OMS oms : omsSystem.getStandByOMSs()) {
        WLServer server = oms.getEMConsole().getWLServer();
        if (isLocalHost(server.getListenAddress())) {
          // A local standby server replaces any local primary found earlier and marks the run as
          // coming from a standby.
          localServer = server;
          runOnPrimary = false;
        } else {
          standByServerList.add(server);
        }
      }
    }
    
    if ((localServer == null) || (localServer.equals(""))) {
      throw new RuntimeException("OMSPatcher finds that local server address does not match any of primary (or) standby OMS servers. Please run OMSPatcher from one of the OMS instances.");
    }
    
    StringBuffer buff = new StringBuffer("");
    buff.append("--------------------------------------------------------------------------------------------------------------------------------------------\n\n");
    if ((remotePrimaryServerList.size() == 0) && (standByServerList.size() == 0)) {
      buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and no HA configuration;\n");
    }
    else if ((remotePrimaryServerList.size() == 0) && (standByServerList.size() > 0)) {
      buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and has HA configuration;\n");
    }
    else if ((remotePrimaryServerList.size() > 0) && (standByServerList.size() == 0)) {
      int remoteSize = remotePrimaryServerList.size();
      // Adds the local server back when it is a primary. Example: 2 remote primaries seen from a
      // primary report 3 instances.
      if (runOnPrimary) {
        remoteSize++;
      }
      buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and no HA configuration;\n");
    }
    else {
      int remoteSize = remotePrimaryServerList.size();
      if (runOnPrimary) {
        remoteSize++;
      }
      buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and has HA configuration;\n");
    }
    
    buff.append("Primary OMS instance(s):\n");
    if (runOnPrimary) {
      buff.append("\n" + localServer.getListenAddress());
    }
    for (WLServer remoteServer : remotePrimaryServerList) {
      buff.append("\n" + remoteServer.getListenAddress());
    }
    
    if ((!runOnPrimary) || (standByServerList.size() > 0)) {
      buff.append("\n\nStandby OMS instance(s):\n");
      if (!runOnPrimary)
        buff.append("\n" + localServer.getListenAddress());
      for (WLServer remoteServer : standByServerList) {
        buff.append("\n" + remoteServer.getListenAddress());
      }
    }
    buff.append("\n\nOMS repository connect descriptor:\n" + primaryRepos.getConnectionString() + "\n");
    // featuresets are taken from the first primary OMS only
    Iterator iterator = omsSystem.getPrimaryOMSs().iterator();
    if (iterator.hasNext()) {
      OMS oms = (OMS)iterator.next();
      OMSHome omsHome = oms.getOMSHome();
      List<PluginHome> pluginOHList = omsHome.getHomePlugins();
      buff.append("\n\nEnterprise Manager Platform featureset:\n");
      buff.append(omsHome.getHomeName() + " : " + omsHome.getPath());
      if (pluginOHList.size() > 0) {
        buff.append("\nPlugin featuresets:\n");
        for (PluginHome pluginOH : pluginOHList) {
          buff.append(pluginOH.getName());
          buff.append(" : ");
          buff.append(pluginOH.getPath());
          buff.append("\n");
        }
      }
    }
    buff.append("\n--------------------------------------------------------------------------------------------------------------------------------------------\n");
    
    if (logOnly) {
      // The log-file path is passed home, cooked patch directory and keyword; an empty home and
      // directory come from the one-argument overload, which never takes this branch.
      printOnNewLogFile(oracleHomePath, cookedPatchDir, "gcdomain_configuration_", buff.toString());
    } else {
      OLogger.println(buff.toString());
    }
  }
  
  /**
   * Adds a java.util.logging FileHandler for a new file whose name OLogger builds from home, patch
   * directory, keyword and a timestamp. It writes content through OLogger, then sets the handler
   * level to OFF, removes it and closes it, so later records do not reach the file. OLogger is
   * reached by reflection through OPatchOMSACL. Errors are only printed.
   */
  private static void printOnNewLogFile(String oracleHomePath, String cookedPatchDir, String keyword, String content)
  {
    try {
      String newLogFileName = OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "getOutputFileNameForOMS", new Object[] {oracleHomePath, cookedPatchDir, keyword, OLogger.getFormatTimeStamp() }).toString();
      FileHandler newFh = new FileHandler(newLogFileName);
      newFh.setFormatter(new LsInventoryFileFormatter());
      newFh.setLevel(Level.INFO);
      OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "addHandler", new Object[] { newFh });
      
      OLogger.printlnOnLog(content);
      OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "setLogFileLevel", new Object[] { Integer.valueOf(Level.INFO.intValue()) });
      newFh.setLevel(Level.OFF);
      OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "rmHandler", new Object[] { newFh });
      newFh.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static boolean isLocalHost(String host) {
    try {
      if ((host == null) || (host.equals(""))) {
        OLogger.debug("Since host is empty, OMSPatcher will take this as 'local host'.");
        return true;
      }
      Enumeration<NetworkInterface> enumIter = NetworkInterface.getNetworkInterfaces();
      List<InetAddress> addressList = new ArrayList();
      OLogger.printlnOnLogAndVerbose("List of host address(es) for this machine:");
      while (enumIter.hasMoreElements()) {
        NetworkInterface n = enumIter.nextElement();
        Enumeration ee = n.getInetAddresses();
        while (ee.hasMoreElements()) {
          InetAddress i = (InetAddress)ee.nextElement();
          addressList.add(i);
          OLogger.printlnOnLogAndVerbose("Local Host Name [" + i.getHostName() + "] IP [" + i.getHostAddress() + "]");
        }
      }
      
      InetAddress inputAddress = InetAddress.getByName(host);
      OLogger.printlnOnLogAndVerbose("Host address from OMS repository recorded server [" + inputAddress.getHostName() + "] IP [" + inputAddress.getHostAddress() + "]");
      
      // InetAddress.equals compares IP addresses, not names, so any alias of a local IP matches.
      if (!addressList.contains(inputAddress))
        return false;
      return true;
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
    }
    return false;
  }
  
  /**
   * Normalises both slash kinds, drops '.' segments and joins the rest with File.separator.
   * Example on Unix: a\.\b/c becomes a/b/c, and /x/y keeps its leading '/' because the first
   * segment is empty. split drops trailing empty segments, so x/ becomes x. A final '.' segment
   * leaves a trailing separator: a/. gives a/.
   */
  public static String getPlatformDependentPath(String s)
    throws Exception
  {
    String tmp = "";
    s = s.replace('\\', '/');
    String[] splitedStr = s.split("/");
    String seperate = File.separator;
    if (splitedStr == null) {
      throw new Exception("OMSSessionHelper::getPlatformDependentPath(): Input string is invalid");
    }
    
    // rebuild the path with the local separator, dropping "." segments
    for (int i = 0; i < splitedStr.length; i++) {
      if (!splitedStr[i].equals("."))
      {
        if (i == splitedStr.length - 1) {
          seperate = "";
        }
        tmp = tmp + splitedStr[i] + seperate;
      }
    }
    
    return tmp;
  }
  
  /**
   * Prints rows right-aligned in columns two characters wider than their longest cell, ending each
   * full row with a newline. Example: cells ab and abcd in one column both print 6 wide, as '
   * ab' and '  abcd'. A row shorter than the widest row gets no newline, so the next row continues
   * on the same line. Null cells print as null.
   */
  public static void printTable(String[][] table)
  {
    int maxColumns = 0;
    for (int i = 0; i < table.length; i++) {
      maxColumns = Math.max(table[i] != null ? table[i].length : 0, maxColumns);
    }
    int[] lengths = new int[maxColumns];
    
    for (int i = 0; i < table.length; i++) {
      for (int j = 0; j < table[i].length; j++) {
        lengths[j] = Math.max(table[i][j] != null ? table[i][j].length() : 0, lengths[j]);
      }
    }
    
    String[] formats = new String[lengths.length];
    for (int i = 0; i < lengths.length; i++) {
      formats[i] = ("%1$" + (lengths[i] + 2) + "s" + (i + 1 == lengths.length ? "\n" : " "));
    }
    
    if (table != null) {
      for (int i = 0; i < table.length; i++) {
        for (int j = 0; (table[i] != null) && (j < table[i].length); j++) {
          System.out.printf(formats[j], new Object[] { table[i][j] });
        }
      }
    }
  }
  
  /**
   * Returns null for a missing file. Otherwise parses the file with loadAutomationFileStream and
   * stores only its name, not its path, on the result.
   */
  public static ParserObject loadAutomationFile(File xmlfile)
    throws Exception
  {
    if (!xmlfile.exists()) {
      return null;
    }
    ParserObject parserObject = loadAutomationFileStream(new FileInputStream(xmlfile));
    
    parserObject.setFileName(xmlfile.getName());
    return parserObject;
  }
  
  /**
   * Reads OMSPatcher.TREAT_AS_SINGLE_OMS from the OPatch properties. new Boolean(String) is true
   * only for 'true' in any letter case, so values like yes or 1 mean false.
   */
  protected static boolean isSingleOMSSwitchProvided()
  {
    Properties p = OPatchOMSEnv.getOPatchProperties();
    String singleOMSMode = p.getProperty("OMSPatcher.TREAT_AS_SINGLE_OMS");
    if (singleOMSMode != null) {
      Boolean b = new Boolean(singleOMSMode);
      return b.booleanValue();
    }
    return false;
  }
  
  /**
   * Reads OMSPatcher.IGNORE_AUTOMATION with the same case-insensitive 'true' rule; an absent
   * property means false.
   */
  protected static boolean isIgnoreAutomationExecution()
  {
    Properties p = OPatchOMSEnv.getOPatchProperties();
    String ignoreAutomationMode = p.getProperty("OMSPatcher.IGNORE_AUTOMATION");
    if (ignoreAutomationMode != null) {
      Boolean b = new Boolean(ignoreAutomationMode);
      return b.booleanValue();
    }
    return false;
  }
  
  /**
   * Reads OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE with the same rule.
   * constructOPatchAutoApplyCommandForExecution appends this key as KEY=true for non-bit-only
   * child runs.
   */
  public static boolean isRepoDriverMode()
  {
    Properties p = OPatchOMSEnv.getOPatchProperties();
    String repoDriverMode = p.getProperty("OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE");
    if (repoDriverMode != null) {
      Boolean b = new Boolean(repoDriverMode);
      return b.booleanValue();
    }
    return false;
  }
  
  /**
   * Turns automation XML into a ParserObject. Each automation variable becomes an InterviewEl.
   * Each action of the pre- and post-patch phases becomes the matching action element, flagged as
   * a pre-action when it came from the pre phase. Action types not tested below are skipped.
   * Exceptions are logged and rethrown, and other Throwables are rethrown as Exception with their
   * message.
   */
  public static ParserObject loadAutomationFileStream(InputStream xmlFileStream) throws Exception
  {
    ParserObject parserObject = new ParserObject();
    AutomationHelper helper = null;
    try {
      helper = AutomationHelper.getInstance();
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw e;
    }
    catch (Throwable t) {
      OLogger.printStackTrace(t);
      throw new Exception(t.getMessage());
    }
    try
    {
      Automation automation = helper.readAutomation(xmlFileStream, true);
      
      AutomationVariables interview = automation.getAutomationVariables();
      if (interview != null) {
        List<Variable> interviewList = interview.getVariable();
        Iterator pit = interviewList.iterator();
        while (pit.hasNext()) {
          Variable promptObj = (Variable)pit.next();
          String key = promptObj.getName();
          
          // A missing prompt or default becomes an empty string, so InterviewEl receives '' rather
          // than null for these two.
          String question = "";
          if (promptObj.getPromptUser() != null) {
            question = promptObj.getPromptUser().getValue();
          }
          boolean required = Boolean.valueOf(promptObj.isRequired()).booleanValue();
          String defaultValue = promptObj.getDefaultValue();
          if (defaultValue == null) {
            defaultValue = "";
          }
          boolean mask = Boolean.valueOf(promptObj.isSecured()).booleanValue();
          
          InterviewEl inter = new InterviewEl();
          inter.setMaskValue(mask);
          inter.setQuestionValue(question);
          inter.setRequiredValue(required);
          inter.setDefaultValue(defaultValue);
          inter.setKeyValue(key);
          parserObject.addInterviewElement(inter);
        }
      }
      
      // phase 0 holds the pre-patch actions, phase 1 the post-patch actions
      PatchingPhase[] phases = new PatchingPhase[2];
      phases[0] = automation.getPrePatchApplication();
      phases[1] = automation.getPostPatchApplication();
      for (int pc = 0; pc < 2; pc++) {
        PatchingPhase phase = phases[pc];
        if (phase != null)
        {
          List<ActionType> list = AutomationHelper.getActionOrContextList(phase);
          Iterator it = list.iterator();
          while (it.hasNext())
          {
            ActionType aType = (ActionType)it.next();
            String completeScriptPath;
            // One CommandAction can hold several commands; each becomes its own CommandActionEl
            // with the action's runAs and the command's source path and parameters.
            if (aType instanceof CommandAction) {
              CommandAction cAction = (CommandAction)aType;
              List cList = cAction.getCommand();
              if (cList != null) {
                for (int i = 0; i < cList.size(); i++) {
                  Command cmd = (Command)cList.get(i);
                  String runAs = cAction.getRunAs();
                  completeScriptPath = cmd.getSource().getValue();
                  List parameters = cmd.getParameter();
                  CommandActionEl ca = new CommandActionEl(runAs, completeScriptPath, parameters);
                  if (pc == 0) {
                    ca.setPreAction(true);
                  }
                  parserObject.addCommandActionElement(ca);
                }
              }
            }
            else if (aType instanceof OmsLifecycleAction) {
              OmsLifecycleAction cAction = (OmsLifecycleAction)aType;
              String actionType = cAction.getType();
              GCLifecycleActionEl lel = new GCLifecycleActionEl();
              lel.setLifeCycleActionType(actionType);
              if (pc == 0) {
                lel.setPreAction(true);
              }
              
              parserObject.addOMSLifeCycleActionElement(lel);
            }
            else if (aType instanceof RcuApply) {
              RcuApply cAction = (RcuApply)aType;
              String rcuReference = cAction.getRcuReference();
              String pluginHome = cAction.getPluginHome();
              GCRcuApplyActionEl rcuApplyEl = new GCRcuApplyActionEl();
              rcuApplyEl.setRcuReference(rcuReference);
              // The plugin home is optional; when it is absent the element's own default is left
              // in place.
              if (pluginHome != null) {
                rcuApplyEl.setPluginHome(pluginHome);
              }
              if (pc == 0) {
                rcuApplyEl.setPreAction(true);
              }
              parserObject.addOMSRcuApplyActionElement(rcuApplyEl);
            }
            else if (aType instanceof RcuRollback) {
              RcuRollback cAction = (RcuRollback)aType;
              String rcuReference = cAction.getRcuReference();
              String pluginHome = cAction.getPluginHome();
              GCRcuRollbackActionEl rcuRollbackEl = new GCRcuRollbackActionEl();
              rcuRollbackEl.setRcuReference(rcuReference);
              if (pluginHome != null) {
                rcuRollbackEl.setPluginHome(pluginHome);
              }
              if (pc == 0) {
                rcuRollbackEl.setPreAction(true);
              }
              parserObject.addOMSRcuRollbackActionElement(rcuRollbackEl);
            }
            else if (aType instanceof OmsRegister) {
              OmsRegister cAction = (OmsRegister)aType;
              GCRegisterActionEl registerEl = new GCRegisterActionEl();
              registerEl.setService(cAction.getService());
              // register, registerList and pluginId are each optional and copied only when
              // present; service is copied as it is, null or not.
              if (cAction.getRegister() != null) {
                registerEl.setRegister(cAction.getRegister());
              }
              
              if (cAction.getRegisterList() != null) {
                registerEl.setRegisterList(cAction.getRegisterList());
              }
              
              if (cAction.getPluginId() != null) {
                registerEl.setPluginId(cAction.getPluginId());
              }
              if (pc == 0) {
                registerEl.setPreAction(true);
              }
              parserObject.addOMSRegisterActionElement(registerEl);
            }
            else if (aType instanceof OmsDeregister) {
              OmsDeregister cAction = (OmsDeregister)aType;
              GCDeRegisterActionEl deregisterEl = new GCDeRegisterActionEl();
              deregisterEl.setService(cAction.getService());
              if (cAction.getRegister() != null) {
                deregisterEl.setRegister(cAction.getRegister());
              }
              
              if (cAction.getRegisterList() != null) {
                deregisterEl.setRegisterList(cAction.getRegisterList());
              }
              
              if (cAction.getPluginId() != null) {
                deregisterEl.setPluginId(cAction.getPluginId());
              }
              if (pc == 0) {
                deregisterEl.setPreAction(true);
              }
              parserObject.addOMSDeRegisterActionElement(deregisterEl);
            }
            else if (aType instanceof OmsRepManager) {
              OmsRepManager cAction = (OmsRepManager)aType;
              GCRepManagerActionEl repManagerEl = new GCRepManagerActionEl();
              repManagerEl.setAction(cAction.getAction());
              if (pc == 0) {
                repManagerEl.setPreAction(true);
              }
              parserObject.addOMSRepManagerActionElement(repManagerEl);
            }
          }
        }
      }
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw e;
    }
    catch (Throwable t) {
      OLogger.printStackTrace(t);
      throw new Exception(t.getMessage());
    }
    return parserObject;
  }
  
  public static String constructOPatchDeobfuscateCommand(String patchIds, String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("util");
    buff.append(" ");
    buff.append("Deobfuscate");
    buff.append(" ");
    buff.append("-id");
    buff.append(" ");
    buff.append(patchIds);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-silent");
    
    return buff.toString();
  }
  
  /**
   * Builds '<coreOH>/OPatch/opatch napply <patchLocation> -oh <oh> -invPtrLoc <global inventory
   * pointer> -silent'. The inventory pointer comes from OPatchOMSEnv.getGlobalInvPtrLoc when the
   * command is built.
   */
  public static String constructOPatchNApplyCommandForExecution(String patchLocation, String coreOH, String oh, OMSActivity oa)
  {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("napply");
    buff.append(" ");
    buff.append(patchLocation);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-invPtrLoc");
    buff.append(" ").append(OPatchOMSEnv.getGlobalInvPtrLoc());
    buff.append(" ").append("-silent");
    return buff.toString();
  }
  
  /**
   * Builds '<coreOH>/OPatch/opatch lspatches -oh <oh>', with no -silent flag.
   */
  public static String constructOPatchLspatchesCommand(String coreOH, String oh)
  {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("lspatches");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    
    return buff.toString();
  }
  
  /**
   * Builds the opatch prereq CheckForNoOpPatches command for the patches listed in phBaseFile, run
   * in silent mode against oh.
   */
  public static String constructOPatchNoOpPatchesCommand(String coreOH, String oh, String phBaseFile)
  {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("prereq");
    buff.append(" ");
    buff.append("CheckForNoOpPatches");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");
    return buff.toString();
  }
  
  /**
   * Builds the opatch prereq CheckConflictAgainstOH command for the patches listed in phBaseFile,
   * run in silent mode against oh.
   */
  public static String constructOPatchConflictPatchesCommand(String coreOH, String oh, String phBaseFile) {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("prereq");
    buff.append(" ");
    buff.append("CheckConflictAgainstOH");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");
    return buff.toString();
  }
  
  /**
   * Builds an opatch napply driven by phBaseFile instead of a patch location. isReport inserts
   * -report directly after napply.
   */
  public static String constructOPatchNApplyCommandForExecWithPhBaseFile(String phBaseFile, String coreOH, String oh, boolean isReport) {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("napply");
    if (isReport) {
      buff.append(" ");
      buff.append("-report");
    }
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");
    return buff.toString();
  }
  
  /**
   * Builds '<coreOH>/OPatch/opatch version -oh <oh> -silent'.
   */
  public static String constructOPatchVersionCommand(String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("version");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-silent");
    return buff.toString();
  }
  
  /**
   * Runs the OPatch installer jar that StringConstants.getOpatchJar finds for opatchNum, using the
   * home's bundled Java in silent mode with ORACLE_HOME=<oh> as an installer argument.
   */
  public static String constructOPatchUpgradeCommand(String coreOH, String oh, String opatchNum) {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append(StringConstants.OMS_JAVA_EXEC_LOC);
    buff.append(" ");
    buff.append("-jar");
    buff.append(" ");
    buff.append(StringConstants.getOpatchJar(coreOH, opatchNum));
    buff.append(" ").append("-silent");
    buff.append(" ").append("ORACLE_HOME");
    buff.append("=").append(oh);
    return buff.toString();
  }
  
  /**
   * Uses the same jar as constructOPatchUpgradeCommand but passes -version and does not pass
   * ORACLE_HOME.
   */
  public static String constructMaxOPatchVersionCommand(String coreOH, String oh, String opatchNum) {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append(StringConstants.OMS_JAVA_EXEC_LOC);
    buff.append(" ");
    buff.append("-jar");
    buff.append(" ");
    buff.append(StringConstants.getOpatchJar(coreOH, opatchNum));
    buff.append(" ").append("-version");
    buff.append(" ").append("-silent");
    return buff.toString();
  }
  
  /**
   * Builds an omspatcher apply command for a child run, with -oh set to coreOH. Bit-only runs get
   * -bitonly. Other runs get CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true, preceded by
   * IGNORE_AUTOMATION=true when asked. TREAT_AS_SINGLE_OMS=true is appended in every case, and the
   * activity id when oa is given. These are the keys that isRepoDriverMode,
   * isIgnoreAutomationExecution and isSingleOMSSwitchProvided read.
   */
  public static String constructOPatchAutoApplyCommandForExecution(String sysPatchLocation, String coreOH, boolean ignoreAutomation, boolean bitOnly, OMSActivity oa)
  {
    StringBuffer buff = new StringBuffer(coreOH);
    buff.append(File.separator);
    buff.append("OMSPatcher");
    buff.append(File.separator);
    buff.append("omspatcher");
    buff.append(" ");
    buff.append("apply");
    buff.append(" ");
    buff.append(sysPatchLocation);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(coreOH);
    buff.append(" ").append("-invPtrLoc");
    buff.append(" ").append(OPatchOMSEnv.getGlobalInvPtrLoc());
    buff.append(" ").append("-silent");
    if (bitOnly) {
      buff.append(" ").append("-bitonly");
    } else {
      if (ignoreAutomation) {
        buff.append(" ");
        buff.append("OMSPatcher.IGNORE_AUTOMATION=true");
      }
      buff.append(" ");
      buff.append("OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true");
    }
    buff.append(" ");
    buff.append("OMSPatcher.TREAT_AS_SINGLE_OMS=true");
    if (oa != null) {
      buff.append(" ");
      buff.append("OMSPatcher.OMS_ACTIVITY_ID");
      buff.append("=");
      buff.append(oa.getActivityID());
    }
    return buff.toString();
  }
  
  /**
   * Closes the OLogger file, re-enables console output and clears the warning list through
   * reflective calls, then resets the per-session logging fields in OPatchOMSEnv and flushes
   * buffered output. An IllegalAccessException is ignored, so the reset and flush still run.
   */
  public static void closeLogFile() {
    try {
      OPatchOMSACL.invokeOLogger(markerObj, "closeLogFile", null);
      OPatchOMSACL.invokeOLogger(markerObj, "enableConsoleOutput", null);
      OPatchOMSACL.invokeOLogger(markerObj, "resetWarningList", null);
    } catch (IllegalAccessException e) {}
    OPatchOMSEnv.setSpecifiedOLoggerPatchID("");
    OPatchOMSEnv.setSpecifiedOLoggerPatchLoc("");
    OPatchOMSEnv.setLogFileLocationSpecified(false);
    OPatchOMSEnv.setSessionName("");
    OLogger.flushBufferToStdOutput();
  }
  
  /**
   * Reinitialises the underlying Java logger at logFileLocation through OPatchOMSACL with fixed
   * level arguments; any failure propagates to the caller.
   */
  public static void reInitLogFile(String logFileLocation) throws Exception
  {
    try {
      OPatchOMSACL.invokeOLogger(markerObj, "reInitJavaLogger", new Object[] { logFileLocation, "OFF", "INFO", Boolean.valueOf(false) });
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * True when the instance mapping file exists and has a non-empty EMGC_OMS1 entry. A missing file
   * gives false, not an exception, unlike getReposConnectionDetails.
   */
  public static boolean isFirstOMS(String oracleHomePath) throws IOException {
    boolean retVal = false;
    String confFile = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
    
    if (!new File(confFile).exists()) {
      return false;
    }
    FileInputStream fis = new FileInputStream(new File(confFile));
    Properties props = new Properties();
    props.load(fis);
    fis.close();
    
    String emgcProperties = props.getProperty("EMGC_OMS1");
    if ((emgcProperties == null) || ("".equals(emgcProperties))) {
      retVal = false;
    } else {
      retVal = true;
    }
    
    return retVal;
  }
  
  /**
   * Uses ':' as the row separator, which getAgentsOnOmsStatus, getEditionFromDB and
   * checkIfEditionExist split or strip.
   */
  public static StringBuffer executeQuery(String query)
  {
    return executeQuery(query, ":");
  }
  
  /**
   * Opens a connection with ProductDriverWrapper's repository credentials. Example: rows a and b
   * with ':' give 'a:b:'. A NULL column appears as the text null. Query errors are logged and
   * return the rows read so far, possibly none. If the connection fails, conn stays null and the
   * close in finally throws, which is only logged.
   */
  public static StringBuffer executeQuery(String query, String seperator) {
    StringBuffer strBuff = new StringBuffer();
    PreparedStatement ps = null;
    ResultSet rs = null;
    Connection conn = null;
    try {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
      
      ps = conn.prepareStatement(query);
      rs = ps.executeQuery();
      // first column of every row, each followed by the separator
      while (rs.next())
      {
        strBuff.append(rs.getString(1) + seperator);
      }
    } catch (Exception e) {
      OLogger.printStackTrace(e);
    }
    finally
    {
      try {
        if (rs != null) {
          rs.close();
        }
        if (ps != null) {
          ps.close();
        }
        conn.close();
      }
      catch (Exception ee) {
        OPatchAutoLogger.println(ee.getMessage());
      }
    }
    return strBuff;
  }
  
  /**
   * Connects with the given user and returns the open ResultSet, or null after logging when
   * connecting or querying fails. The caller closes the ResultSet.
   */
  public static ResultSet executeQuery(String query, String username, String pwd) {
    PreparedStatement ps = null;
    ResultSet rs = null;
    Connection conn = null;
    try {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), username, pwd);
      rs = executeQuery(conn, query);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
    }
    return rs;
  }
  
  /**
   * Runs query on an existing connection and returns the open ResultSet. Returns null when conn is
   * null or execution fails; both cases are only logged.
   */
  public static ResultSet executeQuery(Connection conn, String query)
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    try
    {
      if (conn != null) {
        ps = conn.prepareStatement(query);
        rs = ps.executeQuery();
      } else {
        OLogger.log(OLogger.INFO, "Unable to connect db with username");
      }
    } catch (Exception e) {
      OLogger.printStackTrace(e);
    }
    return rs;
  }
  
  /**
   * Writes the same job banner to the automation log and to OLogger at INFO level, including the
   * emcli get_jobs command that reports the job's status.
   */
  public static void printJobDetails(String jobID) {
    OPatchAutoLogger.println("\nMulti-OMS Patching Job successfully submitted. Job details below:");
    OPatchAutoLogger.println("\n*******************************************************");
    OPatchAutoLogger.println("The job name is " + jobID);
    OPatchAutoLogger.println("Execute the command : emcli get_jobs -name=\"" + jobID + "\" to check the status of the job");
    OPatchAutoLogger.println("\n*******************************************************\n\n");
    OLogger.log(OLogger.INFO, "\nMulti-OMS Patching Job successfully submitted. Job details below:");
    OLogger.log(OLogger.INFO, "\n*******************************************************");
    OLogger.log(OLogger.INFO, "The job name is " + jobID);
    OLogger.log(OLogger.INFO, "Execute the command : emcli get_jobs -name=\"" + jobID + "\" to check the status of the job");
    OLogger.log(OLogger.INFO, "\n*******************************************************\n\n");
  }
  
  /**
   * Merges plugin dependency data for the current system patch. fileList is first saved as
   * pluginDep.txt. Then, for each service:plugin:file line, the matching lines of
   * <service>_<plugin>_parent.txt are collected, and each pair's collected parent lines and
   * _child.txt content are written into <service>_<plugin>.txt. The parent, temporary and child
   * files are deleted afterwards. Any exception ends the whole merge and is only logged.
   */
  public static void mergePluginFile()
  {
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(OPatchOMSEnv.getOracleHome());
    tempBuf.append(File.separator);
    tempBuf.append(".omspatcher_storage");
    tempBuf.append(File.separator);
    tempBuf.append("registerFile");
    tempBuf.append(File.separator);
    tempBuf.append(OPatchOMSEnv.getESysPatchID());
    tempBuf.append(File.separator);
    String fileList = OPatchOMSEnv.getFileList();
    String[] lines = fileList.split("\\r?\\n");
    StringTokenizer strToken = null;
    String mrsPluginFile = "";
    String serviceName = "";
    String pluginName = "";
    String fileName = "";
    String mrsPluginFileTmp = "";
    StringBuffer fileStrBuf = null;
    List<String> list = new ArrayList();
    try {
      fileStrBuf = new StringBuffer(OPatchOMSEnv.getOracleHome());
      fileStrBuf.append(File.separator);
      fileStrBuf.append(".omspatcher_storage");
      fileStrBuf.append(File.separator);
      fileStrBuf.append("registerFile");
      fileStrBuf.append(File.separator);
      fileStrBuf.append("pluginDep.txt");
      
      // pluginDep.txt sits directly in registerFile, not in the system-patch subdirectory that
      // tempBuf points to, and is overwritten on each call.
      FileWriter fL = new FileWriter(new File(fileStrBuf.toString()));
      if (!fileList.equals("")) {
        fL.write(fileList);
      }
      fL.close();
      
      // each line is "service:plugin:file"; collect the matching parent entries into a temp file
      for (int i = 0; i < lines.length; i++) {
        strToken = new StringTokenizer(lines[i], ":");
        while (strToken.hasMoreTokens()) {
          serviceName = strToken.nextToken().trim();
          // A line with fewer than three ':' tokens throws NoSuchElementException here, which the
          // outer catch logs, abandoning the rest of the merge.
          pluginName = strToken.nextToken().trim();
          fileName = strToken.nextToken().trim();
        }
        mrsPluginFile = tempBuf.toString() + serviceName + "_" + pluginName + "_parent.txt";
        // The list keeps each service/plugin pair once, even when several lines name it, so the
        // second loop handles each pair once.
        if (!list.contains(serviceName + "_" + pluginName)) {
          list.add(serviceName + "_" + pluginName);
        }
        mrsPluginFileTmp = tempBuf.toString() + serviceName + "_" + pluginName + "_parenttmp.txt";
        
        // Example: 'svcA:plugB:lib.jar' appends the lines of svcA_plugB_parent.txt that mention
        // lib.jar to svcA_plugB_parenttmp.txt.
        if (new File(mrsPluginFile).exists()) {
          try {
            processFile(mrsPluginFileTmp, mrsPluginFile, fileName);
          } catch (Exception e) {
            OPatchAutoLogger.println("The exception occured in mergePluginFile -- processFile" + e.getMessage());
          }
        }
      }
      // merge parent and child entries into the final per-plugin file
      for (int counter = 0; counter < list.size(); counter++)
      {
        mrsPluginFile = list.get(counter);
        String parentFile = tempBuf.toString() + mrsPluginFile + "_parenttmp.txt";
        String childFile = tempBuf.toString() + mrsPluginFile + "_child.txt";
        String orginalFile = tempBuf.toString() + mrsPluginFile + ".txt";
        boolean fileExist = false;
        String parentFileContent = "";
        if (new File(parentFile).exists()) {
          parentFileContent = readFile(parentFile);
          
          // Both the temporary and the original parent file are removed once the filtered lines
          // have been read.
          new File(parentFile).delete();
          parentFile = tempBuf.toString() + mrsPluginFile + "_parent.txt";
          new File(parentFile).delete();
          fileExist = true;
        }
        String childFileContent = "";
        if (new File(childFile).exists()) {
          childFileContent = readFile(childFile);
          
          new File(childFile).delete();
          fileExist = true;
        }
        File file = new File(orginalFile);
        if (fileExist) {
          file.delete();
        }
        // The parent lines are written before the child content. When neither source exists, this
        // FileWriter still empties any existing <service>_<plugin>.txt, and the delete below
        // removes it.
        FileWriter fw = new FileWriter(file);
        if (!parentFileContent.equals("")) {
          fw.write(parentFileContent);
        }
        if (!childFileContent.equals("")) {
          fw.write(childFileContent);
        }
        fw.close();
        if (!fileExist) {
          file.delete();
        }
      }
    } catch (Exception e1) { OPatchAutoLogger.println("The exception occured in mergePluginFile" + e1.getMessage());
    }
  }
  
  /**
   * Appends to outputfile every line of inputFile that contains searchFile as a substring, each
   * ending with the platform line separator. Appending lets several lines for the same plugin pair
   * collect in one file. Errors are only logged.
   */
  private static void processFile(String outputfile, String inputFile, String searchFile)
  {
    try
    {
      FileWriter fw = new FileWriter(outputfile, true);
      Stream<String> lines = Files.lines(Paths.get(inputFile));
      lines.filter(line -> line.contains(searchFile)).forEach(pack -> writeToFile(fw, pack));
      lines.close();
      fw.close();
    } catch (Exception e) { OPatchAutoLogger.println(e.getMessage());
    }
  }
  
  /**
   * %n in String.format writes the platform line separator. A write error is logged and the
   * remaining lines are still attempted.
   */
  private static void writeToFile(FileWriter fw, String pack) {
    try {
      fw.write(String.format("%s%n", new Object[] { pack }));
    }
    catch (Exception e) {
      OPatchAutoLogger.println(e.getMessage());
    }
  }
  
  /**
   * Returns the whole file decoded with the platform default charset, or '' after logging when it
   * cannot be read. Callers cannot tell a missing file from an empty one.
   */
  public static String readFile(String FileName) {
    String data = "";
    try {
      data = new String(Files.readAllBytes(Paths.get(FileName, new String[0])));
    } catch (Exception e) {
      OPatchAutoLogger.println(e.getMessage());
    }
    return data;
  }
  
  /**
   * Picks the next patching edition from the session's current edition: ORA$BASE gives
   * EM135RU5RPU1, and otherwise the number after EM135RU5RPU is incremented, so EM135RU5RPU3 gives
   * EM135RU5RPU4. A new name is saved to the edition file, flagged for creation and stored as the
   * patching edition. An edition that already exists throws RuntimeException. A current edition
   * without that prefix and number makes parseInt throw.
   */
  public static void createEditionFile()
  {
    String editionFileName = StringConstants.getEditionFilePath(OPatchOMSEnv.getOriginalHome());
    String editionName = "EM135RU5RPU1";
    String dbEdition = getEditionFromDB();
    OPatchAutoLogger.println("The dbEdition from db is " + dbEdition);
    // next edition is the current one with its numeric suffix incremented
    if (!dbEdition.equals("ORA$BASE")) {
      int i = Integer.parseInt(dbEdition.substring("EM135RU5RPU".length()));
      i++;
      editionName = "EM135RU5RPU" + i;
    }
    OPatchAutoLogger.println("The working edition is " + editionName);
    
    if (!checkIfEditionExist(editionName)) {
      OPatchOMSEnv.setCreateEdition(true);
      OPatchAutoLogger.println("The new edition is added into the edition file");
      try {
        saveEditionName(editionFileName, editionName);
      } catch (Exception e) {
        OPatchAutoLogger.println(e.getMessage());
      }
      OPatchOMSEnv.setPatchingEditionName(editionName);
    } else {
      System.out.println("Not able to create the edition, As it already exist.");
      throw new RuntimeException("Not able to create the edition, As it already exist.");
    }
  }
  
  /**
   * Strips the ':' that executeQuery adds after the single row. With no row the buffer is empty,
   * and substring(0, -1) throws StringIndexOutOfBoundsException.
   */
  private static String getEditionFromDB() {
    String editionName = executeQuery("select sys_context('USERENV','SESSION_EDITION_NAME') from dual").toString();
    editionName = editionName.substring(0, editionName.lastIndexOf(":"));
    return editionName;
  }
  
  /**
   * Counts all_editions rows with exactly this name, compared case-sensitively. Any count text
   * other than 0 means the edition exists.
   */
  private static boolean checkIfEditionExist(String editionName) {
    String checkEdition = "select count(*) from all_editions where edition_name = '" + editionName + "'";
    OPatchAutoLogger.println("The query executing is " + checkEdition);
    String editionExist = executeQuery(checkEdition).toString();
    OPatchAutoLogger.println("The edition count is " + editionExist);
    editionExist = editionExist.substring(0, editionExist.lastIndexOf(":"));
    if (editionExist.equals("0")) {
      return false;
    }
    return true;
  }
  
  /**
   * Replaces the file with a single CLONED_HOME_PATH=<cloned home> line encoded as UTF-8.
   */
  public static void createCloneFile(String omspatcherPropFile) throws IOException
  {
    PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
    pw.println("CLONED_HOME_PATH=" + OPatchOMSEnv.getClonedHome());
    pw.close();
  }
  
  /**
   * Pipe-separated host URLs of the additional OMS instances, set by checkIfMultiOMS; empty until
   * then.
   */
  private static String allAddOmsNames = "";
  
  public static String getAddOmsNames(Connection connection) throws SQLException {
    return allAddOmsNames;
  }
  
  public static String getAddOmsNames() {
    return allAddOmsNames;
  }
  
  public static void setAddOmsNames(String addOmsNames) {
    allAddOmsNames = addOmsNames;
  }
  
  /**
   * Lists the host URLs of OMS rows whose is_first_oms is false, joined by '|'. Any row marks the
   * environment as multi-OMS and returns true, and the cached list loses its trailing '|':
   * 'h1|h2|' is stored as 'h1|h2'. A failed query gives an empty buffer and returns false.
   */
  public static boolean checkIfMultiOMS()
    throws SQLException
  {
    String allAddOmsesNames = executeQuery("SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'false'", "|").toString();
    if (allAddOmsesNames.length() > 0) {
      if (allAddOmsesNames.lastIndexOf("|") == allAddOmsesNames.length() - 1) {
        setAddOmsNames(allAddOmsesNames.substring(0, allAddOmsesNames.lastIndexOf("|")));
      }
      OPatchOMSEnv.setMultiOMSEnv(true);
      return true;
    }
    return false;
  }
  
  /**
   * When a PREDOWNTIME_ACTUALIZATION row exists in SYSMAN.MGMT_LCM_PROPERTIES, runs the fixed
   * newline-separated statements in order on one DB-user connection, then drops edition EM241RPU1
   * with CASCADE on a second connection. Individual statement failures are only logged by
   * executeQuery. Returns true whether or not anything was cleared.
   */
  public static boolean checkAndClearPreActualization() throws SQLException, Exception
  {
    Connection conn = null;
    try {
      String isActualizationDone = executeQuery("SELECT PROPERTY_VALUE FROM SYSMAN.MGMT_LCM_PROPERTIES WHERE PROPERTY_NAME='PREDOWNTIME_ACTUALIZATION'").toString();
      if (isActualizationDone.length() > 0)
      {
        // The ALTER SESSION comes first, so the following drops on the same connection run inside
        // that edition.
        StringTokenizer strToken = new StringTokenizer("ALTER SESSION SET EDITION = EM241RPU1\nDROP VIEW SYSMAN.EM_EDITIONED_OBJECTS\nDROP TABLE SYSMAN.EM_EDITIONED_OBJECTS_E\nDROP VIEW SYSMAN.EM_ACTUALIZATION_STATE\nDROP TABLE SYSMAN.EM_ACTUALIZATION_STATE_E\n DELETE FROM SYSMAN.MGMT_LCM_PROPERTIES WHERE PROPERTY_NAME='PREDOWNTIME_ACTUALIZATION'", "\n");
        
        conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
        while (strToken.hasMoreTokens()) {
          executeQuery(conn, strToken.nextToken());
        }
        conn.close();
        dropEdition(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword(), "EM241RPU1");
      }
    }
    finally
    {
      if (conn != null) {
        conn.close();
      }
    }
    return true;
  }
  
  /**
   * Loads the system patch package, collects the ids of its patch objects and passes them to
   * ESysPatchMetadataCommit.commitPatch for the home. An unreadable package, or one with no patch
   * objects, throws RuntimeException.
   */
  public static void commitPatch(String patchLoc, String oracleHomePath) {
    PatchPackage patchInstance = null;
    try {
      patchInstance = ESysPatchSDKHandler.getPatchInstance(patchLoc);
    } catch (PatchPackageException e1) {
      String errorMsg = "Error occurred while retrieving patch objects from patch location: " + patchLoc;
      OPatchAutoLogger.error(errorMsg);
      OLogger.printlnOnLog(errorMsg);
      RuntimeException re = new RuntimeException(e1);
      re.setStackTrace(e1.getStackTrace());
      throw re;
    }
    List<OPatchPatch> patchObjs = ESysPatchSDKHandler.getPatchObjects(patchInstance);
    if ((patchObjs == null) || (patchObjs.size() == 0)) {
      String errorMsg = "Unable to retrieve patch objects from this system patch location: " + patchLoc;
      OPatchAutoLogger.error(errorMsg);
      throw new RuntimeException(errorMsg);
    }
    OPatchPatch[] patches = new OPatchPatch[patchObjs.size()];
    patches = patchObjs.toArray(patches);
    
    List<String> patchIds = new ArrayList(patches.length);
    StringBuffer applyPatchBuff = new StringBuffer();
    
    for (OPatchPatch op : patches) {
      applyPatchBuff.append(op.getPatchLocation());
      applyPatchBuff.append(" ");
      patchIds.add(op.getPatchId());
    }
    ESysPatchMetadataCommit.commitPatch(patchIds.iterator(), oracleHomePath);
  }
  
  /**
   * Returns the result of isSupportedDBHasRUUpdate, which throws rather than return false for an
   * unsupported database.
   */
  public static boolean isSupportedDBVersion()
    throws SQLException
  {
    if (!isSupportedDBHasRUUpdate()) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Finds the newest database release update or Windows bundle patch in dba_registry_sqlpatch and
   * stores its version in dbSubVersion. 19.12.0.0.0 or later passes at once, and below 19.11.0.0.0
   * throws. Anything in between must also pass isSupportedDBHasObj. Example: a description ending
   * ': 19.11.0.0.1 (...)' gives 19.11.0.0.1, which needs the object check. A description without
   * '(' makes substring throw.
   */
  public static boolean isSupportedDBHasRUUpdate() throws SQLException {
    ResultSet rs = null;
    Connection conn = null;
    String DbRelUpdateVal = null;
    try
    {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
      
      rs = getQueryRS(conn, "select description from  dba_registry_sqlpatch  where LOWER(description) like '%database release update%:%' or LOWER(description) like  '%windows database bundle patch%:%'  order by action_time DESC fetch first 1 rows only");
      if ((rs == null) || (!rs.next()) || (rs.getString(1).isEmpty())) {
        OLogger.println("Error : Database Release Update not available");
        throw new RuntimeException("Error : Database Release Update not available");
      }
      DbRelUpdateVal = rs.getString(1);
      // version sits between the ':' and the '(' of the description
      dbSubVersion = DbRelUpdateVal.substring(DbRelUpdateVal.indexOf(':') + 1, DbRelUpdateVal.indexOf('(')).trim();
      OLogger.debug(new StringBuilder().append("dbSubVersion: ").append(dbSubVersion).append(" StringConstants.SUPPORTED_DB_SUB_VERSION ").append("19.11.0.0.0").toString());
      if (compareVersions(dbSubVersion, "19.12.0.0.0") >= 0) {
        return true;
      }
      if (compareVersions(dbSubVersion, "19.11.0.0.0") < 0) {
        OLogger.println(new StringBuilder().append("\nThe current repository database version ").append(dbSubVersion).append(" is not supported for applying the OMS patch. Update the repository database to the minimum supported Release Update ").append("19.11.0.0.0").append(" and one-off patch 17777718 or higher release update as available and retry the OMS patching.\n").toString());
        throw new RuntimeException(new StringBuilder().append("The current repository database version ").append(dbSubVersion).append(" is not supported for applying the OMS patch. Update the repository database to the minimum supported Release Update ").append("19.11.0.0.0").append(" and one-off patch 17777718 or higher release update as available and retry the OMS patching.").toString());
      }
      
      isSupportedDBHasObj(dbSubVersion);
    } finally {
      if (rs != null)
        rs.close();
      if (conn != null)
        conn.close();
    }
    return true;
  }
  
  /**
   * Returns true when ALL_OBJECTS, as seen by the DB user, lists an object named
   * DBA_EDITION_INHERITED_OBJECTS. Otherwise it throws with a message naming the database one-off
   * patch that is required. Opens and closes its own connection.
   */
  public static boolean isSupportedDBHasObj(String dbSubVersion)
    throws SQLException
  {
    ResultSet rs = null;
    Connection conn = null;
    try {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
      
      rs = getQueryRS(conn, "SELECT count(*) FROM ALL_OBJECTS WHERE OBJECT_NAME='DBA_EDITION_INHERITED_OBJECTS'");
      if ((rs == null) || (!rs.next()) || (rs.getInt(1) == 0)) {
        throw new RuntimeException("The current repository database Release Update " + dbSubVersion + " is missing the database one-off patch 17777718 that is required for applying the OMS patch. " + "Update the repository database with the one-off patch " + "17777718" + "  and retry the OMS patching.");
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (conn != null)
        conn.close();
    }
    return true;
  }
  
  /**
   * Compares dot-separated numbers left to right, counting missing parts as 0, and returns -1, 0
   * or 1 like Integer.compareTo. Example: 19.11.0.0.0 against 19.12 gives -1, and 19.12 equals
   * 19.12.0.0.0. Null or non-numeric input is logged and returns 0, so callers testing >= 0 take
   * such input as satisfied.
   */
  public static int compareVersions(String version1, String version2) {
    try {
      version1 = version1.trim();
      version2 = version2.trim();
      
      String[] levels1 = version1.split("\\.");
      String[] levels2 = version2.split("\\.");
      
      int length = Math.max(levels1.length, levels2.length);
      for (int i = 0; i < length; i++) {
        Integer v1 = i < levels1.length ? Integer.valueOf(Integer.parseInt(levels1[i])) : Integer.valueOf(0);
        Integer v2 = i < levels2.length ? Integer.valueOf(Integer.parseInt(levels2[i])) : Integer.valueOf(0);
        int compare = v1.compareTo(v2);
        if (compare != 0) {
          return compare;
        }
      }
      
      return 0;
    } catch (Exception e) {
      OPatchAutoLogger.println(e.getMessage());
    }
    return 0;
  }
  
  /**
   * Returns an open ResultSet from a new PreparedStatement; callers close the ResultSet.
   */
  private static ResultSet getQueryRS(Connection conn, String query) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(query);
    return ps.executeQuery();
  }
  
  /**
   * Reads the agent home with StringConstants.getAgentHomeQuery, keeping the last row, and runs
   * 'emctl stop agent' (emctl.bat on Windows) from its bin directory. Returns true on success and
   * throws RuntimeException when the command fails. With no row the home is empty, and the command
   * starts at the root separator.
   */
  public static boolean startBlackoutTargets(Connection conn) throws SQLException, FileNotFoundException, IOException
  {
    ResultSet rs = getQueryRS(conn, StringConstants.getAgentHomeQuery());
    String agentHome = "";
    while (rs.next()) {
      agentHome = rs.getString(1);
    }
    OPatchAutoLogger.println("The agent is ------------- " + agentHome);
    OPatchAutoLogger.println("");
    String command = agentHome + File.separator + "bin" + File.separator + "emctl stop agent";
    if (OMSUtil.isWindows()) {
      command = agentHome + File.separator + "bin" + File.separator + "emctl.bat stop agent";
    }
    OPatchAutoLogger.println("The command executed is " + command);
    SystemCall.ExecReturn ret = SystemCall.runtimeExec(command);
    OPatchAutoLogger.println("###### .getNormalMessage " + ret.getNormalMessage());
    OPatchAutoLogger.println("******** getErrorMessage " + ret.getErrorMessage());
    if (ret.isOK()) {
      OPatchAutoLogger.println("Successfully run the stop agent ");
      return true;
    }
    OPatchAutoLogger.println("Failed to stop agent");
    throw new RuntimeException("Failed to  stop agent");
  }
  
  /**
   * Starts the agent with 'emctl start agent' from the home found by the same query. Unlike the
   * stop method, an empty home returns false without running anything.
   */
  public static boolean stopBlackoutTargets(Connection conn) throws SQLException, FileNotFoundException, IOException
  {
    ResultSet rs = getQueryRS(conn, StringConstants.getAgentHomeQuery());
    String agentHome = "";
    while (rs.next()) {
      agentHome = rs.getString(1);
    }
    if (agentHome.equals("")) {
      return false;
    }
    String command = agentHome + File.separator + "bin" + File.separator + "emctl start agent";
    if (OMSUtil.isWindows()) {
      command = agentHome + File.separator + "bin" + File.separator + "emctl.bat start agent";
    }
    OPatchAutoLogger.println("The command executed is " + command);
    SystemCall.ExecReturn ret = SystemCall.runtimeExec(command);
    OPatchAutoLogger.println("###### .getNormalMessage " + ret.getNormalMessage());
    OPatchAutoLogger.println("******** getErrorMessage " + ret.getErrorMessage());
    if (ret.isOK()) {
      OPatchAutoLogger.println("Successfully run the start agent ");
      return true;
    }
    OPatchAutoLogger.println("Failed to start agent");
    throw new RuntimeException("Failed to  start agent");
  }
  
  /**
   * Path of the generated add-OMS shell script. createAddOMSScript sets it on non-Windows hosts,
   * and runTMClientRestCall reads it from the resume file. It is then passed to the REST call.
   */
  public static String scriptName = "";
  
  /**
   * Runs the bundled createAddOMSScript.pl with the home's perl. The arguments are the home,
   * operation type, patch location, a scripts_HH-mm-ss directory name, 1 or 0 for the SPB flag and
   * the JDK upgrade location. Outside Windows it yields one addOMSPatcherScript.sh under
   * .omspatcher_storage/oms_session/<dir>, made executable. On Windows the agent home and host
   * name are appended per host, giving <host>_addOMSPatcherScript.bat. Script failures are logged,
   * not thrown.
   */
  public static void createAddOMSScript(String oracleHomePath, String operType, String patchLocation) throws SQLException {
    Date date = new Date();
    Connection conn = null;
    ResultSet rs = null;
    int intSpbFlag = 0;
    boolean spbFlag = OPatchOMSEnv.isSpbPatch();
    if (spbFlag) {
      intSpbFlag = 1;
    }
    Timestamp ts = new Timestamp(date.getTime());
    SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-ss");
    // The directory name uses only the time of day: at 14:05:09 it is scripts_14-05-09.
    String scriptDir = "scripts_" + formatter.format(ts);
    String perlLoc = oracleHomePath + File.separator + "perl" + File.separator + "bin" + File.separator + "perl";
    
    String perlFile = oracleHomePath + File.separator + "OMSPatcher" + File.separator + "oms" + File.separator + "createAddOMSScript.pl";
    String totalCmd = perlLoc + " " + perlFile + " " + oracleHomePath + " " + operType + " " + patchLocation + " " + scriptDir + " " + intSpbFlag + " " + OMSSPBPrerequisiteUtil.jdkUpgradeLoc;
    
    OPatchAutoLogger.println("totalCmd : " + totalCmd);
    if (!OMSUtil.isWindows()) {
      SystemCall.ExecReturn ret = SystemCall.runtimeExec(totalCmd);
      if (ret.isOK()) {
        scriptName = oracleHomePath + File.separator + ".omspatcher_storage" + File.separator + "oms_session" + File.separator + scriptDir + File.separator + "addOMSPatcherScript.sh";
        
        OPatchAutoLogger.println("The addoms script is generated \n \t " + scriptName);
        
        // The copy-and-run instruction reaches OLogger only when automatic add-OMS patching is
        // skipped, or for an SPB patch when the REST API is not supported.
        if ((OPatchOMSEnv.isSkipAutoPatchAddOMS()) || ((spbFlag) && (!isRestAPISupported))) {
          OPatchAutoLogger.println("Copy the script to the add oms and run it\n");
          
          OLogger.println("The addoms script is generated \n \t " + scriptName);
          OLogger.println("Copy the script to the add oms and run it\n");
        }
        new File(scriptName).setExecutable(true);
      } else {
        OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
        OLogger.justlog(OLogger.INFO, ret.getErrorMessage());
        OPatchAutoLogger.println(ret.getNormalMessage());
        OPatchAutoLogger.println(ret.getErrorMessage());
      }
    } else {
      // on Windows one script is generated per additional OMS host
      String winCmd = "";
      // This local shadows the static scriptName, so the Windows branch leaves the field
      // unchanged.
      String scriptName = "";
      String agentHome = "";
      String hostName = "";
      
      try
      {
        // Each row pairs an agent's Oracle home with its host, for hosts that run an OMS other
        // than EMGC_OMS1. The query runs as sysman, so getSysmanPwd must have stored the password
        // first.
        rs = executeQuery("SELECT property_value ,t.host_name FROM mgmt_target_properties p, mgmt_targets t WHERE t.target_type = 'oracle_emd' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' AND t.host_name in (select mt.host_name from mgmt_targets mt, mgmt$target_properties p where mt.target_type = 'oracle_oms' and mt.target_guid = p.target_guid and p.property_name = 'omsName'and p.property_value != 'EMGC_OMS1')", "sysman", OPatchOMSEnv.getSysmanPwd());
        
        while (rs.next()) {
          agentHome = rs.getString(1);
          hostName = rs.getString(2);
          winCmd = totalCmd + " " + agentHome + " " + hostName;
          OPatchAutoLogger.println("winCmd : " + winCmd);
          
          SystemCall.ExecReturn ret = SystemCall.runtimeExec(winCmd);
          if (ret.isOK()) {
            scriptName = oracleHomePath + File.separator + ".omspatcher_storage" + File.separator + "oms_session" + File.separator + scriptDir + File.separator + hostName + "_" + "addOMSPatcherScript.bat";
            
            OPatchAutoLogger.println("The addoms script is generated \n \t " + scriptName);
            OPatchAutoLogger.println("Copy the script to the add oms and run it\n");
            
            if (OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
              OLogger.println("The addoms script is generated \n \t " + scriptName);
              OLogger.println("Copy the script to the add oms and run it\n");
            }
            new File(scriptName).setExecutable(true);
          } else {
            OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
            OLogger.justlog(OLogger.INFO, ret.getErrorMessage());
            OPatchAutoLogger.println(ret.getNormalMessage());
            OPatchAutoLogger.println(ret.getErrorMessage());
          }
        }
      }
      finally {
        if (rs != null) {
          rs.close();
        }
      }
    }
  }
  
  /**
   * When any instance has job_queue_processes set to 0, runs the remove-jobs script and then the
   * submit-jobs script as sysman. It then reconnects as the DB user, sets the parameter to the
   * value from checkPDBJobQueue and tells the user which value was used. Nothing changes when no
   * instance has 0. Any failure is rethrown as SQLException with a generic message.
   */
  public static void resetJobQueueProcess(String repoConnStr, String omsHome) throws SQLException
  {
    Connection conn = getConnection(repoConnStr, "sysman", OPatchOMSEnv.getSysmanPwd());
    // gv$parameter has one row per instance, so in a clustered database the count can be above 1.
    ResultSet rs = getQueryRS(conn, "select count(*) from (select value from gv$parameter where name = 'job_queue_processes' and  value = '0')");
    
    int count = 0;
    try {
      while (rs.next()) {
        count = rs.getInt(1);
      }
      OPatchAutoLogger.println("The number of instances having job_queue set to '0' is : " + count);
      if (count > 0) {
        // The target value is read while still connected as sysman, before the job scripts run.
        int value = checkPDBJobQueue(conn);
        String removeDbmsJobsSql = StringConstants.getRemoveDbmsJobsFile(omsHome);
        String submitDbmsJobSql = StringConstants.getSubmitDbmsJobFile(omsHome);
        
        // The || short-circuits, so the submit script does not run when the remove script fails.
        if ((!executeSqlFile(conn, removeDbmsJobsSql)) || (!executeSqlFile(conn, submitDbmsJobSql))) {
          OLogger.println("executing " + submitDbmsJobSql + " or " + removeDbmsJobsSql + " : Failed ");
          
          throw new RuntimeException("executing dbms jobs : Failed ");
        }
        OPatchAutoLogger.println("executing " + submitDbmsJobSql + " and " + removeDbmsJobsSql + "  : Succesfully done");
        
        conn.close();
        
        // ALTER SYSTEM runs on a new connection as the configured DB user, not as sysman.
        conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
        
        if (!resetJobQueue(conn, value)) {
          OLogger.println("executing resetJobQueue : Failed ");
          
          throw new RuntimeException("executing resetJobQueue : Failed ");
        }
        OPatchAutoLogger.println("executing resetJobQueue : Succesfully done");
        
        if (value == 50) {
          OLogger.println("The job_queue_processes parameter is set to 0 in the repository database. Resetting the job_queue_processes parameter to default value 50 in the repository database to start the OMS. If 50 is not your default value for the job_queue_processes parameter, you should reset it to the preferred value post OMS patching.");
        }
        else
        {
          OLogger.println("The job_queue_processes parameter is set to 0 in the repository database. Resetting the job_queue_processes parameter to its original value " + value + " in the repository database to start the OMS.");
        }
        
        OPatchAutoLogger.println("");
      }
    } catch (Exception e) {
      OLogger.println("Unable to reset the job queue process" + e.getMessage().toString());
      throw new SQLException("Unable to reset the job queue process...");
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (conn != null) {
        conn.close();
      }
    }
  }
  
  // job_queue_processes value recorded for the repository database (or its PDB); 50 when unknown
  private static int checkPDBJobQueue(Connection conn)
  {
    try
    {
      // A non-zero DBA_PDBS count selects the pluggable-database target's recorded parameter;
      // otherwise the database target's parameter is used.
      ResultSet rs = getQueryRS(conn, "Select count(*) from DBA_PDBS");
      int count = 0;
      int job_value = 0;
      while (rs.next()) {
        count = rs.getInt(1);
      }
      OPatchAutoLogger.println("PDB count " + count);
      
      if (count > 0)
      {
        rs = getQueryRS(conn, "select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')");
        if (rs.next()) {
          job_value = rs.getInt(1);
        }
        OPatchAutoLogger.println("The job_value if PDB count != 0 and  the job queue actual value : " + job_value);
        
        // Replaces the value from the first query: NVL(max(val), '50') returns the largest
        // recorded value, or 50 when none is recorded, so the first query only feeds the log.
        rs = getQueryRS(conn, "select NVL(max(val), '50') from (select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes'))");
        if (rs.next()) {
          job_value = rs.getInt(1);
        }
        OPatchAutoLogger.println("job_value if PDB count != 0 and  the job queue max value : " + job_value);
      } else {
        rs = getQueryRS(conn, "select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_database') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')");
        if (rs.next()) {
          job_value = rs.getInt(1);
        }
        OPatchAutoLogger.println("The job_value if PDB count == 0  and  the job queue actual value : " + job_value);
        
        rs = getQueryRS(conn, "select NVL(max(val), '50') from (select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_database') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes'))");
        if (rs.next()) {
          job_value = rs.getInt(1);
        }
        OPatchAutoLogger.println("job_value if PDB count == 0  and  the job queue max value : " + job_value);
      }
      
      // A recorded 0 is replaced by 50, so this method does not return 0.
      if (job_value == 0) {
        job_value = 50;
      }
      return job_value;
    } catch (SQLException e) {}
    return 50;
  }
  
  /**
   * Runs 'alter system set job_queue_processes = <n> sid = '*'', which applies to every instance.
   * Returns true or throws SQLException.
   */
  public static boolean resetJobQueue(Connection con, int job_value)
    throws SQLException
  {
    PreparedStatement pstmt = null;
    try {
      String query = "alter system set job_queue_processes = " + job_value + " sid = '*'";
      OPatchAutoLogger.println("Setting the job queue process to " + job_value);
      
      pstmt = con.prepareStatement(query);
      pstmt.execute();
      
      return true;
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
  }
  
  public static void executeAuthToken(String oracleHome, String repoPasswd)
    throws Exception
  {
    String version = OMSUtil.getProperty("_omsRUVersion", oracleHome + File.separator + "install" + File.separator + "version.txt");
    
    // only the last component of the RU version decides
    version = version.substring(version.lastIndexOf('.') + 1);
    int num = Integer.parseInt(version);
    if (num > 3) {
      StringBuffer command = new StringBuffer(oracleHome + File.separator + "bin" + File.separator);
      if (!OPatchOMSEnv.isWindows()) {
        command.append("emctl ");
      } else {
        command.append("emctl.bat ");
      }
      command.append("config apiauth register_internal_provider");
      SystemCall.ExecReturn ret = SystemCall.runtimeExec(new String[] { command.toString() }, null, null, repoPasswd, false);
      if (ret.isOK()) {
        OPatchAutoLogger.println("Successfully run the config apiauth register");
      }
      else {
        OPatchAutoLogger.println("Failed to run the config apiauth register");
        OPatchAutoLogger.println(ret.getErrorMessage());
      }
      OPatchAutoLogger.println(ret.toString());
    }
    else {
      OPatchAutoLogger.println("Not running the config apiauth register as this RU does not support");
    }
  }
  
  /**
   * The counterpart of resetJobQueueProcess. When any instance has job_queue_processes above 0, it
   * logs the current value from checkPDBJobQueue, sets the parameter to 0 as the DB user, then
   * runs the remove-jobs script as sysman. Three connections are used in turn. Failures are
   * rethrown as SQLException.
   */
  public static void setJobQueueToZero(String omsHome)
    throws Exception
  {
    Object[] repoDetails = getReposConnectionDetails(omsHome);
    String repoConnStr = (String)repoDetails[0];
    Connection conn = getConnection(repoConnStr, "sysman", OPatchOMSEnv.getSysmanPwd());
    ResultSet rs = getQueryRS(conn, "select count(*) from (select value from gv$parameter where name = 'job_queue_processes' and  value > '0')");
    
    int count = 0;
    try {
      while (rs.next()) {
        count = rs.getInt(1);
      }
      OPatchAutoLogger.println("The number of instances having job_queue greater than '0' is : " + count);
      if (count > 0) {
        int prevJobQueue = 0;
        prevJobQueue = checkPDBJobQueue(conn);
        OPatchAutoLogger.println("The value of job_queue_process before setting it to 0 :: " + prevJobQueue);
        
        String removeDbmsJobsSql = StringConstants.getRemoveDbmsJobsFile(omsHome);
        // The sysman connection is closed here because ALTER SYSTEM runs as the DB user; a new
        // sysman connection is opened afterwards for the script.
        conn.close();
        
        conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
        
        if (!resetJobQueue(conn, 0)) {
          OLogger.println("executing resetJobQueue : Failed ");
          
          throw new RuntimeException("executing resetJobQueue : Failed ");
        }
        conn.close();
        
        conn = getConnection(repoConnStr, "sysman", OPatchOMSEnv.getSysmanPwd());
        
        if (!executeSqlFile(conn, removeDbmsJobsSql)) {
          OLogger.println("executing " + removeDbmsJobsSql + " : Failed ");
          
          throw new RuntimeException("executing remove dbms jobs : Failed ");
        }
        OPatchAutoLogger.println("executing " + removeDbmsJobsSql + "  : Succesfully done");
      }
      else {
        OLogger.println("The job_queue is already zero :: no actions needed");
      }
    } catch (Exception e) {
      OLogger.println("Unable to reset the job queue process" + e.getMessage().toString());
      throw new SQLException("Unable to reset the job queue process...");
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (conn != null) {
        conn.close();
      }
    }
  }
  
  /**
   * Replaces the file with a properties file holding one key=value entry, plus the date comment
   * that Properties.store always writes. Any failure becomes RuntimeException, so the declared
   * checked exceptions do not escape. registerOperationInDB uses it to record startOP.
   */
  public static void writeStrToFile(String filePath, String key, String val) throws FileNotFoundException, UnsupportedEncodingException {
    try (OutputStream output = new FileOutputStream(filePath)) {
      Properties p = new Properties();
      p.setProperty(key, val);
      p.store(output, null);
    }
    catch (Exception e) {
      throw new RuntimeException("Unable to create/update " + filePath);
    }
  }
  
  /**
   * Sets the DB user from the dbUser entry of the session variable file and prints which user
   * performed the previous action.
   */
  public static void getUserFromSessionFile() throws FileNotFoundException, UnsupportedEncodingException
  {
    String dbUser = OMSUtil.getProperty("dbUser", OPatchOMSEnv.getSessionVarFilePath());
    System.out.println("[Info:Previous action was performed by user:'" + dbUser + "']");
    OPatchOMSEnv.setDbUser(dbUser);
  }
  
  /**
   * Scans lines until readValueFromLine finds a value for argKey and returns it, or '' when no
   * line has one. Read errors become RuntimeException. Example: the line 'omspatcher apply -oh
   * /u01 -silent' with key -oh gives /u01.
   */
  public static String getArgValueFromFile(String filePath, String argKey) throws FileNotFoundException, UnsupportedEncodingException
  {
    String value = "";
    try {
      BufferedReader reader = new BufferedReader(new FileReader(filePath));
      String line = reader.readLine();
      while (line != null) {
        value = readValueFromLine(line, argKey);
        if (!value.isEmpty()) {
          break;
        }
        line = reader.readLine();
      }
      
      reader.close();
      return value;
    }
    catch (IOException e) {
      throw new RuntimeException("Error in:" + filePath + " " + e.getMessage());
    }
  }
  
  // value is the token that follows argKey on the line
  public static String readValueFromLine(String line, String argKey) {
    String arValue = "";
    // Runs of spaces become one space, so split(' ') yields no empty tokens between words; tabs
    // are left as they are.
    line = line.replaceAll("[ ]+", " ");
    if (line.contains(argKey)) {
      String[] argArr = line.split(" ");
      for (int i = 0; i < argArr.length; i++) {
        // An exact token match is required, so a line holding -ohx contains -oh but yields ''. A
        // key that is the last token makes argArr[i + 1] throw ArrayIndexOutOfBoundsException.
        if (argArr[i].equals(argKey)) {
          arValue = argArr[(i + 1)];
          break;
        }
      }
    } else {
      return arValue;
    }
    return arValue;
  }
  
  /**
   * Loads the three LCM admin scripts in order (tables, package spec, package body) as the
   * repository user, then runs the admin recompile. A load failure throws Exception. The package
   * spec comes before the body, because a PL/SQL package body compiles against its spec.
   */
  public static boolean loadEMLCMPackageAndRecompile() throws Exception {
    Connection conn = null;
    String[] sqlArray = { "/OMSPatcher/adminConfig/emlcm_admin_tables.sql", "/OMSPatcher/adminConfig/emlcm_admin_pkgdef.sql", "/OMSPatcher/adminConfig/emlcm_admin_pkgbody.sql" };
    try
    {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
      
      if (loadSqls(conn, sqlArray)) {
        executeAdminRecompile();
      } else {
        OLogger.println("Eror: Could not load pdba LCM packages:: Exiting.");
        throw new Exception("Error: Unable to load PDBA LCM Packages.");
      }
      
      return true;
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }
  
  /**
   * Moves only this session into the patching edition from OPatchOMSEnv with ALTER SESSION SET
   * EDITION. An empty edition name leaves the session unchanged.
   */
  private static void changeLCMEdition(Connection connection) throws Exception {
    PreparedStatement stmt = null;
    String editionName = OPatchOMSEnv.getPatchingEditionName();
    if (!editionName.equals("")) {
      OPatchAutoLogger.println("Calling changeLCMEdition for edition:" + editionName);
      String sql = "alter session set edition=" + editionName;
      OPatchAutoLogger.println("Switched to patch edition " + editionName);
      
      try
      {
        stmt = connection.prepareStatement(sql);
        stmt.execute();
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    }
  }
  
  /**
   * Resolves the relative script paths against the Oracle home and checks that all exist before
   * running any. In NZDT mode it moves the session into the patching edition first. It then runs
   * each script through executeSqlFileForPackage and stops at the first failure. Returns true only
   * when all scripts ran.
   */
  public static boolean loadSqls(Connection connection, String[] sqlArray)
    throws Exception
  {
    boolean isSuccess = false;
    OPatchAutoLogger.println("Loading EM LCM Pacakges...");
    
    List<String> sqlFiles = StringConstants.getSqlFiles(OPatchOMSEnv.getOracleHome(), sqlArray);
    
    for (String filePath : sqlFiles) {
      File f = new File(filePath);
      if (!f.exists()) {
        OPatchAutoLogger.println("Sql file does not exist :: " + filePath);
        return isSuccess;
      }
    }
    
    if (OPatchOMSEnv.isNZDTMode()) {
      changeLCMEdition(connection);
    }
    
    for (String filePath : sqlFiles) {
      if (!executeSqlFileForPackage(connection, filePath)) {
        OPatchAutoLogger.println("Sql file could not execute :: " + filePath);
        return isSuccess;
      }
    }
    OPatchAutoLogger.println("Loaded all the sql files properly");
    isSuccess = true;
    return isSuccess;
  }
  
  /**
   * Records the start or end of an LCM operation in SYSMAN.EM_LCM_ADMIN. startOP calls
   * lcm_op_started_by and endOP calls lcm_op_completed_by, each with the DB user and the RU apply
   * or rollback phase chosen by session type. A result of 0 or less throws. startOP saves the
   * result code to the operation status file, and endOP deletes that file. Returns the result
   * code.
   */
  public static int registerOperationInDB(String repoConnStr, String repoUserName, String repoPasswd, String stage)
    throws Exception
  {
    OPatchAutoLogger.println("Registering " + stage + " LCM operation in EM_LCM table.");
    int isValidCode = 0;
    String query = "";
    CallableStatement cs = null;
    Connection conn = null;
    String opStatusFilePath = OPatchOMSEnv.getOperationStatusFilePath();
    conn = getConnection(repoConnStr, repoUserName, repoPasswd);
    String sType = OPatchOMSEnv.getSessionType();
    // Outside downtime mode the session moves into the patching edition before the call.
    String operType; if (!OPatchOMSEnv.isDowntimeMode()) {
      changeLCMEdition(conn);
    }
    
    // Both apply and restore sessions register as RU apply; any other session type registers as RU
    // rollback.
    if ((sType.equalsIgnoreCase("apply")) || (sType.equalsIgnoreCase("restore")))
    {
      operType = "SYSMAN.EM_LCM_ADMIN.G_PHASE_RUAPPLY";
    } else {
      operType = "SYSMAN.EM_LCM_ADMIN.G_PHASE_RUROLLBACK";
    }
    OPatchAutoLogger.println("operType:" + operType + " stage:" + stage);
    try { if (stage.equalsIgnoreCase("startOP")) {
        // The phase is written into the call text as a PL/SQL constant, not bound, e.g.
        // lcm_op_started_by(?,SYSMAN.EM_LCM_ADMIN.G_PHASE_RUAPPLY).
        query = "{? = call SYSMAN.EM_LCM_ADMIN.lcm_op_started_by(?," + operType + ")}";
      }
      if (stage.equalsIgnoreCase("endOP")) {
        query = "{? = call SYSMAN.EM_LCM_ADMIN.lcm_op_completed_by(?," + operType + ")}";
      }
      cs = conn.prepareCall(query);
      cs.registerOutParameter(1, Types.INTEGER);
      cs.setString(2, OPatchOMSEnv.getDbUser());
      
      cs.execute();
      
      isValidCode = cs.getInt(1);
      
      OPatchAutoLogger.println("The result of EM_LCM_ADMIN " + stage + " operation is: " + isValidCode);
      
      if (isValidCode <= 0) {
        throw new Exception("DB user'" + OPatchOMSEnv.getDbUser() + "' is not allowed to perform " + stage + " operation.");
      }
      
      OLogger.println("DB user '" + OPatchOMSEnv.getDbUser() + "' is allowed to perform " + stage + " patching operation.");
      
      if (stage.equalsIgnoreCase("startOP")) {
        writeStrToFile(opStatusFilePath, stage, Integer.toString(isValidCode));
      } else if ((stage.equalsIgnoreCase("endOP")) && 
        (new File(opStatusFilePath).exists())) {
        new File(opStatusFilePath).delete();
      }
    }
    catch (Exception e) {
      OLogger.println("Exception : " + e.getMessage().toString());
      throw new Exception("Error:" + e.getMessage().toString());
    } finally {
      if (cs != null) {
        cs.close();
      }
      if (conn != null) {
        conn.close();
      }
    }
    return isValidCode;
  }
  
  /**
   * ALTER SESSION SET CURRENT_SCHEMA changes the schema used for unqualified names in this session
   * only; the logged-in user and its privileges stay the same.
   */
  private static void alterSchemaUser(Connection conn, String userName) throws Exception
  {
    OPatchAutoLogger.println("Calling alterSchemaUser..." + userName);
    
    PreparedStatement stmt = null;
    
    String sql = "ALTER SESSION SET CURRENT_SCHEMA=" + userName;
    try
    {
      stmt = conn.prepareStatement(sql);
      stmt.execute();
    }
    finally {
      if (stmt != null) {
        stmt.close();
      }
    }
  }
  
  /**
   * Connects as the DB user and runs the admin recompile script through executeSqlFile, which runs
   * that particular script for two more schemas as well. In NZDT mode the edition is switched
   * while the repository user is the current schema, and the schema is then set back to the DB
   * user. Returns true on success and false when the script fails. Connection errors are rethrown
   * as Exception.
   */
  public static boolean executeAdminRecompile() throws Exception {
    Connection conn = null;
    try {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
      
      if (OPatchOMSEnv.isNZDTMode())
      {
        OPatchAutoLogger.println("Chaning to patch edition before admin recompile....");
        alterSchemaUser(conn, ProductDriverWrapper.getReposUsername());
        changeLCMEdition(conn);
        alterSchemaUser(conn, OPatchOMSEnv.getDbUser());
      }
      OPatchAutoLogger.println("Inside admin-recompile after loading EM LCM package...");
      if (executeSqlFile(conn, StringConstants.getAdminRecompileFile(OPatchOMSEnv.getOracleHome()))) {
        return true;
      }
    } catch (Exception e) {
      OLogger.println("Exception : " + e.getMessage().toString());
      throw new Exception("Error:" + e.getMessage().toString());
    }
    finally
    {
      if (conn != null) {
        conn.close();
      }
    }
    return false;
  }
  
  /**
   * Cleared by validateLCMUser when the user is rejected; this class never sets it back to true.
   */
  public static boolean isValidLcmUser = true;
  
  /**
   * Connects as the repository user, moves into the patching edition, requires the
   * SYSMAN.EM_LCM_ADMIN package and asks is_lcm_adminuser about the DB user. Codes 0 and 10 clear
   * OMSPatchingSession.isStatusSupported and isValidLcmUser and throw; for 10 the message names
   * the user returned by get_session_lcm_adminuser. Codes other than 0, 10 and 1 pass silently. In
   * NZDT mode the messages add a cleanup step.
   */
  public static void validateLCMUser() throws Exception {
    String dbUser = OPatchOMSEnv.getDbUser();
    OPatchAutoLogger.println("Checking if DB user '" + dbUser + "' is allowed to perform patching operation.");
    Connection conn = null;
    int isValidUserCode = 0;
    
    String errMsg = "The provided user '" + dbUser + "' is not a valid user for patching. To continue patching either provide the default user as 'sys' for DB username or create a non-SYS user by following MOS Doc Id 2941218.1 and provide that as db username for patching.";
    
    if (OPatchOMSEnv.isNZDTMode()) {
      errMsg = errMsg + "\nPerform the following step before retry.\nRun \"./omspatcher cleanup\"";
    }
    
    String sucMsg = dbUser + " is a valid LCM ADMIN user.";
    conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
    
    changeLCMEdition(conn);
    
    CallableStatement cs = null;
    try {
      if (!isEMLCMPackageExist(conn)) {
        OPatchAutoLogger.println("\nThere is no EM LCM Package available in repository.");
        throw new Exception("User validation error.");
      }
      
      // 0 = not an LCM admin user, 10 = another user owns the session, 1 = valid
      cs = conn.prepareCall("{? = call SYSMAN.EM_LCM_ADMIN.is_lcm_adminuser(?)}");
      cs.registerOutParameter(1, Types.INTEGER);
      cs.setString(2, dbUser);
      cs.execute();
      isValidUserCode = cs.getInt(1);
      OPatchAutoLogger.println("The result code of is_lcm_adminuser ::: " + isValidUserCode);
      if (isValidUserCode == 0) {
        OMSPatchingSession.isStatusSupported = false;
        isValidLcmUser = false;
        throw new Exception(errMsg);
      }
      if (isValidUserCode == 10) {
        cs = conn.prepareCall("{? = call SYSMAN.EM_LCM_ADMIN.get_session_lcm_adminuser}");
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.execute();
        String userName = cs.getString(1);
        String switchUserErrorMsg = "User validation error. Switching between users is not allowed. The previous patching was performed using the '" + userName + "' user. Use the '" + userName + "' user to continue with patching.\n";
        
        if (OPatchOMSEnv.isNZDTMode()) {
          switchUserErrorMsg = switchUserErrorMsg + "Perform the following step before retry.\nRun \"./omspatcher cleanup\"";
        }
        
        OMSPatchingSession.isStatusSupported = false;
        isValidLcmUser = false;
        throw new Exception(switchUserErrorMsg);
      }
      if (isValidUserCode == 1) {
        OPatchAutoLogger.println(sucMsg);
      }
    }
    catch (Exception e) {
      OLogger.println(e.getMessage().toString());
      throw new Exception(e.getMessage().toString());
    } finally {
      if (cs != null) {
        cs.close();
      }
      if (conn != null)
        conn.close();
    }
  }
  
  /**
   * Compares LCM_ADMIN_USER_VERSION in the DB user's own LCM_ADMIN_PROPERTIES table with
   * _lcmUserVersion from the local version file. Returns true when the repository value is lower,
   * e.g. repository 2 and file 3. Any failure, including a missing table or row, throws
   * RuntimeException with the invalid-user message.
   */
  public static boolean isUpgradedLCMUserVerExist() throws Exception
  {
    boolean isUpgLCMUserReq = false;
    Connection conn = null;
    ResultSet rs = null;
    String errMsg = "The provided user '" + OPatchOMSEnv.getDbUser() + "' is not a valid user for patching. To continue patching either provide the default user as 'sys' for DB username or create a non-SYS user by following MOS Doc Id 2941218.1 and provide that as db username for patching.";
    
    String query = "select value from " + OPatchOMSEnv.getDbUser() + ".LCM_ADMIN_PROPERTIES where name='LCM_ADMIN_USER_VERSION'";
    OPatchAutoLogger.println(" Checking isUpgradedLCMUserExist\n query:" + query);
    try
    {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
      
      rs = getQueryRS(conn, query);
      if (rs == null) {
        throw new RuntimeException("Unable to get version details from LCM_ADMIN_PROPERTIES table.");
      }
      rs.next();
      int lcmUserVersionFromRepos = rs.getInt(1);
      int storedLcmUserVersion = Integer.parseUnsignedInt(OMSUtil.getProperty("_lcmUserVersion", OPatchOMSEnv.getLCMUserVersionFilePath()));
      
      OPatchAutoLogger.println("lcmUserVersionFromRepos " + lcmUserVersionFromRepos + " storedLcmUserVersion:" + storedLcmUserVersion);
      if (lcmUserVersionFromRepos < storedLcmUserVersion) {
        isUpgLCMUserReq = true;
      }
    }
    catch (Exception e) {
      System.out.println("Error: " + errMsg);
      throw new RuntimeException(errMsg + " :" + e.getMessage());
    } finally {
      if (rs != null) {
        rs.close();
      }
      
      if (conn != null) {
        conn.close();
      }
    }
    return isUpgLCMUserReq;
  }
  
  // wraps the package script into one anonymous PL/SQL block of EXECUTE IMMEDIATE statements
  public static boolean executeSqlFileForPackage(Connection conn, String sqlFile)
    throws SQLException, IOException
  {
    OPatchAutoLogger.println("The sql file :" + sqlFile);
    boolean isSuccess = false;
    String s = new String();
    StringBuffer sb = new StringBuffer();
    String data = "";
    String pkgName = "null";
    try {
      BufferedReader br = new BufferedReader(new FileReader(new File(sqlFile)));
      
      sb.append("\nBEGIN\n");
      while ((s = br.readLine()) != null) {
        s = s.trim();
        // Unlike executeSqlFile, lines starting with '--' are also dropped.
        if ((!s.startsWith("Rem")) && (!s.startsWith("--")) && (!s.equals("")) && (!s.startsWith("/")) && (!s.isEmpty()) && (!s.startsWith("DEFINE")) && (!s.startsWith("PROMPT"))) {
          // A one-line statement becomes one dynamic statement made of its text up to the first
          // ';'. Example: 'ALTER TABLE t ADD c NUMBER;' becomes EXECUTE IMMEDIATE 'ALTER TABLE t
          // ADD c NUMBER';.
          if ((s.startsWith("create or replace editioning view")) || (s.startsWith("ALTER")))
          {
            sb.append("EXECUTE IMMEDIATE '" + s.substring(0, s.indexOf(";")) + "';");
            sb.append(System.lineSeparator());
          }
          else if (s.startsWith("CREATE OR REPLACE PACKAGE BODY"))
          {
            pkgName = s.substring(s.indexOf("BODY") + 4, s.indexOf("AS"));
            // The dynamic string's opening quote starts here and stays open until the matching END
            // line.
            sb.append("EXECUTE IMMEDIATE '" + s);
            sb.append(System.lineSeparator());
          } else if (s.startsWith("CREATE OR REPLACE PACKAGE"))
          {
            pkgName = s.substring(s.indexOf("PACKAGE") + 7, s.indexOf("AS"));
            sb.append("EXECUTE IMMEDIATE '" + s);
            sb.append(System.lineSeparator());
          }
          else if (s.startsWith("END " + pkgName.trim()))
          {
            sb.append(s + "';");
            sb.append(System.lineSeparator());
          }
          else if ((s.contains("'")) && (sqlFile.contains("emlcm_admin_pkgbody.sql")))
          {
            s = s.replaceAll("'", "''");
            sb.append(s);
            sb.append(System.lineSeparator());
          }
          else {
            sb.append(s);
            sb.append(System.lineSeparator());
          }
        }
      }
      br.close();
      sb.append("END;");
      sb.append(System.lineSeparator());
      data = sb.toString();
      
      // The closing END; supplies at least one ';'. The removal therefore happens only when no
      // script line added a semicolon, and then it strips END's own.
      int j = data.indexOf(59);
      int i = data.lastIndexOf(59);
      if (i == j) {
        sb.deleteCharAt(i);
        data = sb.toString();
      }
      
      Statement stmt = conn.createStatement();
      
      // Only emlcm_admin scripts get substitution, after the block is built: &MY_REPOS_USER
      // becomes SYSMAN and &MY_DBA_USER the configured DB user.
      if (sqlFile.contains("emlcm_admin")) {
        data = data.replace("&MY_REPOS_USER", "SYSMAN");
        data = data.replace("&MY_DBA_USER", OPatchOMSEnv.getDbUser());
      }
      
      OPatchAutoLogger.println("\n\n\n Final data going to execute is\n " + data + ".\n\n\n");
      stmt.execute(data);
      OPatchAutoLogger.println("executed successfully.");
      
      stmt.close();
    } catch (Exception e) {
      e.printStackTrace();
      
      OPatchAutoLogger.println("Exception while executing sql file" + sqlFile + "   \n" + e.getMessage().toString());
      return isSuccess;
    }
    
    return true;
  }
  
  /**
   * Capability flags that setSupporedRUVersion derives from RU versions; they start false and this
   * class only ever sets them to true.
   */
  public static boolean isPDBASupported = false;
  public static boolean isRestAPISupported = false;
  public static boolean isJDBCPatchPrereqSupported = false;
  public static boolean isActualizationSupported = false;
  
  public static void setSupporedRUVersion(String filePath) { String cruVersion = null;
    try {
      OLogger.disableConsoleOutput();
      OLogger.println("Reading and setting properties from install.properties file");
      
      cruVersion = OMSUtil.getProperty("_omsRUVersion", filePath);
      String propertyFile = StringConstants.getInstallPropertyFile(OPatchOMSEnv.getOracleHome());
      String pdbaSupportedVersion = OMSUtil.getProperty("PDBA_SUPPORTED_VERSION", propertyFile);
      String tmcSupportedVersion = OMSUtil.getProperty("RESTAPI_SUPPORTED_VERSION", propertyFile);
      String jdbcPatchPrereqVersion = OMSUtil.getProperty("JDBC_PATCH_PREREQ_VERSION", propertyFile);
      
      OLogger.println("Current RU version:" + cruVersion + ", Min supported PDBA version: " + pdbaSupportedVersion + " Supported JDBC Patch prereq version " + jdbcPatchPrereqVersion + " isJDBCPatchPrereqSupported flag " + jdbcPatchPrereqVersion);
      
      // With no RU version in either file all flags stay false.
      if ((cruVersion == null) || (cruVersion.isEmpty())) {
        cruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getRUVersionFilePathFromOMSHome());
        if ((cruVersion == null) || (cruVersion.isEmpty()))
          return;
      }
      if (compareVersions(cruVersion, jdbcPatchPrereqVersion) >= 0) {
        isJDBCPatchPrereqSupported = true;
      }
      
      if (compareVersions(cruVersion, "13.5.0.22") >= 0) {
        isActualizationSupported = true;
      }
      
      OLogger.println("isJDBCPatchPrereqSupported flag is " + isJDBCPatchPrereqSupported);
      if (compareVersions(cruVersion, pdbaSupportedVersion) >= 0)
        isPDBASupported = true;
      if (compareVersions(cruVersion, tmcSupportedVersion) >= 0) {
        isRestAPISupported = true;
      }
      
      OLogger.println("isPDBASupported:" + isPDBASupported + ", isRestAPISupported: " + isRestAPISupported + "   isActualizationSupported " + isActualizationSupported);
    } catch (Exception e) {
      OPatchAutoLogger.println("Assuming isPDBASupported is false as there is issue in reading version.txt\n Warning : " + e.getMessage());
    }
    finally {
      OLogger.enableConsoleOutput(true);
    }
  }
  
  /**
   * Set by getSysPwdIfUpgLCMUserVerExist when the repository's LCM user version is older than the
   * local one.
   */
  public static boolean isLCMUserUpdateRequire = false;
  
  /**
   * Only when isUpgradedLCMUserVerExist reports an older repository version does it set
   * isLCMUserUpdateRequire and obtain the SYS password through getSysPwd. Errors from the check
   * propagate.
   */
  public static void getSysPwdIfUpgLCMUserVerExist() throws Exception
  {
    if (isUpgradedLCMUserVerExist()) {
      isLCMUserUpdateRequire = true;
      getSysPwd();
    }
  }
  
  /**
   * Passes the DB user, SYS password and Oracle home to CreateLCMUser.updateLCMUser in a map keyed
   * dbUser, sysPassword and omsHome, and logs the details it returns.
   */
  public static void updateLCMUser(String dbUser, String sysPassword) throws Exception {
    OPatchAutoLogger.println("\nA new version of the CreateLCM user utility is available updating an existing LCM user. \n");
    
    HashMap hm = new HashMap();
    hm.put("dbUser", dbUser);
    hm.put("sysPassword", sysPassword);
    hm.put("omsHome", OPatchOMSEnv.getOracleHome());
    OPatchAutoLogger.println("Updating LCM user.........");
    String logDetails = CreateLCMUser.updateLCMUser(hm);
    OPatchAutoLogger.println("Current LCM user version updated successfully." + logDetails);
  }
  
  /**
   * Opens its own connection as the repository user and closes it after the package check.
   */
  public static boolean isEMLCMPackageExist() throws Exception {
    Connection conn = null;
    boolean isEMLCMPackageExist = false;
    try {
      conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
      
      isEMLCMPackageExist = isEMLCMPackageExist(conn);
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return isEMLCMPackageExist;
  }
  
  /**
   * True only when dba_objects counts exactly one PACKAGE named EM_LCM_ADMIN owned by SYSMAN.
   * count(1) returns one row even with no match, so rs.next() succeeds and the count is 0.
   */
  public static boolean isEMLCMPackageExist(Connection conn) throws Exception {
    int lcmPackageCount = 0;
    ResultSet rs = null;
    boolean isEMLCMPackageExist = false;
    OPatchAutoLogger.println("Checking if EMLCMPackageExist in repository.");
    try {
      rs = getQueryRS(conn, "SELECT count (1) from dba_objects WHERE object_name = upper('EM_LCM_ADMIN') AND object_type = upper('PACKAGE') AND owner = upper('SYSMAN')");
      if (rs == null) {
        throw new RuntimeException("Unable to check EM LCM Package in repository.");
      }
      rs.next();
      lcmPackageCount = rs.getInt(1);
      if (lcmPackageCount == 1) {
        isEMLCMPackageExist = true;
        OPatchAutoLogger.println("EMLCMPackageExist in the repository.");
      } else {
        OPatchAutoLogger.println("EMLCMPackage not found in repository.");
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
    return isEMLCMPackageExist;
  }
  
  /**
   * Gets the add-OMS script path, waits 100 seconds and prints the add-OMS status banner for SPB
   * patches. It then calls PatchAddOmsesClient.executeRestAPI as sysman with the host, script and
   * patch location. Any exception or error becomes RuntimeException with a fixed message.
   */
  public static void runTMClientRestCall(String oracleHome, String patchLoc, String operType, String hostName) throws SQLException {
    boolean spbFlag = OPatchOMSEnv.isSpbPatch();
    try {
      // a resumed session reuses the script recorded earlier
      if (new File(StringConstants.getResumePropertyFile(oracleHome)).exists()) {
        scriptName = OMSUtil.getProperty("script_loc", StringConstants.getResumePropertyFile(oracleHome));
      }
      else {
        createAddOMSScript(oracleHome, operType, patchLoc);
      }
      // The sysman password appears in this message only as literal text, not as its value.
      OPatchAutoLogger.println("The values passed is " + "oracleHome = " + oracleHome + "," + "sysman" + "," + "OPatchOMSEnv.getSysmanPwd()" + "=" + "+OPatchOMSEnv.getSysmanPwd()+" + "," + "hostName" + "=" + hostName + "," + "scriptName" + "=" + scriptName + "," + "patchLoc" + "=" + patchLoc + "," + "spbFlag" + "=" + spbFlag);
      
      Thread.sleep(100000L);
      OPatchAutoLogger.println("-----------");
      if (spbFlag) {
        OLogger.println("\n------------------------------------------------------------------------------------\n");
        
        OLogger.println(StringConstants.ADD_OMS_STATUS_MSG);
        OLogger.println("\n------------------------------------------------------------------------------------\n");
      }
      
      PatchAddOmsesClient.executeRestAPI(oracleHome, "sysman", OPatchOMSEnv.getSysmanPwd(), hostName, scriptName, patchLoc);
    }
    catch (Exception e)
    {
      System.out.println("******* " + e.getMessage());
      e.printStackTrace();
      throw new RuntimeException(":Exception while running the TMClient");
    } catch (Throwable e1) {
      e1.printStackTrace();
      System.out.println("******* " + e1.getMessage());
      throw new RuntimeException(":Exception while running the TMClient");
    }
  }
  
  /**
   * Builds and runs an RCU applyRepositoryPatch for component EM_PATCH_APPLY against the
   * descriptor from the emgc properties file, with the SQL list in emPatchRunSqls.xml and values
   * passed through -variables. SSL arguments are added when the JDBC properties name a keystore
   * type (keystore and truststore) or only a truststore type. Passwords go on standard input, not
   * the command line. A non-OK result, or FAILED anywhere in the output, throws RuntimeException.
   */
  private static void constructAndExecuteRCUCommand(String oracleHomePath, String emReposUser, String dbUser, String patchHome, String emSqlRoot)
    throws Exception
  {
    Properties sslProps = OPatchOMSEnv.jdbcProperties;
    String TRUSTSTORE_LOCATION = sslProps.getProperty("javax.net.ssl.trustStore");
    sslProps.getProperty("javax.net.ssl.trustStorePassword");
    String TRUSTSTORE_TYPE = sslProps.getProperty("javax.net.ssl.trustStoreType");
    String KEYSTORE_LOCATION = sslProps.getProperty("javax.net.ssl.keyStore");
    sslProps.getProperty("javax.net.ssl.keyStorePassword");
    String KEYSTORE_TYPE = sslProps.getProperty("javax.net.ssl.keyStoreType");
    StringBuffer inputs = new StringBuffer();
    
    Object[] repoDetails = getReposConnectionDetails(oracleHomePath);
    String conStr = (String)repoDetails[0];
    String comfInfoXml = StringConstants.getExecuteSqlXmlLoc(oracleHomePath) + File.separator + "emPatchRunSqls.xml";
    String storageXml = StringConstants.getEmStorageXmlFile(oracleHomePath);
    OPatchAutoLogger.println("comfInfoXml : " + comfInfoXml + " storageXml" + storageXml);
    
    String commandArg = "";
    commandArg = commandArg + " -silent -applyRepositoryPatch";
    commandArg = commandArg + " -connectString " + conStr;
    commandArg = commandArg + " -databaseType ORACLE ";
    commandArg = commandArg + " -dbUser " + dbUser;
    // SYS connects with the sysdba role; other users connect without a role.
    if (dbUser.equalsIgnoreCase("SYS")) {
      commandArg = commandArg + " -dbRole sysdba";
    }
    commandArg = commandArg + " -useDBPasswordAsSchemaPassword true";
    commandArg = commandArg + " -compInfoXMLLocation  " + comfInfoXml;
    commandArg = commandArg + " -storageXMLLocation  " + storageXml;
    commandArg = commandArg + " -variables EM_REPOS_USER=" + emReposUser;
    commandArg = commandArg + ",DB_USER=" + dbUser;
    commandArg = commandArg + ",PATCH_HOME=" + patchHome;
    commandArg = commandArg + ",ORACLE_HOME=" + oracleHomePath;
    commandArg = commandArg + ",PATCH_MODE_SELECT=patchAction";
    commandArg = commandArg + ",EM_SQL_ROOT=" + emSqlRoot;
    commandArg = commandArg + ",PLUGIN_HOME=" + dbUser;
    // NZDT_MODE passes the current mode from OPatchOMSEnv as true or false.
    commandArg = commandArg + ",NZDT_MODE=" + OPatchOMSEnv.isNZDTMode();
    commandArg = commandArg + ",IS_PLATFORM=true";
    commandArg = commandArg + " -component EM_PATCH_APPLY";
    
    if ((KEYSTORE_TYPE != null) && (!KEYSTORE_TYPE.isEmpty())) {
      commandArg = commandArg + " -useSSL -sslArgs javax.net.ssl.trustStore=" + TRUSTSTORE_LOCATION + ",javax.net.ssl.trustStoreType=" + TRUSTSTORE_TYPE + ",javax.net.ssl.keyStore=" + KEYSTORE_LOCATION + ",javax.net.ssl.keyStoreType=" + KEYSTORE_TYPE + ",oracle.net.ssl_server_dn_match=false -sslPasswordArgNames " + "javax.net.ssl.keyStorePassword,javax.net.ssl.trustStorePassword" + " -schemaPrefix " + "SSL1" + " -serverDN " + "CN=server,OU=ST,O=Oracle,ST=California,C=US";
    }
    else if ((TRUSTSTORE_TYPE != null) && (!TRUSTSTORE_TYPE.isEmpty())) {
      commandArg = commandArg + " -useSSL -sslArgs javax.net.ssl.trustStore=" + TRUSTSTORE_LOCATION + ",javax.net.ssl.trustStoreType=" + TRUSTSTORE_TYPE + ",oracle.net.ssl_server_dn_match=false -sslPasswordArgNames " + "javax.net.ssl.trustStorePassword" + " -schemaPrefix " + "SSL1" + " -serverDN " + "CN=server,OU=ST,O=Oracle,ST=California,C=US";
    }
    
    String command = StringConstants.getRcuExecPath(oracleHomePath) + commandArg;
    OPatchAutoLogger.println("RCU command is: " + command);
    
    // Nine fixed environment entries; RCU_SSL_MODE is true when a truststore type is configured.
    String[] envs = new String[9];
    envs[0] = ("ORACLE_HOME=" + oracleHomePath);
    envs[1] = "RCU_OPERATION1_NAME=ApplyRepositoryPatch";
    envs[2] = "RCU_OPERATION1_CMDLINE=applyRepositoryPatch";
    if ((TRUSTSTORE_TYPE != null) && (!TRUSTSTORE_TYPE.isEmpty())) {
      envs[3] = "RCU_SSL_MODE=true";
    } else {
      envs[3] = "RCU_SSL_MODE=false";
    }
    envs[4] = ("RCU_LOG_LOCATION=" + StringConstants.getRcuLogFileLoc(oracleHomePath));
    envs[5] = "RCU_LOG_LEVEL=TRACE";
    envs[6] = "LOG_LEVEL=TRACE";
    envs[7] = "CHECKPOINTING=TRUE";
    envs[8] = "canContinueIfLogLevelIsPerformance=FALSE";
    // passwords go to RCU on stdin: keystore, truststore, then the DB password
    if ((KEYSTORE_TYPE != null) && (!KEYSTORE_TYPE.isEmpty())) {
      OPatchAutoLogger.println("KEYSTORE_TYPE available");
      if ((sslProps != null) && (sslProps.getProperty("javax.net.ssl.keyStorePassword") != null))
      {
        inputs.append(sslProps.getProperty("javax.net.ssl.keyStorePassword") + "\n");
      }
    }
    
    if ((TRUSTSTORE_TYPE != null) && (!TRUSTSTORE_TYPE.isEmpty())) {
      OPatchAutoLogger.println("TRUSTSTORE_TYPE available");
      if ((sslProps != null) && (sslProps.getProperty("javax.net.ssl.trustStorePassword") != null))
      {
        inputs.append(sslProps.getProperty("javax.net.ssl.trustStorePassword") + "\n");
      }
    }
    
    inputs.append(OPatchOMSEnv.getDbPassword());
    inputs.append("\n");
    SystemCall.ExecReturn ret = SystemCall.runtimeExec(new String[] { command }, envs, null, inputs.toString(), false);
    
    // Output containing FAILED fails the step even when the process result is OK.
    if ((!ret.isOK()) || (ret.toString().contains("FAILED"))) {
      OPatchAutoLogger.println("Could not execute post op sql ");
      OPatchAutoLogger.println(ret.toString());
      throw new RuntimeException("Error in Executing post op sql");
    }
    OPatchAutoLogger.println(ret.toString());
    OPatchAutoLogger.println("Executed post op sql successfully");
  }
  
  /**
   * A home counts as configured when its instance mapping properties file exists. Unlike
   * isFirstOMS, the file's contents are not read.
   */
  public static boolean isConfiguredHome(String oracleHomePath)
    throws Exception
  {
    boolean isConfiguredHome = false;
    String emInstanceMappingProperties = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
    
    if (new File(emInstanceMappingProperties).exists()) {
      isConfiguredHome = true;
      OPatchAutoLogger.println("Provided Oracle home is configured home.");
    } else {
      OPatchAutoLogger.println("Provided oracle home is not configured yet.");
    }
    return isConfiguredHome;
  }
}
