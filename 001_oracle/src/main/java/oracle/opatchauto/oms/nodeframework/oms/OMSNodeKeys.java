/*
 * Holds only public static final String constants, with no state or methods, whose names end in
 * NODE or EDGE or name a single action such as UPDATE_LCM_USER. In the first block every value
 * repeats its constant name exactly. From TOP_LEVEL_GC_NODE on, the values are mixed-case strings
 * that differ from the names. Callers refer to these exact string values, so changing a value
 * changes the key everywhere it is used, while renaming a constant does not.
 */
package oracle.opatchauto.oms.nodeframework.oms;

public class OMSNodeKeys {
    /**
     * In the NZDT constants and the rest of this upper-case block, each value is identical to its
     * constant name.
     */
    public static final String NZDT_CREATE_EDITION_NODE = "NZDT_CREATE_EDITION_NODE";
    public static final String NZDT_SWITCH_EDITION_NODE = "NZDT_SWITCH_EDITION_NODE";
    public static final String NZDT_ACTIVATE_MRS_NODE = "NZDT_ACTIVATE_MRS_NODE";
    public static final String NZDT_RECOMPILE_NODE = "NZDT_RECOMPILE_NODE";
    public static final String NZDT_SUBMIT_JOB_NODE = "NZDT_SUBMIT_JOB_NODE";
    public static final String NZDT_ACQUIRE_LOCK_NODE = "NZDT_ACQUIRE_LOCK_NODE";
    public static final String NZDT_RELEASE_LOCK_NODE = "NZDT_RELEASE_LOCK_NODE";
    public static final String NZDT_PROMPT_BACKUP_NODE = "NZDT_PROMPT_BACKUP_NODE";

    /**
     * START and STOP share the same suffix, so the two keys differ only in their first word.
     */
    public static final String START_BLACKOUT_TARGETS_NODE = "START_BLACKOUT_TARGETS_NODE";
    public static final String STOP_BLACKOUT_TARGETS_NODE = "STOP_BLACKOUT_TARGETS_NODE";

    /**
     * These two keys differ only in NZDT versus DOWNTIME in the middle of the string.
     */
    public static final String PATCH_POST_NZDT_ACTION_NODE = "PATCH_POST_NZDT_ACTION_NODE";
    public static final String PATCH_POST_DOWNTIME_ACTION_NODE = "PATCH_POST_DOWNTIME_ACTION_NODE";

    public static final String UPD_FLAG_VALUE_NODE = "UPD_FLAG_VALUE_NODE";

    /**
     * Both RESET keys follow the same RESET_<item>_NODE pattern as UPD_FLAG_VALUE_NODE above.
     */
    public static final String RESET_FLAG_VALUE_NODE = "RESET_FLAG_VALUE_NODE";
    public static final String RESET_JOB_QUEUE_NODE = "RESET_JOB_QUEUE_NODE";

    public static final String NZDT_SET_JOB_QUEUE_TO_ZERO_NODE = "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE";

    /**
     * START and END keys are a matched pair that differ only in that word.
     */
    public static final String REGISTER_START_OP_NODE = "REGISTER_START_OP_NODE";
    public static final String REGISTER_END_OP_NODE = "REGISTER_END_OP_NODE";
    public static final String RUN_TMCLIENT_API_NODE = "RUN_TMCLIENT_API_NODE";

    public static final String UPDATE_LCM_USER = "UPDATE_LCM_USER";

