package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Follows the states a patching session goes through. Each state has an order (1, 2, ... in the
 * session) and a default error code (BASE_ERROR_CODE + order) that becomes the patcher's exit code
 * when the session fails in that state; setErrorCode gives a more precise one. A session that
 * ends normally, or on the user's request, returns to the non-change state (order 0), where the
 * patcher's own exit code counts again.
 */
public class PatchingStateManager
{
    /**
     * State n gets 230 + n by default, so the third state gives 233.
     */
    public static final int BASE_ERROR_CODE = 230;

    private static final String[] APPLY_STATES = {
        "Prereq validations",
        "Generate configuration context of OMS instance domain",
        "Run sub-patch(es) deployment prerequisite checks",
        "Run sub-patch(es) binary prerequisite checks",
        "Generate execution steps to apply and deploy the patch(es)",
        "auto-rollback validity",
        "Patch and deploy artifacts" };

    private static final String[] ROLLBACK_STATES = {
        "Prereq validations",
        "Generate configuration context of OMS instance domain",
        "Run sub-patch(es) deployment prerequisite checks",
        "Run sub-patch(es) binary prerequisite checks",
        "Generate execution steps to rollback and undeploy the patch(es)",
        "Rollback and undeploy artifacts" };

    private static final String[] PREREQ_STATES = {
        "Prereq validations",
        "Generate configuration context of OMS instance domain",
        "Run sub-patch(es) deployment prerequisite checks",
        "Run sub-patch(es) binary prerequisite checks" };

    private final String sessionName;
    private final String patchLocation;
    private final List<String> states = new ArrayList<String>();
    /**
     * Every manager starts in the non-change state with code 0.
     */
    private PatchingState currentState = new PatchingState("Non-change state", 0, 0);

    PatchingStateManager(String sessionName, String patchLocation)
    {
        this.sessionName = sessionName;
        this.patchLocation = patchLocation;
        String[] known = new String[0];
        // The order of the tests matters: "omsrollbackprereq" ends with "prereq" and must get the
        // prereq list. A name matching none, such as "", starts with no states.
        if (sessionName.endsWith("prereq"))
            known = PREREQ_STATES;
        else if (sessionName.startsWith("omsrollback"))
            known = ROLLBACK_STATES;
        else if (sessionName.startsWith("oms"))
            known = APPLY_STATES;
        for (String s : known)
            states.add(s);
    }

    /** Enters the named state; a state not foreseen for the session is added after the others. */
    public void setCurrentState(String stateName)
    {
        // Matched by exact name. An unknown state goes after the others, so in apply (seven
        // states) it gets order 8 and code 238.
        int idx = states.indexOf(stateName);
        if (idx < 0) {
            states.add(stateName);
            idx = states.size() - 1;
        }
        // A new object each time, so a code set with setErrorCode in the previous state does not
        // carry over.
        currentState = new PatchingState(stateName, idx + 1, BASE_ERROR_CODE + idx + 1);
        OLogger.debug("Session " + sessionName + " enters state " + (idx + 1) + ": " + stateName);
    }

    public PatchingState getCurrentState()
    {
        return currentState;
    }

    public void setErrorCode(int errorCode)
    {
        // Applies only to the current state; entering another state resets the code to its
        // default.
        currentState.setCurrentErrorCode(errorCode);
    }

    public void returnToNonChangeState()
    {
        currentState = new PatchingState("Non-change state", 0, 0);
    }

    /** Why the session failed: the state it was in and its error code. */
    public String getErrorMessage()
    {
        // Order 0 means no step was in progress, so no state or code is named.
        if (currentState.getStateOrder() == 0)
            return OPatchOMSEnv.getPatcher() + " session \"" + sessionName + "\" failed.";
        return OPatchOMSEnv.getPatcher() + " failed in state \"" + currentState.getName()
            + "\" of session \"" + sessionName + "\" with error code " + currentState.getCurrentErrorCode() + ".";
    }

    /** Lists every state of the session for the given patches. */
    public void printMandatoryStates(String oracleHomePath, OPatchPatch[] patches, boolean logOnly)
    {
        print(oracleHomePath, patches, 0, "States of session \"" + sessionName + "\"", logOnly);
    }

    /** Lists the states that come after the current one. */
    public void printFollowingStates(String oracleHomePath, OPatchPatch[] patches, boolean logOnly)
    {
        // Order n is the list index of the state after the current one, so the list starts there;
        // in the non-change state (0) every state is listed.
        print(oracleHomePath, patches, currentState.getStateOrder(), "Next states of session \""
              + sessionName + "\"", logOnly);
    }

    private void print(String oracleHomePath, OPatchPatch[] patches, int after, String title,
                       boolean logOnly)
    {
        StringBuffer buff = new StringBuffer(title);
        buff.append(" on ").append(oracleHomePath);
        if (patchLocation != null && !patchLocation.equals(""))
            buff.append(" (patch location ").append(patchLocation).append(")");
        if (patches != null && patches.length > 0) {
            buff.append("\nPatches:");
            for (OPatchPatch p : patches)
                buff.append(" ").append(p.getPatchId());
        }
        buff.append("\n");
        // The printed numbers are 1-based and equal the state order.
        for (int i = after; i < states.size(); i++)
            buff.append("  ").append(i + 1).append(". ").append(states.get(i)).append("\n");
        if (logOnly)
            OLogger.printlnOnLog(buff.toString());
        else
            OLogger.println(buff.toString());
    }
}
