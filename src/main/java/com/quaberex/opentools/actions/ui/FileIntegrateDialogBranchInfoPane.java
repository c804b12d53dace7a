package com.quaberex.opentools.actions.ui;

import javax.swing.JTextPane;

/**
 * The text pane that shows a branch spec.
 */
class FileIntegrateDialogBranchInfoPane extends JTextPane {
}
