/*
 * A two-page wizard dialog that runs version-control "integ" commands through a chosen branch
 * spec, one command per listed file. A CardLayout holds a branch-picking page and an integrate
 * page, both WizardJPanel subclasses. Back and Next carry the name of the card they lead to as
 * their action command, copied from the current page by setButtonState. Every command goes through
 * CommandTool, and its output is read back from the shared MessageFormatter with static
 * getNextMessage. Each command's messages are therefore read right after it runs, before another
 * command is issued. setVisible always returns the dialog to the branch card.
 */
package com.quaberex.opentools.actions.ui;

import com.borland.primetime.node.Node;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Acts as the ActionListener for Back, Next and Cancel itself; the table, preview and window
 * listeners are separate classes that are given this dialog.
 */
public class FileIntegrateDialog extends JDialog implements ActionListener {

  /**
   * Card names serve both as CardLayout keys and as button action commands, so they must match
   * what the pages store via setNextPanelName and setBackPanelName.
   */
  private static final String BRANCH_PANEL = "Branch";

  private static final String INTEGRATE_PANEL = "Integrate";

  private static final String INTEGRATE_PANEL_TITLE = "File Integrate "
      + "Using Branchspec ";

  private JPanel _topPanel;

  private JList _branchList;

  private JList _fileList;

  private JComboBox _changeListCombo;

  private JTable _branchTable;

  private JRadioButton _toRadio;

  private JRadioButton _fromRadio;

  private JButton _backButton;

  private JButton _nextButton;

  private JButton _cancelButton;

  /**
   * Header names for the table model that fillInBranchInfo builds; setModel replaces the whole
   * model, so the headers have to be supplied again each time.
   */
  private Vector _columnNames;

  private String _changeListNum;

  public FileIntegrateDialog(Frame parent, boolean modal) {
    super(parent, modal);
    buildControls();
  }

  protected void buildControls() {

    setTitle("File Integrate - Specify Branch");

    JPanel panel;

    getContentPane().setLayout(new GridBagLayout());

    // CardLayout shows only one child at a time, and getCurrentPanel relies on that visibility to
    // find the active page.
    _topPanel = new JPanel(new CardLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0f;
    gbc.weighty = 1.0f;
    gbc.insets = new Insets(5, 5, 0, 5);
    getContentPane().add(_topPanel, gbc);

    // create the pick a branch panel
    panel = buildPickBranchPanel();
    _topPanel.add(BRANCH_PANEL, panel);

    // create the integrate panel
    panel = buildIntegratePanel();
    _topPanel.add(INTEGRATE_PANEL, panel);

    JSeparator sep = new JSeparator();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 0, 5);
    getContentPane().add(sep, gbc);

    JPanel buttonPanel = buildButtonPanel();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 0, 5);
    getContentPane().add(buttonPanel, gbc);

    // pack sizes the dialog for the larger of the two cards, because CardLayout's preferred size
    // is the maximum of its children.
    pack();
    setLocationRelativeTo(getParent());

    ((CardLayout) (_topPanel.getLayout())).show(_topPanel, BRANCH_PANEL);

    // Only fillInBranchInfo reads this; it is called once the dialog is built.
    _columnNames = new Vector(3);
    _columnNames.add("Branch");
    _columnNames.add("Date");
    _columnNames.add("Description");

