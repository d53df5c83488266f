package oracle.oplan.oms.engine;

import model.common.OracleHome;

import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.graphlib.ConfigGraph;

/**
 * The variables of a step that runs in an OMS Oracle home: ORACLE_HOME (its path).
 */
public class OMSContextPopulator implements ContextPopulator {

  /**
   * The graph is not used; home must not be null, and ORACLE_HOME is the only variable set.
   */
  public CommandContext populateContext(ConfigGraph graph, OracleHome home) {
    CommandContext context = new CommandContext();
    context.setProperty(OMSVariableResolver.ORACLE_HOME_VARIABLE, home.getPath());
    return context;
  }
}
