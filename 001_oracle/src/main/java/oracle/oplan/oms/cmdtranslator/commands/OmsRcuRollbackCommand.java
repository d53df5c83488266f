/*
 * Turns an RcuRollback action into one execution step that runs emctl rollbackpatch repos on the
 * host of the local OMS. The steps mirror OmsRcuApplyCommand: the Builder matches only RcuRollback
 * actions, and generateExecutionSteps resolves paths, picks an OMS, its Oracle home and host,
 * builds the command and sets the run-as user. Unlike the apply command, it always starts from the
 * graph's Oracle home and passes no -rpu flag.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.oms.OMS;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.oplan.oms.engine.OMSContextPopulator;
import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.exec.api.User;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.util.OPlanUtils;

public class OmsRcuRollbackCommand extends Command {
  public OmsRcuRollbackCommand(ActionType automationAction) { super(automationAction); }

  /**
   * A null return means the action is not a rollback and this builder does not apply.
   */
  public static class Builder implements CommandBuilder {
    public Command getCommand(ActionType actionType, Strategy strategy) {
      if (!(actionType instanceof RcuRollback)) {
        return null;
      }
      return new OmsRcuRollbackCommand(actionType);
    }
  }

  public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
    List<ExecutionStep> steps = new ArrayList<ExecutionStep>();

    RcuRollback rcuRollbackAction = (RcuRollback) automationAction;

    // The reference is read first, then placeholders are replaced and separators are made
    // platform-specific.
    String rcuReference = rcuRollbackAction.getRcuReference();
    rcuReference = OPlanUtils
        .getPlatformDependentPath(OMSVariableResolver
            .replaceGlobalGCContextProperties(rcuReference));

    String pluginHome = OPlanUtils
        .getPlatformDependentPath(OMSVariableResolver
            .replaceGlobalGCContextProperties(rcuRollbackAction.getPluginHome()));

    // 1. Pick the local OMS
    AbstractBaseTarget target = null;
    // Stops at the first OMS whose listen address is local; if none is local, the last OMS seen
    // stays selected.
    for (AbstractBaseTarget omsTarget : graph.getVertices()) {
      if (!(omsTarget instanceof OMS))
        continue;
      OMS oms = (OMS) omsTarget;
      target = omsTarget;
      String listenAddress = oms.getEMplatform().getWLServer()
          .getListenAddress();
      if (isLocalHost(listenAddress))
        break;
    }

    // 2. Get the corresponding OracleHome
    OracleHome oh = graph.getConnectedTargets(target,
        OracleHome.class).get(0);

    // 3. Get the Host
    Host host = graph.getConnectedTargets(oh, Host.class).get(0);

    // The Oracle home context feeds both the step properties and the run-as user resolution.
    ContextPopulator contextPopulator = new OMSContextPopulator();
    CommandContext context = contextPopulator.populateContext(graph, oh);

    // 4. Create the ExecutionStep
    ExecutionStep step = new ExecutionStep(automationAction);
    step.setStepProperties(context);
    step.setHost(host);

    // Example on a non-Windows host with home /u01/oms, patch home /p/rcu, and no plugin home,
    // database user or SSL properties: /u01/oms/bin/emctl rollbackpatch repos -patchHome /p/rcu.
    StringBuffer rollbackRcuCommand = new StringBuffer(oh.getPath());
    rollbackRcuCommand.append(File.separator);
    rollbackRcuCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin");
    rollbackRcuCommand.append(File.separator);
    rollbackRcuCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
    rollbackRcuCommand.append(" ");

    rollbackRcuCommand.append("rollbackpatch repos -patchHome");
    rollbackRcuCommand.append(" ");
    rollbackRcuCommand.append(rcuReference);
    Properties sslProps = OPatchOMSEnv.jdbcProperties;
    // -pluginHome is added only for a non-null, non-empty resolved value.
    if (null != pluginHome && !pluginHome.equals("")) {
      rollbackRcuCommand.append(" ");
      rollbackRcuCommand.append("-pluginHome");
      rollbackRcuCommand.append(" ");
      rollbackRcuCommand.append(pluginHome);
    }
    // For passing dbuser as param
    if( OPatchOMSEnv.getDbUser() != null ) {
      // -dbUser follows the plugin home option when OPatchOMSEnv holds a database user.
      rollbackRcuCommand.append(" -dbUser "+OPatchOMSEnv.getDbUser());
    }
    // Reads the stores with Properties.get, which sees only entries set directly on the object and
    // not its defaults. Key store options are added only when a trust store is present.
    if(sslProps != null && sslProps.get("javax.net.ssl.trustStore") != null &&
       !"".equals(sslProps.get("javax.net.ssl.trustStore"))){
      rollbackRcuCommand.append(" -trustStore "+sslProps.get("javax.net.ssl.trustStore")
                                +" -trustStoreType "+sslProps.get("javax.net.ssl.trustStoreType"));
      if(sslProps != null && sslProps.get("javax.net.ssl.keyStore") != null &&
         !"".equals(sslProps.get("javax.net.ssl.keyStore"))){
        rollbackRcuCommand.append(" -keyStore "+sslProps.get("javax.net.ssl.keyStore")
                                  +" -keyStoreType "+sslProps.get("javax.net.ssl.keyStoreType"));
      }
    }

    // The full command line goes into the step as a single string.
    step.getCommand().add(
        new ExecutionStep.Command(rollbackRcuCommand.toString()));
    // 5. populate the run-as user of the step
    String auto_user = automationAction.getRunAs();
    // Context placeholders in the run-as value are resolved against the Oracle home context.
    String resolved_user = OMSVariableResolver.replaceContextProperties(
        auto_user, context);
    User user = new User();
    user.setValue(resolved_user);
    step.setUser(user);
    steps.add(step);
    return steps;
  }

  /**
   * True when the resolved address equals any address on any local network interface.
   */
  private boolean isLocalHost(String host) {
    try {
      InetAddress other = InetAddress.getByName(host);
      Enumeration<NetworkInterface> enumIfs = NetworkInterface
          .getNetworkInterfaces();
      while (enumIfs.hasMoreElements()) {
        NetworkInterface nif = enumIfs.nextElement();
        Enumeration<InetAddress> enumAddrs = nif.getInetAddresses();
        while (enumAddrs.hasMoreElements()) {
          InetAddress currentAddressOfLocalMachine = enumAddrs.nextElement();
          if (currentAddressOfLocalMachine.equals(other)) {
            return true;
          }
        }
      }
      return false;
    } catch (Exception e) {
      // Any exception, for instance an unresolvable name, makes the host count as remote.
      return false;
    }
  }

  /**
   * Targets are the Oracle homes matching the action's stripe.
   */
  protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph) {
   return graph.getTargets(OracleHome.class, automationAction.getStripe());
  }
}
