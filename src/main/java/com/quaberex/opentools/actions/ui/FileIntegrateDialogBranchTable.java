package com.quaberex.opentools.actions.ui;

import javax.swing.JTable;

/**
 * The branch table; read-only, so a double click reaches its mouse listener.
 */
class FileIntegrateDialogBranchTable extends JTable {

	FileIntegrateDialogBranchTable(Object[][] rows, String[] columns) {
		super(rows, columns);
	}

	/**
	 * Cells never edit, so a double click is not taken by an editor.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
