/*
 * Builds the Swing form that edits the Perforce project settings and moves values between it and
 * the PerforceGroup properties of the active project. The constructor lays the form out through
 * jbInit. readProperties fills the controls from stored strings, and writeProperties stores them
 * back, with check boxes as "true" or "false" and the debug level as the chosen item text. The
 * debug level list is enabled only while the debug box is ticked; that state is set on load and
 * kept in step by a listener. The "..." button lets the user pick the executable file.
 */
package com.quaberex.opentools.properties;

import com.borland.primetime.help.HelpTopic;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.vfs.ui.UrlChooser;
import com.quaberex.opentools.Main;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The property page for the Perforce settings.
 *
 * the writeProperties and readProperties are used to transfer
 * the information from the definitions and the form in this file
 *
 */
public class PerforcePage extends PropertyPage implements ActionListener{

  JLabel _clientSpecLabel = new JLabel();
  JLabel _executeLabel = new JLabel();
  JLabel _portLabel = new JLabel();
  JTextField _clientSpecTF = new JTextField(15);
  JTextField _executeTF = new JTextField(15);
  JTextField _portTF = new JTextField(15);
  JButton _locateButton = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel _userLabel = new JLabel();
  JTextField _userTF = new JTextField();
  JLabel debugLabel = new JLabel();
  JCheckBox _debugCB = new JCheckBox();
  /**
   * Holds the levels "1" to "7" added by jbInit as strings, which lets writeProperties cast the
   * selection to String and JBuilderProperties parse it as an int.
   */
  JComboBox _debugDD = new JComboBox<Object>();
  JLabel _showOutputLabel = new JLabel();
  JCheckBox _showOutputCB = new JCheckBox();
  JLabel _addToSourceLabel = new JLabel();
  JCheckBox _addToSourceCB = new JCheckBox();
  /**
   * Shows the tool version at the bottom of the page and is not bound to any property.
   */
  JLabel _versionLabel = new JLabel();
  JLabel _debugDDLabel = new JLabel();
  JCheckBox _askForChangelistCB = new JCheckBox();
  JLabel _askForChangelistLabel = new JLabel();
  JCheckBox _addToToolBarCB = new JCheckBox();
  JLabel _addToToolBarLabel = new JLabel();

