// Stand-in for the management repository database: starts an H2 TCP server (Oracle mode) on the
// port the home's connect descriptor names, creates the database <dataDir>/<name>.mv.db (name
// "sysman", so that three-part names SYSMAN.PKG.FN resolve) with users SYS and SYSMAN, and loads
// the plainest schema the patcher reads (standin/repository/schema.sql). The PL/SQL package
// functions the code calls are H2 aliases (schema = package) to the static methods below, which
// keep their state in the schema's tables.
//
//   java -cp <jlib>/* -Dsys.password=.. -Dsysman.password=.. standin.repository.RepositoryDatabase <port> <dataDir> <host> <agentHome>
//
// <host> is the OMS host the seeded targets and OMS rows name, <agentHome> the home of the agent
// monitoring it; stubs/standin-home.sh passes all of them.
package standin.repository;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.h2.tools.SimpleResultSet;

public class RepositoryDatabase
{
  public static void main(String[] args) throws Exception
  {
    String sysPwd = System.getProperty("sys.password");
    String sysmanPwd = System.getProperty("sysman.password");
    String host = args[2];

    // The first user of a new database becomes its administrator: SYS.
    Connection conn = java.sql.DriverManager.getConnection("jdbc:h2:file:" + args[1] + "/sysman;MODE=Oracle;NON_KEYWORDS=VALUE", "SYS", sysPwd);
    Statement stmt = conn.createStatement();
    stmt.execute("CREATE USER IF NOT EXISTS SYSMAN PASSWORD '' ADMIN");
    PreparedStatement ps = conn.prepareStatement("ALTER USER SYSMAN SET PASSWORD ?");
    ps.setString(1, sysmanPwd);
    ps.execute();
    ps = conn.prepareStatement("SET @HOST = ?");
    ps.setString(1, host);
    ps.execute();
    ps = conn.prepareStatement("SET @AGENT_HOME = ?");
    ps.setString(1, args[3]);
    ps.execute();
    try (Reader schema = new InputStreamReader(RepositoryDatabase.class.getResourceAsStream("schema.sql"), StandardCharsets.UTF_8)) {
      RunScript.execute(conn, schema);
    }

    Server server = Server.createTcpServer("-tcpPort", args[0], "-baseDir", args[1]).start();
    System.out.println("Repository stand-in listening on " + server.getURL() + "/sysman (database " + args[1] + "/sysman, OMS host " + host + ")");
    // conn stays open so that the database lives as long as this process.
    Thread.currentThread().join();
  }

