package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Lets the dialog's preview be attached to a button.
 */
class FileIntegrateDialogPreviewListener implements ActionListener {
	private final FileIntegrateDialog dialog;

	FileIntegrateDialogPreviewListener(FileIntegrateDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The Preview button: shows what the integration would do.
	 */
	public void actionPerformed(final ActionEvent e) {
		dialog.previewIntegration();
	}
}
