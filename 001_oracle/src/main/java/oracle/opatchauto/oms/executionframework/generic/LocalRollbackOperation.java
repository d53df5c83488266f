/*
 * Reads the home, patch ids and command from the vertex, then reuses LocalApplyOperation's host
 * and report check and its SDK target to run a real rollback. The last argument is false here,
 * where the prerequisite visitor passes true. The session log is registered with the OMS home log
 * map and the command is kept as succeeded. On any exception the ids are recorded as failed
 * rollbacks before the vertex fails.
 */
package oracle.opatchauto.oms.executionframework.generic;

import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Rolls back one group of sub-patches (attribute "patchIDs") from the Oracle home of the vertex
 * through the patching SDK. A vertex of another host is skipped; in report mode the vertex only
 * lists its command.
 */
public class LocalRollbackOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public LocalRollbackOperation()
  {
    super("Local Rollback Operation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    String oh = (String) attr.getAttribute(AttributeMap.ORACLE_HOME);
    String[] ids = (String[]) attr.getAttribute(AttributeMap.PATCH_IDS);
    String command = (String) attr.getAttribute("command");
    try {
      // A skipped vertex returns here, yet the finally block still marks the operation done.
      if (LocalApplyOperation.skip(attr, command)) {
        return;
      }
      String msg = "Rolling back sub-patch(es) \"" + String.join(",", ids) + "\" from Oracle home \"" + oh + "\"...";
      OLogger.println(msg);
      OPatchAutoLogger.println(msg);
      OPatchTarget target = LocalApplyOperation.getTarget(oh);
      target.NRollback(ids, false);
      String log = target.getLastSessionLogFile();
      OPatchAutoLogger.println("Rollback log file: " + log);
      OPatchOMSEnv.getOMSOHLogMap().add(oh, log, "");
      OPatchOMSEnv.appendSuccessCmd(command);
    } catch (Exception e) {
      // The ids are recorded before fail builds the exception, so they are kept even though the
      // vertex aborts.
      OPatchOMSEnv.addFailedRollbackPatchIds(ids);
      throw fail(gv, "Failed to roll back sub-patch(es) \"" + String.join(",", ids) + "\" from Oracle home \""
          + oh + "\": " + e.getMessage());
    } finally {
      setDone(true);
    }
  }
}
