/*
 * Submits files from the tree selection through a SubmitAction. It walks the selected paths,
 * settles on a single change list as the parent, collects each chosen file's name without its
 * revision, and submits them under that list's number. The dialog is refreshed only if the submit
 * reports success.
 */
package com.quaberex.opentools.actions.ui;

import com.quaberex.opentools.actions.SubmitAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class ChangeListDialogSubmitChangeListAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogSubmitChangeListAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		TreePath[] selectionPaths = dialog._changeListTree.getSelectionPaths();
		if (selectionPaths == null) {
			return;
		}

		// build the selected list of files to submit
		ArrayList fileList = new ArrayList(selectionPaths.length);
		ChangeListDialog.ChangeNode parentNode = null;
		for (int i = 0; i < selectionPaths.length; i++) {
			Object selected = selectionPaths[i].getLastPathComponent();
			if (selected instanceof ChangeListDialog.ChangeFileNode) {
				// make sure that this is part of the change list first
				if (parentNode == null
						|| ((ChangeListDialog.ChangeFileNode) selected).getParent() == parentNode) {
					parentNode = ((ChangeListDialog.ChangeNode) ((ChangeListDialog.ChangeFileNode) selected).getParent());
					fileList.add(((ChangeListDialog.ChangeFileNode) selected).getFileNoRevision());
				}
			}
			else if (selected instanceof ChangeListDialog.ChangeNode
					&& parentNode == null) {
				// A change node sets the parent only if none is set yet, and it adds no files
				// itself, so the file list can be empty.
				parentNode = (ChangeListDialog.ChangeNode) selected;
			}
		}

		if (parentNode != null) {
			// submit the files
			String changeNumber = parentNode.getChangeNumber();
			// The default change list is passed as a null change number.
			if ("default".equals(changeNumber)) {
				changeNumber = null;
			}

			SubmitAction action = new SubmitAction();
			boolean result = action.submit(changeNumber, fileList);

			if (result) {
				// refresh after submitting files
				dialog.refreshDialog();
			}
		}
	}
}
