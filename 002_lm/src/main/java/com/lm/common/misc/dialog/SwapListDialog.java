/*
 * Modal SWT dialog that shows the two lists of an ISwapListInput side by side, "Primary" on the
 * left and "Secondary" on the right. The user can move selected rows across, swap the two sides
 * whole, or reset to the input's starting state. open builds the widgets through createContents,
 * runs the event loop until the shell is disposed, and returns whether OK closed it. Each table
 * change is mirrored on the input by row index through toRight/toLeft, so table row order and the
 * input's list order must stay in step. Title, font, colors and help text are read while the
 * contents are built, so set them before open.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.DataFieldSwapInput;
import com.lm.common.misc.model.ISwapListInput;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SwapListDialog extends Dialog {

	/**
	 * Only the OK button sets this to true; Cancel sets it to false, and open returns it once the
	 * shell is gone.
	 */
	protected boolean okPressed = false;
	protected Shell shell;
	private Table right;
	private Table left;
	private String title = "Untitled";
	private Button helpButton;
	private String helpMessage;
	/**
	 * Defaults that setFont and setColorBackground can replace; the theme colors are fetched when
	 * the dialog object is constructed.
	 */
	private Font displayFont = SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL);
	private Color leftBg = Config.getTheme().getBgText();
	private Color rightBg = Config.getTheme().getBgRowSelectable();

	private ISwapListInput list;

	public SwapListDialog(Shell parent, ISwapListInput list) {
		super(parent, SWT.NONE);
		this.list = list;
	}

	/**
	 * Lower bounds applied by open(width, height); open() uses them directly.
	 */
	private static int minWidth = 400;
	private static int minHeight = 300;

	/**
	 * Blocks until the shell is disposed; sizes below the minimum are raised, e.g. open(300, 500)
	 * gives a 400x500 shell.
	 */
	public boolean open(int width, int height) {
		createContents(Math.max(width, minWidth), Math.max(height, minHeight));
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return okPressed;
	}

	public boolean open() {
		return open(minWidth, minHeight);
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents(int width, int height) {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(width, height);
		if (title != null) {
			shell.setText(title);
		} else {
			shell.setText("Untitled");
		}

		// 90 px are left for the outer margins and the middle button column, e.g. width 600 gives
		// two tables of 255 px each.
		int tableWidth = (width - 90) / 2;

		Label leftPrimary = new Label(shell, SWT.BORDER);
		FormData fd_leftPrimary = new FormData();
		fd_leftPrimary.top = new FormAttachment(0, 5);
		fd_leftPrimary.bottom = new FormAttachment(0, 28);
		fd_leftPrimary.left = new FormAttachment(0, 5);
		fd_leftPrimary.right = new FormAttachment(0, 5 + tableWidth);
		leftPrimary.setLayoutData(fd_leftPrimary);

		Label rightSecondary = new Label(shell, SWT.BORDER);
		FormData fd_rightSecondary = new FormData();
		fd_rightSecondary.top = new FormAttachment(0, 5);
		fd_rightSecondary.bottom = new FormAttachment(0, 28);
		// The 72 px gap between the tables holds the move buttons, which attach 5 px inside each
		// table edge.
		fd_rightSecondary.left = new FormAttachment(leftPrimary, 72, SWT.RIGHT);
		fd_rightSecondary.right = new FormAttachment(100, -5);
		rightSecondary.setLayoutData(fd_rightSecondary);

		left = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		FormData fd_left = new FormData();
		fd_left.top = new FormAttachment(leftPrimary, 5, SWT.BOTTOM);
		// Leaves 34 px at the bottom for the OK/Cancel/Help row, which spans from 29 px to 5 px
		// above the bottom edge.
		fd_left.bottom = new FormAttachment(100, -34);
		fd_left.left = new FormAttachment(leftPrimary, 0, SWT.LEFT);
		fd_left.right = new FormAttachment(0, 5 + tableWidth);
		left.setLayoutData(fd_left);
		left.setLinesVisible(true);
		left.setHeaderVisible(false);
		final TableColumn tcLeft = new TableColumn(left, SWT.NONE);
		tcLeft.setWidth(tableWidth);

		right = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		FormData fd_right = new FormData();
		fd_right.top = new FormAttachment(rightSecondary, 5, SWT.BOTTOM);
		fd_right.bottom = new FormAttachment(left, 0, SWT.BOTTOM);
		fd_right.left = new FormAttachment(rightSecondary, 0, SWT.LEFT);
		fd_right.right = new FormAttachment(100, -5);
		right.setLayoutData(fd_right);
		right.setLinesVisible(true);
		right.setHeaderVisible(false);
		final TableColumn tcRight = new TableColumn(right, SWT.NONE);
		tcRight.setWidth(tableWidth);

		Button cancel = new Button(shell, SWT.FLAT);
		FormData fd_cancel = new FormData();
		fd_cancel.top = new FormAttachment(100, -29);
		fd_cancel.bottom = new FormAttachment(100, -5);
		fd_cancel.left = new FormAttachment(100, -75);
		fd_cancel.right = new FormAttachment(100, -5);
		cancel.setLayoutData(fd_cancel);

		Button ok = new Button(shell, SWT.FLAT);
		FormData fd_ok = new FormData();
		fd_ok.top = new FormAttachment(cancel, 0, SWT.TOP);
		fd_ok.bottom = new FormAttachment(cancel, 0, SWT.BOTTOM);
		fd_ok.left = new FormAttachment(cancel, -75, SWT.LEFT);
		fd_ok.right = new FormAttachment(cancel, -5, SWT.LEFT);
		ok.setLayoutData(fd_ok);

		// Uses the size set above, before any layout runs; e.g. height 400 gives 115, so the four
		// 24 px buttons with 5 px gaps span 115 to 226.
		int top = shell.getSize().y / 2 - 85;
		Button toRight = new Button(shell, SWT.FLAT);
		FormData fd_toRight = new FormData();
		fd_toRight.top = new FormAttachment(0, top);
		fd_toRight.bottom = new FormAttachment(0, top + 24);
		fd_toRight.right = new FormAttachment(right, -5, SWT.LEFT);
		fd_toRight.left = new FormAttachment(left, 5, SWT.RIGHT);
		toRight.setLayoutData(fd_toRight);

		Button reset = new Button(shell, SWT.FLAT);
		FormData fd_reset = new FormData();
		fd_reset.right = new FormAttachment(toRight, 0, SWT.RIGHT);
		fd_reset.left = new FormAttachment(toRight, 0, SWT.LEFT);
		// Each following button sits 5 px below the previous one and is 24 px tall (29 - 5).
		fd_reset.bottom = new FormAttachment(toRight, 29, SWT.BOTTOM);
		fd_reset.top = new FormAttachment(toRight, 5, SWT.BOTTOM);
		reset.setLayoutData(fd_reset);

		Button swap = new Button(shell, SWT.FLAT);
		FormData fd_swap = new FormData();
		fd_swap.right = new FormAttachment(reset, 0, SWT.RIGHT);
		fd_swap.left = new FormAttachment(reset, 0, SWT.LEFT);
		fd_swap.bottom = new FormAttachment(reset, 29, SWT.BOTTOM);
		fd_swap.top = new FormAttachment(reset, 5, SWT.BOTTOM);
		swap.setLayoutData(fd_swap);

		Button toLeft = new Button(shell, SWT.FLAT);
		FormData fd_toLeft = new FormData();
		fd_toLeft.right = new FormAttachment(swap, 0, SWT.RIGHT);
		fd_toLeft.left = new FormAttachment(swap, 0, SWT.LEFT);
		fd_toLeft.bottom = new FormAttachment(swap, 29, SWT.BOTTOM);
		fd_toLeft.top = new FormAttachment(swap, 5, SWT.BOTTOM);
		toLeft.setLayoutData(fd_toLeft);

		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed = true;
				shell.close();
			}
		});
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resetting the input undoes every move, so the caller sees the starting lists
				// after a cancel.
				okPressed = false;
				SwapListDialog.this.list.resetList();
				shell.close();
			}
		});
		toRight.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// indexOf runs again for each item after earlier removals, so the index passed to
				// list.toRight is the row's current position. E.g. with rows 1 and 3 selected, row
				// 1 is removed first, and the old row 3 is then reported as index 2.
				TableItem[] selected = left.getSelection();
				for (int i = 0; i < selected.length; i++) {
					int index = left.indexOf(selected[i]);
					// The row keeps its background when moved, so its color still shows the side
					// it started on.
					addToRightDisplay(selected[i].getText(), selected[i].getBackground());
					left.remove(index);
					list.toRight(index);
				}
			}
		});
		toLeft.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selected = right.getSelection();
				for (int i = 0; i < selected.length; i++) {
					int index = right.indexOf(selected[i]);
					addToLeftDisplay(selected[i].getText(), selected[i].getBackground());
					right.remove(index);
					list.toLeft(index);
				}
			}
		});
		reset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rebuilds both tables from a reset input, which discards every move and custom
				// row color made so far.
				initList();
			}
		});
		swap.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				swapDisplay();
			}
		});

		leftPrimary.setText("Primary");
		rightSecondary.setText("Secondary");
		reset.setText("&Reset");
		swap.setText("&Swap");
		cancel.setText("&Cancel");
		ok.setText("&OK");
		toRight.setText("=&>");
		toLeft.setText("&<=");
		shell.setBackground(Config.getTheme().getBgBase());
		// Applied to the children that exist at this point; the table fonts set next are applied
		// after it, and the help button is created later.
		ConfigGui.setControlProperties(shell.getChildren());
		left.setFont(displayFont);
		right.setFont(displayFont);
		helpButton = new Button(shell, SWT.FLAT);
		FormData fd_helpButton = new FormData();
		fd_helpButton.bottom = new FormAttachment(100, -5);
		fd_helpButton.right = new FormAttachment(0, 80);
		fd_helpButton.top = new FormAttachment(100, -29);
		fd_helpButton.left = new FormAttachment(0, 5);
		helpButton.setLayoutData(fd_helpButton);
		helpButton.setText("&Help");
		// Without a help message the button stays visible but disabled, and no listener is
		// attached.
		if (helpMessage == null) {
			helpButton.setEnabled(false);
		} else {
			helpButton.setEnabled(true);
			helpButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Messenger.info(shell, "Help of Usage of This Dialog", helpMessage);
				}
			});
		}
		initList();
	}

	/**
	 * Resets the input first so that the tables always show its starting state; left rows get
	 * leftBg and right rows get rightBg.
	 */
	private void initList() {
		list.resetList();
		left.removeAll();
		for (int i = 0; i < list.getLeftSize(); i++) {
			addToLeftDisplay(list.getLeftDisplay(i), leftBg);
		}

		right.removeAll();
		for (int i = 0; i < list.getRightSize(); i++) {
			addToRightDisplay(list.getRightDisplay(i), rightBg);
		}

	}

	/**
	 * Exchanges the displayed items of both tables and moves the items of the underlying list the
	 * same way.
	 */
	private void swapDisplay() {
		// The item arrays are taken before any rows are added, so the loops below only walk the
		// original rows of each side.
		TableItem[] leftItems = left.getItems();
		TableItem[] rightItems = right.getItems();
		for (int i = 0; i < rightItems.length; i++) {
			addToLeftDisplay(rightItems[i].getText(), rightItems[i].getBackground());
			// The original right rows are taken in order, so index 0 in the input's right list
			// always matches the next row being copied.
			list.toLeft(0);
		}
		for (int i = 0; i < leftItems.length; i++) {
			addToRightDisplay(leftItems[i].getText(), leftItems[i].getBackground());
			// After the first loop, the original left rows are still at the front of the left
			// table, so index 0 keeps matching. E.g. left [A,B] and right [C] become left [A,B,C]
			// and right [C,A,B]. After the disposals they are left [C] and right [A,B].
			leftItems[i].dispose();
			list.toRight(0);
		}
		for (int i = 0; i < rightItems.length; i++) {
			// The original right rows are disposed only now, after their text and colors were
			// copied in the first loop.
			rightItems[i].dispose();
		}
	}

	/**
	 * Appends a row at the end of the right table; it does not touch the input list.
	 */
	private void addToRightDisplay(String string, Color color) {
		TableItem ti = new TableItem(right, SWT.NONE);
		ti.setText(string);
		ti.setBackground(color);
	}

	private void addToLeftDisplay(String string, Color color) {
		TableItem ti = new TableItem(left, SWT.NONE);
		ti.setText(string);
		ti.setBackground(color);
	}

	/**
	 * Read only when the contents are built; a null message leaves the Help button disabled.
	 */
	public void setHelpOfUsage(String message) {
		this.helpMessage = message;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Stores the title for createContents instead of passing it to Dialog; a null title is shown
	 * as "Untitled".
	 */
	@Override
	public void setText(String title) {
		this.title = title;
	}

	/**
	 * A null font is ignored, so the current font stays in use.
	 */
	public void setFont(Font displayFont) {
		if (displayFont != null) {
			this.displayFont = displayFont;
		}
	}

	/**
	 * Each side is updated on its own; a null argument keeps that side's current color.
	 */
	public void setColorBackground(Color leftBg, Color rightBg) {
		if (leftBg != null) {
			this.leftBg = leftBg;
		}
		if (rightBg != null) {
			this.rightBg = rightBg;
		}
	}

	/**
	 * Demo entry point: it loads two records by id and offers their data fields as the two lists
	 * in a 600x400 dialog. After OK it prints the resulting lists; after Cancel it prints
	 * "Cancel".
	 */
	public static void main(String[] args) {
		Shell mainShell = new Shell();

		LMRecord r1 = LMRecordFactory.createLMRecord('b');
		LMRecord r2 = LMRecordFactory.createLMRecord('b');
		r1.setRecordId(1115340);
		r2.setRecordId(1120780);
		try {
			Config.initial('a');
		} catch (Exception e) {
			e.printStackTrace();
		}
		RecordOperator.loadRecord(r1);
		RecordOperator.loadRecord(r2);
		ISwapListInput m_input = new DataFieldSwapInput(r1.getMarcField().getRecord().getDataFields(),
				r2.getMarcField().getRecord().getDataFields());

		SwapListDialog sl = new SwapListDialog(mainShell, m_input);
		sl.setText("Select tag neccessary tag to left side");
		sl.setFont(Config.getTheme().getFontFixed());
		if (sl.open(600, 400)) {
			System.out.println(m_input.getLeftList() + "\n" + m_input.getRightList());
		} else {
			System.err.println("Cancel");
		}
	}

}
