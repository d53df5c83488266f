/*
 * Stand-in for the patching SDK's home collection (oracle.opatch.opatchsdk.homecollection): an
 * installed patch with the bugs it fixes (bugs= key of its inventory record).
 */
package oracle.opatch.opatchsdk.homecollection;

import java.util.List;

public class InstalledPatch {

    private final List<FixedBug> fixedBugs;

    InstalledPatch(List<FixedBug> fixedBugs) {
        this.fixedBugs = fixedBugs;
    }

    public List<FixedBug> getFixedBugs() {
        return fixedBugs;
    }

    public static class FixedBug {

        private final String bugId;

        FixedBug(String bugId) {
            this.bugId = bugId;
        }

        public String getBugId() {
            return bugId;
        }
    }
}
