/*
 * Creates a new change list through the dialog, then refreshes the dialog so that the new list
 * appears in the tree.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChangeListDialogNewChangeListAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogNewChangeListAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.newChangeList();
		dialog.refreshDialog();
	}
}
