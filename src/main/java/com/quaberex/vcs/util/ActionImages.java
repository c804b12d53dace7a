/*
 * Loads every Perforce action and tree-node icon once, when the class is first used, and exposes
 * each as a shared constant. Each image is a GIF in an image folder beside this class on the class
 * path. Static fields are set in textual order, but no field depends on another, since each calls
 * load with its own file name.
 */
package com.quaberex.vcs.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the Perforce actions and tree nodes, each loaded from its own image under
 * image/ beside this class.
 */
public final class ActionImages {
  public static final Icon P4_ADD = load("add.gif");
  public static final Icon P4_NO_DESCENDANTS = load("no_descendants.gif");
  public static final Icon P4_IMM_DESCENDANTS = load("imm_descendants.gif");
  public static final Icon P4_ALL_DESCENDANTS = load("all_descendants.gif");
  public static final Icon P4_FILE_NOT_IN_DEPOT = load("file_not_in_depot.gif");
  public static final Icon P4_FILE_IN_DEPOT = load("file_in_depot.gif");
  public static final Icon P4_REVERT = load("revert.gif");
  public static final Icon P4_LOCK = load("lock.gif");
  public static final Icon P4_UNLOCK = load("unlock.gif");
  public static final Icon P4_HISTORY = load("history.gif");
  public static final Icon P4_DIFF = load("diff.gif");
  public static final Icon P4_SUBMIT = load("submit.gif");
  public static final Icon P4_CHANGELIST_NEW = load("changelist_new.gif");
  public static final Icon P4_REFRESH = load("refresh.gif");
  public static final Icon P4_CHANGELIST_ROOT = load("changelist_root.gif");
  public static final Icon P4_CHANGELIST_NODE = load("changelist_node.gif");
  public static final Icon P4_BINARY_FILE_TREE_ICON = load("binary_file_tree_icon.gif");
  public static final Icon P4_TEXT_FILE_TREE_ICON = load("text_file_tree_icon.gif");
  public static final Icon P4_USER_ADD_TREE_ICON = load("user_add_tree_icon.gif");
  public static final Icon P4_INTEGRATE_TREE_ICON = load("integrate_tree_icon.gif");
  public static final Icon P4_USER_LOCKED_TREE_ICON = load("user_locked_tree_icon.gif");
  public static final Icon P4_USER_EDIT_TREE_ICON = load("user_edit_tree_icon.gif");
  public static final Icon P4_USER_DELETE_TREE_ICON = load("user_delete_tree_icon.gif");
  public static final Icon P4_OTHER_EDIT_TREE_ICON = load("other_edit_tree_icon.gif");
  public static final Icon P4_OTHER_LOCKED_TREE_ICON = load("other_locked_tree_icon.gif");
  public static final Icon P4_OTHER_ADD_TREE_ICON = load("other_add_tree_icon.gif");
  public static final Icon P4_OTHER_DELETE_TREE_ICON = load("other_delete_tree_icon.gif");

  /**
   * The class holds only constants, so no instance is made.
   */
  private ActionImages() {
  }

  /**
   * The relative name resolves against this class's package: "add.gif" becomes
   * com/quaberex/vcs/util/image/add.gif on the class path.
   */
  private static Icon load(String name) {
    return new ImageIcon(ActionImages.class.getResource("image/" + name));
  }
}