    addWindowListener(new FileIntegrateDialogOpenListener(this));

  }

  /**
   * An empty next name turns Next into "Finish", and an empty back name disables Back. On the
   * integrate page, for example, the next name is left "" and the back name is "Branch", so the
   * buttons read "< Back" (enabled) and "Finish". The action command is set to "" rather than
   * null, so getActionCommand returns "" instead of falling back to the button text.
   */
  protected void setButtonState() {

    WizardJPanel panel = getCurrentPanel();

    if (panel == null) {
      return;
    }

    _nextButton.setActionCommand(panel.getNextPanelName());
    _backButton.setActionCommand(panel.getBackPanelName());

    String cmd = _nextButton.getActionCommand();

    String nextText = (cmd != null && cmd.length() > 0) ? "Next >" : "Finish";

    _nextButton.setText(nextText);

    cmd = _backButton.getActionCommand();
    _backButton.setEnabled(cmd != null && cmd.length() > 0);

    setTitle(panel.getWindowTitle());
  }

  /**
   * CardLayout hides every card except the one shown, so the first visible WizardJPanel is the
   * current page. Returns null only if no visible child is a WizardJPanel.
   */
  protected WizardJPanel getCurrentPanel() {

    int cnt = _topPanel.getComponentCount();

    for (int i = 0; i < cnt; i++) {
      Component c = _topPanel.getComponent(i);
      if (c.isVisible() && (c instanceof WizardJPanel)) {
        return (WizardJPanel) c;
      }
    }

    System.out.println("no Wizard Panel found");
    return null;

  }

  /**
   * The back name keeps its "" default here, so setButtonState disables Back on this first page.
   */
  protected JPanel buildPickBranchPanel() {

    WizardJPanel panel = new FileIntegrateDialogBranchPage(this, this,
        new GridBagLayout());

    panel.setWindowTitle("File Integrate - Specify Branch");
    panel.setNextPanelName(INTEGRATE_PANEL);

    JLabel label = new JLabel(
        "Choose the PERFORCE Branch definition that will be used to map "
            + "the source files to target files.");

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(label, gbc);

    label = new JLabel("Double-click any Branch in the list "
        + "to examine the actual Branch mappings");

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(label, gbc);

    // Starts with an empty model; fillInBranchInfo swaps in the real rows later.
    _branchTable = new FileIntegrateDialogBranchTable(new Object[0][3],
        new String[] { "Branch", "Date", "Description" });
    _branchTable.setShowHorizontalLines(false);
    _branchTable.setShowVerticalLines(false);
    _branchTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    _branchTable.setCellSelectionEnabled(false);
    _branchTable.setColumnSelectionAllowed(false);
    _branchTable.setRowSelectionAllowed(true);
    // Single selection, because getSelectedBranch reads exactly one row and uses its first column
    // as the branch name.
    _branchTable.getSelectionModel().setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0f;
    gbc.weighty = 1.0f;
    gbc.insets = new Insets(5, 5, 0, 5);

    panel.add(new JScrollPane(_branchTable), gbc);

    _branchTable.addMouseListener(new FileIntegrateDialogBranchTableListener(this));

    return panel;
  }

  protected JPanel buildIntegratePanel() {
    WizardJPanel panel = new FileIntegrateDialogIntegratePage(this, this,
        new GridBagLayout());

    // No next name is set, so this page is the last one and Next is labelled "Finish" while it is
    // shown.
    panel.setBackPanelName(BRANCH_PANEL);

    JLabel label = new JLabel("Branch View");

    label.setDisplayedMnemonic('V');

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(label, gbc);

    _branchList = new FileIntegrateDialogBranchList();
    label.setLabelFor(_branchList);

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0f;
    gbc.weighty = 1.0f;
    gbc.gridwidth = 4;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(new JScrollPane(_branchList), gbc);

    // A nested grid so the label and the two radio buttons sit on one row while spanning the outer
    // grid's columns.
    JPanel radioPanel = new JPanel(new GridBagLayout());

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(radioPanel, gbc);

    label = new JLabel("File Specifications - Integrate");
    label.setDisplayedMnemonic('S');

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    radioPanel.add(label, gbc);

    // "To" starts selected. The ButtonGroup added at the end of this method makes the two buttons
    // mutually exclusive. Choosing "From" makes runIntegrate append " //..." to each command.
    _toRadio = new JRadioButton("To", true);
    _toRadio.setMnemonic('T');

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    radioPanel.add(_toRadio, gbc);

    _fromRadio = new JRadioButton("From Selected Files");
    _fromRadio.setMnemonic('F');

    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    radioPanel.add(_fromRadio, gbc);

    _fileList = new FileIntegrateDialogFileList();
    label.setLabelFor(_fileList);

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0f;
    gbc.weighty = 1.0f;
    gbc.gridwidth = 4;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(new JScrollPane(_fileList), gbc);

    label = new JLabel("Open File(s) under Changelist:");
    label.setDisplayedMnemonic('C');

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(label, gbc);

    _changeListCombo = new JComboBox(new String[] { "Default" });

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(_changeListCombo, gbc);

    JButton optionsButton = new JButton("Options");
    optionsButton.setMnemonic('O');
    optionsButton.setEnabled(false);

    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(optionsButton, gbc);

    JButton previewButton = new JButton("Preview");
    previewButton.setMnemonic('P');

    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(previewButton, gbc);

    previewButton.addActionListener(new FileIntegrateDialogPreviewListener(this));

    ButtonGroup bg = new ButtonGroup();
    bg.add(_toRadio);
    bg.add(_fromRadio);

    return panel;
  }

  /**
   * Back and Next get their real action commands later, from setButtonState; only the dialog
   * listens to these three buttons.
   */
  JPanel buildButtonPanel() {

    JPanel panel = new JPanel(new GridBagLayout());

    // back button
    _backButton = new JButton("< Back");
    _backButton.setMnemonic('B');
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 0);
    panel.add(_backButton, gbc);

    // next button
    _nextButton = new JButton("Next >");
    _nextButton.setMnemonic('N');
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 0, 0, 5);
    panel.add(_nextButton, gbc);

    // cancel button
    _cancelButton = new JButton("Cancel");
    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(_cancelButton, gbc);

    _backButton.addActionListener(this);
    _nextButton.addActionListener(this);
    _cancelButton.addActionListener(this);

    return panel;

  }

  /**
   * Next checks the current page's isPageValid before moving on. goingToNextPanel runs before
   * the card switch, so a page can act while it is still current. Cancel only hides the dialog
   * and leaves panelName null.
   */
  public void actionPerformed(ActionEvent e) {

    Object src = e.getSource();

    String panelName = null;

    // If the page rejects its input, nothing moves and the buttons stay unchanged.
    if (src == _nextButton) {

      if (!getCurrentPanel().isPageValid()) {
        System.out.println("currentPanel isn't valid");
        return;
      }

      panelName = _nextButton.getActionCommand();

      getCurrentPanel().goingToNextPanel();

    } else if (src == _backButton) {

      panelName = _backButton.getActionCommand();

    } else if (src == _cancelButton) {

      setVisible(false);

    }

    // panelName is null after Cancel. It is "" after Finish, and CardLayout.show ignores a name
    // that matches no card, so the current card stays. setButtonState then reapplies the same
    // state.
    if (panelName != null) {

      ((CardLayout) (_topPanel.getLayout())).show(_topPanel, panelName);
      setButtonState();

    }

  }

  protected boolean runIntegrate(String args) {

    String branch = getSelectedBranch();

    if (branch == null) {
      return false;
    }

    boolean noErrors = true;

    String endArg = _fromRadio.isSelected() ? " //..." : "";

    for (int i = 0; i < _fileList.getModel().getSize(); i++) {

      String cmdStr = "integ "
          + args
          + " -b "
          + branch
          + " -s "
          + (_changeListNum == null ? "//... " : "")
          + _fileList.getModel().getElementAt(i)
          + (_changeListNum != null ? "@" + _changeListNum + ",@"
              + _changeListNum : "") + endArg;

      Command cmd = new Command(cmdStr);

      System.out.println("runIntegrate: command is [" + cmdStr + "]");

      CommandTool.runCommand(cmd, Main.m_props);

      // One failing file marks the whole run as failed, but the loop still runs the remaining
      // files.
      if (MessageFormatter.getErrorMessageCount() != 0) {
        noErrors = false;
      }

      MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

      // Error messages are always written out; normal output only when the properties ask for it.
      if (Main.m_props.showOutput()) {
        MessageWriter.outputMessages(MessageFormatter.getInstance());
      }

    }

    return noErrors;

  }

  /**
   * Hides the dialog only if every file's command ran without errors, so on failure the wizard
   * stays open on its current page.
   */
  protected void finishIntegration() {

    if (runIntegrate("")) {
      setVisible(false);
    }

  }

  /**
   * Runs the same commands with "-n"; the result is ignored and the dialog stays open.
   */
  protected void previewIntegration() {

    runIntegrate("-n");

  }

  /**
   * Builds the branch table from lines of the form "Branch name date 'description'", skipping any
   * line that does not start with "Branch".
   */
  protected void fillInBranchInfo() {

    Command cmd = new Command("branches");

    CommandTool.runCommand(cmd, Main.m_props);

    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    String msg;

    Vector rows = new Vector();

    while ((msg = MessageFormatter.getNextMessage()) != null) {

      if (!msg.startsWith("Branch")) {
        continue;
      }

      // Drops "Branch " (six letters plus the space). Example: "Branch rel d1 'Release line'"
      // becomes "rel d1 'Release line'", which yields the name "rel" and then the date "d1".
      msg = msg.substring(7);

      // name
      int idx = msg.indexOf(" ");
      if (idx == -1) {
        continue;
      }

      String branchName = msg.substring(0, idx);

      msg = msg.substring(idx + 1);

      // date
      idx = msg.indexOf(" ");
      if (idx == -1) {
        continue;
      }

      String date = msg.substring(0, idx);

      // The +2 skips both the space and the opening quote, so "'Release line'" becomes "Release
      // line'"; the trailing quote is stripped below.
      msg = msg.substring(idx + 2);

      // description
      String description;

      if (msg.endsWith("'")) {
        description = msg.substring(0, msg.length() - 1);
      } else {
        description = msg;
      }

      Vector rowData = new Vector(3);

      rowData.add(branchName);
      rowData.add(date);
      rowData.add(description);
      rows.add(rowData);

    }

    // A fresh model replaces the old one, which also clears any row selection.
    DefaultTableModel newModel = new DefaultTableModel(rows, _columnNames);
    _branchTable.setModel(newModel);
  }

  /**
   * Returns null when no row is selected; callers treat that as "nothing to do".
   */
  protected String getSelectedBranch() {

    int row = _branchTable.getSelectedRow();

    if (row == -1) {
      return null;
    }

    return (String) _branchTable.getValueAt(row, 0);

  }

  /**
   * Leaves the list unchanged when no branch is selected. Otherwise it keeps only the first line
   * after "View:", trimmed, so only the first mapping of a branch spec is shown.
   */
  protected void fillInBranchViewList() {

    String branch = getSelectedBranch();

    if (branch == null) {
      return;
    }

    Command cmd = new Command("branch -o " + branch);

    CommandTool.runCommand(cmd, Main.m_props);

    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    String msg;

    boolean useNextLine = false;

    DefaultListModel newModel = new DefaultListModel();

    while ((msg = MessageFormatter.getNextMessage()) != null) {

      if (useNextLine) {
        msg = msg.trim();
        newModel.addElement(msg);
        break;

      }

      if (msg.startsWith("View:")) {
        useNextLine = true;
      }

    }

    _branchList.setModel(newModel);

  }

  /**
   * The new dialog is modal, so setVisible blocks until it is closed. fillForm reads the output of
   * the command just run.
   */
  protected void displayBranchInfo(String branch) {

    Command cmd = new Command("branch -o " + branch);

    CommandTool.runCommand(cmd, Main.m_props);

    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    BranchInfoDialog dialog = new BranchInfoDialog();
    dialog.fillForm(MessageFormatter.getInstance());
    dialog.setVisible(true);

  }

  public void setChangeListNumber(String changeListNum) {

    _changeListNum = changeListNum;

  }

  /**
   * Each path costs one fstat command through getDepotView. Paths without a depot entry are
   * dropped, so the list can be shorter than the input.
   */
  public void setSelectedFiles(List files) {

    DefaultListModel newModel = new DefaultListModel();

    for (int i = 0; i < files.size(); i++) {

      String depotView = getDepotView((String) files.get(i));

      if (depotView != null) {
        newModel.addElement(depotView);
      }

    }

    _fileList.setModel(newModel);

  }

  /**
   * Same as setSelectedFiles, using each node's long display name as the path.
   */
  public void setSelectedNodes(Node[] nodes) {

    DefaultListModel newModel = new DefaultListModel();

    for (int i = 0; i < nodes.length; i++) {

      String depotView = getDepotView(nodes[i].getLongDisplayName());

      if (depotView != null) {
        newModel.addElement(depotView);
      }

    }

    _fileList.setModel(newModel);

  }

  /**
   * Runs "fstat -s" for one file and returns the trimmed text after the first "... depotFile"
   * line. For example, "... depotFile //depot/a.c" gives "//depot/a.c". Returns null when no such
   * line appears.
   */
  protected String getDepotView(String fileName) {

    Command cmd = new Command("fstat");
    cmd.addPath("-s");
    cmd.addPath(fileName);
    CommandTool.runCommand(cmd, Main.m_props);

    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    String line;

    String depotFileLine = "... depotFile";

    while ((line = MessageFormatter.getNextMessage()) != null) {

      if (line.startsWith(depotFileLine)) {
        line = line.substring(depotFileLine.length());
        return line.trim();
      }

    }

    return null;

  }

  /**
   * Resets to the branch card whenever the dialog is shown or hidden; the button state is not
   * refreshed here.
   */
  public void setVisible(boolean b) {
    ((CardLayout) (_topPanel.getLayout())).show(_topPanel, BRANCH_PANEL);
    super.setVisible(b);
  }

  /**
   * An inner class, so pages are tied to this dialog instance. An empty name means there is no
   * page in that direction.
   */
  abstract class WizardJPanel extends JPanel {

    private String _backPanelName = "";

    private String _nextPanelName = "";

    private String _windowTitle = "";

    WizardJPanel(LayoutManager lm) {

      super(lm);

    }

    public String getBackPanelName() {
      return _backPanelName;
    }

    public String getNextPanelName() {
      return _nextPanelName;
    }

    public String getWindowTitle() {
      return _windowTitle;
    }

    public void setWindowTitle(String title) {
      _windowTitle = title;
    }

    public void setBackPanelName(String panelName) {
      _backPanelName = panelName;
    }

    public void setNextPanelName(String panelName) {
      _nextPanelName = panelName;
    }

    /**
     * Whether the page input is acceptable. Named apart from Component.isValid, the layout
     * validity that Swing relies on to lay the page out.
     */
    public abstract boolean isPageValid();

    /**
     * A hook with no default behaviour. actionPerformed calls it after isPageValid succeeds and
     * before switching cards.
     */
    public void goingToNextPanel() {
    }

  }

  /**
   * A modal child of this dialog that shows a branch spec. Lines that start with "//" are styled
   * like links; other lines use the text-field colours.
   */
  class BranchInfoDialog extends JDialog {

    private JTextPane _textArea;

    BranchInfoDialog() {
      super(FileIntegrateDialog.this, true);
      buildControls();
    }

    protected void buildControls() {
      getContentPane().setLayout(new GridBagLayout());

      _textArea = new FileIntegrateDialogBranchInfoPane();

      _textArea.setEditable(false);
      // A null background makes the pane inherit its parent's background; the attribute sets below
      // copy that colour.
      _textArea.setBackground(null);

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0f;
      gbc.weighty = 1.0f;
      gbc.insets = new Insets(5, 5, 0, 5);
      getContentPane().add(new JScrollPane(_textArea), gbc);

      JButton okButton = new JButton("OK");

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(5, 5, 0, 5);
      getContentPane().add(okButton, gbc);

      okButton.addActionListener(new FileIntegrateDialogBranchInfoOkListener(this));

    }

    /**
     * Skips the first message as a header, then drops lines that start with "#". That check runs
     * before trimming, so an indented "#" line is still shown. Every kept line is trimmed and
     * given a newline.
     */
    void fillForm(MessageFormatter formatter) {

      String message;

      // skip message header
      MessageFormatter.getNextMessage();

      MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

      while ((message = MessageFormatter.getNextMessage()) != null) {

        if (message.startsWith("#")) {
          continue;
        }

        message = message.trim();
        message += "\n";

        if (message.startsWith("//")) {

          appendFileLine(message);

          continue;

        }

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setForeground(attrs, UIManager
            .getColor("TextField.foreground"));
        StyleConstants.setBackground(attrs, _textArea.getBackground());

        appendText(message, attrs);

      }

      // Moves the caret to the start so the view opens at the top of the text rather than at the
      // last appended line.
      _textArea.setCaretPosition(0);

      // Sizes and centres the dialog only before its first showing, so a dialog that is already
      // open keeps its size and position.
      if (!isVisible()) {
        pack();
        setLocationRelativeTo(getParent());
      }

    }

    /**
     * Splits at the last space. Example: "//a/... //b/...\n" puts "//a/..." in blue underline and
     * " //b/...\n" in the plain colour. A line with no space is styled blue as a whole.
     */
    protected void appendFileLine(String message) {

      // use leading //
      SimpleAttributeSet attrs = new SimpleAttributeSet();
      StyleConstants.setForeground(attrs, Color.blue);
      StyleConstants.setBackground(attrs, _textArea.getBackground());
      StyleConstants.setUnderline(attrs, true);

      int idx = message.lastIndexOf(" ");

      if (idx == -1) {
        appendText(message, attrs);
      } else {

        String file = message.substring(0, idx);
        appendText(file, attrs);

        // use remainder of line
        attrs = new SimpleAttributeSet();

        StyleConstants.setForeground(attrs, UIManager
            .getColor("TextField.foreground"));
        StyleConstants.setBackground(attrs, _textArea.getBackground());

        appendText(message.substring(idx), attrs);

      }

    }

    /**
     * Sets the font family and size (one point larger than the text-field font) on the caller's
     * attribute set, then inserts at the end of the document.
     */
    protected void appendText(String message, SimpleAttributeSet attrs) {

      // set the font
      Font f = (Font) UIManager.get("TextField.font");
      StyleConstants.setFontFamily(attrs, f.getFamily());
      StyleConstants.setFontSize(attrs, f.getSize() + 1);

      try {

        Document doc = _textArea.getDocument();

        int len = doc.getLength();

        doc.insertString(len, message, attrs);

      } catch (BadLocationException ex) {
        System.out.println(ex);

      }

    }

  }

  /**
   * Launches the dialog on its own with a throwaway owner frame, non-modal.
   */
  public static void main(String args[]) {

    FileIntegrateDialog dialog = new FileIntegrateDialog(new Frame(), false);
    dialog.setVisible(true);

  }

}
