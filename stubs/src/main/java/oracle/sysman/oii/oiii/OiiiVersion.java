/*
 * Stand-in for the installer's version value (oracle.sysman.oii.oiii): a dotted numeric version
 * such as 13.9.4.0.0. Missing trailing parts count as 0, so 13.1 equals 13.1.0.0.0.
 */
package oracle.sysman.oii.oiii;

public class OiiiVersion {

    private final String verString;
    private final int[] parts;

    /** Throws IllegalArgumentException when the text is not a dotted number. */
    public OiiiVersion(String version) {
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        verString = version.trim();
        String[] tokens = verString.split("\\.");
        int len = tokens.length;
        // trailing zeros are dropped so that equal versions have equal parts
        while (len > 1 && Integer.parseInt(tokens[len - 1]) == 0) {
            len--;
        }
        parts = new int[len];
        for (int i = 0; i < len; i++) {
            parts[i] = Integer.parseInt(tokens[i]);
        }
    }

    public String getVerString() {
        return verString;
    }

    public boolean laterThan(OiiiVersion other) {
        return compareTo(other) > 0;
    }

    private int compareTo(OiiiVersion other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = (i < parts.length ? parts[i] : 0);
            int b = (i < other.parts.length ? other.parts[i] : 0);
            if (a != b) {
                return (a < b ? -1 : 1);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof OiiiVersion) && compareTo((OiiiVersion) other) == 0;
    }
}
