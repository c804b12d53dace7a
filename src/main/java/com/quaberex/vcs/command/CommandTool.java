package com.quaberex.vcs.command;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Runs the Perforce executable with the settings of a PropertyInterface and leaves its output in
 * MessageFormatter (through ProcessReader): a header line and stdout as normal messages, stderr as
 * error messages. One command runs at a time, and a call returns once both streams are read.
 */
public final class CommandTool {
  /**
   * Only one command runs at a time: runCommand and writeToOut both hold the class lock while they
   * use this process.
   */
  private static Process s_proc = null;
  /**
   * Volatile because isStreamReady reads it without the class lock, from a thread other than the
   * one running runCommand.
   */
  private static volatile boolean s_ready = false;

  public static void runCommand(Command command, PropertyInterface props) {
    runCommand(command.toString(), props);
  }

  public static void runCommand(String command, PropertyInterface props) {
    runCommand(command, false, true, true, props);
  }

  /**
   * The command line is
   * <code>&lt;executable&gt; [-v&lt;level&gt;] -c &lt;client&gt; -p &lt;port&gt; [-u &lt;user&gt;] &lt;command&gt;</code>.
   *
   * @param useStdIn the caller feeds a form through writeToOut, which then finishes the command
   * @param output echo the command line on standard output
   * @param debug pass the debug level, while the settings have Debug ticked
   */
  public static synchronized void runCommand(String command, boolean useStdIn, boolean output,
      boolean debug, PropertyInterface props) {
    // Cleared before the new process starts, so a caller polling isStreamReady does not take the
    // last command's state for this one.
    s_ready = false;
    // String.valueOf turns a null executable into "null" instead of throwing here.
    StringBuffer commandLine = new StringBuffer(String.valueOf(props.getExecutable()));
    // The level is passed only when the caller asks for it and the settings have Debug ticked.
    if (debug && props.debug()) {
      commandLine.append(" -v" + props.getDebugLevel());
    }
    commandLine.append(" -c " + props.getClientSpec());
    commandLine.append(" -p " + props.getPort());
    String user = props.getUserName();
    // A null or empty user name leaves -u off the line.
    if (user != null && user.length() > 0) {
      commandLine.append(" -u " + user);
    }
    commandLine.append(" " + command);
    if (output) {
      System.out.println("[CommandTool] " + commandLine);
    }

    try {
      s_proc = Runtime.getRuntime().exec(commandLine.toString());
      if (!useStdIn) {
        // Without a form to feed, stdin is closed at once so the command sees end of input, then
        // the call waits for it to finish.
        s_proc.getOutputStream().close();
        finishCommand();
      }
    } catch (IOException ioe) {
      // the command did not start: its error takes the place of the last command's output
      s_proc = null;
      MessageFormatter.clearMessages();
      MessageFormatter.addErrorMessage(ioe.getMessage());
    } finally {
      // Set whether or not the start failed, so a caller polling isStreamReady always stops
      // waiting.
      s_ready = true;
    }
  }

  /**
   * True once the last runCommand has started its command (or failed to).
   */
  public static boolean isStreamReady() {
    return s_ready;
  }

  /**
   * Writes the form to the command started with useStdIn, closes its input and finishes it.
   */
  public static synchronized void writeToOut(String message) {
    // No process, or the last start failed: nothing is written and nothing is read.
    if (s_proc == null) {
      return;
    }
    try {
      Writer writer = new OutputStreamWriter(s_proc.getOutputStream());
      writer.write(message);
      writer.close();
    } catch (IOException ioe) {
      System.out.println("[CommandTool] (writeToOut) " + ioe);
    }
    finishCommand();
  }

  private static void finishCommand() {
    ProcessReader reader = ProcessReader.getInstance(s_proc);
    try {
      s_proc.waitFor();
    } catch (InterruptedException ie) {
      // The interrupt status is kept; the loop below still waits for the reader.
      Thread.currentThread().interrupt();
    }
    // The process can end before its output is all read: the call returns only once the reader
    // reports it is finished.
    while (!reader.isFinished()) {
      Thread.yield();
    }
  }
}
