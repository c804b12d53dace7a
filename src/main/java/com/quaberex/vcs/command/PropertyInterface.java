package com.quaberex.vcs.command;

/**
 * The Perforce settings a command runs with; the host supplies them (the OpenTool reads them from
 * the active project).
 */
public interface PropertyInterface {

  String getPort();

  /**
   * Put after -v only while debug() is true.
   */
  int getDebugLevel();

  /**
   * Null or empty leaves -u off the command line.
   */
  String getUserName();

  boolean debug();

  boolean showOutput();

  String getExecutable();

  String getPassword();

  String getClientSpec();

  boolean askForEditChangeList();

  boolean addToToolbar();
}
