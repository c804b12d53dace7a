/*
 * Deletes a change list chosen in the dialog's tree. It runs a change delete command for the
 * list's number, writes out any errors the command produced, and then reloads the dialog.
 */
package com.quaberex.opentools.actions.ui;

import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class ChangeListDialogDeleteChangeListAction extends AbstractAction {
	private final ChangeListDialog dialog;

	ChangeListDialogDeleteChangeListAction(ChangeListDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		TreePath selected = dialog._changeListTree.getSelectionPath();
		Object object = selected.getLastPathComponent();
		if (object instanceof ChangeListDialog.ChangeNode) {
			ChangeListDialog.ChangeNode node = (ChangeListDialog.ChangeNode) object;
			// Only a change node with no file children is deleted. A list that still holds files,
			// and any file or root node, is left alone.
			if (node.getChildCount() == 0) {
				String changeNumber = node.getChangeNumber();
				CommandTool.runCommand("change -d " + changeNumber, Main.m_props);
				// Errors gathered by the formatter during the command are written out before the
				// tree reloads.
				MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

				// reload after deleting
				dialog.refreshDialog();
			}
		}
	}
}
