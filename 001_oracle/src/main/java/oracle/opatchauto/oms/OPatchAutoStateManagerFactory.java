package oracle.opatchauto.oms;

import java.util.Stack;

/**
 * Hands out the state manager of the running patching session. A session started inside another
 * (a commit or identical-patches update run from apply) gets its own manager, and the outer one
 * comes back when it is done. Before any session, a manager without states is in use.
 */
public class OPatchAutoStateManagerFactory
{
    private static PatchingStateManager current = new PatchingStateManager("", "");
    private static final Stack<PatchingStateManager> previous = new Stack<PatchingStateManager>();

    public static PatchingStateManager getInstance()
    {
        return current;
    }

    /** Starts the state manager of the session ("omsapply", "omsrollbackprereq", ...). */
    public static void initializeSpecifiedSessionStateMangaer(String sessionName,
                                                              String patchLocation)
    {
        // The outer manager is stacked, so nested sessions restore their managers in reverse
        // order.
        previous.push(current);
        current = new PatchingStateManager(sessionName, patchLocation);
    }

    public static void fallBackToPreviousStateManager()
    {
        // With nothing stacked, a fresh manager without states is used instead of throwing, so an
        // extra fall-back does not fail.
        current = previous.isEmpty() ? new PatchingStateManager("", "") : previous.pop();
    }
}
