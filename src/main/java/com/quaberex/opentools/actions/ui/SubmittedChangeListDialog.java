/*
 * Shows submitted changelists in a read-only table and lets the user describe one or integrate its
 * files. fillForm rebuilds the table from the messages it reads in turn from the static
 * MessageFormatter. Each line starting with "Change" becomes a row, and readChange also reads the
 * description line that follows it. A double click or the popup's Describe item passes the clicked
 * change number, with every listed number, to DescribeAction. Integrate runs "describe -s" for the
 * change, reads the file paths from the same MessageFormatter, and hands them to a
 * FileIntegrateDialog.
 */
package com.quaberex.opentools.actions.ui;

import com.borland.primetime.ide.Browser;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.actions.DescribeAction;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class SubmittedChangeListDialog extends JDialog {
	private static final String SLASH_SLASH = "//";
	private static final String DEFAULT = "default";
	private static final String CHANGE = "Change";
	private static final String NEW = "new";

	private JTable _changeListTable;
	private DefaultTableModel _model;
	/**
	 * Column 0 holds the change number as a String, and describeChangeList, displayPopupMenu and
	 * getChangeList all read it from there, so readChange must keep it first.
	 */
	private Object[] _columns = new Object[] {"ChangeList", "Date", "User", "Description"};

	public SubmittedChangeListDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("Submitted Perforce Changelists");

		getContentPane().setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel(new GridBagLayout());
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// createToolbar runs before the table is built, so an override cannot use _changeListTable
		// here.
		createToolbar();

		_model = new DefaultTableModel(_columns, 0);
		// Every cell is read-only, so a double click never opens a cell editor.
		_changeListTable = new JTable(_model) {
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		// fillForm's models have the same columns, so these keep their widths below
		_changeListTable.setAutoCreateColumnsFromModel(false);

		TableColumnModel tc = _changeListTable.getColumnModel();
		tc.getColumn(0).setMinWidth(25);
		tc.getColumn(0).setMinWidth(25);
		tc.getColumn(1).setMinWidth(30);
		tc.getColumn(1).setMinWidth(30);
		tc.getColumn(2).setMinWidth(40);
		tc.getColumn(2).setMinWidth(40);

		// Drawing the grid in the background color hides the grid lines.
		_changeListTable.setGridColor(_changeListTable.getBackground());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Weights of 1.0 give the table all extra space, while the OK button in row 1 keeps its
		// preferred size.
		centerPanel.add(new JScrollPane(_changeListTable), gbc);

		JButton button = new JButton("OK");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 0, 5);
		centerPanel.add(button, gbc);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		_changeListTable.addMouseListener(new MouseAdapter() {
			/*
			 * Right click shows the popup menu, double click describes the change list.
			 */
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					displayPopupMenu(e.getPoint());
				}
				// This check is independent of the right-button one, so a right double click both
				// shows the popup and describes.
				if (e.getClickCount() == 2) {
					describeChangeList(e.getPoint());
				}
			}
		});
		pack();
		setLocationRelativeTo(getParent());
	}

	protected void describeChangeList(Point pt) {
		int row = _changeListTable.rowAtPoint(pt);
		// rowAtPoint gives -1 for a point below the last row, and such clicks are ignored.
		if (row == -1) {
			return;
		}
		String changeNum = (String)_changeListTable.getValueAt(row, 0);
		describeChangeList(changeNum);
	}

	protected void describeChangeList(String changeNum) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// DescribeAction receives the chosen number along with every row's number in table
			// order.
			Vector changeList = getChangeList();
			new DescribeAction(changeNum, changeList);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void displayPopupMenu(Point p) {
		if (p == null) {
			return;
		}

		int row = _changeListTable.rowAtPoint(p);
		if (row == -1) {
			return;
		}
		// The row under the cursor is selected so the user sees which changelist the menu acts on.
		_changeListTable.getSelectionModel().setSelectionInterval(row, row);
		final String changeNum = (String)_changeListTable.getValueAt(row, 0);

		JPopupMenu popup = new JPopupMenu();

		// describe
		JMenuItem menuItem = new JMenuItem("Describe ChangeList " + changeNum);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				describeChangeList(changeNum);
			}
		});
		popup.add(menuItem);

		JMenuItem menu = new JMenu("Integrate");
		popup.add(menu);

		// from branchspec
		menuItem = new JMenuItem("using BranchSpec");
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				integrateBranchSpec(changeNum);
			}
		});

		popup.show(_changeListTable, (int)p.getX(), (int)p.getY());
	}

	protected void integrateBranchSpec(String changeNum) {
		// The dialog opens with the same modality as this one, after the describe command has
		// already run to collect the files.
		FileIntegrateDialog dialog = new FileIntegrateDialog(Browser.getActiveBrowser(), isModal());
		dialog.setSelectedFiles(getFilesForChangeList(changeNum));
		dialog.setChangeListNumber(changeNum);
		dialog.setVisible(true);
	}

	protected void createToolbar() {}

	protected Vector getChangeList() {
		int rowCnt = _changeListTable.getRowCount();
		// If the table has no rows, the Vector stays empty.
		Vector v = new Vector(rowCnt);
		for (int i = 0; i < rowCnt; i++) {
			v.add(_changeListTable.getValueAt(i, 0));
		}
		return v;
	}

	public void fillForm(MessageFormatter formatter) {
		String message = MessageFormatter.getNextMessage();

		// report any errors
		MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
		// A fresh model is filled and swapped in at the end, so rows from an earlier fill are
		// dropped.
		_model = new DefaultTableModel(_columns, 0);

		while ((message = MessageFormatter.getNextMessage()) != null) {
			// readChange also reads the description message, so the loop resumes after it.
			if (message.startsWith(CHANGE)) {
				readChange(message, formatter);
			}
		}
		_changeListTable.setModel(_model);
	}

	private void readChange(String message, MessageFormatter formatter) {
		StringTokenizer tokenizer = new StringTokenizer(message, " ");
		// For "Change 42 on D by U@C 'text'", the first six tokens are Change, 42, on, D, by and
		// U@C, and the row gets 42, D and U@C. A line with fewer tokens has no user field.
		if (tokenizer.countTokens() < 6) {
			System.out.println("fillForm: invalid Change line " + message);
			return;
		}
		Vector row = null;
		try {
			System.out.println("reading changelist " + message);
			row = new Vector(4);
			tokenizer.nextToken();
			row.add(tokenizer.nextToken());

			tokenizer.nextToken();
			row.add(tokenizer.nextToken());

			tokenizer.nextToken();
			row.add(tokenizer.nextToken());
			// The description is expected on the next message, and a single empty message before
			// it is skipped.
			message = MessageFormatter.getNextMessage();
			if (message == null) {
				return;
			}
			if (message.length() == 0) {
				message = MessageFormatter.getNextMessage();
			}
			if (message == null) {
				return;
			}
			// Without a tab-prefixed line, the row holds three values and DefaultTableModel pads
			// Description with null.
			if (message.startsWith("\t")) {
				// Drops the leading tab, so "\tfix bug" becomes "fix bug"; messages carry no line
				// ending.
				row.add(message.substring(1));
			}
		} finally {
			// the row is added even when the description line is missing
			if (row != null) {
				_model.addRow(row);
			}
		}
	}

	protected List getFilesForChangeList(String changeNum) {
		// run describe -s #num to get the list of files
		Command cmd = new Command("describe -s");
		cmd.addPath("-s");
		cmd.addPath(changeNum);
		CommandTool.runCommand(cmd, Main.m_props);
		MessageFormatter fmt = MessageFormatter.getInstance();
		// Errors are printed, but any output lines are still parsed.
		if (MessageFormatter.getErrorMessageCount() > 0) {
			MessageWriter.outputErrorMessages(fmt);
		}
		String line = null;
		ArrayList files = new ArrayList();
		while ((line = MessageFormatter.getNextMessage()) != null) {
			// For "... //depot/a.java#3 edit", substring(4) gives "//depot/a.java#3 edit", and
			// cutting at '#' leaves "//depot/a.java". A line without '#' is kept whole after the
			// prefix.
			if (line.startsWith("...")) {
				line = line.substring(4);
				int idx = line.indexOf("#");
				if (idx == -1) {
					files.add(line);
					continue;
				}
				line = line.substring(0, idx);
				files.add(line);
			}
		}
		return files;
	}
}
