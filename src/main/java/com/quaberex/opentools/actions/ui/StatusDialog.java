/*
 * Shows the status of one versioned file in a dialog of read-only fields. The constructor lays out
 * every control first. fillForm then drains the status lines already queued in the static
 * MessageFormatter and copies each tagged value into its field. Next it runs an "opened -a"
 * command on the client file to list who has the file open and who holds its lock. Finally it
 * sizes the dialog and centres it. When the queued output holds a second depot-file record, a new
 * non-modal dialog takes over the same queue, so each further file gets its own dialog.
 */
package com.quaberex.opentools.actions.ui;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Message;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class StatusDialog extends JDialog{
    /**
     * Tags of the status output. fillForm compares each stripped line with the tags it tests by
     * prefix. None of the tested tags begins another, so the order of the tests does not change
     * which branch wins.
     */
    public static final String CLIENT_FILE = "clientFile"; // NOT#__LOCALIZABLE__
    public static final String DEPOT_FILE = "depotFile"; // NOT#__LOCALIZABLE__
    public static final String HEAD_REV = "headRev"; // NOT#__LOCALIZABLE__
    public static final String HAVE_REV = "haveRev"; //NOT#__locInstructionToIgnoreText__
    public static final String OURLOCK = "ourLock"; // NOT#__locInstructionToIgnoreText__
    public static final String ACTION = "action"; // NOT#__locInstructionToIgnoreText__
    /**
     * Marker that status lines start with. fillForm echoes lines without it but otherwise ignores
     * them.
     */
    public static final String LEAD_IN = "... "; // NOT#__locInstructionToIgnoreText__
    public static final String OTHER_OPEN = "otherOpen"; // NOT#__locInstructionToIgnoreText__
    public static final String OTHER_LOCK = "otherLock"; // NOT#__locInstructionToIgnoreText__
    public static final String OTHER_ACTION = "otherAction"; // NOT#__locInstructionToIgnoreText__
    public static final String HEAD_CHANGE = "headChange"; // NOT#__locInstructionToIgnoreText__
    public static final String HEAD_TYPE = "headType"; // NOT#__locInstructionToIgnoreText__
    public static final String HEAD_TIME = "headTime"; // NOT#__locInstructionToIgnoreText__
    public static final String HEAD_ACTION = "headAction"; // NOT#__locInstructionToIgnoreText__

    /**
     * In the "opened" output, only lines starting with this are parsed as per-file entries; every
     * other line is skipped.
     */
    public static final String SLASH_SLASH = "//"; //NOT#__LOCALIZABLE__
    

    /**
     * Read-only value fields. fillForm and getOpenLockedStatus write into them, so both need
     * buildControls to have run first.
     */
    private JTextField _clientFile;
    private JTextField _depotFile;
    private JTextField _fileType;
    private JTextField _headAction;
    private JTextField _lastModTime;
    private JTextField _headChange;
    private JTextField _depotRevision;
    private JTextField _clientRevision;
    /**
     * One entry per matching "opened" line, shown as "user - text (action)".
     */
    private JList _actionBy;
    private JTextField _action;
    /**
     * Gets the user of any opened entry ending in *locked*. If several entries end that way, the
     * last one parsed wins.
     */
    private JTextField _lockedBy;

    /**
     * buildControls runs here, so every field exists before fillForm or getOpenLockedStatus can
     * write to it.
     */
    public StatusDialog(Frame frame, String title, boolean modal) {
        super(frame,title, modal);
        buildControls();
    }

    /**
     * Four-column grid: labels sit in column 0, and wide values span columns 1 to 3. Rows 3 and 4
     * instead pair two values, with a second label in column 2 and its value in column 3. The
     * close panel occupies row 8.
     */
    protected void buildControls(){
        getContentPane().setLayout(new GridBagLayout());
        // Spacing of 5 pixels on the top, left and right and none at the bottom, so rows sit 5
        // pixels apart.
        Insets insets = new Insets(5,5,0,5);

        JLabel label = new JLabel("Depot File:");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _depotFile = new JTextField();
        // A null background makes the field take its container's background, so the read-only
        // value blends into the dialog.
        _depotFile.setBackground(null);
        _depotFile.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_depotFile,gbc);

        label = new JLabel("Client File:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _clientFile = new JTextField();
        _clientFile.setBackground(null);
        _clientFile.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_clientFile,gbc);

        label = new JLabel("File Type:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        // Forces a 100-pixel width. Returning the same size as the minimum stops GridBagLayout
        // from shrinking the field to its tiny default minimum when space runs short.
        _fileType = new JTextField(){
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                d.width = 100;
                return d;
            }

            public Dimension getMinimumSize(){
                return getPreferredSize();
            }
        };
        _fileType.setBackground(null);
        _fileType.setHorizontalAlignment(SwingConstants.RIGHT);
        _fileType.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_fileType,gbc);

        label = new JLabel("Head Revision:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);


        // Same fixed-width pattern as the file type field; each short value uses its own anonymous
        // subclass.
        _depotRevision = new JTextField() {
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                d.width = 100;
                return d;
            }

            public Dimension getMinimumSize(){
                return getPreferredSize();
            }
        };
        _depotRevision.setBackground(null);
        _depotRevision.setEditable(false);
        _depotRevision.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_depotRevision,gbc);

        label = new JLabel("Have Revision:");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _clientRevision = new JTextField() {
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                d.width = 100;
                return d;
            }

            public Dimension getMinimumSize(){
                return getPreferredSize();
            }
        };
        _clientRevision.setBackground(null);
        _clientRevision.setEditable(false);
        _clientRevision.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_clientRevision,gbc);

        label = new JLabel("Head Action:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _headAction = new JTextField() {
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                d.width = 100;
                return d;
            }

            public Dimension getMinimumSize(){
                return getPreferredSize();
            }
        };
        _headAction.setBackground(null);
        _headAction.setEditable(false);
        _headAction.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_headAction,gbc);

        label = new JLabel("Head Change:");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _headChange = new JTextField() {
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                d.width = 100;
                return d;
            }

            public Dimension getMinimumSize(){
                return getPreferredSize();
            }
        };
        _headChange.setBackground(null);
        _headChange.setEditable(false);
        _headChange.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_headChange,gbc);

        label = new JLabel("Last Mod Time:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _lastModTime = new JTextField();
        _lastModTime.setBackground(null);
        _lastModTime.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_lastModTime,gbc);

        label = new JLabel("Opened By:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        // The list viewport is held at 200 pixels high, and the minimum equals that, so the scroll
        // pane keeps this height instead of collapsing.
        _actionBy = new JList(){
            public Dimension getPreferredScrollableViewportSize(){
                Dimension d = super.getPreferredScrollableViewportSize();
                d.height = 200;
                return d;
            }

            public Dimension getMinimumSize(){
                return getPreferredScrollableViewportSize();
            }
        };
        // Reuses a text field's border so the list matches the other value boxes.
        _actionBy.setBorder(_lastModTime.getBorder());
        _actionBy.setBackground(null);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 6;
        // Spans columns 1 to 4, one column wider than the other values. No other component is
        // placed in column 4.
        gbc.gridwidth = 4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(new JScrollPane(_actionBy),gbc);

        label = new JLabel("Locked By");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(label,gbc);

        _lockedBy = new JTextField();
        _lockedBy.setBackground(null);
        _lockedBy.setEditable(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(_lockedBy,gbc);

        // Holds the close button in its own grid so the button keeps its natural size inside the
        // full-width row.
        JPanel panel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 4;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(panel,gbc);

        JButton closebutton = new JButton("Close");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        panel.add(closebutton,gbc);

        closebutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides the dialog without disposing it, so its filled fields remain and the same
                // instance can be shown again.
                setVisible(false);
            }
        });
    }

    /**
     * Reads the shared MessageFormatter queue until it is empty, or until a second depot-file
     * record begins. Afterwards the open/lock query runs and the dialog is packed and positioned.
     */
    public void fillForm(MessageFormatter msgFormatter) {
        // Pending error messages are written out before the status lines are read.
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

        String message;
        // The output option is read once for the whole loop.
        boolean showOutput = Main.m_props.showOutput();
        String otherOpenUser = null;
        while(( message = MessageFormatter.getNextMessage()) != null) {
            // When the option is on, every line is echoed, including the ones the next check
            // discards.
            if(showOutput) {
                Browser.getActiveBrowser().getMessageView().addMessage(
                    Main.PERFORCEMESSAGES,
                    new Message(message));
            }
            if(!message.startsWith(LEAD_IN))
                continue;
            // Each status line must begin with LEAD_IN, which is cut off; a second LEAD_IN, for
            // nested entries, is stripped as well.
            message = message.substring(LEAD_IN.length());
            if (message.startsWith(LEAD_IN)) {
                message = message.substring(LEAD_IN.length());
            }
            message = message.trim();
            // The value is the text after the first space, taken before the tag is known; for
            // example "headRev 7" gives "7". Only the branch that matches uses it.
            String value = getArg(message);
            if(message.startsWith(CLIENT_FILE)) {
                _clientFile.setText(value);
            } else if(message.startsWith(DEPOT_FILE)) {
                // The first depotFile tag claims this dialog. A later one starts the next file's
                // record: a new dialog gets that value and keeps draining the same queue. The
                // break then stops this loop, so the next file's lines cannot overwrite these
                // fields. Because the nested fillForm has already run to completion, files are
                // handled one after another, each in its own dialog.
                if("".equals(_depotFile.getText())) {
                    _depotFile.setText(value);
                } else {
                    // The cast holds because the constructor only accepts a Frame as the owner.
                    StatusDialog dialog = new StatusDialog(
                        (Frame)getParent(),
                        getTitle(),
                        false);
                    dialog._depotFile.setText(value);
                    dialog.fillForm(msgFormatter);
                    dialog.setVisible(true);
                    break;
                }
            } else if(message.startsWith(HEAD_REV)) {
                _depotRevision.setText(value);
            } else if(message.startsWith(HAVE_REV)) {
                _clientRevision.setText(value);
            } else if(message.startsWith(HEAD_CHANGE)) {
                _headChange.setText(value);
            } else if(message.startsWith(HEAD_TYPE)) {
                _fileType.setText(value);
            } else if(message.startsWith(HEAD_ACTION)) {
                _headAction.setText(value);
            } else if(message.startsWith(HEAD_TIME)) {
                // seconds to milliseconds
                value = value+"000" ;
                // For example, "1100000000" becomes "1100000000000" milliseconds, which is then
                // shown in the default time zone. A non-numeric value makes parseLong throw. The
                // catch prints the value and leaves the field unchanged.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //NOT#__LOCALIZABLE__
                    Date date = new Date(Long.parseLong(value));
                    _lastModTime.setText(format.format(date));
                } catch(Exception e) {
                    System.out.println(("Error parsing long "+value+" error:"+e)); //NOT#__LOCALIZABLE__
                }
            }
        }

        // Runs after the loop because the command needs the client path that the loop filled in.
        getOpenLockedStatus();

        // The texts are compared as strings, for example have "3" against head "5". Any
        // difference, including one side being empty, tints the have field light red.
        if (!_clientRevision.getText().equals(_depotRevision.getText())) {
            _clientRevision.setBackground(new Color(0xFF, 0xB4, 0xB4));
        }
        // pack runs after the fields are filled so the text lengths drive the layout. setLocation
        // then centres using the packed size.
        pack();
        setLocation();
    }

    /**
     * Lists every user's open records for the client file. Each record is rebuilt as the user, a
     * dash, the text before the first "(", and the action in parentheses.
     */
    private void getOpenLockedStatus() {
        Command cmd = new Command("opened"); //NOT#__LOCALIZABLE__
        cmd.addPath("-a"); //NOT#__LOCALIZABLE__
        cmd.addPath(_clientFile.getText());
        CommandTool.runCommand(cmd, Main.m_props);

        // The error count is read before the errors are written out. If there were any errors, no
        // lines are parsed and the list receives an empty model.
        boolean ranOk = MessageFormatter.getErrorMessageCount() == 0;
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
        DefaultListModel model = new DefaultListModel();

        if (ranOk) {
            String line;
            while((line = MessageFormatter.getNextMessage()) != null) {
                if (line.startsWith(SLASH_SLASH)) {
                    StringBuffer buffer = new StringBuffer();
                    // The first " - " marks where the action begins, and the +3 skips it; a dash
                    // within the path itself has no spaces around it.
                    int idx = line.indexOf(" - "); //NOT#__LOCALIZABLE__
                    if (idx < 0) 
                        continue;
                    line = line.substring(idx+3);
                    // Each substring length is the action word plus one space: "edit" 5, "add" 4,
                    // "delete" 7. Any other action adds no marker and leaves the line as it is.
                    if (line.startsWith("edit")) { //NOT#__LOCALIZABLE__
                        buffer.append("(edit)"); //NOT#__LOCALIZABLE__
                        line = line.substring(5);
                    } else if (line.startsWith("add")) { //NOT#__LOCALIZABLE__
                        buffer.append("(add)"); //NOT#__LOCALIZABLE__
                        line = line.substring(4);
                    } else if (line.startsWith("delete")) { //NOT#__LOCALIZABLE__
                        buffer.append("(delete)"); //NOT#__LOCALIZABLE__
                        line = line.substring(7);
                    }
                    // With the example, the text before "(" is "default change ", which gives
                    // "default change (edit)". Lines without "(" are dropped with no entry.
                    idx = line.indexOf("("); //NOT#__LOCALIZABLE__
                    if (idx < 0)
                        continue;
                    buffer.insert(0,line.substring(0,idx));
                    // Everything after "by " is kept, and the user is the text up to the next
                    // space: "user1@ws". The entry becomes "user1@ws - default change (edit)".
                    idx = line.indexOf("by "); //NOT#__LOCALIZABLE__
                    line = line.substring(idx+3);
                    String who = null;
                    idx = line.indexOf(' ');
                    if (idx == -1) {
                        who = line;
                    } else {
                        who = line.substring(0, idx);
                    }
                    buffer.insert(0, who+" - "); //NOT#__LOCALIZABLE__
                    if(line.endsWith("*locked*")) //NOT#__LOCALIZABLE__
                        _lockedBy.setText(who);
                    model.addElement(buffer.toString());
                }
            }
        }
        // The model is rebuilt on every call, so earlier entries never carry over.
        _actionBy.setModel(model);
    }

    /**
     * Returns the text after the first space. A line with no space is returned whole, for example
     * "depotFile" gives "depotFile". A null message gives an empty string.
     */
    public static String getArg(String message) {

        if (message == null) {
            return "";//NOT#__LOCALIZABLE__
        }
        int idx = message.indexOf(' ');
        if (idx == -1) {
            return message;
        } else {
            return message.substring(idx + 1);
        }
    }
    /**
     * Counterpart of getArg: returns the text before the first space, so "headRev 7" gives
     * "headRev". A line with no space is returned whole, and null gives an empty string.
     */
    private String getType(String message) {

        if (message == null) {
            return "";//NOT#__LOCALIZABLE__
        }
        int idx = message.indexOf(' ');
        if (idx == -1) {
            return message;
        } else {
            return message.substring(0, idx);
        }
    }

    /**
     * Centres the dialog on its parent, or on the screen when there is no parent. Both coordinates
     * are then raised to at least 10. Finally the dialog is pulled back so its right and bottom
     * edges stay on screen. That last step wins, so a dialog larger than the screen can end up at
     * negative coordinates.
     */
    public void setLocation() {
        Component parent = getParent();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dd = getSize();
        int ix;
        int iy;
        if(parent == null) {
          ix = (d.width-dd.width) / 2;
          iy = (d.height-dd.height) / 2;
        } else {
          Rectangle bounds = parent.getBounds();
          Rectangle abounds = getBounds();
          // For example, a 300-pixel-wide parent at x=1100 and a 400-pixel dialog give ix=1050. On
          // a 1280-pixel screen, bx becomes 1450, so ix is pulled back to 870.
          ix = bounds.x + (bounds.width - abounds.width) / 2;
          iy = bounds.y + (bounds.height - abounds.height) / 2;
        }
        if (iy < 10)
          iy = 10;
        if (ix < 10)
          ix = 10;
        int bx = ix + dd.width;
        int by = iy + dd.height;
        if (bx > d.width)
          ix -= (bx - d.width);
        if (by > d.height)
          iy -= (by - d.height);
        setLocation(ix, iy);
    }

    /**
     * Opens an empty, unfilled dialog owned by a new hidden frame, which only shows the layout.
     */
    public static void main(String[] args) {
        new StatusDialog(new Frame(),"File Information",false).setVisible(true);
    }
}
