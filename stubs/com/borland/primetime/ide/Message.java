/*
 * Stands in for the IDE's message: one line of text in the message view.
 */
package com.borland.primetime.ide;

public class Message {
  private final String _text;

  public Message(String text) {
    _text = text;
  }

  public String getText() {
    return _text;
  }
}
