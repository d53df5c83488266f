package oracle.opatchauto.oms.executionframework.generic;

import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Runs the command line(s) of the vertex's "command" attribute (a String or a List of Strings) in
 * order, through SystemCall; "feederPwd", when set, is given to each command on standard input.
 * The first command that fails fails the vertex. In report mode the commands are only listed.
 */
public class SimpleCommandOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public SimpleCommandOperation()
  {
    super("Simple Command Operation");
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    // This throw is outside the try, so the vertex is not marked done.
    if (!(vertex instanceof GraphVertex)) {
      throw new RuntimeException("Parameter <vertex> for <" + getClass().getSimpleName() + "> is not a GraphVertex.");
    }
    GraphVertex gv = (GraphVertex) vertex;
    Thread t = (thread instanceof Thread) ? (Thread) thread : null;
    Attributes attr = gv.getAttributes();
    List<String> commands = new ArrayList<String>();
    Object command = attr.getAttribute("command");
    // Elements go through String.valueOf, so a null element becomes the command "null".
    if (command instanceof List) {
      for (Object c : (List<?>) command) {
        commands.add(String.valueOf(c));
      }
    } else if (command != null) {
      commands.add(command.toString());
    }
    String msg = (String) attr.getAttribute("msgOnScreen");
    try {
      // Report mode returns before a log file is created. The finally still closes the thread's
      // log.
      if (OPatchOMSEnv.isReport()) {
        for (String c : commands) {
          OPatchAutoLogger.println("[REPORT] " + (msg == null ? "" : msg + ": ") + c);
        }
        return;
      }
      if (msg != null && !msg.equals("")) {
        OLogger.println(msg);
        OPatchAutoLogger.println(msg);
      }
      String logId = (String) attr.getAttribute("logUniqueID");
      // Without a logUniqueID the log file prefix is "command".
      String logFile = NodeUtils.initLogFile((logId == null || logId.equals("")) ? "command" : logId,
          OLogger.getFormatTimeStamp(), t, false, true);
      for (String c : commands) {
        // Each command gets the same feederPwd, which is null when unset.
        SystemCall.ExecReturn rs = runCommand(c, (String) attr.getAttribute("feederPwd"), t);
        if (!rs.isOK()) {
          // Later commands do not run. Earlier ones stay recorded as succeeded.
          throw fail(gv, "Command \"" + c + "\" failed: " + rs.getErrorMessage()
              + ". Please refer log file " + logFile);
        }
        OPatchOMSEnv.appendSuccessCmd(c);
      }
    } finally {
      NodeUtils.closeLogFile(t);
      setDone(true);
    }
  }

  /**
   * Runs one command line with the secret (may be null) on standard input; SystemCall writes the
   * run to the log of the thread's node.
   */
  public static SystemCall.ExecReturn runCommand(String command, String stdinSecret, Thread t)
  {
    OPatchAutoLogger.println("Running the command: " + command);
    // The whole line is passed as one array element.
    SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[] { command }, null, null, stdinSecret, false, t);
    OPatchAutoLogger.println("Command " + (rs.isOK() ? "succeeded" : "failed") + ": " + command);
    return rs;
  }
}
