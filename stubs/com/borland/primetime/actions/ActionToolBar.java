/*
 * Stands in for the IDE's tool bar: a button for each action of the group, nested groups set
 * apart by separators.
 */
package com.borland.primetime.actions;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ActionToolBar extends JToolBar {
  public ActionToolBar(Component owner, ActionGroup group) {
    setFloatable(false);
    addGroup(group);
  }

  private void addGroup(ActionGroup group) {
    for (Action action : group.getActions()) {
      if (action instanceof ActionGroup) {
        addSeparator();
        addGroup((ActionGroup) action);
      } else {
        add(new JButton(action));
      }
    }
  }
}
