package com.quaberex.opentools.actions.ui;

import com.quaberex.vcs.util.ActionImages;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Composite 24x16 icon that paints each active overlay in turn at the same origin, so later layers
 * draw over earlier ones.
 */
public class TreeIcon implements Icon {
	ImageIcon _icon = new ImageIcon();
	String fileName;
	List _icons = new ArrayList();

	/**
	 * Construct a tree icon for change tracking.
	 * @param isBinary
	 */
	public TreeIcon(boolean isBinary) {
		// The base file-type image is always added first, so it stays at the bottom of the paint
		// order.
		if (isBinary) {
			addIcon(true, ActionImages.P4_BINARY_FILE_TREE_ICON);
		} else {
			addIcon(true, ActionImages.P4_TEXT_FILE_TREE_ICON);
		}
	}

    /**
     * Signify that this element has been added by this user to the depot.
     * @param add
     */
    public void setAdd(boolean add) {
        addIcon(add, ActionImages.P4_USER_ADD_TREE_ICON);
    }

    /**
     * Signify that this element has an integrated options to it.
     * @param integrate
     */
    public void setIntegrate(boolean integrate) {
        addIcon(integrate, ActionImages.P4_INTEGRATE_TREE_ICON);
    }

    /**
     * Signify that this element is locked by this user
     * @param locked
     */
    public void setLocked(boolean locked) {
        addIcon(locked, ActionImages.P4_USER_LOCKED_TREE_ICON);
    }

    /**
     * Signify that this element has changed on the client.
     * @param edit
     */
    public void setEdit(boolean edit) {
        addIcon(edit, ActionImages.P4_USER_EDIT_TREE_ICON);
    }

    /**
     * Signify that this element is deleted on the client.
     * @param delete
     */
    public void setDelete(boolean delete) {
        addIcon(delete, ActionImages.P4_USER_DELETE_TREE_ICON);
    }

    public void setOtherEdit(boolean otherEdit) {
        addIcon(otherEdit, ActionImages.P4_OTHER_EDIT_TREE_ICON);
    }

    public void setOtherLocked(boolean otherLocked) {
        addIcon(otherLocked, ActionImages.P4_OTHER_LOCKED_TREE_ICON);
    }

    public void setOtherAdd(boolean otherAdd) {
        addIcon(otherAdd, ActionImages.P4_OTHER_ADD_TREE_ICON);
    }

    public void setOtherDelete(boolean delete) {
        addIcon(delete, ActionImages.P4_OTHER_DELETE_TREE_ICON);
    }

	/**
	 * Adding is idempotent; turning an overlay on again does not move it or duplicate it. Removing
	 * an absent icon does nothing, and re-enabling it puts it on top.
	 */
	protected void addIcon(boolean add, Icon icon2Add) {
		if (add) {
			if (!_icons.contains(icon2Add)) {
	  			_icons.add(icon2Add);
			}
		} else {
			_icons.remove(icon2Add);
		}
	}

	/**
	 * The height and width are fixed and do not depend on the layered images, so an image larger
	 * than 24x16 may paint past the reported bounds.
	 */
	public int getIconHeight() {
		return 16;
	}

	public int getIconWidth() {
		return 24;
	}

	public void paintIcon(Component component, Graphics g, int x, int y) {
        int size = _icons.size();
        for (int i = 0; i < size; i++) {
            Icon icon = (Icon) _icons.get(i);
            icon.paintIcon(component, g, x, y);
        }
	}

    /**
     * Shows one sample icon on a button: a text file with edit, lock, other-user edit and
     * integrate overlays.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Test Frame");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(250, 250);
        TreeIcon icon = new TreeIcon(false);
        icon.setEdit(true);
        icon.setLocked(true);
        icon.setOtherEdit(true);
        icon.setIntegrate(true);
        JButton button = new JButton(icon);
        frame.getContentPane().add(button);
        frame.setVisible(true);
    }
}
