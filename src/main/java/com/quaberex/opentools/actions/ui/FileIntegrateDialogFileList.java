package com.quaberex.opentools.actions.ui;

import javax.swing.JList;

/**
 * The list of files to integrate.
 */
class FileIntegrateDialogFileList extends JList {
}
