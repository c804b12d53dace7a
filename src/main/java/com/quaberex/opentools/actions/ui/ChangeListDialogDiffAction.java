/*
 * Menu action that forwards to the dialog's diff method. The text given to the constructor becomes
 * the action's display name.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChangeListDialogDiffAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogDiffAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.diff();
	}
}
