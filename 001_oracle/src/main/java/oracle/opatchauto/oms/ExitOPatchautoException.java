package oracle.opatchauto.oms;

/**
 * Ends the patching session early, e.g. when the user answers "no" to a prompt; the message says
 * why. The session goes back to its non-change state and reports the message.
 */
public class ExitOPatchautoException extends RuntimeException
{
    /**
     * Sessions rethrow it unwrapped so that its message reaches the user unchanged.
     */
    public ExitOPatchautoException(String message)
    {
        super(message);
    }
}
