/*
 * Menu action that reloads the dialog through refreshDialog. The text given to the constructor
 * becomes the action's display name.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChangeListDialogRefreshAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogRefreshAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.refreshDialog();
	}
}
