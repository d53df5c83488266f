// Stand-in for the planning engine: writes an execution plan as a small HTML page.
package oracle.oplan.sdk.readme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;

import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

public class ReadmeFactory {
  public ReadmeFactory() {
  }

  /**
   * The engine's environment properties, the Oracle homes of the system set on the engine, then one
   * ordered list of steps (host, user, command lines) per phase.
   */
  public void writePlanToHTML(File htmlFile, ExecutionPlan plan) throws IOException {
    OPlan oplan = OPlan.getInstance();
    StringBuffer html = new StringBuffer("<html>\n<head><title>Execution plan</title></head>\n<body>\n");
    html.append("<h1>Execution plan</h1>\n<ul>\n");
    for (Map.Entry<Object, Object> e : oplan.getOPlanEnv().getProperties().entrySet()) {
      html.append("<li>").append(escape(e.getKey() + ": " + e.getValue())).append("</li>\n");
    }
    html.append("</ul>\n");
    if (oplan.getSystemInstance() != null) {
      ConfigGraph graph = oplan.getConfigGraph(oplan.getSystemInstance());
      html.append("<h2>Oracle homes</h2>\n<ul>\n");
      for (AbstractBaseTarget target : graph.getTargets(OracleHome.class, null)) {
        html.append("<li>").append(escape(((OracleHome) target).getPath()));
        for (Host host : graph.getConnectedTargets(target, Host.class)) {
          html.append(" on host ").append(escape(host.getHostName()));
        }
        html.append("</li>\n");
      }
      html.append("</ul>\n");
    }
    for (ExecutionPhase phase : plan.getExecutionPhase()) {
      html.append("<h2>").append(phase.getPhaseType()).append("</h2>\n<ol>\n");
      for (ExecutionStep step : phase.getExecutionStep()) {
        html.append("<li>").append(escape(step.getDescription()));
        if (step.getHost() != null) {
          html.append(" on host ").append(escape(step.getHost().getHostName()));
        }
        if (step.getUser() != null && step.getUser().getValue() != null) {
          html.append(" as ").append(escape(step.getUser().getValue()));
        }
        for (ExecutionStep.Command command : step.getCommand()) {
          html.append("<br/><code>").append(escape(command.getValue())).append("</code>");
        }
        html.append("</li>\n");
      }
      html.append("</ol>\n");
    }
    html.append("</body>\n</html>\n");
    Writer out = new OutputStreamWriter(new FileOutputStream(htmlFile), "UTF-8");
    try {
      out.write(html.toString());
    } finally {
      out.close();
    }
  }

  private static String escape(String s) {
    if (s == null) {
      return "";
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
