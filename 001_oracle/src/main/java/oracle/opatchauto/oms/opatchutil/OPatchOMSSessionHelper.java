package oracle.opatchauto.oms.opatchutil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import model.common.Host;

import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Session helpers around the product driver and the execution plan.
 */
public class OPatchOMSSessionHelper {

  /**
   * Makes the middleware libraries the product driver needs loadable; this product driver needs
   * none, so nothing is loaded.
   */
  public static void loadFMWRelatedLibFile() {
    OLogger.debug("OPatchOMSSessionHelper::loadFMWRelatedLibFile(): no middleware libraries to load.");
  }

  /**
   * Writes the steps of the plan that run on other hosts than this one, phase by phase, to
   * &lt;log dir&gt;/text_output/remote_nodes_execution.txt, so they can be run on those OMS hosts.
   */
  public static void generatePatchingStepsWithExecutionPlanForRemoteNodes(ExecutionPlan executionPlan) {
    // A null plan writes no file and prints nothing.
    if (executionPlan == null) {
      return;
    }
    StringBuffer steps = new StringBuffer();
    for (ExecutionPhase phase : executionPlan.getExecutionPhase()) {
      for (ExecutionStep step : phase.getExecutionStep()) {
        Host host = step.getHost();
        // Steps with no host or on this host are left out.
        if ((host == null) || ProductDriverWrapper.isLocalHost(host.getHostName())) {
          continue;
        }
        // Each remote step becomes a header such as "# <phase> on host h2" followed by one line
        // per command.
        steps.append("# ").append(phase.getPhaseType()).append(" on host ").append(host.getHostName()).append("\n");
        for (ExecutionStep.Command cmd : step.getCommand()) {
          steps.append(cmd.getValue()).append("\n");
        }
      }
    }
    // With no remote steps no file is written, and a file from an earlier run is left as it is.
    if (steps.length() == 0) {
      OPatchAutoLogger.println("No execution steps for remote OMS hosts.");
      return;
    }
    File dir = new File(NodeUtils.getAbsoluteLogDir(), "text_output");
    // The result is ignored; if the directory cannot be made, FileWriter fails below.
    dir.mkdirs();
    File out = new File(dir, "remote_nodes_execution.txt");
    // An existing file is overwritten and written in the platform default charset.
    try (FileWriter fw = new FileWriter(out)) {
      fw.write(steps.toString());
    } catch (IOException e) {
      // Logged here because the exception thrown next carries only the path.
      OLogger.printStackTrace(e);
      throw new RuntimeException("Unable to write the steps for remote OMS hosts to " + out.getPath());
    }
    OPatchAutoLogger.println("Steps for remote OMS hosts: " + out.getPath());
  }
}
