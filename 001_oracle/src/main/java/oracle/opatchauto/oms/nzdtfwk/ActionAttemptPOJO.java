package oracle.opatchauto.oms.nzdtfwk;

/**
 * One attempt of an action in the status file (omspatcher_status.json). Written and read with
 * Gson by OMSUtil, so the field names are the file's keys.
 */
public class ActionAttemptPOJO {
  private String startTime;
  private String endTime;
  private String status;

  /**
   * Gson fills the fields directly, so renaming a field breaks reading status files already
   * written.
   */
  public ActionAttemptPOJO(String startTime, String endTime, String status) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.status = status;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
