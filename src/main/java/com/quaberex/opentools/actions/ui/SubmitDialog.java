/*
 * Shows a changelist-submit form and, when opened through showSubmit, blocks until the user
 * presses Submit or Cancel. Callers then read the choice, the checked files and the description
 * through the getters. showSubmit fills the read-only header fields, the description text and a
 * two-column table model whose rows hold a Boolean check flag and a file path string.
 * actionPerformed records which button closed the dialog in _submitVal and hides it, which
 * releases the modal setVisible call. Right-clicking a file row opens a lazily built popup whose
 * single item runs a diff command for every selected row and writes out the command's messages.
 */
package com.quaberex.opentools.actions.ui;

import com.borland.primetime.ide.Browser;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.properties.PerforceGroup;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;
import com.quaberex.vcs.util.ActionImages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Registered as the listener for Submit, Cancel and the popup's Diff item, so all three reach
 * actionPerformed and are told apart by action command.
 */
public final class SubmitDialog extends JDialog
    implements ActionListener
{
    /**
     * Shown in the description when showSubmit gets a null description; the focus task selects it
     * whenever the text still equals it, so the first keystroke replaces it.
     */
    public static final String ENTER_DESC_HERE = "<enter description here>";
    /**
     * Index 0 is the label while a click will clear every checkbox, and index 1 while a click will
     * set them. The toggle listener picks the direction by comparing the current label with index
     * 1.
     */
    static String[] TOGGLE_BUTTON_TEXT =
    {"Deselect All Files", "Select All Files"};

    JPanel infoPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout tableLayout = new GridBagLayout();
    GridLayout buttonLayout = new GridLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    JPanel buttonPanel = new JPanel();
    JPanel descriptionPanel = new JPanel();
    JPanel filesPanel = new JPanel();
    JButton submit = new JButton("Submit");
    JButton cancel = new JButton("Cancel");
    JScrollPane descSP = new JScrollPane();
    /**
     * Keeps the width super computes but always asks for a 400-pixel-high viewport for the
     * description.
     */
    JTextArea descTA = new JTextArea()
    {
        public Dimension getPreferredScrollableViewportSize()
        {
            Dimension d = super.getPreferredScrollableViewportSize();
            d.height = 400;
            return d;
        }
    };

    JScrollPane filesSP = new JScrollPane();
    JLabel fileLabel = new JLabel("Files:");
    JLabel descLabel = new JLabel("Description:");

    JLabel changeLabel = new JLabel("Change:");
    JLabel dateLabel = new JLabel("Date:");
    JLabel clientLabel = new JLabel("Client:");
    JLabel userLabel = new JLabel("User:");
    JLabel statusLabel = new JLabel("Status:");

    JTextField changeTF = new JTextField();
    JTextField dateTF = new JTextField();
    JTextField clientTF = new JTextField();
    JTextField userTF = new JTextField();
    JTextField statusTF = new JTextField();
    JButton toggleSelectionButton = new JButton();
    JCheckBox reopenCB = new JCheckBox();
    /**
     * Result read by getState: false at the start of each showSubmit and after Cancel, true only
     * after Submit.
     */
    private boolean _submitVal = false;
    /**
     * Model behind fileTable; showSubmit replaces its rows, and getFiles prunes unchecked rows out
     * of its data vector.
     */
    private FileModel _dtm = new FileModel();
    /**
     * Appended after every description line in getDescription, so the returned text ends its lines
     * with the platform separator whatever the text area held.
     */
    private static final String newLine =
        System.getProperty("line.separator");

    JPanel tablePanel = new JPanel();
    /**
     * Preferred height follows the row count: 12 rows of 16 pixels give 12 * 16 + 10 = 202, so
     * tablePanel grows with the data and filesSP scrolls once it outgrows the viewport. The width
     * stays what super reports.
     */
    JTable fileTable = new JTable()
    {
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            d.height = getRowCount() * getRowHeight() + 10;
            return d;
        }
    };

    /**
     * Created on the first right-click on a row by buildFileTablePopup, then reused.
     */
    JPopupMenu _fileTablePopup;

    /**
     * Sizes and centers first, then builds components; an exception from jbInit is only printed,
     * leaving a partly built dialog.
     */
    public SubmitDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        adjustDialog();
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void adjustDialog()
    {
        // The size is set before centering because setLocationRelativeTo uses the dialog's own
        // size to place it.
        setSize(550, 600);
        double x = 0;
        double y = 0;
        double width = 0;
        double height = 0;

        if (getParent() == null)
        {
            width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();

        }
        else
        {
            width = getParent().getWidth() + getParent().
                getLocation().getX();
            height = getParent().getHeight();
        }

        x = (width / 2) + (getSize().getWidth() / 2);
        y = (height / 2) + (getSize().getHeight() / 2);

        setLocation((int) x, (int) y);

        // Sets the final position: centered over the parent when that parent is showing, otherwise
        // centered on the screen.
        setLocationRelativeTo(getParent());
    }

    /**
     * No owner, empty title, non-modal; showSubmit switches to modal before showing anyway.
     */
    public SubmitDialog()
    {
        this(null, "", false);
    }

    /**
     * A null changeNumber marks a new changelist, and a null description gets the placeholder.
     * Each element of files must be a row Vector holding a Boolean check flag and then a String
     * path, as getFiles and diff cast them. A null files skips showing.
     */
    public void showSubmit(final String changeNumber, Vector files,
                           final String description)
    {
        // Two column names: "submit" for the check column and an empty header for the path column.
        // The count decides how many columns each row feeds.
        Vector columns = new Vector();
        columns.add("submit");
        columns.add("");

        if (description == null)
        {
            descTA.setText(ENTER_DESC_HERE);
            descTA.selectAll();
        }
        else
        {
            descTA.setText(description);
        }

        // The date field shows the current day as month/day/four-digit year and is reset on every
        // call.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        dateTF.setText(sdf.format(new Date()));

        // A supplied number is shown with status "pending". Without one, both fields read "new",
        // which getChangeNumber and getStatus then return.
        if (changeNumber != null)
        {
            changeTF.setText(changeNumber);
            statusTF.setText("pending");
        }
        else
        {
            changeTF.setText("new");
            statusTF.setText("new");
        }

        // Client and user come from the property values of the project open in the active browser,
        // read again on each call.
        clientTF.setText(PerforceGroup.CLIENTSPEC.getValue(Browser.
            getActiveBrowser().getActiveProject()));
        userTF.setText(PerforceGroup.USERNAME.getValue(Browser.
            getActiveBrowser().getActiveProject()));

        // With no files the dialog is not shown and getState stays false, though the header fields
        // and description set above remain readable through the getters.
        if (files == null)
        {
            _submitVal = false;
            this.setModal(false);
            return;
        }

        // New rows change fileTable's preferred height, so the enclosing panel, the table and the
        // scroll pane are laid out again.
        _dtm.setDataVector(files, columns);
        tablePanel.doLayout();
        fileTable.doLayout();
        filesSP.doLayout();
        // Pins the check column to 15 pixels. This is done after the rows are loaded because a new
        // column structure gives the table fresh columns, which would not keep widths set earlier.
        fileTable.getColumnModel().getColumn(0).setMinWidth(15);
        fileTable.getColumnModel().getColumn(0).setMaxWidth(15);

        // Made modal just before showing, so setVisible(true) returns only after Submit or Cancel
        // hides the dialog. Callers then read getState(), getFiles() and the other getters; only
        // a Submit in this showing makes getState() true.
        _submitVal = false;
        setModal(true);

        // Focus the description once the dialog is showing
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                descTA.requestFocus();
                // Only the placeholder is reselected, so typing replaces it; a description passed
                // in by the caller is left unselected.
                if (ENTER_DESC_HERE.equals(descTA.getText()))
                {
                    descTA.selectAll();
                }
            }
        });

        // Closing from the window's title bar also hides the dialog and returns here with getState
        // still false, since only the Submit command sets it.
        setVisible(true);
    }

    /**
     * Reads the Reopen checkbox. showSubmit never resets it, so a reused dialog keeps the user's
     * last choice.
     */
    public boolean getReopenFiles()
    {
        return reopenCB.isSelected();
    }

    /**
     * Walks the rows from last to first so that removing one does not shift the indices still to
     * be visited. Rows whose flag is false are removed from the vector the model returns. For
     * [true a, false b, true c] it yields the rows for a and c, each still a two-element Vector.
     */
    public Vector getFiles()
    {
        Vector files = _dtm.getDataVector();
        for (int i = files.size() - 1; i >= 0; i--)
        {
            // Column 0 must hold a Boolean; another type fails the cast and null fails the
            // unboxing.
            boolean clear = !(Boolean) ((Vector) files.elementAt(i)).
                elementAt(0);

            if (clear)
            {
                files.removeElementAt(i);
            }
        }
        return files;
    }

    /**
     * Loops once per text-area line, cutting the text at each "\n" and appending that piece with a
     * leading tab and newLine. "fix bug\nadd test" gives tab, "fix bug", newLine, tab, "add test",
     * newLine. Empty text counts as one line and returns a tab plus newLine. A trailing "\n" adds
     * one more empty tabbed line.
     */
    public String getDescription()
    {
        int lines = descTA.getLineCount();
        String change = descTA.getText();

        StringBuffer changeList = new StringBuffer();
        for (int i = 0; i < lines; i++)
        {
            if (change.indexOf("\n") != -1)
            {
                changeList.append("\t" + change.substring(0, change.indexOf("\n")) +
                    newLine);
                change = change.substring(change.indexOf("\n") + 1);
            }
            else if (change.indexOf("\r\n") != -1)
            {
                changeList.append("\t" + change.substring(0, change.indexOf("\r\n")) +
                    newLine);
                change = change.substring(change.indexOf("\r\n") + 1);
            }
            else
            {
                changeList.append("\t" + change + newLine);
            }
        }

        return changeList.toString();
    }

    /**
     * Returns the number given to showSubmit, or "new" when none was given.
     */
    public String getChangeNumber()
    {
        return changeTF.getText();
    }

    /**
     * Returns "pending" or "new", as set by showSubmit.
     */
    public String getStatus()
    {
        return statusTF.getText();
    }

    /**
     * True only when Submit closed the most recent showing.
     */
    public boolean getState()
    {
        return _submitVal;
    }

    /**
     * Builds the component tree once. The content pane's grid puts the info panel and the stacked
     * buttons in row 0, the description in row 1 and the files panel in row 2. It then wires the
     * buttons, the table's mouse listener and the toggle button.
     */
    void jbInit() throws Exception
    {
        infoPanel.setLayout(gridBagLayout4);
        this.getContentPane().setLayout(gridBagLayout1);
        Font f = descLabel.getFont();
        // Makes the description label bold while keeping its font family and size.
        descLabel.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        descriptionPanel.setLayout(gridBagLayout2);
        filesPanel.setLayout(gridBagLayout3);
        buttonPanel.setLayout(buttonLayout);
        // These command strings are what actionPerformed compares against; changing one here needs
        // the same change there.
        submit.setActionCommand("submit");
        submit.addActionListener(this);
        cancel.setActionCommand("cancel");
        cancel.addActionListener(this);
        // Three rows by one column stack Submit, Cancel and the Reopen checkbox, the three
        // components added to buttonPanel below.
        buttonLayout.setRows(3);
        buttonLayout.setColumns(1);
        buttonLayout.setHgap(5);
        buttonLayout.setVgap(5);
        descSP.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                          VERTICAL_SCROLLBAR_ALWAYS);
        descSP.setMaximumSize(new Dimension(400, 70));
        descTA.setLineWrap(true);
        descTA.setWrapStyleWord(true);
        descTA.setToolTipText("Comments about the ChangeList. Required");
        filesSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                             HORIZONTAL_SCROLLBAR_ALWAYS);
        filesSP.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                           VERTICAL_SCROLLBAR_ALWAYS);
        filesSP.setAutoscrolls(true);
        filesSP.setMaximumSize(new Dimension(1000, 1000));
        // The header fields are read-only and borderless so they read like labels; only showSubmit
        // sets their text.
        changeTF.setEditable(false);
        changeTF.setBorder(null);
        changeTF.setToolTipText("The change number. 'new' on a new changelist.");
        dateTF.setEditable(false);
        dateTF.setBorder(null);
        dateTF.setToolTipText("The date this specification was last modified.");
        clientTF.setEditable(false);
        clientTF.setBorder(null);
        clientTF.setToolTipText("The client on which this changelist was created");
        userTF.setEditable(false);
        userTF.setBorder(null);
        userTF.setToolTipText("The user who created this changelist");
        statusTF.setEditable(false);
        statusTF.setBorder(null);
        statusTF.setToolTipText("Either 'pending' or 'submitted'");
        fileTable.setShowHorizontalLines(false);
        fileTable.setShowVerticalLines(false);
        fileTable.setPreferredSize(new Dimension(1000, 1000));
        // With auto-resize off, columns keep their own widths instead of being squeezed to the
        // viewport, and filesSP's horizontal scroll bar handles wide paths.
        fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fileTable.setCellSelectionEnabled(true);
        fileTable.setColumnSelectionAllowed(true);
        fileTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        fileTable.setEditingColumn(0);
        fileTable.setModel(this._dtm);
        fileTable.setRowSelectionAllowed(true);
        fileTable.sizeColumnsToFit(1);

        tablePanel.setLayout(tableLayout);
        // The label starts at index 0, so the first click clears every checkbox. showSubmit does
        // not reset it between showings.
        toggleSelectionButton.setText(TOGGLE_BUTTON_TEXT[0]);

        reopenCB.setText("Reopen");

        getContentPane().add(descriptionPanel,
                             new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(5, 5, 5, 5), 0, 0));

        descriptionPanel.add(descLabel,
                             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    new Insets(5, 5, 5, 5), 0, 0));

        descriptionPanel.add(descSP,
                             new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                    new Insets(5, 5, 5, 5), 0, 0));
        descSP.getViewport().add(descTA, null);
        // The files row has weighty 2.0 against 1.0 for the description row, so spare height
        // splits two to one: 90 extra pixels give 60 to the files and 30 to the description.
        getContentPane().add(filesPanel,
                             new GridBagConstraints(0, 2, 3, 1, 1.0, 2.0
            , GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(5, 5, 5, 5), 0, 0));
        filesPanel.add(filesSP,
                       new GridBagConstraints(0, 1, 2, 1, 1.0, 2.0
            , GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(5, 5, 5, 5), 0, 0));
        filesPanel.add(fileLabel,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0));
        filesPanel.add(toggleSelectionButton,
                       new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0));

        // The table is a child of tablePanel rather than the viewport's direct view, so the scroll
        // pane does not install the table's header and the column names are not shown.
        tablePanel.add(fileTable,
                       new GridBagConstraints(0, 0, 1, 1, 1.0, 2.0
            , GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 0, 0, 0), 0, 0));
        filesSP.getViewport().add(tablePanel, null);
        getContentPane().add(infoPanel,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.SOUTHEAST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(3, 4, 3, 4), 0, 0));
        // Labels sit in column 0 with 50 pixels of internal padding. Their text fields go in
        // column 2 with 170, leaving column 1 empty.
        infoPanel.add(dateLabel,
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 50, 0));
        infoPanel.add(clientLabel,
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 50, 0));
        infoPanel.add(userLabel,
                      new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 50, 0));
        infoPanel.add(statusLabel,
                      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 50, 0));
        // The change label takes row 0, so the change number sits above the date even though it is
        // added after the other labels.
        infoPanel.add(changeLabel,
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 5), 50, 0));
        // changeTF spans four columns while the other fields span one; all of them stretch
        // horizontally with weightx 1.0.
        infoPanel.add(changeTF,
                      new GridBagConstraints(2, 0, 4, 1, 1.0, 0.0
            , GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 170, 0));
        infoPanel.add(dateTF,
                      new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 170, 0));
        infoPanel.add(clientTF,
                      new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 170, 0));
        infoPanel.add(userTF,
                      new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 170, 0));
        infoPanel.add(statusTF,
                      new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 170, 0));
        // Sits beside the info panel in row 0, anchored to the top right corner.
        getContentPane().add(buttonPanel,
                             new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHEAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(10, 5, 0, 5), 3, 4));
        buttonPanel.add(submit, null);
        buttonPanel.add(cancel, null);
        buttonPanel.add(reopenCB, null);

        // Only right-clicks or platform popup triggers act; a click below the last row finds no
        // row and is ignored.
        fileTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.isPopupTrigger() ||
                    SwingUtilities.isRightMouseButton(e))
                {
                    int row = fileTable.
                        rowAtPoint(e.getPoint());
                    if (row == -1)
                    {
                        return;
                    }

                    // Adds the clicked row to the existing selection instead of replacing it, so
                    // Diff runs on this row and on every row already selected.
                    fileTable.getSelectionModel().
                        addSelectionInterval(row, row);
                    if (_fileTablePopup == null)
                    {
                        buildFileTablePopup();
                    }
                    _fileTablePopup.show(fileTable, e.getX(), e.getY());
                }
            }
        });

        // The current label chooses the direction; every row's check flag is set to that value and
        // the label flips. With "Select All Files" showing, all rows become true and the label
        // becomes "Deselect All Files". Checking boxes by hand does not change the label.
        toggleSelectionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean select = toggleSelectionButton.getText().equals(
                    TOGGLE_BUTTON_TEXT[1]
                );
                for (int i = 0; i < fileTable.getRowCount(); i++)
                {
                    Boolean bool = new Boolean(select);
                    fileTable.setValueAt(bool, i, 0);
                }
                fileTable.repaint();
                toggleSelectionButton.setText(select
                                              ? TOGGLE_BUTTON_TEXT
                                              [0]
                                              :
                                              TOGGLE_BUTTON_TEXT
                                              [1]);
            }
        });
    }

    /**
     * Makes the one-item popup once; the null guard makes repeated calls leave the existing menu
     * untouched. The item's "diff" command reaches actionPerformed because this dialog is its
     * listener.
     */
    final void buildFileTablePopup()
    {
        if (_fileTablePopup != null)
        {
            return;
        }

        _fileTablePopup = new JPopupMenu();

        JMenuItem menuItem =
            new JMenuItem("Diff Against Depot", ActionImages.P4_DIFF);

        menuItem.setActionCommand("diff");
        menuItem.addActionListener(this);
        _fileTablePopup.add(menuItem);
    }

    /**
     * The flag is set before setVisible(false) because hiding ends the modal wait in showSubmit,
     * whose caller reads getState right after. Commands other than the three handled here are
     * ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("cancel"))
        {
            _submitVal = false;
            setVisible(false);
            this.setModal(false);
        }
        else if (e.getActionCommand().equals("submit"))
        {
            _submitVal = true;
            setVisible(false);
            this.setModal(false);
        }
        else if ("diff".equals(e.getActionCommand()))
        {
            diff();
        }
    }

    /**
     * Diffs each selected row in view order; with no selection nothing runs.
     */
    private void diff()
    {
        int rows[] = fileTable.getSelectedRows();
        if (rows == null || rows.length == 0)
        {
            return;
        }

        for (int i = 0; i < rows.length; i++)
        {
            // Column 1 must hold the path as a String.
            String file = (String) fileTable.getValueAt(rows[i], 1);
            diffFile(file);
        }
    }

    /**
     * Runs the diff command for one path with Main.m_props. It then writes out the error messages,
     * followed by the ordinary messages, held by the formatter from
     * MessageFormatter.getInstance().
     */
    private void diffFile(final String file)
    {
        CommandTool.runCommand("diff -f " + file, Main.m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
        MessageWriter.outputMessages(MessageFormatter.getInstance());
    }
}