  // EM_LCMLOCK_UTIL.GET_LCM_LOCK(client_id, OUT lock_num, mode) -> 0 granted, 1 held by another client.
  // Result columns line up with the call's parameters: 1 = return value, 3 = lock_num.
  public static ResultSet getLcmLock(Connection conn, int clientId, Integer lockNum, String mode) throws SQLException
  {
    SimpleResultSet rs = new SimpleResultSet();
    rs.addColumn("STATUS", Types.INTEGER, 10, 0);
    rs.addColumn("CLIENT_ID", Types.INTEGER, 10, 0);
    rs.addColumn("LOCK_NUM", Types.INTEGER, 10, 0);
    rs.addColumn("LOCK_MODE", Types.VARCHAR, 30, 0);
    if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
      return rs;
    }
    Integer held = queryInt(conn, "SELECT LOCK_NUM FROM SYSMAN.EM_LCM_LOCKS WHERE CLIENT_ID = ?", clientId);
    if (held == null && queryInt(conn, "SELECT COUNT(*) FROM SYSMAN.EM_LCM_LOCKS", null) > 0) {
      rs.addRow(1, clientId, 0, mode);
      return rs;
    }
    if (held == null) {
      update(conn, "INSERT INTO SYSMAN.EM_LCM_LOCKS (CLIENT_ID, LOCK_MODE) VALUES (?, ?)", clientId, mode);
      held = queryInt(conn, "SELECT LOCK_NUM FROM SYSMAN.EM_LCM_LOCKS WHERE CLIENT_ID = ?", clientId);
    }
    rs.addRow(0, clientId, held, mode);
    return rs;
  }

  // EM_LCMLOCK_UTIL.RELEASE_LCM_LOCK(lock_num, client_id) -> 0 released, 1 no such lock.
  public static int releaseLcmLock(Connection conn, int lockNum, int clientId) throws SQLException
  {
    return update(conn, "DELETE FROM SYSMAN.EM_LCM_LOCKS WHERE LOCK_NUM = ? AND CLIENT_ID = ?", lockNum, clientId) > 0 ? 0 : 1;
  }

  // EM_LCM_ADMIN.IS_LCM_ADMINUSER(user) -> 1 valid, 10 another user has an operation open, 0 not an LCM admin.
  public static int isLcmAdminUser(Connection conn, String user) throws SQLException
  {
    String u = user.toUpperCase();
    if (!u.equals("SYS") && queryInt(conn, "SELECT COUNT(*) FROM DBA_ROLE_PRIVS WHERE GRANTEE = ? AND GRANTED_ROLE = 'OEM_DBA'", u) == 0) {
      return 0;
    }
    String open = getSessionLcmAdminUser(conn);
    return open != null && !open.equals(u) ? 10 : 1;
  }

  // EM_LCM_ADMIN.GET_SESSION_LCM_ADMINUSER -> user of the operation still open, if any.
  public static String getSessionLcmAdminUser(Connection conn) throws SQLException
  {
    try (Statement st = conn.createStatement();
         ResultSet rs = st.executeQuery("SELECT DB_USER FROM SYSMAN.EM_LCM_OPERATIONS WHERE COMPLETED IS NULL ORDER BY OP_ID DESC")) {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  // EM_LCM_ADMIN.LCM_OP_STARTED_BY(user, phase) -> id of the operation recorded, 0 if refused.
  public static int lcmOpStartedBy(Connection conn, String user, String phase) throws SQLException
  {
    if (isLcmAdminUser(conn, user) != 1) {
      return 0;
    }
    update(conn, "INSERT INTO SYSMAN.EM_LCM_OPERATIONS (DB_USER, PHASE, STARTED) VALUES (?, ?, CURRENT_TIMESTAMP)", user.toUpperCase(), phase);
    return queryInt(conn, "SELECT MAX(OP_ID) FROM SYSMAN.EM_LCM_OPERATIONS WHERE DB_USER = ?", user.toUpperCase());
  }

  // EM_LCM_ADMIN.LCM_OP_COMPLETED_BY(user, phase) -> 1 when the user's open operation was closed, else 0.
  public static int lcmOpCompletedBy(Connection conn, String user, String phase) throws SQLException
  {
    return update(conn, "UPDATE SYSMAN.EM_LCM_OPERATIONS SET COMPLETED = CURRENT_TIMESTAMP WHERE DB_USER = ? AND PHASE = ? AND COMPLETED IS NULL",
        user.toUpperCase(), phase) > 0 ? 1 : 0;
  }

  // EM_NZDTLCM_UTIL.GET_EDITION_NAME -> the edition the session runs on.
  public static String getEditionName(Connection conn) throws SQLException
  {
    return sysContext(conn, "USERENV", "SESSION_EDITION_NAME");
  }

  // EM_NZDTLCM_UTIL.UPDATE_LCM_INFO(edition, flag, operation, system patch id) -> 1, the LCM
  // information kept as properties LCM_EDITION and LCM_OPERATION.
  public static int updateLcmInfo(Connection conn, String edition, String flag, String operation, String sysPatchId) throws SQLException
  {
    update(conn, "MERGE INTO SYSMAN.MGMT_LCM_PROPERTIES KEY (PROPERTY_NAME) VALUES ('LCM_EDITION', ?)", edition);
    update(conn, "MERGE INTO SYSMAN.MGMT_LCM_PROPERTIES KEY (PROPERTY_NAME) VALUES ('LCM_OPERATION', ?)", operation + " " + flag + " " + sysPatchId);
    return 1;
  }

  // NZDT_ADD_OMS_JOB.SUBMIT_JOB_ADD_OMS(patch_loc, host, oper_type, skip_start_oms) -> job name.
  public static String submitJobAddOms(Connection conn, String patchLoc, String host, String operType, String skipStartOms) throws SQLException
  {
    update(conn, "INSERT INTO SYSMAN.EM_NZDT_ADD_OMS_JOBS (PATCH_LOC, HOST_NAME, OPER_TYPE, SKIP_START_OMS, SUBMITTED) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)",
        patchLoc, host, operType, skipStartOms);
    return "NZDT_ADD_OMS_JOB_" + queryInt(conn, "SELECT MAX(JOB_ID) FROM SYSMAN.EM_NZDT_ADD_OMS_JOBS", null);
  }

  // MGMT_TARGET.UNHIDE_TGT_TYPE_UPDATES, MGMT_PATCH_UTIL.MGMT_PATCH_POST_NZDT_ACTION / _DOWNTIME_ACTION:
  // recorded as repository properties.
  public static void unhideTgtTypeUpdates(Connection conn) throws SQLException
  {
    setLcmProperty(conn, "TGT_TYPE_UPDATES_HIDDEN", "FALSE");
  }

  public static void postNzdtAction(Connection conn) throws SQLException
  {
    setLcmProperty(conn, "LAST_PATCH_ACTION", "POST_NZDT");
  }

  public static void postDowntimeAction(Connection conn) throws SQLException
  {
    setLcmProperty(conn, "LAST_PATCH_ACTION", "POST_DOWNTIME");
  }

  // SYS_CONTEXT('USERENV', key): SESSION_EDITION_NAME (session edition, else the database default).
  public static String sysContext(Connection conn, String namespace, String key) throws SQLException
  {
    String sql;
    // Only SESSION_EDITION_NAME is answered here, and the namespace argument is ignored. Oracle's
    // SYS_CONTEXT reads the namespace it is given and also answers other USERENV keys such as
    // SESSION_USER. This stub returns null for every other key.
    switch (key.toUpperCase()) {
      case "SESSION_EDITION_NAME":
        sql = "SELECT COALESCE(@SESSION_EDITION, (SELECT PROPERTY_VALUE FROM DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'))";
        break;
      default:
        return null;
    }
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  // TO_NUMBER(text), which H2 lacks.
  public static BigDecimal toNumber(String value)
  {
    return value == null ? null : new BigDecimal(value.trim());
  }

  private static void setLcmProperty(Connection conn, String name, String value) throws SQLException
  {
    update(conn, "MERGE INTO SYSMAN.MGMT_LCM_PROPERTIES (PROPERTY_NAME, PROPERTY_VALUE) KEY (PROPERTY_NAME) VALUES (?, ?)", name, value);
  }

  private static Integer queryInt(Connection conn, String sql, Object arg) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      if (arg != null) {
        ps.setObject(1, arg);
      }
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() && rs.getObject(1) != null ? Integer.valueOf(rs.getInt(1)) : null;
      }
    }
  }

  private static int update(Connection conn, String sql, Object... args) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < args.length; i++) {
        ps.setObject(i + 1, args[i]);
      }
      return ps.executeUpdate();
    }
  }
}
