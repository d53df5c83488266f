/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): result of an napply/nrollback
 * analysis made by OPatchTarget.
 */
package oracle.opatch.opatchsdk;

import java.util.List;

public interface IAnalysisReport {

    /** Patches that would be applied (never null; empty for a rollback analysis). */
    List<OPatchPatch> getNApplyPatches();

    /** Installed patches that would be rolled back (never null). */
    List<OPatchPatch> getNRollbackPatches();
}
