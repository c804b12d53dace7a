package com.quaberex.opentools.actions.ui;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.ActionToolBar;
import com.borland.primetime.ide.Browser;
import com.quaberex.opentools.Main;
import com.quaberex.opentools.MessageWriter;
import com.quaberex.opentools.actions.AddAction;
import com.quaberex.vcs.command.Command;
import com.quaberex.vcs.command.CommandTool;
import com.quaberex.vcs.command.MessageFormatter;
import com.quaberex.vcs.util.ActionImages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 
 * Shows a dialog that displays all the files that are not in perforce. You can
 * quickly add files to the depot from this dialog.
 *
 */
public class NotInDepotDialog extends JDialog
{
	private DefaultMutableTreeNode _root;
	JTree _tree;
	
	private String _clientRoot;
	private String _depotRoot;
	
	private JPopupMenu _fileNodePopup;
	
	private JMenuItem _addFileMenuItem;
	private Action _addAction;
	ActionGroup _addActionGroup;
	
	private ArrayList _filters;
	
	/**
	 * Constructor, creates the dialog and settings.
	 * 
	 * @param frame parent frame
	 * @param modal whether the dialog is modal
	 */
	public NotInDepotDialog(Frame frame, boolean modal)
	{
		super(frame, modal);
		buildControls();
	}
	
	/**
	 * Builds the dialog controls and sets various properties.
	 */
	protected void buildControls()
	{			
		this.getContentPane().setLayout(new BorderLayout());
		
		JPanel centerPanel = new JPanel(new GridBagLayout());		
		this.getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		createToolbar();
		createMenu();
				
		this.setTitle("Files not in Depot");
		
		_root = new DefaultMutableTreeNode("");
		
		// The tree's own tooltip lookup returns the clicked file's path for FileNodes and null (no
		// tooltip) for anything else.
		_tree = new JTree(_root) {
			public Dimension getPreferredScrollableViewportSize() {
				Dimension d = super.getPreferredScrollableViewportSize();				
				d.width = 300;
				return d;
			}
			
			public String getToolTipText(MouseEvent e) {				
				TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
				
				if (path == null) {
					return null;
				}

				Object obj = path.getLastPathComponent();
				if (obj instanceof FileNode) {
					return((FileNode)obj).getToolTipText();
				} else {
					return null;	
				}				
			}
		};
		
		// Setting a non-null tooltip registers the tree with the ToolTipManager. Without it,
		// getToolTipText(MouseEvent) above is never consulted.
		_tree.setToolTipText("");
		_tree.setCellRenderer(new NIDDTreeCellRenderer());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5,5,0,5);
		
		centerPanel.add(new JScrollPane(_tree), gbc);
		
