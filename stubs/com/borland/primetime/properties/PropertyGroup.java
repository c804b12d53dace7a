/*
 * Stands in for the IDE's property group: the settings an OpenTool registers, with their page.
 */
package com.borland.primetime.properties;

public interface PropertyGroup {
  void initializeProperties();

  PropertyPageFactory getPageFactory(Object context);
}
