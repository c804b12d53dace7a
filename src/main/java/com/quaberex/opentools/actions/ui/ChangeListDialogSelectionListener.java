/*
 * Keeps the dialog's diff and submit actions, and its lock and unlock menu items, in step with the
 * tree's lead selection. A file node enables both actions and shows whichever of lock or unlock
 * fits the file's state. A change list node enables only submit. No selection, or any other node,
 * disables both actions.
 */
package com.quaberex.opentools.actions.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class ChangeListDialogSelectionListener implements TreeSelectionListener {
	private final ChangeListDialog dialog;

	ChangeListDialogSelectionListener(ChangeListDialog dialog) {
		this.dialog = dialog;
	}

	public void valueChanged(final TreeSelectionEvent evt) {
		// The lead path is the most recently selected one, so when several nodes are selected it
		// alone sets the state.
		TreePath path = evt.getNewLeadSelectionPath();
		if (path == null) {
			// no selected path
			dialog._diffAction.setEnabled(false);
			dialog._submitAction.setEnabled(false);
			return;
		}

		Object node = path.getLastPathComponent();
		if (node instanceof ChangeListDialog.ChangeFileNode) {
			// diff can be run on file nodes
			dialog._diffAction.setEnabled(true);
			dialog._submitAction.setEnabled(true);

			// lock/unlock is either selected
			ChangeListDialog.ChangeFileNode fileNode =
				(ChangeListDialog.ChangeFileNode) node;
			// Exactly one of the lock and unlock items stays visible for a file node.
			if (fileNode.isLocked()) {
				dialog._lockActionMenu.setVisible(false);
				dialog._unlockActionMenu.setVisible(true);
			}
			else {
				dialog._lockActionMenu.setVisible(true);
				dialog._unlockActionMenu.setVisible(false);
			}
		}
		else if (node instanceof ChangeListDialog.ChangeNode) {
			// diff is not run on change list nodes
			dialog._diffAction.setEnabled(false);
			dialog._submitAction.setEnabled(true);
		}
		else {
			dialog._diffAction.setEnabled(false);
			dialog._submitAction.setEnabled(false);
		}
	}
}
