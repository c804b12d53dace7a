package com.quaberex.opentools.actions.ui;

import java.awt.LayoutManager;

/**
 * The branch page of the integrate wizard.
 */
class FileIntegrateDialogBranchPage extends FileIntegrateDialog.WizardJPanel {
	private final FileIntegrateDialog dialog;

	FileIntegrateDialogBranchPage(FileIntegrateDialog dialog, FileIntegrateDialog outer,
			LayoutManager lm) {
		// WizardJPanel is an inner class, so it needs the enclosing dialog as its outer instance.
		outer.super(lm);
		this.dialog = dialog;
	}

	/**
	 * Valid once a branch is selected.
	 */
	public boolean isPageValid() {
		return dialog.getSelectedBranch() != null;
	}

	/**
	 * Fills the next page's branch view from the selected branch.
	 */
	public void goingToNextPanel() {
		dialog.fillInBranchViewList();
	}
}
