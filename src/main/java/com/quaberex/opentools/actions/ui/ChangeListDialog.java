/*
 * Shows the client's pending changelists as a tree and lets the user act on them by running
 * version-control commands through CommandTool and reading their output back from the shared
 * MessageFormatter. refreshDialog runs "opened" and hands its output to fillForm, which rebuilds
 * the root's children: one ChangeNode per changelist, each holding ChangeFileNode leaves that wrap
 * a ChangeInfo. fillForm then adds descriptions from "changes -s pending" and integrate flags from
 * "resolve -n" and "where". Toolbar buttons and popup menus share lazily created Action objects;
 * each handler reads the tree selection, runs a command, prints errors and messages through
 * MessageWriter, and usually calls refreshDialog so the tree matches the server. DnDJTree lets a
 * file leaf be dragged onto another changelist, which runs "reopen -c" and moves the leaf locally,
 * and ChangeListTreeRenderer picks an icon for each node kind.
 */
package com.quaberex.opentools.actions.ui;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.ActionToolBar;
import com.borland.primetime.ide.Browser;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.properties.PerforceGroup;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;
import com.quaberex.vcs.util.ActionImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ChangeListDialog extends JDialog
{
  /**
   * Prefix of depot paths; fillForm parses only output lines that begin with it and keeps "where"
   * lines by the same test.
   */
  private static final String SLASH_SLASH = "//";

  /**
   * Leading word of the default changelist's node text; getChangeNumber returns it unchanged as
   * the changelist argument for commands.
   */
  private static final String DEFAULT = "default";

  /**
   * Leading word of a numbered changelist's node text such as "change 12"; getChangeNumber returns
   * the text after its first space.
   */
  private static final String CHANGE = "change";

  private static final String NEW = "new";

  /**
   * Tree of changelists under _root; its selection is what every file and changelist action reads
   * when it runs.
   */
  DnDJTree _changeListTree;

  /**
   * Root node; fillForm clears it and refills its children only through findChangeNumberNode, so
   * findFileNode can cast each child to ChangeNode.
   */
  DefaultMutableTreeNode _root;

  /**
   * Built on the first right-click of the matching node kind in the mouse listener and reused
   * after that.
   */
  JPopupMenu _changeNodePopup;
  JPopupMenu _rootNodePopup;
  JPopupMenu _fileNodePopup;

  /**
   * Created by their getters on first use, so toolbar and popups share one instance per action,
   * including its enabled state.
   */
  private AbstractAction _newChangeListAction;
  private AbstractAction _revertAllAction;
  private AbstractAction _revertAction;
  AbstractAction _submitAction;
  private AbstractAction _refreshAction;
  AbstractAction _diffAction;
  private AbstractAction _deleteChangeListAction;
  private AbstractAction _propertiesAction;
  private AbstractAction _historyAction;
  private AbstractAction _lockAction;
  private AbstractAction _unlockAction;

  /**
   * Kept in fields so listeners can change visibility per click: the mouse listener toggles
   * delete, lock and unlock, and the selection listener toggles submit and delete.
   */
  JMenuItem _submitActionMenu;
  JMenuItem _deleteChangeListActionMenu;
  JMenuItem _lockActionMenu;
  JMenuItem _unlockActionMenu;

  /**
   * Makes fillForm pack the dialog only on its first fill while hidden, so later fills do not
   * resize it.
   */
  private boolean _hasPacked = false;

  /**
   * Creates a new ChangeListDialog object.
   *
   * @param parent the owning frame
   * @param modal whether the dialog is modal
   */
  public ChangeListDialog(Frame parent, boolean modal)
  {
    super(parent, modal);

    getContentPane()
        .setLayout(new BorderLayout());

    JPanel centerPanel = new JPanel(new GridBagLayout());
    getContentPane()
        .add(centerPanel, BorderLayout.CENTER);

    // The toolbar goes in NORTH; the actions it creates here are the same instances the popups
    // reuse later.
    createToolbar();

    setTitle("Pending ChangeLists");

    // The root label includes the client spec read at construction; refreshes change only its
    // children, not this text.
    _root = new DefaultMutableTreeNode("Pending ChangeLists (client " +
        Main.m_props.getClientSpec() + ")");
    // The tree keeps this dialog as owner so it can reach _root and create inner ChangeFileNode
    // objects when a drop succeeds.
    _changeListTree = new DnDJTree(this, _root, parent);
    _changeListTree.setCellRenderer(new ChangeListTreeRenderer(this));

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(5, 5, 0, 5);
    gbc.weightx = 1;
    gbc.weighty = 1;
    centerPanel.add(new JScrollPane(_changeListTree), gbc);

    // Close only disposes the dialog; it runs no command.
    JButton okButton = new JButton("Close");

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    centerPanel.add(okButton, gbc);
    okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }
      });

    // Creates the lock and unlock menu items so those fields are set before any popup is shown;
    // the returned menu is not stored here.
    createFileNodePopup();

    _changeListTree.addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          // look up the path under the mouse (ignore if there is none)
          int row = _changeListTree.getRowForLocation(e.getX(), e.getY());
          TreePath currentPath = _changeListTree.getPathForLocation(e.getX(),
              e.getY());

          if(currentPath == null)
            {
              return;
            }

          // Right-clicking an unselected row selects it alone so the popup acts on that row; a row
          // already in a multi-selection keeps the whole selection.
          if(!_changeListTree.isRowSelected(row))
            {
              _changeListTree.setSelectionPath(currentPath);
            }

          if(e.isPopupTrigger())
            {
              // Path depth picks the popup: depth 1 is the root, depth 2 a changelist, anything
              // deeper a file.
              if((row == 0) && (currentPath.getPathCount() == 1))
                {
                  if(_rootNodePopup == null)
                    {
                      _rootNodePopup = createRootNodePopup();
                    }

                  _rootNodePopup.show(_changeListTree, e.getX(), e.getY());
                }
              else if(_changeListTree.getPathForRow(row).getPathCount() == 2)
                {
                  if(_changeNodePopup == null)
                    {
                      _changeNodePopup = createChangeNodePopup();
                    }

                  ChangeNode selectedNode = (ChangeNode) _changeListTree.getPathForRow(
                      row).getLastPathComponent();
                  // The delete item ends up visible exactly when the changelist node has no
                  // children, such as an empty changelist listed by "changes -s pending" or one
                  // whose last file was dragged away.
                  _deleteChangeListActionMenu.setVisible(false);

                  if((_root.getChildCount() > 1) &&
                      !selectedNode.isLeaf())
                    {
                      _deleteChangeListActionMenu.setVisible(false);
                    }
                  else if(selectedNode.isLeaf())
                    {
                      _deleteChangeListActionMenu.setVisible(true);
                    }

                  _changeNodePopup.show(_changeListTree, e.getX(),
                      e.getY());
                }
              else if(!_changeListTree.getPathForRow(row)
                                      .getLastPathComponent()
                                      .equals(_root))
                {
                  if(_fileNodePopup == null)
                    {
                      _fileNodePopup = createFileNodePopup();
                    }

                  // Lock is offered only for an unlocked file that is neither added nor deleted;
                  // unlock only for a locked file.
                  ChangeFileNode fileNode = (ChangeFileNode) _changeListTree.getPathForRow(row)
                                                                            .getLastPathComponent();
                  _lockActionMenu.setVisible(!fileNode.isLocked() &&
                      !fileNode.isAdd() && !fileNode.isDelete());
                  _unlockActionMenu.setVisible(fileNode.isLocked());
                  _fileNodePopup.show(_changeListTree, e.getX(), e.getY());
                }
            }
        }
      });

    // Once the changelist popup exists, its submit and delete items follow the enabled state of
    // their actions on every selection change; before that there are no items to update.
    _changeListTree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // the change node menu is only built once its popup is first shown
        if(_submitActionMenu == null)
          {
            return;
          }

        _submitActionMenu.setVisible(_submitAction.isEnabled());
        _deleteChangeListActionMenu.setVisible(_deleteChangeListAction.isEnabled());

      }
    });

    // F5 refreshes from any focused component inside the dialog; the true argument makes the key
    // release, not the press, fire it.
    getRootPane()
        .registerKeyboardAction(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          refreshDialog();
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0,
        true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * Toolbar holds refresh, revert, new changelist, submit and diff, each created through its
   * getter.
   */
  private void createToolbar()
  {
    ActionGroup ag = new ActionGroup();
    ag.add(getRefreshAction());
    ag.add(getRevertAllFilesAction());

    ag.add(getNewChangeListAction());
    ag.add(getSubmitChangeListAction());
    ag.add(getDiffAction());

    ActionToolBar toolbar = new ActionToolBar(this, ag);
    getContentPane()
        .add(toolbar, BorderLayout.NORTH);
  }

  final JPopupMenu createRootNodePopup()
  {
    JPopupMenu menu = new JPopupMenu();
    menu.add(this.getNewChangeListAction());
    menu.add(this.getRefreshAction());
    return menu;
  }

  /**
   * Stores the submit and delete items in fields for the listeners; calling it again would replace
   * those fields with the new menu's items.
   */
  final JPopupMenu createChangeNodePopup()
  {
    JPopupMenu menu = new JPopupMenu();
    _submitActionMenu = new JMenuItem(this.getSubmitChangeListAction());
    menu.add(_submitActionMenu);

    _deleteChangeListActionMenu = new JMenuItem(this.getDeleteChangeListAction());
    menu.add(_deleteChangeListActionMenu);

    menu.addSeparator();
    menu.add(this.getRevertAllFilesAction());

    menu.addSeparator();
    menu.add(this.getNewChangeListAction());
    menu.add(this.getRefreshAction());
    return menu;
  }

  /**
   * Lock and unlock start hidden; the mouse listener shows at most one of them for each file
   * right-click.
   */
  final JPopupMenu createFileNodePopup()
  {
    JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(getSubmitChangeListAction());
    popupMenu.addSeparator();
    popupMenu.add(getDiffAction());
    _lockActionMenu = new JMenuItem(this.getLockAction());
    _lockActionMenu.setVisible(false);
    popupMenu.add(_lockActionMenu);
    _unlockActionMenu = new JMenuItem(this.getUnlockAction());
    _unlockActionMenu.setVisible(false);
    popupMenu.add(_unlockActionMenu);
    popupMenu.add(this.getHistoryAction());
    popupMenu.add(this.getPropertiesAction());

    popupMenu.addSeparator();
    popupMenu.add(this.getRevertFileAction());

    return popupMenu;
  }

  /**
   * Runs revertFiles, the same handler as the file popup's Revert, so it acts on the file nodes in
   * the current selection.
   */
  private Action getRevertAllFilesAction()
  {
    if(_revertAllAction == null)
      {
        _revertAllAction = new AbstractAction("Revert Unchanged Files")
          {
            public void actionPerformed(ActionEvent e)
            {
              revertFiles();
            }
          };
        _revertAllAction.putValue(Action.SMALL_ICON, ActionImages.P4_REVERT);
        _revertAllAction.putValue(Action.SHORT_DESCRIPTION,
            "Revert Selected Files");
      }
    return _revertAllAction;
  }

  private Action getRevertFileAction()
  {
    if(_revertAction == null)
      {
        _revertAction = new AbstractAction("Revert")
          {
            public void actionPerformed(ActionEvent e)
            {
              revertFiles();
            }
          };
        _revertAction.putValue(Action.SMALL_ICON, ActionImages.P4_REVERT);
        _revertAction.putValue(Action.SHORT_DESCRIPTION,
            "Revert Changes to File");
      }
    return _revertAction;
  }

  /**
   * The lock and unlock handlers each filter the selection to files in the opposite lock state
   * before running their command.
   */
  private Action getLockAction()
  {
    if(_lockAction == null)
      {
        _lockAction = new AbstractAction("Lock")
          {
            public void actionPerformed(ActionEvent e)
            {
              lockFiles();
            }
          };
        _lockAction.putValue(Action.SMALL_ICON, ActionImages.P4_LOCK);
        _lockAction.putValue(Action.SHORT_DESCRIPTION, "Lock File at Depot");
      }
    return _lockAction;
  }

  private Action getUnlockAction()
  {
    if(_unlockAction == null)
      {
        _unlockAction = new AbstractAction("Unlock")
          {
            public void actionPerformed(ActionEvent e)
            {
              unlockFiles();
            }
          };
        _unlockAction.putValue(Action.SMALL_ICON, ActionImages.P4_UNLOCK);
        _unlockAction.putValue(Action.SHORT_DESCRIPTION, "Unlock File at Depot");
      }
    return _unlockAction;
  }

  private Action getHistoryAction()
  {
    if(_historyAction == null)
      {
        _historyAction = new AbstractAction("Revision History")
          {
            public void actionPerformed(ActionEvent e)
            {
              history();
            }
          };
        _historyAction.putValue(Action.SMALL_ICON, ActionImages.P4_HISTORY);
        _historyAction.putValue(Action.SHORT_DESCRIPTION, "Show Revision History");
      }
    return _historyAction;
  }

  private Action getPropertiesAction()
  {
    if(_propertiesAction == null)
      {
        _propertiesAction = new AbstractAction("Properties...")
          {
            public void actionPerformed(ActionEvent e)
            {
              properties();
            }
          };
        _propertiesAction.putValue(Action.SHORT_DESCRIPTION,
            "Display File Information");
      }
    return _propertiesAction;
  }

  /**
   * Diff runs per selected file and prints the output rather than opening a dialog.
   */
  private Action getDiffAction()
  {
    if(_diffAction == null)
      {
        _diffAction = new AbstractAction("Diff")
          {
            public void actionPerformed(ActionEvent e)
            {
              diff();
            }
          };
        _diffAction.putValue(Action.SMALL_ICON, ActionImages.P4_DIFF);
        _diffAction.putValue(Action.SHORT_DESCRIPTION, "Diff vs. Depot File");
      }
    return _diffAction;
  }

  private Action getSubmitChangeListAction()
  {
    if(_submitAction == null)
      {
        // submits the selected changelist, or the selected files of one, through its form
        _submitAction = new ChangeListDialogSubmitChangeListAction(this, "Submit...");
        _submitAction.putValue(Action.SMALL_ICON, ActionImages.P4_SUBMIT);
        _submitAction.putValue(Action.SHORT_DESCRIPTION,
            "Submit the ChangeList");
      }
    return _submitAction;
  }

  /**
   * Deletes the selected changelist with "change -d"; the default changelist passes "default" as
   * its number through getChangeNumber.
   */
  private Action getDeleteChangeListAction()
  {
    if(_deleteChangeListAction == null)
      {
        _deleteChangeListAction = new AbstractAction(
            "Delete Empty Changelist")
          {
            public void actionPerformed(ActionEvent e)
            {
              TreePath path = _changeListTree.getSelectionPath();

              // Ignores the click when nothing is selected or the selection is a file or the root,
              // so only a changelist number reaches the command.
              if((path == null) ||
                  !(path.getLastPathComponent() instanceof ChangeNode))
                {
                  return;
                }

              ChangeNode node = (ChangeNode) path.getLastPathComponent();
              // Output is printed and the tree rebuilt whether or not the server accepted the
              // delete, so a refused delete leaves the node in place.
              CommandTool.runCommand("change -d " + node.getChangeNumber(),
                Main.m_props);
              MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
              MessageWriter.outputMessages(MessageFormatter.getInstance());
              refreshDialog();
            }
          };
      }
    return _deleteChangeListAction;
  }

  private Action getNewChangeListAction()
  {
    if(_newChangeListAction == null)
      {
        _newChangeListAction = new AbstractAction("New ChangeList")
          {
            public void actionPerformed(ActionEvent e)
            {
              newChangeList();
            }
          };
        _newChangeListAction.putValue(Action.SMALL_ICON,
            ActionImages.P4_CHANGELIST_NEW);
        _newChangeListAction.putValue(Action.SHORT_DESCRIPTION,
            "Create a new ChangeList");
      }
    return _newChangeListAction;
  }

  /**
   * Creates a changelist in three steps: reads the template from "change -o", lets the user edit
   * it in SubmitDialog, then writes a rebuilt form to "change -i" and refreshes.
   */
  final void newChangeList()
  {
    // use the default change list as a template...
    CommandTool.runCommand(new Command("change -o"), Main.m_props);
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    String tmp;
    int idx;

    Vector data = new Vector();
    Vector files = new Vector();
    Vector dataInteg = new Vector();

    // Each template line is reduced to a depot path: text from its last "//" on, cut at "#". For
    // "\t//depot/a.java\t# edit" this gives "//depot/a.java", after the trim below.
    while((tmp = MessageFormatter.getNextMessage()) != null)
      {
        // A fresh row per line; each kept row is {Boolean true, path}, the check box state and
        // file name that SubmitDialog shows.
        data = new Vector();

        if((idx = tmp.lastIndexOf("//")) != -1)
          {
            tmp = tmp.substring(idx);
          }

        // check for revision number
        if((idx = tmp.indexOf("#")) > -1)
          {
            tmp = tmp.substring(0, idx);
          }

        // dataInteg holds paths already added so a repeated path appears once; lines whose reduced
        // text does not start with "//", such as form headers, are dropped.
        if(!dataInteg.contains(tmp) && (tmp.indexOf("//") == 0))
          {
            data.add(new Boolean("true")); // on check box
            tmp = tmp.trim();
            data.add(tmp);

            // add the file name to the list
            dataInteg.add(tmp);

            // add the vector to the files list
            files.add(data);
          }
      }

    dataInteg = null;

    // showSubmit receives the file rows; getState then reports whether the user confirmed.
    SubmitDialog dialog = new SubmitDialog((Frame) this.getParent(),
        "Perforce Change Specification", true);
    dialog.showSubmit(null, files, null);

    // stop if the dialog was cancelled
    if(!dialog.getState())
      {
        return;
      }

    // build the form file
    String newLine = System.getProperty("line.separator");
    StringBuffer changeList = new StringBuffer();

    changeList.append("Change: " + dialog.getChangeNumber() + newLine);
    changeList.append(" " + newLine + "Client:  " +
        PerforceGroup.CLIENTSPEC.getValue(Browser.getActiveBrowser()
                                                 .getActiveProject()) +
        newLine);
    changeList.append(" " + newLine + "User: " +
        PerforceGroup.USERNAME.getValue(Browser.getActiveBrowser()
                                               .getActiveProject()) +
        newLine);
    changeList.append(" " + newLine + "Status: " + dialog.getStatus() + newLine);
    changeList.append(" " + newLine + "Description: " + newLine);
    changeList.append(dialog.getDescription() + " " + newLine + "Files: " +
        newLine);

    // Uses the rows the dialog returns; column 1 holds the path, written tab-indented under
    // "Files:".
    files = dialog.getFiles();

    for(int i = 0; i < files.size(); i++)
      {
        Vector v = (Vector) files.elementAt(i);
        changeList.append("\t" + v.elementAt(1) + newLine);
      }

    // feed the form to "change -i"
    CommandTool.runCommand("change -i", true, true, false, Main.m_props);

    // Spins on the calling thread until the stream is ready.
    while(!CommandTool.isStreamReady())
      {
        // wait
      }

    CommandTool.writeToOut(changeList.toString());

    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    // Errors are always shown; normal output only when the properties ask for it.
    if(Main.m_props.showOutput())
      {
        MessageWriter.outputMessages(MessageFormatter.getInstance());
      }

    refreshDialog();
  }

  /**
   * The label carries the F5 hint because the key binding is registered separately in the
   * constructor.
   */
  private Action getRefreshAction()
  {
    if(_refreshAction == null)
      {
        _refreshAction = new AbstractAction("Refresh      F5")
          {
            public void actionPerformed(ActionEvent e)
            {
              refreshDialog();
            }
          };
        _refreshAction.putValue(Action.SMALL_ICON, ActionImages.P4_REFRESH);
        _refreshAction.putValue(Action.SHORT_DESCRIPTION, "Refresh");
      }
    return _refreshAction;
  }

  /**
   * Runs "opened" and rebuilds the tree; the wait cursor is reset in finally even if a command or
   * the parsing throws.
   */
  protected void refreshDialog()
  {
    try
      {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        CommandTool.runCommand(new Command("opened"), Main.m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
        // fillForm reads MessageFormatter through static calls, so the argument is the shared
        // instance still holding the "opened" output.
        this.fillForm(MessageFormatter.getInstance());
      }
    finally
      {
        this.setCursor(Cursor.getDefaultCursor());
      }
  }

  /**
   * Opens one HistoryDialog per selected file node; changelist and root nodes in the selection are
   * skipped.
   */
  final void history()
  {
    TreePath[] paths = _changeListTree.getSelectionPaths();

    if((paths == null) || (paths.length == 0))
      {
        return;
      }

    for(int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

        // if it is not a ChangeFileNode, ignore
        if(node instanceof ChangeFileNode)
          {
            fileHistory(((ChangeFileNode) node).getFile());
          }
      }
  }

  /**
   * Runs "filelog" first so the dialog's fillForm reads that command's output from the shared
   * formatter.
   */
  private void fileHistory(String fileName)
  {
    Command cmd = new Command("filelog");
    cmd.addPath(fileName);
    CommandTool.runCommand(cmd, Main.m_props);

    HistoryDialog dialog = new HistoryDialog(Browser.getActiveBrowser(),
        "File Information", false);
    dialog.fillForm(fileName, MessageFormatter.getInstance());
    dialog.setVisible(true);
  }

  /**
   * Same loop as history, opening one StatusDialog per selected file from "fstat" output.
   */
  final void properties()
  {
    TreePath[] paths = _changeListTree.getSelectionPaths();

    if((paths == null) || (paths.length == 0))
      {
        return;
      }

    for(int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

        // if it is not a ChangeFileNode, ignore
        if(node instanceof ChangeFileNode)
          {
            fileProperties(((ChangeFileNode) node).getFile());
          }
      }
  }

  private void fileProperties(String file)
  {
    Command cmd = new Command("fstat");
    cmd.addPath(file);
    CommandTool.runCommand(cmd, Main.m_props);
    StatusDialog dialog = new StatusDialog(Browser.getActiveBrowser(),
        "File Information", false);
    dialog.fillForm(MessageFormatter.getInstance());
    dialog.setVisible(true);
  }

  /**
   * Runs "diff -f" for each selected file in selection order; results go to MessageWriter.
   */
  final void diff()
  {
    TreePath[] paths = _changeListTree.getSelectionPaths();

    if((paths == null) || (paths.length == 0))
      {
        return;
      }

    for(int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

        // if it is not a ChangeFileNode, ignore
        if(node instanceof ChangeFileNode)
          {
            diffFile(((ChangeFileNode) node).getFile());
          }
      }
  }

  private void diffFile(String file)
  {
    Command cmd = new Command("diff -f");
    cmd.addPath(file);
    CommandTool.runCommand(cmd, Main.m_props);
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
    MessageWriter.outputMessages(MessageFormatter.getInstance());
  }

  /**
   * Collects the selected file paths with any "#" or "@" suffix stripped and reverts them in one
   * command after confirmation; nothing happens when no file is selected.
   */
  final void revertFiles()
  {
    TreePath[] paths = _changeListTree.getSelectionPaths();

    if((paths == null) || (paths.length == 0))
      {
        return;
      }

    ArrayList files = new ArrayList(paths.length);

    for(int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

        // if it is not a ChangeFileNode, ignore
        if(node instanceof ChangeFileNode)
          {
            files.add(((ChangeFileNode) node).getFileNoRevision());
          }
      }

    if(files.size() > 0)
      {
        revertFiles(files);
      }
  }

  /**
   * Takes the path list back from Command after addPaths, so the confirmation lists the paths the
   * command holds.
   */
  private void revertFiles(List files)
  {
    Command cmd = new Command("revert");
    cmd.addPaths(files);

    List paths = cmd.getPaths();

    if(paths.size() == 0)
      {
        return;
      }

    // Paths are joined with <br> in an HTML message so JOptionPane shows one per line: [a, b]
    // becomes "a<br>b".
    StringBuffer buf = new StringBuffer(200);

    for(Iterator i = paths.iterator(); i.hasNext();)
      {
        buf.append(i.next());

        if(i.hasNext())
          {
            buf.append("<br>");
          }
      }

    int opt = JOptionPane.showConfirmDialog(this,
        "<html>Confirm Reverting of the following files:<br><font=+0 Color=blue>" +
        buf.toString() + "</font></html>", "Changes will be lost",
        JOptionPane.OK_CANCEL_OPTION);

    // Only OK runs the revert; Cancel or closing the box leaves the files and tree untouched.
    if(opt == JOptionPane.OK_OPTION)
      {
        CommandTool.runCommand(cmd, Main.m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
        MessageWriter.outputMessages(MessageFormatter.getInstance());
        refreshDialog();
      }
  }

  /**
   * Passes only the locked selected files to unlock; lockFiles below keeps the unlocked ones, and
   * both end in lockFiles(List, String).
   */
  final void unlockFiles()
  {
    TreePath[] paths = _changeListTree.getSelectionPaths();

    if((paths == null) || (paths.length == 0))
      {
        return;
      }

    ArrayList files = new ArrayList(paths.length);

    for(int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

        // if it is not a ChangeFileNode, ignore
        if(node instanceof ChangeFileNode)
          {
            ChangeFileNode cfNode = (ChangeFileNode) node;

            if(cfNode.isLocked())
              {
                files.add(cfNode.getFileNoRevision());
              }
          }
      }

    if(files.size() > 0)
      {
        lockFiles(files, "unlock");
      }
  }

  final void lockFiles()
  {
    TreePath[] paths = _changeListTree.getSelectionPaths();

    if((paths == null) || (paths.length == 0))
      {
        return;
      }

    ArrayList files = new ArrayList(paths.length);

    for(int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

        // if it is not a ChangeFileNode, ignore
        if(node instanceof ChangeFileNode)
          {
            ChangeFileNode cfNode = (ChangeFileNode) node;

            if(!cfNode.isLocked())
              {
                files.add(cfNode.getFileNoRevision());
              }
          }
      }

    if(files.size() > 0)
      {
        lockFiles(files, "lock");
      }
  }

  /**
   * perforceCmd is the command word, "lock" or "unlock" in this class; the tree is rebuilt so lock
   * flags and icons match the server.
   */
  private void lockFiles(List files, String perforceCmd)
  {
    Command cmd = new Command(perforceCmd);
    cmd.addPaths(files);

    CommandTool.runCommand(cmd, Main.m_props);
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
    MessageWriter.outputMessages(MessageFormatter.getInstance());
    refreshDialog();
  }

  /**
   * Rebuilds the tree in passes over successive command outputs: "opened" lines make file nodes,
   * "changes -s pending" adds descriptions, and "resolve -n" with "where" marks files to
   * integrate; then it expands all rows and places the dialog if hidden.
   */
  public void fillForm(MessageFormatter formatter)
  {
    // The first message is read here and not parsed, so the loop below starts at the next one.
    String message = MessageFormatter.getNextMessage();

    // check for errors
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    // clear the tree
    _root.removeAllChildren();

    int idx;

    // each line: <depot file> - <action> <change> (<type>) [*locked*]
    while((message = MessageFormatter.getNextMessage()) != null)
      {
        // The "//" test runs before trim, so a line with leading whitespace is skipped.
        if(!message.startsWith(SLASH_SLASH))
          {
            continue;
          }

        message = message.trim();

        idx = message.indexOf(" - ");

        if(idx == -1)
          {
            continue;
          }

        // For "//depot/a.java#3 - edit change 12 (text) *locked*" the steps give file
        // "//depot/a.java#3", cmd "edit", change "change 12", type "text" and locked true; a
        // default-list line gives change "default change".
        String file = message.substring(0, idx);
        message = message.substring(idx + 3); // skip over dash

        // next is the action
        idx = message.indexOf(" ");

        // Lines passing the " - " test are expected to also hold a space, a "(" and a ")" after
        // it, in that order.
        String cmd = message.substring(0, idx);

        message = message.substring(idx);

        // change num
        idx = message.indexOf("(");

        String change = message.substring(0, idx).trim();
        message = message.substring(idx);

        // type
        idx = message.indexOf(")");

        String type = message.substring(1, idx);

        boolean locked = message.endsWith("*locked*");

        ChangeFileNode node = new ChangeFileNode(new ChangeInfo(file, cmd, type,
              locked));

        // The change text is the node key, so every file of one changelist lands under one node,
        // created on first sight.
        ChangeNode changeNumberNode = findChangeNumberNode(change);
        changeNumberNode.add(node);
      }

    // get the descriptions of this client's pending change lists:
    // the first two words name the change, the quoted text is the description
    CommandTool.runCommand("changes -s pending", Main.m_props);
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    // Only lines naming user@client belong here. For a line starting "Change 12 on", the first two
    // words lowercased give "change 12", the key used for "opened"; an unknown key creates a node,
    // so empty changelists are listed too.
    String client = Main.m_props.getUserName() + "@" +
      Main.m_props.getClientSpec();

    while((message = MessageFormatter.getNextMessage()) != null)
      {
        if(message.indexOf(client) > -1)
          {
            idx = message.indexOf(" ");
            idx = message.indexOf(" ", idx + 1);

            String change = message.substring(0, idx).toLowerCase();
            ChangeNode changeNumberNode = findChangeNumberNode(change);

            idx = message.indexOf("'");

            // The description is the text after the first quote, minus the line's last two
            // characters.
            String desc = message.substring(idx + 1, message.length() - 2);
            changeNumberNode.setDescription(desc);
          }
      }

    // run resolve preview - mark the files that need merging for integration. Each line names
    // the target by its local file ("<local> - merging <source>#<rev>"), which "where" maps to
    // the depot path ("<depot> <client> <local>").
    CommandTool.runCommand("resolve -n", Main.m_props);
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    // Collects every local path that resolve would merge into one "where" command, so a single
    // call maps all of them to depot paths.
    Command where = new Command("where");

    while((message = MessageFormatter.getNextMessage()) != null)
      {
        if((idx = message.indexOf(" - merging ")) > -1)
          {
            where.addPath(message.substring(0, idx));
          }
      }

    // "where" runs only when at least one merge line was found.
    if(where.getPathCount() > 0)
      {
        CommandTool.runCommand(where, Main.m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
      }

    // A "where" line begins with the depot path; its first word is matched against file paths
    // without revision.
    while((message = MessageFormatter.getNextMessage()) != null)
      {
        if(message.startsWith(SLASH_SLASH))
          {
            String file = message.substring(0, message.indexOf(" "));

            ChangeFileNode node = findFileNode(file);

            if(node != null)
              {
                node._changeInfo.setIntegrate(true);
              }
            else
              {
                // A missing match is only printed to standard output; the rest of the tree is
                // still shown.
                System.out.println("fillForm: failed to find file node for " +
                  file);
              }
          }
      }

    ((DefaultTreeModel) _changeListTree.getModel()).nodeStructureChanged(_root);

    // the row count grows as rows expand
    for(int i = 0; i < _changeListTree.getRowCount(); i++)
      {
        _changeListTree.expandRow(i);
      }

    // Position is set only while hidden, so refreshing the open dialog does not move it; the first
    // such fill also packs it.
    if(!this.isVisible())
      {
        if(!_hasPacked)
          {
            this.pack();
            _hasPacked = true;
          }

        this.setLocationRelativeTo(this.getParent());
      }
  }

  /**
   * Linear search over every file under every changelist, comparing paths without "#" or "@"
   * suffix; returns the first match, or null when there is none or the name is null.
   */
  ChangeFileNode findFileNode(String depotFileName)
  {
    if(depotFileName == null)
      {
        return null;
      }

    for(Enumeration e = _root.children(); e.hasMoreElements();)
      {
        ChangeNode node = (ChangeNode) e.nextElement();

        for(Enumeration childE = node.children(); childE.hasMoreElements();)
          {
            ChangeFileNode fileNode = (ChangeFileNode) childE.nextElement();

            if(fileNode.getFileNoRevision()
                           .equals(depotFileName))
              {
                return fileNode;
              }
          }
      }

    return null;
  }

  /**
   * Returns the child whose user object equals change, creating and attaching one when none
   * exists, so callers never get null.
   */
  ChangeNode findChangeNumberNode(String change)
  {
    for(Enumeration e = _root.children(); e.hasMoreElements();)
      {
        ChangeNode node = (ChangeNode) e.nextElement();

        if(change.equals(node.getUserObject()))
          {
            return node;
          }
      }

    ChangeNode node = new ChangeNode(change);

    // keep the default change list first
    if("default change".equals(change))
      {
        // "opened" names the default list "default change", so that key goes to index 0 and
        // numbered changelists follow in the order first seen.
        _root.insert(node, 0);
      }
    else
      {
        _root.add(node);
      }

    return node;
  }

  //
  // Support for Drag and Drop goes here
  //

  static class ChangeInfo implements Transferable, Serializable
  {
    /**
     * Flavor built on ChangeInfo itself; drag data is offered and accepted only in this flavor.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor(ChangeInfo.class,
        "Change Information");

    static DataFlavor[] flavors = { INFO_FLAVOR };

    /**
     * Depot path as parsed from "opened", including any "#rev" suffix.
     */
    private String _file;
    private String _type;
    private String _cmd; // edit, add, delete
    private boolean _locked;
    /**
     * Caches the label; it uses only fields set in the constructor, so the cache never goes stale.
     */
    private String _toString;
    /**
     * Set by fillForm after construction when resolve reports a pending merge; it drives the
     * renderer's integrate state.
     */
    private boolean _integrate;

    public ChangeInfo(String fileName, String cmd, String type, boolean locked)
    {
      _file = fileName;
      _type = type;
      _cmd = cmd;
      _locked = locked;
    }

    public String toString()
    {
      if(_toString == null)
        {
          _toString = _file + " <" + _type + "><" + _cmd + ">";
        }

      return _toString;
    }

    public boolean isLocked()
    {
      return _locked;
    }

    /**
     * Action tests ignore case; any other action word makes add, edit and delete all false.
     */
    public boolean isAdd()
    {
      return "add".equalsIgnoreCase(_cmd);
    }

    public boolean isEdit()
    {
      return "edit".equalsIgnoreCase(_cmd);
    }

    public boolean isDelete()
    {
      return "delete".equalsIgnoreCase(_cmd);
    }

    public boolean getIntegrate()
    {
      return _integrate;
    }

    public void setIntegrate(boolean integrate)
    {
      _integrate = integrate;
    }

    public String getFile()
    {
      return _file;
    }

    public boolean isDataFlavorSupported(DataFlavor df)
    {
      return df.equals(INFO_FLAVOR);
    }

    /**
     * Returns this object, not a copy; any other flavor throws.
     */
    public Object getTransferData(DataFlavor df)
      throws IOException, UnsupportedFlavorException
    {
      if(df.equals(INFO_FLAVOR))
        {
          return this;
        }
      else
        {
          throw new UnsupportedFlavorException(df);
        }
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      return flavors;
    }
  }

  /**
   * Tree that moves a file leaf to another changelist by drag and drop; it is its own selection,
   * gesture, drag-source and drop-target listener.
   */
  public static class DnDJTree extends JTree
    implements TreeSelectionListener, DragGestureListener, DropTargetListener,
      DragSourceListener
  {
    private Frame _parent;
    /**
     * Track the lead selection; drag start, drop checks and the move read these rather than data
     * from the event.
     */
    protected TreePath _selectedTreePath;
    protected ChangeFileNode _selectedNode;
    private DragSource _dragSource;
    private DragSourceContext _dragSourceContext;
    private final ChangeListDialog owner;

    public DnDJTree(ChangeListDialog owner, DefaultMutableTreeNode root,
      Frame parent)
    {
      super(root);
      this.owner = owner;
      _parent = parent;

      // Listen to selections
      addTreeSelectionListener(this);

      // Do drags / drops
      _dragSource = DragSource.getDefaultDragSource();

      // The tree recognizes drag gestures on itself for move drags and handles them in
      // dragGestureRecognized.
      DragGestureRecognizer dgr = _dragSource.createDefaultDragGestureRecognizer(this,
          DnDConstants.ACTION_MOVE, this);

      dgr.setSourceActions(dgr.getSourceActions() & ~4);

      // The DropTarget attaches itself to the tree, so the local does not need to be kept.
      DropTarget dt = new DropTarget(this, // component
          this); // DropTargetListener

      // Asks the Metal look and feel to draw angled lines between nodes.
      putClientProperty("JTree.lineStyle", "Angled");
    }

    public ChangeFileNode getSelectedNode()
    {
      return _selectedNode;
    }

    //
    // DragGestureListener
    //

    public void dragGestureRecognized(DragGestureEvent e)
    {
      // Only a selected file leaf can be dragged; its user object is the ChangeInfo that serves as
      // the transfer data.
      ChangeFileNode dragNode = getSelectedNode();

      if(dragNode != null)
        {
          Transferable transferable = (Transferable) dragNode.getUserObject();

          if(transferable == null)
            {
              return;
            }

          Cursor cursor = DragSource.DefaultMoveNoDrop;

          int action = e.getDragAction();

          if(action == DnDConstants.ACTION_MOVE)
            {
              cursor = DragSource.DefaultMoveNoDrop;
            }

          // The tree also listens to drag-source events so it can switch cursors during the drag.
          _dragSource.startDrag(e, cursor,

              // Transferable
              transferable,

              // DragSourceListener
              this);
        }
    }

    //
    // DragSourceListener
    //

    public void dragDropEnd(DragSourceDropEvent dsde)
    {
    }

    /**
     * Shows the drop cursor while the drop action includes move, otherwise no-drop; dragOver
     * repeats the same test as the pointer moves.
     */
    public void dragEnter(DragSourceDragEvent dsde)
    {
      DragSourceContext context = dsde.getDragSourceContext();

      // COPY/MOVE/LINK
      int myaction = dsde.getDropAction();

      if((myaction & DnDConstants.ACTION_MOVE) != 0)
        {
          context.setCursor(DragSource.DefaultCopyDrop);
        }
      else
        {
          context.setCursor(DragSource.DefaultCopyNoDrop);
        }
    }

    public void dragOver(DragSourceDragEvent dsde)
    {
      DragSourceContext context = dsde.getDragSourceContext();

      // COPY/MOVE/LINK
      int myaction = dsde.getDropAction();

      if((myaction & DnDConstants.ACTION_MOVE) != 0)
        {
          context.setCursor(DragSource.DefaultCopyDrop);
        }
      else
        {
          context.setCursor(DragSource.DefaultCopyNoDrop);
        }
    }

    public void dropActionChanged(DragSourceDragEvent dsde)
    {
    }

    public void dragExit(DragSourceEvent dsde)
    {
      DragSourceContext context = dsde.getDragSourceContext();
      context.setCursor(DragSource.DefaultCopyNoDrop);
    }

    //
    // DropTargetListener
    //

    public void drop(DropTargetDropEvent e)
    {
      // Checks flavor and target, runs "reopen -c" on the server and moves the leaf locally only
      // when that succeeds, so the tree matches the server without a full refresh.
      try
        {
          Transferable tr = e.getTransferable();

          // Flavor
          if(!tr.isDataFlavorSupported(ChangeInfo.INFO_FLAVOR))
            {
              e.rejectDrop();

              return;
            }

          // Same ChangeInfo as the dragged leaf, since getTransferData returns itself; it becomes
          // the user object of the new leaf.
          ChangeInfo childInfo = (ChangeInfo) tr.getTransferData(ChangeInfo.INFO_FLAVOR);

          // Drop location
          Point loc = e.getLocation();

          TreePath destinationPath = getPathForLocation((int) loc.getX(),
              (int) loc.getY());

          // test if move should be allowed
          String msg = testDropTarget(destinationPath, _selectedTreePath);

          if(msg != null)
            {
              e.rejectDrop();

              // The message is shown after this handler returns, so the rejected drop finishes
              // before the modal box opens.
              SwingUtilities.invokeLater(new Runnable()
                {
                  public void run()
                  {
                    String message = "<html>Invalid Drop Action: <br>" + msg +
                      "</html>";

                    JOptionPane.showMessageDialog(_parent, message);
                  }
                });

              return;
            }

          // get source file name, re-open under new change
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) destinationPath.getLastPathComponent();

          // make sure we are dropping into a valid node (target has to be a
          // change list)
          if(!(node instanceof ChangeNode))
            {
              e.rejectDrop();

              return;
            }

          ChangeNode cNode = (ChangeNode) node;

          // The source comes from the tracked selection path, not the transferable.
          ChangeFileNode cfNode = (ChangeFileNode) _selectedTreePath.getLastPathComponent();

          String file = cfNode.getFile();

          // check for revision number
          int idx = file.indexOf("#");

          if(idx > -1)
            {
              file = cfNode.getFile()
                           .substring(0, idx);
            }

          // For "//depot/a.java#3" dropped on "change 12" this runs "reopen -c 12 //depot/a.java";
          // on the default node the number is "default".
          String cmd = "reopen -c " + cNode.getChangeNumber() + " " + file;

          CommandTool.runCommand(cmd, Main.m_props);

          // if we get errors, abort
          if(MessageFormatter.getErrorMessageCount() != 0)
            {
              MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
              e.rejectDrop();

              return;
            }

          DefaultMutableTreeNode newParent = (DefaultMutableTreeNode) destinationPath.getLastPathComponent();
          DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) getSelectedNode()
            .getParent();

          // The new leaf shares the same ChangeInfo, so its action, lock and integrate flags carry
          // over; owner.new is needed because ChangeFileNode is an inner class of the dialog.
          ChangeFileNode newChild = owner.new ChangeFileNode(childInfo);

          try
            {
              // The local move happens only after the server accepted the reopen; a failed accept
              // rejects the drop.
              oldParent.remove(getSelectedNode());
              newParent.add(newChild); // insert move file in new location
              e.acceptDrop(DnDConstants.ACTION_MOVE);
            }
          catch(IllegalStateException ils)
            {
              e.rejectDrop();
            }

          // notify success of the transfer
          e.getDropTargetContext()
           .dropComplete(true);

          // reload both change lists and expand the target
          DefaultTreeModel model = (DefaultTreeModel) getModel();
          // Both changelists are reloaded because one lost a child and the other gained one;
          // reload collapses the node, so the target is expanded again.
          model.reload(oldParent);
          model.reload(newParent);

          TreePath parentPath = new TreePath(newParent.getPath());
          expandPath(parentPath);
        }
      catch(IOException io)
        {
          e.rejectDrop();
        }
      catch(UnsupportedFlavorException ufe)
        {
          e.rejectDrop();
        }
    }

    public void dragEnter(DropTargetDragEvent e)
    {
    }

    public void dragExit(DropTargetEvent e)
    {
    }

    /**
     * Runs the same checks as drop on every move so an invalid target is refused before the user
     * releases.
     */
    public void dragOver(DropTargetDragEvent e)
    {
      Point loc = e.getLocation();

      TreePath destinationPath = getPathForLocation((int) loc.getX(),
          (int) loc.getY());

      String msg = testDropTarget(destinationPath, _selectedTreePath);

      if(msg != null)
        {
          e.rejectDrag();
        }
      else
        {
          // only move operations are supported
          e.acceptDrag(DnDConstants.ACTION_MOVE);
        }
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
    }

    public void valueChanged(TreeSelectionEvent evt)
    {
      // The lead selection drives drag and drop. When it is not a file node, there is no file to
      // drag.
      _selectedTreePath = evt.getNewLeadSelectionPath();

      if((_selectedTreePath == null) ||
          !(_selectedTreePath.getLastPathComponent() instanceof ChangeFileNode))
        {
          _selectedNode = null;
        }
      else
        {
          _selectedNode = (ChangeFileNode) _selectedTreePath.getLastPathComponent();
        }
    }

    /**
     * Returns null when the drop is allowed, otherwise the message to show. File leaves fail test
     * 2 because they allow no children and the root is refused, so only changelist nodes pass;
     * dropping on the file's own changelist fails test 5.
     */
    private String testDropTarget(TreePath destination, TreePath dropper)
    {
      // Typical Tests for dropping

      // Test 1.
      boolean destinationPathIsNull = (destination == null);

      if(destinationPathIsNull)
        {
          return "Invalid drop location.";
        }

      // Test 2.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) destination.getLastPathComponent();

      if(!node.getAllowsChildren())
        {
          return "This node does not allow children";
        }
      else
        {
          // additional test to prevent dropping on root
          if(destination.getLastPathComponent() == owner._root)
            {
              return "Can't drop on root";
            }
        }

      // Test 3.
      if(destination.equals(dropper))
        {
          return "Destination cannot be same as source";
        }

      // Test 4.
      if(dropper.isDescendant(destination))
        {
          return "Destination node cannot be a descendant.";
        }

      // Test 5.
      if(dropper.getParentPath()
                .equals(destination))
        {
          return "Destination node cannot be a parent.";
        }

      // Nothing restricts the drag operation being allowed.
      return null;
    }
  }

  /**
   * Renders each node's toString text and chooses its icon: the root icon, a TreeIcon set from the
   * file's flags, or the folder icon for a changelist.
   */
  public static class ChangeListTreeRenderer extends DefaultTreeCellRenderer
  {
    private HashMap _iconMap;
    /**
     * One TreeIcon is shared by every file row and reconfigured on each getIcon call, which works
     * because a renderer draws one cell at a time.
     */
    private TreeIcon _icon;
    private Icon _rootIcon;
    private Icon _folderIcon;
    private final ChangeListDialog owner;

    public ChangeListTreeRenderer(ChangeListDialog owner)
    {
      this.owner = owner;
      _iconMap = new HashMap();

      _icon = new TreeIcon(false);

      _rootIcon = ActionImages.P4_CHANGELIST_ROOT;
      _folderIcon = ActionImages.P4_CHANGELIST_NODE;
    }

    /**
     * Follows the default renderer's steps but routes the icon choice through the value-aware
     * getters below.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      String stringValue = tree.convertValueToText(value, sel, expanded, leaf,
          row, hasFocus);
      this.hasFocus = hasFocus;
      setText(stringValue);

      if(sel)
        {
          setForeground(getTextSelectionColor());
        }
      else
        {
          setForeground(getTextNonSelectionColor());
        }

      // There needs to be a way to specify disabled icons.
      if(!tree.isEnabled())
        {
          setEnabled(false);

          if(leaf)
            {
              setDisabledIcon(getLeafIcon(value, row));
            }
          else if(expanded)
            {
              setDisabledIcon(getOpenIcon(value, row));
            }
          else
            {
              setDisabledIcon(getClosedIcon(value, row));
            }
        }
      else
        {
          setEnabled(true);

          if(leaf)
            {
              setIcon(getLeafIcon(value, row));
            }
          else if(expanded)
            {
              setIcon(getOpenIcon(value, row));
            }
          else
            {
              setIcon(getClosedIcon(value, row));
            }
        }

      setComponentOrientation(tree.getComponentOrientation());
      selected = sel;

      return this;
    }

    /**
     * Each getter falls back to the look and feel's icon when the value or the chosen icon is
     * null.
     */
    Icon getLeafIcon(Object value, int row)
    {
      if(value == null)
        {
          return super.getLeafIcon();
        }

      Icon icon = getIcon(value, row);

      if(icon == null)
        {
          return super.getLeafIcon();
        }

      return icon;
    }

    Icon getOpenIcon(Object value, int row)
    {
      if(value == null)
        {
          return super.getOpenIcon();
        }

      Icon icon = getIcon(value, row);

      if(icon == null)
        {
          return super.getOpenIcon();
        }

      return icon;
    }

    Icon getClosedIcon(Object value, int row)
    {
      if(value == null)
        {
          return super.getClosedIcon();
        }

      Icon icon = getIcon(value, row);

      if(icon == null)
        {
          return super.getClosedIcon();
        }

      return icon;
    }

    Icon getIcon(Object value, int row)
    {
      if(value == owner._root)
        {
          return _rootIcon;
        }

      if(value instanceof ChangeFileNode)
        {
          ChangeFileNode cn = (ChangeFileNode) value;
          _icon.setAdd(cn.isAdd());
          _icon.setDelete(cn.isDelete());
          _icon.setLocked(cn.isLocked());
          _icon.setEdit(cn.isEdit());
          _icon.setIntegrate(cn.getIntegrate());

          return _icon;
        }

      return _folderIcon;
    }
  }

  /**
   * Tree leaf wrapping a ChangeInfo; the ChangeInfo is also its user object, which drag and drop
   * use as transfer data.
   */
  class ChangeFileNode extends DefaultMutableTreeNode
  {
    private ChangeInfo _changeInfo;

    ChangeFileNode(ChangeInfo info)
    {
      super(info);
      _changeInfo = info;
    }

    public String toString()
    {
      return _changeInfo.toString();
    }

    public boolean isLocked()
    {
      return _changeInfo.isLocked();
    }

    public boolean isAdd()
    {
      return _changeInfo.isAdd();
    }

    public boolean isEdit()
    {
      return _changeInfo.isEdit();
    }

    public boolean isDelete()
    {
      return _changeInfo.isDelete();
    }

    public boolean getIntegrate()
    {
      return _changeInfo.getIntegrate();
    }

    /**
     * Returning false makes testDropTarget refuse a file as a drop target.
     */
    public boolean getAllowsChildren()
    {
      return false;
    }

    public String getFile()
    {
      return _changeInfo.getFile();
    }

    public String getFileNoRevision()
    {
      String file = _changeInfo.getFile();
      int idx = file.indexOf("#");

      if(idx > -1)
        {
          return file.substring(0, idx);
        }

      idx = file.indexOf("@");

      if(idx > -1)
        {
          return file.substring(0, idx);
        }

      return file;
    }
  }

  /**
   * Changelist node whose user object is the key text from "opened", such as "change 12" or
   * "default change".
   */
  class ChangeNode extends DefaultMutableTreeNode
  {
    private String _description;
    private String _toString;

    ChangeNode(String change)
    {
      super(change);
    }

    /**
     * Turns the key into the command argument: "change 12" gives "12", "default change" gives
     * "default", anything else an empty string.
     */
    public String getChangeNumber()
    {
      String changeDesc = (String) getUserObject();

      if(changeDesc.startsWith(DEFAULT))
        {
          return DEFAULT;
        }
      else if(changeDesc.startsWith(CHANGE))
        {
          int idx = changeDesc.indexOf(" ");

          return changeDesc.substring(idx + 1);
        }

      return "";
    }

    /**
     * Clears the cached label so the next toString includes the new description.
     */
    public void setDescription(String desc)
    {
      _description = desc;
      _toString = null;
    }

    /**
     * The text is cached and rebuilt after the description changes, so the
     * user object keeps the name the server understands.
     */
    public String toString()
    {
      if(_toString == null)
        {
          // For "change 12" with description "Fix it" the label is "change 12 {Fix it}"; an empty
          // or null description leaves the bare key.
          if((_description != null) && (_description.length() > 0))
            {
              _toString = getUserObject() + " {" + _description +
                "}";
            }
          else
            {
              _toString = (String) getUserObject();
            }
        }

      return _toString;
    }
  }
}
