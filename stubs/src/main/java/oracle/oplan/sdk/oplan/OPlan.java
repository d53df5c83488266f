// Stand-in for the planning engine: the engine singleton (version, environment, system, per-thread state).
package oracle.oplan.sdk.oplan;

import java.util.IdentityHashMap;
import java.util.Map;

import model.SystemInstance;

import oracle.oplan.sdk.graphlib.ConfigGraph;

public class OPlan {
  private static final String VERSION = "1.0.0";
  private static OPlan instance;

  // Per thread: the configuration graph built for each system instance planned in this thread.
  private final ThreadLocal<Map<SystemInstance, ConfigGraph>> threadContext = new ThreadLocal<Map<SystemInstance, ConfigGraph>>();
  private final OPlanEnv env = new OPlanEnv();
  private SystemInstance systemInstance;

  private OPlan() {
  }

  public static synchronized OPlan getInstance() {
    if (instance == null) {
      instance = new OPlan();
    }
    return instance;
  }

  /**
   * Forgets what this thread has built, so the next plan starts afresh.
   */
  public void cleanupThreadContext() {
    threadContext.remove();
  }

  public String getVersionInfo() {
    return VERSION;
  }

  public OPlanEnv getOPlanEnv() {
    return env;
  }

  public SystemInstance getSystemInstance() {
    return systemInstance;
  }

  public void setSystemInstance(SystemInstance s) {
    systemInstance = s;
  }

  /**
   * The configuration graph of a system instance, built once per thread until the context is cleaned.
   */
  public ConfigGraph getConfigGraph(SystemInstance s) {
    Map<SystemInstance, ConfigGraph> graphs = threadContext.get();
    if (graphs == null) {
      graphs = new IdentityHashMap<SystemInstance, ConfigGraph>();
      threadContext.set(graphs);
    }
    ConfigGraph graph = graphs.get(s);
    if (graph == null) {
      graph = new ConfigGraph(s);
      graphs.put(s, graph);
    }
    return graph;
  }
}
