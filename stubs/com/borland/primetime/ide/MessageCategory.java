/*
 * Stands in for the IDE's message category: the title the message view files messages under.
 */
package com.borland.primetime.ide;

public class MessageCategory {
  private final String _title;

  public MessageCategory(String title) {
    _title = title;
  }

  public String getTitle() {
    return _title;
  }
}
