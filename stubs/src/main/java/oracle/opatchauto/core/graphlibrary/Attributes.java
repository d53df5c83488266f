/*
 * Stand-in for the graph library's attribute bag (oracle.opatchauto.core.graphlibrary):
 * string keys mapped to any value, kept in insertion order.
 */
package oracle.opatchauto.core.graphlibrary;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes {

    private final Map<String, Object> attributeMap = new LinkedHashMap<String, Object>();

    public Attributes() {
    }

    /** Stores a value; an existing value of the same key is replaced. */
    public void setAttribute(String key, Object value) {
        attributeMap.put(key, value);
    }

    /** The value of the key, or null if it was never set. */
    public Object getAttribute(String key) {
        return attributeMap.get(key);
    }

    /** Used in graph dumps written to the debug log. */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer("{");
        Iterator<Map.Entry<String, Object>> it = attributeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> e = it.next();
            Object value = e.getValue();
            buff.append(e.getKey()).append("=");
            buff.append(value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value);
            if (it.hasNext()) {
                buff.append(", ");
            }
        }
        buff.append("}");
        return buff.toString();
    }
}
