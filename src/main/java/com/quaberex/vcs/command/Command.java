package com.quaberex.vcs.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A Perforce command and the paths it works on; its command line is the command followed by the
 * paths, each after one space.
 */
public class Command {
  private String _command;
  /**
   * Paths keep the order they were added in, and the command line lists them in that order.
   */
  private List _paths = new ArrayList();

  public Command(String command) {
    _command = command;
  }

  public void addPath(String path) {
    _paths.add(path);
  }

  public void addPaths(List paths) {
    _paths.addAll(paths);
  }

  /**
   * The list itself, not a copy: adding to it changes the command line.
   */
  public List getPaths() {
    return _paths;
  }

  public int getPathCount() {
    return _paths.size();
  }

  public String toString() {
    StringBuffer commandLine = new StringBuffer(_command);
    for (int i = 0; i < _paths.size(); i++) {
      commandLine.append(" ").append(_paths.get(i));
    }
    return commandLine.toString();
  }
}
