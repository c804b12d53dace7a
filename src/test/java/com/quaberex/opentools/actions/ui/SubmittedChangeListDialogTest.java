/*
 * Drives the Submitted ChangeLists dialog and the dialogs it opens: describing a change and the
 * branch-integrate wizard. The setup submits three changes to main/a.java, b.java coming in with
 * the first, and defines the branch spec rel, before opening the dialog from the IDE menu. Tests
 * call the dialog's methods with a change number, find the window that shows, and check its text,
 * tables and lists, the message view and then what p4 has opened.
 */
package com.quaberex.opentools.actions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaberex.opentools.OpenToolTestCase;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.junit.Before;
import org.junit.Test;

public class SubmittedChangeListDialogTest extends OpenToolTestCase {
  private SubmittedChangeListDialog dialog;

  /** Changes 1 (a.java, b.java), 2 and 3 (a.java edited), and the branch spec rel. */
  @Before
  public void openSubmittedChangeLists() throws Exception {
    submit("Initial import", "main/a.java", "one\n", "main/b.java", "b\n");
    submit("Fix the build", "main/a.java", "one\ntwo\n");
    submit("Third", "main/a.java", "one\ntwo\nthree\n");
    p4Form("Branch: rel\nDescription:\n\tRelease line\nView:\n\t//depot/main/... //depot/rel/...\n",
        "branch", "-i");
    menu("Submitted ChangeLists");
    dialog = window(SubmittedChangeListDialog.class);
  }

  @Test
  public void listShowsEachSubmittedChangelistNewestFirst() {
    // Columns used here: 0 is the change number, 2 the user and 3 the description; row 0 is the
    // newest change.
    JTable table = components(dialog, JTable.class).get(0);
    assertEquals(3, table.getRowCount());
    assertEquals("3", table.getValueAt(0, 0));
    assertEquals("bob@ws", table.getValueAt(0, 2));
    assertEquals("Fix the build", table.getValueAt(1, 3));
    assertEquals("Initial import", table.getValueAt(2, 3));
  }

  @Test
  public void describeShowsTheChangeItsDiffsAndStepsThroughTheList() throws Exception {
    dialog.describeChangeList("2");
    DescribeDialog describe = window(DescribeDialog.class);
    JTextPane text = components(describe, JTextPane.class).get(0);
    // Diffs are left out until asked for.
    assertTrue(text.getText().startsWith("Change 2 by bob@ws on "));
    assertTrue(text.getText().contains("Fix the build"));
    assertTrue(text.getText().contains("//depot/main/a.java#2 edit"));
    assertFalse(text.getText().contains("Differences"));

    click(describe, "Show Diffs");
    assertTrue(text.getText().contains("==== //depot/main/a.java#2 (text) ===="));
    assertTrue(text.getText().contains("> two"));

    List<JButton> buttons = components(describe, JButton.class);
    // Only the two arrow buttons carry an icon, so after this filter the list holds up then down.
    buttons.removeIf(button -> button.getIcon() == null); // the arrows have (blank) images
    JButton up = buttons.get(0);
    JButton down = buttons.get(1);
    // Up steps to the newer change, 2 to 3; at 3, the newest, a further up stays put.
    click(up);
    assertTrue(text.getText().startsWith("Change 3 "));
    assertTrue(text.getText().contains("> three"));
    click(up);
    assertTrue(text.getText().startsWith("Change 3 "));
    click(down);
    // Two steps down go 3 to 2 to 1; at 1, the oldest, a further down stays put.
    click(down);
    assertTrue(text.getText().startsWith("Change 1 "));
    click(down);
    assertTrue(text.getText().startsWith("Change 1 "));
  }

  @Test
  public void integrateWizardPreviewsThenOpensTheTargets() throws Exception {
    dialog.integrateBranchSpec("2");
    FileIntegrateDialog wizard = window(FileIntegrateDialog.class);
    JTable branches = components(wizard, JTable.class).get(0);
    // Waits at most 100 × 25 ms, about 2.5 seconds, for the branch table to hold its first row
    // before reading it.
    for (int i = 0; i < 100 && branches.getRowCount() == 0; i++) {
      Thread.sleep(25);
    }
    assertEquals("rel", branches.getValueAt(0, 0));
    // The description cell ends in a space.
    assertEquals("Release line ", branches.getValueAt(0, 2));

    // Next is refused until a branch is chosen
    click(wizard, "Next >");
    // The branch page stays showing when Next is pressed with no branch selected.
    assertTrue(branches.isShowing());
    branches.setRowSelectionInterval(0, 0);
    click(wizard, "Next >");
    assertFalse(branches.isShowing());
    List<JList> lists = components(wizard, JList.class);
    // The next page lists the branch view mapping and, below it, the source files it covers; the
    // width check shows the file list was laid out.
    assertEquals("//depot/main/... //depot/rel/...", lists.get(0).getModel().getElementAt(0));
    assertEquals("//depot/main/a.java", lists.get(1).getModel().getElementAt(0));
    assertTrue(lists.get(1).getParent().getWidth() > 0);

    click(wizard, "< Back");
    assertTrue(branches.isShowing());
    click(wizard, "Next >");

    click(wizard, "Preview");
    // Preview reports what would be integrated but opens nothing.
    assertTrue(messageView().contains("//depot/rel/a.java#1 - branch/sync from //depot/main/a.java#2"));
    assertTrue(p4("opened").contains("not opened"));

    click(wizard, "Finish");
    assertFalse(wizard.isVisible());
    assertTrue(p4("opened").contains("//depot/rel/a.java#1 - branch default change"));
    // The target gets change 2's content, without change 3's "three", so the integration stops at
    // the change passed in.
    assertEquals("one\ntwo\n", read("rel/a.java"));
  }

  @Test
  public void refusedIntegrationLeavesTheWizardOpenAndCancelClosesIt() throws Exception {
    // Opens rel/a.java for branch up to change 2 beforehand, so the wizard's own integration finds
    // nothing left to do.
    p4("integ", "-b", "rel", "-s", "//depot/main/a.java@2,@2");
    dialog.integrateBranchSpec("2");
    FileIntegrateDialog wizard = window(FileIntegrateDialog.class);
    JTable branches = components(wizard, JTable.class).get(0);
    for (int i = 0; i < 100 && branches.getRowCount() == 0; i++) {
      Thread.sleep(25);
    }
    branches.setRowSelectionInterval(0, 0);

    // a double click shows the branch spec
    Rectangle cell = branches.getCellRect(0, 0, true);
    MouseEvent twice = new MouseEvent(branches, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2,
        cell.y + 2, 2, false, MouseEvent.BUTTON1);
    // The double click opens the branch spec box, so it is dispatched in a job that is joined only
    // after OK closes the box.
    Thread job = async(() -> branches.dispatchEvent(twice));
    FileIntegrateDialog.BranchInfoDialog spec = window(FileIntegrateDialog.BranchInfoDialog.class);
    String text = components(spec, JTextPane.class).get(0).getText();
    assertTrue(text.contains("Release line"));
    assertTrue(text.contains("//depot/main/... //depot/rel/..."));
    click(spec, "OK");
    job.join();
    assertFalse(spec.isVisible());

    click(wizard, "Next >");
    click(wizard, "Finish");
    // A refused integration leaves the wizard open, showing p4's reason in the message view.
    assertTrue(wizard.isVisible());
    assertTrue(messageView().contains("//depot/main/a.java - all revision(s) already integrated."));
    click(wizard, "Cancel");
    assertFalse(wizard.isVisible());
  }
}
