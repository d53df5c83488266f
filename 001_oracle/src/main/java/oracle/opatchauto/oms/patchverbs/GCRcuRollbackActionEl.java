package oracle.opatchauto.oms.patchverbs;

/**
 * A repository (RCU) rollback action of the automation: the same elements as the apply action
 * (patch home of the repository artifact, plugin home).
 */
public class GCRcuRollbackActionEl extends GCRcuApplyActionEl {
}
