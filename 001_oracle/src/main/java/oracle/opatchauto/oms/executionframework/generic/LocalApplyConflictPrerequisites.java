/*
 * Asks the OPatch SDK, home by home, for an apply analysis of that home's patches and gathers
 * every patch the report says must be rolled back. All homes are checked before failing, so one
 * message names the conflicts of every home. fail then marks the vertex for GraphExecution.
 */
package oracle.opatchauto.oms.executionframework.generic;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;

/**
 * Conflict check of the patches to apply, per Oracle home of the vertex's OracleHomePatchMap: the
 * vertex fails when applying them would first need installed patches to be rolled back.
 */
public class LocalApplyConflictPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public LocalApplyConflictPrerequisites()
  {
    super("Local Apply Conflict Prerequisites");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    OracleHomePatchMap ohp = (OracleHomePatchMap) gv.getAttributes().getAttribute(AttributeMap.OH_PATCH_MAP);
    try {
      StringBuffer conflicts = new StringBuffer();
      for (String oh : ohp.getAllHomes()) {
        // Each home is analysed with default apply options.
        IAnalysisReport report = LocalApplyOperation.getTarget(oh).NApplyReport(ohp.getOPatchPatches(oh),
            new OPatchNApplyOptions());
        // A null rollback list means that home has no conflict.
        if (report.getNRollbackPatches() == null) {
          continue;
        }
        for (OPatchPatch p : report.getNRollbackPatches()) {
          // For example, patch 123 conflicting in home ohA adds " 123 (ohA)".
          conflicts.append(" ").append(p.getPatchId()).append(" (").append(oh).append(")");
        }
      }
      if (conflicts.length() > 0) {
        throw new RuntimeException("The patches conflict with installed patch(es), which must be rolled back first:"
            + conflicts);
      }
      OPatchAutoLogger.println("Conflict check passed.");
    } catch (Exception e) {
      // SDK errors and the conflict error alike become a fail on this vertex, keeping their
      // message.
      throw fail(gv, e.getMessage());
    } finally {
      setDone(true);
    }
  }
}
