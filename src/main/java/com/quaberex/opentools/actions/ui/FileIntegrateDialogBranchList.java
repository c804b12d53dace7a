package com.quaberex.opentools.actions.ui;

import javax.swing.JList;

/**
 * The branch view list of the integrate page.
 */
class FileIntegrateDialogBranchList extends JList {
}
