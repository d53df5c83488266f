// Stand-in for the planning engine: the product integration that supplies command builders.
package oracle.oplan.sdk.intg;

import java.util.List;

import oracle.oplan.sdk.cmdtranslator.CommandBuilder;

public interface OPlanIntgFactory {
  /**
   * Builders asked, in order, to translate each automation action; the first non-null command wins.
   */
  List<CommandBuilder> getCommandBuilders();
}
