/*
 * Checks how commands run through p4 feed their output into MessageFormatter: standard output as
 * messages, headed by a fixed line, and standard error as error messages. Output is drained with
 * getNextMessage, which returns null once empty, so each check sees only one run's lines. Some
 * tests swap in `echo` or a shell script as the executable to see the exact command line or split
 * output, and one passes a form through writeToOut after a run flagged for input.
 */
package com.quaberex.vcs.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.OpenToolTestCase;
import com.quaberex.opentools.properties.PerforceGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommandToolTest extends OpenToolTestCase {
  /**
   * First message of every run that produced output.
   */
  private static final String HEADER = "The command produced the following messages:";

  private static List<String> messages() {
    List<String> messages = new ArrayList<String>();
    // Reads until null, which also empties the queue for the next check.
    for (String m; (m = MessageFormatter.getNextMessage()) != null;) {
      messages.add(m);
    }
    return messages;
  }

  @Test
  public void twoCommandsInARowEachGetTheirWholeOutput() throws Exception {
    submit("Initial import", "main/a.java", "one\n");

    CommandTool.runCommand(new Command("opened"), Main.m_props);
    // With nothing opened, p4's answer arrives as one error message, and only the header is left
    // on the message side.
    assertEquals(1, MessageFormatter.getErrorMessageCount());
    assertEquals(Arrays.asList(HEADER), messages());
    // Writing the errors out empties the error queue and puts p4's text, prefixed "Perforce: ",
    // into the message view.
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
    assertEquals(0, MessageFormatter.getErrorMessageCount());
    assertTrue(messages().isEmpty());
    assertEquals("Perforce: File(s) not opened on this client.\n", messageView());

    Command filelog = new Command("filelog");
    filelog.addPath("//depot/main/a.java");
    CommandTool.runCommand(filelog, Main.m_props);
    assertEquals(0, MessageFormatter.getErrorMessageCount());
    List<String> lines = messages();
    // Three lines: the header, the depot path, then one line for revision #1.
    assertEquals(3, lines.size());
    assertEquals("//depot/main/a.java", lines.get(1));
    assertTrue(lines.get(2), lines.get(2).startsWith("... #1 change 1 add on "));
  }

  @Test
  public void olderCommandToolReturnsTheOutputOnce() throws Exception {
    submit("Initial import", "main/a.java", "one\n");
    com.quaberex.opentools.command.CommandTool.runCommand("changes");
    // Splitting on "Change 1 " gives one more piece than there are matches, so a value of 1 means
    // the line came back once and not twice.
    assertEquals(1, com.quaberex.opentools.command.CommandTool.getOutput().split("Change 1 ").length - 1);
  }

  @Test
  public void formGoesInThroughWriteToOut() throws Exception {
    CommandTool.runCommand("change -i", true, true, false, Main.m_props);
    assertTrue(CommandTool.isStreamReady());
    // The form goes in through writeToOut only after the stream reports ready; the blank lines
    // carry a single space.
    CommandTool.writeToOut("Change: new\n \nDescription:\n\tFirst line\n\tsecond\n \nFiles:\n");

    assertEquals(Arrays.asList(HEADER, "Change 1 created."), messages());
    // The two description lines come back joined by a space, with a trailing space, in the short
    // description p4 lists.
    assertTrue(p4("changes").contains("'First line second '"));
  }

  @Test
  public void commandLineCarriesTheSettings() {
    // With echo as the executable, the only output is the arguments, so the message shows the
    // exact command line built from the settings.
    PerforceGroup.P4EXECUTABLE.setValue(project, "echo");
    PerforceGroup.DEBUG.setValue(project, "true");
    PerforceGroup.DEBUGLEVEL.setValue(project, "3");
    CommandTool.runCommand("opened", Main.m_props);
    // Debug on at level 3 adds "-v3" before the client, port and user options.
    assertEquals(Arrays.asList(HEADER, "-v3 -c ws -p localhost:1666 -u bob opened"), messages());

    // no level while Debug is off, nor for a form command, and no -u without a user
    CommandTool.runCommand("change -i", true, true, false, Main.m_props);
    // An empty form still has to be written for this run to finish.
    CommandTool.writeToOut("");
    assertEquals(Arrays.asList(HEADER, "-c ws -p localhost:1666 -u bob change -i"), messages());
    PerforceGroup.DEBUG.setValue(project, "false");
    PerforceGroup.USERNAME.setValue(project, "");
    CommandTool.runCommand("opened", Main.m_props);
    // Debug off drops the level, and an empty user name drops "-u".
    assertEquals(Arrays.asList(HEADER, "-c ws -p localhost:1666 opened"), messages());
  }

  @Test
  public void manyRunsInARowComeBackWhole() throws Exception {
    File script = temp.newFile("three-and-one");
    // Prints one, two and three on standard output and oops on standard error, between two and
    // three.
    Files.write(script.toPath(), "#!/bin/sh\necho one\necho two\necho oops >&2\necho three\n".getBytes());
    script.setExecutable(true);
    PerforceGroup.P4EXECUTABLE.setValue(project, script.getPath());

    // Two hundred runs, each of which must report exactly its own three lines and its one error,
    // with nothing carried over from the run before.
    for (int i = 0; i < 200; i++) {
      CommandTool.runCommand("run" + i, Main.m_props);
      assertEquals("run " + i, 1, MessageFormatter.getErrorMessageCount());
      assertEquals("run " + i, Arrays.asList(HEADER, "one", "two", "three"), messages());
      assertEquals("oops", MessageFormatter.getNextErrorMessage());
    }
  }

  @Test
  public void executableThatCannotStartLeavesOnlyItsError() {
    // A message left over from before the run; the run must clear it.
    MessageFormatter.addMessage("left from before");
    PerforceGroup.P4EXECUTABLE.setValue(project, new File(ws, "no-such-p4").getPath());
    CommandTool.runCommand("change -i", true, true, false, Main.m_props);
    assertTrue(CommandTool.isStreamReady());
    CommandTool.writeToOut("Change: new\n");

    // A missing executable leaves a single error naming the path, and no messages, not even the
    // header.
    assertEquals(1, MessageFormatter.getErrorMessageCount());
    assertTrue(MessageFormatter.getNextErrorMessage().contains("no-such-p4"));
    assertTrue(messages().isEmpty());
  }
}
