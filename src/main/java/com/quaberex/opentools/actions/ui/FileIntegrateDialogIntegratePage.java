package com.quaberex.opentools.actions.ui;

import java.awt.LayoutManager;

/**
 * The integrate page of the wizard, its last: Next reads Finish here.
 */
class FileIntegrateDialogIntegratePage extends FileIntegrateDialog.WizardJPanel {
	private final FileIntegrateDialog dialog;

	FileIntegrateDialogIntegratePage(FileIntegrateDialog dialog, FileIntegrateDialog outer,
			LayoutManager lm) {
		outer.super(lm);
		this.dialog = dialog;
	}

	/**
	 * This page checks no input.
	 */
	public boolean isPageValid() {
		return true;
	}

	/**
	 * Finish runs the integration.
	 */
	public void goingToNextPanel() {
		dialog.finishIntegration();
	}
}
