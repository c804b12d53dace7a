package com.quaberex.opentools;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Message;
import com.quaberex.vcs.command.MessageFormatter;

/**
 * Writes what a command left in MessageFormatter to the active browser's message view, under
 * the Perforce category.
 */
public final class MessageWriter {

  /**
   * Static methods only, so there are no instances.
   */
  private MessageWriter() {
  }

  /**
   * Writes the pending error messages and clears them.
   */
  public static void outputErrorMessages(MessageFormatter formatter) {
    String message;
    // Each call takes the next pending message. The loop stops at null, so nothing is written when
    // none are pending.
    while ((message = MessageFormatter.getNextErrorMessage()) != null) {
      write(message);
    }
  }

  /**
   * Writes the normal messages not read yet.
   */
  public static void outputMessages(MessageFormatter formatter) {
    String message;
    while ((message = MessageFormatter.getNextMessage()) != null) {
      write(message);
    }
  }

  /**
   * Goes to whichever browser is active at the time of the call, not the one that started the
   * command.
   */
  private static void write(String message) {
    Browser.getActiveBrowser().getMessageView().addMessage(Main.PERFORCEMESSAGES,
        new Message(message));
  }
}
