package com.quaberex.opentools.actions;

import com.borland.primetime.ide.Browser;
import com.quaberex.opentools.actions.ui.DescribeDialog;

import java.util.Vector;

/**
 * Shows the description of a submitted changelist; the dialog's arrows step through the given
 * list of changelist numbers.
 */
public class DescribeAction {

  /**
   * All the work happens in the constructor. The dialog is built on the active browser, filled,
   * and shown non-modal, so this returns while it is still open.
   */
  public DescribeAction(String changeNum, Vector changeList) {
    DescribeDialog dialog = new DescribeDialog(Browser.getActiveBrowser(),
        "ChangeList Description", false, changeNum, changeList);
    dialog.runDescribe(false);
    dialog.setVisible(true);
  }
}
