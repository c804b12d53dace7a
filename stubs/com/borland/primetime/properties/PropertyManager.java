/*
 * Stands in for the IDE's registry of property groups, which Project Properties shows.
 */
package com.borland.primetime.properties;

import java.util.ArrayList;
import java.util.List;

public class PropertyManager {
  private static final List<PropertyGroup> s_groups = new ArrayList<PropertyGroup>();

  public static void registerPropertyGroup(PropertyGroup group) {
    group.initializeProperties();
    s_groups.add(group);
  }

  public static List<PropertyGroup> getPropertyGroups() {
    return s_groups;
  }
}
