package com.quaberex.opentools.actions.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChangeListDialogClosure6 extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogClosure6(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	/**
	 * Same behaviour as ChangeListDialogClosure5; it reverts the selected files.
	 */
	public void actionPerformed(final ActionEvent e) {
		dialog.revertFiles();
	}
}
