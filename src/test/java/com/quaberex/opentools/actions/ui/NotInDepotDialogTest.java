/*
 * Drives the dialog that lists local files not yet in the depot and hands a selection to the add
 * dialog, checking what p4 then has open. The setup writes five local files, some nested, and each
 * test opens the dialog from the IDE menu. The tree marks depot files and folders apart from new
 * local ones, and depot folders fill their children only when expanded. Adding goes through the
 * file popup into a modal add dialog, run in the job kept in `adding` and joined once the dialog
 * has closed, after which `p4 opened` shows the result.
 */
package com.quaberex.opentools.actions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaberex.opentools.OpenToolTestCase;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/**
 * Checks the local-file tree and the add flow from its popup into a chosen or newly created
 * changelist.
 */
public class NotInDepotDialogTest extends OpenToolTestCase {
  /** The job that opened the add dialog; it adds once the dialog closes. */
  private Thread adding;

  @Before
  public void localFiles() throws Exception {
    write("Main.java", "main\n");
    write("README.txt", "read me\n");
    write("Other.txt", "other\n");
    write("src/App.java", "app\n");
    write("src/util/U.java", "u\n");
  }

  private NotInDepotDialog open() throws Exception {
    menu("Files Not in Depot");
    return window(NotInDepotDialog.class);
  }

