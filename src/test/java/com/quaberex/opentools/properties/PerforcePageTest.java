/*
 * Checks the Perforce project-properties page: its fields are saved in the project, read back into
 * a new page and picked up by the shared settings in `Main.m_props`. Each page comes from the
 * first registered property group's factory for the current project and is filled by
 * readProperties before use.
 */
package com.quaberex.opentools.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Project;
import com.borland.primetime.properties.PropertyGroup;
import com.borland.primetime.properties.PropertyManager;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.OpenToolTestCase;

import java.io.File;

import org.junit.Test;

public class PerforcePageTest extends OpenToolTestCase {

  /** The page of the group that the start registers, as Project Properties shows it. */
  private PerforcePage page() {
    // The group at index 0 is taken to be the Perforce group.
    PropertyGroup group = PropertyManager.getPropertyGroups().get(0);
    PerforcePage page = (PerforcePage) group.getPageFactory(project).createPropertyPage();
    page.readProperties();
    return page;
  }

  @Test
  public void settingsAreStoredInTheProjectAndReadBack() {
    PerforcePage page = page();
    page._executeTF.setText("/opt/p4");
    page._clientSpecTF.setText("other");
    page._portTF.setText("perforce:1666");
    page._userTF.setText("ann");
    page._showOutputCB.setSelected(false);
    // doClick toggles the box and fires its listeners, which also enables the level list;
    // setSelected would only set the state.
    page._debugCB.doClick();
    page._debugDD.setSelectedItem("4");
    page._askForChangelistCB.setSelected(true);
    page.writeProperties();

    // a reopened project shows them again, and the commands read them from it
    Project reopened = new Project(new File(temp.getRoot(), "test.project"));
    new Browser(reopened);
    PerforcePage again = page();
    assertEquals("/opt/p4", again._executeTF.getText());
    assertEquals("other", again._clientSpecTF.getText());
    assertEquals("perforce:1666", again._portTF.getText());
    assertEquals("ann", again._userTF.getText());
    assertFalse(again._showOutputCB.isSelected());
    assertTrue(again._debugCB.isSelected());
    assertEquals("4", again._debugDD.getSelectedItem());
    assertTrue(again._askForChangelistCB.isSelected());
    // `Main.m_props` reports the stored level, debug flag and client spec from the project, the
    // values commands run with.
    assertEquals(4, Main.m_props.getDebugLevel());
    assertTrue(Main.m_props.debug());
    assertEquals("other", Main.m_props.getClientSpec());
  }

  @Test
  public void levelListIsEnabledOnlyWhileDebugIsTicked() {
    PerforcePage page = page();
    // Unticked at first, so the level list starts disabled; each click flips both.
    assertFalse(page._debugDD.isEnabled());
    page._debugCB.doClick();
    assertTrue(page._debugDD.isEnabled());
    page._debugCB.doClick();
    assertFalse(page._debugDD.isEnabled());
  }

  @Test
  public void pageShowsTheOpenToolVersion() {
    assertEquals("Perforce Open Tool Version 1.0", page()._versionLabel.getText());
  }
}
