/*
 * Plain listener, not a labelled action, that reloads the dialog through refreshDialog whenever it
 * fires, for example from a button.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChangeListDialogRefreshListener implements ActionListener {
	private final ChangeListDialog dialog;

	ChangeListDialogRefreshListener(ChangeListDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.refreshDialog();
	}
}
