package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * MRS artifacts of the patch are uploaded to the software library, so it must have at least one
 * active storage location (OMS shared or agent); checked in the repository of the vertex
 * ("connectionString", "username", "reposkey"), unless the session ignores the software library.
 */
public class SwlibPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor
{
  public SwlibPrerequisite()
  {
    super("Software Library Prerequisite");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    try (Connection conn = OMSSessionHelper.getConnection((String) attr.getAttribute("connectionString"),
        (String) attr.getAttribute("username"), (String) attr.getAttribute("reposkey"))) {
      // OMS and agent locations are counted together; one row from either query is enough.
      int locations = 0;
      for (String sql : new String[] { StringConstants.GET_OMS_SWLIB_PLUGIN_STATEMENT,
                                       StringConstants.GET_AGENT_SWLIB_PLUGIN_STATEMENT }) {
        try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            locations++;
            OPatchAutoLogger.println("Software library location: " + rs.getString(1));
          }
        }
      }
      // When the software library is ignored, zero locations passes. A connection or query error
      // still fails the vertex.
      if (locations == 0 && !OPatchOMSEnv.isIgnoreSwLib()) {
        String msg = "The software library has no active storage location; configure one before applying a patch with MRS artifacts.";
        // The message is kept in OPatchOMSEnv before throwing so the session can report it.
        OPatchOMSEnv.setSwLibLocError(msg);
        throw new RuntimeException(msg);
      }
    } catch (Exception e) {
      throw fail(gv, e.getMessage());
    } finally {
      setDone(true);
    }
  }
}
