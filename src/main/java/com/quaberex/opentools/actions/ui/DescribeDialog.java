/*
 * Runs a describe command for one changelist and shows its output in a read-only styled text pane,
 * with buttons to step through a supplied list of changelists. runDescribe builds the command,
 * runs it through CommandTool with Main.m_props, and then calls fillForm. fillForm drains the
 * messages queued on MessageFormatter into the pane. Lines starting with "//" go through
 * appendFileLine, and every piece is inserted by appendText. Navigation and runDescribe share
 * _changeListNumber as the current position, and the diffs button's visibility records whether
 * diffs are shown. The constructor only builds controls, so a caller must call runDescribe to fill
 * the pane.
 */
package com.quaberex.opentools.actions.ui;

import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class DescribeDialog extends JDialog
{
  /**
   * Prefix stripped from the front of each message before it is shown.
   */
  private static final String LEAD_IN = "... ";
  private static final Color GRAY = new Color(200, 200, 200);
  private JTextPane _descriptionText;
  private String _changeListNumber;
  /**
   * Navigation finds the current entry with indexOf, which compares by equals, and casts each
   * entry it moves to into a String.
   */
  private Vector _changeList;
  /**
   * Its visibility is also state: while it is visible, navigation asks for the summary form, and
   * once it is hidden, navigation keeps asking for full diffs.
   */
  JButton _diffsButton;
  
  public DescribeDialog(Frame frame, String title, boolean modal, 
    String changeListNumber, Vector changeList)
  {
    super(frame, title, modal);
    _changeListNumber = changeListNumber;
    _changeList = changeList;
    // Must come after the field assignments, because buildControls reads _changeList to decide
    // whether to wire or hide the arrow buttons.
    buildControls();
  }
  
  /**
   * Lays out the description pane and the navigation, diff and close buttons.
   */
  protected void buildControls() 
  {
    getContentPane().setLayout(new GridBagLayout());
    
    // Fixes the scroll pane's preferred viewport at 500x200 whatever the text length, so pack()
    // gives the same dialog size for short and long output.
    _descriptionText = new JTextPane()
    {
      public Dimension getPreferredScrollableViewportSize()
      {
        Dimension d = super.getPreferredScrollableViewportSize();
        d.width = 500;
        d.height = 200;
        return d;
      }
    };
    _descriptionText.setEditable(false);
    // With a null background, Swing takes the background from the parent container.
    _descriptionText.setBackground(null);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(5, 5, 0, 5);
    // Weights of 1.0 give the scroll pane all extra space on resize, while the button panel below
    // keeps its preferred height.
    getContentPane().add(new JScrollPane(_descriptionText), gbc);
    
    JPanel panel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 0, 5);
    getContentPane().add(panel, gbc);

    // add buttons to change to the previous and next changelists.
    JButton upbutton = new JButton(getImageIcon(
      "com/borland/primetime/actions/image/up.gif"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(upbutton, gbc);

    JButton downbutton = new JButton(getImageIcon(
      "com/borland/primetime/actions/image/down.gif"));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(downbutton, gbc);

    // add button used to return to 'show diffs' display 
    _diffsButton = new JButton("Show Diffs");
    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(_diffsButton, gbc);

    JButton okbutton = new JButton("Close");
    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 5);
    panel.add(okbutton, gbc);
    
    okbutton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    
    // Reruns the command with full diffs, then hides the button, which switches later navigation
    // to diffs as well.
    _diffsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        runDescribe(true);
        _diffsButton.setVisible(false);
      }
    });

    // add listeners to these controls as long as we have
    // a changelist to work against. 
    if ((_changeList != null) && 
        (_changeList.size() != 0)) 
    {
      upbutton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          previousChange();
        }
      });
      downbutton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          nextChange();
        }
      });
    }
    else
    {
      // remove navigation controls
      upbutton.setVisible(false);
      downbutton.setVisible(false);
    }
  }
  
  public void fillForm(MessageFormatter formatter)
  {
    _descriptionText.setText("");

    // check for and clear errors
    MessageFormatter.getNextMessage();
    MessageWriter.outputErrorMessages(MessageFormatter.getInstance());

    String message;
    while ((message = MessageFormatter.getNextMessage()) != null)
    {
      // remove leading '... ' if present
      if (message.startsWith(LEAD_IN)) 
      {
        message = message.substring(LEAD_IN.length());
      }
      // Trimming also drops trailing spaces, so the last space that appendFileLine looks for
      // separates words rather than padding.
      message = message.trim();
      message = message.concat("\n");
      // Lines beginning with "//" are treated as file lines and styled separately.
      if (message.startsWith("//"))
      {
        appendFileLine(message);
        continue;
      }
      SimpleAttributeSet attrs = new SimpleAttributeSet();
      StyleConstants.setForeground(attrs, UIManager.getColor("TextField.foreground"));
      StyleConstants.setBackground(attrs, GRAY);
      appendText(message, attrs);
    }   
    // Moves the caret back to the start so the view shows the top of the new text rather than its
    // end.
    _descriptionText.setCaretPosition(0);
    // Sizing and centring happen only while the dialog is hidden, so stepping through changelists
    // in an open dialog keeps its size and position.
    if (!isVisible())
    {
      pack();
      setLocation();
    }
  }
  
  protected void appendFileLine(String message)
  {
    // append the filename in blue 
    SimpleAttributeSet attrs = new SimpleAttributeSet();
    StyleConstants.setForeground(attrs, Color.blue);
    StyleConstants.setBackground(attrs, GRAY);
    StyleConstants.setUnderline(attrs, true);
    
    // find where the last space is located
    int idx = message.lastIndexOf(" ");
    // With no space, the whole line, newline included, is shown in the file style.
    if (idx == -1)
    {
      appendText(message, attrs);
    }
    else
    {
      // append the rest in the normal text color
      String file = message.substring(0, idx);
      appendText(file, attrs);
      attrs = new SimpleAttributeSet();
      StyleConstants.setForeground(attrs, UIManager.getColor("TextField.foreground"));
      StyleConstants.setBackground(attrs, GRAY);
      appendText(message.substring(idx), attrs);
    }
  }
  
  protected void appendText(String message, SimpleAttributeSet attrs)
  {
    // Writes the look and feel's TextField font family, one point larger, into the caller's
    // attribute set, which it modifies.
    Font f = (Font)UIManager.get("TextField.font");
    StyleConstants.setFontFamily(attrs, f.getFamily());
    StyleConstants.setFontSize(attrs, f.getSize() + 1);
    try
    {
      Document doc = _descriptionText.getDocument();
      int len = doc.getLength();
      // Inserting at the current length always appends to the end of the document.
      doc.insertString(len, message, attrs);
    }
    catch (BadLocationException ex)
    {
      System.out.println(ex);
    }
  }
  
  /**
   * Set the location of the dialog
   */
  public void setLocation()
  {
    Component parent = getParent();
    Rectangle bounds, abounds;
    int ix, iy;
    
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dd = getSize();

    // Centres on the screen without a parent, otherwise on the parent's bounds, and then clamps
    // the result to the screen.
    if (parent == null)
    {
      ix = (d.width - dd.width) / 2;
      iy = (d.height - dd.height) / 2;
    }
    else
    {
      bounds = parent.getBounds();
      abounds = this.getBounds();
      ix = bounds.x + (bounds.width - abounds.width) / 2;
      iy = bounds.y + (bounds.height - abounds.height) / 2;
    }

    // Keeps at least a 10-pixel margin from the top and left, and then shifts back so the far
    // edges stay on screen. For a 1024-wide screen, a 600-wide dialog and a parent at x=900 with
    // width 200, ix=900+(200-600)/2=700, bx=1300, and ix becomes 700-276=424.
    if (iy < 10)
    {
      iy = 10;
    }
    if (ix < 10)
    {
      ix = 10;
    }
    int bx = ix + dd.width;
    int by = iy + dd.height;
    // The right-edge shift runs last, so a dialog wider than the screen can end up left of the
    // 10-pixel margin.
    if (bx > d.width)
    {
      ix -= (bx - d.width);
    }
    if (by > d.height)
    {
      iy -= (by - d.height);
    }
    setLocation(ix, iy);
  }
  
  public void runDescribe(boolean showDiffs)
  {
    // Without a changelist number there is nothing to describe, and the pane keeps its text.
    if (_changeListNumber == null)
    {
      return;
    }
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      StringBuffer sb = new StringBuffer("describe ");
      // For a summary, the command becomes "describe -s 1234", and for diffs it becomes "describe
      // 1234".
      if (!showDiffs)
      {
        sb.append("-s ");
      }
      sb.append(_changeListNumber);
      CommandTool.runCommand(sb.toString(), Main.m_props);
      fillForm(MessageFormatter.getInstance());
    }
    finally
    {
      // Restores the normal cursor even when the command or fillForm throws.
      setCursor(Cursor.getDefaultCursor());
    }
  }
  
  protected void previousChange()
  {
    if (_changeList == null) 
      return;
    // idx is -1 when the current number is not in the list, so idx >= 1 rules out both a missing
    // entry and the first one.
    int idx = _changeList.indexOf(_changeListNumber);
    if ((idx < _changeList.size()) &&
        (idx >= 1))
    {
      // obtain previous change in line. 
      idx--;
      _changeListNumber = (String)_changeList.get(idx);
      // run the describe
      runDescribe(!_diffsButton.isVisible());
    }
  }
  
  protected void nextChange()
  {
    if (_changeList == null)
      return;
    int idx = _changeList.indexOf(_changeListNumber);
    // Stops at the last entry and does nothing when the current number is not in the list.
    if ((idx < _changeList.size() - 1) &&
        (idx != -1))
    {
      // obtain next change in line. 
      idx++;
      _changeListNumber = (String)_changeList.get(idx);
      // run the describe
      runDescribe(!_diffsButton.isVisible());
    }
  }
  
  /**
   * Looks the name up on the system class loader first and falls back to a file path, returning
   * null and printing the error if loading fails.
   */
  public static ImageIcon getImageIcon(String name)
  {
    if ((name == null) || (name.length() == 0))
    {
      return null;
    }
    try
    {
      URL url = ClassLoader.getSystemResource(name);
      if (url == null)
      {
        File f = new File(name);
        url = f.toURL();
        if (url == null)
        {
          return null;
        }
      }
      return getImageIcon(url);
    }
    catch(Exception e)
    {
      System.out.println(
        "getImageIcon: Error loading " + name + " Error: " + e);
      e.printStackTrace();
    }
    return null;
  }

  public static ImageIcon getImageIcon(URL url)
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    if (tk == null)
    {
      return null;
    }
    Image image = tk.getImage(url);
    if (image == null)
    {
      return null;
    }
    // ImageIcon waits on a MediaTracker until the image has loaded before returning.
    return new ImageIcon(image);
  }
}
