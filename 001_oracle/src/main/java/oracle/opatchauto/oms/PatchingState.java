package oracle.opatchauto.oms;

/**
 * One state (step) of a patching session: its name, its place in the session (0 is the
 * non-change state, in which nothing of the system is being changed) and the error code the
 * patcher exits with when the session fails in it.
 */
public class PatchingState
{
    private final String name;
    private final int stateOrder;
    /**
     * Not final: setErrorCode on the manager replaces the default code of the current state.
     */
    private int currentErrorCode;

    /**
     * Package-private, so only classes of this package create states.
     */
    PatchingState(String name, int stateOrder, int errorCode)
    {
        this.name = name;
        this.stateOrder = stateOrder;
        this.currentErrorCode = errorCode;
    }

    public String getName()
    {
        return name;
    }

    public int getStateOrder()
    {
        return stateOrder;
    }

    public int getCurrentErrorCode()
    {
        return currentErrorCode;
    }

    void setCurrentErrorCode(int errorCode)
    {
        currentErrorCode = errorCode;
    }
}
