/*
 * Stands in for the IDE's project: its properties, kept in its file (a properties file whose keys
 * are "category.name"). The file is made when missing and written on every change.
 */
package com.borland.primetime.node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Project {
  private final File _file;
  private final Properties _properties = new Properties();

  public Project(File file) {
    _file = file;
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        _properties.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    } else {
      save();
    }
  }

  public File getFile() {
    return _file;
  }

  public String getProperty(String category, String name) {
    return _properties.getProperty(category + "." + name);
  }

  public void setProperty(String category, String name, String value) {
    if (value == null) {
      _properties.remove(category + "." + name);
    } else {
      _properties.setProperty(category + "." + name, value);
    }
    save();
  }

  private void save() {
    try (OutputStream out = new FileOutputStream(_file)) {
      _properties.store(out, "Project");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
