/*
 * Shows a list of files and a combo of the user's pending changelists, and returns the user's
 * choice to the caller. The dialog is built once, then fillForm loads the files and rebuilds the
 * combo from a "changes -s pending" command run through CommandTool. Only MessageFormatter output
 * lines containing "user@clientspec" are kept, parsed into ChangeItem entries and placed between a
 * fixed "Default" first item and a "New" last item. When Add is pressed with "New" selected,
 * SubmitAction runs and the pending list is queried again to find and select the created change,
 * leaving the dialog open. Otherwise Add hides the dialog, and the caller then reads wasCanceled,
 * getFiles and getChangelist.
 */
package com.quaberex.opentools.actions.ui;

import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.actions.SubmitAction;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * <p>Description: Dialog used to show a list of files in a ListBox and allow
 * the user to select the change list to add them to.</p>
 */

public class AddFilesDialog extends JDialog
{
    /**
     * Holds only ChangeItem entries; the combo listener, the renderer and getChangelist all cast
     * items to ChangeItem.
     */
    JComboBox _changeListCombo;
    /**
     * Its model must stay a DefaultListModel, because removeSelectedFiles and getFiles cast to it.
     */
    JList _fileList;
    // Only Add clears it, so closing the window counts as Cancel.
    boolean _canceled = true;
    private JButton _addButton;
    /**
     * Enabled only while at least one file is selected, driven by the list selection listener
     * below.
     */
    JButton _removeFileButton;

    /**
     * Both constructors build the controls at once; the list and combo stay empty until fillForm
     * is called.
     */
    public AddFilesDialog(Dialog dialog, boolean modal)
    {
        super(dialog, modal);
        buildControls();
    }

    public AddFilesDialog(Frame frame, boolean modal)
    {
        super(frame, modal);
        buildControls();
    }

    protected void buildControls()
    {
        getContentPane().setLayout(new GridBagLayout());
        _removeFileButton = new JButton("Remove Selected Files");
        _removeFileButton.setMnemonic('R');
        _removeFileButton.setEnabled(false);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(_removeFileButton, gbc);

        JLabel label = new JLabel("Add to Change:");
        label.setDisplayedMnemonic('C');
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(7, 5, 0, 5);
        getContentPane().add(label, gbc);

        _changeListCombo = new JComboBox();
        // The renderer sets tooltips on the popup list, while the empty tooltip here makes the
        // combo itself take part in tooltips before any selection sets a description.
        _changeListCombo.setRenderer(new ToolTipComboBoxRenderer());
        _changeListCombo.setToolTipText("");
        label.setLabelFor(_changeListCombo);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(_changeListCombo, gbc);

        // Fixes the preferred viewport at 400 by 200, so pack() sizes the list the same whatever
        // files it holds.
        _fileList = new JList(new DefaultListModel())
        {
            public Dimension getPreferredScrollableViewportSize()
            {
                Dimension d = super.getPreferredScrollableViewportSize();

                d.height = 200;
                d.width = 400;

                return d;
            }
        };

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(new JScrollPane(_fileList), gbc);

        // Spans all three columns of row 2, with its own grid placing Add and Cancel side by side.
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(buttonPanel, gbc);

        _addButton = new JButton("Add File(s)");
        _addButton.setMnemonic('A');

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 0, 5);
        buttonPanel.add(_addButton, gbc);

