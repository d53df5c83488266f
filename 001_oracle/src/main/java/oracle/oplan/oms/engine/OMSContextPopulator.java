package oracle.oplan.oms.engine;

import java.util.List;

import model.common.Host;
import model.common.OracleHome;
import model.oms.OMSHome;

import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.graphlib.ConfigGraph;

/**
 * The variables of a step that runs in an OMS Oracle home: ORACLE_HOME (its path), HOST_NAME
 * (the host it is on) and, for an OMS home, OMS_HOME_NAME.
 */
public class OMSContextPopulator implements ContextPopulator {

  public OMSContextPopulator() {
  }

  public CommandContext populateContext(ConfigGraph graph, OracleHome home) {
    CommandContext context = new CommandContext();
    if (home == null) {
      return context;
    }
    context.setProperty(OMSVariableResolver.ORACLE_HOME_VARIABLE, home.getPath());
    List<Host> hosts = graph.getConnectedTargets(home, Host.class);
    if (!hosts.isEmpty()) {
      context.setProperty("HOST_NAME", hosts.get(0).getHostName());
    }
    if ((home instanceof OMSHome) && (((OMSHome) home).getHomeName() != null)) {
      context.setProperty("OMS_HOME_NAME", ((OMSHome) home).getHomeName());
    }
    return context;
  }
}
