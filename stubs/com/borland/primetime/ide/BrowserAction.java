/*
 * Stands in for the IDE's browser action: a Swing action run for the active browser.
 */
package com.borland.primetime.ide;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class BrowserAction extends AbstractAction {
  public BrowserAction(String name) {
    super(name);
  }

  public abstract void actionPerformed(Browser browser);

  public void actionPerformed(ActionEvent e) {
    actionPerformed(Browser.getActiveBrowser());
  }
}
