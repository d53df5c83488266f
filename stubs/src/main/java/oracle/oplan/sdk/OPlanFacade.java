// Stand-in for the planning engine: makes the execution plan of a planning request from the primary
// patch package's automation file and the configuration graph of the system.
package oracle.oplan.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.oms.OMS;
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.exec.api.User;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

public class OPlanFacade {
  private final OPlanAccess access;

  OPlanFacade(OPlanAccess access) {
    this.access = access;
  }

  /**
   * PRE_PATCH holds the steps of the automation's pre-patch actions, POST_PATCH those of its
   * post-patch actions, each action giving one step per host it acts on. When no post-patch step
   * exists, a PATCH phase between them holds the steps (no automation action) that apply or roll
   * back the patch binaries, so that the place of the patch in the plan is still marked.
   */
  public ExecutionPlan generateExecutionPlan() throws Exception {
    PatchPackage primary = access.patches == null ? null : access.patches.getPrimaryPatchPackage();
    if (primary == null || primary.getLocation() == null) {
      throw new IllegalStateException("No primary patch package to plan for");
    }
    ConfigGraph graph = OPlan.getInstance().getConfigGraph(access.systemInstance);
    Automation automation = readAutomation(primary.getLocation());

    ExecutionPhase pre = new ExecutionPhase(ExecutionPhase.PhaseType.PRE_PATCH);
    ExecutionPhase post = new ExecutionPhase(ExecutionPhase.PhaseType.POST_PATCH);
    if (automation != null) {
      addSteps(pre, automation.getPrePatchApplication(), graph);
      addSteps(post, automation.getPostPatchApplication(), graph);
    }
    ExecutionPlan plan = new ExecutionPlan();
    plan.getExecutionPhase().add(pre);
    if (post.getExecutionStep().isEmpty()) {
      ExecutionPhase patch = new ExecutionPhase(ExecutionPhase.PhaseType.PATCH);
      patch.getExecutionStep().addAll(
          stepsPerHost(graph, graph.getTargets(OracleHome.class, null), null, primary));
      plan.getExecutionPhase().add(patch);
    }
    plan.getExecutionPhase().add(post);
    return plan;
  }

  /**
   * <loc>/etc/config/<operation>_automation.xml, else <loc>/automation/<operation>_automation.xml;
   * null when the patch has neither.
   */
  private Automation readAutomation(File location) throws Exception {
    String name = (access.operation == Operation.ROLLBACK ? "rollback" : "apply") + "_automation.xml";
    File file = new File(new File(new File(location, "etc"), "config"), name);
    if (!file.isFile()) {
      file = new File(new File(location, "automation"), name);
    }
    if (!file.isFile()) {
      return null;
    }
    InputStream in = new FileInputStream(file);
    try {
      return AutomationHelper.getInstance().readAutomation(in, true);
    } finally {
      in.close();
    }
  }

  /**
   * Each action goes to the first command builder of the integration that takes it; an action no
   * builder takes gets the engine's own command.
   */
  private void addSteps(ExecutionPhase phase, PatchingPhase patchingPhase, ConfigGraph graph) {
    if (patchingPhase == null) {
      return;
    }
    List<CommandBuilder> builders = access.factory == null ? null : access.factory.getCommandBuilders();
    for (Object element : AutomationHelper.getActionOrContextList(patchingPhase)) {
      if (!(element instanceof ActionType)) {
        continue;
      }
      ActionType action = (ActionType) element;
      Command command = null;
      if (builders != null) {
        for (CommandBuilder builder : builders) {
          command = builder.getCommand(action, access.strategy);
          if (command != null) {
            break;
          }
        }
      }
      if (command == null) {
        command = new EngineCommand(action);
      }
      phase.getExecutionStep().addAll(command.getExecutionSteps(graph));
    }
  }

  /**
   * One step per host among the given Oracle homes (the first home on a host), each running the
   * command lines of the action (of the patch binaries when action is null) in that home.
   */
  private List<ExecutionStep> stepsPerHost(ConfigGraph graph, List<? extends AbstractBaseTarget> targets,
      ActionType action, PatchPackage patch) {
    List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
    List<Host> hosts = new ArrayList<Host>();
    for (AbstractBaseTarget target : targets) {
      if (!(target instanceof OracleHome)) {
        continue;
      }
      OracleHome home = (OracleHome) target;
      List<Host> homeHosts = graph.getConnectedTargets(home, Host.class);
      Host host = homeHosts.isEmpty() ? null : homeHosts.get(0);
      if (hosts.contains(host)) {
        continue;
      }
      hosts.add(host);
      ExecutionStep step = new ExecutionStep(action);
      step.setHost(host);
      for (String line : commandLines(graph, home, action, patch)) {
        // The home variable of the action's attributes resolves to the home the step runs on.
        step.getCommand().add(new ExecutionStep.Command(line.replace("%ORACLE_HOME%", home.getPath())));
      }
      if (action != null && action.getRunAs() != null) {
        User user = new User();
        user.setValue(action.getRunAs());
        step.setUser(user);
      }
      steps.add(step);
    }
    return steps;
  }

