package oracle.opatchauto.oms;

/**
 * Marker type of a patching session's progress record; the apply session only declares it.
 */
public class SessionTracker
{
}
