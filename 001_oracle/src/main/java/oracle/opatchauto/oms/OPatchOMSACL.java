package oracle.opatchauto.oms;

import oracle.opatchauto.oms.opatchomslogger.OLoggerACL;

/**
 * Gateway to the logger members that are not public, for the patcher's own classes outside the
 * sessions (environment, command-line parser, session helper). Other callers are refused.
 */
public class OPatchOMSACL
{
    /**
     * The caller is passed on for the access check; a refused caller gets IllegalAccessException.
     */
    public static Object invokeOLogger(Object caller, String methodName, Object[] args)
        throws IllegalAccessException
    {
        return OLoggerACL.invokeOLogger(caller, methodName, args);
    }
}