  private List<String> commandLines(ConfigGraph graph, OracleHome home, ActionType action, PatchPackage patch) {
    List<String> lines = new ArrayList<String>();
    boolean windows = CommandUtils.isWindowsPlatform();
    String sep = File.separator;
    String emctl = new StringBuffer(home.getPath()).append(sep).append(windows ? "BIN" : "bin").append(sep)
        .append(windows ? "emctl.bat" : "emctl").toString();
    if (action == null) {
      StringBuffer line = new StringBuffer(home.getPath()).append(sep).append("OPatch").append(sep)
          .append(windows ? "opatch.bat" : "opatch");
      List<File> patchDirs = patchDirs(patch.getLocation());
      if (access.operation == Operation.ROLLBACK) {
        line.append(" nrollback -id ");
        for (int i = 0; i < patchDirs.size(); i++) {
          line.append(i == 0 ? "" : ",").append(patchId(patchDirs.get(i), patch.getPatchId()));
        }
      } else {
        line.append(" napply");
        for (File dir : patchDirs) {
          line.append(" ").append(dir.getPath());
        }
      }
      lines.add(line.append(" -oh ").append(home.getPath()).append(" -silent").toString());
    } else if (action instanceof OmsLifecycleAction) {
      String type = action.getType();
      lines.add(emctl + ("stop".equals(type) ? " stop oms -all" : " " + type + " oms"));
    } else if (action instanceof OmsRegister) {
      OmsRegister r = (OmsRegister) action;
      lines.add(metadataCommand(emctl, "register", r.getService(), r.getRegister(), r.getRegisterList(),
          r.getPluginId()));
    } else if (action instanceof OmsDeregister) {
      OmsDeregister d = (OmsDeregister) action;
      lines.add(metadataCommand(emctl, "deregister", d.getService(), d.getRegister(), d.getRegisterList(),
          d.getPluginId()));
    } else if (action instanceof CommandAction) {
      for (oracle.opatch.system.automation.jaxb.Command c : ((CommandAction) action).getCommand()) {
        StringBuffer line = new StringBuffer(c.getSource() == null ? "" : c.getSource().getValue());
        for (Object parameter : c.getParameter()) {
          line.append(" ").append(parameter);
        }
        lines.add(line.toString().trim());
      }
    } else if (action instanceof OmsRepManager) {
      StringBuffer line = new StringBuffer(home.getPath()).append(sep).append("sysman").append(sep)
          .append("admin").append(sep).append("emdrep").append(sep).append("bin").append(sep)
          .append("RepManager");
      List<OMS> omss = graph.getConnectedTargets(home, OMS.class);
      if (!omss.isEmpty() && omss.get(0).getDB() != null) {
        line.append(" -connect ").append(omss.get(0).getDB().getConnectionString());
      }
      lines.add(line.append(" -action ").append(((OmsRepManager) action).getAction()).toString());
    }
    return lines;
  }

  /**
   * The single patches of a patch location: its sub-patch directories (those holding
   * etc/config/patch.properties) for a system patch, else the location itself.
   */
  private static List<File> patchDirs(File location) {
    List<File> dirs = new ArrayList<File>();
    File[] children = location.listFiles();
    if (children != null) {
      Arrays.sort(children);
      for (File child : children) {
        if (patchProperties(child).isFile()) {
          dirs.add(child);
        }
      }
    }
    if (dirs.isEmpty()) {
      dirs.add(location);
    }
    return dirs;
  }

  private static File patchProperties(File patchDir) {
    return new File(new File(new File(patchDir, "etc"), "config"), "patch.properties");
  }

  private static String patchId(File patchDir, String defaultId) {
    File file = patchProperties(patchDir);
    if (!file.isFile()) {
      return defaultId;
    }
    Properties props = new Properties();
    try {
      InputStream in = new FileInputStream(file);
      try {
        props.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return patchDir.getName();
    }
    return props.getProperty("id", patchDir.getName()).trim();
  }

  private static String metadataCommand(String emctl, String verb, String service, String file, String fileList,
      String pluginId) {
    StringBuffer line = new StringBuffer(emctl).append(" ").append(verb).append(" oms metadata -service ")
        .append(service);
    if (file != null && !file.equals("")) {
      line.append(" -file ").append(file);
    }
    if (fileList != null && !fileList.equals("")) {
      line.append(" -file_list ").append(fileList);
    }
    if (pluginId != null && !pluginId.equals("")) {
      line.append(" -pluginId ").append(pluginId);
    } else {
      line.append(" -core");
    }
    return line.toString();
  }

  /**
   * The engine's own translation of an action: steps per host built from the action itself.
   */
  private class EngineCommand extends Command {
    EngineCommand(ActionType action) {
      super(action);
    }

    public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
      return stepsPerHost(graph, actsOnlyOnTargets, automationAction, null);
    }
  }
}