  /** The children of a node as "name" for depot files and folders, "name (new)" for the others. */
  private static List<String> children(TreeNode node) {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeNode child = node.getChildAt(i);
      boolean isNew = child instanceof NotInDepotDialog.FileNode
          && !((NotInDepotDialog.FileNode) child).isInDepot();
      names.add(child + (isNew ? " (new)" : ""));
    }
    return names;
  }

  /**
   * Matches on the node's text; an AssertionError names the missing child rather than returning
   * null.
   */
  private static DefaultMutableTreeNode child(TreeNode node, String name) {
    for (int i = 0; i < node.getChildCount(); i++) {
      if (node.getChildAt(i).toString().equals(name)) {
        return (DefaultMutableTreeNode) node.getChildAt(i);
      }
    }
    throw new AssertionError("no " + name);
  }

  private static void rightClick(NotInDepotDialog dialog, DefaultMutableTreeNode node)
      throws Exception {
    Rectangle r = dialog._tree.getPathBounds(new TreePath(node.getPath()));
    // A click event with the popup-trigger flag set, 5 pixels inside the row, so the tree resolves
    // it to that node.
    MouseEvent e = new MouseEvent(dialog._tree, MouseEvent.MOUSE_CLICKED, 0,
        InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3);
    SwingUtilities.invokeAndWait(() -> dialog._tree.dispatchEvent(e));
  }

  /** Right click on the file, then Add File(s) from its popup: the add dialog that shows. */
  private AddFilesDialog addFromPopup(NotInDepotDialog dialog, String file) throws Exception {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) dialog._tree.getModel().getRoot();
    rightClick(dialog, child(root, file));
    // The first menu item is taken to be Add File(s); it must be enabled before it is clicked.
    JMenuItem add = components(dialog.getFileNodePopup(), JMenuItem.class).get(0);
    assertTrue(add.isEnabled());
    // The click opens the modal add dialog, so it runs in a job; the job ends only after the add
    // dialog closes.
    adding = async(add::doClick);
    return window(AddFilesDialog.class);
  }

  @Test
  public void treeShowsDepotFoldersAndFilesAndNewLocalFilesOnAnEmptyDepotToo() throws Exception {
    NotInDepotDialog dialog = open();
    TreeNode root = (TreeNode) dialog._tree.getModel().getRoot();
    // With nothing submitted yet the root is the depot root and every local file shows as new.
    assertEquals("//depot/", root.toString());
    assertTrue(children(root).contains("Main.java (new)"));
    assertTrue(children(root).contains("README.txt (new)"));

    // depot files only deeper down: src is a depot folder, read when expanded, with its new file
    submit("Some", "Main.java", "main\n", "src/util/U.java", "u\n");
    // Other.txt is opened for add but never submitted, yet it is listed without "(new)": being
    // open counts as being in the depot here.
    p4("add", "Other.txt");
    SwingUtilities.invokeAndWait(dialog::refreshDialog);
    root = (TreeNode) dialog._tree.getModel().getRoot();
    assertTrue(child(root, "src") instanceof NotInDepotDialog.FolderNode);
    assertTrue(children(root).contains("Main.java"));
    assertTrue(children(root).contains("Other.txt"));
    assertTrue(children(root).contains("README.txt (new)"));
    DefaultMutableTreeNode src = child(root, "src");
    // A depot folder has no children until it is expanded; expanding reads it and yields its
    // subfolder util and the new App.java, two in all.
    assertEquals(0, src.getChildCount());
    SwingUtilities.invokeAndWait(() -> dialog._tree.expandPath(new TreePath(src.getPath())));
    assertEquals(2, src.getChildCount());
    assertTrue(child(src, "util") instanceof NotInDepotDialog.FolderNode);
    assertTrue(children(src).contains("App.java (new)"));
  }

  @Test
  public void addOpensTheSelectedNewFilesInTheChosenChangelist() throws Exception {
    submit("Initial", "Main.java", "main\n");
    // Becomes change 2, after the submit on the line above took change 1, which is why the box
    // lists " 2 (Second)".
    p4Form("Change: new\nDescription:\n\tSecond\n", "change", "-i");
    NotInDepotDialog dialog = open();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) dialog._tree.getModel().getRoot();

    // a depot file is not offered
    rightClick(dialog, child(root, "README.txt"));
    // The Add action follows the node under the right click: enabled for the new README.txt,
    // disabled for Main.java, which is in the depot.
    assertTrue(dialog.getAddAction().isEnabled());
    rightClick(dialog, child(root, "Main.java"));
    assertFalse(dialog.getAddAction().isEnabled());

    dialog._tree.setSelectionPaths(new TreePath[] {
        new TreePath(child(root, "README.txt").getPath()),
        new TreePath(child(root, "Other.txt").getPath()) });
    // Both selected files reach the add dialog even though only README.txt was right-clicked.
    AddFilesDialog add = addFromPopup(dialog, "README.txt");
    assertEquals(2, add._fileList.getModel().getSize());
    List<String> offered = new ArrayList<String>();
    for (int i = 0; i < add._changeListCombo.getItemCount(); i++) {
      offered.add(add._changeListCombo.getItemAt(i).toString());
    }
    // The box lists the default changelist, each pending changelist by number and description, and
    // a last item for a new one.
    assertEquals("[Default (Default Changelist),  2 (Second), New (Create a new ChangeList)]",
        offered.toString());
    // Index 1 is Other.txt, so only README.txt is left to add.
    add._fileList.setSelectedIndex(1);
    click(add._removeFileButton);
    assertEquals(1, add._fileList.getModel().getSize());
    // Index 1 is change 2, so the file is opened there and not in the default changelist.
    add._changeListCombo.setSelectedIndex(1);
    click(add, "Add File(s)");
    adding.join();

    assertTrue(p4("opened").contains("//depot/README.txt#1 - add change 2 (text)"));
    assertFalse(p4("opened").contains("Other.txt"));

    // Cancel adds nothing; removing every file leaves nothing to add
    dialog._tree.setSelectionPath(new TreePath(child(root, "Other.txt").getPath()));
    add = addFromPopup(dialog, "Other.txt");
    add._fileList.setSelectedIndex(0);
    click(add._removeFileButton);
    // With its list emptied, the add dialog disables its Add File(s) button.
    assertFalse(components(add, JButton.class).stream()
        .filter(b -> "Add File(s)".equals(b.getText())).findFirst().get().isEnabled());
    click(add, "Cancel");
    adding.join();
    assertFalse(p4("opened").contains("Other.txt"));

    // closing the add dialog with its window control adds nothing either
    AddFilesDialog closing = addFromPopup(dialog, "Other.txt");
    // Sent on the event thread as the window frame's close button would send it; the job still
    // ends and nothing is opened.
    SwingUtilities.invokeAndWait(() -> closing.dispatchEvent(
        new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
    adding.join();
    assertFalse(p4("opened").contains("Other.txt"));
  }

  @Test
  public void newInTheBoxCreatesAChangelistAndSelectsIt() throws Exception {
    NotInDepotDialog dialog = open();
    dialog._tree.setSelectionPath(new TreePath(child(
        (DefaultMutableTreeNode) dialog._tree.getModel().getRoot(), "README.txt").getPath()));
    AddFilesDialog add = addFromPopup(dialog, "README.txt");
    int items = add._changeListCombo.getItemCount();

    // The last item is the one that creates a new changelist.
    add._changeListCombo.setSelectedIndex(items - 1);
    JButton addButton = components(add, JButton.class).stream()
        .filter(b -> "Add File(s)".equals(b.getText())).findFirst().get();
    Thread job = async(addButton::doClick);
    // Cancelling the changelist form leaves the box unchanged and the add dialog open, with
    // nothing added yet.
    click(window(SubmitDialog.class), "Cancel");
    job.join();
    assertEquals(items, add._changeListCombo.getItemCount());
    assertTrue(add.isVisible());

    job = async(addButton::doClick);
    SubmitDialog form = window(SubmitDialog.class);
    form.descTA.setText("For the new files");
    click(form, "Submit");
    job.join();
    // The depot had no changes, so the new changelist is number 1; it is appended to the box and
    // selected.
    assertEquals(items + 1, add._changeListCombo.getItemCount());
    assertEquals(" 1 (For the new files)", add._changeListCombo.getSelectedItem().toString());

    // A click on the event thread; the add dialog closes, which lets `adding` finish.
    click(addButton);
    adding.join();
    assertTrue(p4("opened").contains("//depot/README.txt#1 - add change 1 (text)"));
  }
}
