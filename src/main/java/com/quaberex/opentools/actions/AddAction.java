package com.quaberex.opentools.actions;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Message;
import com.borland.primetime.ide.MessageView;
import com.quaberex.opentools.Main;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

/**
 * Opens files for add and reports the result in a browser's message view.
 */
public class AddAction {

  /**
   * When true, the command's normal output is written to the message view as well as its
   * errors.
   */
  private boolean _showOutput;

  /**
   * Fixed for the life of the action.
   */
  public AddAction(boolean showOutput) {
    _showOutput = showOutput;
  }

  public void runCommand(Browser browser, Command cmd) {
    CommandTool.runCommand(cmd, Main.m_props);

    // Writes to the given browser's view rather than the active one.
    MessageView view = browser.getMessageView();
    String message;
    while ((message = MessageFormatter.getNextErrorMessage()) != null) {
      view.addMessage(Main.PERFORCEMESSAGES, new Message(message));
    }
    // _showOutput is tested first, so when it is false the normal messages stay unread in
    // MessageFormatter.
    while (_showOutput && (message = MessageFormatter.getNextMessage()) != null) {
      view.addMessage(Main.PERFORCEMESSAGES, new Message(message));
    }
  }
}
