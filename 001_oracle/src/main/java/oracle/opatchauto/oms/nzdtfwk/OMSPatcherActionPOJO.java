package oracle.opatchauto.oms.nzdtfwk;

import java.util.LinkedList;

/**
 * One action (apply, rollback, deploy, update, resume ...) in the status file
 * (omspatcher_status.json), with its attempts. Written and read with Gson by OMSUtil, so the field
 * names are the file's keys.
 */
public class OMSPatcherActionPOJO {
  private String patchNumber;
  private String action;
  /**
   * The key in the file is "NZDT", in upper case, because that is the field's name.
   */
  private boolean NZDT;
  private String totalPatchExecutionTime;
  private LinkedList<ActionAttemptPOJO> attempts;

  public OMSPatcherActionPOJO(String patchNumber, String action, boolean nZDT,
                              String totalPatchExecutionTime, LinkedList<ActionAttemptPOJO> attempts) {
    this.patchNumber = patchNumber;
    this.action = action;
    this.NZDT = nZDT;
    this.totalPatchExecutionTime = totalPatchExecutionTime;
    // The caller's list is kept, not copied, so adding attempts to that list changes this action.
    this.attempts = attempts;
  }

  public String getPatchNumber() {
    return patchNumber;
  }

  public void setPatchNumber(String patchNumber) {
    this.patchNumber = patchNumber;
  }

  public String getAction() {
    return action;
  }

  public boolean isNZDT() {
    return NZDT;
  }

  public void setNZDT(boolean nZDT) {
    this.NZDT = nZDT;
  }

  public String getTotalPatchExecutionTime() {
    return totalPatchExecutionTime;
  }

  public LinkedList<ActionAttemptPOJO> getAttempts() {
    return attempts;
  }

  public void setAttempts(LinkedList<ActionAttemptPOJO> attempts) {
    this.attempts = attempts;
  }
}
