/*
 * Registers or de-registers one MRS service for a graph vertex, driven entirely by string
 * attributes stored on that vertex. The visitor reads the attributes and builds a one-line status
 * message. In report mode it only prints that message. Otherwise it opens a per-service emctl log,
 * may run post-op SQL, and executes the vertex's exec_command as an external process. The outcome
 * is recorded in the patching summary under "MRS-<service>". Any failure sets error code 244 on
 * the state manager and is rethrown as a RuntimeException, and the thread's log file is closed in
 * every case.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class UpdateMRSOperation extends OperationErrorHandler implements NodeExecuteVisitor
{

  public UpdateMRSOperation()
  {
    // This label is handed to the parent error handler as this operation's description.
    super("Deploy MRS artifact");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    // Arguments that are not graph vertices are ignored without any output.
    if (vertex instanceof GraphVertex)
    {
      GraphVertex gv = (GraphVertex) vertex;
      // The thread argument is optional; when it is absent or not a Thread, null is passed on to
      // the logging and exec calls.
      Thread t = null;

      if (thread != null && thread instanceof Thread)
      {
        t = (Thread) thread;
      }

      Attributes attr = gv.getAttributes();
      // Any value other than "register" is reported as de-registering; a null updateType throws at
      // the equals check below.
      String updateType = (String) attr.getAttribute("updateType");
      String service = (String) attr.getAttribute("service");

      String registerFile = (String) attr.getAttribute("registerFile");
      String registerFileList = (String) attr.getAttribute("registerFileList");

      String pluginID = (String) attr.getAttribute("pluginID");
      String reposKey = (String) attr.getAttribute("reposkey");
      String patchingPhase = (String) attr.getAttribute("patchingPhase");
      String actionType = (String) attr.getAttribute("ActionType");
      // A missing register file is only noted here; the failure is raised later inside the try
      // block, so it is written to the emctl log, converted with error code 244, and the log is
      // closed.
      boolean registerFileFailure = false;

      StringBuffer buff = new StringBuffer("\n");

      if (OPatchOMSEnv.isReport())
      {
        buff.append("[REPORT] ");
      }
      if (updateType.equals("register"))
      {
        buff.append("Registering");
      }
      else
      {
        buff.append("De-registering");
      }
      buff.append(" service \"");
      buff.append(service);
      buff.append("\" with register file ");

      if (null != registerFile && !registerFile.equals(""))
      {
        // No validation for the register file location in case of report generation
        if(!OPatchOMSEnv.isReport())
        {
          File register = new File(registerFile);
          if (!register.exists())
          {
            // && binds tighter than ||, so the file may be absent only for post-phase rollback or
            // pre-phase apply; for example, phase "pre" with action "rollback" sets the failure
            // flag instead of skipping.
            if ((patchingPhase.equals("post") && actionType.equals("rollback")) || patchingPhase.equals("pre") && actionType.equals("apply"))
            {
              OPatchAutoLogger.println("\nSkip MRS artifacts deployment of artifact with service \"" + service + "\" as old version of file \"" + registerFile + "\" is not present.");
              return;
            }
            else
            {
              registerFileFailure = true;
            }
          }
        }
        // The opening quote written here is closed by the quote appended after the list, e.g. `
        // with register file "r.xml"`; with no file and no list the message ends in `""`.
        buff.append("\"");
        buff.append(registerFile);
      }

      if (null != registerFileList && !registerFileList.equals(""))
      {
        buff.append(" list \"");
        buff.append(registerFileList);
      }
      buff.append("\"");

      if (null != pluginID && !pluginID.equals(""))
      {
        buff.append(" for plugin id as \"");
        buff.append(attr.getAttribute("pluginID"));
        buff.append("\"");
      }

      buff.append("...");
      // Don't print "Registering service...." in case of report patching - describe cmds
      if(!OPatchOMSEnv.isReport())
      {
        OLogger.println(buff.toString());
      }
      OPatchAutoLogger.println(buff.toString());

      // Report mode stops here, so no log file is created and no command runs.
      if(OPatchOMSEnv.isReport())
      {
        return;
      }

      try
      {
        // init emctl_xxxx.log
        String logFileLocation = NodeUtils.initLogFile("emctl_" + updateType + "_" + service, OLogger.getFormatTimeStamp(), t, false, true);
        String logFileName = new File(logFileLocation).getName();

        String updateMRSCommand = (String) attr.getAttribute("exec_command");
        // The marker is stripped before execution and instead triggers the post-op SQL, run with
        // the patch location and Oracle home before the MRS command itself.
        if(updateMRSCommand.contains("-excute_postop_sql"))
        {
          updateMRSCommand = updateMRSCommand.replace("-excute_postop_sql", "");
          OPatchAutoLogger.println("MRS command after removing execute_postop_sql is " + updateMRSCommand);
          OPatchAutoLogger.println("calling the postops sql  " + OPatchOMSEnv.getOracleHome() + " " + OPatchOMSEnv.getPatchloc());
          OMSSessionHelper.executePostopSql(OPatchOMSEnv.getPatchloc(), OPatchOMSEnv.getOracleHome());
        }

        String debugStr = OLogger.getString("OUI-67956", new Object[]{updateMRSCommand});
        OPatchAutoLogger.println(debugStr);
        OLogger.printlnOnLog(debugStr);
        OPatchAutoLogger.println(debugStr, t);

        OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));
        OLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));

        if(registerFileFailure)
        {
          String errorMsg = "Register file location \"" + registerFile + "\" is expected to be present but not found for service \"" + service + "";
          OPatchAutoLogger.error(errorMsg);
          OPatchAutoLogger.error(errorMsg, t);
          throw new RuntimeException(errorMsg);
        }
        // The whole command goes as a single array element, with reposKey passed along to the exec
        // helper.
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[]{updateMRSCommand}, null, null, reposKey, false, t);

        // Standard and error output are null-guarded before use; the artifact is recorded as
        // failed with the emctl log name, and the thrown message carries the error output.
        if (!rs.isOK())
        {
          String normalOutput = rs.getNormalMessage();
          String errorOutput = rs.getErrorMessage();
          if (normalOutput == null) normalOutput = "";
          if (errorOutput == null) errorOutput = "";
          String msg = normalOutput + errorOutput;

          String errorMsg = OLogger.getString("OUI-67958", new Object[]{logFileLocation});
          errorMsg = OLogger.getString("OUI-67959", new Object[]{errorOutput});

          OPatchAutoLogger.println(errorMsg);
          PatchingSummaryUtil.putFailedArtifact("MRS-" + service, logFileName);
          throw new RuntimeException(errorMsg);
        }
        String normalOutput = rs.getNormalMessage();

        String successMsg = OLogger.getString("OUI-67957", new Object[]{normalOutput});
        OLogger.printlnOnLog(successMsg);
        OPatchAutoLogger.println(successMsg);
        PatchingSummaryUtil.putSuccessArtifact("MRS-" + service, logFileName);
        // The command is recorded as successful only once it has run without error.
        OPatchOMSEnv.appendSuccessCmd(updateMRSCommand);
      } catch (Exception e)
      {
        // Every exception from the try block, including the RuntimeExceptions thrown above, lands
        // here; only its message is rethrown, so the original cause is not chained.
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(244);
        throw new RuntimeException(e.getMessage());
      }
      finally
      {
        // Runs on every exit from the try block, including when initLogFile itself throws.
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
