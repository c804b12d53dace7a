/*
 * Shows a context menu on the change list tree on a right-click or the platform popup trigger. The
 * menu depends on the kind of node that is selected: the root, a change list or a file. Each menu
 * is built through the dialog the first time it is needed and is stored in the dialog's field for
 * later reuse.
 */
package com.quaberex.opentools.actions.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// popup menus for the different types of nodes
class ChangeListDialogPopupListener extends MouseAdapter {
	private final ChangeListDialog dialog;

	ChangeListDialogPopupListener(ChangeListDialog dialog) {
		this.dialog = dialog;
	}

	public void mouseClicked(final MouseEvent evt) {
		if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
			TreePath path = dialog._changeListTree.getSelectionPath();
			// An existing selection wins even if the click lands elsewhere. When nothing is
			// selected, the node under the mouse is selected instead, and a click over empty space
			// shows no menu.
			if (path == null) {
				path = dialog._changeListTree.getPathForLocation(evt.getX(), evt.getY());
				if (path == null) {
					return;
				}
				
				dialog._changeListTree.setSelectionPath(path);
			}

			DefaultMutableTreeNode nodeselected = (DefaultMutableTreeNode) path.getLastPathComponent();
			JPopupMenu popup = null;
			if (nodeselected == dialog._root) {
				if (dialog._rootNodePopup == null) {
					dialog._rootNodePopup = dialog.createRootNodePopup();
				}

				popup = dialog._rootNodePopup;
			}
			else if (nodeselected instanceof ChangeListDialog.ChangeNode) {
				if (dialog._changeNodePopup == null) {
					dialog._changeNodePopup = dialog.createChangeNodePopup();
				}

				popup = dialog._changeNodePopup;

				// show/hide change list menus
				boolean visible = (nodeselected.getChildCount() == 0);
				dialog._submitActionMenu.setVisible(
						!visible);
				dialog._deleteChangeListActionMenu.setVisible(
						visible);
			}
			else if (nodeselected instanceof ChangeListDialog.ChangeFileNode) {
				if (dialog._fileNodePopup == null) {
					dialog._fileNodePopup = dialog.createFileNodePopup();
				}

				popup = dialog._fileNodePopup;
			}

			// popup the menu if one was found
			if (popup == null) {
				return;
			}

			popup.show(dialog._changeListTree, evt.getX(), evt.getY());
		}
	}
}
