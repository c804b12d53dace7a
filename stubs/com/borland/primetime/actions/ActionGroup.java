/*
 * Stands in for the IDE's action group: a named list of actions (groups may nest). The group's
 * own enabled state is its own; its actions keep theirs.
 */
package com.borland.primetime.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionGroup extends AbstractAction {
  private final List<Action> _actions = new ArrayList<Action>();

  public ActionGroup() {
  }

  public ActionGroup(String name) {
    super(name);
  }

  public void add(Action action) {
    _actions.add(action);
  }

  public List<Action> getActions() {
    return _actions;
  }

  public void actionPerformed(ActionEvent e) {
  }
}
