// Stand-in for the terminal library's exec command that starts mosh-server over SSH: the command
// line, whether it needs a pty, and what to do with its output and its exit.
package com.valmenex.termius.libtermius.wrappers.arch;

public final class StartMoshExecCommand {

    /** Gets the command's output; true when it was the expected "MOSH CONNECT port key" line. */
    public interface OutputCallback {
        boolean onOutput(String output);
    }

    public interface ExitCallback {
        void onExit(int exitCode, String output, String error);
    }

    private final String command;
    private final boolean usePty;
    private final OutputCallback outputCallback;
    private final ExitCallback exitCallback;

    public StartMoshExecCommand(String command, boolean usePty, OutputCallback outputCallback, ExitCallback exitCallback) {
        this.command = command;
        this.usePty = usePty;
        this.outputCallback = outputCallback;
        this.exitCallback = exitCallback;
    }

    public String getCommand() {
        return command;
    }

    public boolean getUsePty() {
        return usePty;
    }

    public boolean onOutput(String output) {
        return outputCallback.onOutput(output);
    }

    public void onExit(int exitCode, String output, String error) {
        exitCallback.onExit(exitCode, output, error);
    }
}
