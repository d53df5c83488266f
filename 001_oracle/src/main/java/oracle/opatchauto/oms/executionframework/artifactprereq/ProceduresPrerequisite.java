/*
 * Checks that no procedure of the vertex's job type is still running before its service is
 * removed. The vertex attributes give both the connection details and the job type and versions.
 * Each matching row adds a name and owner line, and any row at all fails the vertex through fail,
 * so GraphExecution reports it as a failed visitor.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * Before the "procedures" MRS service is de-registered, no procedure of the job type being
 * replaced ("jobType", "majorVersion", "minorVersion" of the vertex) may be running; checked in the
 * repository of the vertex. A vertex that names no job type has nothing to check.
 */
public class ProceduresPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor
{
  public ProceduresPrerequisite()
  {
    super("Active Procedures Prerequisite");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    String jobType = (String) attr.getAttribute(StringConstants.JOB_TYPE);
    // Returns before any connection is opened, so done is set here; the finally below is not
    // reached on this path.
    if (jobType == null) {
      OPatchAutoLogger.println("No procedure job type to check for active procedures.");
      setDone(true);
      return;
    }
    try (Connection conn = OMSSessionHelper.getConnection((String) attr.getAttribute("connectionString"),
             (String) attr.getAttribute("username"), (String) attr.getAttribute("reposkey"));
         PreparedStatement ps = conn.prepareStatement(StringConstants.GET_ACTIVE_PROCEDURES_STATEMENT)) {
      // Parameters are bound by position: the job type, then the major version, then the minor
      // version.
      ps.setString(1, jobType);
      ps.setString(2, (String) attr.getAttribute(StringConstants.JOB_MAJOR_VERSION));
      ps.setString(3, (String) attr.getAttribute(StringConstants.JOB_MINOR_VERSION));
      StringBuffer active = new StringBuffer();
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          active.append("\n  ").append(rs.getString(StringConstants.JOB_NAME)).append(" (owner ")
              .append(rs.getString(StringConstants.JOB_OWNER)).append(")");
        }
      }
      // One row is enough to fail; two rows give a message with two indented "name (owner ...)"
      // lines.
      if (active.length() > 0) {
        throw new RuntimeException("The following procedures are still running; wait for them to end or stop them:"
            + active);
      }
    } catch (Exception e) {
      // Any failure, including the running-procedures error above, is rethrown as a new exception
      // carrying only its message, after fail marks the vertex unsuccessful.
      throw fail(gv, e.getMessage());
    } finally {
      // Runs after success and failure alike.
      setDone(true);
    }
  }
}
