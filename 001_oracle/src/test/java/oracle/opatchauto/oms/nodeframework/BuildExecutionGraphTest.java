/*
 * Builds graphs with BuildExecutionGraph and checks how they run and how their nodes are linked.
 * The first test creates a temporary home whose OPatch/opatch shell script logs each patch id it
 * gets and exits 1 for 1002. It builds the wrapper graph for three one-off patches, runs it by
 * link order, and checks the log, the error queue and the steps left for a resume. The other two
 * tests share buildApplyGraph, which sets static OPatchOMSEnv state and a system property and then
 * initialises the repository driver before building. They read link numbers off the edges that
 * leave the OMS vertex.
 */
package oracle.opatchauto.oms.nodeframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the wrapper graph of three one-off patches (one command node each, link numbers 0, 1, 2)
 * against a stand-in home whose OPatch/opatch records the patch it is asked to apply and fails for
 * the second one; and builds the automated apply graph of one OMS the way an apply session does.
 */
public class BuildExecutionGraphTest
{
  /**
   * JUnit gives each test its own root folder, and newFolder throws if the folder already exists.
   * So buildApplyGraph can run only once per test, because it always creates the folder "auto".
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static void write(File file, String text) throws Exception
  {
    // Creates the missing parent folders so nested paths such as inventory/featuresets.properties
    // can be written; the boolean it returns is ignored.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void nodesRunInLinkOrderAndAFailureStopsTheRun() throws Exception
  {
    File home = tmp.newFolder("oms");
    write(new File(home, "inventory/featuresets.properties"), "oracle.sysman.top.oms=oracle.sysman.top.oms:13.5.0.0.0\n");
    // The inventory reader in this document treats a feature set as core (type null) only when
    // each of its components has a folder under inventory/Components. Without this folder,
    // oracle.sysman.top.oms would be read as a "plugin" set.
    new File(home, "inventory/Components/oracle.sysman.top.oms/13.5.0.0.0").mkdirs();
    write(new File(home, "oraInst.loc"), "inventory_loc=" + tmp.newFolder("oraInventory") + "\n");
    File applied = new File(home, "applied.txt");
    File opatch = new File(home, "OPatch/opatch");
    // The script appends its second argument to applied.txt and then exits 1 when that argument
    // ends in 1002. For example, the patch 1001 leaves a line and exits 0, while 1002 leaves a
    // line and exits 1.
    write(opatch, "#!/bin/sh\necho \"$2\" >> " + applied + "\ncase \"$2\" in *1002) exit 1;; esac\nexit 0\n");
    // Without the execute bit the script cannot be launched; the boolean result is not checked.
    opatch.setExecutable(true);
    // These are static settings, so they must be in place before the graph is built and run.
    OPatchOMSEnv.setCmdOracleHome(home.getPath());
    NodeUtils.setLogFileLocation(tmp.newFolder("logs").getPath());

    SubPatch[] oneoffs = new SubPatch[3];
    for (int i = 0; i < 3; i++) {
      File dir = new File(tmp.getRoot(), "patches/" + (1001 + i));
      write(new File(dir, "etc/config/patch.properties"),
          "id=" + (1001 + i) + "\ncomponents=oracle.sysman.top.oms:13.5.0.0.0\n");
      oneoffs[i] = new SubPatch(new OPatchPatch(dir.getPath()));
    }

    // No system patches are passed, so the graph holds only the three one-off patches. obj[0] is
    // the graph and obj[1] is the root node that the run starts from.
    Object[] obj = BuildExecutionGraph.buildWrapperExecutionGraph(home.getPath(), new SystemPatch[0], oneoffs,
        new char[0], false, null);
    AdjacencyListGraph alg = (AdjacencyListGraph) obj[0];
    Stack<GenericNode> s = new Stack<GenericNode>();
    s.push((GenericNode) obj[1]);
    Queue<NodeExecuteVisitor> q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");

    // 1001 then 1002 ran; 1002 failed, so 1003 was never run
    List<String> lines = Files.readAllLines(applied.toPath());
    assertEquals(2, lines.size());
    assertTrue(lines.get(0).endsWith("1001"));
    assertTrue(lines.get(1).endsWith("1002"));
    // The queue holds one entry per failed node. Generic_Command_node1 is the second node in link
    // order, the one for patch 1002.
    assertEquals(1, q.size());
    assertEquals("Generic_Command_node1", ((OperationErrorHandler) q.peek()).getVertex().getName());

    // the steps left for a resume: the failed one and the one never run
    Stack<GenericNode> remain = new Stack<GenericNode>();
    // A new stack holding the root again, so the walk for the remaining steps starts from the top
    // of the graph.
    remain.push((GenericNode) obj[1]);
    String steps = GraphExecution.getRemainSteps(null, alg, remain);
    // File.separator is used so the path check holds on any platform. 1001 finished and is
    // excluded; 1002 failed and 1003 never ran, so both are still listed.
    assertFalse(steps.contains("patches" + File.separator + "1001"));
    assertTrue(steps.contains("patches" + File.separator + "1002"));
    assertTrue(steps.contains("patches" + File.separator + "1003"));
  }

  /**
   * Builds the automated apply graph of one patch for the OMS of a home whose instance runs on
   * this host; the plan's patch step (the engine's own step, no action) names no host.
   */
  private Object[] buildApplyGraph(boolean downtime) throws Exception
  {
    File home = tmp.newFolder("auto");
    write(new File(home, "inventory/featuresets.properties"), "oracle.sysman.top.oms=oracle.sysman.top.oms:13.5.0.0.0\n");
    new File(home, "inventory/Components/oracle.sysman.top.oms/13.5.0.0.0").mkdirs();
    write(new File(home, "sysman/config/emInstanceMapping.properties"), "EMGC_OMS1=" + new File(home, "emgc.properties") + "\n");
    write(new File(home, "emgc.properties"), "EM_REPOS_CONNECTDESCRIPTOR=(DESCRIPTION=)\nEM_REPOS_USER=SYSMAN\nEM_INSTANCE_HOST=localhost\n");
    File dir = new File(tmp.getRoot(), "patches/2001");
    write(new File(dir, "etc/config/patch.properties"), "id=2001\ncomponents=oracle.sysman.top.oms:13.5.0.0.0\n");
    // as the launcher gives it (read on every call, so the other cases keep their own home)
    System.setProperty("OMSPatcher.ORACLE_HOME", home.getPath());
    OPatchOMSEnv.setOriginalHome(home.getPath());
    OPatchOMSEnv.setSessionType("apply");
    // Both flags come from the same argument; only the true case adds the lock release and
    // blackout nodes that are checked later.
    OPatchOMSEnv.setNZDTMode(downtime);
    OPatchOMSEnv.setDowntimeMode(downtime);
    // This must come before getSystemInstance in the buildGraph call, which reads the driver set
    // up here.
    ProductDriverWrapper.initRepoDriver(home.getPath(), "Welcome1".toCharArray());

    ExecutionPlan plan = new ExecutionPlan();
    ExecutionPhase phase = new ExecutionPhase(ExecutionPhase.PhaseType.PATCH);
    phase.getExecutionStep().add(new ExecutionStep(null));
    plan.getExecutionPhase().add(phase);
    try {
      return BuildExecutionGraph.buildGraph(new OPatchPatch[] { new OPatchPatch(dir.getPath()) }, null, home.getPath(),
          plan, new LinkedHashMap<ExecutionPlan, String>(), null, ProductDriverWrapper.getSystemInstance(), true, false,
          true, false);
    } finally {
      // The mode flags and the property are reset even when buildGraph throws, so later tests
      // start without them.
      System.clearProperty("OMSPatcher.ORACLE_HOME");
      OPatchOMSEnv.setNZDTMode(false);
      OPatchOMSEnv.setDowntimeMode(false);
    }
  }

