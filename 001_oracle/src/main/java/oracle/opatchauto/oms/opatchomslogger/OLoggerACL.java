package oracle.opatchauto.oms.opatchomslogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Gateway to the logger members that are not public (log file set-up, warning list...): the
 * patching sessions call them by name. Only the patcher's own classes may use it.
 */
public class OLoggerACL
{
    /**
     * Only callers whose runtime class name starts with "oracle.opatchauto.oms." get through; a
     * null caller is refused like any other.
     */
    public static Object invokeOLogger(Object caller, String methodName, Object[] args)
        throws IllegalAccessException
    {
        if (caller == null || !caller.getClass().getName().startsWith("oracle.opatchauto.oms."))
            throw new IllegalAccessException("OLogger." + methodName + " is not accessible to "
                                             + (caller == null ? "null" : caller.getClass().getName()));
        return invoke(methodName, args);
    }

    /**
     * Calls the static OLogger method of that name whose parameters accept the arguments (int
     * parameters take Integer values). A failure inside the method is thrown again as a
     * RuntimeException.
     */
    private static Object invoke(String methodName, Object[] args) throws IllegalAccessException
    {
        // Null args count as no arguments, so only a parameterless method can match.
        Object[] a = (args == null) ? new Object[0] : args;
        // The first method that matches wins; getDeclaredMethods has no fixed order, so two
        // overloads that accept the same arguments make the choice unpredictable.
        for (Method m : OLogger.class.getDeclaredMethods()) {
            if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers())
                || !accepts(m.getParameterTypes(), a))
                continue;
            // Needed because the target methods are not public.
            m.setAccessible(true);
            try {
                return m.invoke(null, a);
            } catch (InvocationTargetException e) {
                // The cause is thrown on, so callers see the method's own exception; a checked one
                // is wrapped.
                Throwable t = e.getCause();
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                if (t instanceof Error)
                    throw (Error) t;
                throw new RuntimeException(t.getMessage(), t);
            }
        }
        throw new IllegalAccessException("OLogger has no method " + methodName + " for "
                                         + a.length + " argument(s)");
    }

    private static boolean accepts(Class<?>[] types, Object[] args)
    {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // A primitive parameter never takes null, and only int maps to its wrapper; any other
            // primitive type fails isInstance.
            if (t.isPrimitive()) {
                if (args[i] == null)
                    return false;
                if (t == int.class)
                    t = Integer.class;
            }
            // Null matches any reference parameter.
            if (args[i] != null && !t.isInstance(args[i]))
                return false;
        }
        return true;
    }
}
