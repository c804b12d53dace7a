package com.quaberex.opentools.actions;

import com.borland.primetime.ide.Browser;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.actions.ui.SubmitDialog;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.util.List;
import java.util.Vector;

/**
 * Shows a changelist's form (from "change -o") in a SubmitDialog, then saves it with "change -i"
 * or submits it with "submit -i".
 */
public class SubmitAction {

  /**
   * Edits and saves the form of a pending changelist; a null number makes a new changelist of the
   * ticked files of the default one.
   *
   * @return true when the command reported no error, false when cancelled or refused
   */
  public boolean submit(String changeNumber) {
    // && short-circuits, so nothing is sent when the dialog reports it was cancelled.
    SubmitDialog dialog = showForm(changeNumber, null);
    return dialog.getState() && sendForm(dialog, "change -i");
  }

  /**
   * Submits a changelist (null: the default one) through its form, where only the given files are
   * ticked when the list is not empty.
   *
   * @return true when the command reported no error, false when cancelled or refused
   */
  public boolean submit(String changeNumber, List files) {
    SubmitDialog dialog = showForm(changeNumber, files);
    // "-r" is added only when the dialog asks for the files to be reopened.
    return dialog.getState() &&
      sendForm(dialog, dialog.getReopenFiles() ? "submit -r -i" : "submit -i");
  }

  /**
   * Runs "change -o" and parses the form into a description and rows of files. A null or empty
   * ticked list ticks every file.
   */
  private SubmitDialog showForm(String changeNumber, List ticked) {
    Command cmd = new Command("change -o");
    if (changeNumber != null) {
      cmd.addPath(changeNumber);
    }
    CommandTool.runCommand(cmd, Main.m_props);
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    // form lines: "Field:<tab>value", or "Field:" and then its value lines, each after a tab;
    // a file line is "<tab>//depot/a.java<tab># edit"
    StringBuffer description = new StringBuffer();
    Vector files = new Vector();
    String field = "";
    String message;
    while ((message = MessageFormatter.getNextMessage()) != null) {
      // A non-empty line with no leading tab starts a new field. An empty line keeps the current
      // field.
      if (!message.startsWith("\t")) {
        field = message.length() > 0 ? message : field;
      } else if (field.startsWith("Description:")) {
        // Each line loses its leading tab and the lines are joined with "\n". "\tFix it" and
        // "\tnow" become "Fix it\nnow".
        description.append(description.length() > 0 ? "\n" : "").append(message.substring(1));
      } else if (field.startsWith("Files:")) {
        // "\t//depot/a.java\t# edit" gives "//depot/a.java". The appended tab makes a line with no
        // second tab yield the rest of the line.
        String file = message.substring(1, (message + "\t").indexOf('\t', 1));
        Vector row = new Vector();
        // Row layout: index 0 is the tick and index 1 is the depot path, which sendForm reads.
        row.add(Boolean.valueOf(ticked == null || ticked.isEmpty() || ticked.contains(file)));
        row.add(file);
        files.add(row);
      }
    }

    SubmitDialog dialog = new SubmitDialog(Browser.getActiveBrowser(),
        "Perforce Change Specification", true);
    dialog.showSubmit(changeNumber, files, description.toString());
    return dialog;
  }

  /**
   * Feeds the form as the dialog holds it to the command; errors are always written, the output
   * only when the settings ask for it.
   */
  private boolean sendForm(SubmitDialog dialog, String command) {
    // Form lines end with the platform line separator.
    String newLine = System.getProperty("line.separator");
    StringBuffer form = new StringBuffer();
    form.append("Change: " + dialog.getChangeNumber() + newLine);
    form.append("Client: " + Main.m_props.getClientSpec() + newLine);
    form.append("User: " + Main.m_props.getUserName() + newLine);
    form.append("Status: " + dialog.getStatus() + newLine);
    // The description is added as the dialog holds it. "Files:" follows straight after it.
    form.append("Description:" + newLine + dialog.getDescription());
    form.append("Files:" + newLine);
    Vector files = dialog.getFiles();
    for (int i = 0; i < files.size(); i++) {
      form.append("\t" + ((Vector) files.elementAt(i)).elementAt(1) + newLine);
    }

    // The command starts first, and the form is then written to its input.
    CommandTool.runCommand(command, true, true, false, Main.m_props);
    CommandTool.writeToOut(form.toString());

    // Counted before outputErrorMessages clears the errors. Reading the count after that call
    // would always report success.
    boolean noErrors = MessageFormatter.getErrorMessageCount() == 0;
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
    if (Main.m_props.showOutput()) {
      MessageWriter.outputMessages(MessageFormatter.getInstance());
    }
    return noErrors;
  }
}
