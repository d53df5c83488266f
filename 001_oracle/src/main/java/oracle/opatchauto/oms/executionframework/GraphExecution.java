package oracle.opatchauto.oms.executionframework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import oracle.opatch.OPatchSDK;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ExitOPatchautoException;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyOperation;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Runs an execution graph built by BuildExecutionGraph. Starting from the vertices on the stack,
 * each vertex is run by its visitor and then its children are run, in ascending order of the
 * dependency link number of the edge that leads to them (depth first). A vertex reached a second
 * time (through another edge, or a root pushed twice) is run only once.
 */
public class GraphExecution
{
  /**
   * Vertices of the last run whose operation completed, in the order they ran.
   */
  private static List<GenericNode> executedNodes = new ArrayList<GenericNode>();

  /**
   * @param stopOnFailure true: the first failing vertex stops the whole run (patching graphs);
   *          false: every vertex is run and all failures are collected (prerequisite graphs). The
   *          children of a failed vertex are never run.
   * @param label prefix of the progress lines written to the log
   * @return the visitors of the vertices that failed, in the order they failed; empty when all ran
   */
  public static Queue<NodeExecuteVisitor> executeGraphByOrderingLinks(AdjacencyListGraph alg,
                                                                      Stack<GenericNode> rootStack,
                                                                      boolean stopOnFailure,
                                                                      String label)
  {
    Queue<NodeExecuteVisitor> failed = new LinkedList<NodeExecuteVisitor>();
    Set<GraphVertex> visited = new HashSet<GraphVertex>();
    // The list is static and belongs to the last run only; getRemainSteps and restoreExecutedNode
    // read it.
    executedNodes.clear();
    while (!rootStack.isEmpty()) {
      GenericNode node = rootStack.pop();
      // visited is filled when a vertex is popped, so a vertex reached again through another edge
      // is skipped.
      if (!visited.add(node)) {
        continue;
      }
      Object visitor = node.getVisitor();
      // A vertex without a NodeExecuteVisitor counts as completed, and its children are run.
      if (visitor instanceof NodeExecuteVisitor) {
        if (!runNode(node, (NodeExecuteVisitor) visitor, label)) {
          failed.add((NodeExecuteVisitor) visitor);
          if (stopOnFailure) {
            // The remaining stack is dropped, so at most one failure is returned in this mode.
            rootStack.clear();
            break;
          }
          // The failed vertex's children are not pushed. A child that a completed vertex also
          // leads to is still reached through that vertex.
          continue;
        }
      }
      // Only completed vertices are recorded, in run order; restore rolls them back in reverse
      // order.
      executedNodes.add(node);
      pushChildren(alg, node, rootStack);
    }
    return failed;
  }

  private static boolean runNode(GenericNode node, NodeExecuteVisitor visitor, String label)
  {
    Attributes attr = node.getAttributes();
    Object phase = attr.getAttribute("patchingPhase");
    if (phase instanceof String) {
      // The phase is set before the visit, so the patching state names the vertex that is running.
      OPatchOMSEnv.setPatchApplicationState((String) phase);
    }
    OLogger.debug(label + "Executing node " + node.getName());
    try {
      visitor.visit(node, Thread.currentThread());
    } catch (ExitOPatchautoException e) {
      // This exception leaves the whole run instead of being counted as a vertex failure.
      throw e;
    } catch (RuntimeException e) {
      OPatchAutoLogger.println(label + "Node " + node.getName() + " failed: " + e.getMessage());
      if (visitor instanceof OperationErrorHandler) {
        OperationErrorHandler handler = (OperationErrorHandler) visitor;
        handler.setVertex(node);
        handler.setSuccess(false);
        // A trace already set by fail() is kept; only a visitor that set none gets this exception.
        if (handler.getExceptionTrace() == null) {
          handler.setExceptionTrace(e);
        }
      }
      return false;
    }
    // A visitor may fail without throwing, by calling setSuccess(false).
    if (visitor instanceof OperationErrorHandler && !((OperationErrorHandler) visitor).isSuccess()) {
      ((OperationErrorHandler) visitor).setVertex(node);
      OPatchAutoLogger.println(label + "Node " + node.getName() + " failed.");
      return false;
    }
    return true;
  }

