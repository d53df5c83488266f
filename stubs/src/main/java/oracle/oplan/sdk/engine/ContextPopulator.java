// Stand-in for the planning engine: fills the variable context of a home.
package oracle.oplan.sdk.engine;

import model.common.OracleHome;

import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public interface ContextPopulator {
  CommandContext populateContext(ConfigGraph graph, OracleHome home);
}
