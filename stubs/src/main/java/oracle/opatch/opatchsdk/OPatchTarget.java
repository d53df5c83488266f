/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): the home that patches are analysed
 * against, applied to and rolled back from. Every operation writes a session log
 * <OH>/cfgtoollogs/opatch/opatch<yyyy-MM-dd_HH-mm-ss>.log.
 *   apply:    files under <patchDir>/files/ are copied into <OH>/ ; originals they overwrite are
 *             kept in <OH>/.patch_storage/<cooked id>/files/, the files the patch adds are listed
 *             in <OH>/.patch_storage/<cooked id>/new_files.txt, and the inventory record
 *             <OH>/inventory/patches/<id>.properties is written.
 *   rollback: the added files are deleted, the originals copied back, the record and the backup
 *             directory removed.
 */
package oracle.opatch.opatchsdk;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OPatchTarget {

    private final OPatchContext context;

    public OPatchTarget(OPatchContext ctx) {
        this.context = ctx;
    }

    /** Analyses applying the patches; the home is not changed. */
    public IAnalysisReport NApplyReport(OPatchPatch[] patches, OPatchNApplyOptions opts) throws OPatchException {
        return session("napply -report", log -> analyseApply(patches, log));
    }

    /** Analyses rolling back the patches: those installed would be rolled back. */
    public IAnalysisReport NRollbackReport(OPatchPatch[] patches) throws OPatchException {
        return session("nrollback -report", log -> {
            List<OPatchPatch> rollback = new ArrayList<OPatchPatch>();
            for (OPatchPatch p : patches) {
                if (context.getRecordFile(p.getPatchId()).isFile()) {
                    rollback.add(p);
                } else {
                    log.println("Patch " + p.getPatchId() + " is not installed in the home.");
                }
            }
            log.println("Patches to roll back: " + ids(rollback));
            return new Report(new ArrayList<OPatchPatch>(), rollback);
        });
    }

    /** Applies the patches (with -report: analyses and logs only). */
    public void NApply(OPatchPatch[] patches, boolean report) throws OPatchException {
        session(report ? "napply -report" : "napply", log -> {
            Report r = analyseApply(patches, log);
            if (report) {
                log.println("Report only: the home was not changed.");
                return null;
            }
            for (OPatchPatch q : newestFirst(r.rollback)) {
                rollbackOne(q, log);
            }
            for (OPatchPatch p : r.apply) {
                applyOne(p, log);
            }
            return null;
        });
    }

    /** Rolls back the installed patches of the given ids (with -report: analyses and logs only). */
    public void NRollback(String[] patchIds, boolean report) throws OPatchException {
        session(report ? "nrollback -report" : "nrollback", log -> {
            Set<String> ids = new HashSet<String>();
            List<OPatchPatch> rollback = new ArrayList<OPatchPatch>();
            for (String id : patchIds) {
                if (!context.getRecordFile(id).isFile()) {
                    log.println("Patch " + id + " is not installed in the home, skipped.");
                } else if (ids.add(id)) {
                    rollback.add(context.getInstalledActivePatch(id));
                }
            }
            // a patch that stays installed must not lose a patch it needs or overlays
            for (OPatchPatch r : context.getInstalledActivePatches()) {
                if (ids.contains(r.getPatchId())) {
                    continue;
                }
                for (String base : basePatchIds(r)) {
                    if (ids.contains(base)) {
                        StringBuffer buff = new StringBuffer("Patch ");
                        buff.append(r.getPatchId()).append(" stays installed and needs patch ").append(base);
                        buff.append("; roll back ").append(r.getPatchId()).append(" as well.");
                        throw new OPatchException(buff.toString());
                    }
                }
            }
            rollback = newestFirst(rollback);
            log.println("Patches to roll back: " + ids(rollback));
            if (report) {
                log.println("Report only: the home was not changed.");
                return null;
            }
            for (OPatchPatch q : rollback) {
                rollbackOne(q, log);
            }
            return null;
        });
    }

    /** Path of the newest session log of the home, null if there is none. */
    public String getLastSessionLogFile() {
        File[] logs = getLogDir().listFiles((dir, name) -> name.startsWith("opatch") && name.endsWith(".log"));
        if (logs == null || logs.length == 0) {
            return null;
        }
        // names carry the start time, so the greatest name is the newest session
        Arrays.sort(logs);
        return logs[logs.length - 1].getPath();
    }

    private File getLogDir() {
        return new File(new File(context.getOracleHome(), "cfgtoollogs"), "opatch");
    }

    /**
     * Which of the patches are applied and which installed patches must be rolled back first.
     * Skipped: patches already installed, and patches with a component (name:version) the home
     * does not have. Conflict rule, kept simple: an installed patch that shares a bug id with a
     * patch to apply must be rolled back first (it is an older fix of the same bug), unless the
     * new patch names it as a prerequisite or as the patch it overlays. The prerequisites and
     * overlaid patches of each patch to apply must stay installed or be applied before it.
     */
    private Report analyseApply(OPatchPatch[] patches, SessionLog log) throws OPatchException {
        log.println("Patches given: " + ids(Arrays.asList(patches)));
        OPatchPatch[] installed = context.getInstalledActivePatches();
        Set<String> installedIds = new HashSet<String>();
        for (OPatchPatch q : installed) {
            installedIds.add(q.getPatchId());
        }
        Set<String> homeComponents = new HashSet<String>();
        try {
            for (FeatureSet fs : InventoryFactory.getOracleHomeInventory(new File(context.getOracleHome())).getFeatureSets()) {
                for (Component c : fs.getComponents()) {
                    homeComponents.add(c.getName() + ":" + c.getVersion());
                }
            }
        } catch (InventoryException e) {
            throw new OPatchException(e.getMessage(), e);
        }

        List<OPatchPatch> apply = new ArrayList<OPatchPatch>();
        Set<String> applyIds = new HashSet<String>();
        for (OPatchPatch p : patches) {
            if (installedIds.contains(p.getPatchId())) {
                log.println("Patch " + p.getPatchId() + " is already installed, skipped.");
                continue;
            }
            String missing = null;
            for (OPatchComponent c : p.getComponentsAffected()) {
                if (!homeComponents.contains(c.getName() + ":" + c.getVersion())) {
                    missing = c.toString();
                }
            }
            if (missing != null) {
                log.println("Patch " + p.getPatchId() + " is not applicable: component " + missing
                    + " is not installed in the home, skipped.");
                continue;
            }
            if (applyIds.add(p.getPatchId())) {
                apply.add(p);
            }
        }

        List<OPatchPatch> rollback = new ArrayList<OPatchPatch>();
        for (OPatchPatch q : installed) {
            for (OPatchPatch p : apply) {
                if (basePatchIds(p).contains(q.getPatchId())) {
                    continue;
                }
                // Sharing even one bug id is enough here to roll the installed patch back, even
                // when the new patch fixes only some of its bugs; opatch itself instead skips a
                // new patch whose bugs an installed patch already fixes in full, as a subset of
                // it.
                List<String> shared = new ArrayList<String>(p.getBugs());
                shared.retainAll(q.getBugs());
                if (!shared.isEmpty()) {
                    StringBuffer buff = new StringBuffer("Installed patch ");
                    buff.append(q.getPatchId()).append(" must be rolled back first: it shares bug(s) ");
                    buff.append(shared).append(" with patch ").append(p.getPatchId());
                    log.println(buff.toString());
                    rollback.add(q);
                    break;
                }
            }
        }

        Set<String> available = new HashSet<String>(installedIds);
        for (OPatchPatch q : rollback) {
            available.remove(q.getPatchId());
        }
        for (OPatchPatch p : apply) {
            for (String base : basePatchIds(p)) {
                if (!available.contains(base)) {
                    StringBuffer buff = new StringBuffer("Patch ");
                    buff.append(p.getPatchId()).append(" needs patch ").append(base);
                    buff.append(", which is neither installed nor applied before it.");
                    throw new OPatchException(buff.toString());
                }
            }
            available.add(p.getPatchId());
        }
        log.println("Patches to apply: " + ids(apply));
        log.println("Patches to roll back first: " + ids(rollback));
        return new Report(apply, rollback);
    }

    private void applyOne(OPatchPatch p, SessionLog log) throws OPatchException, IOException {
        Path home = new File(context.getOracleHome()).toPath();
        Path storage = home.resolve(".patch_storage").resolve(p.getCookedPatchID());
        log.println("Applying patch " + p.getPatchId() + " from " + p.getPatchLocation());
        deleteTree(storage);
        Files.createDirectories(storage.resolve("files"));
        Path filesDir = new File(p.getPatchLocation(), "files").toPath();
        List<String> newFiles = new ArrayList<String>();
        for (Path src : listFiles(filesDir)) {
            Path rel = filesDir.relativize(src);
            Path dest = home.resolve(rel);
            if (Files.exists(dest)) {
                Path backup = storage.resolve("files").resolve(rel);
                Files.createDirectories(backup.getParent());
                Files.copy(dest, backup, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            } else {
                newFiles.add(rel.toString().replace(File.separatorChar, '/'));
            }
            Files.createDirectories(dest.getParent());
            Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            log.println("  copied " + rel);
        }
        Files.write(storage.resolve("new_files.txt"), newFiles, StandardCharsets.UTF_8);

        List<String> record = new ArrayList<String>();
        for (String key : new TreeSet<String>(p.props.stringPropertyNames())) {
            record.add(key + "=" + p.props.getProperty(key));
        }
        record.add("cooked.id=" + p.getCookedPatchID());
        record.add("applied.time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.add("location=" + p.getPatchLocation());
        File recordFile = context.getRecordFile(p.getPatchId());
        Files.createDirectories(recordFile.getParentFile().toPath());
        Files.write(recordFile.toPath(), record, StandardCharsets.UTF_8);
        log.println("Patch " + p.getPatchId() + " applied, backup in " + storage);
    }

    private void rollbackOne(OPatchPatch q, SessionLog log) throws OPatchException, IOException {
        Path home = new File(context.getOracleHome()).toPath();
        Path storage = home.resolve(".patch_storage").resolve(q.getCookedPatchID());
        log.println("Rolling back patch " + q.getPatchId());
        if (!Files.isDirectory(storage)) {
            throw new OPatchException("The backup of patch " + q.getPatchId() + " is missing: " + storage);
        }
        Path newFilesList = storage.resolve("new_files.txt");
        if (Files.exists(newFilesList)) {
            for (String rel : Files.readAllLines(newFilesList, StandardCharsets.UTF_8)) {
                if (!rel.trim().isEmpty() && Files.deleteIfExists(home.resolve(rel.trim()))) {
                    log.println("  removed " + rel.trim());
                }
            }
        }
        Path backupDir = storage.resolve("files");
        for (Path backup : listFiles(backupDir)) {
            Path rel = backupDir.relativize(backup);
            Path dest = home.resolve(rel);
            Files.createDirectories(dest.getParent());
            Files.copy(backup, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            log.println("  restored " + rel);
        }
        Files.delete(context.getRecordFile(q.getPatchId()).toPath());
        deleteTree(storage);
        log.println("Patch " + q.getPatchId() + " rolled back.");
    }

    /** Ids of the patches this patch needs to stay installed: its prerequisites and overlaid patches. */
    private static List<String> basePatchIds(OPatchPatch p) {
        List<String> base = new ArrayList<String>(Arrays.asList(p.getPrereqPatchIDs()));
        base.addAll(Arrays.asList(p.getOverLayPatchIDs()));
        return base;
    }

    /** Installed patches, most recently applied first (rollback order). */
    private List<OPatchPatch> newestFirst(List<OPatchPatch> installed) {
        List<OPatchPatch> sorted = new ArrayList<OPatchPatch>(installed);
        Comparator<OPatchPatch> byTime = Comparator.comparing(q -> q.props.getProperty("applied.time", ""));
        sorted.sort(byTime.thenComparingLong(q -> context.getRecordFile(q.getPatchId()).lastModified()));
        Collections.reverse(sorted);
        return sorted;
    }

    private static List<Path> listFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<Path>();
        }
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(f);
            }
        }
    }

    private static String ids(List<OPatchPatch> patches) {
        List<String> ids = new ArrayList<String>();
        for (OPatchPatch p : patches) {
            ids.add(p.getPatchId());
        }
        return ids.toString();
    }

    private interface Work<T> {
        T run(SessionLog log) throws Exception;
    }

    /** Runs one operation with its own session log; failures are logged and thrown as OPatchException. */
    private <T> T session(String operation, Work<T> work) throws OPatchException {
        SessionLog log = new SessionLog(operation);
        try {
            T result = work.run(log);
            log.println("OPatch succeeded.");
            return result;
        } catch (Exception e) {
            log.println("OPatch failed: " + e.getMessage());
            if (e instanceof OPatchException) {
                throw (OPatchException) e;
            }
            throw new OPatchException(e.getMessage(), e);
        } finally {
            log.close();
        }
    }

    private class SessionLog {

        private final PrintWriter out;

        SessionLog(String operation) throws OPatchException {
            File dir = getLogDir();
            String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            File f = new File(dir, "opatch" + stamp + ".log");
            // a second session in the same second gets a suffix, which still sorts after the first
            for (int i = 1; f.exists(); i++) {
                f = new File(dir, "opatch" + stamp + "_" + i + ".log");
            }
            try {
                Files.createDirectories(dir.toPath());
                out = new PrintWriter(Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new OPatchException("Could not create the session log " + f + ": " + e.getMessage(), e);
            }
            println("Operation: " + operation);
            println("Oracle Home: " + context.getOracleHome());
            println(context.toString());
        }

        void println(String line) {
            out.println("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] " + line);
        }

        void close() {
            out.close();
        }
    }

    private static class Report implements IAnalysisReport {

        final List<OPatchPatch> apply;
        final List<OPatchPatch> rollback;

        Report(List<OPatchPatch> apply, List<OPatchPatch> rollback) {
            this.apply = apply;
            this.rollback = rollback;
        }

        public List<OPatchPatch> getNApplyPatches() {
            return apply;
        }

        public List<OPatchPatch> getNRollbackPatches() {
            return rollback;
        }
    }
}
