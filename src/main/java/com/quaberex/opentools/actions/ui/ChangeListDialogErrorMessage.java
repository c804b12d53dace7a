/*
 * Shows an error message box over the change list tree. As a Runnable, it can be queued to run
 * later instead of being shown at once.
 */
package com.quaberex.opentools.actions.ui;

import javax.swing.JOptionPane;

/**
 * <code>Runnable</code> class for displaying component error messages.
 */
class ChangeListDialogErrorMessage implements Runnable {
	private final String msg;
	private final ChangeListDialog.DnDJTree tree;

	ChangeListDialogErrorMessage(final ChangeListDialog.DnDJTree tree, final String msg) {
		super();

		this.tree = tree;
		this.msg = msg;
	}

	/**
	 * The tree is passed as the parent component, so the box is placed relative to it.
	 */
	public void run() {
		JOptionPane.showMessageDialog(
				tree,
				this.msg,
				"Error Dialog",
				JOptionPane.ERROR_MESSAGE);
	}
}