  /**
   * Pushes the children so that the one with the lowest link number is popped first; children
   * with equal numbers keep the order their edges were inserted in.
   */
  private static void pushChildren(AdjacencyListGraph alg, GraphVertex node, Stack<GenericNode> stack)
  {
    List<GraphEdge> edges = new ArrayList<GraphEdge>(alg.getOutgoingEdges(node));
    // List.sort is stable, so edges with equal numbers keep their insertion order.
    edges.sort((a, b) -> Integer.compare(getLinkNumber(a), getLinkNumber(b)));
    // The edges are pushed in reverse so the lowest number is popped first. Link numbers 2, 1, 3
    // are sorted to 1, 2, 3, pushed as 3, 2, 1, and 1 runs first.
    for (int i = edges.size() - 1; i >= 0; i--) {
      stack.push((GenericNode) edges.get(i).getTarget());
    }
  }

  private static int getLinkNumber(GraphEdge edge)
  {
    Object n = edge.getAttributes() == null ? null
        : edge.getAttributes().getAttribute(AttributeMap.DEPENDENCY_LINK_NUMBER);
    // An edge without an Integer link number counts as 0, so it comes before edges numbered 1 or
    // more.
    return n instanceof Integer ? ((Integer) n).intValue() : 0;
  }

  /**
   * Prints, for every failed vertex, its name and the reason it failed.
   */
  public static void printErrorNodesMessage(Queue<NodeExecuteVisitor> q)
  {
    if (q == null) {
      return;
    }
    for (NodeExecuteVisitor visitor : q) {
      StringBuffer buff = new StringBuffer("  ");
      if (visitor instanceof OperationErrorHandler) {
        OperationErrorHandler handler = (OperationErrorHandler) visitor;
        buff.append(handler.getOperationName());
        if (handler.getVertex() != null) {
          buff.append(" [").append(handler.getVertex().getName()).append("]");
        }
        if (handler.getExceptionTrace() != null && handler.getExceptionTrace().getMessage() != null) {
          buff.append(": ").append(handler.getExceptionTrace().getMessage());
        }
      } else {
        buff.append(visitor.getClass().getSimpleName());
      }
      OLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString());
    }
  }

  /**
   * The command lines of the vertices, reachable from the stack, that did not complete in the
   * last run, one per line in execution order. This is the text written to execution.txt that a
   * resume session replays.
   */
  public static String getRemainSteps(OPatchPatch[] patchObjects, AdjacencyListGraph alg,
                                      Stack<GenericNode> remainNodeStack)
  {
    StringBuffer steps = new StringBuffer();
    Set<GraphVertex> visited = new HashSet<GraphVertex>();
    while (!remainNodeStack.isEmpty()) {
      GenericNode node = remainNodeStack.pop();
      // Completed vertices are still walked, so that unfinished vertices below them are listed.
      if (!visited.add(node)) {
        continue;
      }
      if (!executedNodes.contains(node)) {
        Object command = node.getAttributes().getAttribute("command");
        // A list command gives one line per element; a null or empty command adds nothing.
        if (command instanceof List) {
          for (Object line : (List<?>) command) {
            steps.append(line).append("\n");
          }
        } else if (command != null && !"".equals(command)) {
          steps.append(command).append("\n");
        }
      }
      pushChildren(alg, node, remainNodeStack);
    }
    return steps.toString();
  }

  /**
   * Rolls back, newest first, the patches that the completed apply vertices of the last run put
   * into their homes. Patches that cannot be rolled back are recorded per home in OPatchOMSEnv.
   */
  public static void restoreExecutedNode()
  {
    // Going backwards rolls back the newest apply first.
    for (int i = executedNodes.size() - 1; i >= 0; i--) {
      GenericNode node = executedNodes.get(i);
      // Only apply vertices are rolled back, and those marked skipped="true" are left alone.
      if (!(node.getVisitor() instanceof LocalApplyOperation)
          || "true".equals(node.getAttributes().getAttribute("skipped"))) {
        continue;
      }
      String oh = (String) node.getAttributes().getAttribute(AttributeMap.ORACLE_HOME);
      String[] ids = (String[]) node.getAttributes().getAttribute(AttributeMap.PATCH_IDS);
      // For example, home H with ids {"111", "222"} gives "-oh H -id 111,222 -silent".
      String args = "-oh " + oh + " -id " + String.join(",", ids) + " -silent";
      try {
        OPatchAutoLogger.println("Restoring " + oh + ": rolling back " + String.join(",", ids));
        OPatchSDK.NRollback(oh, args);
      } catch (Throwable t) {
        OPatchAutoLogger.println("Restore of " + oh + " failed: " + t.getMessage());
        OPatchOMSEnv.addFailedRestorePatchIds(oh, ids);
      }
    }
    // Clearing the list makes a second restore do nothing.
    executedNodes.clear();
  }
}
