/*
 * Stands in for the IDE (which cannot be had here): its main window, with a menu bar holding the
 * menus that OpenTools register, a Project Properties item showing the pages of the registered
 * property groups, a message view and the open project. Only what the OpenTool calls.
 */
package com.borland.primetime.ide;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.node.Project;
import com.borland.primetime.properties.PropertyGroup;
import com.borland.primetime.properties.PropertyManager;
import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.properties.PropertyPageFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class Browser extends JFrame {
  private static Browser s_active;
  private static final List<ActionGroup> s_menus = new ArrayList<ActionGroup>();

  private final Project _project;
  private final MessageView _messageView = new MessageView();

  /** Opens a window on the project; it becomes the active browser. */
  public Browser(Project project) {
    super("IDE stand-in - " + project.getFile().getName());
    _project = project;
    s_active = this;

    JMenuBar bar = new JMenuBar();
    JMenu projectMenu = new JMenu("Project");
    projectMenu.add(new AbstractAction("Project Properties...") {
      public void actionPerformed(ActionEvent e) {
        showProjectProperties();
      }
    });
    bar.add(projectMenu);
    for (ActionGroup group : s_menus) {
      JMenu menu = new JMenu((String) group.getValue(Action.NAME));
      for (Action action : group.getActions()) {
        menu.add(action);
      }
      bar.add(menu);
    }
    setJMenuBar(bar);
    getContentPane().add(new JScrollPane(_messageView), BorderLayout.CENTER);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setSize(800, 500);
  }

  /** Adds a menu, named after the group, to the browsers opened from now on. */
  public static void addMenuGroup(ActionGroup group) {
    s_menus.add(group);
  }

  public static Browser getActiveBrowser() {
    return s_active;
  }

  public Project getActiveProject() {
    return _project;
  }

  public MessageView getMessageView() {
    return _messageView;
  }

  /** One tab per registered property group: read on open, written on OK. */
  void showProjectProperties() {
    final JDialog dialog = new JDialog(this, "Project Properties", true);
    final List<PropertyPage> pages = new ArrayList<PropertyPage>();
    JTabbedPane tabs = new JTabbedPane();
    for (PropertyGroup group : PropertyManager.getPropertyGroups()) {
      PropertyPageFactory factory = group.getPageFactory(_project);
      PropertyPage page = factory.createPropertyPage();
      page.readProperties();
      pages.add(page);
      tabs.addTab(factory.getTitle(), null, page, factory.getDescription());
    }
    JButton ok = new JButton(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        for (PropertyPage page : pages) {
          page.writeProperties();
        }
        dialog.dispose();
      }
    });
    JButton cancel = new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    dialog.getContentPane().add(tabs, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }
}
