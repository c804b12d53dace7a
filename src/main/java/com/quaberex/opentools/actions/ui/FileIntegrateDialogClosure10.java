package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileIntegrateDialogClosure10 implements ActionListener {
	private final FileIntegrateDialog.BranchInfoDialog dialog;

	FileIntegrateDialogClosure10(FileIntegrateDialog.BranchInfoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The OK button of the branch spec: hides it.
	 */
	public void actionPerformed(final ActionEvent e) {
		dialog.setVisible(false);
	}
}
