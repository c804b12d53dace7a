package com.quaberex.opentools;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Project;
import com.quaberex.opentools.properties.PerforceGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A new depot (under P4ROOT, which the build points at target/p4root) and a client workspace
 * "ws" of user "bob" for each test, an open project whose Perforce settings point at the p4
 * replacement, and the OpenTool started as the IDE starts it.
 */
public abstract class OpenToolTestCase {
  static {
    // Runs once, when the class is loaded, before any test builds a Browser.
    Main.initOpenTool((byte) 4, (byte) 0);
  }

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  protected File ws;
  protected Project project;
  protected Browser browser;

  @Before
  public void startIde() throws Exception {
    File root = new File(System.getenv("P4ROOT"));
    // The depot is wiped for each test, so change numbers start again at 1; the tests rely on
    // that, for example on change 6 after five made in setup.
    delete(root);
    ws = temp.newFolder("ws");
    // The client's root is this test's temporary workspace, and its view maps //depot/... onto it.
    p4Form("Client: ws\nRoot: " + ws + "\nView:\n\t//depot/... //ws/...\n", "client", "-i");
    project = new Project(new File(temp.getRoot(), "test.project"));
    PerforceGroup.P4EXECUTABLE.setValue(project, System.getProperty("p4.executable"));
    PerforceGroup.CLIENTSPEC.setValue(project, "ws");
    PerforceGroup.PORT.setValue(project, "localhost:1666");
    PerforceGroup.USERNAME.setValue(project, "bob");
    PerforceGroup.SHOWOUTPUT.setValue(project, "true");
    browser = new Browser(project);
  }

  @After
  public void closeWindows() throws Exception {
    // Disposed on the event thread. window() returns the newest showing window, so a window left
    // open by an earlier test could be picked up instead.
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
  }

  static void delete(File file) {
    File[] children = file.listFiles();
    // listFiles gives null for a plain file or a missing path, so a missing root is no error.
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    file.delete();
  }

  /** Runs the p4 replacement as user bob on client ws, in the workspace, with a form on its
   * input; returns stdout and stderr. */
  protected String p4Form(String input, String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("p4.executable"),
        "-c", "ws", "-u", "bob"));
    command.addAll(Arrays.asList(args));
    // stderr is merged into stdout, so one read returns both and the error text (such as "can't
    // add existing file") is part of the result.
    Process p = new ProcessBuilder(command).directory(ws).redirectErrorStream(true).start();
    p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    // stdin is closed even when empty, so a command that reads a form gets end of input.
    p.getOutputStream().close();
    // All output is read before waitFor, so the process cannot stall on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    return out;
  }

  protected String p4(String... args) throws Exception {
    return p4Form("", args);
  }

  /** Adds and submits files (name, content, name, content ...) of the workspace. */
  protected void submit(String description, String... files) throws Exception {
    StringBuilder form = new StringBuilder("Change: new\nDescription:\n\t" + description + "\nFiles:\n");
    // The arguments come in name, content pairs; an odd count throws on the last name.
    for (int i = 0; i < files.length; i += 2) {
      // A file already in the depot cannot be added, so it is opened for edit instead.
      if (p4("add", files[i]).contains("can't add existing file")) {
        p4("edit", files[i]);
      }
      write(files[i], files[i + 1]);
      // Depot paths follow the client view: a workspace name maps to //depot/name.
      form.append("\t//depot/" + files[i] + "\n");
    }
    p4Form(form.toString(), "submit", "-i");
  }

  protected void write(String name, String content) throws IOException {
    File file = new File(ws, name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  protected String read(String name) throws IOException {
    return new String(Files.readAllBytes(new File(ws, name).toPath()), StandardCharsets.UTF_8);
  }

  /** What the message view shows. */
  protected String messageView() {
    return browser.getMessageView().getText();
  }

  /** Clicks an item of the Perforce menu, as the user does. */
  protected void menu(String item) throws Exception {
    // Menu 1 is taken to be the Perforce menu; every item with the text is clicked.
    JMenu menu = browser.getJMenuBar().getMenu(1);
    for (int i = 0; i < menu.getItemCount(); i++) {
      if (menu.getItem(i).getText().equals(item)) {
        click(menu.getItem(i));
      }
    }
  }

  /** Runs a job that shows a modal dialog on its own thread, so the test can answer it. */
  protected static Thread async(Runnable job) {
    Thread thread = new Thread(job);
    thread.start();
    return thread;
  }

  /** Waits for a showing window of the type, the newest first. */
  protected static <T extends Window> T window(Class<T> type) throws InterruptedException {
    // 400 tries at 25 ms: about ten seconds before the test fails.
    for (int i = 0; i < 400; i++) {
      Window[] windows = Window.getWindows();
      for (int j = windows.length - 1; j >= 0; j--) {
        if (type.isInstance(windows[j]) && windows[j].isShowing()) {
          return type.cast(windows[j]);
        }
      }
      Thread.sleep(25);
    }
    throw new AssertionError("no " + type.getSimpleName() + " showed");
  }

  protected static <T extends Component> List<T> components(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(components((Container) c, type));
      }
    }
    return found;
  }

  protected static void click(Container container, String text) throws Exception {
    for (AbstractButton button : components(container, AbstractButton.class)) {
      if (text.equals(button.getText())) {
        click(button);
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  protected static void click(AbstractButton button) throws Exception {
    // invokeAndWait returns only after the click's listeners do; a button that opens a modal
    // dialog blocks here until it closes, so use async for those.
    SwingUtilities.invokeAndWait(button::doClick);
  }
}
