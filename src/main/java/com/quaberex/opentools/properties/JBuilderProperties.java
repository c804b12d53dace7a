/*
 * Supplies the Perforce settings of the IDE's active project through PropertyInterface. Each
 * getter reads its PerforceGroup property afresh on every call, so results follow whichever
 * project is active and nothing is cached.
 */
package com.quaberex.opentools.properties;

import com.borland.primetime.ide.Browser;
import com.quaberex.vcs.command.PropertyInterface;

public final class JBuilderProperties implements PropertyInterface {

  public String getPort() {
    return PerforceGroup.PORT.getValue(Browser.getActiveBrowser().
                                       getActiveProject());
  }

  /**
   * A null stored value gives level 0; otherwise the text is parsed as an int, and the properties
   * page stores one of the levels "1" to "7".
   */
  public int getDebugLevel() {
    String tmp = PerforceGroup.DEBUGLEVEL.getValue(Browser.getActiveBrowser().
        getActiveProject());

    if (tmp == null) {
      return 0;
    }
    return Integer.parseInt(tmp);
  }

  public String getUserName() {
    return PerforceGroup.USERNAME.getValue(Browser.getActiveBrowser().
                                           getActiveProject());
  }

  /**
   * "true".equalsIgnoreCase is null-safe, so a missing value gives false, as does anything but
   * "true" in any case, such as the "false" written by the page; showOutput and the two boolean
   * methods below follow the same rule.
   */
  public boolean debug() {
    String tmp = PerforceGroup.DEBUG.getValue(Browser.getActiveBrowser().
                                              getActiveProject());
    return "true".equalsIgnoreCase(tmp);
  }

  public boolean showOutput() {
    String tmp = PerforceGroup.SHOWOUTPUT.getValue(Browser.getActiveBrowser().
        getActiveProject());
    return "true".equalsIgnoreCase(tmp);
  }

  public String getExecutable() {
     return PerforceGroup.P4EXECUTABLE.getValue(Browser.getActiveBrowser().getActiveProject());
  }

  public String getPassword() {
    return null;
  }

  public String getClientSpec() {
     return PerforceGroup.CLIENTSPEC.getValue(Browser.getActiveBrowser().getActiveProject());
  }

  public boolean askForEditChangeList() {
    return "true".equalsIgnoreCase(PerforceGroup.ASKFORCHANGELIST.getValue(Browser.getActiveBrowser().
                                              getActiveProject()));
  }

  public boolean addToToolbar() {
    return "true".equalsIgnoreCase(PerforceGroup.ADDTOTOOLBAR.getValue(Browser.getActiveBrowser().
                                              getActiveProject()));
  }
}
