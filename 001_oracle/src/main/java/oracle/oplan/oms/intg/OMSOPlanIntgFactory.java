package oracle.oplan.oms.intg;

import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.oplan.oms.cmdtranslator.commands.OmsRcuApplyCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsRcuRollbackCommand;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.intg.OPlanIntgFactory;

/**
 * The OMS integration of the planning engine: the OMS's own translations of automation actions
 * (repository RCU apply and rollback); the engine translates the other actions itself.
 */
public class OMSOPlanIntgFactory implements OPlanIntgFactory {
  /**
   * The product driver is accepted but not kept.
   */
  public OMSOPlanIntgFactory(ProductDriverWrapper productDriver) {
  }

  /**
   * A new list on each call, apply builder before rollback; actions not built here are translated
   * by the engine itself.
   */
  public List<CommandBuilder> getCommandBuilders() {
    List<CommandBuilder> builders = new ArrayList<CommandBuilder>();
    builders.add(new OmsRcuApplyCommand.Builder());
    builders.add(new OmsRcuRollbackCommand.Builder());
    return builders;
  }
}
