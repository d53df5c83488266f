/*
 * visit picks the list of ids and passes it to commit, which subclasses such as
 * IdenticalPatchesUpdateApplyAutomation reuse with their own list. commit reads the home from the
 * vertex's core home attribute and, in a report session, only lists the ids. Otherwise it fails on
 * an empty list, on an error from the metadata commit, and on any id reported as not installed.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Last step of an apply: records the applied sub-patches as part of the session's system patch in
 * the home (ESysPatchMetadataCommit). The patches are those given with -id (commit session), else
 * those the apply analysis applied.
 */
public class CommitApplyAutomation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public CommitApplyAutomation()
  {
    super("Commit Apply Automation");
  }

  /**
   * Lets a subclass run under its own operation name while keeping commit.
   */
  protected CommitApplyAutomation(String operationName)
  {
    super(operationName);
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    try {
      List<String> ids = new ArrayList<String>();
      if (OPatchOMSEnv.isUserSuppliedPatchIDs()) {
        ids.addAll(Arrays.asList(OPatchOMSEnv.getUserSuppliedPatchIDs()));
      } else if (OPatchOMSEnv.getNApplyNRollbackReport() != null
          && OPatchOMSEnv.getNApplyNRollbackReport().getNApplyPatches() != null) {
        for (OPatchPatch p : OPatchOMSEnv.getNApplyNRollbackReport().getNApplyPatches()) {
          ids.add(p.getPatchId());
        }
      }
      commit(gv, ids);
    } finally {
      setDone(true);
    }
  }

  /** Commits the metadata of the patch ids into the vertex's core home (report: lists them). */
  void commit(GraphVertex gv, List<String> ids)
  {
    String oh = (String) gv.getAttributes().getAttribute("coreOracleHomePath");
    String msg = "Updating the system patch metadata of patch(es) " + ids + " in " + oh;
    // The report check comes first, so a report session with no ids lists [] instead of failing.
    if (OPatchOMSEnv.isReport()) {
      OPatchAutoLogger.println("[REPORT] " + msg);
      return;
    }
    if (ids.isEmpty()) {
      throw fail(gv, "No patch is given to commit.");
    }
    OLogger.debug(msg);
    OPatchAutoLogger.println(msg);
    List<String> notInstalled;
    try {
      notInstalled = ESysPatchMetadataCommit.commitPatch(ids.iterator(), oh);
    } catch (RuntimeException e) {
      throw fail(gv, "Failed to update the patch metadata: " + e.getMessage());
    }
    // commitPatch returns the ids it found not installed; a single such id is enough to fail the
    // vertex.
    if (!notInstalled.isEmpty()) {
      throw fail(gv, "Patch(es) " + notInstalled + " not installed in " + oh
          + ": their metadata is not committed.");
    }
    // Only a vertex with a command attribute adds to the succeeded commands.
    Object command = gv.getAttributes().getAttribute("command");
    if (command != null) {
      OPatchOMSEnv.appendSuccessCmd(command.toString());
    }
  }
}
