package com.quaberex.opentools.actions.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This model exists for the purposes of modifying the model
 * data
 */
public class FileModel extends AbstractTableModel {
	/**
	 * Each row is a Vector of cell values. Column names are held separately.
	 */
	private Vector	_rows;
	private Vector	_columnNames;
	
	/**
	 * Method getColumnCount.
	 * @return int
	 */
	public int getColumnCount() {
		if (_columnNames == null) {
			return 2;
		}
		// Once names are set, the column count comes from the names, so no row is needed.
		return _columnNames.size();
	}
	
	/**
	 * Method getValueAt.
	 * @param row int
	 * @param column int
	 * @return Object
	 */
	public Object getValueAt( int row, int column ) {
		return ((Vector)_rows.elementAt(row)).elementAt(column);
	}
	
	/**
	 * Method isCellEditable.
	 * @param row int
	 * @param column int
	 * @return boolean
	 */
	public boolean isCellEditable(int row, int column) {
		if (column == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method getRowCount.
	 * @return int
	 */
	public int getRowCount() {
		if (_rows == null) {
			// Before setDataVector is called, there are no rows.
			return 0;
		}
		return _rows.size();
	}
	
	/**
	 * Method getColumnName.
	 * @param column int
	 * @return String
	 */
	public String getColumnName(int column) {
		if (_columnNames == null) {
			return "";
		}
		return (String)_columnNames.elementAt(column);
	}
	
	/**
	 * Method getColumnClass.
	 * @param column int
	 * @return Class
	 */
	public Class getColumnClass(int column) {
		// The class comes from the first row's value; Object when there is none.
		if (getRowCount() == 0 || ((Vector)_rows.elementAt(0)).elementAt(column) == null) {
			return Object.class;
		}
		return ((Vector)_rows.elementAt(0)).elementAt(column).getClass();
	}
	
	/**
	 * Method getDataVector.
	 * @return Vector
	 */
	public Vector getDataVector() {
		// Returns the stored Vector itself, so changes to it alter the table.
		return _rows;
	}
	
	/**
	 * Method setDataVector.
	 * @param rows Vector
	 * @param columns Vector
	 */
	public void setDataVector(Vector rows, Vector columns) {
		System.out.println( "setDataVector: got "+rows.size() + " rows");
		// Keeps the caller's Vectors, not copies of them.
		_rows = rows;
		_columnNames = columns;
		// The columns may change too, so the table rebuilds them.
		fireTableStructureChanged();
	}
	
	/**
	 * Method setValueAt.
	 * @param value Object
	 * @param row int
	 * @param column int
	 */
	public void setValueAt( Object value, int row, int column ) {
		((Vector)_rows.elementAt(row)).setElementAt(value, column);
		fireTableCellUpdated(row, column);
	}
}
