/*
 * Closes the owning change list dialog when the listener fires. It hides the dialog first, then
 * disposes it to release its window resources.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <code>Action</code> to close dialog.
 */
class ChangeListDialogCloseListener implements ActionListener {
	private final ChangeListDialog dialog;

	ChangeListDialogCloseListener(ChangeListDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.setVisible(false);
		dialog.dispose();
	}
}