  /**
   * Any exception from jbInit is only printed, so the page is still created, possibly with part of
   * its layout missing.
   */
  public PerforcePage() {

    try {
      jbInit();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The active project is looked up again for each value, so all values go to whichever project is
   * active when the page is saved.
   */
  public void writeProperties() {
    PerforceGroup.CLIENTSPEC.setValue(Browser.getActiveBrowser().getActiveProject(),_clientSpecTF.getText());
    PerforceGroup.P4EXECUTABLE.setValue(Browser.getActiveBrowser().getActiveProject(),_executeTF.getText());
    PerforceGroup.PORT.setValue(Browser.getActiveBrowser().getActiveProject(),_portTF.getText());
    PerforceGroup.USERNAME.setValue(Browser.getActiveBrowser().getActiveProject(),_userTF.getText());
    // String.valueOf turns the check box state into "true" or "false", the form the readers
    // compare against case-insensitively.
    PerforceGroup.DEBUG.setValue(Browser.getActiveBrowser().getActiveProject(),String.valueOf( _debugCB.isSelected() ) );
    // With no level selected, getSelectedItem returns null, and that null is what gets stored.
    PerforceGroup.DEBUGLEVEL.setValue(Browser.getActiveBrowser().getActiveProject(),(String)_debugDD.getSelectedItem());
    PerforceGroup.SHOWOUTPUT.setValue(Browser.getActiveBrowser().getActiveProject(),String.valueOf( _showOutputCB.isSelected() ) );
    PerforceGroup.ADDTOSOURCETAB.setValue(Browser.getActiveBrowser().getActiveProject(),String.valueOf( _addToSourceCB.isSelected() ) );
    PerforceGroup.ASKFORCHANGELIST.setValue(Browser.getActiveBrowser().getActiveProject(),String.valueOf( _askForChangelistCB.isSelected() ) );
    PerforceGroup.ADDTOTOOLBAR.setValue(Browser.getActiveBrowser().getActiveProject(),String.valueOf( _addToToolBarCB.isSelected() ) );
  }

  public HelpTopic getHelpTopic() {
    return null;
  }

  /**
   * Loads every control from the active project, and a null text value leaves its text field
   * empty.
   */
  public void readProperties() {
    _clientSpecTF.setText(PerforceGroup.CLIENTSPEC.getValue(Browser.getActiveBrowser().getActiveProject()));
    _executeTF.setText(PerforceGroup.P4EXECUTABLE.getValue(Browser.getActiveBrowser().getActiveProject()));
    _portTF.setText(PerforceGroup.PORT.getValue(Browser.getActiveBrowser().getActiveProject()));
    _userTF.setText(PerforceGroup.USERNAME.getValue(Browser.getActiveBrowser().getActiveProject()));
    // The null test before equalsIgnoreCase gives the same result as the "true".equalsIgnoreCase
    // form used below, so a missing value leaves the box unticked.
    _debugCB.setSelected(PerforceGroup.DEBUG.getValue(Browser.getActiveBrowser().getActiveProject()) != null &&
                         PerforceGroup.DEBUG.getValue(Browser.getActiveBrowser().getActiveProject()).equalsIgnoreCase("true"));
    // The combo box is not editable, so a stored value that is not one of "1" to "7" leaves the
    // current selection unchanged, while null clears it.
    _debugDD.setSelectedItem(PerforceGroup.DEBUGLEVEL.getValue(Browser.getActiveBrowser().getActiveProject()));
    _showOutputCB.setSelected("true".equalsIgnoreCase(PerforceGroup.SHOWOUTPUT.getValue(Browser.getActiveBrowser().getActiveProject())));
    _addToSourceCB.setSelected("true".equalsIgnoreCase(PerforceGroup.ADDTOSOURCETAB.getValue(Browser.getActiveBrowser().getActiveProject())));
    _askForChangelistCB.setSelected("true".equalsIgnoreCase(PerforceGroup.ASKFORCHANGELIST.getValue(Browser.getActiveBrowser().getActiveProject())));
    _addToToolBarCB.setSelected("true".equalsIgnoreCase(PerforceGroup.ADDTOTOOLBAR.getValue(Browser.getActiveBrowser().getActiveProject())));
    // This line is needed because setSelected above fires no action event, so the debug box
    // listener from jbInit does not run on load. Without it the level list could stay enabled
    // while debugging is off.
    _debugDD.setEnabled(_debugCB.isSelected());
  }


  /**
   * JBuilder init routine
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Levels are added as String items so that the stored DEBUGLEVEL text can select them again by
    // equals.
    _debugDD.addItem("1");
    _debugDD.addItem("2");
    _debugDD.addItem("3");
    _debugDD.addItem("4");
    _debugDD.addItem("5");
    _debugDD.addItem("6");
    _debugDD.addItem("7");

    _clientSpecLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    _clientSpecLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    _clientSpecLabel.setText("ClientSpec: ");
    _showOutputLabel.setText("Show P4 Output: ");
    _showOutputLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    _executeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    _executeLabel.setText("Location of P4  Executable:");
    _portLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    _portLabel.setText("Server:Port: ");
    _locateButton.setText("...");
    // The page itself handles the click, and actionPerformed checks for the "locate" command set
    // two lines below.
    _locateButton.addActionListener(this);
    _debugDDLabel.setText("Level: ");
    _locateButton.setActionCommand("locate");
    _versionLabel.setText("Perforce Open Tool Version " + Main.getOpenToolInfo( "VERSION" ) );
    _addToSourceLabel.setText("Add to Source Tab");
    _addToToolBarLabel.setText("Add to Toolbar");
    _addToToolBarCB.setToolTipText("<html>Adds the Perforce actions to<br>JBuilder's toolbar.</html>");
    _askForChangelistLabel.setText("Ask to specify ChangeList during edits");
    _executeTF.setToolTipText("<html>The location in the filesystem of the p4.exe application<html>");
    _clientSpecTF.setToolTipText("<html>The name of the client workspace<html>");
    _portTF.setToolTipText("<html>The server and port in the form <font=+0 color=blue>servername:port</font></html>");
    _userTF.setToolTipText("<html>The Perforce Login Name<html>");
    _showOutputCB.setToolTipText("<html>Select to always display the output of the p4 command<br>even if the command completed successfully.<br>Sync Preview always displays it's output</html>");
    _askForChangelistCB.setToolTipText("<html>Select to get to choose the Changelist<br>to add an edit or locked file to.<br> If left un-checked, files will get added<br>to the Default ChangeList</html>");
    _debugCB.setToolTipText("<html>Select to turn on p4.exe debug</html>");
    _debugDD.setToolTipText("<html>Select the p4.exe debug level</html>");

    this.setLayout(gridBagLayout1);
    _userLabel.setText("User Name: ");
    debugLabel.setText("Debug:");

    // Layout grid: column 0 holds right-aligned labels, columns 1 to 3 hold the text fields
    // spanning three cells, and column 4 holds the locate button. Rows 4 to 7 put single check
    // boxes in column 1, with row 6 adding the level label and list in columns 2 and 3.
    Insets insets = new Insets(5, 5, 5, 5);
    Insets checkBoxInsets = new Insets(5, 5, 5, 5);
    this.add(_executeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 15, 0));
    // The executable and user name fields are the only components with horizontal weight, so extra
    // width goes to columns 1 to 3 rather than to the labels.
    this.add(_executeTF, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 30, 0));
    this.add(_locateButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 15, 0));
    this.add(_clientSpecLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 15, 0));
    this.add(_clientSpecTF, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        insets, 30, 0));
    this.add(_portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 15, 0));
    this.add(_portTF, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        insets, 30, 0));
    this.add(_userLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    this.add(_userTF, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        insets, 30, 0));
    this.add(_showOutputLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    this.add(_showOutputCB, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        checkBoxInsets, 0, 0));
    this.add(_askForChangelistLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        insets, 0, 0));
    this.add(_askForChangelistCB, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        checkBoxInsets, 0, 0));
    this.add(debugLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    this.add(_debugCB, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        checkBoxInsets, 0, 0));
    this.add(_debugDDLabel, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        checkBoxInsets, 0, 0));
    this.add(_debugDD, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    this.add(_addToToolBarLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    this.add(_addToToolBarCB, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    // Row 8 is empty and this label alone has vertical weight 1.0, so it takes the spare height
    // and, anchored SOUTH, sits at the bottom across columns 1 to 5.
    this.add(_versionLabel, new GridBagConstraints(1, 9, 5, 1, 0.0, 1.0,
        GridBagConstraints.SOUTH, GridBagConstraints.NONE, insets, 0, 0));
    // Keeps the level list enabled only while the debug box is ticked, on each user click, while
    // readProperties sets the starting state.
    _debugCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _debugDD.setEnabled(_debugCB.isSelected());
      }
    });


  }
  /**
   * Only the "locate" command is handled, and other commands are ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("locate")){
      // When no URL comes back the field keeps its text; otherwise the chosen file's absolute path
      // replaces it.
      Url url = UrlChooser.promptForUrl(Browser.getActiveBrowser(), null);
      if(url != null){
        _executeTF.setText(url.getFileObject().getAbsolutePath());
      }
    }
  }
}