  /** Link number of each node under the vertex, by node name. */
  private static Map<String, Integer> links(AdjacencyListGraph alg, GraphVertex v)
  {
    Map<String, Integer> m = new HashMap<String, Integer>();
    for (GraphEdge e : alg.getOutgoingEdges(v)) {
      // If two edges lead to nodes with the same name, only the last link number is kept.
      m.put(e.getTarget().getName(), (Integer) e.getAttributes().getAttribute(AttributeMap.DEPENDENCY_LINK_NUMBER));
    }
    return m;
  }

  @Test
  public void stepWithoutHostGetsThePatchNodeOfItsOMS() throws Exception
  {
    Object[] obj = buildApplyGraph(false);
    AdjacencyListGraph alg = (AdjacencyListGraph) obj[0];
    // The first edge out of the root is taken to lead to the home's only OMS, EMGC_OMS1 in the
    // mapping file.
    GraphVertex oms = alg.getOutgoingEdges((GraphVertex) obj[1]).get(0).getTarget();
    assertTrue(links(alg, oms).containsKey("OMS_Local_Apply_Node"));
  }

  @Test
  public void downtimeLockReleaseAndStopBlackoutHaveTheirOwnLinkNumbers() throws Exception
  {
    Object[] obj = buildApplyGraph(true);
    AdjacencyListGraph alg = (AdjacencyListGraph) obj[0];
    GraphVertex oms = alg.getOutgoingEdges((GraphVertex) obj[1]).get(0).getTarget();
    Map<String, Integer> links = links(alg, oms);
    // The lock release must come directly before stop blackout; for example, if the lock release
    // has link 4, stop blackout must have 5. If either node is missing, unboxing null throws and
    // the test fails.
    assertEquals(links.get("NZDT_RELEASE_LOCK_NODE") + 1, links.get("STOP_BLACKOUT_TARGETS_NODE").intValue());
  }
}
