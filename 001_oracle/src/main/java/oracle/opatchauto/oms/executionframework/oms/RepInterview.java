package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.generic.InterviewOperation;

/**
 * The repository (SYSMAN) password interview of repository driver mode: answer "reposkey" from
 * the property file (reposkey, else Sysman_pwd), a password already given, or the console. The
 * answer is also kept as the session's SYSMAN password.
 */
public class RepInterview extends InterviewOperation
{
  public RepInterview()
  {
    super("Repository Interview");
  }

  @Override
  protected String answer(String key, String prompt, boolean secured)
  {
    // A password already kept for the session wins, so once a non-empty answer is stored, later
    // calls neither read the property file nor prompt.
    String value = OPatchOMSEnv.getSysmanPwd();
    if (value == null || value.equals("")) {
      value = readProperty(key);
    }
    if (value == null || value.equals("")) {
      value = readProperty("Sysman_pwd");
    }
    if (value == null || value.equals("")) {
      // Always asked as secured, whatever the caller passed.
      value = super.answer(key, prompt, true);
    }
    // An empty answer is not kept, so the next call tries the file and the console again.
    if (value != null && !value.equals("")) {
      OPatchOMSEnv.setSysmanPwd(value);
    }
    return value;
  }
}
