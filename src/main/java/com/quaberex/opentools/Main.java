/*
 * Registers the Perforce settings group and builds a "Perforce" menu of three browser actions,
 * which it adds to the IDE's menus. The two changelist actions run a command through CommandTool
 * with the shared m_props settings, then fill their dialog from what the command left in
 * MessageFormatter. Running the command first works because runCommand returns only once both
 * output streams are read. The third action just opens its dialog. getOpenToolInfo reads the
 * OpenTool's own properties resource on first use and keeps it for later calls.
 */
package com.quaberex.opentools;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;
import com.borland.primetime.ide.MessageCategory;
import com.borland.primetime.properties.PropertyManager;
import com.quaberex.opentools.actions.ui.ChangeListDialog;
import com.quaberex.opentools.actions.ui.NotInDepotDialog;
import com.quaberex.opentools.actions.ui.SubmittedChangeListDialog;
import com.quaberex.opentools.properties.JBuilderProperties;
import com.quaberex.opentools.properties.PerforceGroup;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;
import com.quaberex.vcs.command.PropertyInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The start of the Perforce OpenTool. The IDE calls initOpenTool, which registers the Perforce
 * project settings and the Perforce menu.
 */
public final class Main {

  /**
   * The message view category under which all Perforce output appears.
   */
  public static final MessageCategory PERFORCEMESSAGES = new MessageCategory("Perforce");

  /**
   * The settings every command runs with, read from the active project.
   */
  public static PropertyInterface m_props = new JBuilderProperties();

  /**
   * Null until the first getOpenToolInfo call loads it. It is then kept for the life of the class,
   * so the resource is read at most once.
   */
  private static Properties s_info;

  /**
   * Only static members are used, so no instance is made.
   */
  private Main() {
  }

  /**
   * Returns a value of the OpenTool's own information (such as "VERSION"), or null.
   */
  public static synchronized String getOpenToolInfo(String key) {
    // The method is synchronized, so two first calls cannot both create and load the properties.
    if (s_info == null) {
      s_info = new Properties();
      // The name is resolved against Main's own package on the class path.
      try (InputStream in = Main.class.getResourceAsStream("opentool.properties")) {
        s_info.load(in);
      } catch (IOException ioe) {
        // After a read failure the Properties object stays as far as it was loaded and is not
        // reloaded, so missing keys return null from then on.
        System.out.println("[Main] (getOpenToolInfo) " + ioe);
      }
    }
    return s_info.getProperty(key);
  }

  public static void initOpenTool(byte majorVersion, byte minorVersion) {
    PropertyManager.registerPropertyGroup(new PerforceGroup());

    ActionGroup menu = new ActionGroup("Perforce");
    menu.add(new BrowserAction("Pending ChangeLists") {
      public void actionPerformed(Browser browser) {
        ChangeListDialog dialog = new ChangeListDialog(browser, false);
        // The errors are drained to the message view first, so the dialog reads only the normal
        // output lines of "opened".
        CommandTool.runCommand(new Command("opened"), m_props);
        MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
        dialog.fillForm(MessageFormatter.getInstance());
        dialog.setVisible(true);
      }
    });
    menu.add(new BrowserAction("Submitted ChangeLists") {
      public void actionPerformed(Browser browser) {
        SubmittedChangeListDialog dialog = new SubmittedChangeListDialog(browser, false);
        // The string form uses the same defaults as the Command form: no standard input, the
        // command line echoed, and the debug level allowed.
        CommandTool.runCommand("changes -s submitted -l", m_props);
        dialog.fillForm(MessageFormatter.getInstance());
        dialog.setVisible(true);
      }
    });
    menu.add(new BrowserAction("Files Not in Depot") {
      public void actionPerformed(Browser browser) {
        new NotInDepotDialog(browser, false).setVisible(true);
      }
    });
    // Each initOpenTool call adds another menu group.
    Browser.addMenuGroup(menu);
  }
}
