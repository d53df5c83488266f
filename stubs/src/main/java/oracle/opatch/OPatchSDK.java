/*
 * Stand-in for the patching SDK's static entry (oracle.opatch.OPatchSDK): napply/nrollback from an
 * opatch-style argument string, plus the command line that the stand-in program <OH>/OPatch/opatch
 * runs:
 *     napply [<patchDir>...] -oh <OH> [-phbasefile <file>] [-report] [-silent] [-invPtrLoc <file>]
 *     nrollback -id <id,id,...> -oh <OH> [-report] [-silent] [-invPtrLoc <file>]
 *     lspatches -oh <OH> [-invPtrLoc <file>]
 *     version
 * The -phbasefile lists one patch directory per line. A directory given that is not a patch itself
 * stands for every patch directly below it. Arguments are split at white space. The command line
 * prints the session log and ends with "OPatch succeeded." (exit 0) or "OPatch failed: ..." (exit 1).
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;

public class OPatchSDK {

    /** Version of this stand-in, printed by "version". */
    private static final String VERSION = "13.9.4.2.5";

    /** opatchArgs: "-oh <OH> [-report] -phbasefile <file> -silent" and/or patch directories. */
    public static void NApply(String oracleHome, String opatchArgs) throws OPatchException {
        Args a = parse(opatchArgs.trim().split("\\s+"), oracleHome);
        new OPatchTarget(getContext(a)).NApply(readPatches(a), a.report);
    }

    /** opatchArgs: "-oh <OH> [-report] -id <id,id,...> -silent". */
    public static void NRollback(String oracleHome, String opatchArgs) throws OPatchException {
        Args a = parse(opatchArgs.trim().split("\\s+"), oracleHome);
        new OPatchTarget(getContext(a)).NRollback(getIds(a), a.report);
    }

    public static void main(String[] args) {
        int rc = 0;
        try {
            if (args.length == 0) {
                throw new OPatchException("No command given (napply, nrollback, lspatches, version).");
            }
            String command = args[0];
            Args a = parse(Arrays.copyOfRange(args, 1, args.length), null);
            if (command.equals("version")) {
                System.out.println("OPatch Version: " + VERSION);
            } else if (command.equals("lspatches")) {
                for (OPatchPatch p : getContext(a).getInstalledActivePatches()) {
                    System.out.println(p.getPatchId() + ";" + p.getPatchDescription());
                }
            } else if (command.equals("napply") || command.equals("nrollback")) {
                OPatchTarget target = new OPatchTarget(getContext(a));
                String before = target.getLastSessionLogFile();
                try {
                    if (command.equals("napply")) {
                        target.NApply(readPatches(a), a.report);
                    } else {
                        target.NRollback(getIds(a), a.report);
                    }
                } finally {
                    String log = target.getLastSessionLogFile();
                    if (log != null && !log.equals(before)) {
                        for (String line : Files.readAllLines(new File(log).toPath(), StandardCharsets.UTF_8)) {
                            System.out.println(line);
                        }
                        System.out.println("Log file location: " + log);
                    }
                }
            } else {
                throw new OPatchException("Unknown command \"" + command + "\".");
            }
            System.out.println("OPatch succeeded.");
        } catch (Exception e) {
            System.out.println("OPatch failed: " + e.getMessage());
            // Every failure, whatever its kind, ends with exit code 1 here, whereas opatch itself
            // returns different nonzero exit codes for different kinds of failure.
            rc = 1;
        }
        System.exit(rc);
    }

    private static class Args {
        String oh;
        String phbasefile;
        String invPtrLoc;
        String ids;
        boolean report;
        List<String> dirs = new ArrayList<String>();
    }

    private static Args parse(String[] tokens, String oracleHome) throws OPatchException {
        Args a = new Args();
        a.oh = oracleHome;
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            String option = t.toLowerCase();
            // The -silent flag is simply dropped, and nothing here ever asks for confirmation, so
            // a run without -silent goes ahead at once, whereas opatch itself stops at a y/n
            // prompt unless -silent is given.
            if (t.isEmpty() || option.equals("-silent")) {
                continue;
            }
            if (option.equals("-report")) {
                a.report = true;
            } else if (option.equals("-oh") || option.equals("-phbasefile") || option.equals("-invptrloc")
                       || option.equals("-id")) {
                if (i + 1 >= tokens.length) {
                    throw new OPatchException("Option " + t + " needs a value.");
                }
                String value = tokens[++i];
                if (option.equals("-oh")) {
                    a.oh = value;
                } else if (option.equals("-phbasefile")) {
                    a.phbasefile = value;
                } else if (option.equals("-invptrloc")) {
                    a.invPtrLoc = value;
                } else {
                    a.ids = value;
                }
            } else if (t.startsWith("-")) {
                throw new OPatchException("Unknown option " + t + ".");
            } else {
                a.dirs.add(t);
            }
        }
        return a;
    }

    private static OPatchContext getContext(Args a) throws OPatchException {
        if (a.oh == null || a.oh.isEmpty()) {
            throw new OPatchException("No home given (-oh <OH>).");
        }
        String invPtrLoc = a.invPtrLoc;
        if (invPtrLoc == null) {
            invPtrLoc = a.oh + File.separator + "oraInst.loc";
        }
        return OPatchContext.getInstance(a.oh, invPtrLoc);
    }

    private static String[] getIds(Args a) throws OPatchException {
        if (a.ids == null || a.ids.trim().isEmpty()) {
            throw new OPatchException("No patch ids given (-id <id,id,...>).");
        }
        return a.ids.trim().split("\\s*,\\s*");
    }

    /** The patches of the -phbasefile lines, then those of the directories given. */
    private static OPatchPatch[] readPatches(Args a) throws OPatchException {
        List<String> dirs = new ArrayList<String>();
        if (a.phbasefile != null) {
            try {
                for (String line : Files.readAllLines(new File(a.phbasefile).toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        dirs.add(line.trim());
                    }
                }
            } catch (IOException e) {
                throw new OPatchException("Could not read the patch list " + a.phbasefile + ": " + e.getMessage(), e);
            }
        }
        dirs.addAll(a.dirs);
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        for (String dir : dirs) {
            if (isPatchDir(new File(dir))) {
                patches.add(new OPatchPatch(dir));
                continue;
            }
            File[] subDirs = new File(dir).listFiles(File::isDirectory);
            int found = patches.size();
            if (subDirs != null) {
                Arrays.sort(subDirs);
                for (File sub : subDirs) {
                    if (isPatchDir(sub)) {
                        patches.add(new OPatchPatch(sub.getPath()));
                    }
                }
            }
            if (patches.size() == found) {
                throw new OPatchException("No patch found in " + dir + ".");
            }
        }
        if (patches.isEmpty()) {
            throw new OPatchException("No patch given.");
        }
        return patches.toArray(new OPatchPatch[0]);
    }

    private static boolean isPatchDir(File dir) {
        return new File(dir, "etc" + File.separator + "config" + File.separator + "patch.properties").isFile();
    }
}
