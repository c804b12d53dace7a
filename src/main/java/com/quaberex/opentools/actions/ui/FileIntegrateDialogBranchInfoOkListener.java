/*
 * Hides the branch-spec dialog given at construction whenever its action fires; setVisible(false)
 * keeps the dialog object rather than disposing it.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileIntegrateDialogBranchInfoOkListener implements ActionListener {
	private final FileIntegrateDialog.BranchInfoDialog dialog;

	FileIntegrateDialogBranchInfoOkListener(FileIntegrateDialog.BranchInfoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The OK button of the branch spec: hides it.
	 */
	public void actionPerformed(final ActionEvent e) {
		dialog.setVisible(false);
	}
}