        JButton cancelButton = new JButton("Cancel");

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 0, 5);
        buttonPanel.add(cancelButton, gbc);

        _addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Choosing "New" does not close the dialog; it creates a changelist, selects it,
                // and waits for a second Add.
                if ("New".equals(getChangelist()))
                {
                    newChangeList();
                }
                else
                {
                    _canceled = false;
                    setVisible(false);
                }
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _canceled = true;
                setVisible(false);
            }
        });

        _removeFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removeSelectedFiles();
            }
        });

        _changeListCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Keeps the combo tooltip showing the selected change's description, or empty when
                // nothing is selected.
                AddFilesDialog.ChangeItem changeItem = (AddFilesDialog.ChangeItem)_changeListCombo.getSelectedItem();

                if ( changeItem == null )
                {
                    _changeListCombo.setToolTipText("");
                }
                else
                {
                    _changeListCombo.setToolTipText(changeItem.getDescription());
                }
            }
        });

        _fileList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // getSelectedIndex returns -1 when nothing is selected, which disables the button.
                _removeFileButton.setEnabled( _fileList.getSelectedIndex() > -1 );
            }
        });

        // Packing before positioning gives a known size to centre on the parent; the default
        // button lets Enter act as Add.
        pack();
        setLocationRelativeTo(getParent());
        getRootPane().setDefaultButton(_addButton);
    }

    /**
     * Removes every selected row from the list model, and disables Add once no files remain.
     */
    final void removeSelectedFiles()
    {
        int[] rows = _fileList.getSelectedIndices();

        if (rows == null || rows.length == 0)
        {
            return;
        }

        DefaultListModel model = (DefaultListModel)_fileList.getModel();

        // Remove from the end so the remaining indices stay valid
        for (int i = rows.length - 1; i >= 0; i--)
        {
            model.remove(rows[i]);
        }

        if (model.getSize() == 0)
        {
            _addButton.setEnabled(false);
        }
    }

    /**
     * Copies the given files in order into a fresh list model, replacing any earlier list, then
     * reloads the changelists, which runs the pending-changes command each call.
     */
    public void fillForm(List filesToAdd)
    {
        DefaultListModel model = new DefaultListModel();

        for (int i = 0; i < filesToAdd.size(); i++)
        {
            model.addElement(filesToAdd.get(i));
        }

        _fileList.setModel(model);

        getChangeLists();
    }

    /**
     * Runs the pending-changes query again and returns the first matching change whose number is
     * not already in the combo, or null if none is new; it is used right after a changelist has
     * been created.
     */
    protected ChangeItem getNewChangeList()
    {
        CommandTool.runCommand("changes -s pending", Main.m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

        String client = Main.m_props.getUserName() + "@" + Main.m_props.getClientSpec();
        String message;
        String change;
        String desc;
        int idx;
        int idx2;

        DefaultComboBoxModel model = (DefaultComboBoxModel)_changeListCombo.getModel();

        while ((message = MessageFormatter.getNextMessage()) != null)
        {
            if (message.indexOf(client) > -1)
            {
                idx = message.indexOf(" ");
                idx2 = message.indexOf(" ", idx + 1);
                // The change number is the text from the first space up to the second; for "Change
                // 42 by u@c 'Fix '" the first space is at 6 and the next at 9, giving " 42". A
                // matching line needs at least two spaces for this substring.
                change = message.substring(idx, idx2).toLowerCase();

                idx = message.indexOf("'");
                // Takes the text after the first quote and drops the final two characters; for
                // "... 'Fix '" that yields "Fix".
                desc = message.substring(idx + 1, message.length() - 2);
                boolean found = false;

                // The first pending change not already in the combo is the new one
                for (int i = 0; i < model.getSize(); i++)
                {
                    // Compares with exact string equality, including the "Default" and "New"
                    // entries, so it is only a match when the parsed text is identical.
                    if (((ChangeItem)model.getElementAt(i)).getChangeNumber().equals(change))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    return new ChangeItem(change, desc);
                }
            }
        }

        return null;
    }

    /**
     * Builds a new combo model rather than editing the old one, so each call discards previous
     * entries and selection.
     */
    protected void getChangeLists()
    {
        CommandTool.runCommand("changes -s pending", Main.m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

        String client = Main.m_props.getUserName() + "@" + Main.m_props.getClientSpec();
        ChangeItem changeItem;
        String message;
        String change;
        String desc;
        int idx;
        int idx2;

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // "Default" is always first and "New" always last; getChangelist maps "Default" to null.
        model.addElement(new ChangeItem("Default", "Default Changelist"));

        while ((message = MessageFormatter.getNextMessage()) != null)
        {
            if (message.indexOf(client) > -1)
            {
                idx = message.indexOf(" ");
                idx2 = message.indexOf(" ", idx + 1);
                change = message.substring(idx, idx2).toLowerCase();

                idx = message.indexOf("'");
                desc = message.substring(idx + 1, message.length() - 2);
                changeItem = new ChangeItem(change, desc);

                model.addElement(changeItem);
            }
        }

        model.addElement(new ChangeItem("New", "Create a new ChangeList"));

        _changeListCombo.setModel(model);
    }

    /**
     * Returns a new list copied from the model, so later edits to the dialog's list do not change
     * it.
     */
    public List getFiles()
    {
        DefaultListModel model = (DefaultListModel)_fileList.getModel();
        ArrayList files = new ArrayList(model.getSize());

        for (int i = 0; i < model.getSize(); i++)
        {
            files.add(model.getElementAt(i));
        }

        return files;
    }

    /**
     * Returns null when nothing is selected or "Default" is chosen, compared without regard to
     * case; otherwise it returns the stored change number, which can be "New".
     */
    public String getChangelist()
    {
        ChangeItem change = (ChangeItem)_changeListCombo.getSelectedItem();

        if ( change == null )
        {
            return null;
        }

        if ("default".equalsIgnoreCase(change.getChangeNumber()))
        {
            return null;
        }

        return change.getChangeNumber();
    }

    /**
     * False only when Add closed the dialog; Cancel and the window's close control leave it true.
     */
    public boolean wasCanceled()
    {
        return _canceled;
    }

    /**
     * SubmitAction.submit(null) runs the creation step, and only when it returns true is the
     * pending list queried for the new change. addItem appends after "New", and selecting the item
     * fires the combo's action listener, which updates the tooltip.
     */
    final void newChangeList()
    {
        SubmitAction action = new SubmitAction();

        if (action.submit(null))
        {
            ChangeItem changeItem = getNewChangeList();

            if (changeItem != null)
            {
                _changeListCombo.addItem(changeItem);
                _changeListCombo.setSelectedItem(changeItem);
            }
        }
    }

    /**
     * An entry pairing a change number with its description; toString supplies the combo label, so
     * ("Default", "Default Changelist") shows as "Default (Default Changelist)".
     */
    class ChangeItem
    {
        private String _changeNumber;
        private String _description;

        public ChangeItem (String changeNumber, String description)
        {
            _changeNumber = changeNumber;
            _description = description;
        }

        public String getChangeNumber()
        {
            return _changeNumber;
        }

        public String getDescription()
        {
            return _description;
        }

        public String toString()
        {
            return _changeNumber + " (" + _description + ")";
        }
    }

    /**
     * When a row is highlighted in the popup, the popup list's tooltip becomes that item's
     * description. An index outside the model, such as -1 when Swing renders the combo's own
     * display area, clears the tooltip. The cast assumes the list passed in shares the combo's
     * DefaultComboBoxModel.
     */
    private class ToolTipComboBoxRenderer extends BasicComboBoxRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (isSelected)
            {
                DefaultComboBoxModel model = (DefaultComboBoxModel) list.getModel();
                if (index >= 0 && index < model.getSize())
                    list.setToolTipText(((ChangeItem) model.getElementAt(index)).getDescription());
                else
                    list.setToolTipText(null);
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
