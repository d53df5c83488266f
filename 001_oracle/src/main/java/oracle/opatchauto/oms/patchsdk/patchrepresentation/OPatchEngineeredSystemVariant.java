package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/**
 * A system patch: a directory with bundle.properties and one sub-directory per sub-patch.
 */
public class OPatchEngineeredSystemVariant extends PatchVariant {
}
