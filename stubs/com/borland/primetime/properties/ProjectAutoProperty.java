/*
 * Stands in for the IDE's project property: a named value kept in the project.
 */
package com.borland.primetime.properties;

import com.borland.primetime.node.Project;

public class ProjectAutoProperty {
  private final String _category;
  private final String _name;

  public ProjectAutoProperty(String category, String name) {
    _category = category;
    _name = name;
  }

  public String getValue(Project project) {
    return project.getProperty(_category, _name);
  }

  public void setValue(Project project, String value) {
    project.setProperty(_category, _name, value);
  }
}
