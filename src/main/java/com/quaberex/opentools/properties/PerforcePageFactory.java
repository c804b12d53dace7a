package com.quaberex.opentools.properties;

import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.properties.PropertyPageFactory;

/**
 * the reference point used by JBuilder to get access to the definition of the
 * property form
 * this (and others ) will be listed when you go to project->properties
 *
 */
public class PerforcePageFactory extends PropertyPageFactory {

  public PerforcePageFactory() {
    // The first argument is the page title in project properties; the second is its description.
    super("Perforce","Configure the Perforce Open Tool");
  }

  public PropertyPage createPropertyPage() {
    // Each request builds a new page, so no form state carries over between dialogs.
    return new PerforcePage();
  }
}
