package oracle.opatchauto.oms;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * "updateedition": records in the repository's LCM information which edition the repository runs
 * on after patching (EM_NZDTLCM_UTIL.update_lcm_info).
 */
public class UpdateEditionSession extends OMSPatchingSession
{
  /** Whether the patch storage directory existed before this run, i.e. may hold an edition file. */
  private boolean alreadyPresent;

  public UpdateEditionSession(String sessionName, boolean alreadyPresent)
  {
    super(sessionName, false);
    this.alreadyPresent = alreadyPresent;
  }

  /**
   * The edition is the one saved in the patch storage by the last online patching, or else the
   * one the repository reports. The system patch id comes from -ph when given.
   */
  protected void process(String reposPassword) throws RuntimeException, Error
  {
    OLogger.debug("UpdateEditionSession::process()");
    String oracleHomePath = OPatchOMSEnv.getOracleHome();
    Connection conn = null;
    try {
      // Without a known system patch the id goes into the call as NULL.
      String patchLoc = OPatchOMSEnv.getPatchloc();
      // An id that is already set is kept. Only an empty id is replaced, and it becomes null
      // unless the patch location is a system patch.
      if ("".equals(OPatchOMSEnv.getESysPatchID())) {
        OPatchOMSEnv.setESysPatchID(patchLoc != null && !"".equals(patchLoc)
            && ESysPatchSDKHandler.isSystemPatchLoc(patchLoc)
            ? ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLoc) : null);
      }
      Object[] repoDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
      // Element 0 is passed as the connection string and element 1 as the user name.
      conn = OMSSessionHelper.getConnection((String) repoDetails[0], (String) repoDetails[1],
          reposPassword);
      String editionName = null;
      // The saved edition is used only when the storage directory existed before this run and the
      // edition file is there. Otherwise the repository is asked.
      if (alreadyPresent && new File(StringConstants.getParentEditionFilePath(oracleHomePath)).exists()) {
        editionName = OMSSessionHelper.getEditionNameFromOH(
            OPatchOMSEnv.getPatchStorageDirectoryPath(oracleHomePath));
      } else {
        editionName = firstValue(conn, StringConstants.GET_EDITION_NAME);
      }
      // The edition name may be null when the repository query returns no row; it is passed on as
      // it is.
      String result = firstValue(conn, StringConstants.getUpdateEditionName(editionName));
      OPatchAutoLogger.println("update_lcm_info for edition " + editionName + " returned " + result);
      OLogger.println("The edition information of the repository is updated to " + editionName);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw new RuntimeException(OPatchOMSEnv.getPatcher()
          + " failed to update the edition information of the repository: " + e.getMessage());
    } finally {
      // A failure while closing is only logged, so it never replaces the outcome of the update.
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e) {
        OPatchAutoLogger.println(e.getMessage());
      }
    }
  }

  /**
   * Returns the first column of the first row, or null when there is no row. A null result set
   * counts as a failed query.
   */
  private static String firstValue(Connection conn, String query) throws Exception
  {
    ResultSet rs = OMSSessionHelper.executeQuery(conn, query);
    if (rs == null) {
      throw new RuntimeException("The repository query failed: " + query);
    }
    try {
      return rs.next() ? rs.getString(1) : null;
    } finally {
      rs.close();
    }
  }
}
