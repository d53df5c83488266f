package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/**
 * A patch location recognised by OPatchPatchFactory; the subclass says which kind of patch it is.
 */
public class PatchVariant {
}
