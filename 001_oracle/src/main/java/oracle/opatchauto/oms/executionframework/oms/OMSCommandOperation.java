package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Base of the operations that run one command line for their vertex. A report session only
 * reports the command. Otherwise the operation's message is shown and the command runs; a failure
 * fails the vertex, a success is kept as a succeeded command. An operation with a log file of its
 * own (getLogFilePrefix) also writes the message and the report line to the OMSPatcher log and
 * names its log file in the failure; one without shows both on the console only.
 */
public abstract class OMSCommandOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  protected OMSCommandOperation(String operationName)
  {
    super(operationName);
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    Thread t = thread instanceof Thread ? (Thread) thread : null;
    // These calls run before the try, so an exception here leaves the vertex not marked done.
    String command = getCommand(attr);
    String logFilePrefix = getLogFilePrefix(attr);
    try {
      String msg = getMessage(attr);
      if (OPatchOMSEnv.isReport()) {
        // Without a log file prefix the report line goes to the OMSPatcher log, without the
        // message.
        if (logFilePrefix == null) {
          OLogger.println("[REPORT] " + command);
        } else {
          OPatchAutoLogger.println("[REPORT] " + msg + " " + command);
        }
        return;
      }
      OLogger.println(msg);
      String logFile = null;
      if (logFilePrefix != null) {
        OPatchAutoLogger.println(msg);
        // The log file is opened before the command runs, so the run is written to it.
        logFile = NodeUtils.initLogFile(logFilePrefix, OLogger.getFormatTimeStamp(), t, false, true);
      }
      SystemCall.ExecReturn rs = SimpleCommandOperation.runCommand(command, getSecret(attr), t);
      // Subclasses may judge success by more than the exit status. logFile is null when there is
      // no own log.
      if (!succeeded(attr, rs, logFile)) {
        throw fail(gv, getFailureMessage(attr, command) + ": " + rs.getErrorMessage()
            + (logFile == null ? "" : ". Please refer log file " + logFile));
      }
      OPatchOMSEnv.appendSuccessCmd(command);
    } finally {
      // Runs even in report mode or when no log file was opened.
      NodeUtils.closeLogFile(t);
      setDone(true);
    }
  }

  /** The command line: the automation step's command ("exec_command"). */
  protected String getCommand(Attributes attr)
  {
    return (String) attr.getAttribute("exec_command");
  }

  /** What the operation is doing, shown before the command runs. */
  protected abstract String getMessage(Attributes attr);

  /** Prefix of the node's own log file, or null for none. */
  protected abstract String getLogFilePrefix(Attributes attr);

  /** What is given on the command's standard input; nothing by default. */
  protected String getSecret(Attributes attr)
  {
    return null;
  }

  /** Whether the command succeeded: its exit status by default. */
  protected boolean succeeded(Attributes attr, SystemCall.ExecReturn rs, String logFile)
  {
    return rs.isOK();
  }

  /** The start of the failure text; the command's error output follows it. */
  protected abstract String getFailureMessage(Attributes attr, String command);
}
