/*
 * Builds a Perforce command line from the active project's settings, starts it as a process,
 * drains its standard output and error on two ProcessReader threads, and copies the result into a
 * shared buffer and the message view. All state is static and shared: the current process, a ready
 * flag, the output buffer and the flag deciding whether messages are shown. A caller either lets
 * runCommand finish the command at once, or, with stdin, must follow it with writeToOut, which
 * sends the input and then calls finishCommand. getOutput afterwards returns the last finished
 * command's text.
 */
package com.quaberex.opentools.command;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Message;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.properties.PerforceGroup;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Runs the Perforce executable and fetches the results, then writes the
 * output to the message view
 *
 */
public class CommandTool {
    private static boolean _ready = false;
    private static StringBuffer _output = new StringBuffer("");
    private static Process proc = null;
    private static boolean _writeOut = true;
    
    private static String setCommandLine(String command, boolean debug) {
        // Each setting is read from the active project. For example, executable p4, client c1,
        // port srv:1666 and command "sync" give "p4 -c c1 -p srv:1666 sync".
        StringBuffer commandLine = new StringBuffer(PerforceGroup.P4EXECUTABLE.getValue(Browser.getActiveBrowser().getActiveProject()));
        // Verbosity is added only when the caller asks for it and the project's DEBUG setting
        // equals "true", ignoring case. The null check keeps a missing setting from throwing.
        if (debug && 
            PerforceGroup.DEBUG.getValue(Browser.getActiveBrowser().getActiveProject()) != null &&
        	PerforceGroup.DEBUG.getValue(Browser.getActiveBrowser().getActiveProject()).equalsIgnoreCase("true")) {
        	commandLine.append(" -v"+PerforceGroup.DEBUGLEVEL.getValue(Browser.getActiveBrowser().getActiveProject()));
        }
        commandLine.append(" -c "+PerforceGroup.CLIENTSPEC.getValue(Browser.getActiveBrowser().getActiveProject()));
        commandLine.append(" -p "+PerforceGroup.PORT.getValue(Browser.getActiveBrowser().getActiveProject()));
        commandLine.append(" "+command);
        // The echo obeys _writeOut, which runCommand sets before calling this method.
        writeMessage(commandLine.toString());
    
        return commandLine.toString();
    }
    /**
     * Defaults: no stdin, messages shown, no debug flag.
     */
    public synchronized static void runCommand(String command) {
        runCommand(command, false);
    }
    public synchronized static void runCommand(String command, boolean useStdIn) {
        runCommand(command, useStdIn, true, false);
    }

    public synchronized static void runCommand(String command, boolean useStdIn, boolean output, boolean debug) {
        // Stays false if exec fails, so isStreamReady tells a stdin caller whether writeToOut has
        // a process to write to.
        _ready = false;
        _writeOut = output;
        String commandLine = setCommandLine(command, debug);

        try {
            // exec(String) splits the line on whitespace, so a setting containing spaces becomes
            // several arguments.
            proc = Runtime.getRuntime().exec(commandLine);
            _ready = true;
            // When stdin is used, the caller finishes the command via writeToOut
            if (!useStdIn) {
                finishCommand();
            }
        } catch (IOException ioe) {
            // no output of this command: the previous command's is not left for the caller
            _output.delete(0, _output.length());
            System.out.println("[CommandTool] (runCommand)\n" + ioe);
        }
    }



    /**
     * Needs a process started by runCommand with useStdIn true. Closing the writer ends the
     * process's input, so it can exit before finishCommand waits for it.
     */
    public static void writeToOut(String message) {
        writeMessage("ChangeList: ");
        writeMessage(message);
        try {
            BufferedWriter sw = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
            sw.write(message);
            sw.flush();
            sw.close();

        } catch (IOException ioe) {
            System.out.println("[CommandTool] (writeToOut)\n" + ioe);
        }
        // finished even when the write failed, so the process does not stay running
        finishCommand();
    }
    /**
     * True from a successful exec until the next runCommand starts.
     */
    public static boolean isStreamReady() {
        return _ready;
    }
    /**
     * Uses proc from the last runCommand. The readers start before waitFor, so neither pipe fills
     * up and stalls the process.
     */
    public static void finishCommand() {
        String errors = "";
        String message = "";
        try {
            ProcessReader pr = new ProcessReader(proc.getInputStream());
            (new Thread(pr)).start();

            ProcessReader er = new ProcessReader(proc.getErrorStream());
            (new Thread(er)).start();

            int code = proc.waitFor();
            // Cleared before appending, so the buffer holds only this command's text.
            _output.delete(0, _output.length());

            // Spins until both readers hit end of stream. The process exiting does not mean its
            // pipes have been read to the end.
            while (!pr.isFinished() || !er.isFinished()) {}

            // Each branch below appends its own stream: standard output after exit code 0, the
            // errors otherwise.
            errors = er.getProcessOutput();
            message = pr.getProcessOutput();

            if (code == 0) {
                message = pr.getProcessOutput();
                _output.append(message);
                writeMessage("The command produced the following messages:");
                // Sends each separator-terminated line as its own message, then the remainder. For
                // example, "a\nb\n" on Unix gives "a", "b" and an empty message.
                while (message.indexOf(System.getProperty("line.separator")) != -1) {
                    writeMessage(message.substring(0, message.indexOf(System.getProperty("line.separator"))));
                    message = message.substring(message.indexOf(System.getProperty("line.separator")) +
                                                System.getProperty("line.separator").length());
                }
                writeMessage(message);

            } else {
            	errors = er.getProcessOutput();
            	_output.append(errors);
                writeMessage("The command produced the following errors:");
                while (errors.indexOf(System.getProperty("line.separator")) != -1) {
                    writeMessage(errors.substring(0, errors.indexOf(System.getProperty("line.separator"))));
                    errors = errors.substring(errors.indexOf(System.getProperty("line.separator")) +
                                              System.getProperty("line.separator").length());
                } 
                writeMessage(errors);
            }
            pr = null;
            er = null;
            // Dropping the readers and destroying the process releases its streams once the output
            // has been copied.
            proc.destroy();
            System.gc();

        } catch (InterruptedException ie) {
            // keep the interrupt for the caller, and stop the process it no longer waits for
            Thread.currentThread().interrupt();
            proc.destroy();
            System.out.println("[CommandTool] (finishCommand)" + System.getProperty("line.separator") + ie);
        }
    }
    
    /**
     * Standard output after exit code 0, error output otherwise, and empty after a failed exec.
     */
    public static String getOutput() {
        return _output.toString();
    }
    /**
     * Does nothing when the running command was started with output false.
     */
    private static void writeMessage(String message) {
        if (_writeOut) {
            Browser.getActiveBrowser().getMessageView().addMessage(Main.PERFORCEMESSAGES, new Message(message));
        }
    }

    /**
     * Each node must be a FileNode, or the cast throws ClassCastException.
     */
    public static void refreshNodes(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            ((FileNode)nodes[i]).check();
        }
        System.gc();
        
    }

}
