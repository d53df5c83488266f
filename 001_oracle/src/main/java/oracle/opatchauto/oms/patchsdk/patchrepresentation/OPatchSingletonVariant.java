package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/**
 * A single (one-off) patch: a directory with etc/config/patch.properties.
 */
public class OPatchSingletonVariant extends PatchVariant {
}
