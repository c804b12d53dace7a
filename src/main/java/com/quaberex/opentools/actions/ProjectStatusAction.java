/*
 * Defines a browser action labelled "Project Status" whose handler receives the active browser and
 * takes no action.
 */
package com.quaberex.opentools.actions;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;

public class ProjectStatusAction extends BrowserAction {
	
    public ProjectStatusAction() {
    	super("Project Status");
    }

	public void actionPerformed(Browser browser) {
		
	}
}
