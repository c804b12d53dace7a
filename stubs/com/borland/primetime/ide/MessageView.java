/*
 * Stands in for the IDE's message view: a text pane with one line a message, after its category.
 */
package com.borland.primetime.ide;

import javax.swing.JTextArea;

public class MessageView extends JTextArea {
  public MessageView() {
    setEditable(false);
  }

  public void addMessage(MessageCategory category, Message message) {
    append(category.getTitle() + ": " + message.getText() + "\n");
  }
}
