/*
 * An example that does the IDE's part, as the IDE stand-in: opens the project file given
 * (making it when missing), starts the OpenTool as the IDE would (Main.initOpenTool) and shows
 * the browser window.
 */
package example;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Project;
import com.quaberex.opentools.Main;

import java.io.File;

import javax.swing.SwingUtilities;

public class RunOpenTool {
  public static void main(String[] args) throws Exception {
    final Project project = new Project(new File(args.length > 0 ? args[0] : "project.properties"));
    Main.initOpenTool((byte) 4, (byte) 0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        new Browser(project).setVisible(true);
      }
    });
  }
}
