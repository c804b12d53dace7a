/*
 * Menu action that calls the dialog's properties method. The text given to the constructor becomes
 * the action's display name.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChangeListDialogPropertiesAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogPropertiesAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.properties();
	}
}
