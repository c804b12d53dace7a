/*
 * Stands in for the IDE's file chooser.
 */
package com.borland.primetime.vfs.ui;

import com.borland.primetime.vfs.Url;

import java.awt.Component;

import javax.swing.JFileChooser;

public class UrlChooser {
  /** Returns the chosen file, or null when cancelled. */
  public static Url promptForUrl(Component parent, Url start) {
    JFileChooser chooser = new JFileChooser(start == null ? null : start.getFileObject());
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return new Url(chooser.getSelectedFile());
  }
}
