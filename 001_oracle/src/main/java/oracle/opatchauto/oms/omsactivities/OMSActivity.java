package oracle.opatchauto.oms.omsactivities;

/**
 * An activity (patching request) of the OMS that a patching session is run for; its id is
 * passed on to the sessions it starts (OMSPatcher.OMS_ACTIVITY_ID=<id>). No session of this
 * patcher is started for one, so there is no id to pass on.
 */
public class OMSActivity
{
  public String getActivityID()
  {
    // Always null, for every caller.
    return null;
  }
}