		JButton button = new JButton("OK");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5,5,0,5);
		
		centerPanel.add(button, gbc);
				
		_tree.addTreeExpansionListener(new TreeExpansionListener() {

			public void treeCollapsed(TreeExpansionEvent e) {
				// no need to do anything here
			}

			public void treeExpanded(TreeExpansionEvent e) {
				TreePath path = e.getPath();

				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				
				// if the node isn't a folder node, don't bother getting children.
				if (!(node instanceof FolderNode)) {					
					return;
				}
				
				// Folders are filled lazily on first expansion. A folder that already has children
				// is not queried again, so it shows stale contents until the F5 refresh rebuilds
				// the whole tree.
				if (node.getChildCount() == 0) {
					fillFolderNode(path);
				}
				
			}
			
		});
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NotInDepotDialog.this.setVisible(false);
				NotInDepotDialog.this.dispose();
			}
		});
		
		_tree.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e)
			{
				// Right-click both selects the clicked row and decides whether the toolbar add
				// group and the add action are enabled. Only a FileNode that is not in the depot
				// enables them and shows the popup.
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
					
					if (path == null) {
						return;
					}

					Object obj = path.getLastPathComponent();
					if (obj instanceof FileNode) {
						FileNode fnode = (FileNode)obj;
						
						if (fnode.isInDepot()) {	
							_addActionGroup.setEnabled(false);
							getAddAction().setEnabled(false);
							return;
						}	
					
						_addActionGroup.setEnabled(true);
						getAddAction().setEnabled(true);
						// a file within a selection of several keeps them all selected
						if (!_tree.isPathSelected(path)) {
							_tree.setSelectionPath(path);
						}
						
						JPopupMenu menu = getFileNodePopup();
						menu.show(_tree, e.getX(), e.getY());						
					} else {
						_addActionGroup.setEnabled(false);
						getAddAction().setEnabled(false);
					}
				}
			}
		});
		
		// F5 fires on key release (the true argument) while any component in the dialog has focus.
		this.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshDialog();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		// Add stays disabled until a right-click lands on a file that is not in the depot.
		this.getAddAction().setEnabled(false);
		
		// The client root and depot root must be read before the tree is filled, because
		// fillRootNode builds every path from them.
		this.getClientSpec();
		this.fillRootNode();
		
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}
	
	/**
	 * Refreshes the dialog, gets all the new files that are not in perforce
	 * and displays them to the user.
	 */
	final void refreshDialog()
	{
		this.getClientSpec();
		this.fillRootNode();
	}
	
	/**
	 * Returns the popup menu
	 */
	protected JPopupMenu getFileNodePopup()
	{
		if (_fileNodePopup == null) {
			_fileNodePopup =new JPopupMenu();
			_addFileMenuItem = new JMenuItem(this.getAddAction());
			_fileNodePopup.add(_addFileMenuItem);
		}
		
		return(_fileNodePopup);
	}
	
	/**
	 * Shows a dialog so add the selected (not in perforce) files to the Depot.
	 */
	protected void addFiles()
	{
		TreePath[] paths = _tree.getSelectionPaths();
		
		// Nothing is selected, so there is nothing to add.
		if (paths == null) {
			return;
		}
		
		ArrayList list = new ArrayList(paths.length);
		
		for (int i=0; i<paths.length; i++) {
			TreePath path = paths[i];

			Object obj = path.getLastPathComponent();
			if (obj instanceof FileNode) {
				FileNode node = (FileNode)obj;
				
				if (!node.isInDepot()) { // shouldn't be able to add stuff already in depot anyway.
					list.add(node.getFilePath());
				}
			}
		}
		
      AddFilesDialog dialog = new AddFilesDialog(this, true);
      dialog.fillForm(list);

      dialog.setVisible(true);

      if (dialog.wasCanceled()) {
    	  return;
      }
		
	   String changeList = dialog.getChangelist();
      Command cmd = new Command("add");		
		
      // The changelist option travels as a leading path entry, so it appears before the file names
      // on the command line.
      if (changeList != null) {
    	  cmd.addPath("-c " + changeList);
      }
      
      cmd.addPaths(dialog.getFiles());
      // No files remain after the add dialog, so no command is run.
      if (dialog.getFiles().isEmpty()) {
    	  return;
      }
      
      AddAction action = new AddAction(true);
      action.runCommand(Browser.getActiveBrowser(), cmd);
	}
	
	public Action getAddAction()
	{
		if (_addAction == null) {						
			_addAction =new AbstractAction("Add File(s)", ActionImages.P4_ADD) {
				public void actionPerformed(ActionEvent e) {
					addFiles();
				}
			};			
			
			_addAction.putValue(Action.SHORT_DESCRIPTION, "Add Selected Files to Depot");
		}
		
		return(_addAction);		
	}
	
	/**
	 * Creates the Menu options.
	 */
	protected void createMenu()
	{
		JMenuBar mbar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		mbar.add(fileMenu);
		
		JMenuItem closeItem = new JMenuItem("Close");		
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NotInDepotDialog.this.setVisible(false);
				NotInDepotDialog.this.dispose();
			}
		});
		fileMenu.add(closeItem);
				
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic('E');
		mbar.add(editMenu);
		
		JMenuItem configItem = new JMenuItem("Configure", KeyEvent.VK_C);
		configItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayConfigDialog();
			}
		});
		editMenu.add(configItem);
		
		this.setJMenuBar(mbar);
	}
	
	/*
	 * Creates the toolbar actions.
	 */
	protected void createToolbar()
	{
		_addActionGroup = new ActionGroup();
		_addActionGroup.add(this.getAddAction());
		_addActionGroup.setEnabled(false);

		ActionGroup ag = new ActionGroup();
		ag.add(_addActionGroup);
		
		// the descendant actions currently do nothing
		ActionGroup ag1 = new ActionGroup();
		
		Action noDescAction = new AbstractAction("No Descendants", ActionImages.P4_NO_DESCENDANTS) {
			public void actionPerformed(ActionEvent e) {			
			}		
		};

		noDescAction.putValue(Action.SHORT_DESCRIPTION, "No Descendants");
		ag1.add(noDescAction);		
		
		Action immDescAction = new AbstractAction("Immediate Descendants", ActionImages.P4_IMM_DESCENDANTS) {
			public void actionPerformed(ActionEvent e) {			
			}		
		};
		
		immDescAction.putValue(Action.SHORT_DESCRIPTION, "Immediate Descendants");
		ag1.add(immDescAction);
		
		Action allDescendants = new AbstractAction("All Descendants", ActionImages.P4_ALL_DESCENDANTS) {
			public void actionPerformed(ActionEvent e) {			
			}		
		};
						
		allDescendants.putValue(Action.SHORT_DESCRIPTION, "All Descendants");
		ag1.add(allDescendants);
		
		ag.add(ag1);
		
		ActionToolBar toolbar = new ActionToolBar(this, ag);
		
		this.getContentPane().add(toolbar, BorderLayout.NORTH);
	}
	
	/**
	 * Gets the client specification for the client root node.
	 */
	protected void getClientSpec()
	{
		CommandTool.runCommand("client -o", Main.m_props);
		if (MessageFormatter.getErrorMessageCount() > 0)
		{
			MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
			return;
		}
		
		String msg;
		while( (msg = MessageFormatter.getNextMessage()) != null ) {
			if (msg.startsWith("Root:")) {
				// The Root line holds a tab before the value; everything from the tab on is kept
				// and trimmed, e.g. "Root:\t/home/ws" gives "/home/ws".
				int idx = msg.indexOf("\t");
				msg = msg.substring(idx);
				_clientRoot = msg.trim();				
			} else if (msg.startsWith("View:")) {
				// assume next line is the View depot mapping.
				msg = MessageFormatter.getNextMessage();
				if (msg == null) {
					return;
				}
				
				int idx = msg.indexOf("...");
				// Only the first mapping line after "View:" is used. For "\t//depot/proj/...
				// //ws/..." this gives "//depot/proj/", keeping the trailing '/'.
				msg = msg.substring(1, idx); // drop the leading character and everything from "..." on
				
				_depotRoot = msg;
			}
		}	
		
		System.out.println("_clientRoot=" + _clientRoot);
		System.out.println("_depotRoot=" + _depotRoot);
	}
	
	/**
	 * Fills the root node with items that are not in the depot.
	 */
	public void fillRootNode()
	{		
		// Re-reads the spec when either root was not found, e.g. after an earlier error.
		if (_clientRoot == null || _depotRoot == null) {
			this.getClientSpec();
		}

		// A new root node replaces the old tree on every refresh, so expansion state is lost.
		_root = new DefaultMutableTreeNode(_depotRoot);
		
		fillFolderNode(_root, _depotRoot);
				
		DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
		model.setRoot(_root);
	}
	
	/**
	 * Gets the children for the path.
	 * 
	 * @param path Depot path
	 */
	protected void fillFolderNode(DefaultMutableTreeNode node, String path)
	{
		// The finally block restores the cursor even on the early return after an error.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// dirs -C <path>*			
			CommandTool.runCommand("dirs -C " + path + "*", Main.m_props);
			if (MessageFormatter.getErrorMessageCount() > 0)
			{
				MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
				
				// Even when the dirs query fails, files are still listed for this node.
				getFolderNodeFiles(node, path);
				
				return;
			}

			// Strips the parent prefix from each returned directory. For path "//depot/proj/",
			// lastIndexOf gives 12, so len is 13 and "//depot/proj/src" becomes "src".
			int len = path.lastIndexOf("/");
			len++; // need to inc len to strip out actual '/' character.
			
			// The first message returned by the command is not a directory entry and is discarded.
			MessageFormatter.getNextMessage(); // skip the first message
			String msg; 
			while( (msg = MessageFormatter.getNextMessage()) != null ) {
				msg = msg.substring(len); 
				FolderNode fnode = new FolderNode(msg);
				node.add(fnode);
			}
			
			getFolderNodeFiles(node, path);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Find all the files in the passed node that are not in Depot.
	 * 
	 * @param node Folder node to search for files.
	 * @param path Depot directory path.
	 */
	private void getFolderNodeFiles(DefaultMutableTreeNode node, String path)
	{
		// fstat -C -s <path>*		
		// fetch files
		CommandTool.runCommand("fstat -C -s " + path + "*", Main.m_props);
		if (MessageFormatter.getErrorMessageCount() > 0)
		{
			MessageWriter.outputErrorMessages(MessageFormatter.getInstance());				
			// no depot file here, but the local files still show
			getFileSystemFiles(node, path);
			return;
		}

		int len = path.lastIndexOf("/");
		len++; // need to inc len to strip out actual '/' character.
				
		MessageFormatter.getNextMessage(); // skip the first message
				
		String msg; 
		while( (msg = MessageFormatter.getNextMessage()) != null ) {
			// Only "... depotFile" lines name a file. The node shows the text after the last '/',
			// e.g. "... depotFile //depot/proj/A.java" shows "A.java", while the stored path keeps
			// the whole message line.
			if (msg.startsWith("... depotFile")) {
				len = msg.lastIndexOf("/");
				String file = msg;
				msg = msg.substring(len + 1); // file name after the last '/'
				
				FileNode fnode = new FileNode(msg, file, true);
				node.add(fnode);
			}
		}	
		
		// Depot files are added first so the file-system pass can skip names already shown.
		getFileSystemFiles(node, path);
	}
	
	/**
	 * fills the passed node with all the files in the real file system that are 
	 * not in the depot.
	 * 
	 * @param node
	 * @param path
	 */
	private void getFileSystemFiles(DefaultMutableTreeNode node, String path)
	{
		// The depot directory is mapped to a local directory. If that fails, only depot entries
		// are shown.
		path = this.convertDepotToFileSystemPath(path);
		
		if (path == null) {
			return;
		}
		
		File f = new File(path);		
		String[] files = f.list();
		
		// list() gives null when the path is not a readable directory.
		if (files == null) {
			return;
		}
		
		// Captured before the loop, so names are compared only against the folders and depot files
		// that were already present, not against nodes added in this pass.
		int currentChildCnt = node.getChildCount();
		boolean nodeAdded = false;
		
		for (int i=0; i<files.length; i++) {
			String fileName = files[i];
			
			// Compiled class files are never offered.
			if (fileName.endsWith(".class")) {
				continue;
			}
						
			boolean found = false;
			for (int j=0;j<currentChildCnt;j++)
			{				
				DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)node.getChildAt(j);
				
				// A match against a folder node also counts, so local subdirectories already
				// listed from the depot are not repeated as files.
				if (cnode.getUserObject().equals(fileName)) {					
					found = true;
					break;
				}
			}
			
			if (!found) {
				String filePath = path + File.separator + fileName;
				DefaultMutableTreeNode cnode = new FileNode(fileName, filePath, false);
				node.add(cnode);
				
				nodeAdded = true;
			}
		}
		
		// The model is told about new children only when some were added; fillFolderNode(TreePath)
		// notifies it again in any case.
		if (nodeAdded) {
			DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
			model.nodeStructureChanged(node);
		}
	}
	
	/**
	 * Expands the passed fully qualified tree path.
	 * 
	 * @param path tree path representing all paths from root-child1-child2-child3-node
	 */
	protected void fillFolderNode(TreePath path)
	{
		// Rebuilds the depot path from the tree's node names. Every component is followed by '/'
		// unless it already ends in one, e.g. root "//depot/proj/" plus "src" gives
		// "//depot/proj/src/", which the dirs and fstat queries need.
		StringBuffer buf = new StringBuffer(); 
		for (int i=0;i<path.getPathCount();i++) {			
			String pathComponent = path.getPathComponent(i).toString();
			
			buf.append(pathComponent);
			if (!pathComponent.endsWith("/")) {
				buf.append("/");
			}
		}
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		
		fillFolderNode(node, buf.toString());
		
		DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
		model.nodeStructureChanged(node);
	}
	
	/**
	 * Returns the full file system path to the passed depot path.
	 * 
	 * @param depotPath fully qualified depot path.
	 * @return the file system path.
	 */
	private String convertDepotToFileSystemPath(String depotPath)
	{
		// The where query is given the directory without its trailing '/'.
		if (depotPath.endsWith("/")) {
			depotPath = depotPath.substring(0, depotPath.length() - 1);
		}
		
		CommandTool.runCommand("where " + depotPath, Main.m_props);
		if (MessageFormatter.getErrorMessageCount() > 0) {
			MessageWriter.outputErrorMessages(MessageFormatter.getInstance());
			return null;
		}
		
		// skip the first message
		MessageFormatter.getNextMessage();
		String msg = MessageFormatter.getNextMessage();
		if (msg == null) {
			return null;
		}
		
		// The local path is taken as the last space-separated token of the second message, e.g.
		// "//depot/p //ws/p /home/ws/p" gives "/home/ws/p".
		int idx = msg.lastIndexOf(" ");
		return msg.substring(idx + 1); // the last entry holds the file system path
	}
	
	protected void displayConfigDialog()
	{		
	}
	
	/**
	 * A special folder node the text representation of the user object will not have a preceeding '/'
	 * character.
	 */
	public class FolderNode extends DefaultMutableTreeNode {
		public FolderNode(Object userObj)
		{
			super(userObj);			
		}
		
		public boolean isLeaf() {
			return(false);
		}
	}
	
	/**
	 * Special node indicates if the passed in file path is in depot or not.
	 */
	public class FileNode extends DefaultMutableTreeNode {

		private boolean _inDepot;
		private String _path;
		
		public FileNode(Object userObj, String path, boolean inDepot)
		{
			super(userObj);
			_inDepot = inDepot;		
			_path = path;
		}
		
		/**
		 * Files are always leaves, so expanding a FileNode never triggers a fill.
		 */
		public boolean isLeaf() {
			return(true);
		}
				
		public String getFilePath()
		{
			return(_path);
		}
				
		public boolean isInDepot() {
			return(_inDepot);
		}
		
		public String toString()
		{
			return(getUserObject().toString());
		}
		
		public String getToolTipText()
		{
			return(_path);
		}
	}
	
	/**
	 * Special tree renderer keeps track of items not in depot and displays in RED text.
	 */
	public class NIDDTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
            // The colour and icon are set on the renderer after the default setup. Nodes that are
            // not FileNodes keep the default renderer's colour and icon, and only files outside
            // the depot are drawn red.
            Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            
            if (value instanceof FileNode) {
            	FileNode fn = (FileNode)value;
            	if (!fn.isInDepot()) {
                	setForeground(Color.red);
                	setIcon(ActionImages.P4_FILE_NOT_IN_DEPOT);
            	} else {
            		setIcon(ActionImages.P4_FILE_IN_DEPOT);	
            	}
            }

            return(c);
		}
	}
}
