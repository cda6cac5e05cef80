/*
 * Opens an SWT window with a virtual, checkable three-column tree whose rows come from a list of
 * `ITreeFiller` objects handed to `TreeManager`. `initInput` fills the list with four top-level
 * groups of detail rows, one of which has two children of its own, and `setItemCount` then tells
 * the tree how many top-level rows exist. The two inner classes supply each row's parent,
 * children, three column values, background and check state: groups label themselves with their
 * child count, and details show three stored strings.
 */
package com.lm.tools.tester.pek;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.lmoperator.view.TreeManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class treeTestGUI {

	private Tree tree;
	protected Shell shell;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Must run first, because both filler classes take their row backgrounds from
			// `Config.getTheme()`.
			Config.initial('a');
			treeTestGUI window = new treeTestGUI();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same list object goes to `TreeManager` before `initInput` fills it; `setItemCount` runs
	 * after filling, so it sees all four groups.
	 */
	private ArrayList<ITreeFiller> input = new ArrayList<ITreeFiller>();

	/**
	 * Open the window.
	 */
	public void open() {
		final Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setLayout(new FormLayout());
		shell.setSize(500, 375);
		shell.setText("Test TreeOperator");

		// `SWT.VIRTUAL` creates items only on demand, which is why the top-level count is set
		// explicitly at the end of `createContents`.
		tree = new Tree(shell, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		tree.setHeaderVisible(true);
		final FormData fd_tree = new FormData();
		fd_tree.bottom = new FormAttachment(100, -5);
		fd_tree.right = new FormAttachment(100, -5);
		fd_tree.top = new FormAttachment(0, 5);
		fd_tree.left = new FormAttachment(0, 5);
		tree.setLayoutData(fd_tree);

		final TreeColumn newColumnTreeColumn = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn.setWidth(307);
		newColumnTreeColumn.setText("Col1");

		final TreeColumn newColumnTreeColumn_1 = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn_1.setWidth(82);
		newColumnTreeColumn_1.setText("Col2");

		final TreeColumn newColumnTreeColumn_2 = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn_2.setWidth(73);
		newColumnTreeColumn_2.setText("Col3");
		TreeManager trm = new TreeManager(tree);
		trm.setInputArray(input);
		trm.addListener(SWT.None);
		initInput();
		// After `initInput`, `input.size()` is 4, one for each group.
		tree.setItemCount(input.size());
	}

	private void initInput() {
		// Top-level groups have a null parent and empty second and third columns.
		CirctranByType ongoing = new CirctranByType(null, "On going", "", "");
		ongoing.addItem(new CircdetailByStatus(ongoing, "Book of wonderland.",
				"25.00$", "\ufffd\ufffd\u89eb\ufffd\ufffd\ufffd"));
		input.add(ongoing);
		CirctranByType pending = new CirctranByType(null, "Pending", "", "");
		pending.addItem(new CircdetailByStatus(pending, "Book of TSOnline 1",
				"250.00$", "\ufffd\ufffd\u04a7\ufffd\ufffd\ufffd\ufffd"));
		pending.addItem(new CircdetailByStatus(pending, "Book of TSOnline 2",
				"250.00$", "\ufffd\ufffd\u04a7\ufffd\ufffd\ufffd\ufffd"));
		// This detail gets children through `getChildrenItems()`, because only the group class has
		// `addItem`; its two children make it the only third-level branch.
		CircdetailByStatus pended = new CircdetailByStatus(pending, "XXX Japan",
				"1200.00$", "\ufffd\ufffd\ufffd");
		pended.getChildrenItems().add(
				new CircdetailByStatus(pended, "\ufffd\ufffd\ufffdw\ufffd\ufffd 1", "600.00$", "\ufffd\ufffd\ufffd"));
		pended.getChildrenItems().add(
				new CircdetailByStatus(pended, "\ufffd\ufffd\ufffdw\ufffd\ufffd 2", "600.00$", "\ufffd\ufffd\ufffd"));
		// "Pending" ends up with three children: two plain details and this branch.
		pending.addItem(pended);
		input.add(pending);
		CirctranByType reserved = new CirctranByType(null, "Reserved", "", "");
		reserved.addItem(new CircdetailByStatus(reserved, "Girls next door",
				"275.00$", "\ufffd\ufffd\u89e8\u0367"));
		reserved.addItem(new CircdetailByStatus(reserved, "FHM Magazine",
				"200.00$", "\ufffd\ufffd\u89e8\u0367"));
		input.add(reserved);
		CirctranByType complete = new CirctranByType(null, "Complete", "", "");
		complete.addItem(new CircdetailByStatus(complete,
				"Harry Pottery and the LM Stone", "300.00$", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
		complete.addItem(new CircdetailByStatus(complete,
				"Harry Pottery and the Library of Secret", "300.00$", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
		complete.addItem(new CircdetailByStatus(complete,
				"Harry Pottery and the System of Azkabann", "300.00$", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
		complete.addItem(new CircdetailByStatus(complete,
				"Harry Pottery and the Circulation of Fire", "350.00$", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
		input.add(complete);

	}

	/**
	 * Group row. Column 0 shows the label, " - " and the number of children, so "Pending" renders
	 * as "Pending - 3"; columns 1 and 2 return the stored strings, and any other index returns "".
	 */
	class CirctranByType implements ITreeFiller {
		private ITreeFiller parent;
		private ArrayList<ITreeFiller> items;
		private boolean checked;
		private String col1, col2, col3;

		public CirctranByType(ITreeFiller parent, String col1, String col2,
				String col3) {
			this.parent = parent;
			items = new ArrayList<ITreeFiller>();
			checked = false;
			this.col1 = col1;
			this.col2 = col2;
			this.col3 = col3;
		}

		public ITreeFiller getParentItem() {
			return parent;
		}

		@Override
		public ArrayList<ITreeFiller> getChildrenItems() {
			return items;
		}

		/**
		 * Accepts only detail rows as children.
		 */
		public void addItem(CircdetailByStatus item) {
			items.add(item);
		}

		@Override
		public Color getBackground(int row) {
			// Every row gets the theme's plain background, whatever index is passed.
			return Config.getTheme().getBgRowPlain();
		}

		@Override
		public Color[] getBackgrounds() {
			return null;
		}

		@Override
		public int getMaxColumn() {
			// Three, matching the three tree columns created in `createContents`.
			return 3;
		}

		@Override
		public String getValue(int column) {
			switch (column) {
			case 0:
				return col1 + " - " + items.size();
			case 1:
				return col2;
			case 2:
				return col3;
			default:
				return "";
			}
		}

		@Override
		public boolean isChecked() {
			// `checked` is assigned only in the constructor, so this returns false.
			return this.checked;
		}

		public void setChecked(boolean isChecked) {

		}

	}

	/**
	 * Detail row holding its three column values in one array, plus its own child list.
	 */
	class CircdetailByStatus implements ITreeFiller {
		private ITreeFiller parent;
		private ArrayList<ITreeFiller> items;
		private boolean checked;
		private String[] cols;

		public CircdetailByStatus(ITreeFiller parent, String col1, String col2,
				String col3) {
			this.parent = parent;
			items = new ArrayList<ITreeFiller>();
			checked = false;
			cols = new String[] { col1, col2, col3 };
		}

		public ITreeFiller getParentItem() {
			return parent;
		}

		@Override
		public ArrayList<ITreeFiller> getChildrenItems() {
			return items;
		}

		@Override
		public Color getBackground(int row) {
			return Config.getTheme().getBgRowPlain();
		}

		@Override
		public Color[] getBackgrounds() {
			return null;
		}

		@Override
		public int getMaxColumn() {
			return 3;
		}

		@Override
		public String getValue(int column) {
			// Indexes the array directly, so a column outside 0 to 2 throws
			// `ArrayIndexOutOfBoundsException`, unlike the group class's "" default.
			return cols[column];
		}

		@Override
		public boolean isChecked() {

			return this.checked;
		}

		public void setChecked(boolean isChecked) {
			
		}

	}

}
