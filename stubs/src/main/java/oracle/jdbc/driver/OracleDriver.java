// Stand-in for the repository database's thin JDBC driver: takes jdbc:oracle:thin:@... URLs
// (host:port/service, host:port:sid, //host:port/service and the (DESCRIPTION=...) form) and hands
// the connection on to the H2 server (Oracle mode) that standin.repository.RepositoryDatabase
// runs on that host and port, database = the service name / SID.
// The user "sys" with internal_logon=sysdba, or "sys as sysdba", logs in as SYS.
// The statements H2 cannot run as the code writes them are translated here, one by one (see
// translate); everything else goes to H2 unchanged.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
  private static final String PREFIX = "jdbc:oracle:thin:@";

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    // Only thin URLs are taken here, unlike the Oracle driver, which also accepts jdbc:oracle:oci:
    // URLs.
    return url != null && url.startsWith(PREFIX);
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url)) {
      return null;
    }
    String user = info.getProperty("user");
    String password = info.getProperty("password", "");
    if (user == null) {
      throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
    }
    if (user.trim().toLowerCase().matches("sys\\s+as\\s+sysdba")) {
      user = "SYS";
    }
    try {
      // Every connection goes to an H2 server, never to an Oracle database as with the Oracle
      // driver.
      Connection conn = DriverManager.getConnection(toH2Url(url.substring(PREFIX.length())), user, password);
      return (Connection) wrap(conn, Connection.class);
    } catch (SQLException e) {
      // H2's "wrong user name or password" is reported with the code the callers look for.
      if (e.getErrorCode() == 28000) {
        throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
      }
      throw e;
    }
  }

  // host:port/service, host:port:sid, //host:port/service or (DESCRIPTION=...(HOST=h)(PORT=p)...(SERVICE_NAME=s|SID=s))
  static String toH2Url(String desc) throws SQLException
  {
    String host;
    String port;
    String name;
    if (desc.trim().startsWith("(")) {
      host = descValue(desc, "HOST");
      port = descValue(desc, "PORT");
      name = descValue(desc, "SERVICE_NAME");
      if (name == null) {
        name = descValue(desc, "SID");
      }
    } else {
      Matcher m = Pattern.compile("^(?://)?([^:/]+):(\\d+)[/:]([^/:?]+)$").matcher(desc.trim());
      if (!m.matches()) {
        throw new SQLException("ORA-12154: could not resolve the connect identifier specified: " + desc, "08001", 12154);
      }
      host = m.group(1);
      port = m.group(2);
      name = m.group(3);
    }
    if (host == null || port == null || name == null) {
      throw new SQLException("ORA-12154: could not resolve the connect identifier specified: " + desc, "08001", 12154);
    }
    return "jdbc:h2:tcp://" + host + ":" + port + "/" + name.toLowerCase()
        + ";MODE=Oracle;NON_KEYWORDS=VALUE;SCHEMA_SEARCH_PATH=SYSMAN,PUBLIC";
  }

  private static String descValue(String desc, String key)
  {
    Matcher m = Pattern.compile("\\(\\s*" + key + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(desc);
    return m.find() ? m.group(1) : null;
  }

  // The statements H2 in Oracle mode cannot run as written, each turned into what it does on the
  // stand-in schema (editions are rows of ALL_EDITIONS, the session edition is the session
  // variable @SESSION_EDITION, init parameters are rows of GV$PARAMETER); an anonymous PL/SQL block
  // (the wrapper executeSqlFileForPackage puts round a script) runs its statements one after the
  // other; "{? = call pkg.fn}" and "select owner.pkg.fn from dual" get the empty argument list H2
  // needs.
  static String translate(String sql)
  {
    String s = sql.trim();
    Matcher m;
    if ((m = match("create\\s+edition\\s+([\\w$#]+)", s)) != null) {
      return "INSERT INTO ALL_EDITIONS (EDITION_NAME, PARENT_EDITION_NAME) VALUES ('" + m.group(1).toUpperCase()
          + "', SYS_CONTEXT('USERENV', 'SESSION_EDITION_NAME'))";
    }
    if ((m = match("drop\\s+edition\\s+([\\w$#]+)(\\s+cascade)?", s)) != null) {
      return "DELETE FROM ALL_EDITIONS WHERE EDITION_NAME = '" + m.group(1).toUpperCase() + "'";
    }
    if (match("grant\\s+use\\s+on\\s+edition\\s.*", s) != null) {
      return "CALL 0"; // the stand-in keeps no privileges
    }
    if ((m = match("alter\\s+database\\s+default\\s+edition\\s*=\\s*([\\w$#]+)", s)) != null) {
      return "UPDATE DATABASE_PROPERTIES SET PROPERTY_VALUE = '" + m.group(1).toUpperCase()
          + "' WHERE PROPERTY_NAME = 'DEFAULT_EDITION'";
    }
    if ((m = match("alter\\s+session\\s+set\\s+edition\\s*=\\s*([\\w$#]+)", s)) != null) {
      return "SET @SESSION_EDITION = '" + m.group(1).toUpperCase() + "'";
    }
    if ((m = match("alter\\s+session\\s+set\\s+current_schema\\s*=\\s*([\\w$#]+)", s)) != null) {
      return "SET SCHEMA " + m.group(1);
    }
    if ((m = match("alter\\s+system\\s+set\\s+([\\w$#]+)\\s*=\\s*'?([\\w$#]+)'?(\\s+sid\\s*=.*)?", s)) != null) {
      return "UPDATE GV$PARAMETER SET VALUE = '" + m.group(2) + "' WHERE NAME = '" + m.group(1).toLowerCase() + "'";
    }
    if ((m = match("begin\\s(.*)\\send\\s*;?", s)) != null) {
      return m.group(1);
    }
    // a function without arguments is called without parentheses
    if ((m = match("(\\{\\s*\\?\\s*=\\s*call\\s+[\\w$#.]+)\\s*\\}", s)) != null) {
      return m.group(1) + "()}";
    }
    if ((m = match("(select\\s+[\\w$#]+\\.[\\w$#]+\\.[\\w$#]+)\\s+(from\\s+dual)", s)) != null) {
      return m.group(1) + "() " + m.group(2);
    }
    return sql;
  }

  private static Matcher match(String regex, String sql)
  {
    Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql);
    return m.matches() ? m : null;
  }

  // Connection and statements of H2, with every SQL text the code hands over passed through translate.
  private static Object wrap(Object target, Class<?> type)
  {
    InvocationHandler handler = (proxy, method, args) -> {
      if (args != null && args.length > 0 && args[0] instanceof String
          && (method.getName().startsWith("prepare") || method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
        // Unlike the Oracle driver, SQL text is rewritten by translate before H2 sees it.
        args[0] = translate((String) args[0]);
      }
      try {
        Object result = method.invoke(target, args);
        if (type == Connection.class && method.getName().equals("createStatement")) {
          return wrap(result, Statement.class);
        }
        return result;
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    };
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    // Fixed at 19.0, whereas the Oracle driver reports the version of its own release.
    return 19;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
