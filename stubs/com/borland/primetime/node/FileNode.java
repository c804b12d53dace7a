/*
 * Stands in for the IDE's node of a file in the project.
 */
package com.borland.primetime.node;

import java.io.File;

public class FileNode extends Node {
  private final File _file;

  public FileNode(File file) {
    _file = file;
  }

  public String getLongDisplayName() {
    return _file.getPath();
  }

  /** The IDE re-reads the file's state from disk here; this stand-in keeps none. */
  public void check() {
  }
}
