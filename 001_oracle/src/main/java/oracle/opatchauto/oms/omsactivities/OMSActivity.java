package oracle.opatchauto.oms.omsactivities;

/**
 * An activity (patching request) of the OMS that a patching session is run for; its id is
 * passed on to the sessions it starts (OMSPatcher.OMS_ACTIVITY_ID=<id>).
 */
public class OMSActivity
{
  private String activityID;

  public OMSActivity(String activityID)
  {
    this.activityID = activityID;
  }

  public String getActivityID()
  {
    return activityID;
  }
}
