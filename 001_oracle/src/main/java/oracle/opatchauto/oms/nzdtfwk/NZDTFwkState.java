/*
 * Declares a fixed list of NZDT framework step constants with no fields or methods. ordinal() and
 * compareTo follow declaration order, so inserting or reordering constants changes any
 * ordinal-based use.
 */
package oracle.opatchauto.oms.nzdtfwk;

/* The enumerations for the NZDT framework states */

public enum NZDTFwkState {
         NZDT_PREDOWNTIME_CREATE_EDITION,
         MGMT_PATCH_POST_NZDT_ACTION,
         MGMT_PATCH_POST_DOWNTIME_ACTION,
         NZDT_DOWNTIME_SWITCH_EDITION,
         NZDT_DOWNTIME_ACTIVATE_MRS,
         NZDT_DOWNTIME_RECOMPILE,
         MULTIOMS_SUBMIT_JOB,
         NZDT_ACQUIRE_LOCK,
         NZDT_RELEASE_LOCK,
         START_BLACKOUT_TARGETS,
         STOP_BLACKOUT_TARGETS,
         UPD_FLAG_VALUE,
         RESET_FLAG_VALUE,
         RESET_JOB_QUEUE,
         NZDT_PROMPT_FOR_BACKUP,
         NZDT_SET_JOB_QUEUE_TO_ZERO,
         REGISTER_START_OP,
         REGISTER_END_OP,
         RUN_TMCLIENT_API,
         UPDATE_LCM_USER
}
