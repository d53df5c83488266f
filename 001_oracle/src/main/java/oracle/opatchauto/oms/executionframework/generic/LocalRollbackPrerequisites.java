package oracle.opatchauto.oms.executionframework.generic;

import java.util.HashMap;
import java.util.LinkedList;

import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * Rollback prerequisite check, per Oracle home of the vertex's home -> patch ids map: the patching
 * SDK analyses the rollback (no change to the home); it fails when a patch that stays installed
 * needs one of the patches.
 */
public class LocalRollbackPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public LocalRollbackPrerequisites()
  {
    super("Local Rollback Prerequisites");
  }

  @Override
  @SuppressWarnings("unchecked")
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    HashMap<String, LinkedList<String>> m = (HashMap<String, LinkedList<String>>) gv.getAttributes()
        .getAttribute(AttributeMap.OH_PATCH_ID_MAP);
    try {
      // Homes are visited in HashMap order. The first home that fails throws, and the rest are not
      // checked.
      for (String oh : m.keySet()) {
        String[] ids = m.get(oh).toArray(new String[0]);
        OPatchTarget target = LocalApplyOperation.getTarget(oh);
        // A failed analysis surfaces as an exception, which the catch turns into the vertex
        // failure.
        target.NRollback(ids, true);
        OPatchAutoLogger.println("Rollback prerequisite checks passed for " + String.join(",", ids) + " in " + oh
            + " (see " + target.getLastSessionLogFile() + ")");
      }
    } catch (Exception e) {
      throw fail(gv, "Rollback prerequisite check failed: " + e.getMessage());
    } finally {
      // Runs whether the check passed or failed.
      setDone(true);
    }
  }
}
