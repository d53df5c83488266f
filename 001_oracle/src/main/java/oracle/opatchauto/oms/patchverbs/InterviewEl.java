package oracle.opatchauto.oms.patchverbs;

/**
 * An interview variable of a patch's automation: the key its answer is stored under, the
 * question asked, its default, and whether an answer is required and typed masked.
 */
public class InterviewEl {
  private String key;
  private String question;
  /**
   * Null when the automation gives no default.
   */
  private String defaultValue;
  /**
   * Both flags stay false unless set, so a variable is optional and unmasked by default.
   */
  private boolean required;
  private boolean mask;

  public void setKeyValue(String key) {
    this.key = key;
  }

  public void setQuestionValue(String question) {
    this.question = question;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setRequiredValue(boolean required) {
    this.required = required;
  }

  public void setMaskValue(boolean mask) {
    this.mask = mask;
  }
}
