/*
 * Declares the Perforce settings kept per project, each as a shared static ProjectAutoProperty in
 * the "Perforce" category. JBuilderProperties and PerforcePage read and write these for the active
 * project. getPageFactory supplies the factory whose page edits them.
 */
package com.quaberex.opentools.properties;

import com.borland.primetime.properties.ProjectAutoProperty;
import com.borland.primetime.properties.PropertyGroup;
import com.borland.primetime.properties.PropertyPageFactory;

/**
 * Project properties of the Perforce open tool.
 */
public class PerforceGroup implements PropertyGroup {

  /**
   * The second constructor argument is the key that, together with the category, names the stored
   * value, so changing a key means values saved under the old name are no longer read.
   */
  public static ProjectAutoProperty P4EXECUTABLE = new ProjectAutoProperty(
      "Perforce", "P4EXECUTABLE");
  public static ProjectAutoProperty CLIENTSPEC = new ProjectAutoProperty(
      "Perforce", "CLIENTSPEC");
  public static ProjectAutoProperty PORT = new ProjectAutoProperty("Perforce",
      "PORT");
  public static ProjectAutoProperty USERNAME = new ProjectAutoProperty(
      "Perforce", "USERNAME");

  public static ProjectAutoProperty DEBUG = new ProjectAutoProperty(
      "Perforce", "DEBUG");
  public static ProjectAutoProperty DEBUGLEVEL = new ProjectAutoProperty(
      "Perforce", "DEBUGLEVEL");
  public static ProjectAutoProperty SHOWOUTPUT = new ProjectAutoProperty(
      "Perforce", "SHOWOUTPUT");
  public static ProjectAutoProperty ADDTOSOURCETAB = new ProjectAutoProperty(
      "Perforce", "ADDTOSOURCETAB");
  public static ProjectAutoProperty ASKFORCHANGELIST = new ProjectAutoProperty(
      "Perforce", "ASKFORCHANGELIST");
  public static ProjectAutoProperty NOTINDEPOTFILEFILTER = new ProjectAutoProperty(
      "Perforce", "NOTINDEPOTFILEFILTER");
  public static ProjectAutoProperty ADDTOTOOLBAR = new ProjectAutoProperty(
      "Perforce", "ADDTOTOOLBAR");

  public PerforceGroup() {}

  public void initializeProperties() {}

  /**
   * @return  a PerforcePageFactory object
   */
  public PropertyPageFactory getPageFactory(Object context) {
    // A fresh factory is built on every call, and the context argument is ignored.
    return new PerforcePageFactory();
  }
}
