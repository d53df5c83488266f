package oracle.opatchauto.oms.patchverbs;

/**
 * An OMS metadata (MRS) de-register action of the automation: the same elements as the register
 * action (service, register file or list, plugin id).
 */
public class GCDeRegisterActionEl extends GCRegisterActionEl {
}
