// Stand-in for the planning engine: the configuration graph of a system (OMS instances, their Oracle
// homes and the hosts those run on), built from the system model.
package oracle.oplan.sdk.graphlib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;

import oracle.opatch.system.automation.jaxb.Stripe;

public class ConfigGraph {
  /** home type of the Oracle homes this graph holds (all are OMS homes) */
  private static final String OMS_HOME_TYPE = "oms";

  private final List<AbstractBaseTarget> vertices = new ArrayList<AbstractBaseTarget>();
  // undirected: each edge is kept in the lists of both ends
  private final Map<AbstractBaseTarget, List<AbstractBaseTarget>> edges = new IdentityHashMap<AbstractBaseTarget, List<AbstractBaseTarget>>();

  /**
   * One vertex per OMS (primary and standby), per Oracle home of an OMS and per host (by name), with
   * edges OMS - Oracle home - host.
   */
  public ConfigGraph(SystemInstance instance) {
    if (instance == null || instance.getEntities() == null) {
      return;
    }
    for (BaseClass entity : instance.getEntities()) {
      if (!(entity instanceof OMSSystem)) {
        continue;
      }
      OMSSystem omsSystem = (OMSSystem) entity;
      addOMSs(omsSystem.getPrimaryOMSs());
      addOMSs(omsSystem.getStandByOMSs());
    }
  }

  private void addOMSs(List<OMS> omss) {
    if (omss == null) {
      return;
    }
    for (OMS oms : omss) {
      addVertex(oms);
      OMSHome home = oms.getOMSHome();
      if (home == null) {
        continue;
      }
      addVertex(home);
      addEdge(oms, home);
      String hostName = null;
      if (oms.getEMplatform() != null && oms.getEMplatform().getWLServer() != null) {
        hostName = oms.getEMplatform().getWLServer().getListenAddress();
      }
      if (hostName != null) {
        addEdge(home, getHost(hostName));
      }
    }
  }

  private Host getHost(String hostName) {
    for (AbstractBaseTarget t : vertices) {
      if (t instanceof Host && hostName.equals(((Host) t).getHostName())) {
        return (Host) t;
      }
    }
    Host host = new Host();
    host.setHostName(hostName);
    addVertex(host);
    return host;
  }

  private void addVertex(AbstractBaseTarget t) {
    if (edges.containsKey(t)) {
      return;
    }
    vertices.add(t);
    edges.put(t, new ArrayList<AbstractBaseTarget>());
  }

  private void addEdge(AbstractBaseTarget a, AbstractBaseTarget b) {
    edges.get(a).add(b);
    edges.get(b).add(a);
  }

  /**
   * All targets, in the order they were added.
   */
  public Collection<AbstractBaseTarget> getVertices() {
    return vertices;
  }

  /**
   * Neighbours of a target that are of the given type; empty when there are none.
   */
  public <T extends AbstractBaseTarget> List<T> getConnectedTargets(AbstractBaseTarget t, Class<T> type) {
    List<T> result = new ArrayList<T>();
    List<AbstractBaseTarget> neighbours = edges.get(t);
    if (neighbours != null) {
      for (AbstractBaseTarget n : neighbours) {
        if (type.isInstance(n)) {
          result.add(type.cast(n));
        }
      }
    }
    return result;
  }

  /**
   * Targets of the given type. A stripe naming a home type keeps Oracle homes only when it names
   * the OMS home type; a stripe without one keeps all.
   */
  public List<AbstractBaseTarget> getTargets(Class<? extends AbstractBaseTarget> type, Stripe stripe) {
    List<AbstractBaseTarget> result = new ArrayList<AbstractBaseTarget>();
    String homeType = stripe == null ? null : stripe.getHomeType();
    if (homeType != null && !homeType.trim().equals("") && OracleHome.class.isAssignableFrom(type)
        && !homeType.trim().equalsIgnoreCase(OMS_HOME_TYPE)) {
      return result;
    }
    for (AbstractBaseTarget t : vertices) {
      if (type.isInstance(t)) {
        result.add(t);
      }
    }
    return result;
  }
}
