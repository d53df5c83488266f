/*
 * For each home, one analysis call to the patching SDK gives the set of patch ids it would apply,
 * and the home's own patch list gives the set of ids present in the session. Each patch is then
 * tested against these two sets and the home's installed inventory. Failures are recorded through
 * OracleHomePatchMapUtil and logged, while passing patches are only logged. Every error becomes a
 * vertex failure through fail.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;

/**
 * Binary prerequisite checks of the patches to apply, per Oracle home of the vertex's
 * OracleHomePatchMap: the patch directory exists, the patching SDK finds the patch applicable to
 * the home (its components are installed) and every patch it requires is installed or applied in
 * the same session. A patch that fails is dropped from the valid patches of the session
 * (OracleHomePatchMapUtil); the vertex fails only when no patch of a home passes.
 */
public class LocalApplyPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public LocalApplyPrerequisites()
  {
    super("Local Apply Prerequisites");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    OracleHomePatchMap ohp = (OracleHomePatchMap) gv.getAttributes().getAttribute(AttributeMap.OH_PATCH_MAP);
    try {
      for (String oh : ohp.getAllHomes()) {
        OPatchPatch[] patches = ohp.getOPatchPatches(oh);
        OPatchTarget target = LocalApplyOperation.getTarget(oh);
        // The analysis must run before the per-patch loop: it fills the applicable set, and its
        // session log is the one named when a patch is found not applicable.
        IAnalysisReport report = target.NApplyReport(patches, new OPatchNApplyOptions());
        Set<String> applicable = new HashSet<String>();
        // Only the ids given for this home count as applied in the session, so a prerequisite
        // queued for another home does not satisfy the check.
        Set<String> sessionIds = new HashSet<String>();
        for (OPatchPatch p : report.getNApplyPatches()) {
          applicable.add(p.getPatchId());
        }
        for (OPatchPatch p : patches) {
          sessionIds.add(p.getPatchId());
        }
        OPatchContext oc = OPatchContext.getInstance(oh, oh + File.separator + "oraInst.loc");
        int failed = 0;
        for (OPatchPatch p : patches) {
          String reason = null;
          if (!new File(p.getPatchLocation()).isDirectory()) {
            reason = "the patch location \"" + p.getPatchLocation() + "\" does not exist";
          } else if (!applicable.contains(p.getPatchId()) && !isInstalled(oc, p.getPatchId())) {
            reason = "the patch is not applicable to Oracle home \"" + oh + "\" (see " + target.getLastSessionLogFile() + ")";
          }
          String[] prereqs = p.getPrereqPatchIDs();
          // Prerequisites are checked only while no reason is set, and the first missing one stops
          // the loop; a null prerequisite array means there are none.
          for (int i = 0; reason == null && prereqs != null && i < prereqs.length; i++) {
            if (!sessionIds.contains(prereqs[i]) && !isInstalled(oc, prereqs[i])) {
              reason = "the patch needs patch " + prereqs[i] + ", which is neither installed nor part of this session";
            }
          }
          if (reason != null) {
            failed++;
            OracleHomePatchMapUtil.addFailurePatch(p, reason);
            OPatchAutoLogger.println("Prerequisite check failed for patch " + p.getPatchId() + ": " + reason);
          } else {
            OPatchAutoLogger.println("Prerequisite checks passed for patch " + p.getPatchId());
          }
        }
        // The home fails only when all its patches failed. With 3 patches and 2 failures, the run
        // goes on with the third. An empty patch array gives 0 failures and no error.
        if (failed > 0 && failed == patches.length) {
          throw new RuntimeException("None of the patches passed the prerequisite checks for Oracle home \"" + oh + "\"."
              + OracleHomePatchMapUtil.getFailurePatchListMessage());
        }
      }
    } catch (Exception e) {
      throw fail(gv, e.getMessage());
    } finally {
      setDone(true);
    }
  }

  /**
   * Any exception from the inventory lookup counts as not installed, so a lookup error becomes a
   * failure reason rather than an error of the vertex.
   */
  static boolean isInstalled(OPatchContext oc, String patchId)
  {
    try {
      return oc.getInstalledActivePatch(patchId) != null;
    } catch (Exception e) {
      return false;
    }
  }
}
