/*
 * Stands in for the IDE's property page factory: the page's title and description, and the page.
 */
package com.borland.primetime.properties;

public abstract class PropertyPageFactory {
  private final String _title;
  private final String _description;

  public PropertyPageFactory(String title, String description) {
    _title = title;
    _description = description;
  }

  public String getTitle() {
    return _title;
  }

  public String getDescription() {
    return _description;
  }

  public abstract PropertyPage createPropertyPage();
}
