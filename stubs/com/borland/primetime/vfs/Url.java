/*
 * Stands in for the IDE's file address: here always a local file.
 */
package com.borland.primetime.vfs;

import java.io.File;

public class Url {
  private final File _file;

  public Url(File file) {
    _file = file;
  }

  public File getFileObject() {
    return _file;
  }
}
