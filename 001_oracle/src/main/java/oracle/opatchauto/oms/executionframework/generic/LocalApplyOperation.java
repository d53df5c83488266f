package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Applies one group of sub-patches (attribute "patch_objects") to the Oracle home of the vertex
 * through the patching SDK. Sub-patches of a composite patch of the same group are applied by the
 * composite. A vertex of another host is skipped (that OMS patches itself); in report mode the
 * vertex only lists its command. The vertex attribute "skipped" tells GraphExecution that nothing
 * was applied.
 */
public class LocalApplyOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public LocalApplyOperation()
  {
    super("Local Apply Operation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    String oh = (String) attr.getAttribute(AttributeMap.ORACLE_HOME);
    OPatchPatch[] po = (OPatchPatch[]) attr.getAttribute("patch_objects");
    String[] ids = (String[]) attr.getAttribute(AttributeMap.PATCH_IDS);
    String command = (String) attr.getAttribute("command");
    try {
      // The skip check sits inside the try so the finally still marks the vertex done. A skipped
      // vertex logs nothing more, applies nothing and records neither success nor failure.
      if (skip(attr, command)) {
        return;
      }
      String msg = "Applying sub-patch(es) \"" + String.join(",", ids) + "\" to Oracle home \"" + oh + "\"...";
      OLogger.println(msg);
      OPatchAutoLogger.println(msg);
      // Patches whose ids are in this list are left out of the SDK call and out of the processed
      // cooked ids below.
      List<String> filterOut = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(Arrays.asList(po));
      List<OPatchPatch> toApply = new ArrayList<OPatchPatch>();
      for (OPatchPatch p : po) {
        if (!filterOut.contains(p.getPatchId())) {
          toApply.add(p);
        }
      }
      OPatchTarget target = getTarget(oh);
      target.NApply(toApply.toArray(new OPatchPatch[0]), false);
      String log = target.getLastSessionLogFile();
      OPatchAutoLogger.println("Apply log file: " + log);
      OPatchOMSEnv.getOMSOHLogMap().add(oh, log, "");
      // The context is read after the apply so that the applied patches show as installed. A patch
      // it does not find throws here, and the catch then records the whole group as failed.
      OPatchContext oc = OPatchContext.getInstance(oh, oh + File.separator + "oraInst.loc");
      for (OPatchPatch p : toApply) {
        OPatchOMSEnv.addProcessedCookedPatchID(oh, oc.getInstalledActivePatch(p.getPatchId()).getCookedPatchID());
      }
      // This is recorded only after the apply and its bookkeeping all succeeded.
      OPatchOMSEnv.appendSuccessCmd(command);
    } catch (Exception e) {
      // Every id of the vertex is recorded, including the filtered ones.
      OPatchOMSEnv.addFailedApplyPatchIds(ids);
      throw fail(gv, "Failed to apply sub-patch(es) \"" + String.join(",", ids) + "\" to Oracle home \"" + oh
          + "\": " + e.getMessage());
    } finally {
      // Runs on skip, success and failure alike.
      setDone(true);
    }
  }

  /**
   * True (and the vertex marked "skipped") when the vertex is for another host or the session is a
   * report; the command is then only logged.
   */
  static boolean skip(Attributes attr, String command)
  {
    // The host check comes first, so in report mode a remote vertex logs the "Skipping" line, not
    // a [REPORT] line.
    if (!isLocal(attr)) {
      OPatchAutoLogger.println("Skipping on this host, the command is run on host "
          + attr.getAttribute("actOnHost") + ": " + command);
    } else if (OPatchOMSEnv.isReport()) {
      OPatchAutoLogger.println("[REPORT] " + command);
    } else {
      return false;
    }
    attr.setAttribute("skipped", "true");
    return true;
  }

  /** Whether the vertex acts on this host ("local" attribute, else its "actOnHost"). */
  static boolean isLocal(Attributes attr)
  {
    // An explicit "false" wins over actOnHost. Any other value, including null, falls through to
    // the host check.
    if ("false".equals(attr.getAttribute("local"))) {
      return false;
    }
    String host = (String) attr.getAttribute("actOnHost");
    // A missing or empty host counts as this host.
    return host == null || host.equals("") || ProductDriverWrapper.isLocalHost(host);
  }

  /** Patching-SDK target of the home (its own oraInst.loc). */
  static OPatchTarget getTarget(String oracleHomePath) throws OPatchException
  {
    // Each call builds a new target. The inventory pointer is always <OH>/oraInst.loc.
    return new OPatchTarget(OPatchContext.getInstance(oracleHomePath,
        oracleHomePath + File.separator + "oraInst.loc"));
  }
}
