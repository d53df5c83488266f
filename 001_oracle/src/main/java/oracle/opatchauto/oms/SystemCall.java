package oracle.opatchauto.oms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Runs host programs (emctl, opatch, perl, rcu...) and copies files. A command given as one
 * string is split at white space, as Runtime.exec does. The process inherits the patcher's
 * environment; the variables given as "NAME=value" are set over it. A secret needed by the
 * program (a password) is written to its standard input, never to its command line.
 */
public class SystemCall
{
    /** Exit status and captured output of one command. */
    public static class ExecReturn
    {
        private final int exitStatus;
        private final String normalMessage;
        private final String errorMessage;

        public ExecReturn(int exitStatus, String normalMessage, String errorMessage)
        {
            this.exitStatus = exitStatus;
            this.normalMessage = normalMessage;
            this.errorMessage = errorMessage;
        }

        public boolean isOK()
        {
            return exitStatus == 0;
        }

        public String getNormalMessage()
        {
            return normalMessage;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        @Override
        public String toString()
        {
            StringBuffer buff = new StringBuffer("Exit status: ");
            buff.append(exitStatus).append("\nOutput:\n").append(normalMessage);
            buff.append("\nError output:\n").append(errorMessage);
            return buff.toString();
        }
    }

    public static ExecReturn runtimeExec(String command)
    {
        return runtimeExec(new String[] { command }, null, null, null, false, null);
    }

    public static ExecReturn runtimeExec(String[] cmd, String[] envp, File dir)
    {
        return runtimeExec(cmd, envp, dir, null, false, null);
    }

    public static ExecReturn runtimeExec(String[] cmd, String[] envp, File dir, String input,
                                         boolean echoOutput)
    {
        return runtimeExec(cmd, envp, dir, input, echoOutput, null);
    }

    /**
     * Runs the command (in dir, or the current directory when null), feeds input (when not null)
     * followed by a new line to its standard input, waits for it and returns its exit status and
     * outputs. With echoOutput the output is also printed on the console; with a thread the run is
     * also written to that thread's log. A command that cannot be started gives exit status -1.
     */
    public static ExecReturn runtimeExec(String[] cmd, String[] envp, File dir, String input,
                                         boolean echoOutput, Thread t)
    {
        // Only a one-element array is split at white space: {"emctl stop oms"} runs as three
        // words, while {"emctl", "stop oms"} runs as two, the second kept whole.
        List<String> words = new ArrayList<String>();
        for (String c : cmd) {
            if (cmd.length == 1) {
                StringTokenizer st = new StringTokenizer(c);
                while (st.hasMoreTokens())
                    words.add(st.nextToken());
            } else {
                words.add(c);
            }
        }
        ExecReturn ret;
        try {
            ProcessBuilder pb = new ProcessBuilder(words);
            if (dir != null)
                pb.directory(dir);
            if (envp != null) {
                Map<String, String> env = pb.environment();
                for (String e : envp) {
                    // Entries that are null, have no '=', or start with '=' are skipped. The split
                    // is at the first '=', so "A=b=c" sets A to "b=c".
                    int eq = (e == null) ? -1 : e.indexOf('=');
                    if (eq > 0)
                        env.put(e.substring(0, eq), e.substring(eq + 1));
                }
            }
            Process p = pb.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Both outputs are drained on their own threads from the start, so a program that
            // fills a pipe buffer cannot block before waitFor returns.
            Thread outReader = pump(p.getInputStream(), out);
            Thread errReader = pump(p.getErrorStream(), err);
            // Standard input is closed even when there is no input, so a program that reads it
            // gets end of file instead of waiting.
            try (OutputStream stdin = p.getOutputStream()) {
                if (input != null) {
                    stdin.write(input.getBytes(StandardCharsets.UTF_8));
                    // A new line is added only when missing: "pw" is sent as "pw\n".
                    if (!input.endsWith("\n"))
                        stdin.write('\n');
                }
            } catch (IOException e) {
                // the program may end without reading its input
            }
            int status = p.waitFor();
            // Joining after waitFor lets the buffers hold all the output before they are turned
            // into text.
            outReader.join();
            errReader.join();
            ret = new ExecReturn(status, out.toString(StandardCharsets.UTF_8.name()),
                                 err.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            // A command that cannot be started gives status -1, empty output and the exception's
            // message as error output.
            ret = new ExecReturn(-1, "", e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees the interruption.
            Thread.currentThread().interrupt();
            ret = new ExecReturn(-1, "", "Interrupted while waiting for " + words);
        }
        // Only standard output is echoed; error output goes only to the thread's log.
        if (echoOutput)
            OLogger.println(ret.getNormalMessage());
        if (t != null)
            OPatchAutoLogger.println("Command " + words + " ended. " + ret.toString(), t);
        return ret;
    }

    private static Thread pump(final InputStream in, final ByteArrayOutputStream to)
    {
        Thread th = new Thread(new Runnable() {
            public void run()
            {
                try {
                    in.transferTo(to);
                } catch (IOException e) {
                    // the stream closes with the process
                }
            }
        });
        th.start();
        return th;
    }

    /** Copies src over dest, creating dest's folder; a failure is thrown as RuntimeException. */
    public static void copyFile(File src, File dest)
    {
        try {
            // A bare file name has no parent folder. A folder that cannot be made is not reported
            // here; the copy then fails.
            if (dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            // File attributes are copied along with the content.
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            throw new RuntimeException("Unable to copy " + src + " to " + dest + ": " + e.getMessage());
        }
    }
}
