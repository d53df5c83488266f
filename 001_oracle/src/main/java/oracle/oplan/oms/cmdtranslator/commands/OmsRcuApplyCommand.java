/*
 * Turns an RcuApply action into one execution step that runs emctl applypatch repos on the host of
 * the local OMS. The nested Builder returns this command only for RcuApply actions.
 * generateExecutionSteps then resolves the paths and picks an OMS from the graph, walks to its
 * Oracle home and host, fills the step context, builds the command line and sets the run-as user.
 * The command line also depends on static OPatchOMSEnv settings: NZDT mode, the original home, the
 * database user and the JDBC SSL properties.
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
import oracle.opatch.system.automation.jaxb.RcuApply;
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

public class OmsRcuApplyCommand extends Command {
  public OmsRcuApplyCommand(ActionType automationAction) { super(automationAction); }

  /**
   * Any other action type gets null, which signals that this builder does not apply.
   */
  public static class Builder implements CommandBuilder {
    public Command getCommand(ActionType actionType, Strategy strategy) {
      if (!(actionType instanceof RcuApply)) {
        return null;
      }
      return new OmsRcuApplyCommand(actionType);
    }
  }

  public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
    List<ExecutionStep> steps = new ArrayList<ExecutionStep>();

    RcuApply rcuApplyAction = (RcuApply) automationAction;

    // Global GC context placeholders are replaced first, then the path is converted to the
    // platform's separator form; the plugin home below is handled the same way.
    String rcuReference = OPlanUtils
        .getPlatformDependentPath(OMSVariableResolver
            .replaceGlobalGCContextProperties(rcuApplyAction.getRcuReference()));

    String pluginHome = OPlanUtils
        .getPlatformDependentPath(OMSVariableResolver
            .replaceGlobalGCContextProperties(rcuApplyAction.getPluginHome()));

    // 1. Pick the local OMS
    AbstractBaseTarget target = null;
    // Each OMS vertex becomes the candidate before the locality test. The loop stops at the first
    // OMS listening on this machine; if none is local, the last OMS visited stays selected.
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

    // The context built from the chosen Oracle home serves as the step properties and later
    // resolves the run-as user.
    ContextPopulator contextPopulator = new OMSContextPopulator();
    CommandContext context = contextPopulator.populateContext(graph, oh);

    // 4. Create the ExecutionStep
    ExecutionStep step = new ExecutionStep(automationAction);
    step.setStepProperties(context);
    step.setHost(host);

    StringBuffer updateRCUCommand ;
    // In NZDT mode the emctl path starts from the original home held in OPatchOMSEnv instead of
    // the graph's Oracle home.
    if(OPatchOMSEnv.isNZDTMode()) {
      updateRCUCommand =  new StringBuffer(OPatchOMSEnv.getOriginalHome());
    } else {
      updateRCUCommand = new StringBuffer(oh.getPath());
    }
    updateRCUCommand.append(File.separator);
    // Example on a non-Windows host with home /u01/oms, patch home /p/rcu, no plugin home, no
    // database user and NZDT off: /u01/oms/bin/emctl applypatch repos -patchHome /p/rcu -rpu
    // false.
    updateRCUCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin");
    updateRCUCommand.append(File.separator);
    updateRCUCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
    updateRCUCommand.append(" ");

    updateRCUCommand.append("applypatch repos -patchHome");
    updateRCUCommand.append(" ");
    updateRCUCommand.append(rcuReference);
    Properties sslProps = OPatchOMSEnv.jdbcProperties;
    if (null != pluginHome && !pluginHome.equals("")) {
      updateRCUCommand.append(" ");
      updateRCUCommand.append("-pluginHome");
      updateRCUCommand.append(" ");
      updateRCUCommand.append(pluginHome);
    }
    // If NZDT is in progress.
    updateRCUCommand.append(" -rpu "+OPatchOMSEnv.isNZDTMode());

    // For passing dbuser as param
    if( OPatchOMSEnv.getDbUser() != null ) {
      // Options end up in this order: patch home, plugin home, -rpu, -dbUser, then the store
      // options.
      updateRCUCommand.append(" -dbUser "+OPatchOMSEnv.getDbUser());
    }

    // Trust store options need a non-empty trust store property, and the key store is checked only
    // inside this branch, so a key store is never passed without a trust store.
    if(sslProps != null && sslProps.getProperty("javax.net.ssl.trustStore") != null &&
       !"".equals(sslProps.getProperty("javax.net.ssl.trustStore"))){
      updateRCUCommand.append(" -trustStore "+sslProps.getProperty("javax.net.ssl.trustStore")
                              +" -trustStoreType "+sslProps.getProperty("javax.net.ssl.trustStoreType"));
      if(sslProps != null && sslProps.getProperty("javax.net.ssl.keyStore") != null &&
         !"".equals(sslProps.getProperty("javax.net.ssl.keyStore"))){
        updateRCUCommand.append(" -keyStore "+sslProps.getProperty("javax.net.ssl.keyStore")
                                +" -keyStoreType "+sslProps.getProperty("javax.net.ssl.keyStoreType"));
      }
    }

    step.getCommand().add(
        new ExecutionStep.Command(updateRCUCommand.toString()));
    // 5. populate the run-as user of the step
    String auto_user = automationAction.getRunAs();
    // The run-as value may contain context placeholders, which are resolved against the Oracle
    // home context.
    String resolved_user = OMSVariableResolver.replaceContextProperties(
        auto_user, context);
    User user = new User();
    user.setValue(resolved_user);
    step.setUser(user);
    steps.add(step);
    return steps;
  }

  /**
   * Resolves the name and compares it with every address of every local network interface,
   * returning true on the first equal address.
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
      // Any failure, such as a name that does not resolve or interfaces that cannot be listed,
      // counts as not local.
      return false;
    }
  }

  protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph) {
    return graph.getTargets(OracleHome.class, automationAction.getStripe());
  }
}
