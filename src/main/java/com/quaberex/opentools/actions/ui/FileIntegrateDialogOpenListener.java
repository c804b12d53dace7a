package com.quaberex.opentools.actions.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileIntegrateDialogOpenListener extends WindowAdapter {
	private final FileIntegrateDialog dialog;

	FileIntegrateDialogOpenListener(FileIntegrateDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Lists the branch specs and syncs the buttons with the first page once the wizard opens.
	 */
	public void windowOpened(final WindowEvent e) {
		dialog.fillInBranchInfo();
		// Runs after the branch list is filled, since the first page is valid only once a branch
		// is selected.
		dialog.setButtonState();
	}
}
