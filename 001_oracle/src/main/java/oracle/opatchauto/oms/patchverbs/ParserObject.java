/*
 * Holds what was read from one automation file: its file name, its interview variables and one
 * list for each action kind. Every list is created empty with the object, so none is null, and
 * each add method appends to its own list only, keeping the order of the calls with no check for
 * null or duplicates.
 */
package oracle.opatchauto.oms.patchverbs;

import java.util.ArrayList;
import java.util.List;

/**
 * The automation of one automation file, read into its interview variables and, in the order of
 * the file, its actions of each kind.
 */
public class ParserObject {
  /**
   * Null until setFileName is called.
   */
  private String fileName;
  private List<InterviewEl> interviewElements = new ArrayList<InterviewEl>();
  private List<CommandActionEl> commandActionElements = new ArrayList<CommandActionEl>();
  private List<GCLifecycleActionEl> lifeCycleActionElements = new ArrayList<GCLifecycleActionEl>();
  private List<GCRcuApplyActionEl> rcuApplyActionElements = new ArrayList<GCRcuApplyActionEl>();
  /**
   * Rollback actions go to a list of their own even though their type extends the apply action,
   * because only addOMSRcuRollbackActionElement fills it.
   */
  private List<GCRcuRollbackActionEl> rcuRollbackActionElements = new ArrayList<GCRcuRollbackActionEl>();
  private List<GCRegisterActionEl> registerActionElements = new ArrayList<GCRegisterActionEl>();
  /**
   * Kept apart from registerActionElements in the same way: only addOMSDeRegisterActionElement
   * fills it.
   */
  private List<GCDeRegisterActionEl> deRegisterActionElements = new ArrayList<GCDeRegisterActionEl>();
  private List<GCRepManagerActionEl> repManagerActionElements = new ArrayList<GCRepManagerActionEl>();

  public void setFileName(String name) {
    this.fileName = name;
  }

  /**
   * Interview variables keep the order they are added in.
   */
  public void addInterviewElement(InterviewEl inter) {
    interviewElements.add(inter);
  }

  public void addCommandActionElement(CommandActionEl ca) {
    commandActionElements.add(ca);
  }

  public void addOMSLifeCycleActionElement(GCLifecycleActionEl lel) {
    lifeCycleActionElements.add(lel);
  }

  public void addOMSRcuApplyActionElement(GCRcuApplyActionEl rcuApplyEl) {
    rcuApplyActionElements.add(rcuApplyEl);
  }

  public void addOMSRcuRollbackActionElement(GCRcuRollbackActionEl rcuRollbackEl) {
    rcuRollbackActionElements.add(rcuRollbackEl);
  }

  public void addOMSRegisterActionElement(GCRegisterActionEl registerEl) {
    registerActionElements.add(registerEl);
  }

  public void addOMSDeRegisterActionElement(GCDeRegisterActionEl deregisterEl) {
    deRegisterActionElements.add(deregisterEl);
  }

  public void addOMSRepManagerActionElement(GCRepManagerActionEl repManagerEl) {
    repManagerActionElements.add(repManagerEl);
  }
}
