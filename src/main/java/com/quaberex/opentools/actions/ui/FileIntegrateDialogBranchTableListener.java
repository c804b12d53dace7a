/*
 * On every mouse click in the branch table, asks the dialog for its selected branch; only a double
 * click with a selection shows that branch's spec.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FileIntegrateDialogBranchTableListener extends MouseAdapter {
	private final FileIntegrateDialog dialog;

	FileIntegrateDialogBranchTableListener(FileIntegrateDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * A double click shows the spec of the selected branch.
	 */
	public void mouseClicked(final MouseEvent e) {
		String branch = dialog.getSelectedBranch();
		if (e.getClickCount() == 2 && branch != null) {
			dialog.displayBranchInfo(branch);
		}
	}
}
