package oracle.opatchauto.oms.executionframework.generic;

import java.io.Console;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Asks one interview question of the automation (attributes key, prompt, secured, required) and
 * keeps the answer as interview variable <key> in OPatchOMSEnv. A silent session (or one without
 * a console) takes the answer from the property file (<key>=<value>). A required question left
 * without an answer fails the vertex.
 */
public class InterviewOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public InterviewOperation()
  {
    super("Interview Operation");
  }

  protected InterviewOperation(String operationName)
  {
    super(operationName);
  }

  @Override
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    String key = (String) attr.getAttribute("key");
    String prompt = (String) attr.getAttribute("prompt");
    try {
      // A value already known for the key is not asked again.
      String value = OPatchOMSEnv.getInterviewVariable(key);
      if (value == null) {
        value = answer(key, prompt, "true".equals(attr.getAttribute("secured")));
      }
      // An empty answer counts as no answer for a required question.
      if ((value == null || value.equals("")) && "true".equals(attr.getAttribute("required"))) {
        // fail() is thrown here; the finally block still marks the operation done.
        throw fail(gv, "No value was given for the required input \"" + key + "\" (" + prompt + ").");
      }
      // A missing answer is stored as empty text.
      OPatchOMSEnv.addInterviewVariable(key, value == null ? "" : value);
      OPatchAutoLogger.println("Interview input \"" + key + "\" received.");
    } finally {
      setDone(true);
    }
  }

  /**
   * The answer from the property file in a silent session or without a console, else the one
   * typed on the console (not echoed when secured).
   */
  protected String answer(String key, String prompt, boolean secured)
  {
    Console console = System.console();
    // Without a console (for example when input is redirected), the property file is used even in
    // an interactive session.
    if (OPatchOMSEnv.isSilent() || console == null) {
      return readProperty(key);
    }
    if (secured) {
      // The prompt is shown followed by one space.
      char[] chars = console.readPassword("%s ", prompt);
      // readPassword returns null at end of input, which counts as no answer.
      return chars == null ? null : new String(chars);
    }
    return console.readLine("%s ", prompt);
  }

  /** Value of the key in the session's property file, or null. */
  protected static String readProperty(String key)
  {
    String file = OPatchOMSEnv.getPropertyFile();
    // Without a property file there is no answer.
    if (file == null || file.equals("")) {
      return null;
    }
    return OMSUtil.getProperty(key, file);
  }
}
