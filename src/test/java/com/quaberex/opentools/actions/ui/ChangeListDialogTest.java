/*
 * Drives the Pending ChangeLists dialog against a real Perforce depot and checks both the tree it
 * shows and the p4 state its actions leave behind. Each test starts from the same depot and open
 * files, built by the setup, and finds the dialog through the IDE menu. The helpers reach the
 * dialog's tree, root and actions directly and fire mouse, key and drop events into it as Swing
 * would. Steps that show a modal form or message box run in a job from `async`, while the test
 * thread fills in or answers the box and then joins the job. Assertions then compare the tree with
 * what `p4` reports.
 */
package com.quaberex.opentools.actions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaberex.opentools.OpenToolTestCase;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

public class ChangeListDialogTest extends OpenToolTestCase {
  private ChangeListDialog dialog;

  /**
   * Depot: main/a.java#2, b.java#1, c.java#1 and the branch rel/a.java, integrated from #1 and
   * now owing a merge of main/a.java#2. Open: a.java edited and d.java added in the default
   * changelist, b.java in change 4 "Second", change 5 "Empty" with none.
   */
  @Before
  public void openPendingChangeLists() throws Exception {
    // Change numbers follow submit order: this is change 1, the branch submit below is 2 and "Fix
    // the build" is 3, so the two new changelists made at the end get 4 and 5.
    submit("Initial import", "main/a.java", "one\n", "main/b.java", "b\n", "main/c.java", "c\n");
    p4Form("Branch: rel\nDescription:\n\tRelease line\nView:\n\t//depot/main/... //depot/rel/...\n",
        "branch", "-i");
    // Opens rel/a.java for branch from main/a.java#1, so that the submit on the next line creates
    // it in the depot.
    p4("integ", "-b", "rel", "-s", "//depot/main/a.java");
    p4Form("Change: new\nDescription:\n\tBranch\nFiles:\n\t//depot/rel/a.java\n", "submit", "-i");
    submit("Fix the build", "main/a.java", "one\ntwo\n");
    // Run again after #2 exists, this opens rel/a.java for integrate, which is the merge still
    // owed that the tests look for.
    p4("integ", "-b", "rel", "-s", "//depot/main/a.java");
    p4("edit", "main/a.java");
    write("main/a.java", "one\ntwo\nmine\n");
    write("main/d.java", "d\n");
    p4("add", "main/d.java");
    p4("edit", "main/b.java");
    p4Form("Change: new\nDescription:\n\tSecond\nFiles:\n\t//depot/main/b.java\n", "change", "-i");
    p4Form("Change: new\nDescription:\n\tEmpty\n", "change", "-i");

    // The dialog is opened only once the depot and the open files are final, so its first read of
    // the tree already shows all of them.
    menu("Pending ChangeLists");
    dialog = window(ChangeListDialog.class);
  }

