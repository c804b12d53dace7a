/*
 * Builds a dialog holding a file label, a read-only six-column table and a Close button. fillForm
 * turns the filelog revision lines waiting in MessageFormatter into table rows, so the caller must
 * run the command first. fillForm writes pending errors to the message view, drops earlier rows
 * and parses each line that starts with the revision lead-in. It then sizes the dialog to its
 * content and centres it on its parent. Close only hides the dialog, so the same instance can be
 * filled again.
 */
package com.quaberex.opentools.actions.ui;

import com.quaberex.opentools.MessageWriter;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the revisions of one file, newest first, from the output of "filelog".
 */
public class HistoryDialog extends JDialog {

  /**
   * Lines without this prefix, such as the depot path line or integration lines starting "...
   * ...", are skipped.
   */
  private static final String LEAD_IN = "... #";

  private JLabel _fileLabel;

  private DefaultTableModel _model;

  public HistoryDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    // fillForm depends on _fileLabel and _model, which are set here.
    buildControls();
  }

  protected void buildControls() {
    getContentPane().setLayout(new GridBagLayout());

    _fileLabel = new JLabel();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(5, 5, 0, 5);
    getContentPane().add(_fileLabel, gbc);

    _model = new DefaultTableModel(new Object[] { "Revision", "Change", "Action",
        "Date", "User", "Description" }, 0);
    JTable table = new JTable(_model) {
      public boolean isCellEditable(int row, int col) {
        return false;
      }
    };
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(5, 5, 0, 5);
    getContentPane().add(new JScrollPane(table), gbc);

    JButton closeButton = new JButton("Close");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.insets = new Insets(5, 5, 5, 5);
    getContentPane().add(closeButton, gbc);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
  }

  /**
   * One row per revision line, such as
   * "... #2 change 12 edit on 2003/01/02 by bob@ws (text) 'Fix the build '".
   */
  public void fillForm(String fileName, MessageFormatter formatter) {
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
    _fileLabel.setText(fileName);
    // Clears the rows so a refill does not add to the previous file's history.
    _model.setRowCount(0);

    String message;
    while ((message = MessageFormatter.getNextMessage()) != null) {
      StringTokenizer tokenizer = new StringTokenizer(message, " ");
      // Nine space-separated tokens are needed to reach the user. For "... #2 change 12 edit on
      // 2003/01/02 by bob@ws (text) 'Fix the build '" they are "...", "#2", "change", "12",
      // "edit", "on", "2003/01/02", "by", "bob@ws", so the revision keeps its "#".
      if (!message.startsWith(LEAD_IN) || tokenizer.countTokens() < 9) {
        continue;
      }
      tokenizer.nextToken();
      String revision = tokenizer.nextToken();
      tokenizer.nextToken();
      String change = tokenizer.nextToken();
      String action = tokenizer.nextToken();
      tokenizer.nextToken();
      String date = tokenizer.nextToken();
      tokenizer.nextToken();
      String user = tokenizer.nextToken();
      // The description lies between the first and last single quote, trimmed: "'Fix the build '"
      // gives "Fix the build". A line with no quote gets an empty description.
      int idx = message.indexOf("'");
      String description = idx == -1 ? "" : message.substring(idx + 1,
          message.lastIndexOf("'")).trim();
      _model.addRow(new Object[] { revision, change, action, date, user, description });
    }

    // pack runs after the rows are added, so the size fits them.
    pack();
    setLocationRelativeTo(getParent());
  }
}
