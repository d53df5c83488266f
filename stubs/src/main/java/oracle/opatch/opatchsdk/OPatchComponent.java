/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): a component (name and version) a
 * patch applies to, from the patch's components=<name>:<version>,... key.
 */
package oracle.opatch.opatchsdk;

public class OPatchComponent {

    private final String name;
    private final String version;

    OPatchComponent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return name + ":" + version;
    }
}
