/*
 * Menu action for reverting files. It calls the same dialog method as the revert-all action, so
 * the dialog alone decides which files are affected.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChangeListDialogRevertFileAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogRevertFileAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	/**
	 * Same behaviour as ChangeListDialogRevertAllFilesAction; it reverts the selected files.
	 */
	public void actionPerformed(final ActionEvent e) {
		dialog.revertFiles();
	}
}
