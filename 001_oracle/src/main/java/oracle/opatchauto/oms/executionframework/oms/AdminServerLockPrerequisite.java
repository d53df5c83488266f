/*
 * Collects pairs of home and files directory: from the patch map for apply, or from the home's
 * backup directories for rollback. It then walks each directory and maps every regular file to the
 * same relative path under the home. Only targets that exist and are not writable are gathered
 * into one failure, and a missing files directory is skipped.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;

/**
 * Checks that the home files the patches change are not held by a running server (Windows keeps
 * files in use locked): every such file must be writable. For apply the files are those of each
 * patch's files/ directory; for rollback those listed in the patch backup
 * (<OH>/.patch_storage/<cooked id>/files/).
 */
public class AdminServerLockPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor
{
  public AdminServerLockPrerequisite()
  {
    super("Admin Server Lock Prerequisite");
  }

  @Override
  @SuppressWarnings("unchecked")
  public void visit(Object vertex, Object thread)
  {
    GraphVertex gv = (GraphVertex) vertex;
    Attributes attr = gv.getAttributes();
    List<String[]> homeAndFilesDir = new ArrayList<String[]>();
    try {
      if ("apply".equals(attr.getAttribute("ActionType"))) {
        OracleHomePatchMap ohp = (OracleHomePatchMap) attr.getAttribute(AttributeMap.OH_PATCH_MAP);
        for (String oh : ohp.getAllHomes()) {
          for (OPatchPatch p : ohp.getOPatchPatches(oh)) {
            homeAndFilesDir.add(new String[] { oh, p.getPatchLocation() + File.separator + "files" });
          }
        }
      } else {
        HashMap<String, LinkedList<String>> m = (HashMap<String, LinkedList<String>>) attr
            .getAttribute(AttributeMap.OH_PATCH_ID_MAP);
        for (String oh : m.keySet()) {
          // listFiles gives null when the home has no .patch_storage, and the loop bound then adds
          // no pairs for that home.
          File[] backups = new File(oh, ".patch_storage").listFiles();
          for (int i = 0; backups != null && i < backups.length; i++) {
            for (String id : m.get(oh)) {
              // The underscore keeps ids apart: id 123 matches a backup named 123_x but not
              // 1234_x.
              if (backups[i].getName().startsWith(id + "_")) {
                homeAndFilesDir.add(new String[] { oh, backups[i].getPath() + File.separator + "files" });
              }
            }
          }
        }
      }
      // Appended from inside the lambda, which cannot reassign a local variable.
      StringBuffer locked = new StringBuffer();
      for (String[] pair : homeAndFilesDir) {
        Path filesDir = new File(pair[1]).toPath();
        if (!Files.isDirectory(filesDir)) {
          continue;
        }
        try (Stream<Path> files = Files.walk(filesDir)) {
          files.filter(Files::isRegularFile).forEach(f -> {
            // A file at lib/a.jar below the files directory maps to <OH>/lib/a.jar. A file the
            // patch adds has no target yet and is not reported.
            File target = new File(pair[0], filesDir.relativize(f).toString());
            if (target.exists() && !target.canWrite()) {
              locked.append("\n  ").append(target);
            }
          });
        }
      }
      if (locked.length() > 0) {
        throw fail(gv, "The following files of the home are locked; stop the administration server and try again:"
            + locked);
      }
      OPatchAutoLogger.println("No file to patch is locked.");
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw fail(gv, e.getMessage());
    } finally {
      setDone(true);
    }
  }
}
