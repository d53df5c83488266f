/*
 * Checks that the repository answers by connecting with the vertex's credentials and running a
 * test query. A successful check is logged; any failure becomes a vertex failure through the
 * inherited fail. The node is marked done whether the check passes or fails.
 */
package oracle.opatchauto.oms.executionframework.oms;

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
 * Checks that the repository is up and the credentials of the vertex ("connectionString",
 * "username", "reposkey") log in: a test query must return a row.
 */
public class RepositoryStatusPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public RepositoryStatusPrerequisites()
  {
    super("Repository Status Prerequisites");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    String connStr = (String) attr.getAttribute("connectionString");
    // Try-with-resources closes the result set, statement and connection, even when the query or
    // the row check throws.
    try (Connection conn = OMSSessionHelper.getConnection(connStr, (String) attr.getAttribute("username"),
             (String) attr.getAttribute("reposkey"));
         PreparedStatement ps = conn.prepareStatement(StringConstants.REPOS_TEST_SQL);
         ResultSet rs = ps.executeQuery()) {
      // An empty result counts as a failed check; the exception is caught below, so it gets the
      // same message as a connection error.
      if (!rs.next()) {
        throw new RuntimeException("the test query returned no row");
      }
      OPatchAutoLogger.println("Repository " + connStr + " is up.");
    } catch (Exception e) {
      // What fail returns is thrown, so the visit ends with that error.
      throw fail(gv, "OMSPatcher could not connect to the repository " + connStr + ": " + e.getMessage());
    } finally {
      // Runs on both paths.
      setDone(true);
    }
  }
}