    /**
     * From here on, values are mixed-case text distinct from the constant names, so a lookup must
     * use the value, not the name.
     */
    public static final String TOP_LEVEL_GC_NODE = "Top_Level_GC_Node";
    public static final String OMS_LOCAL_NODE = "OMS_Local_Node";
    public static final String APPLY_PATCH_NODE = "Apply_Patch_Node";
    public static final String ROLLBACK_PATCH_NODE = "Rollback_Patch_Node";
    public static final String APPLY_PATCH_PREREQS_NODE = "Apply_Patch_Prerequisites_Node";
    public static final String ROLLBACK_PATCH_PREREQS_NODE = "Rollback_Patch_Prerequisites_Node";
    /**
     * The AUTO prefix is upper-case while the rest of the value is mixed-case.
     */
    public static final String AUTO_ROLLBACKABLE_PREREQS_NODE = "AUTO_Rollbackable_Prerequisites_Node";
    public static final String APPLY_PATCH_CONFLICT_PREREQS_NODE = "Apply_Patch_Conflict_Prerequisites_Node";
    public static final String ROLLBACK_PATCH_OH_MAP_COMMIT_NODE = "Rollback_Patch_OH_Map_Commit_node";
    public static final String APPLY_PATCH_OH_MAP_COMMIT_NODE = "Apply_Patch_OH_Map_Commit_Node";
    public static final String APPLY_IDENTICAL_PATCHES_UPDATE_NODE = "Apply_Identical_Patches_Update_Node";
    public static final String OMS_EDGE = "OMS_Edge";
    /**
     * This value is the same string as OMS_LOCAL_NODE, so the two constants are interchangeable as
     * keys.
     */
    public  static final String OMS_NODE="OMS_Local_Node";
    /**
     * These two keys share the Generic_Command prefix and differ only in the node and edge suffix.
     */
    public static final String COMMAND_NODE="Generic_Command_node";
    public static final String COMMAND_EDGE="Generic_Command_edge";
    /**
     * Local and remote apply keys each come with a matching Prerequisites counterpart.
     */
    public static final String OMS_LOCAL_APPLY_NODE = "OMS_Local_Apply_Node";
    public static final String OMS_LOCAL_APPLY_PREREQ_NODE = "OMS_Local_Apply_Prerequisites_Node";
    public static final String OMS_REMOTE_APPLY_NODE = "OMS_Remote_Apply_Node";
    public static final String OMS_REMOTE_APPLY_PREREQ_NODE = "OMS_Remote_Apply_Prerequisites_Node";
    /**
     * RCU, MRS and lifecycle keys follow the same split into a prerequisites node and an update or
     * action node.
     */
    public static final String RCU_UPDATE_PREREQS_NODE = "Rcu_Update_Prerequisites_Node";
    public static final String RCU_UPDATE_NODE = "Rcu_Update_Node";
    public static final String MRS_UPDATE_PREREQS_NODE = "MRS_Update_Prerequisites_Node";
    public static final String MRS_UPDATE_NODE = "MRS_Update_Node";
    public static final String OMS_LIFECYCLE_NODE = "Oms_Lifecycle_Node";
    public static final String OMS_LIFECYCLE_PREREQ_NODE = "Oms_Lifecycle_Prerequisites_Node";
    public static final String INTERVIEW_NODE = "Interview_Node";
    public static final String INTERVIEW_REP_NODE = "Interview_Rep_Node";
    /**
     * Prerequisite checks from here on are declared as node and edge pairs whose values share a
     * prefix.
     */
    public static final String ADMIN_SERVER_PREREQ_NODE = "Admin_Server_Prerequisites_Node";
    public static final String ADMIN_SERVER_PREREQ_EDGE = "Admin_Server_Prerequisites_Edge";
    public static final String REPOS_PREREQ_NODE = "Repository_Prerequisites_Node";
    public static final String REPOS_PREREQ_EDGE = "Repository_Prerequisites_Edge";
    /**
     * Edge values here mostly carry an OMS_ prefix that the matching node values may lack, as with
     * RCU_UPDATE_EDGE against RCU_UPDATE_NODE.
     */
    public static final String OMS_APPLY_EDGE = "OMS_Apply_Edge";
	public static final String EXTRA_EDGE = "Extra_Edge";
    public static final String OMS_LIFECYCLE_EDGE = "OMS_Lifecycle_Edge";
    public static final String RCU_UPDATE_EDGE = "OMS_Rcu_Update_Edge";
    public static final String MRS_UPDATE_EDGE = "OMS_MRS_Update_Edge";
    public static final String INTERVIEW_EDGE = "Interview_Edge";
    public static final String INTERVIEW_REP_EDGE = "Interview_Rep_Edge";
    /**
     * Rollback has local and remote node keys but no edge constants of its own.
     */
    public static final String OMS_LOCAL_ROLLBACK_NODE = "OMS_Local_Rollback_Node";
    public static final String OMS_REMOTE_ROLLBACK_NODE = "OMS_Remote_Rollback_Node";
    /**
     * Node and edge pairs from here to the end share a prefix and differ only in the final Node or
     * Edge.
     */
    public static final String REP_MANAGER_NODE = "OMS_Rep_Manager_Node";
    public static final String REP_MANAGER_EDGE = "OMS_Rep_Manager_Edge";
    public static final String CHECK_SWLIB_NODE = "Check_Swlib_Configuration_Node";
    public static final String CHECK_SWLIB_EDGE = "Check_Swlib_Configuration_Edge";
    public static final String CHECK_PROCEDURES_NODE = "Check_Active_Procedures_Node";
    public static final String CHECK_PROCEDURES_EDGE = "Check_Active_Procedures_Edge";
    public static final String STAND_BY_OMS_PREREQ_NODE = "Check_Stand_By_OMS_Status_Node";
    public static final String STAND_BY_OMS_PREREQ_EDGE = "Check_Stand_By_OMS_Status_Edge";
    public static final String OMS_PREREQ_NODE = "OMS_Prereq_Node";
    public static final String OMS_PREREQ_EDGE = "omS_Prereq_Edge";
    /**
     * The values of this pair include a platform word that the constant names leave out.
     */
    public static final String STOP_ADMIN_SERVER_NODE = "stop_admin_server_for_windows_Node";
    public static final String STOP_ADMIN_SERVER_EDGE = "stop_admin_server_for_windows_Edge";
    public static final String OMS_COPY_PATCH_NODE = "OMS_Copy_Patch_Node";
    public static final String OMS_COPY_PATCH_EDGE = "OMS_Copy_Patch_Edge";
}
