package com.quaberex.vcs.command;

import java.util.LinkedList;

/**
 * Holds the output of the last command: its normal messages and its error messages, each read
 * once, in the order they came. The two ProcessReader threads add to it at the same time, so every
 * method holds the class lock.
 */
public final class MessageFormatter {
  private static final MessageFormatter s_instance = new MessageFormatter();
  /**
   * The messages live in static lists; the single instance holds no state of its own.
   */
  private static final LinkedList s_messages = new LinkedList();
  private static final LinkedList s_errors = new LinkedList();

  private MessageFormatter() {
  }

  public static MessageFormatter getInstance() {
    return s_instance;
  }

  /**
   * Empties both queues, so what follows comes from the next command alone.
   */
  public static synchronized void clearMessages() {
    s_messages.clear();
    s_errors.clear();
  }

  public static synchronized void addMessage(String message) {
    s_messages.add(message);
  }

  public static synchronized void addErrorMessage(String message) {
    s_errors.add(message);
  }

  /**
   * Takes the next normal message; null when none is left.
   */
  public static synchronized String getNextMessage() {
    // Each message is removed as it is read, so it is returned only once.
    return s_messages.isEmpty() ? null : (String) s_messages.removeFirst();
  }

  /**
   * Takes the next error message; null when none is left.
   */
  public static synchronized String getNextErrorMessage() {
    return s_errors.isEmpty() ? null : (String) s_errors.removeFirst();
  }

  /**
   * Counts only the errors not yet taken by getNextErrorMessage.
   */
  public static synchronized int getErrorMessageCount() {
    return s_errors.size();
  }
}
