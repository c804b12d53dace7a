/*
 * Stands in for the IDE's property page: a panel that reads and writes its settings.
 */
package com.borland.primetime.properties;

import com.borland.primetime.help.HelpTopic;

import javax.swing.JPanel;

public abstract class PropertyPage extends JPanel {
  public abstract void writeProperties();

  public abstract void readProperties();

  public abstract HelpTopic getHelpTopic();
}