  private List<String> tree() {
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < dialog._changeListTree.getRowCount(); i++) {
      rows.add(dialog._changeListTree.getPathForRow(i).getLastPathComponent().toString());
    }
    return rows;
  }

  /**
   * Looks up a changelist node among the root's children by its change number, "default" for the
   * default changelist; returns null once the change is gone, which the delete and refresh tests
   * rely on.
   */
  private ChangeListDialog.ChangeNode change(String number) {
    for (int i = 0; i < dialog._root.getChildCount(); i++) {
      ChangeListDialog.ChangeNode node = (ChangeListDialog.ChangeNode) dialog._root.getChildAt(i);
      if (node.getChangeNumber().equals(number)) {
        return node;
      }
    }
    return null;
  }

  private ChangeListDialog.ChangeFileNode file(String depotPath) {
    return dialog.findFileNode(depotPath);
  }

  /**
   * Clears the selection first, so only the given nodes end up selected; passing several builds a
   * multiple selection.
   */
  private void select(DefaultMutableTreeNode... nodes) {
    dialog._changeListTree.clearSelection();
    for (DefaultMutableTreeNode node : nodes) {
      dialog._changeListTree.addSelectionPath(new TreePath(node.getPath()));
    }
  }

  /** A right click on the node, as the tree's mouse listener sees it. */
  private void rightClick(DefaultMutableTreeNode node) throws Exception {
    // The press lands 5 pixels inside the node's bounds so the listener resolves it to that row,
    // and the popup-trigger flag is set so it is handled as a popup request.
    Rectangle r = dialog._changeListTree.getPathBounds(new TreePath(node.getPath()));
    MouseEvent e = new MouseEvent(dialog._changeListTree, MouseEvent.MOUSE_PRESSED, 0,
        InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3);
    // Dispatched on the event thread and waited for, so the popup items' visibility is settled
    // before the test reads it.
    SwingUtilities.invokeAndWait(() -> dialog._changeListTree.dispatchEvent(e));
  }

  /** Drops the selected file on the node, through the tree's own drop handler. */
  private void drop(DefaultMutableTreeNode target) {
    Rectangle r = dialog._changeListTree.getPathBounds(new TreePath(target.getPath()));
    // The selected node's user object is what gets dragged; the anonymous event below hands it
    // back as the Transferable, so the drop handler sees the same data a real drag would carry.
    final Object info = dialog._changeListTree.getSelectedNode().getUserObject();
    dialog._changeListTree.drop(new DropTargetDropEvent(
        dialog._changeListTree.getDropTarget().getDropTargetContext(), new Point(r.x + 5, r.y + 5),
        DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
      public Transferable getTransferable() {
        return (Transferable) info;
      }
    });
  }

  /** Answers the message or confirm box that shows next; returns its message. */
  private String answer(String button) throws Exception {
    // Polls for at most 400 × 25 ms, about 10 seconds, for a showing dialog that contains a
    // JOptionPane, then presses the named button and returns the pane's message as text.
    for (int i = 0; i < 400; i++) {
      for (java.awt.Window box : java.awt.Window.getWindows()) {
        List<JOptionPane> panes = components(box, JOptionPane.class);
        if (box instanceof JDialog && box.isShowing() && !panes.isEmpty()) {
          // JOptionPane resets its value when its "shown" event is handled, posted just after the
          // box turns visible: an answer given before that is lost.
          Thread.sleep(100);
          click(box, button);
          return String.valueOf(panes.get(0).getMessage());
        }
      }
      Thread.sleep(25);
    }
    throw new AssertionError("no message box showed");
  }

  @Test
  public void treeShowsEachChangelistWithItsFilesAndMarksMerges() throws Exception {
    // The root and the default changelist are always the first two rows, so their order is
    // checked; the other rows are only checked as present.
    assertEquals("Pending ChangeLists (client ws)", tree().get(0));
    assertEquals("default change", tree().get(1));
    assertTrue(tree().contains("//depot/main/a.java#2 <text><edit>"));
    assertTrue(tree().contains("//depot/main/d.java#1 <text><add>"));
    assertTrue(tree().contains("//depot/rel/a.java#1 <text><integrate>"));
    assertTrue(tree().contains("change 4 {Second}"));
    assertTrue(tree().contains("//depot/main/b.java#1 <text><edit>"));
    assertTrue(tree().contains("change 5 {Empty}"));
    assertEquals(file("//depot/main/b.java").getParent(), change("4"));
    // Only the file opened by the second integrate is marked; the edited main/a.java is not.
    assertTrue(file("//depot/rel/a.java").getIntegrate());
    assertFalse(file("//depot/main/a.java").getIntegrate());

    // F5 re-reads it
    p4("revert", "//depot/main/d.java");
    // Bound on key release, which is why the last argument is true: a press stroke would find no
    // action in the root pane's map.
    KeyStroke f5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true);
    SwingUtilities.invokeAndWait(() -> dialog.getRootPane().getActionForKeyStroke(f5)
        .actionPerformed(new ActionEvent(dialog, 0, "")));
    assertNull(file("//depot/main/d.java"));
  }

  @Test
  public void newChangeListTakesTheTickedFilesAndCancelChangesNothing() throws Exception {
    // The form is modal, so newChangeList runs in a job while this thread fills in the form, and
    // is joined before the tree is checked.
    Thread job = async(dialog::newChangeList);
    SubmitDialog form = window(SubmitDialog.class);
    // The three rows are the default changelist's files, a.java, d.java and rel/a.java, with
    // column 0 holding the tick that says which of them move.
    assertEquals(3, form.fileTable.getRowCount());
    assertEquals("submit", form.fileTable.getColumnModel().getColumn(0).getHeaderValue());
    form.fileTable.setValueAt(Boolean.FALSE, 1, 0); // d.java
    form.descTA.setText("Moved by hand");
    click(form, "Submit");
    job.join();

    // Change 6 because 1 to 5 are taken by the setup; a.java moves there and the unticked d.java
    // stays in the default changelist.
    assertTrue(tree().contains("change 6 {Moved by hand}"));
    assertEquals(change("6"), file("//depot/main/a.java").getParent());
    assertEquals(change("default"), file("//depot/main/d.java").getParent());

    job = async(dialog::newChangeList);
    click(window(SubmitDialog.class), "Cancel");
    job.join();
    // Four children, the default changelist and changes 4, 5 and 6: Cancel adds none.
    assertEquals(4, dialog._root.getChildCount());

    // an empty description: p4 refuses, the error shows, no change is made and the tree fills
    job = async(dialog::newChangeList);
    form = window(SubmitDialog.class);
    form.descTA.setText("");
    click(form, "Submit");
    job.join();
    assertTrue(messageView().contains("Change description missing."));
    // No change 7 in the list proves the refused form created nothing.
    assertTrue(p4("changes").indexOf("Change 7 ") < 0);
    SwingUtilities.invokeAndWait(dialog::refreshDialog);
    assertEquals(4, dialog._root.getChildCount());
  }

  @Test
  public void submitSendsTheSelectedFilesAndARefusalLeavesTheTree() throws Exception {
    // The form's ticks follow the tree selection: a.java is selected and ticked, d.java is not.
    select(file("//depot/main/a.java"));
    Thread job = async(() -> click(dialog._submitAction));
    SubmitDialog form = window(SubmitDialog.class);
    assertEquals("new", form.getChangeNumber());
    assertEquals(Boolean.TRUE, form.fileTable.getValueAt(0, 0));  // a.java
    assertEquals(Boolean.FALSE, form.fileTable.getValueAt(1, 0)); // d.java
    form.descTA.setText("Mine");
    click(form, "Submit");
    job.join();

    // Revision #3 in change 6 shows the edit was submitted as a new changelist and not in the
    // default one.
    assertTrue(p4("filelog", "//depot/main/a.java").contains("... #3 change 6 edit"));
    // A submitted file is no longer open, so its node leaves the tree; d.java, not selected,
    // stays.
    assertNull(file("//depot/main/a.java"));
    assertNotNull(file("//depot/main/d.java"));

    // the merge is not resolved: p4 refuses, the error shows and the file stays
    select(file("//depot/rel/a.java"));
    job = async(() -> click(dialog._submitAction));
    form = window(SubmitDialog.class);
    form.descTA.setText("Merge");
    click(form, "Submit");
    job.join();
    assertTrue(messageView().contains("Merges still pending"));
    assertNotNull(file("//depot/rel/a.java"));
  }

  /**
   * Runs the action at once on the calling thread; callers that need a modal form to show wrap
   * this in `async`.
   */
  private static void click(javax.swing.Action action) {
    action.actionPerformed(new ActionEvent(action, 0, "submit"));
  }

  @Test
  public void deleteIsOfferedOnlyOnAnEmptyChangelist() throws Exception {
    // Change 4 still holds b.java, so the delete item is hidden; change 5 holds no file and offers
    // it.
    rightClick(change("4"));
    assertFalse(dialog._deleteChangeListActionMenu.isVisible());
    rightClick(change("5"));
    assertTrue(dialog._deleteChangeListActionMenu.isVisible());
    click(dialog._deleteChangeListActionMenu);
    assertNull(change("5"));
    // Checks the depot as well as the tree: change 5 is gone from the pending list.
    assertTrue(p4("changes", "-s", "pending").indexOf("Change 5 ") < 0);
  }

  @Test
  public void revertAsksFirstAndRestoresTheDepotRevision() throws Exception {
    select(file("//depot/main/a.java"));
    Thread job = async(dialog::revertFiles);
    // The confirm box names the file to be reverted; Cancel must leave both the edited content and
    // the node.
    assertTrue(answer("Cancel").contains("//depot/main/a.java"));
    job.join();
    assertEquals("one\ntwo\nmine\n", read("main/a.java"));
    assertNotNull(file("//depot/main/a.java"));

    job = async(dialog::revertFiles);
    answer("OK");
    job.join();
    // OK puts back the depot's #2 content, dropping the local line "mine", and the file is no
    // longer open.
    assertEquals("one\ntwo\n", read("main/a.java"));
    assertNull(file("//depot/main/a.java"));
  }

  @Test
  public void lockAndUnlockFollowTheLockState() throws Exception {
    // No select call comes before lockFiles: the test relies on the right click having chosen the
    // node the lock acts on.
    rightClick(file("//depot/main/a.java"));
    // Lock and unlock are mutually exclusive in the popup, each shown only in the state where it
    // can apply.
    assertTrue(dialog._lockActionMenu.isVisible());
    assertFalse(dialog._unlockActionMenu.isVisible());
    dialog.lockFiles();
    assertTrue(file("//depot/main/a.java").isLocked());
    rightClick(file("//depot/main/a.java"));
    assertFalse(dialog._lockActionMenu.isVisible());
    assertTrue(dialog._unlockActionMenu.isVisible());
    dialog.unlockFiles();
    assertFalse(file("//depot/main/a.java").isLocked());

    // a file that another client has locked: refused, and the error shows
    anotherClientLocks("main/b.java");
    select(file("//depot/main/b.java"));
    dialog.lockFiles();
    assertTrue(messageView().contains("//depot/main/b.java - already locked by ann@annws"));
    assertFalse(file("//depot/main/b.java").isLocked());
  }

  private void anotherClientLocks(String file) throws Exception {
    // Global options that make each p4 call below run as a second user and client.
    String[] ann = { "-c", "annws", "-u", "ann" };
    // Creates the second client with its own root in a fresh temp folder and a view over the whole
    // depot, so it can open the same depot paths.
    p4Form("Client: annws\nRoot: " + temp.newFolder("ann") + "\nView:\n\t//depot/... //annws/...\n",
        ann[0], ann[1], ann[2], ann[3], "client", "-i");
    p4(ann[0], ann[1], ann[2], ann[3], "edit", "//depot/" + file);
    p4(ann[0], ann[1], ann[2], ann[3], "lock", "//depot/" + file);
  }

  @Test
  public void diffShowsInTheMessageViewFromTheTreeAndFromTheForm() throws Exception {
    select(file("//depot/main/a.java"));
    dialog.diff();
    // The diff header pairs the depot revision with the local file under the workspace root `ws`.
    assertTrue(messageView().contains("==== //depot/main/a.java#2 - " + ws + "/main/a.java ===="));
    assertTrue(messageView().contains("> mine"));

    // Cleared so that the next asserts can only be satisfied by the diff from the form.
    browser.getMessageView().setText("");
    Thread job = async(dialog::newChangeList);
    SubmitDialog form = window(SubmitDialog.class);
    // The form diffs its selected row, here row 0, a.java; the "diff" command is fired on the
    // event thread as a button would.
    form.fileTable.setRowSelectionInterval(0, 0);
    SwingUtilities.invokeAndWait(() -> form.actionPerformed(new ActionEvent(form, 0, "diff")));
    click(form, "Cancel");
    job.join();
    assertTrue(messageView().contains("==== //depot/main/a.java#2 - "));
    assertTrue(messageView().contains("> mine"));
  }

  @Test
  public void historyListsTheRevisions() throws Exception {
    select(file("//depot/main/a.java"));
    dialog.history();
    JTable revisions = components(window(HistoryDialog.class), JTable.class).get(0);
    // Two revisions, newest first: #2 "Fix the build" in row 0 and the add of #1 in row 1.
    assertEquals(2, revisions.getRowCount());
    assertEquals("#2", revisions.getValueAt(0, 0));
    assertEquals("Fix the build", revisions.getValueAt(0, 5));
    assertEquals("add", revisions.getValueAt(1, 2));
    assertEquals("bob@ws", revisions.getValueAt(1, 4));
  }

  @Test
  public void propertiesShowTheFileAndWhoElseHasItOpenOrLocked() throws Exception {
    anotherClientLocks("main/b.java");
    select(file("//depot/main/b.java"));
    dialog.properties();
    StatusDialog status = window(StatusDialog.class);
    List<String> fields = new ArrayList<String>();
    for (JTextField field : components(status, JTextField.class)) {
      fields.add(field.getText());
    }
    assertTrue(fields.contains("//depot/main/b.java"));
    // The fields hold the depot path, the local path under `ws`, the file type and the other
    // client that holds the lock.
    assertTrue(fields.contains(ws + "/main/b.java"));
    assertTrue(fields.contains("text"));
    assertTrue(fields.contains("ann@annws"));
    JList openedBy = components(status, JList.class).get(0);
    // Two entries, one for this client's edit and one for the second client's edit.
    assertEquals(2, openedBy.getModel().getSize());

    // a dash within the depot path leaves the entry whole
    submit("Dashed", "main/e-f.java", "e\n");
    p4("edit", "main/e-f.java");
    SwingUtilities.invokeAndWait(dialog::refreshDialog);
    select(file("//depot/main/e-f.java"));
    dialog.properties();
    openedBy = components(window(StatusDialog.class), JList.class).get(0);
    // The whole entry survives, so the dash inside "e-f.java" is not taken as the separator before
    // the changelist name.
    assertEquals("bob@ws - default change (edit)", openedBy.getModel().getElementAt(0));
  }

  @Test
  public void dropReopensTheFileAndRefusesTheRootAndItsOwnChangelist() throws Exception {
    // a changelist selected after a file: no file is left to drag
    select(file("//depot/main/a.java"));
    // Replacing the selection with a changelist leaves no file selected, so getSelectedNode
    // returns null and there is nothing to drag.
    dialog._changeListTree.setSelectionPath(new TreePath(change("4").getPath()));
    assertNull(dialog._changeListTree.getSelectedNode());

    select(file("//depot/main/a.java"));
    drop(change("4"));
    // The drop reopens the file in change 4 on the server and moves its node under that
    // changelist.
    assertTrue(p4("opened", "//depot/main/a.java").contains("edit change 4"));
    assertEquals(change("4"), file("//depot/main/a.java").getParent());

    select(file("//depot/main/a.java"));
    drop(change("default"));
    assertTrue(p4("opened", "//depot/main/a.java").contains("edit default change"));

    select(file("//depot/main/a.java"));
    drop(dialog._root);
    // A drop on the root is refused with a message box and changes nothing.
    assertTrue(answer("OK").contains("Can't drop on root"));
    select(file("//depot/main/a.java"));
    // a.java is already back in the default changelist, so dropping it there is refused too.
    drop(change("default"));
    assertTrue(answer("OK").contains("cannot be a parent"));

    // p4 refuses a changelist deleted behind the dialog's back: the error shows, the file stays
    p4("change", "-d", "5");
    select(file("//depot/main/a.java"));
    drop(change("5"));
    assertTrue(messageView().contains("Change 5 unknown."));
    // The file's node stays under the default changelist, where it was before the failed drop.
    assertEquals(change("default"), file("//depot/main/a.java").getParent());
  }
}
