/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): options of an napply analysis. Only
 * the defaults exist; the analysis in OPatchTarget needs none.
 */
package oracle.opatch.opatchsdk;

public class OPatchNApplyOptions {

    public OPatchNApplyOptions() {
    }
}
